package com.melsalia;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Allows for sprite color shifts and modifications.<br />
 * It scans the images to create one object to allow for color shifting.
 */
public class SpriteColorModel
{
	/**
	 * Index constants for the four pixel maps, also used as the first index into the color set's
	 * shift arrays.
	 */
	public static final byte RED = 0, GREEN = 1, BLUE = 2, OTHER = 3;
	/**
	 * Minimum amount by which one channel must exceed both others for a pixel to count as that
	 * pure color.
	 */
	private static final short COLORGAP = 125;
	/**
	 * Each list holds one map per sprite, at the same index as the sprite. The maps keep the
	 * colors as first scanned, so shifts always start from them and never compound.
	 */
	private List<HashMap<Point, Color>> redPixels, bluePixels, greenPixels, otherPixels;
	private List<BufferedImage> sprites;
	private ColorSet colorSet;
	/**
	 * volatile so that a change made by setInvincible on one thread is seen by the next update()
	 * on another.
	 */
	private volatile boolean invincible;
	private int invincibleCount;
	private boolean inverted;

	/**
	 * Creates a new model for color swapping.<br />
	 * Takes in a series of BufferedImages, and creates the object to swap colors
	 * on the images.
	 * @param colorSet The shift settings for a player.
	 * @param col The flag pure color, either pure red, pure blue, or pure green.
	 * @param sprites The sprite or series of sprites that will be modified.
	 * @throws SMWException Thrown if the flag color is not pure red blue or green.
	 */
	public SpriteColorModel(ColorSet colorSet, Color col, BufferedImage ... sprites) throws SMWException
	{
		if (!Color.RED.equals(col) && !Color.BLUE.equals(col) && !Color.GREEN.equals(col))
			throw new SMWException("Color flag must be pure red, pure blue, or pure green.");
		this.colorSet = colorSet;
		invincible = false;
		invincibleCount = 0;
		inverted = false;
		redPixels = new ArrayList<HashMap<Point, Color>>(sprites.length);
		bluePixels = new ArrayList<HashMap<Point, Color>>(sprites.length);
		greenPixels = new ArrayList<HashMap<Point, Color>>(sprites.length);
		otherPixels = new ArrayList<HashMap<Point, Color>>(sprites.length);
		this.sprites = new ArrayList<BufferedImage>(sprites.length);
		// Only references are copied, so every change is drawn into the caller's own images.
		this.sprites.addAll(Arrays.asList(sprites));
		for (int spriteNum = 0; spriteNum < this.sprites.size(); spriteNum++)
		{
			BufferedImage b = this.sprites.get(spriteNum);
			redPixels.add(new HashMap<Point, Color>());
			greenPixels.add(new HashMap<Point, Color>());
			bluePixels.add(new HashMap<Point, Color>());
			otherPixels.add(new HashMap<Point, Color>());
			for (int j = 0; j < b.getHeight(); j++)
			{
				for (int i = 0; i < b.getWidth(); i++)
				{
					int color = b.getRGB(i, j);
					// The mask is needed because >> keeps the sign bit; 0x80FF0000 gives alpha 128
					// and red 255.
					int transColor = (color >> 24) & 0xff;
					int redColor = (color >> 16) & 0xff;
					int greenColor = (color >> 8) & 0xff;
					int blueColor = color & 0xff;
					// Pure magenta (255, 0, 255) becomes fully transparent in the image and joins
					// no map. The three color tests cannot overlap: a pixel with (200, 60, 70) is
					// red, since 140 and 130 are both at least 125. A pixel with (200, 80, 70)
					// fails every test and goes to OTHER if it is not fully transparent.
					if (redColor == 255 && blueColor == 255 && greenColor == 0)
					{
						b.setRGB(i, j, new Color(0, 0, 0, 0).getRGB());
					}
					else if ((redColor - greenColor) >= COLORGAP && (redColor - blueColor) >= COLORGAP)
					{
						redPixels.get(spriteNum).put(new Point(i, j), new Color(color, true));
					}
					else if ((greenColor - redColor) >= COLORGAP && (greenColor - blueColor) >= COLORGAP)
					{
						greenPixels.get(spriteNum).put(new Point(i, j), new Color(color, true));
					}
					else if ((blueColor - greenColor) >= COLORGAP && (blueColor - redColor) >= COLORGAP)
					{
						bluePixels.get(spriteNum).put(new Point(i, j), new Color(color, true));
					}
					else if (transColor != 0)
					{
						otherPixels.get(spriteNum).put(new Point(i, j), new Color(color, true));
					}
				}
			}
		}
	}

