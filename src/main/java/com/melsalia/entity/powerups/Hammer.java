package com.melsalia.entity.powerups;

import com.melsalia.entity.Entity;
import com.melsalia.entity.projectiles.HammerProjectile;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

/**
 * A simple hammer power-up.
 */
public class Hammer extends PowerUp
{
	/** Automatically generated UID. */
	private static final long serialVersionUID = 7291775703144370309L;

	/**
	 * Constructs a new hammer at the specified x and y coordinates.
	 * 
	 * @param x The x-coordinate to place the hammer at.
	 * @param y The y-coordinate to place the hammer at.
	 */
	public Hammer(float x, float y)
	{
		super("hammer", x, y, Sound.COLLECT);
	}
	
	/** {@inheritDoc} */
	@Override public String getScriptCreateStatement()
	{
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
	}
	
	/**
	 * Throws a hammer projectile from the thrower's position.
	 */
	public void throwProjectile(Entity thrower)
	{
		SoundPlayer.playSound(Sound.FIREBALL);
		// Counted before the projectile exists.
		thrower.ownedProjectiles++;
		HammerProjectile toThrow = new HammerProjectile(thrower.entityX, thrower.entityY, thrower.teamColor, thrower);
		// A still thrower gives 4 toward its facing side. A moving one gives twice its hspeed, so
		// 3 gives 6 and -3 gives -6.
		toThrow.hspeed = (thrower.hspeed == 0) ?
				(thrower.facingRight ? 4.0f : -4.0f) :
				((thrower.hspeed / 2.0f) * 4.0f);
		
		// -7 unless thrower.vspeed is positive, when it becomes 14 times thrower.vspeed, so 1.5 gives 21.
		toThrow.vspeed = thrower.vspeed <= 0 ? -7.0f : (thrower.vspeed * 2.0f) * 7.0f;
		toThrow.spawn();
	}
	
	@Override public String toString()
	{
		return "Hammer";
	}
	
	/** {@inheritDoc} */
	@Override public Object clone()
	{
		return new Hammer(x, y);
	}
}
