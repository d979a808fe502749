package com.melsalia;

/**
 * For objects advanced by the time passed since the last call.
 */
public interface Updatable
{
	/**
	 * Updates some time-rated event.
	 * @param timePassed The time passed since the last update.
	 */
	public void update(long timePassed);
}
