package com.melsalia.entity.powerups;

import com.melsalia.entity.Entity;
import com.melsalia.entity.Team;
import com.melsalia.entity.projectiles.FireballProjectile;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

/**
 * The fire flower is a power-up that allows the player to use the ability to
 * throw fireballs.
 */
public class FireFlower extends PowerUp
{
	/** Automatically generated UID. */
	private static final long serialVersionUID = -2446146560255868614L;
	
	/**
	 * Constructs a new fire flower at the specified x and y coordinates.
	 * 
	 * @param x The x-coordinate to place this fire flower at.
	 * @param y The y-coordinate to place this fire flower at.
	 * @param teamColor The team of this fire flower.
	 */
	public FireFlower(float x, float y, Team teamColor)
	{
		super("fireflower", x, y, Sound.COLLECT);
		this.teamColor = teamColor;
	}
	
	/** {@inheritDoc} */
	@Override public String getScriptCreateStatement()
	{
		String tc = null;
		if (teamColor != null) tc = "Team." + teamColor.name();
		// tc holds Team.NAME so the script can rebuild the team, and stays null without one.
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ",", tc, ")");
	}
	
	/**
	 * Throws a fireball projectile from the thrower's position in the
	 * direction the thrower is facing.
	 */
	public void throwProjectile(Entity thrower)
	{
		SoundPlayer.playSound(Sound.FIREBALL);
		FireballProjectile toThrow = new FireballProjectile(thrower.entityX, thrower.entityY, thrower.teamColor, thrower, true);
		// Fireballs move at 5 per update, faster than the 4 of the hammer, ice wand and boomerang;
		// the thrower's speed is not added.
		toThrow.hspeed = thrower.facingRight ? 5.0f : -5.0f;
		toThrow.spawn();
		// Counted after spawning, while the hammer and ice wand count before.
		thrower.ownedProjectiles++;
	}
	
	/** {@inheritDoc} */
	@Override public String toString()
	{
		return "Fire Flower";
	}
	
	/** {@inheritDoc} */
	@Override public Object clone()
	{
		// Uses integer x and y, so fractional position is lost.
		return new FireFlower(x, y, teamColor);
	}
}
