package com.melsalia;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

/**
 * Collision helpers that move a player's bounding box out of a tile's shape.
 * 
 */
public final strictfp class Geometry
{
    /**
     * Private constructor so the class is only used through its static methods; reflective
     * instantiation throws.
     */
    private Geometry() throws SMWException
    {
        throw new SMWException("Illegal instantiation of the Geometry clss.");
    }
    /**
     * Calculates vertical collisions and returns the player's new Y position.
     * 
     * @param tile
     * @param player
     * @param fromBottom
     * @return 
     */
    public static int calculateVerticalCollision(Shape tile, Rectangle player, boolean fromBottom)
    {
        // Easiest case: rectangles on rectangles.
        if (tile instanceof Rectangle)
        {
            // Rectangle tiles snap the player flush against the nearest edge, with no overlap
            // test.
            Rectangle r = tile.getBounds();
            // Place the player just on top or below the tile.
            if (fromBottom)
                return r.y + r.height;
            else
                return r.y - player.height;
        }
        // This one needs a square root.
        else if (tile instanceof Ellipse2D)
            return calculateVerticalEllipseCollision((Ellipse2D) tile, player, fromBottom);
        // Hard case: find out how far we're intersecting.
        else if (tile instanceof Polygon)
        {
            // Mario is going to be a moving bounding box that I'll test for 
            // intersection.
            Rectangle bbox = new Rectangle(player);
            // Area turns the polygon into a region that intersects() can test against the moving
            // box.
            Area tileArea = new Area(tile);
            int move = 0;
            // Get the player out of the block.
            if (fromBottom)
            {
                // Steps down one pixel at a time, testing after each step, so at least one pixel
                // is tried. Backing off by one returns the count one short of the first clear
                // position. For example, clear after 3 steps gives move 2, and clear after 1 step
                // gives 0.
                do
                {
                    bbox.y++;
                    move++;
                } while (tileArea.intersects(bbox));
                move--;
            }
            // Otherwise move the player up until it's out of the block.
            else
            {
                // Mirror of the downward loop. Clear after 1 step gives 0, and clear after 2 steps
                // gives -1.
                do
                {
                    bbox.y--;
                    move--;
                } while (tileArea.intersects(bbox));
                move++;
            }
            // Clear after 3 upward steps yields -2, which is raised to -1. So 2 and 3 steps both
            // lift the player by one pixel.
            if (move == -2)
                move = -1;
            // Move the player outside of the tile.
            return player.y + move;
        }
        // Should never happen.
        return 0;
    }
    /**
     * Calculates horizontal collisions and returns the player's new X position.
     * 
     * @param tile
     * @param player
     * @param fromRight
     * @return 
     */
    public static int calculateSideCollision(Shape tile, Rectangle player, boolean fromRight)
    {
        // Easiest case: rectangles on rectangles.
        if (tile instanceof Rectangle)
        {
            // Same snapping as the vertical case, but on the x axis.
            Rectangle r = tile.getBounds();
            // Move player OUTSIDE the tile's bounds.
            if (fromRight)
                return r.x + r.width;
            else
                return r.x - player.width;
        }
        else if (tile instanceof Ellipse2D)
        {
            // Polygons and other shapes fall through to 0 here.
            return calculateHorizontalEllipseCollision((Ellipse2D) tile, player, fromRight);
        }
        // Other shapes are not handled.
        return 0;
    }
    /**
     * Calculates vertical collisions with ellipses. Returns the player's new Y position.
     * 
     * @param tile
     * @param player
     * @param fromBottom
     * @return 
     */
    private static int calculateVerticalEllipseCollision(Ellipse2D tile, Rectangle player, boolean fromBottom)
    {
        // x^2/a^2 + y^2/b^2 = 1
        // y' = sqrt(1 - x^2/a^2);
        // y_d = y' * b
        // a = half the width
        // b = half the height
        // (x, y) = (0, 0) at the center
        // Quick and dirty fix:
        // Place the player just on top or below the ellipse if they're 
        // close to the y-axis.
        double a = tile.getWidth() / 2.0, b = tile.getHeight() / 2.0;
        // True when the player's left edge is within one player width left of the centre, so the
        // box spans the vertical axis. For example, centre 100 and width 16 gives x in [84, 100].
        // Here the ellipse is treated as its bounding box.
        if (player.x >= tile.getCenterX() - player.width
            && player.x <= tile.getCenterX())
        {
            if (fromBottom)
                return (int) (tile.getY() + tile.getHeight());
            else
                return (int) (tile.getY() - player.height);
        }
        // Offset from the centre, truncated to int. Left of centre the right edge is the one
        // nearest the axis.
        int x = (int) (player.x - tile.getCenterX());
        // Use the player's right edge when left of the center.
        if (player.x <= tile.getCenterX())
            x += player.width;
        // Use the incredibly silly ellipse formula:
        // y = sqrt(1 - x^2/a^2)
        // d = y * b
        double y = b * Math.sqrt(1 - Math.pow(x / a, 2));
        // If the result is NaN, set it equal to zero.
        if (Double.isNaN(y))
            y = 0;
        // Now can figure out how much to move the player.
        // y_center - (y_player + height)
        if (fromBottom)
        {
            // From below, the player always goes under the bounding box and the curve is ignored.
            return (int) (tile.getY() + tile.getHeight());
        }
        else
        {
            // Continuing the example: centreY 50, height 16, y 16 gives 50 - 16 - 16 = 18.
            return (int) (tile.getCenterY() - player.height - y);
        }
    }
    /**
     * Horizontal counterpart, with the roles of x/a and y/b swapped.
     */
    private static int calculateHorizontalEllipseCollision(Ellipse2D tile, Rectangle player, boolean fromRight)
    {
        // x^2/a^2 + y^2/b^2 = 1
        // x' = sqrt(1 - y^2/b^2);
        // x_d = x' * a
        // a = half the width
        // b = half the height
        // (x, y) = (0, 0) at the center
        double a = tile.getWidth() / 2.0, b = tile.getHeight() / 2.0;

        // Player's top edge is within one player height above the centre, so the bounding box edge
        // is used.
        if (player.y >= tile.getCenterY() - player.height
            && player.y <= tile.getCenterY())
        {
            if (fromRight)
                return (int) (tile.getX() + tile.getWidth());
            else
                return (int) (tile.getX() - player.width);
        }

        // Offset from the centre, truncated to int. Above the centre the bottom edge is the one
        // nearest the axis. When |y| > b the root is NaN, and the offset is then set to zero.
        int y = (int) (player.y - tile.getCenterY());
        // Use the player's bottom edge when above the center.
        if (player.y <= tile.getCenterY())
            y += player.height;
        // x = a * sqrt(1 - y^2/b^2)

        double x = Math.abs(a * Math.sqrt(1 - Math.pow(y/b, 2)));
        // If the result is NaN, set it equal to zero.
        if (Double.isNaN(x))
            x = 0;
        // Now that we have the offset, move the player OUTSIDE 
        // of the ellipse's bounds.
        if (fromRight)
            return (int) (tile.getCenterX() + x);
        else
            return (int) (tile.getCenterX() - x - player.width);
    }
}
