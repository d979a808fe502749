/*
 * Map tile drawn from one cell of a named animated tileset, advancing its animation on update and
 * applying an optional TileFX to the current frame. The animation is transient: serialization
 * writes only the tileset name, frame count, cell coordinates and effect. Reading rebuilds the
 * animation by cloning the one stored at that cell in Tilesets.
 */
package com.melsalia.map;

import com.melsalia.Animation;
import com.melsalia.SMWException;
import com.melsalia.Updatable;
import com.melsalia.graphics.TileFX;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

public class AnimatedTile extends GraphicTile implements Serializable, Updatable
{
	private static final long serialVersionUID = -6673399790159946495L;

	public transient Animation tile;
	private int frames;
	private String animTilesetName;
	private int x, y;
	
	public TileFX tileFX;

	public AnimatedTile(Animation tile, String animTilesetName, int x, int y)
	{
		this.tile = tile;
		frames = tile.size();
		this.animTilesetName = animTilesetName;
		this.x = x;
		this.y = y;
	}

	public String getAnimTilesetName()
	{
		return animTilesetName;
	}

	public void update(long timePassed)
	{
		if (tile != null)
			tile.update(timePassed);
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	/**
	 * Fields are written by hand in a fixed order, and readObject must read them back in that same
	 * order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeObject(animTilesetName);
		out.writeInt(frames);
		out.writeInt(x);
		out.writeInt(y);
		out.writeObject(tileFX);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, SMWException
	{
		Object o = in.readObject();
		if (o instanceof String)
			animTilesetName = (String) o;
		
		frames = in.readInt();
		x = in.readInt();
		y = in.readInt();
		// If primitive data sits where the effect object is expected, the OptionalDataException
		// leaves tileFX null.
		try
		{
			tileFX = (TileFX) in.readObject();
		}
		catch(OptionalDataException e)
		{
			
		}
		
		try
		{
			// A missing tileset or cell shows up as a NullPointerException; tile then stays null,
			// which update tolerates.
			tile = (Animation) Tilesets.getAnimated(animTilesetName)[x][y].tile.clone();
		}
		catch (NullPointerException ex)
		{
			System.err.println("error loading animated tile");
		}
	}

	/**
	 * The copy gets its own cloned animation but no tileFX.
	 */
	public Object clone()
	{
		return new AnimatedTile((Animation) tile.clone(), animTilesetName, x, y);
	}
	
	public BufferedImage getImage()
	{
		if(tileFX != null)
			return tileFX.alterImage(tile.getImage(), tile.getCurrentIndex(), -1);
		else
			return tile.getImage();
	}
	
	public String toString()
	{
		return "[Animated, "+animTilesetName+", "+x+", "+y+"]";
	}
}
