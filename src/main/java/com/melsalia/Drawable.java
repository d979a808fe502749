package com.melsalia;

import java.awt.Graphics2D;

/**
 * An interface for objects that can be drawn. This serves as a contract for how
 * an object is placed on-screen.
 */
public interface Drawable {

    /**
     * Renders the object onto the given Graphics2D canvas at the given
     * position.
     * 
     * @param g2D
     *            The Graphics2D object to render this onto
     * @param x
     *            The x position
     * @param y
     *            The y position
     */
    void drawToScreen(Graphics2D g2D, float x, float y);

}
