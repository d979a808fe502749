package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.map.InteractiveTile;

/** BlueNoteBlock class. */
public class BlueNoteBlock extends InteractiveTile {
	private static final long serialVersionUID = 8861496648825419099L;

	/** Blue note block constructor. */
	public BlueNoteBlock() {
		// The tileset cell is fixed at (96, 32), so every instance looks the same.
		super(Utility.getSubanimation(InteractiveTile.tileset, 96, 32, 32, 32), 96, 32);
	}

	/** Bounces an entity that touches it from above or below.
	 *
	 * @param i - The {@link Object} to react to.
	 * @param direction - The {@link Direction} on this entity the {@link Object} collided with. */
	@Override
	public void react(Interactive i, Direction direction) {
		if (i instanceof Entity) {
			if (direction.equals(Direction.UP)) {
				((Entity) i).vspeed = 5.0f;
			} else if (direction.equals(Direction.DOWN)) {
				((Entity) i).vspeed = -5.0f;
				((Entity) i).onGround = false;
			}
			// The bump plays for any entity contact, including sideways hits, which change no
			// speed.
			reactBump(direction);
		}

	}

	/** Creates a new copy of this {@link Object}.
	 *
	 * @see Object#clone()*/
	@Override
	public Object clone() {
		// The copy has no map coordinates set.
		return new BlueNoteBlock();
	}

}
