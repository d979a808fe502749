/*
 * MaskEditor lets the user draw a collision mask for the selected tile over a 4x magnified view of
 * its image, as a polygon, rectangle or ellipse. changeTile loads the tile's existing mask into
 * the editor's own shapes and picks the matching mode. Mouse handlers edit those shapes in tile
 * coordinates clamped to 0..32, and a popup menu switches mode or resets the shape. A polling loop
 * in run calls update, and saveMaskData then points the tile at the live shape for the current
 * mode. updateMask gives a tile its own detached copy before the editor moves to another tile.
 */
package com.melsalia.leveleditor;

import com.melsalia.map.AnimatedTile;
import com.melsalia.map.ImageTile;
import com.melsalia.map.PhysicalTile;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

public class MaskEditor extends EditorComponent implements ActionListener
{
	private static final long serialVersionUID = 3465180141378014429L;
	private ImageTile currentGTile;
	private AnimatedTile currentATile;
	private PhysicalTile currentPTile;
	/**
	 * Rebuilt from points on mouse release and on reset; it can also be the very object held by a
	 * loaded tile, since changeTile takes the polygon without copying it.
	 */
	private Polygon polyMask;
	private Rectangle rectMask;
	private Ellipse2D circleMask;
	
	private JPopupMenu menu;
	private JRadioButtonMenuItem polyButton, rectButton, ellipseButton;
	private JMenuItem clearItem;
	
	/**
	 * Polygon vertices in tile coordinates, in drawing order; consecutive points and the
	 * last-to-first pair form the edges.
	 */
	private LinkedList<Point> points;
	/**
	 * Index into points of the vertex being dragged, or -1 when none is held.
	 */
	private int index;
	
	/**
	 * Chooses which of the three shapes is edited, drawn and saved; the other two keep their
	 * values while inactive.
	 */
	private Mode mode;
	
	public static final String SHOW_MASKS_COMMAND = "show masks";
	private final String POLYGON_COMMAND = "polygon";
	private final String RECTANGLE_COMMAND = "rectangle";
	private final String ELLIPSE_COMMAND = "ellipse";
	private final String CLEAR_COMMAND = "clear";
	
	public enum Mode
	{
		POLYGON,
		RECTANGLE,
		ELLIPSE
	}

	public MaskEditor()
	{
		polyMask = new Polygon();
		mode = Mode.POLYGON;

		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		
		points = new LinkedList<Point>();
		points.add(new Point(0,0));
		points.add(new Point(32,32));
		points.add(new Point(0,32));
		
		rectMask = new Rectangle(0,0,32,32);
		
		circleMask = new Ellipse2D.Double(0d, 0d, 32d, 32d);
		
		// No vertex is held until a press lands on or near one.
		index = -1;
		
		setPreferredSize(new Dimension(128, 128));
		
		// The menu must exist before changeTile runs below, because changeTile selects a radio
		// item for the loaded mask's mode.
		setupMenu();
		
		changeTile(LevelEditorScene.tileViewer.getSelectedPhysicalTiles()[0][0], LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[0][0]);
	}
	
	private void setupMenu()
	{
		menu = new JPopupMenu();
		
		ButtonGroup group = new ButtonGroup();
		
		polyButton = new JRadioButtonMenuItem("Polygon Mode");
		polyButton.setSelected(true);
		polyButton.setActionCommand(POLYGON_COMMAND);
		polyButton.addActionListener(this);
		group.add(polyButton);
		menu.add(polyButton);
		
		rectButton = new JRadioButtonMenuItem("Rectangle Mode");
		rectButton.setActionCommand(RECTANGLE_COMMAND);
		rectButton.addActionListener(this);
		group.add(rectButton);
		menu.add(rectButton);
		
		ellipseButton = new JRadioButtonMenuItem("Ellipse Mode");
		ellipseButton.setActionCommand(ELLIPSE_COMMAND);
		ellipseButton.addActionListener(this);
		group.add(ellipseButton);
		menu.add(ellipseButton);
		
		menu.add(new JSeparator());
		
		clearItem = new JMenuItem("Clear Mask");
		clearItem.setActionCommand(CLEAR_COMMAND);
		clearItem.addActionListener(this);
		menu.add(clearItem);
	}

