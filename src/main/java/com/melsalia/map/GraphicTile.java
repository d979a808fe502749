/*
 * Base type for map tiles that supply an image, a copy and a text form.
 */
package com.melsalia.map;

import java.awt.image.BufferedImage;

public abstract class GraphicTile implements Cloneable
{
	public abstract BufferedImage getImage();

	public abstract Object clone();

	public abstract String toString();
}
