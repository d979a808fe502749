/*
 * A grid of physical, graphic and interactive tiles that moves as one body along a Shape. Movement
 * comes from a PathFollower in update, or from positions received by getNetworkUpdate while
 * NetplayClient.running is set. Moves go through setLocation(int,int), which translates the
 * physical tiles by the change in position, stamps interactive tiles with their grid index and the
 * platform offset, and records the change as hspeed and vspeed. The three tile arrays are created
 * with one size, indexed [column][row], with 32 pixels per cell. alterSize, setArraySize and
 * refitPlatform resize them and update width and height, while shiftTiles moves their contents one
 * cell.
 */
package com.melsalia.map;

import com.melsalia.PathFollower;
import com.melsalia.Updatable;
import com.melsalia.net.client.NetplayClient;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.io.Serializable;
import java.nio.ByteBuffer;

public class Platform extends Rectangle implements Serializable, Updatable {
	
	private static final long serialVersionUID = -8267181750310301157L;
	
	/**
	 * Shape that the platform's center follows; it reaches motion only when setPathIterator or
	 * setPath hands it to a new PathFollower.
	 */
	protected Shape path;

	public double startTime;
	
	public PathFollower helper;
	
	public static final transient int LEFT=0, RIGHT=1, UP=2, DOWN=3;

	/**
	 * Cell (c, r) starts at pixel c * 32, r * 32 from the platform; loops size all three arrays by
	 * pTiles, so the arrays must keep matching dimensions.
	 */
	public PhysicalTile[][] pTiles;
	public GraphicTile[][] gTiles;
	public InteractiveTile[][] iTiles;

    private static final int DEFAULT_SIZE = 10;
	
		
	public double platformX, platformY;//floating point coords...
	
	/**
	 * These hide the inherited Rectangle x and y; setLocation writes both pairs, but resetToZero
	 * changes only these, so getCurrentX can differ from the Rectangle position.
	 */
	protected int x,y;

	/**
	 * Pixel change made by the last setLocation call, or the sender's values after
	 * getNetworkUpdate.
	 */
	public double hspeed;
	public double vspeed;
	
	/**
	 * speed, startTime and reverse only affect motion when a new PathFollower is built, so set
	 * them before calling setPathIterator or setPath.
	 */
	public double speed;
	
	private boolean reverse;

	/**
	 * The arrays are allocated before setPathIterator because setLocation walks them; the default
	 * 10-by-10 grid gives a 320-by-320 pixel size.
	 */
	public Platform() {
		pTiles = new PhysicalTile[DEFAULT_SIZE][DEFAULT_SIZE];
		gTiles = new GraphicTile[DEFAULT_SIZE][DEFAULT_SIZE];
		iTiles = new InteractiveTile[DEFAULT_SIZE][DEFAULT_SIZE];
		path = new RoundRectangle2D.Double(32,32,256,128,64,64);
		x = 0;
		y = 0;
		width = DEFAULT_SIZE * 32;
		height = width;
		speed = 5.0;
		startTime = 0;
		setPathIterator();
		setLocation(helper.getCurrentPoint());
	}

	/**
	 * Here width and height count tiles and must each be at least 1, since setLocation reads
	 * pTiles[0]; the Rectangle size is 32 times each.
	 */
	public Platform(int width, int height) {
		pTiles = new PhysicalTile[width][height];
		gTiles = new GraphicTile[width][height];
		iTiles = new InteractiveTile[width][height];
		path = new RoundRectangle2D.Double(32,32,256,128,64,64);
		x = 0;
		y = 0;
		this.width = width * 32;
		this.height = height * 32;
		speed = 5.0;
		startTime = 0;
		setPathIterator();
		setLocation(helper.getCurrentPoint());
	}
	
