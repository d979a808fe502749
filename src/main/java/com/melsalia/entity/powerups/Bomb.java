package com.melsalia.entity.powerups;

import com.melsalia.sound.Sound;

/**
 * The bomb power-up.
 */
public class Bomb extends PowerUp
{
	/** Automatically generated UID. */
	private static final long serialVersionUID = -1470300085303448721L;
	
	/**
	 * Constructs a new bomb at the specified coordinates.
	 * 
	 * @param x The x-coordinate at which to place this bomb.
	 * @param y The y-coordinate at which to place this bomb.
	 */
	public Bomb(float x, float y)
	{
		// Carries no team, so its script form has just two coordinates.
		super("bomb", x, y, Sound.COLLECT);
	}

	/** {@inheritDoc} */
	@Override public String getScriptCreateStatement()
	{
		// Must match the two-argument constructor.
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
	}
	
	/** {@inheritDoc} */
	@Override public String toString()
	{
		return "Bomb";
	}
	
	/** {@inheritDoc} */
	@Override public Object clone()
	{
		// Uses integer x and y, dropping fractional position.
		return new Bomb(x, y);
	}
}