	@Override
	public void update(long timePassed)
	{	
		super.update(timePassed);
		
		saveMaskData();
	}
	
	/**
	 * Runs on every update tick and assigns the live shape object itself, not a copy, so later
	 * drags show up on the tile at once. Both branches currently pick the shape the same way. A
	 * null tile (nothing loaded yet) is skipped.
	 */
	public void saveMaskData()
	{
		if(currentPTile == null) 
			return;
		
		if(LevelEditorScene.inImageTileMode())
		{
			Shape mask = null;
			
			switch(mode)
			{
				case POLYGON :
						mask = polyMask;
						break;
						
				case RECTANGLE :
						mask = rectMask;
						break;
						
				case ELLIPSE :
						mask = circleMask;
						break;
			}
			
			currentPTile.mask = mask;
		}

		else
		{
			Shape mask = null;
			
			switch(mode)
			{
				case POLYGON :
						mask = polyMask;
						break;
						
				case RECTANGLE :
						mask = rectMask;
						break;
						
				case ELLIPSE :
						mask = circleMask;
						break;
			}
			
			currentPTile.mask = mask;
		}		
	}
	
	/**
	 * Returns the index of the vertex nearest the mouse, but only if it lies strictly closer than
	 * 3 tile units; otherwise -1. Example: mouse at (10,10) and a vertex at (11,12) gives a
	 * distance of about 2.24, so that vertex is chosen.
	 */
	private int getPointSelection()
	{
		double smallest = 3;
		int pointIndex = -1;
		
		for(int i = 0; i < points.size(); i++)
			if(points.get(i).distance(mouseRelX, mouseRelY) < smallest)
			{
				smallest = points.get(i).distance(mouseRelX, mouseRelY);
				pointIndex = i;
			}
		
		return pointIndex;
	}
	
	/**
	 * Inserts a new vertex at the mouse on the edge nearest to it, and selects it so the same drag
	 * moves it. Example: with the default triangle (0,0),(32,32),(0,32) and the mouse at (16,0),
	 * edge 0-1 is about 11.3 away, edge 1-2 is 32 away and the closing edge is 16 away. The point
	 * therefore goes in at index 1. On a tie the earlier edge wins, because the comparison is
	 * strict.
	 */
	private void addClosestPoint()
	{
		double smallest = Double.MAX_VALUE;
		int closeIndex = -1;				
		Point mousePoint = new Point(mouseRelX, mouseRelY);
		
		for(int i = 0; i < points.size()-1; i++)
		{
			Line2D l = new Line2D.Double(points.get(i), points.get(i+1));
			if(l.ptSegDist(mousePoint) < smallest)
			{
				smallest = l.ptSegDist(mousePoint);
				closeIndex = i+1;
			}
		}
		
		// The closing edge from the last vertex back to the first; choosing it appends the new
		// vertex at the end of the list.
		Line2D l = new Line2D.Double(points.get(points.size()-1), points.get(0));
		if(l.ptSegDist(mousePoint) < smallest)
		{
			smallest = l.ptSegDist(mousePoint);
			closeIndex = points.size();
		}

		points.add(closeIndex, mousePoint);
		index = closeIndex;
	}
	
	public void changeTile(PhysicalTile tile, ImageTile gTile)
	{
		if(tile == null)
			return;
		// The previous tile gets its own copy of the live mask before the editor moves on.
		if(currentPTile != null)
			updateMask();
		
		// A mask of none of the three shape types leaves mode and shapes as they were, while the
		// tile still becomes current below.
		if(tile.mask instanceof Polygon)
		{
			mode = Mode.POLYGON;
			polyButton.setSelected(true);
			polyMask = (Polygon)tile.mask;
			
			points.clear();
			for(int i = 0; i < polyMask.npoints; i++)
				points.add(new Point(polyMask.xpoints[i],polyMask.ypoints[i]));
			
			// A tile holding an empty polygon gets the default triangle, so the drawing and hit
			// tests always have vertices to work with.
			if(points.isEmpty())
				clearMasks();
		}
		
		else if(tile.mask instanceof Rectangle)
		{
			mode = Mode.RECTANGLE;
			rectButton.setSelected(true);
			Rectangle r = (Rectangle)tile.mask;
			rectMask = (Rectangle)r.clone();
		}
		
		else if(tile.mask instanceof Ellipse2D)
		{
			mode = Mode.ELLIPSE;
			ellipseButton.setSelected(true);
			Ellipse2D e = (Ellipse2D)tile.mask;
			circleMask = (Ellipse2D)e.clone();
		}
		
		this.repaint();
		currentPTile = tile;
		currentGTile = gTile;
	}
	