	/* Function to reset the coordinates of the tiles */
	public void resetToZero() {
		// Moving to the origin first translates the physical tiles back by the current offset.
		// Afterwards only the hiding x and y drop to -32 while the Rectangle keeps 0, and width
		// and height gain 64 pixels, one tile on each side.
		setLocation(0,0);
		x -= 32; y -= 32;
		width += 64; height += 64;
		// Tiles are then placed by grid index alone, at x * 32 and y * 32, with zero platform
		// offset; inside this loop the loop variables hide the fields.
		for (int y = 0; y < pTiles[0].length; y++) {
			for (int x = 0; x < pTiles.length; x++) {
				if (pTiles[x][y] != null) pTiles[x][y].setLocation(x * 32, y * 32);
				if (iTiles[x][y] != null) {
					iTiles[x][y].setMapRelCoords(x, y);
					iTiles[x][y].platOffsetX = 0;
					iTiles[x][y].platOffsetY = 0;
				}
			}
		}
	}
	
	/**
	 * Rebuilds the follower from the current path, direction, speed and startTime, then moves the
	 * platform's center onto the follower's point.
	 */
	public void setPathIterator() {
		helper = new PathFollower(path,reverse,speed,startTime);
		setLocation(helper.getCurrentPoint());
	}
	
	@Override
	public void update(long timePassed) {
		// While NetplayClient.running is set the platform stays where it is, so it moves only when
		// something calls setLocation, such as getNetworkUpdate.
		if (NetplayClient.running) {
			return;
		}
		helper.update(timePassed);
		// The follower yields a center point; setLocation(Point2D) turns it into the top-left
		// corner, and hspeed and vspeed become the step taken.
		setLocation(helper.getCurrentPoint());
	}
	
    public void setPath(Shape path) {
    	this.path = path;
    	// The platform is not moved here; it jumps onto the new path at the next non-netplay
    	// update or setPathIterator call.
    	helper = new PathFollower(path,reverse,speed,startTime);
    }
    
    public Shape getPath() {
    	return path;
    }
    
    /**
     * Simple method to resize an inefficiently sized platform to the smallest size needed, from
     * the upper left to the lower right.
     */
	public void refitPlatform() {
		int furthestLeft = pTiles.length > pTiles[0].length ? pTiles.length : pTiles[0].length;// start from the larger dimension so any tile is smaller.
		int furthestTop = pTiles.length > pTiles[0].length ? pTiles.length : pTiles[0].length;
		int furthestBottom = -1;
		int furthestRight = -1;
		// Graphic tiles are ignored when finding the bounds.
		for (int y = 0; y < pTiles[0].length; y++) {
			for (int x = 0; x < pTiles.length; x++) {
				if (pTiles[x][y] != null || iTiles[x][y] != null) {
					if (x < furthestLeft)
						furthestLeft = x;
					if (y < furthestTop)
						furthestTop = y;
					if (x > furthestRight)
						furthestRight = x;
					if (y > furthestBottom)
						furthestBottom = y;
				}
			}
		}
		
		// No physical or interactive tile was found, so furthestRight is still -1 and nothing
		// changes.
		if (furthestRight < 0)
			return;
		
		// Each shift moves the whole grid one cell, so both bounds drop by one to keep tracking
		// the same tiles.
		while (furthestLeft > 0) {// while does nothing if furthestLeft is already 0.
			shiftTiles(LEFT);
			furthestLeft--;
			furthestRight--;
		}// we now have a 0 for the x position of the furthestLeft tile.
		
		while (furthestTop > 0) {// while does nothing if furthestTop is already 0.
			shiftTiles(UP);
			furthestTop--;
			furthestBottom--;
		}// we now have a 0 for the y position of the furthestTop tile.	
		
		setArraySize(furthestRight + 3, furthestBottom + 3);// +3 covers the last tile's index and leaves a margin.
		// Shifting right and down after sizing adds an empty cell before the content as well.
		// Example: content in columns 0 to 4 gives 7 columns, with tiles in columns 1 to 5 and
		// columns 0 and 6 empty.
		shiftTiles(RIGHT);
		shiftTiles(DOWN);
		
		// setArraySize left width and height at the copied overlap, so they are recomputed from
		// the new arrays here.
		width = pTiles.length * 32;
		height = pTiles[0].length * 32;
	}
	
