package com.melsalia.entity.powerups;

import com.melsalia.GameLogic;
import com.melsalia.entity.Entity;
import com.melsalia.sound.Sound;

/**
 * A power-up worth lifeValue lives that bounces off walls horizontally; FiveUp passes 5.
 */
public abstract class AbstractLifeMushroom extends PowerUp
{
	/** Automatically generated UID. */
	private static final long serialVersionUID = -3266785243539985973L;

	/** The number of lives this mushroom provides. */
	public int lifeValue;
	
	/**
	 * Constructs a new life mushroom with the specified image filename, x,
	 * and y.
	 * 
	 * @param spriteFilename The filename of this mushroom's sprite.
	 * @param x The x-coordinate to place this mushroom at.
	 * @param y The y-coordinate to place this mushroom at.
	 * @param lifeValue The number of lives this mushroom provides.
	 */
	public AbstractLifeMushroom(String spriteFilename, float x, float y, int lifeValue)
	{
		super(spriteFilename, x, y, Sound.LIFE);
		this.lifeValue = lifeValue;
		ctypes.add(Entity.CollisionType.HORIZ_BOUNCE);
	}

	@Override
	protected synchronized void updateMovement(long timePassed)
	{
		if (!canReact)
		{
			super.updateMovement(timePassed);
			return;
		}
		
		// Once it can react, gravity adds 0.4 per update while airborne and is capped at 18.
		if (!onGround) vspeed += 0.4f;
		if (vspeed > 18) vspeed = 18;
		entityX += hspeed;
		entityY += vspeed;
		
		if(ridingPlatform != null)
		{
			entityX += ridingPlatform.hspeed;
			entityY += ridingPlatform.vspeed;
		}
		
		// x and y are set before the wrap below, so the drawn position lags a wrap by one update.
		x = (int)entityX;
		y = (int)entityY;
		
		if (entityX < 0) entityX += GameLogic.currentMap.MAP_WIDTH;
		else if (entityX > GameLogic.currentMap.MAP_WIDTH) entityX -= GameLogic.currentMap.MAP_WIDTH;
		// Falling past the bottom brings it back 32 pixels above the top instead of removing it.
		if (entityY > GameLogic.currentMap.MAP_HEIGHT) entityY = -32;
	}
}
