/*
 * A shell that kills players only while it is moving. A player hit from UP dies and the kill is
 * reported. From LEFT or RIGHT, the player dies only when the shell's hspeed points toward that
 * side; otherwise hspeed is pushed 5 further in its current direction, so hspeed -3 becomes -8.
 */
package com.melsalia.entity;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;

public class BeetleShell extends Shell
{
	private static final long serialVersionUID = -8254240903136367119L;

	public BeetleShell(float x, float y)
	{
		super("beetleshell", x, y, Long.MAX_VALUE);
	}
	
	@Override
	public String getScriptCreateStatement() 
	{
		return buildString(this.getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
	}
	
	@Override
	public void react(Interactive i, Direction direction) 
	{
		if(i instanceof Player && this.canReact){
			Player player = (Player) i;
			
			switch(direction)
			{
				case UP:
					if(moving)
					{
						GameLogic.gamemode.reportKill(this, player);
						player.die();
						return;
					}
					break;
				
				case LEFT:
				case RIGHT:
					if(moving)
					{
						if (direction == Direction.RIGHT) 
						{
							if(hspeed > 0 )
							{
								GameLogic.gamemode.reportKill(this, player);
								player.die();
								return;
							}
							else
							{
								hspeed -= 5;
							}	
						}
						else 
						{
							// Unlike the other kill branches there is no return here, but the
							// break that follows ends the method the same way.
							if(hspeed < 0)
							{
								GameLogic.gamemode.reportKill(this, player);
								player.die();
							}
							else
							{
								hspeed += 5;
							}
						}
					}
					break;
				default:
					break;
			}
		}
	}
}
