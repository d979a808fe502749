/*
 * A green shell that, while moving, can kill a player it touches and die along with it.
 */
package com.melsalia.entity;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;

public class GreenShell extends Shell {
	private static final long serialVersionUID = -6264043176283945575L;
	public GreenShell(float x, float y) {
		super("greenshell", x, y, 10000);
	}
	@Override
	public String getScriptCreateStatement() {
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
	}
	@Override
	public void react(Interactive i, Direction direction) {
		// Only players react, and only while canReact. A moving shell kills on UP contact. On LEFT
		// it kills only when hspeed is negative and otherwise adds 5; RIGHT mirrors this. For
		// example, hspeed -4 on LEFT kills, and hspeed 4 on LEFT becomes 9.
		if(i instanceof Player && canReact) {
			Player player = (Player) i;
			switch(direction) {
				case UP: if(moving) {
							GameLogic.gamemode.reportKill(this, player);
							player.die();
							die();
							return;
						} break;
				case LEFT: if(moving) {
							if(hspeed < 0) {
								GameLogic.gamemode.reportKill(this, player);
								player.die();
								die();
								return;
							} else
								hspeed += 5;
						} return;
				case RIGHT: if(moving) {
							if(hspeed > 0) {
								GameLogic.gamemode.reportKill(this, player);
								player.die();
								die();
								return;
							} else
								hspeed -= 5;
						} return;
				default: return;
			}
		}
	}
}
