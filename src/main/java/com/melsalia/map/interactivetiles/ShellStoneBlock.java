/*
 * A stone block that breaks only when a shell hits it from the left or right side: it bumps and
 * then removes itself from the map.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Shell;
import com.melsalia.map.InteractiveTile;

public class ShellStoneBlock extends InteractiveTile {
	private static final long serialVersionUID = -3708183220369946970L;

	public Entity destroyingItem;

	public ShellStoneBlock() {
		super(Utility.getSubanimation(InteractiveTile.tileset, 64, 64, 32, 32), 64, 64);
	}

	public void react(Interactive i, Direction direction) {
		// A shell coming in vertically, or any object that is not a shell, leaves the block in
		// place.
		if (i instanceof Shell && (direction == Direction.LEFT || direction == Direction.RIGHT)) {
			reactBump(direction, true, 2);
			removeSelfFromMap();
		}
	}

	public Object clone() {
		return new ShellStoneBlock();
	}
}
