package com.melsalia.map;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Utility;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

/** 'Warp' class. */
public class Warp implements Serializable, Cloneable {
	/**
	 * Custom writeObject/readObject below define the stream format, so this UID only has to change
	 * when that byte layout changes.
	 */
	private static final long serialVersionUID = 6699891531224160870L;

	/** {@link Color}s available as IDs for {@link Warp}s.
	 * The warp-related bytes defined below match the index of their color in this array. */
	public static final transient Color[] COLOR_IDS = {Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.BLUE, Color.CYAN, Color.PINK, Color.MAGENTA, Color.LIGHT_GRAY, Color.GRAY, Color.DARK_GRAY, Color.WHITE};
	/** {@link Warp#COLOR_IDS}[0] */
	public static final transient byte RED = 0;
	/** {@link Warp#COLOR_IDS}[1] */
	public static final transient byte ORANGE = 1;
	/** {@link Warp#COLOR_IDS}[2] */
	public static final transient byte YELLOW = 2;
	/** {@link Warp#COLOR_IDS}[3] */
	public static final transient byte GREEN = 3;
	/** {@link Warp#COLOR_IDS}[4] */
	public static final transient byte BLUE = 4;
	/** {@link Warp#COLOR_IDS}[5] */
	public static final transient byte CYAN = 5;
	/** {@link Warp#COLOR_IDS}[6] */
	public static final transient byte PINK = 6;
	/** {@link Warp#COLOR_IDS}[7] */
	public static final transient byte MAGENTA = 7;
	/** {@link Warp#COLOR_IDS}[8] */
	public static final transient byte LIGHT_GRAY = 8;
	/** {@link Warp#COLOR_IDS}[9] */
	public static final transient byte GRAY = 9;
	/** {@link Warp#COLOR_IDS}[10] */
	public static final transient byte DARK_GRAY = 10;
	/** {@link Warp#COLOR_IDS}[11] */
	public static final transient byte WHITE = 11;

	/** This object's sprite, based off of {@link #id}. */
	public transient BufferedImage sprite;
	/** The direction this warp faces; also determines how its sprite is rotated. */
	public Direction dir;
	/** The color of this warp. */
	public Color id;
	/** The index of {@link #id} in {@link #COLOR_IDS}. */
	public byte colorID;
	/** The map-relative location of this object on its map, in tiles. */
	public int mapRelX, mapRelY;
	/** The absolute location of this object on its map, in pixels.*/
	public float useX, useY;
	/* Whether this warp is locked. */
	private transient boolean locked;
	private transient Rectangle bbox;

