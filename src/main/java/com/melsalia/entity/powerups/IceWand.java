package com.melsalia.entity.powerups;

import com.melsalia.entity.Entity;
import com.melsalia.entity.projectiles.IceWandBlast;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

/**
 * The ice wand power-up, which lets the player shoot ice wand blasts.
 */
public class IceWand extends PowerUp
{
	/** Automatically generated UID. */
	private static final long serialVersionUID = -6852506713624645221L;

	/**
	 * Constructs a new ice wand at the specified x and y coordinates.
	 * 
	 * @param x The x-coordinate to place this ice wand at.
	 * @param y The y-coordinate to place this ice wand at.
	 */
	public IceWand(float x, float y)
	{
		super("icewand", x, y, Sound.COLLECT);
	}
	
	/** {@inheritDoc} */
	@Override public String getScriptCreateStatement()
	{
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
	}
	
	/**
	 * Shoots an ice wand blast from the thrower's position in the direction
	 * the thrower is facing.
	 */
	public void throwProjectile(Entity thrower)
	{
		SoundPlayer.playSound(Sound.WAND);
		// Counted before the blast spawns.
		thrower.ownedProjectiles++;
		IceWandBlast toThrow = new IceWandBlast(thrower.entityX, thrower.entityY, thrower.teamColor, thrower);
		// Always 4 in the facing direction, whatever the thrower's speed.
		toThrow.hspeed = thrower.facingRight ? 4.0f : -4.0f;
		toThrow.spawn();
	}

	/** {@inheritDoc} */
	@Override public String toString()
	{
		return "Ice Wand";
	}
	
	/** {@inheritDoc} */
	@Override public Object clone()
	{
		// Built from integer x and y, dropping fractions.
		return new IceWand(x, y);
	}
}
