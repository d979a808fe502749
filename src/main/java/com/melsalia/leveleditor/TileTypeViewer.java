/*
 * TileTypeViewer shows a strip of tile-type icons loaded from an image in 32-pixel columns. A left
 * click picks the type by column, and a red outline marks the chosen cell. getTileTypeSubimage
 * uses the same column order to return the icon for a type.
 */
package com.melsalia.leveleditor;

import com.melsalia.map.TileType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class TileTypeViewer extends EditorComponent
{
	private static final long serialVersionUID = -5249988667936641060L;
	private Rectangle selected;
	private BufferedImage typeSet;
	private TileType currentTileType;
	
	public TileTypeViewer()
	{
		// NONE stays in effect until a left click lands on one of the first twelve columns.
		currentTileType = TileType.NONE;
		selected = new Rectangle(0,0,32,32);
		
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		
		try
		{
			typeSet = ImageIO.read(new File("res/gfx/leveleditor/tiletypeimages.png"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// The view is sized to the loaded strip image.
		this.setPreferredSize(new Dimension(typeSet.getWidth(), typeSet.getHeight()));
	}
	
	public TileType getCurrentTileType()
	{
		return currentTileType;
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2D = (Graphics2D)g;
		g2D.drawImage(typeSet, 0, 0, null);
		
		if(mouseInWindow)
		{
			g2D.setColor(Color.GREEN);
			g2D.drawRect(mouseRelX*32, mouseRelY*32, 32, 32);
		}
		
		g2D.setColor(Color.RED);
		g2D.draw(selected);
	}

	@Override
	public void mousePressed(MouseEvent e) 
	{
		int mouseButton = e.getButton();
		// Column of the click; for example x=100 gives column 3, which is KILL.
		mouseRelX = (int)Math.floor(e.getX()/32);
		
		if(mouseButton == MouseEvent.BUTTON1)
		{
			switch(mouseRelX)
			{
				case 0:
					currentTileType = TileType.SOLID;
					break;
				case 1:
					currentTileType = TileType.FALLTHROUGH;
					break;
				case 2:
					currentTileType = TileType.SLIPPERY;
					break;
				case 3:
					currentTileType = TileType.KILL;
					break;
				case 4:
					currentTileType = TileType.KILLTOP;
					break;
				case 5:
					currentTileType = TileType.KILLBOTTOM;
					break;
				case 6:
					currentTileType = TileType.KILLLEFT;
					break;
				case 7:
					currentTileType = TileType.KILLRIGHT;
					break;
				case 8:
					currentTileType = TileType.FALLTHROUGH_SLIPPERY;
					break;
				case 9:
					currentTileType = TileType.KILLBOTTOM_SLIPPERY;
					break;
				case 10:
					currentTileType = TileType.KILLLEFT_SLIPPERY;
					break;
				case 11:
					currentTileType = TileType.KILLRIGHT_SLIPPERY;
					break;
				// A column past 11 selects NONE.
				default:
					currentTileType = TileType.NONE;
					break;
			}
		}
		
		// The outline follows any button, but only a left click changes the type.
		selected.x = mouseRelX*32;
		e.consume();
	}

	@Override
	public void mouseReleased(MouseEvent e) 
	{
		e.consume();
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{		
		e.consume();
	}

	/**
	 * Polls update about every 16 ms while the scene runs; an exception prints its trace and stops
	 * the loop.
	 */
	@Override
	public void run()
	{
		try
		{
			while(LevelEditorScene.isRunning())
			{
				update(0);
				Thread.sleep(16);
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Column n sits at x = n*32, matching the order in mousePressed; NONE and any unlisted type
	 * give null.
	 */
	public BufferedImage getTileTypeSubimage(TileType tileType)
	{
		switch(tileType)
		{
			case SOLID:
				return typeSet.getSubimage(0, 0, 32, 32);
			case FALLTHROUGH:
				return typeSet.getSubimage(32, 0, 32, 32);
			case SLIPPERY:
				return typeSet.getSubimage(64, 0, 32, 32);
			case KILL:
				return typeSet.getSubimage(96, 0, 32, 32);
			case KILLTOP:
				return typeSet.getSubimage(128, 0, 32, 32);
			case KILLBOTTOM:
				return typeSet.getSubimage(160, 0, 32, 32);
			case KILLLEFT:
				return typeSet.getSubimage(192, 0, 32, 32);
			case KILLRIGHT:
				return typeSet.getSubimage(224, 0, 32, 32);
			case FALLTHROUGH_SLIPPERY:
				return typeSet.getSubimage(256, 0, 32, 32);
			case KILLBOTTOM_SLIPPERY:
				return typeSet.getSubimage(288, 0, 32, 32);
			case KILLLEFT_SLIPPERY:
				return typeSet.getSubimage(320, 0, 32, 32);
			case KILLRIGHT_SLIPPERY:
				return typeSet.getSubimage(352, 0, 32, 32);
			default:
				return null;
		}
	}
}