	/**
	 * Clears the images scanned from this object, meaning no more changes can be made.
	 */
	public void clear()
	{
		// Afterwards any call with a position throws IndexOutOfBoundsException until addSprites is
		// used. The lists stay aligned.
		sprites = new ArrayList<BufferedImage>();
		redPixels = new ArrayList<HashMap<Point, Color>>();
		bluePixels = new ArrayList<HashMap<Point, Color>>();
		greenPixels = new ArrayList<HashMap<Point, Color>>();
		otherPixels = new ArrayList<HashMap<Point, Color>>();
	}

	/**
	 * Adds images to the existing image rotation.
	 * @param sprites The sprites to scan and add to this model.
	 */
	public void addSprites(BufferedImage ... sprites)
	{
		// Only the new sprites are scanned, and their maps get the same indexes as the sprites.
		int oldSize = this.sprites.size();
		this.sprites.addAll(Arrays.asList(sprites));
		for (int spriteNum = oldSize; spriteNum < this.sprites.size(); spriteNum++)
		{
			BufferedImage b = this.sprites.get(spriteNum);
			redPixels.add(new HashMap<Point, Color>());
			greenPixels.add(new HashMap<Point, Color>());
			bluePixels.add(new HashMap<Point, Color>());
			otherPixels.add(new HashMap<Point, Color>());
			for (int j = 0; j < b.getHeight(); j++)
			{
				for (int i = 0; i < b.getWidth(); i++)
				{
					int color = b.getRGB(i, j);
					int transColor = (color >> 24) & 0xff;
					int redColor = (color >> 16) & 0xff;
					int greenColor = (color >> 8) & 0xff;
					int blueColor = color & 0xff;
					if (redColor == 255 && blueColor == 255 && greenColor == 0)
					{
						b.setRGB(i, j, new Color(0, 0, 0, 0).getRGB());
					}
					else if ((redColor - greenColor) >= COLORGAP && (redColor - blueColor) >= COLORGAP)
					{
						redPixels.get(spriteNum).put(new Point(i, j), new Color(color, true));
					}
					else if ((greenColor - redColor) >= COLORGAP && (greenColor - blueColor) >= COLORGAP)
					{
						greenPixels.get(spriteNum).put(new Point(i, j), new Color(color, true));
					}
					else if ((blueColor - greenColor) >= COLORGAP && (blueColor - redColor) >= COLORGAP)
					{
						bluePixels.get(spriteNum).put(new Point(i, j), new Color(color, true));
					}
					else if (transColor != 0)
					{
						otherPixels.get(spriteNum).put(new Point(i, j), new Color(color, true));
					}
				}
			}
		}
	}

