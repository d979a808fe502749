package com.melsalia.entity.powerups;

import com.melsalia.GameLogic;
import com.melsalia.PathFollower;
import com.melsalia.entity.Entity;
import com.melsalia.entity.projectiles.BoomerangProjectile;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.geom.Ellipse2D;

/**
 * Throws a BoomerangProjectile whose flight shape depends on the global
 * BoomerangProjectile.motion.
 */
public class Boomerang extends PowerUp
{
	/** Automatically generated UID. */
	private static final long serialVersionUID = 2869284554568565297L;

	/**
	 * Constructs a new boomerang with the default image and an x- and y-
	 * coordinate that determines the location this item will be placed.
	 */
	public Boomerang(float x, float y)
	{
		super("boomerang", x, y, Sound.COLLECT);
	}

	/** {@inheritDoc} */
	@Override public String getScriptCreateStatement()
	{
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
	}

	/**
	 * Throws a boomerang projectile from the thrower's position.
	 * 
	 * <p>Depending on the boomerang motion mode, this also sets up an
	 * elliptical path for the projectile to follow or schedules a delayed
	 * action.</p>
	 */
	public void throwProjectile(Entity thrower)
	{
		SoundPlayer.playSound(Sound.BOOMERANG);
		BoomerangProjectile toThrow = new BoomerangProjectile(thrower.entityX, thrower.entityY, thrower);
		// Always 4 per update in the facing direction, ignoring the thrower's own speed.
		toThrow.hspeed = thrower.facingRight ? 4.0f : -4.0f;
				
		if (BoomerangProjectile.motion == BoomerangProjectile.BoomerangMotion.SMB3)
		{
			if (thrower.facingRight)
			{
				// SMB3 path: a 256x64 ellipse whose bounding box starts at the thrower and extends
				// right, or ends at the thrower when facing left.
				toThrow.pathSMB3 = new Ellipse2D.Float(thrower.entityX, thrower.entityY, 256, 64);
				toThrow.helper = new PathFollower(toThrow.pathSMB3, true, toThrow.hspeed, 0.5, 1);
			}
			else
			{
				toThrow.pathSMB3 = new Ellipse2D.Float(thrower.entityX - 256, thrower.entityY, 256, 64);
				toThrow.helper = new PathFollower(toThrow.pathSMB3, false, Math.abs(toThrow.hspeed) * 0.01, 0.0, 1);
			}
		}
		else if (BoomerangProjectile.motion == BoomerangProjectile.BoomerangMotion.ZELDA)
		{
			// Schedule the projectile's Zelda-style action after a delay
			GameLogic.startDelayedAction(1000, toThrow.zelda);
		}
		
		// Counted against the thrower before the projectile spawns.
		thrower.ownedProjectiles++;
		toThrow.spawn();		
	}
	
	/** {@inheritDoc} */
	@Override public String toString()
	{
		return "Boomerang";
	}
	
	/** {@inheritDoc} */
	@Override public Object clone()
	{
		return new Boomerang(x, y);
	}
}
