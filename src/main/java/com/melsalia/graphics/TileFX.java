package com.melsalia.graphics;

import com.melsalia.map.GraphicTile;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * An effect that tiles draw their images through. One instance may be shared by many tiles, and
 * it is written into map files with them, so its Swing parts are transient.
 */
public abstract class TileFX implements Serializable
{
	private static final long serialVersionUID = -2671402453853911027L;

	/**
	 * The effects the TileFX dialog lists, in list order. The dialog starts on the first one.
	 */
	public enum FXType
	{
		RECOLOR
	}

	/**
	 * The preview last built by getDrawingComponent, repainted when the effect changes.
	 */
	protected transient JComponent preview;

	/**
	 * @return A new effect of the given type.
	 */
	public static TileFX getFXByType(FXType type)
	{
		// RECOLOR is the only type so far.
		return new RecolorFX();
	}

	/**
	 * Applies the effect. src itself is never changed, since tiles share their tileset images.
	 * @param src The tile's current image.
	 * @param frame The animation frame src belongs to; 0 for a tile with a single image.
	 * @param option Tiles always pass -1.
	 * @return The image to draw.
	 */
	public abstract BufferedImage alterImage(BufferedImage src, int frame, int option);

	/**
	 * Builds a preview that draws the tiles, 32 pixels apart, as they look with their effects.
	 * @param tiles The tiles indexed [column][row]; cells may be null.
	 */
	public JComponent getDrawingComponent(final GraphicTile[][] tiles)
	{
		preview = new JPanel()
		{
			private static final long serialVersionUID = 8030512947217153652L;

			@Override
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				for (int x = 0; x < tiles.length; x++)
					for (int y = 0; y < tiles[x].length; y++)
						if (tiles[x][y] != null)
							g.drawImage(tiles[x][y].getImage(), x * 32, y * 32, null);
			}
		};
		// The selection can be empty, with no column to count rows in.
		preview.setPreferredSize(new Dimension(tiles.length * 32, tiles.length == 0 ? 0 : tiles[0].length * 32));
		return preview;
	}

	/**
	 * Builds the controls that edit this effect. The dialog calls it after getDrawingComponent.
	 * @param tiles The tiles indexed [column][row]; cells may be null.
	 */
	public abstract JComponent getEditingComponent(GraphicTile[][] tiles);
}
