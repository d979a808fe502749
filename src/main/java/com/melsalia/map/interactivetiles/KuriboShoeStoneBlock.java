/*
 * A stone block that breaks only when a player attacking with the shoe hits it in the DOWN
 * direction.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.Player;
import com.melsalia.map.InteractiveTile;

public class KuriboShoeStoneBlock extends InteractiveTile {
	private static final long serialVersionUID = -6680731766865131531L;

	public KuriboShoeStoneBlock() {
		super(Utility.getSubanimation(InteractiveTile.tileset, 192, 64, 32, 32), 192, 64);
	}

	public void react(Interactive i, Direction direction) {
		// All three conditions must hold. A shoe attack from the side, or any hit from an entity
		// that is not a player, leaves the block in place.
		if (direction == Direction.DOWN && i instanceof Player && ((Player) i).isAttackingShoe()) {
			reactBump(direction, true, 2);
			removeSelfFromMap();
		}
	}

	public Object clone() {
		return new KuriboShoeStoneBlock();
	}
}
