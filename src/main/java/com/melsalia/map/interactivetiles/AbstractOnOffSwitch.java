package com.melsalia.map.interactivetiles;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.SMWException;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Player;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.Map;
import com.melsalia.map.Platform;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

/** 'OnOffSwitch' class.
 * These switches toggle when bumped by a player from below
 * and affect all on/off elements of their color on the current map
 * using {@link #setColorOnOff(Map)}. */
public abstract class AbstractOnOffSwitch extends InteractiveTile {
	private static final long serialVersionUID = 5596901657118716650L;

	public boolean on;
	protected transient Animation onAnim, offAnim;
	/** Tileset coordinates of the on and off animations, kept for serialization. */
	protected int onAnimX, onAnimY, offAnimX, offAnimY;

	/** OnOffSwitch constructor. */
	public AbstractOnOffSwitch(Animation tile, int x, int y) {
		// The constructor sets the state from the tileset row first, because setOnOffAnim depends
		// on it.
		super(tile, x, y);

		// Tiles taken from the top row of the tileset start on.
		on = y == 0;
		setOnOffAnim();
	}

	/** Sets the on state. */
	public void setOn(boolean on) {
		this.on = on;
	}

	/** Toggles ALL on/off elements of that color when a player bumps this switch from below.
	 * @param i - The {@link Object} that's hit this {@link Tile}.
	 * @param direction - The {@link Direction} of the collision, from the object's perspective, to the tile. */
	@Override
	public void react(Interactive i, Direction direction) {
		// A player hitting this switch from below toggles it. The state is flipped before
		// setColorOnOff because that call copies this switch's on value to every element of its
		// colour, including this switch itself.
		if (i instanceof Player && direction == Direction.UP) {
			reactBump(direction);
			SoundPlayer.playSound(Sound.SWITCH);
			on = !on;
			setColorOnOff(GameLogic.currentMap);
		} else if (i instanceof Entity && direction == Direction.DOWN && bumpedUp) {
			((Entity) i).iTileBumpTop();
		}
	}

	/** Shows the on or off animation depending on {@link #on}. */
	@Override
	public void update(long timePassed) {
		// super.update runs first; tile is then replaced with the on or off animation, overriding
		// whatever tile the superclass left.
		super.update(timePassed);

		tile = on ? onAnim : offAnim;
	}

	/** Writes the coordinates, state and animation coordinates.
	 * @throws IOException */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The field order must match readObject exactly.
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
		// Each animation takes four frames, one 32x32 cell from each of tilesets 1 to 4, at the
		// same cell coordinates.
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

	/** Sets all on/off elements of this color on the map to this switch's state. */
	public abstract void setColorOnOff(Map map);

	/** Sets all on/off elements of this color on the platform to this switch's state. */
	public abstract void setColorOnOff(Platform platform);
}
