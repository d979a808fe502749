package com.melsalia.entity.powerups;

import com.melsalia.GameLogic;
import com.melsalia.entity.BulletBillEntity;
import com.melsalia.entity.Team;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

/**
 * Launches SPAWN_AMOUNT bullet bills for its team when used directly.
 */
public class BulletBill extends PowerUp implements DirectUsable
{
	/** Auto-generated UID. */
	private static final long serialVersionUID = -3023793950398765937L;
	
	/** The amount of bullet bills that get spawned out when using the power-up. */
	public static final int SPAWN_AMOUNT = 16;

	/**
	 * Constructs a new bullet bill power-up with the provided team and x- and
	 * y-coordinates.
	 * 
	 * @param x The x-coordinate to place this power-up at.
	 * @param y The y-coordinate to place this power-up at.
	 * @param teamColor The team of this power-up.
	 */
	public BulletBill(float x, float y, Team teamColor)
	{
		super("bulletbill", x, y, Sound.COLLECT);
		this.teamColor = teamColor;
	}

	/** {@inheritDoc} */
	@Override public String getScriptCreateStatement()
	{
		String tc = null;
		if (teamColor != null) tc = "Team." + teamColor.name();
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ",", tc, ")");
	}

	/** {@inheritDoc} */
	@Override public String toString()
	{
		return "Bullet Bill";
	}
	
	/** {@inheritDoc} */
	@Override public Object clone()
	{
		return new BulletBill(entityX, entityY, teamColor);
	}

	@Override public void use()
	{
		// Starting at 1 gives delays of 250, 500, up to 4000, so none fires at the moment of use.
		for (int i = 1; i <= SPAWN_AMOUNT; i++)
		{
			GameLogic.startDelayedAction(250 * i, new Runnable()
			{
				@Override public void run()
				{
					// Each bill gets its boolean with even odds. teamColor is read when the action
					// runs, not when use is called.
					// spawn() puts it in the map entity list, which its die() removes it from.
					new BulletBillEntity(teamColor, GameLogic.random.nextDouble() > 0.5).spawn();
					SoundPlayer.playSound(Sound.CANNON);
				}
			});
		}
	}
}
