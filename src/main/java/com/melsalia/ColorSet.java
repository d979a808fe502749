package com.melsalia;

import java.io.Serializable;

/**
 * <p>
 * ColorSet is an object which represents a collection of hue, saturation and
 * brightness shifts.
 * </p>
 * <p>
 * ColorSet provides a simple means of setting the way an image's colors are
 * placed on screen by batching and pre-calculating the shifts of a palette.
 * </p>
 * <p>
 * All arrays must share the same size, and an index 2 may not exist if an index
 * one does not (obviously).
 * </p>
 */
public class ColorSet implements Serializable {

	/**
	 * Changing this value makes previously serialized ColorSet objects fail to deserialize.
	 */
	private static final long serialVersionUID = 7466052871391263313L;

	// Public so that it may be read in other classes easier.
	public final float[][] hueShifts;

	public final float[][] satShifts;

	public final float[][] brightShifts;

	/* Colorset indexes, defined here for easier reference. */
	public static final int DEFAULT = 0;

	public static final int INVINCIBLE_SHIFT = 1;

	/* Static red, green, yellow, and blue color sets */
	public static final ColorSet redColorSet = new ColorSet(new float[][] {{0, -.82f}, {0f, 0f}, {0f, 0f}, {0f, 0f}}, new float[][] {{-1f, -1f}, {-1f, -1f}, {-1f, -1f}, {-1f, -1f}}, new float[][] {{-1f, .12f}, {-1f, -1f}, {-1f, -1f}, {-1f, -1f}});
	
	/**
	 * Like redColorSet above, each argument holds four rows of two entries; defaultColorSet rows
	 * hold only one entry, so index 1 exists only in these sets.
	 */
	public static final ColorSet greenColorSet = new ColorSet(new float[][] {{.3f, -.82f}, {0f, 0f}, {0f, 0f}, {0f, 0f}}, new float[][] {{-1f, -1f}, {-1f, -1f}, {-1f, -1f}, {-1f, -1f}}, new float[][] {{-1f, .12f}, {-1f, -1f}, {-1f, -1f}, {-1f, -1f}});
	
	public static final ColorSet yellowColorSet = new ColorSet(new float[][] {{-.82f, 0f}, {0f, 0f}, {0f, 0f}, {0f, 0f}}, new float[][] {{-1f, -1f}, {-1f, -1f}, {-1f, -1f}, {-1f, -1f}}, new float[][] {{.12f, -1f}, {-1f, -1f}, {-1f, -1f}, {-1f, -1f}});
	
	public static final ColorSet blueColorSet = new ColorSet(new float[][] {{.6f, -.82f}, {0f, 0f}, {0f, 0f}, {0f, 0f}}, new float[][] {{-1f, -1f}, {-1f, -1f}, {-1f, -1f}, {-1f, -1f}}, new float[][] {{.8f, .12f}, {-1f, -1f}, {-1f, -1f}, {-1f, -1f}});

	/**
	 * Reverts the palette to default colors. (Colors as-is in the palette)
	 */
	public static final ColorSet defaultColorSet = new ColorSet(new float[][] {{0f}, {0f}, {0f}, {0f}}, new float[][] {{-1f}, {-1f}, {-1f}, {-1f}}, new float[][] {{-1f}, {-1f},
			{-1f}, {-1f}});

	/**
	 * Constructs a ColorSet Object for the given shifts of a specified
	 * palette.
	 * 
	 * @param hue the hue shifts for hues 1-4
	 * @param sat the sat shifts for sats 1-4
	 * @param bright the bright shifts for brights 1-4
	 */
	public ColorSet(float[][] hue, float[][] sat, float[][] bright) {
		// The arrays are stored without copying; final fixes only the references, so changing an
		// element also changes every holder, including the shared static sets.
		this.hueShifts = hue;
		this.satShifts = sat;
		this.brightShifts = bright;
	}

}
