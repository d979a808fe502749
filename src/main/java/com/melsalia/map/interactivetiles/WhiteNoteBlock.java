/*
 * Bounce tile from tileset region 160,0 that changes the vertical speed of any Entity touching it:
 * when d is UP vspeed becomes 6, when d is DOWN it becomes -6 and onGround is cleared, and every
 * Entity contact ends with a bump.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Player;
import com.melsalia.map.InteractiveTile;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

public class WhiteNoteBlock extends InteractiveTile {

	private static final long serialVersionUID = -474060369260056510L;

	public WhiteNoteBlock() {
		super(Utility.getSubanimation(tileset, 160, 0, 32, 32), 160, 0);
	}

	public void react(Interactive interactor, Direction d) {
		if (interactor instanceof Entity) {
			if (d == Direction.UP) {
				((Entity)interactor).vspeed = 6.0f;
			} else if (d == Direction.DOWN) {
				((Entity)interactor).vspeed = -6.0f;
				((Entity)interactor).onGround = false;
				// Only a Player whose canNoteBlockBounce() is true also gets the spring sound,
				// airTime 192 and alreadyJumped, on top of the -6 speed every entity gets.
				if (interactor instanceof Player && ((Player)interactor).canNoteBlockBounce()) {
					SoundPlayer.playSound(Sound.SPRING);
					((Player)interactor).airTime = 192;
					((Player)interactor).alreadyJumped = true;
				}
			}
			reactBump(d);
		}
	}
	
	public Object clone() {
		return new WhiteNoteBlock();
	}
	
}
