package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.ExplosionEntity;
import com.melsalia.map.InteractiveTile;

/** BombStoneBlock class. */
public class BombStoneBlock extends InteractiveTile {
	private static final long serialVersionUID = 1816612313051882874L;

	/** Bomb Stone Block constructor. */
	public BombStoneBlock() {
		super(Utility.getSubanimation(InteractiveTile.tileset, 96, 64, 32, 32), 96, 64);
	}

	/** Breaks the block when an explosion touches it.
	 *
	 * @param i - The {@link Object} to react to.
	 * @param direction - The {@link Direction} on this entity the {@link Object} collided with. */
	@Override
	public void react(Interactive i, Direction direction) {
		// Only explosions break this block. The bump starts before the tile is removed.
		if (i instanceof ExplosionEntity) {
			reactBump(direction, true, 2);
			removeSelfFromMap();
		}

	}

	/** Creates a new copy of this {@link Object}.
	 *
	 * @see Object#clone()*/
	@Override
	public Object clone() {
		// The copy carries no state, since the tileset cell is fixed.
		return new BombStoneBlock();
	}

}
