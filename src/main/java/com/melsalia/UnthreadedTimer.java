package com.melsalia;

/**
 * Moves forward only when update is called; it starts no thread.
 */
public abstract class UnthreadedTimer implements Updatable
{
	private final long MAX_TIME;
	private long time;
	private boolean ended;

	/**
	 * Creates a new timer that must be updated.
	 * @param maxTime The maximum time this timer will go until it can run 
	 * 	the callback {@link #end()}
	 */
	public UnthreadedTimer(long maxTime)
	{
		MAX_TIME = maxTime;
		time = 0;
		ended = false;
	}

	/**
	 * Updates this timer.
	 * @param timePassed The time passed since the last update.
	 */
	public void update(long timePassed)
	{
		time += timePassed;
		// The comparison is strict, so reaching exactly MAX_TIME does not end the timer. The ended
		// flag makes end() run once per reset. Time keeps counting after the end.
		if (!ended && time > MAX_TIME)
		{
			ended = true;
			end();
		}
	}

	/** The callback that will run once the timer is done (it has reached its time limit). */
	public abstract void end();

	/**
	 * Resets this timer to 0
	 */
	public void reset()
	{
		time = 0;
		ended = false;
	}

	public long getCurrentTime()
	{
		return time;
	}

	public long getMaxTime()
	{
		return MAX_TIME;
	}

	public double getPercentDone()
	{
		// 250 of 1000 gives 0.25. With a MAX_TIME of 0 this gives NaN or Infinity, and both return
		// 1.
		double d = (double)time / (double)MAX_TIME;
		return d <= 1 ? d : 1;
	}

	/**
	 * Returns if the timer is done.
	 * @return Whether the timer has ended.
	 */
	public boolean isDone()
	{
		return ended;
	}

	/**
	 * Returns if the timer has started and not ended
	 * @return Whether the timer is running.
	 */
	public boolean isActive()
	{
		// False at 0, at exactly MAX_TIME and after it.
		return time > 0 && time < MAX_TIME;
	}
}
