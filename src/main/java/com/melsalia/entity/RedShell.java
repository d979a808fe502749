/*
 * Makes a shell that kills a player only while it is moving. A hit from UP always kills. A side
 * hit kills when the shell's hspeed has the matching sign; otherwise it changes hspeed by 5 away
 * from that side. Each kill is reported to the game mode with the shell as the killer.
 */
package com.melsalia.entity;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;

public class RedShell extends Shell {

	private static final long serialVersionUID = 9211129784260800180L;

	public RedShell(float x, float y) {
		super("redshell", x, y, 10000l);
	}

	@Override
	public String getScriptCreateStatement() {
		// Only the position is written, so a recreated shell gets the constructor's other values.
		return buildString(this.getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
	}

	@Override
	public void react(Interactive i, Direction direction) {
		if(i instanceof Player && canReact) {
			Player player = (Player)i;
			
			switch(direction) {
			case UP:
				if(!this.moving)
					break;
				
				GameLogic.gamemode.reportKill(this, player);
				player.die();
				return;
			case LEFT:
				if(!this.moving)
					break;
				
				// A LEFT hit kills only when hspeed is negative; at zero or above, hspeed grows by
				// 5.
				if(hspeed < 0){
					GameLogic.gamemode.reportKill(this, player);
					player.die();
				}else
					hspeed += 5;
				return;
			case RIGHT:
				if(!this.moving)
					return;
				
				if(hspeed > 0){
					GameLogic.gamemode.reportKill(this, player);
					player.die();
				}else
					hspeed -= 5;
				return;
			default:
				return;
			}
		}
	}	
}