	/**
	 * Same loading steps as the image-tile overload, but it records the animated tile that
	 * paintComponent draws when the scene is not in image-tile mode.
	 */
	public void changeTile(PhysicalTile tile, AnimatedTile aTile)
	{
		if(tile == null)
			return;
		if(currentPTile != null)
			updateMask();
		
		if(tile.mask instanceof Polygon)
		{
			mode = Mode.POLYGON;
			polyButton.setSelected(true);
			Polygon p = (Polygon)tile.mask;
			polyMask = p;
			
			points.clear();
			for(int i = 0; i < p.npoints; i++)
				points.add(new Point(p.xpoints[i],p.ypoints[i]));
			
			if(points.isEmpty())
				clearMasks();
		}
		
		else if(tile.mask instanceof Rectangle)
		{
			mode = Mode.RECTANGLE;
			rectButton.setSelected(true);
			Rectangle r = (Rectangle)tile.mask;
			rectMask = (Rectangle)r.clone();
		}
		
		else if(tile.mask instanceof Ellipse2D)
		{
			mode = Mode.ELLIPSE;
			ellipseButton.setSelected(true);
			Ellipse2D e = (Ellipse2D)tile.mask;
			circleMask = (Ellipse2D)e.clone();
		}
			
		currentPTile = tile;
		currentATile = aTile;
		
		this.repaint();
	}
	
	/**
	 * Writes a fresh shape built from the editor's state into the current tile, so the tile no
	 * longer shares an object with the editor. The ellipse is rebuilt from getBounds, which gives
	 * whole-number bounds.
	 */
	public void updateMask()
	{
		if(mode == Mode.POLYGON)
		{
			int[] xcoords = new int[points.size()];
			int[] ycoords = new int[points.size()];
			
			for(int i = 0; i < points.size(); i++)
			{
				xcoords[i] = points.get(i).x;
				ycoords[i] = points.get(i).y;				
			}
			if(currentPTile != null)
				currentPTile.mask = new Polygon(xcoords,ycoords,points.size());
		}
		else if(mode == Mode.RECTANGLE)
			currentPTile.mask = new Rectangle(rectMask.x,rectMask.y,rectMask.width,rectMask.height);
		else if(mode == Mode.ELLIPSE)
		{
			Rectangle r = circleMask.getBounds();
			currentPTile.mask = new Ellipse2D.Double(r.x,r.y,r.width,r.height);
		}
	}	
	
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2D = (Graphics2D)g;
		
		// just scale to 4x
		g2D.scale(4d, 4d);
		
		// draw the image tile or the animated tile, depending on the editor mode
		if(LevelEditorScene.inImageTileMode() && currentGTile != null)
			g2D.drawImage(currentGTile.tile, 0, 0, null);
		else if(!LevelEditorScene.inImageTileMode() && currentATile != null)
			g2D.drawImage(currentATile.tile.getImage(), 0, 0, null);
		