	/**
	 * Shift the colors of the requested image in this model by the specified values.<br />
	 * Normally, this method would be used if the system only has one image.
	 * @param hueShift The amount to shift the hue.
	 * @param satShift The amount to shift the saturation (from 0 to 1, or -1 for no shift).
	 * @param brightShift The amount to shift the brightness (from 0 to 1, or -1 for no shift).
	 * @param colorID The ID of the color to shift (RED, GREEN, BLUE, or OTHER).
	 * @param pos The position of the image to shift.
	 * @throws SMWException Thrown if the color is not RED, GREEN, BLUE, or OTHER,
	 * 	or a shift value is out of range.
	 */
	public void shiftColor(float hueShift, float satShift, float brightShift, byte colorID, int pos) throws SMWException
	{
		// -1 means no change. Otherwise only 0 to 1 is accepted, so saturation and brightness can
		// only rise.
		if (satShift != -1 && (satShift < 0 || satShift > 1))
			throw new SMWException("Saturation must be between 0 and 1.");
		if (brightShift != -1 && (brightShift < 0 || brightShift > 1))
			throw new SMWException("Brightness must be between 0 and 1.");
		Set<Map.Entry<Point, Color>> set = new HashSet<Map.Entry<Point, Color>>();
		switch (colorID)
		{
			case 0:
				// A bad pos throws IndexOutOfBoundsException, not SMWException.
				set = redPixels.get(pos).entrySet();
				break;
			case 1:
				set = greenPixels.get(pos).entrySet();
				break;
			case 2:
				set = bluePixels.get(pos).entrySet();
				break;
			case 3:
				set = otherPixels.get(pos).entrySet();
				break;
			default:
				throw new SMWException("Color must be pure red, green, or blue.");
		}

		for (Map.Entry<Point, Color> e : set)
		{
			Point point = e.getKey();
			int color = e.getValue().getRGB();
			int trans = (color >> 24) & 0xff;
			int r = (color >> 16) & 0xff;
			int g = (color >> 8) & 0xff;
			int b = color & 0xff;
			float[] tempHSB = Color.RGBtoHSB(r, g, b, null);

			// HSBtoRGB uses only the fractional part of the hue, so a shift of 1.0 leaves the hue
			// as it was.
			tempHSB[0] += hueShift;
			// There is no clamping. If the sum leaves [0, 1], that pixel keeps its old value; 0.7
			// + 0.5 = 1.2 stays at 0.7.
			if (satShift != -1 && (satShift + tempHSB[1]) <= 1 && (satShift + tempHSB[1]) >= 0)
				tempHSB[1] += satShift;
			if (brightShift != -1 && (brightShift + tempHSB[2]) <= 1 && (brightShift + tempHSB[2]) >= 0)
				tempHSB[2] += brightShift;
			int tempRGB = Color.HSBtoRGB(tempHSB[0], tempHSB[1], tempHSB[2]);
			tempRGB = (tempRGB & 0x00ffffff) | (trans << 24);
			sprites.get(pos).setRGB(point.x, point.y, tempRGB);
		}
	}

	/**
	 * Shift all the colors of each modeled image in this model by the specified values.
	 * @param hueShift The amount to shift the hue.
	 * @param satShift The amount to shift the saturation (from 0 to 1, or -1 for no shift).
	 * @param brightShift The amount to shift the brightness (from 0 to 1, or -1 for no shift).
	 * @param colorID The ID of the color to shift (RED, GREEN, BLUE, or OTHER).
	 * @throws SMWException Thrown if the color is not RED, GREEN, BLUE, or OTHER,
	 * 	or a shift value is out of range.
	 */
	public void shiftColor(float hueShift, float satShift, float brightShift, byte colorID) throws SMWException
	{
		for (int i = 0; i < sprites.size(); i++)
			shiftColor(hueShift, satShift, brightShift, colorID, i);
	}

	/**
	 * Shift the given color of every image in this model by the values stored
	 * in the color set.
	 * @param shiftRow The row in the color set's shift values to use.
	 * @param colorID The ID of the color to shift (RED, GREEN, BLUE, or OTHER).
	 * @throws SMWException Thrown if the color is not RED, GREEN, BLUE, or OTHER.
	 */
	public void shiftColor(int shiftRow, byte colorID) throws SMWException
	{
		// The color set arrays are indexed [colorID][row].
		shiftColor(colorSet.hueShifts[colorID][shiftRow], colorSet.satShifts[colorID][shiftRow],
			   colorSet.brightShifts[colorID][shiftRow],  colorID);
	}

	/**
	 * Shifts all the colors of every model by the given shiftRow in the colorset.
	 * @param shiftRow The row in the color set's shift values to use.
	 * @throws SMWException Thrown if a shift value is out of range.
	 */
	public void shiftAllColors(int shiftRow) throws SMWException
	{
		// The maps do not overlap and each shift reads the stored colors, so the order of these
		// four calls does not change the result.
		shiftColor(colorSet.hueShifts[RED][shiftRow], colorSet.satShifts[RED][shiftRow],
			   colorSet.brightShifts[RED][shiftRow],  RED);
		shiftColor(colorSet.hueShifts[GREEN][shiftRow], colorSet.satShifts[GREEN][shiftRow],
			   colorSet.brightShifts[GREEN][shiftRow],  GREEN);
		shiftColor(colorSet.hueShifts[BLUE][shiftRow], colorSet.satShifts[BLUE][shiftRow],
			   colorSet.brightShifts[BLUE][shiftRow],  BLUE);
		shiftColor(colorSet.hueShifts[OTHER][shiftRow], colorSet.satShifts[OTHER][shiftRow],
			   colorSet.brightShifts[OTHER][shiftRow],  OTHER);
	}

