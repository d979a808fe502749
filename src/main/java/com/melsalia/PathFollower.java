package com.melsalia;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Moves a point along a Shape. The path is walked one PathIterator segment at a time, and every
 * segment takes the same time whatever its length: the segment parameter advances by
 * speed / 1000 per millisecond, so speed 5 crosses a segment in 200 ms. This is the stepping
 * that LevelEditorScene.drawPathPoints previews.
 * <p>
 * After the last segment the point travels a straight closing edge back to the path's first
 * point, then starts over. Closing edges of zero length (Rectangle, RoundRectangle2D, Ellipse2D)
 * are skipped, so an ellipse has four segments. An open Line2D gets a closing edge as long as
 * itself, so the point goes there and back.
 * <p>
 * Speed, start time and direction are copied when the follower is built.
 */
public class PathFollower implements Serializable
{
	private static final long serialVersionUID = 3214556810712239806L;

	private Shape path;
	private boolean reverse;
	private double speed;
	/**
	 * Fraction 0-1 of the whole path where the point starts. It names the same place in either
	 * direction; reverse only changes which way the point moves from there.
	 */
	private double startTime;
	/**
	 * Laps to run before the follower is done, or 0 to loop forever.
	 */
	private int laps;
	/**
	 * Segments travelled since the start or the last reverseAndReset.
	 */
	private double travelled;

	/**
	 * Rebuilt from path when the follower is built or read back, so it is not written.
	 */
	private transient ArrayList<Segment> segments;

	/**
	 * Creates a follower that starts at the beginning of the path and loops forever.
	 * @param path The shape to follow.
	 * @param reverse Whether to walk the path backwards.
	 * @param speed Segments per 1000 ms.
	 */
	public PathFollower(Shape path, boolean reverse, double speed)
	{
		this(path, reverse, speed, 0);
	}

	/**
	 * Creates a follower that loops forever.
	 * @param startTime Where the point starts, as a fraction 0-1 of the whole path.
	 */
	public PathFollower(Shape path, boolean reverse, double speed, double startTime)
	{
		this(path, reverse, speed, startTime, 0);
	}

	/**
	 * Creates a follower that is done after the given number of laps, back where it started.
	 * @param laps Full laps to run; 0 loops forever.
	 */
	public PathFollower(Shape path, boolean reverse, double speed, double startTime, int laps)
	{
		this.path = path;
		this.reverse = reverse;
		this.speed = speed;
		this.startTime = startTime;
		this.laps = laps;
		travelled = 0;
		buildSegments();
	}

	/**
	 * Splits the path into the segments walked, each with its start point.
	 */
	private void buildSegments()
	{
		segments = new ArrayList<Segment>();
		Point2D.Float first = null, current = null;
		for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next())
		{
			double[] coords = new double[6];
			int type = it.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO)
			{
				first = new Point2D.Float((float) coords[0], (float) coords[1]);
				current = first;
			}
			else if (type == PathIterator.SEG_CLOSE)
			{
				addClosingEdge(current, first);
				current = first;
			}
			else
			{
				segments.add(new Segment(type, coords, current));
				current = getPointOnPath(type, coords, 1, current);
			}
		}
		// An open path also returns to its first point.
		addClosingEdge(current, first);
	}

	private void addClosingEdge(Point2D.Float from, Point2D.Float to)
	{
		if (!from.equals(to))
			segments.add(new Segment(PathIterator.SEG_LINETO, new double[] {to.x, to.y, 0, 0, 0, 0}, from));
	}

	/**
	 * Moves the point by speed / 1000 segments per millisecond. A follower with laps stops once
	 * they are run.
	 */
	public void update(long timePassed)
	{
		travelled += speed / 1000.0 * timePassed;
		if (laps > 0 && travelled > laps * segments.size())
			travelled = laps * segments.size();
	}

	/**
	 * The point after the given number of segments travelled from the start point.
	 */
	private Point2D.Float getPoint(double travelled)
	{
		int n = segments.size();
		double pos = (startTime * n + (reverse ? -travelled : travelled)) % n;
		if (pos < 0)
			pos += n;
		// pos can round up to n; that is the end of the last segment.
		int index = Math.min((int) pos, n - 1);
		Segment s = segments.get(index);
		return getPointOnPath(s.type, s.coords, pos - index, s.start);
	}

	/**
	 * @return A new point at the current position.
	 */
	public Point2D.Float getCurrentPoint()
	{
		return getPoint(travelled);
	}

	/**
	 * @return A new point at startTime, where the follower starts and is reset to.
	 */
	public Point2D.Float getStartPoint()
	{
		return getPoint(0);
	}

	/**
	 * @return A fresh iterator over the whole path.
	 */
	public PathIterator getPathIterator()
	{
		return path.getPathIterator(null);
	}

	public boolean isReversed()
	{
		return reverse;
	}

	/**
	 * Flips the direction and puts the point back at the start point.
	 */
	public void reverseAndReset()
	{
		reverse = !reverse;
		travelled = 0;
	}

	/**
	 * @return Whether all laps are run. A follower built without laps is never done.
	 */
	public boolean isDone()
	{
		return laps > 0 && travelled >= laps * segments.size();
	}

	public double getSpeed()
	{
		return speed;
	}

	public void setSpeed(double speed)
	{
		this.speed = speed;
	}

	/**
	 * Finds the point at t on one PathIterator segment.
	 * @param segType SEG_LINETO, SEG_QUADTO or SEG_CUBICTO.
	 * @param coords The segment's coordinates as given by PathIterator.currentSegment: the end
	 * 	point at 0-1 for a line; control point 0-1 and end 2-3 for a quad; control points 0-1 and
	 * 	2-3 and end 4-5 for a cubic.
	 * @param t 0 at the segment's start, 1 at its end.
	 * @param segStart The point the segment starts from.
	 * @return A new point; segStart for any other segment type.
	 */
	public static Point2D.Float getPointOnPath(int segType, double[] coords, double t, Point2D.Float segStart)
	{
		double u = 1 - t;
		switch (segType)
		{
			case PathIterator.SEG_LINETO:
				return new Point2D.Float((float) (u * segStart.x + t * coords[0]),
						(float) (u * segStart.y + t * coords[1]));
			case PathIterator.SEG_QUADTO:
				return new Point2D.Float((float) (u * u * segStart.x + 2 * u * t * coords[0] + t * t * coords[2]),
						(float) (u * u * segStart.y + 2 * u * t * coords[1] + t * t * coords[3]));
			case PathIterator.SEG_CUBICTO:
				return new Point2D.Float((float) (u * u * u * segStart.x + 3 * u * u * t * coords[0] + 3 * u * t * t * coords[2] + t * t * t * coords[4]),
						(float) (u * u * u * segStart.y + 3 * u * u * t * coords[1] + 3 * u * t * t * coords[3] + t * t * t * coords[5]));
			default:
				return new Point2D.Float(segStart.x, segStart.y);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		buildSegments();
	}

	/**
	 * One segment of the path with the point it starts from.
	 */
	private static class Segment
	{
		final int type;
		final double[] coords;
		final Point2D.Float start;

		Segment(int type, double[] coords, Point2D.Float start)
		{
			this.type = type;
			this.coords = coords;
			this.start = start;
		}
	}
}
