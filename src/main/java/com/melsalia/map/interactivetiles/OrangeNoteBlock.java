/*
 * A note block that changes the vertical speed of any entity touching it from above or below and
 * bumps in every direction. Players who are allowed a note-block bounce also get extra air time
 * and a spring sound.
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

public class OrangeNoteBlock extends InteractiveTile {
	
	private static final long serialVersionUID = 8244759144390940022L;

	public OrangeNoteBlock() {
		super(Utility.getSubanimation(InteractiveTile.tileset, 64, 32, 32, 32), 64, 32);
	}

	/**
	 * A DOWN contact gives vspeed -6 and clears onGround, so the entity leaves the surface at
	 * once. An UP contact gives vspeed 6. LEFT and RIGHT contacts change no speed but still bump
	 * the block.
	 */
	public void react(Interactive i, Direction direction) {
		if (i instanceof Entity) {
			if (direction == Direction.UP) {
				((Entity) i).vspeed = 6;
			} else if (direction == Direction.DOWN) {
				((Entity) i).vspeed = -6;
				((Entity) i).onGround = false;
				// An eligible player also gets airTime set to 384 and is marked as having jumped,
				// so the bounce counts as a jump.
				if (i instanceof Player && ((Player) i).canNoteBlockBounce()) {
					((Player) i).airTime = 384;
					((Player) i).alreadyJumped = true;
					SoundPlayer.playSound(Sound.SPRING);
				}
			}
			reactBump(direction);
		}
	}

	public Object clone() {
		return new OrangeNoteBlock();
	}
}