	/** Warp constructor.
	 * The color must be one of {@link #COLOR_IDS}.*/
	public Warp(Direction dir, Color id) {
		this.dir = dir;
		this.id = id;
		// colorID is derived from id only here; later changeColor calls leave colorID unchanged.
		colorID = 0;
		while (!id.equals(COLOR_IDS[colorID]))
			colorID++; // Goes out of bounds if the color is not in COLOR_IDS.
		// Coordinates are still 0 at this point; callers set them afterwards with setRelCoords.
		changeColor(id);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + colorID;
		result = prime * result + (dir == null ? 0 : dir.hashCode());
		result = prime * result + mapRelX;
		result = prime * result + mapRelY;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Warp)) {
			return false;
		}
		Warp other = (Warp) obj;
		if (colorID != other.colorID) {
			return false;
		}
		if (dir != other.dir) {
			return false;
		}
		if (mapRelX != other.mapRelX) {
			return false;
		}
		if (mapRelY != other.mapRelY) {
			return false;
		}
		return true;
	}

	/** Changes & redraws the warp's color. */
	public void changeColor(Color id) {
		this.id = id;

		// The sprite is reloaded from disk on every call because replaceColor repaints white
		// pixels in place; repainting an already recoloured image would find no white left. On an
		// IOException the trace is printed and sprite keeps its previous value, which is null on
		// first use.
		try {
			sprite = ImageIO.read(new File("res/gfx/leveleditor/warp.png"));
			// The rotation argument follows the order NORTH, EAST, SOUTH, WEST as 0 to 3. Any
			// other direction leaves the image unrotated.
			switch (dir) {
				case NORTH:
					sprite = Utility.rotateImage90(sprite, (byte) 0);
					break;
				case EAST:
					sprite = Utility.rotateImage90(sprite, (byte) 1);
					break;
				case SOUTH:
					sprite = Utility.rotateImage90(sprite, (byte) 2);
					break;
				case WEST:
					sprite = Utility.rotateImage90(sprite, (byte) 3);
					break;
			}
			// Recolouring runs after rotation, so it works on the final orientation.
			sprite = replaceColor();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Replaces default color of {@link Color#WHITE} with the desired color.
	 * @return The recolored sprite.*/
	private BufferedImage replaceColor() {
		for (int i = 0; i < sprite.getWidth(); i++) {
			for (int j = 0; j < sprite.getHeight(); j++) {
				// Alpha is kept, so only fully opaque white pixels match. Translucent white stays
				// as drawn.
				Color temp = new Color(sprite.getRGB(i, j), true);
				if (temp.equals(Color.WHITE))
					sprite.setRGB(i, j, id.getRGB());
			}
		}

		return sprite;
	}

	/** Sets this object's relative coordinates.
	 * @param mapRelX - Map-relative x-coordinate.
	 * @param mapRelY - Map-relative y-coordinate.*/
	public void setRelCoords(int mapRelX, int mapRelY) {
		this.mapRelX = mapRelX;
		this.mapRelY = mapRelY;
		// Tiles are 32 pixels square. For example, tile (3, 5) gives pixel position (96.0, 160.0).
		useX = mapRelX * 32;
		useY = mapRelY * 32;
	}

	/** Writes direction, color and map-relative coordinates.
	 * @throws IOException */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The field order must match readObject exactly. sprite, locked, bbox, useX and useY are
		// not written.
		out.writeObject(dir);
		out.writeObject(id);
		out.writeByte(colorID);
		out.writeInt(mapRelX);
		out.writeInt(mapRelY);
	}

	/** Reads direction, color and map-relative coordinates, then redraws the sprite.
	 * @throws IOException
	 * @throws ClassNotFoundException */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		dir = (Direction) in.readObject();
		id = (Color) in.readObject();
		colorID = in.readByte();
		mapRelX = in.readInt();
		mapRelY = in.readInt();
		setRelCoords(mapRelX, mapRelY);
		// The sprite is transient, so it is rebuilt from the restored dir and id.
		changeColor(id);
	}

	@Override
	/** Returns a {@link String} representation of the warp.
	 *
	 * @see Object#toString()*/
	public String toString() {
		return dir + "; " + colorID + "; " + "(" + useX + ", " + useY + ")";
	}

	/** Creates a copy of this {@link Object}.
	 *
	 * @see Object#clone()*/
	@Override
	public Object clone() {
		// The constructor reloads and recolours the sprite. locked is not carried over.
		Warp w = new Warp(dir, id);
		w.setRelCoords(mapRelX, mapRelY);
		return w;
	}

	/** Checks whether or not two warps <B>can</B> be combined.
	 * @return Whether or not the two warps can be combined (same {@link Color} ID and direction, and adjacent). */
	public static boolean canWarpsCombine(Warp w1, Warp w2) {
		if (w1 == null || w2 == null)
			return false;
		// Only the Color is compared here, not colorID.
		if (!w1.id.equals(w2.id))
			return false;

		// If both warps are facing north or south...
		if ((w1.dir == Direction.NORTH && w2.dir == Direction.NORTH) || w1.dir == Direction.SOUTH
				&& w2.dir == Direction.SOUTH) {
			// Combining works as long as both warps are in the same row and next to each other.
			return Math.abs(w1.mapRelX - w2.mapRelX) <= 1 && w1.mapRelY == w2.mapRelY;
		} else if ((w1.dir == Direction.EAST && w2.dir == Direction.EAST) || (w1.dir == Direction.WEST
				&& w2.dir == Direction.WEST)) {
			// The distance check allows 0, so two warps on the same tile also pass.
			return Math.abs(w1.mapRelY - w2.mapRelY) <= 1 && w1.mapRelX == w2.mapRelX;
		}
		return false;
	}

	/** Returns the warp that is a combination of both of these warps.
	 * <br> Returns <B>w1</B> if both warps are equal.
	 * @return The combined warp, or null if the warps cannot be combined. */
	public static Warp getCombinedWarp(Warp w1, Warp w2) {
		if (!canWarpsCombine(w1, w2))
			return null;
		if (w1.equals(w2))
			return w1;

		// The new warp's sprite is built before its coordinates are set.
		Warp toReturn = new Warp(w1.dir, w1.id);

		if ((w1.dir == Direction.NORTH && w2.dir == Direction.NORTH)
				|| (w1.dir == Direction.SOUTH && w2.dir == Direction.SOUTH)) {
			toReturn.mapRelY = w1.mapRelY;// Y is not an average, since both warps are in the same row - X is where they're different.
			// Integer division truncates, so tiles 4 and 5 give 4, the lower tile, while useX 128
			// and 160 give 144.0, halfway between them.
			toReturn.mapRelX = (w1.mapRelX + w2.mapRelX) / 2;
			toReturn.useY = w1.useY;// Y is not an average, since both warps are in the same row - X is where they're different.
			toReturn.useX = (w1.useX + w2.useX) / 2;
			return toReturn;
		} else if ((w1.dir == Direction.EAST && w2.dir == Direction.EAST)
				|| (w1.dir == Direction.WEST && w2.dir == Direction.WEST)) {
			toReturn.mapRelX = w1.mapRelX;// X is not an average, since both warps are in the same column - Y is where they're different.
			toReturn.mapRelY = (w1.mapRelY + w2.mapRelY) / 2;
			toReturn.useX = w1.useX;// X is not an average, since both warps are in the same column - Y is where they're different.
			toReturn.useY = (w1.useY + w2.useY) / 2;
			return toReturn;
		}
		return null;
	}

	/** Sets locked status of the warp at the combined warp's position in the current {@link Map}, and of its combining warp.
	 * Note - {@link #setLocked(boolean)} does basically the same thing. */
	public static void setLockedCombinedWarp(Warp combined, boolean locked) {
		// The lookup uses the combined warp's truncated tile coordinates, so for a combined warp
		// it reaches the lower of its two source tiles.
		GameLogic.currentMap.warps[combined.colorID][combined.mapRelX][combined.mapRelY].setLocked(locked);
	}

	/** Sets warp locked status, plus the status of this warp's combining {@link Warp}, if present. */
	public void setLocked(boolean locked) {
		this.locked = locked;
		// The partner comes from GameLogic.currentMap, so this lock applies only in the current
		// map. The partner's own partner is not visited.
		Warp w = GameLogic.currentMap.getCombiningWarp(this);
		if (w != null) {
			w.locked = locked;
		}
	}

	/** @return True if the warp is locked. */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * The box is computed once and then reused; it spans the 32-pixel tile plus 2 pixels on each
	 * side. For example, useX 96 gives x 94 to 130.
	 */
	public Rectangle getBBox() {
		if (bbox == null)
			bbox = new Rectangle((int) useX - 2, (int) useY - 2, 36, 36);
		return bbox;
	}
}
