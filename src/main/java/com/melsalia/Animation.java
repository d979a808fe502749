package com.melsalia;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Animation class manages a series of images. This is used in sprites and other
 * visual components, to provide more detail and life than a single image.
 * 
 */
public class Animation implements Cloneable, Updatable {

	/**
	 * Stores the images to be used with every cycle at the appropriate moment.
	 */
	private List<Frame> frames; // The Frames of the animation.

	/**
	 * Index currently being displayed as the visual image, in relation to the
	 * frames collection in which it resides.
	 */
	private int index;

	/**
	 * The time spent thus far in the current animation cycle.
	 */
	private long animTime; // Time spent in the current cycle.

	/**
	 * The time necessary for the animation to go from start to finish.
	 */
	private long totalTime; // The total time required to go from start to
							// finish.

	/**
	 * The duration per frame.
	 */
	private long duration;

	/**
	 * True when the first run is in progress, false otherwise.
	 */
	private boolean firstRun;

	/**
	 * Stores the height of the animation.
	 */
	private int height;

	/**
	 * Stores the width of the animation.
	 */
	private int width;

	/**
	 * Creates an animation object with two or more images to be displayed in
	 * rapid cycles. Each frame has an equal length in terms of duration.
	 * 
	 * @param duration
	 *            The individual duration of each frame that will be cycled.
	 * @param images
	 *            The images to be used in the animation numbering 2 or more.
	 * @throws SMWException
	 *             Thrown if there are less than 2 frames, or if the frames are
	 *             not all the same width and height.
	 */
	public Animation(long duration, BufferedImage... images) throws SMWException {
		// Cannot allow single image animations.
		if (images.length < 2)
			throw new SMWException("Not enough images to warrant an animation.");

		// If our images aren't of equal sizes, we also are in conflict.
		for (int i = 1; i < images.length; i++) {
			// Each image is compared with the one before it, so matching neighbours mean every
			// image shares the first one's size.
			if (images[i].getWidth() != images[i - 1].getWidth()
					|| images[i].getHeight() != images[i - 1].getHeight()) {
				throw new SMWException("All images must have the same dimensions.");
			}
		}

		// Set the width and height of our animation, also, as they'd be equal
		// anyway.
		width = images[0].getWidth();
		// The first image stands for all of them, since the loop above proved the sizes equal.
		height = images[0].getHeight();

		// Initializes the ArrayList and sets the default values in order to
		// create
		// frames and store them.
		this.frames = new ArrayList<Frame>(images.length);
		this.totalTime = 0;
		this.animTime = 0;
		this.index = 0;

		// Adds the duration for every image in the loop.
		for (BufferedImage i : images) {
			// End times are cumulative: a duration of 100 with three images gives end times 100,
			// 200 and 300 and a totalTime of 300.
			this.totalTime += duration;
			this.frames.add(new Frame(i, this.totalTime));
		}

		// Stores the duration per frame for cloning purposes.
		this.duration = duration;

		// Establishes the first run flag to be true.
		firstRun = true;
	}

	/**
	 * Creates an animation given by the previous frame list (already possessing
	 * total time enumerated), previous index, and animation time (to be spent
	 * given the images).
	 * 
	 * @param oldFrames
	 *            The old frame list to copy.
	 * @param oldIndex
	 *            The index that we were on in the frames collection.
	 * @param oldAnimTime
	 *            The time spent so far in the current cycle.
	 * @param oldTotalTime
	 *            The totalTime enumerated from the original constructor.
	 * @param oldDuration
	 *            The individual duration of each frame.
	 */
	private Animation(List<Frame> oldFrames, int oldIndex, long oldAnimTime, long oldTotalTime, long oldDuration) {
		// Creates a new frame list to be initialized.
		frames = new ArrayList<Frame>(oldFrames.size());

		/*
		 * Copies every frame from the old frame container to the new one. This
		 * way, the two lists are separate from each other.
		 */
		for (Frame f : oldFrames) {
			// New Frame objects keep the two lists independent, but both still point at the same
			// BufferedImage objects.
			frames.add(new Frame(f.image, f.endTime));
		}

		// Assigns the indexes of the old animation to the new one.
		index = oldIndex;
		totalTime = oldTotalTime;
		animTime = oldAnimTime;

		// Sets the duration per frame.
		duration = oldDuration;

		// Sets the height and width of the animation given the frames.
		width = frames.get(0).image.getWidth();
		// Assumes oldFrames is not empty; get(0) throws on an empty list.
		height = frames.get(0).image.getHeight();
	}

