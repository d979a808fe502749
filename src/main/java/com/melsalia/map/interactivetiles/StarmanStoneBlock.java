/*
 * Stone tile cut from the 32x32 region at 256,64 of the shared tileset that breaks only when a
 * Player touches it while invincible.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.Player;
import com.melsalia.map.InteractiveTile;

public class StarmanStoneBlock extends InteractiveTile {
	
	private static final long serialVersionUID = -308180296452263192L;

	public StarmanStoneBlock() {
		super(Utility.getSubanimation(tileset, 256, 64, 32, 32), 256, 64);
	}

	public void react(Interactive interactor, Direction d) {
		// Any other interactor, or a Player who is not invincible, gets no bump and the tile stays
		// in place.
		if (interactor instanceof Player && ((Player)interactor).isInvincible()) {
			reactBump(d, true, 2);
			removeSelfFromMap();
		}
	}
	
	public Object clone() {
		return new StarmanStoneBlock();
	}

}