	/**
	 * Resizes the arrays to the desired size regardless of whether they are too small or large,
	 * keeping the tiles that still fit.
	 * 
	 * @param width  The new width for the arrays
	 * @param height The new height for the arrays
	 */
	private void setArraySize(int width, int height) {
		PhysicalTile[][] nextPTiles = new PhysicalTile[width][height];
		GraphicTile[][] nextGTiles = new GraphicTile[width][height];
		InteractiveTile[][] nextITiles = new InteractiveTile[width][height];
		
		// Only the overlap of the old and new sizes is copied, column by column, by reference.
		// Cells outside the overlap are dropped, new cells are null, and width and height cover
		// only the overlap.
		int maxLength = pTiles[0].length < nextPTiles[0].length ? pTiles[0].length : nextPTiles[0].length;
		int maxLoop = pTiles.length < nextPTiles.length ? pTiles.length : nextPTiles.length;

		this.width = maxLoop * 32;
		this.height = maxLength * 32;
		
		for (int i = 0; i < maxLoop; i++) {
			System.arraycopy(pTiles[i], 0, nextPTiles[i], 0, maxLength);
			System.arraycopy(gTiles[i], 0, nextGTiles[i], 0, maxLength);
			System.arraycopy(iTiles[i], 0, nextITiles[i], 0, maxLength);
		}
		pTiles = nextPTiles;
		gTiles = nextGTiles;
		iTiles = nextITiles;
	}
	
	public void setDirection(boolean dir) {
		reverse = dir;
	}
	
	public boolean getDirection() {
		return reverse;
	}
	
	/**
	 * Builds an 18-byte message: byte 0 is fixed at 50, byte 1 holds the scene number, then x, y,
	 * hspeed and vspeed follow as 4-byte big-endian floats at offsets 2, 6, 10 and 14.
	 */
	public byte[] prepareNetworkUpdate(byte sceneNumber) {
		byte[] updateData = new byte[18];
		updateData[0] = (byte) 50;
		updateData[1] = sceneNumber;
		
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putFloat(x);
		System.arraycopy(buffer.array(), 0, updateData, 2, 4);// 2 will be the start index for x
		
		buffer = ByteBuffer.allocate(4);
		buffer.putFloat(y);
		System.arraycopy(buffer.array(), 0, updateData, 6, 4);// 6 will be the start index for y
		
		buffer = ByteBuffer.allocate(4);
		buffer.putFloat((float)hspeed);
		System.arraycopy(buffer.array(), 0, updateData, 10, 4);// 10 will be the start index for hspeed
		
		buffer = ByteBuffer.allocate(4);
		buffer.putFloat((float)vspeed);
		System.arraycopy(buffer.array(), 0, updateData, 14, 4);// 14 will be the start index for vspeed
		
		return updateData;
	}
	
	/**
	 * Reads the offsets written by prepareNetworkUpdate and ignores bytes 0 and 1; data must hold
	 * at least 18 bytes, and x and y are rounded to whole pixels.
	 */
	public void getNetworkUpdate(byte[] data) {
		int newX = Math.round(ByteBuffer.wrap(data, 2, 4).getFloat());
		int newY = Math.round(ByteBuffer.wrap(data, 6, 4).getFloat());
		double newHspeed = ByteBuffer.wrap(data, 10, 4).getFloat();
		double newVspeed = ByteBuffer.wrap(data, 14, 4).getFloat();
		
		// setLocation overwrites hspeed and vspeed with the local jump, so the received speeds are
		// assigned after it.
		setLocation(newX, newY);
		hspeed = newHspeed;
		vspeed = newVspeed;
	}

