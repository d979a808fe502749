package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.Player;
import com.melsalia.map.InteractiveTile;

public class PWingStoneBlock extends InteractiveTile {
	private static final long serialVersionUID = 4060514816291875900L;

	public PWingStoneBlock() {
		super(Utility.getSubanimation(InteractiveTile.tileset, 224, 64, 32, 32), 224, 64);
	}

	/**
	 * Breaks only when a player lands on top while isPWingCombo holds.
	 */
	public void react(Interactive i, Direction direction) {
		if (direction == Direction.DOWN && i instanceof Player && ((Player) i).isPWingCombo()) {
			reactBump(direction, true, 2);
			removeSelfFromMap();
		}
	}

	public Object clone() {
		return new PWingStoneBlock();
	}
}