	/**
	 * Updates and prepares the animation for presentation.
	 */
	@Override
	public synchronized void update(long timePassed) {
		// Adds time of change to the animTime instance.
		animTime += timePassed;

		// If our current time is greater than the overall duration, reset it.
		if (animTime >= totalTime) {
			// Wrapping drops any leftover time: with totalTime 300, animTime 290 plus 20 restarts
			// at 0, not 10. The loop below uses a strict comparison, so a time equal to a frame's
			// end time still shows that frame.
			animTime = 0;
			index = 0;
			// This wrap is the only place firstRun is turned off; reset() turns it back on.
			firstRun = false;
		}

		// While we are in the indexable position...
		while (animTime > getFrame(index).endTime) {
			// Bring the animation into position.
			index++;
		}
	}

	/**
	 * Returns the image that the animation is on.
	 * 
	 * @return The visual image that the animation is currently on, so it may be
	 *         drawn.
	 */
	public synchronized BufferedImage getImage() {
		return getFrame(index).image;
	}

	/**
	 * Returns the image at the given index.
	 * 
	 * @param index
	 *            the index at which the image is found in the list.
	 * @return the image found at the Frame node
	 */
	public synchronized BufferedImage getImageAt(int index) {
		return getFrame(index).image;
	}

	/**
	 * Gets the size of the frames collection.
	 * 
	 * @return the size of the frame list.
	 */
	public synchronized int size() {
		return frames.size();
	}

	/**
	 * Gets the Frame object set which we're operating on for the animation
	 * cycle.
	 * 
	 * @param index
	 *            The index of the Frame object that we want to load
	 * @return The frame object on the current frame.
	 */
	private Frame getFrame(int index) {
		// List.get throws IndexOutOfBoundsException for an index outside 0 to size minus one.
		return frames.get(index);
	}

	/**
	 * Add the appropriate frame to the end of the animation's frames, with the
	 * default duration for that animation.
	 * 
	 * @param image
	 *            The frame to add to the animation.
	 */
	public synchronized void addFrame(BufferedImage image) {
		// Appending at size() keeps end times ascending, given a positive duration.
		addFrame(image, frames.size());
	}

	/**
	 * Add the appropriate frame to the animation's frames at the right time,
	 * but with the default duration for that animation.
	 * 
	 * @param image
	 *            The frame to add to the animation.
	 * @param index
	 *            The position of the image in the frame array.
	 */
	public synchronized void addFrame(BufferedImage image, int index) {
		// totalTime grows by one frame duration; the new frame ends one duration after its
		// predecessor, and every later frame is pushed back by one duration.
		totalTime += this.duration;
		long end = (index > 0 ? frames.get(index - 1).endTime : 0) + this.duration;
		for (int i = index; i < frames.size(); i++)
			frames.get(i).endTime += this.duration;
		frames.add(index, new Frame(image, end));
	}

	/**
	 * Resets the animation, so that it runs from the start. Also sets the first
	 * flag to true, since it's running for the first time (from zero).
	 */
	public synchronized void reset() {
		// Frames, durations and totalTime are untouched; only the playback position and first-run
		// flag restart.
		index = 0;
		animTime = 0;
		firstRun = true;
	}

	/**
	 * Tells whether the first cycle of the frames list has been completed.
	 * 
	 * @return The negated value of this.firstRun
	 */
	public synchronized boolean firstCycleCompleted() {
		// Becomes true once update() has wrapped past totalTime at least once since the last
		// reset.
		return !firstRun;
	}

	/**
	 * Returns the height of the animation images.
	 * 
	 * @return The height of the animation.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Returns the width of the animation images.
	 * 
	 * @return The width of the animation.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Returns the current index of frames, aka the current image.
	 * 
	 * @return The integer in which the animation is currently on.
	 */
	public int getCurrentIndex() {
		return index;
	}

	/**
	 * Creates a copy of the animation with its own frame list, starting at the
	 * current index and animation time.
	 * 
	 * @see Object#clone()
	 */
	@Override
	public Object clone() {
		// The copy gets its own frame list but shares the images, and resumes from this
		// animation's index and time.
		Animation copy = new Animation(frames, index, animTime, totalTime, duration);
		copy.firstRun = firstRun;
		return copy;
	}

	/**
	 * Returns the frame duration (amount of time to spend per frame).
	 * 
	 * @return The duration spent per animation frame.
	 */
	public long getFrameDuration() {
		return duration;
	}

	/**
	 * Represents an image, and a point of time during a given animation at
	 * which point the particular frame is no longer relevant (and therefore the
	 * next frame would be the next point in the animation to display).
	 */
	public static class Frame implements Cloneable {
		/**
		 * The image to be drawn for the particular frame.
		 */
		private BufferedImage image;

		/**
		 * The time at which this image is no longer relevant to the animation.
		 */
		private long endTime;

		/**
		 * Creates a frame for the animation.
		 * 
		 * @param image
		 *            The image to be drawn at such a time.
		 * @param endTime
		 *            The time at which this frame is no longer relevant to the
		 *            animation (the next frame would be displayed instead).
		 */
		private Frame(BufferedImage image, long endTime) {
			this.image = image;
			this.endTime = endTime;
		}

		@Override
		public Object clone() {
			return new Frame(image, endTime);
		}
	}
}