    /** 
     * Grows or shrinks the tile arrays, keeping at least one tile in each direction.
	 * 
	 * @param x The number to increment (positive) or decrement (negative) the number of tiles in the x direction.
	 * @param y The number to increment (positive) or decrement (negative) the number of tiles in the y direction.
	 */
	public void alterSize(int x, int y) {
		// Example: a 10-by-10 grid given alterSize(-12, 3) becomes 1 by 13, because each sum is
		// clamped to at least 1.
		int changeWidth = pTiles.length + x;
		int changeHeight = pTiles[0].length + y;
		
		changeWidth = changeWidth < 1 ? 1 : changeWidth;
		changeHeight = changeHeight < 1 ? 1 : changeHeight;
		
		PhysicalTile[][] nextPTiles = new PhysicalTile[changeWidth][changeHeight];
		GraphicTile[][] nextGTiles = new GraphicTile[changeWidth][changeHeight];
		InteractiveTile[][] nextITiles = new InteractiveTile[changeWidth][changeHeight];
		
		// Tiles in the overlap keep their indices, so growing adds null cells at the right and
		// bottom, and shrinking drops cells past the new bounds. Physical tiles are not
		// translated, and width and height follow the new size.
		int maxLength = pTiles[0].length < nextPTiles[0].length ? pTiles[0].length : nextPTiles[0].length;
		int maxLoop = pTiles.length < nextPTiles.length ? pTiles.length : nextPTiles.length;

		this.width = changeWidth * 32;
		this.height = changeHeight * 32;
		
		for (int i = 0; i < maxLoop; i++) {
			System.arraycopy(pTiles[i], 0, nextPTiles[i], 0, maxLength);
			System.arraycopy(gTiles[i], 0, nextGTiles[i], 0, maxLength);
			System.arraycopy(iTiles[i], 0, nextITiles[i], 0, maxLength);
		}
		
		pTiles = nextPTiles;
		gTiles = nextGTiles;
		iTiles = nextITiles;
	}
	
