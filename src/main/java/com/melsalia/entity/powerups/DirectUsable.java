package com.melsalia.entity.powerups;

/**
 * An interface allowing defining the "direct use" behaviour of a specific
 * power-up. A direct use action may mean many different things for many
 * different power-ups. The goal here is to abstract what "use" actually
 * means so that it is power-up specific.
 */
public interface DirectUsable
{
	/**
	 * Using this power-up does something specific to it.
	 */
	void use();
}
