/*
 * A drawable that supplies a held image and can be released by a thrower.
 */
package com.melsalia.entity;

import com.melsalia.Drawable;

import java.awt.image.BufferedImage;

public interface Holdable extends Drawable {
	BufferedImage getHeldImage();
	void release(Entity thrower);
}
