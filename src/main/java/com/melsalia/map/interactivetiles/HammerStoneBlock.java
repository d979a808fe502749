/*
 * A stone block that only a hammer projectile can break: it bumps and then removes itself from the
 * map.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.projectiles.HammerProjectile;
import com.melsalia.map.InteractiveTile;

public class HammerStoneBlock extends InteractiveTile {
	private static final long serialVersionUID = 3855728096893650277L;

	public HammerStoneBlock() {
		super(Utility.getSubanimation(InteractiveTile.tileset, 160, 64, 32, 32), 160, 64);
	}

	/**
	 * The hit direction is not checked, so a hammer projectile breaks the block from any side. Any
	 * other interactive object leaves it untouched.
	 */
	public void react(Interactive i, Direction direction) {
		if (i instanceof HammerProjectile) {
			reactBump(direction, true, 2);
			removeSelfFromMap();
		}
	}

	public Object clone() {
		return new HammerStoneBlock();
	}

}
