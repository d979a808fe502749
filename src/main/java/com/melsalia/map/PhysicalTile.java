package com.melsalia.map;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RectangularShape;
import java.io.Serializable;

/**
 * Covers physical/collision properties of a tile (or is the entire tile if no graphical aspect is to be associated)
 */
public class PhysicalTile implements Cloneable, Serializable {

	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 5005670683757301118L;
	
	public static final Rectangle DEFAULT = new Rectangle(0, 0, Map.TILE_SIZE, Map.TILE_SIZE);
	
	//the shape of the mask (marks the region inside the tile that will not allow mario to pass through)
	//if the mask is not specified, then the mask will be the default rectangle above
	public Shape mask;
	public TileType type; //kind of physical tile
	
	/**
	 * Rectangles, ellipses and polygons are copied, so moving this tile never moves the caller's
	 * shape. Any other shape, or null, is replaced by a copy of DEFAULT.
	 */
	public PhysicalTile(TileType type, Shape mask) {
		this.type = type;
		if (mask instanceof Rectangle) {
			Rectangle r = ((Rectangle) mask);
			this.mask = new Rectangle(r.x, r.y, r.width, r.height);
		}
		else if (mask instanceof Ellipse2D) {
			Ellipse2D e = ((Ellipse2D) mask);
			this.mask = new Ellipse2D.Double(e.getX(), e.getY(), e.getWidth(), e.getHeight());
		}
		else if (mask instanceof Polygon) {
			Polygon p = ((Polygon) mask);
			this.mask = new Polygon(p.xpoints, p.ypoints, p.npoints);
		}
		else
			this.mask = new Rectangle(DEFAULT);
	}
	
	/**
	 * Translates the tile by the specified x- and y-values.
	 * Like graphics rotation, translation is cumulative.
	 * @param x The amount by which the tile should be translated in the x-direction.
	 * @param y The amount by which the tile should be translated in the y-direction.
	 */
	public void translate(int x, int y) {
		if (mask instanceof RectangularShape) {
			RectangularShape r = (RectangularShape) mask;
			// Shifts the frame while keeping its size. For example, two calls of (32, 0) move the
			// mask 64 pixels right.
			r.setFrame(r.getX() + x, r.getY() + y, r.getWidth(), r.getHeight());
		}
		else if (mask instanceof Polygon) {
			Polygon p = (Polygon) mask;
			p.translate(x, y);
		}
	}
	
	/**
	 * Performs a "hard translation" of the shape's coordinates to the coordinate given, as opposed to shifting it relative to its original position.
	 * @param x The x-coordinate to set the tile's top-left corner to.
	 * @param y The y-coordinate to set the tile's top-left corner to.
	 */
	void setLocation(int x, int y) {
		if (mask instanceof RectangularShape) {
			RectangularShape r = (RectangularShape) mask;
			r.setFrame(x, y, r.getWidth(), r.getHeight());
		}
		else if (mask instanceof Polygon) {
			Polygon p = (Polygon) mask;
			// Shifts by the gap between the target and the bounding box's top-left. For example,
			// bounds at (10, 4) and a target of (32, 0) shift the polygon by (22, -4).
			p.translate(x - p.getBounds().x, y - p.getBounds().y);
		}
	}
	
	public void setPolygonMask(Polygon p) {
		// The polygon is stored without copying, so later translations also move the caller's
		// polygon.
		mask = p;
	}
	
	@Override
	public Object clone() {
		// Going through the constructor gives the clone its own copy of the mask.
		return new PhysicalTile(type, mask);
	}
	
	@Override
	public String toString() {
		return "[" + type.toString() + ", " + mask.getClass().getName() + "]";
	}
}