	/**
	 * Moves every tile one cell toward direction and translates physical tiles by 32 pixels.
	 * Nothing moves if the edge being pushed off holds a graphic tile, an interactive tile, or a
	 * physical tile whose type is not NONE; NONE tiles on that edge are dropped. Any other
	 * direction value does nothing.
	 */
	public void shiftTiles(int direction) {
		if (direction == LEFT) {
			for (int y = 0; y < pTiles[0].length; y++) {
				if (gTiles[0][y] != null || iTiles[0][y] != null || (pTiles[0][y] != null && pTiles[0][y].type != TileType.NONE)) {
					return;
				}
			}
			
			for (int x = 0; x < pTiles.length - 1; x++) {
				System.arraycopy(pTiles[x+1], 0, pTiles[x], 0, pTiles[0].length);
				for (PhysicalTile p : pTiles[x])
					if (p != null)
						p.translate(-32, 0);
				System.arraycopy(gTiles[x+1], 0, gTiles[x], 0, gTiles[0].length);
				System.arraycopy(iTiles[x+1], 0, iTiles[x], 0, iTiles[0].length);
			}
			
			// After the copy, the last column still shares references with the column before it,
			// so it is cleared.
			int lastColumn = gTiles.length - 1;
			for (int y = 0; y < pTiles[0].length; y++) {
				pTiles[lastColumn][y] = null;
				gTiles[lastColumn][y] = null;
				iTiles[lastColumn][y] = null;
			}
		}
		
		else if (direction == RIGHT) {
			int lastColumn = gTiles.length - 1;
			for (int y = 0; y < pTiles[0].length; y++) {
				if (gTiles[lastColumn][y] != null || iTiles[lastColumn][y] != null || (pTiles[lastColumn][y] != null && pTiles[lastColumn][y].type != TileType.NONE)) {
					return;
				}
			}
			
			// Copying runs from the right edge inward, so each column is read before it is
			// overwritten.
			for (int x = pTiles.length - 1; x > 0; x--) {
				System.arraycopy(pTiles[x-1], 0, pTiles[x], 0, pTiles[0].length);
				for (PhysicalTile p : pTiles[x])
					if (p != null)
						p.translate(32, 0);
				System.arraycopy(gTiles[x-1], 0, gTiles[x], 0, gTiles[0].length);
				System.arraycopy(iTiles[x-1], 0, iTiles[x], 0, iTiles[0].length);
			}
			
			for (int y = 0; y < pTiles[0].length; y++) {
				pTiles[0][y] = null;
				gTiles[0][y] = null;
				iTiles[0][y] = null;
			}
		}
		
		else if (direction == UP) {
			for (int x = 0; x < pTiles.length; x++) {
				if (gTiles[x][0] != null || iTiles[x][0] != null || (pTiles[x][0] != null && pTiles[x][0].type != TileType.NONE)) {
					return;
				}
			}
			
			int lastRow = pTiles[0].length - 1;
			for (int x = 0; x < pTiles.length; x++) {
				System.arraycopy(pTiles[x], 1, pTiles[x], 0, pTiles[0].length - 1);
				// The stale last-row reference is nulled before translating; that tile now also
				// sits at lastRow - 1 and would otherwise move twice.
				pTiles[x][lastRow] = null;
				for (PhysicalTile p : pTiles[x])
					if (p != null)
						p.translate(0, -32);
				System.arraycopy(gTiles[x], 1, gTiles[x], 0, gTiles[0].length - 1);
				System.arraycopy(iTiles[x], 1, iTiles[x], 0, iTiles[0].length - 1);
				
				gTiles[x][lastRow] = null;
				iTiles[x][lastRow] = null;
			}
		}
		
		else if (direction == DOWN) {
			int lastRow = pTiles[0].length - 1;
			for (int x = 0; x < pTiles.length; x++) {
				if (gTiles[x][lastRow] != null || iTiles[x][lastRow] != null || (pTiles[x][lastRow] != null && pTiles[x][lastRow].type != TileType.NONE)) {
					return;
				}
			}
			
			for (int x = 0; x < pTiles.length; x++) {
				// System.arraycopy handles the overlapping source and target, and as in UP the
				// duplicate at row 0 is nulled before translating.
				System.arraycopy(pTiles[x], 0, pTiles[x], 1, pTiles[0].length - 1);
				pTiles[x][0] = null;
				for (PhysicalTile p : pTiles[x])
					if (p != null)
						p.translate(0, 32);
				System.arraycopy(gTiles[x], 0, gTiles[x], 1, gTiles[0].length - 1);
				System.arraycopy(iTiles[x], 0, iTiles[x], 1, iTiles[0].length - 1);
				
				gTiles[x][0] = null;
				iTiles[x][0] = null;
			}
		}
	}
	

	public int getCurrentX() {
		return x;
	}
	
	public int getCurrentY() {
		return y;
	}

	/**
	 * Physical tiles are kept in absolute pixels by translating them by the move's delta, while
	 * interactive tiles store their grid index plus the new offset. Example: moving from (10, 20)
	 * to (15, 18) shifts tiles by (5, -2), and hspeed and vspeed become 5 and -2.
	 */
	@Override
	public void setLocation(int x, int y) {
		for (int y1 = 0; y1 < pTiles[0].length; y1++) {
			for (int x1 = 0; x1 < pTiles.length; x1++) {
				if (pTiles[x1][y1] != null) {
					pTiles[x1][y1].translate(x - this.x, y - this.y);
				}
				if (iTiles[x1][y1] != null) {
					iTiles[x1][y1].setMapRelCoords(x1, y1);
					iTiles[x1][y1].platOffsetX = x;
					iTiles[x1][y1].platOffsetY = y;
				}
			}
		}
		// The delta is taken before this.x and this.y change; both the hiding and the inherited
		// fields are then set, so Rectangle methods see the same position.
		hspeed = x - this.x;
		vspeed = y - this.y;
		this.x = x;
		this.y = y;
		super.x = this.x;
		super.y = this.y;
	}
	
	/**
	 * Treats point as the center, using integer division for width / 2. Example: with width and
	 * height 320, point (100, 50) gives setLocation(-60, -110).
	 */
	public void setLocation(Point2D point) {
		setLocation((int) Math.round(point.getX() - this.width / 2), (int)Math.round(point.getY() - this.height / 2));
	}
	
}
