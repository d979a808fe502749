/*
 * Stone tile from the 32x32 region at 288,64 that breaks only under a leaf attack from a Player
 * facing into it: contact reported as LEFT needs the player facing right, and contact reported as
 * RIGHT needs the player facing left.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.Player;
import com.melsalia.map.InteractiveTile;

public class TanookiSuitStoneBlock extends InteractiveTile {

	private static final long serialVersionUID = 5616994300794807224L;

	public TanookiSuitStoneBlock() {
		super(Utility.getSubanimation(tileset, 288, 64, 32, 32), 288, 64);
	}

	public void react(Interactive interactor, Direction d) {
		if (interactor instanceof Player) {
			Player temp = (Player)interactor;
			// Directions other than LEFT and RIGHT have no case here, so contact from above or
			// below never breaks the block.
			switch (d) {
			case LEFT:
				if (temp.isFacingRight() && temp.isAttackingLeaf()) {
					reactBump(d, true, 2);
					removeSelfFromMap();
				}
				break;
			case RIGHT:
				if (!temp.isFacingRight() && temp.isAttackingLeaf()) {
					reactBump(d, true, 2);
					removeSelfFromMap();
				}
				break;
			}	
		}
	}
	
	public Object clone() {
		return new TanookiSuitStoneBlock();
	}

}
