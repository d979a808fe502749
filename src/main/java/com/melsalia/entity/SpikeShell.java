/*
 * Shell with a 10000 ms lifetime whose contacts with Players depend on its motion. While moving,
 * it kills a Player touched from UP or from the side it is travelling toward. A side contact from
 * the other way adds 5 to its speed instead.
 */
package com.melsalia.entity;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;

public class SpikeShell extends Shell
{
	private static final long serialVersionUID = -4056287575654216218L;
	
	public SpikeShell(float x, float y)
	{
		super("spikeshell", x, y, 10000);
	}
	
	@Override
	public String getScriptCreateStatement()
	{
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
	}
	
	@Override
	public void react(Interactive i, Direction direction)
	{
		if (i instanceof Player && canReact)
		{
			Player player = (Player)i;
			switch (direction)
			{
			case UP:
				if (moving)
				{
					GameLogic.gamemode.reportKill(this, player);
					player.die();
				}
				break;
			case LEFT:
				if (moving)
				{
					// Example: a shell moving right at hspeed 1 is raised to 6 by a LEFT contact,
					// while a shell moving left kills on the same contact.
					if (hspeed < 0)
					{
						GameLogic.gamemode.reportKill(this, player);
						player.die();
					}
					else
					{
						hspeed += 5.0f;
					}
				}
				break;
			case RIGHT:
				if (moving)
				{
					if (hspeed > 0)
					{
						GameLogic.gamemode.reportKill(this, player);
						player.die();
					}
					else
					{
						hspeed -= 5.0f;
					}
				}
				break;
			case DOWN:
				break;
			default:
				break;
			}
		}
	}
}
