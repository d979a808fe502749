/*
 * Static map tile cut from a 32-pixel grid in a named tileset image, optionally altered by a
 * TileFX when drawn. Only the name, grid cell and effect are serialized, and the image is cut
 * again when the tile is read.
 */
package com.melsalia.map;

import com.melsalia.graphics.TileFX;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

public class ImageTile extends GraphicTile implements Serializable
{
	private static final long serialVersionUID = 596192897065530748L;

	public transient BufferedImage tile;
	private String tilesetName;
	private int x, y;
	
	public TileFX tileFX;

	public ImageTile(BufferedImage tile, String tilesetName, int x, int y)
	{
		this.tile = tile;
		this.tilesetName = tilesetName;
		this.x = x;
		this.y = y;
	}

	public String getTilesetName()
	{
		return tilesetName;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeObject(tilesetName);
		out.writeInt(x);
		out.writeInt(y);
		out.writeObject(tileFX);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		Object o = in.readObject();
		if (o instanceof String)
			tilesetName = (String) o;

		x = in.readInt();
		y = in.readInt();
		try
		{
			tileFX = (TileFX) in.readObject();
		}
		catch(OptionalDataException e)
		{
			
		}
		
		// Grid cell to pixels: x=2, y=1 cuts the 32x32 block whose top-left corner is (64, 32).
		tile = Tilesets.get(tilesetName).getSubimage(x * 32, y * 32, 32, 32);
	}

	public BufferedImage getImage()
	{
		if(tileFX != null)
			return tileFX.alterImage(tile, 0, -1);
		else 
			return tile;
	}

	/**
	 * The copy shares the same image object and does not carry tileFX over.
	 */
	public Object clone()
	{
		return new ImageTile(tile, tilesetName, x, y);
	}
	
	public String toString()
	{
		return "[Image, "+tilesetName+", "+x+", "+y+"]";
	}
}