	/**
	 * Inverts the specified sprite.
	 * @param pos The position of the sprite to invert.
	 */
	public void invert(int pos)
	{
		// Reads the current pixels, not the stored colors, so two calls restore the image. Alpha
		// is kept; (200, 60, 70) becomes (55, 195, 185).
		for (int width = 0; width < sprites.get(pos).getWidth(); width++)
		{
			for (int height = 0; height < sprites.get(pos).getHeight(); height++)
			{
				Color c = new Color(sprites.get(pos).getRGB(width, height), true);
				Color invC = new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue(), c.getAlpha());
				sprites.get(pos).setRGB(width, height, invC.getRGB());
			}
		}
	}

	/**
	 * Inverts all the sprites of this model to their color negative.
	 */
	public void invert()
	{
		// Only the whole-model invert changes this flag; invert(int) does not.
		inverted = !inverted;
		for (int i = 0; i < sprites.size(); i++)
		{
			invert(i);
		}
	}

	/**
	 * Changes the specified image to greyscale.
	 */
	public void greyscale(int pos)
	{
		for (int width = 0; width < sprites.get(pos).getWidth(); width++)
		{
			for (int height = 0; height < sprites.get(pos).getHeight(); height++)
			{
				int color = sprites.get(pos).getRGB(width, height);
				int trans = (color >> 24) & 0xff;
				// Fully transparent pixels are skipped. A later shiftColor redraws tracked pixels
				// from the stored colors, which replaces the grey.
				if (trans == 0) continue;
				int r = (color >> 16) & 0xff;
				int g = (color >> 8) & 0xff;
				int b = color & 0xff;
				float[] tempHSB = Color.RGBtoHSB(r, g, b, null);
				tempHSB[1] = 0.0f;
				int tempRGB = Color.HSBtoRGB(tempHSB[0], tempHSB[1], tempHSB[2]);
				tempRGB = (tempRGB & 0x00ffffff) | (trans << 24);
				sprites.get(pos).setRGB(width, height, tempRGB);
			}
		}
	}

	/**
	 * Turns all of this model's images to greyscale.
	 */
	public void greyscale()
	{
		for (int i = 0; i < sprites.size(); i++)
			greyscale(i);
	}

	/**
	 * Updates the model for any changes, and also changes invincibility.
	 */
	public synchronized void update()
	{
		// Every scanned visible pixel is in one of the four maps. So shiftAllColors(0) redraws
		// them all from the stored colors and undoes the invert from the step before. Case 0 is
		// reached only after the count is set to -1.
		if (invincible)
		{
			try
			{
				//Every 10 updates the look changes: original, inverted, shifted,
				//  shifted and inverted; after count 39 the cycle restarts
				switch (++invincibleCount)
				{
					case 0:
						shiftAllColors(ColorSet.DEFAULT);
						break;
					case 10:
						invert();
						break;
					case 20:
						shiftAllColors(ColorSet.DEFAULT);
						shiftColor(ColorSet.INVINCIBLE_SHIFT, RED);
						break;
					case 30:
						shiftColor(ColorSet.INVINCIBLE_SHIFT, RED);
						invert();
						break;
					case 39:
						invincibleCount = -1;
						break;
				}
			}
			catch (SMWException ex)
			{}
		}
	}

	/**
	 * Controls invincibility effects on the model. If invincibility is on, colors
	 * will change over time to simulate invincibility effects.
	 * @param b Whether invincibility is on.
	 */
	public synchronized void setInvincible(boolean b)
	{
		invincible = b;
		try
		{
			// The count is not reset here. Turning the effect off redraws row 0 and clears any
			// inversion left from the cycle.
			shiftAllColors(ColorSet.DEFAULT);
		}
		catch (SMWException ex)
		{}
	}
}