		// The mask is painted in red at 60% opacity over the tile image.
		g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.6f));
		g2D.setColor(Color.RED);
		
		if(mode == Mode.POLYGON)
		{
			int x;   
			for(x = 0; x < points.size()-1; x++)
				g2D.drawLine(points.get(x).x,points.get(x).y,points.get(x+1).x,points.get(x+1).y);
			
			// After the loop, x is the last index, so this draws the closing edge from the first
			// vertex to the last.
			g2D.drawLine(points.get(0).x, points.get(0).y, points.get(x).x, points.get(x).y);
			
			g2D.setColor(Color.GREEN);
			for(Point p : points)
				g2D.fillOval(p.x-2, p.y-2, 4, 4);
		}
		
		else if(mode == Mode.RECTANGLE)
		{
			g2D.fill(rectMask);
			g2D.setColor(Color.GREEN);
			// Green marks the top-left corner and blue the bottom-right, the two corners that
			// mouseDragged moves.
			g2D.fillOval(rectMask.x-2, rectMask.y-2, 4, 4);
			g2D.setColor(Color.BLUE);
			g2D.fillOval(rectMask.x+rectMask.width-2, rectMask.y+rectMask.height-2, 4, 4);
		}
		
		else if(mode == Mode.ELLIPSE)
		{
			g2D.fill(circleMask);
			g2D.draw(circleMask.getBounds());
			
			Rectangle r = circleMask.getBounds();
			g2D.setColor(Color.GREEN);
			g2D.fillOval(r.x-2, r.y-2, 4, 4);
			g2D.setColor(Color.BLUE);
			g2D.fillOval(r.x+r.width-2, r.y+r.height-2, 4, 4);
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
		checkPopup(e);
		
		mouseX = e.getX();mouseY = e.getY();
		
		// Maps the scaled pixel back to tile units and clamps it to 0..32. Example: a press at
		// x=130 gives 32, and one at x=200 gives 50, which is clamped to 32.
		mouseRelX = (int)Math.floor(mouseX/4);
		if(mouseRelX < 0)
			mouseRelX = 0;
		if(mouseRelX > 32)
			mouseRelX = 32;
		
		mouseRelY = (int)Math.floor(mouseY/4);
		if(mouseRelY < 0)
			mouseRelY = 0;
		if(mouseRelY > 32)
			mouseRelY = 32;
			
		// In polygon mode, a press that misses every vertex adds one on the nearest edge and holds
		// it.
		index = getPointSelection();
		
		if(mode == Mode.POLYGON && index == -1)
			addClosestPoint();

		e.consume();
	}
	
	@Override
	public void mouseReleased(MouseEvent e)
	{
		checkPopup(e);
		
		// right-click removes the selected point, keeping at least three
		if(mode == Mode.POLYGON && e.getButton() == MouseEvent.BUTTON3 && index != -1)
		{
			if(points.size() > 3)
			{
				points.remove(index);
			}
		}
		
		// The polygon shape is rebuilt from the edited points after each press-release, so
		// saveMaskData passes on the current vertices.
		if(mode == Mode.POLYGON)
		{
			int[] xcoords = new int[points.size()];
			int[] ycoords = new int[points.size()];
			
			for(int i = 0; i < points.size(); i++)
			{
				xcoords[i] = points.get(i).x;
				ycoords[i] = points.get(i).y;				
			}
			
			polyMask = new Polygon(xcoords, ycoords, points.size());			
		}
		
		e.consume();
		
		// Ends the drag; the next press selects a vertex again.
		index = -1;
	}
	
	@Override
	public void mouseDragged(MouseEvent e)
	{
		checkPopup(e);
		
		mouseX = e.getX();mouseY = e.getY();
		
		mouseRelX = (int)Math.floor(mouseX/4);
		if(mouseRelX < 0)
			mouseRelX = 0;
		if(mouseRelX > 32)
			mouseRelX = 32;
		
		mouseRelY = (int)Math.floor(mouseY/4);
		if(mouseRelY < 0)
			mouseRelY = 0;
		if(mouseRelY > 32)
			mouseRelY = 32;
		
		// Polygon drags move only the held vertex.
		if(index != -1 && mode == Mode.POLYGON)
			points.get(index).setLocation(mouseRelX, mouseRelY);
		
		else if(mode == Mode.RECTANGLE)
		{
			Point origin = new Point(rectMask.x, rectMask.y);
			Point diag = new Point(rectMask.x + rectMask.width, rectMask.y + rectMask.height);
			
			// Whichever rectangle corner is closer to the mouse is moved. Example: for (0,0,32,32)
			// and a mouse at (30,28), the bottom-right corner is nearer, so the width becomes 30
			// and the height 28.
			if(origin.distance(mouseRelX, mouseRelY) < diag.distance(mouseRelX, mouseRelY))
			{
				rectMask.x = mouseRelX;
				
				if(e.isControlDown())
					rectMask.y = rectMask.x;
				else
					rectMask.y = mouseRelY;
				
				// Moving the top-left corner keeps the size, then trims it so the right and bottom
				// edges stay within 32.
				if(rectMask.width + rectMask.x > 32)
					rectMask.width = 32 - rectMask.x;
				
				if(rectMask.height + rectMask.y > 32)
					rectMask.height = 32 - rectMask.y;					
			}
			
			else
			{
				int width = mouseRelX - rectMask.x;
				rectMask.width = width > 0 ? width : 0;
				
				// With Ctrl held the height copies the width, which gives a square; negative sizes
				// are floored at 0.
				int height = e.isControlDown() ? rectMask.width : mouseRelY - rectMask.y;
				rectMask.height = height > 0 ? height : 0;
			}
		}
		
		else if(mode == Mode.ELLIPSE)
		{
			Rectangle r = circleMask.getBounds();
			Point origin = new Point(r.x, r.y);
			Point diag = new Point(r.x + r.width, r.y + r.height);
			
			if(origin.distance(mouseRelX, mouseRelY) < diag.distance(mouseRelX, mouseRelY))
			{
				r.x = mouseRelX;
				
				if(e.isControlDown())
					r.y = r.x;
				else
					r.y = mouseRelY;
				
				if(r.width + r.x > 32)
					r.width = 32 - r.x;
				
				if(r.height + r.y > 32)
					r.height = 32 - r.y;					
			}
			
			else
			{
				int width = mouseRelX - r.x;
				r.width = width > 0 ? width : 0;
				
				int height = e.isControlDown() ? r.width : mouseRelY - r.y;
				r.height = height > 0 ? height : 0;
			}
			
			// The edits are made on a bounds copy and written back here, because getBounds returns
			// a new Rectangle.
			circleMask.setFrame(r);
		}
		      
		this.repaint();
		
		e.consume();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Switching mode keeps every shape as it is; only Clear resets one, and it resets the
		// shape of the mode already active.
		String s = e.getActionCommand();
		
		if(s.equals(POLYGON_COMMAND))
			mode = Mode.POLYGON;
		else if(s.equals(RECTANGLE_COMMAND))
			mode = Mode.RECTANGLE;
		else if(s.equals(ELLIPSE_COMMAND))
			mode = Mode.ELLIPSE;
		else if(s.equals(CLEAR_COMMAND))
			clearMasks();
		
		repaint();
	}
	
	/**
	 * Restores the current mode's shape to its default: the triangle (0,0),(32,32),(0,32) used at
	 * construction, or a rectangle or ellipse filling the whole 32-unit tile.
	 */
	private void clearMasks()
	{
		switch(mode)
		{
			case POLYGON :
				points.clear();
				points.add(new Point(0,0));
				points.add(new Point(32,32));
				points.add(new Point(0,32));
				
				int[] xcoords = new int[points.size()];
				int[] ycoords = new int[points.size()];
				
				for(int i = 0; i < points.size(); i++)
				{
					xcoords[i] = points.get(i).x;
					ycoords[i] = points.get(i).y;				
				}
				polyMask = new Polygon(xcoords, ycoords, points.size());
				break;
			
			case RECTANGLE :
				rectMask = new Rectangle(0,0,32,32);
				break;
			
			case ELLIPSE :
				circleMask = new Ellipse2D.Double(0d, 0d, 32d, 32d);
				break;
		}
	}

	@Override
	public void run()
	{
		try
		{
			// Ticks about every 16 ms while the scene runs; any exception, an interrupt included,
			// prints its trace and ends the loop.
			while(LevelEditorScene.isRunning())
			{
				update(0);
				Thread.sleep(16);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Called from press, release and drag alike, since Swing platforms differ on which mouse event
	 * reports the popup trigger.
	 */
	private void checkPopup(MouseEvent e)
	{
		if(e.isPopupTrigger())
		{
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
