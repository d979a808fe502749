package com.melsalia.map.interactivetiles;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.SMWException;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.Map;
import com.melsalia.map.PhysicalTile;
import com.melsalia.map.Platform;
import com.melsalia.map.TileType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

/** 'OnOffBlock' class.
 * These blocks are solid when on and passable when off; they are toggled by their on/off switches. */
public abstract class AbstractOnOffBlock extends InteractiveTile {
	private static final long serialVersionUID = 2291784932704039103L;

	public boolean on;
	protected transient Animation onAnim, offAnim;
	/** Tileset coordinates of the on and off animations, kept for serialization. */
	protected int onAnimX, onAnimY, offAnimX, offAnimY;

	/** OnOffBlock constructor. */
	public AbstractOnOffBlock(Animation tile, int x, int y) {
		// on must be set before setOnOffAnim, which chooses which animation the passed tile stands
		// for.
		super(tile, x, y);

		// Tiles taken from the top row of the tileset start on.
		on = y == 0;
		setOnOffAnim();
	}

	/** Sets the on state and updates the physical tile at this position. */
	public void setOn(boolean on) {
		this.on = on;

		// The on state installs a fresh solid tile; the off state reuses hiddenPTile. Both write
		// to GameLogic.usePTiles at this block's map cell.
		if (on)
			GameLogic.usePTiles[mapRelX][mapRelY] = new PhysicalTile(
					TileType.INTERACTIVE, PhysicalTile.DEFAULT);
		else
			GameLogic.usePTiles[mapRelX][mapRelY] = hiddenPTile;

		// Only the new solid tile is moved to pixel space, for example cell (2, 3) to (64, 96).
		// hiddenPTile is stored as it is.
		if (on) {
			GameLogic.usePTiles[mapRelX][mapRelY].translate(mapRelX * 32, mapRelY * 32);
		}
	}

	/** On/off blocks don't react to collisions. */
	@Override
	public void react(Interactive i, Direction dir) {
	}

	/** Shows the on or off animation depending on {@link #on}. */
	@Override
	public void update(long timePassed) {
		// The animation is chosen every frame, so setOn needs no redraw of its own.
		tile = on ? onAnim : offAnim;
	}

	/** Writes the coordinates, state and animation coordinates.
	 * @throws IOException */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The field order must match readObject exactly. The animations are transient and are
		// rebuilt from these coordinates.
		out.writeInt(x);
		out.writeInt(y);
		out.writeInt(mapRelX);
		out.writeInt(mapRelY);
		out.writeBoolean(on);
		out.writeInt(onAnimX);
		out.writeInt(onAnimY);
		out.writeInt(offAnimX);
		out.writeInt(offAnimY);
	}

	/** Reads the coordinates, state and animation coordinates, then reloads the animations.
	 * @throws IOException
	 * @throws SMWException
	 */
	private void readObject(ObjectInputStream in) throws IOException, SMWException {
		x = in.readInt();
		y = in.readInt();
		mapRelX = in.readInt();
		mapRelY = in.readInt();
		on = in.readBoolean();
		onAnimX = in.readInt();
		onAnimY = in.readInt();
		offAnimX = in.readInt();
		offAnimY = in.readInt();

		// Reload tilesets
		BufferedImage[] tileTilesets = new BufferedImage[4], onAnimTilesets = new BufferedImage[4], offAnimTilesets = new BufferedImage[4];
		// Each animation takes four frames, one 32x32 cell from each of tilesets 1 to 4. Each file
		// is read three times per block.
		for (int i = 0; i < 4; i++) {
			tileTilesets[i] = ImageIO.read(new File("res/gfx/tilesets/interactive/" + (i + 1) + ".png")).getSubimage(x, y, 32, 32);
			onAnimTilesets[i] = ImageIO.read(new File("res/gfx/tilesets/interactive/" + (i + 1) + ".png")).getSubimage(onAnimX, onAnimY, 32, 32);
			offAnimTilesets[i] = ImageIO.read(new File("res/gfx/tilesets/interactive/" + (i + 1) + ".png")).getSubimage(offAnimX, offAnimY, 32, 32);
		}
		tile = new Animation(190, tileTilesets);
		onAnim = new Animation(190, onAnimTilesets);
		offAnim = new Animation(190, offAnimTilesets);
	}

	/** Sets the on and off animations and their tileset coordinates. */
	protected abstract void setOnOffAnim();

	/** Sets all on/off elements of this color on the map to this block's state. */
	public abstract void setColorOnOff(Map map);

	/** Sets all on/off elements of this color on the platform to this block's state. */
	public abstract void setColorOnOff(Platform platform);
}
