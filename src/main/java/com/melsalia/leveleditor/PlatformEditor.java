/*
 * A Swing panel for editing one Platform: a control bar sets its speed, start offset, direction
 * and path shape, and an inner display draws its tile grids at half size and turns mouse and key
 * input into edits. Both parts write directly into the Platform passed to the constructor, and
 * every speed, start or path change is followed by setPathIterator. The display reads the active
 * layer and the tile selections from static state on LevelEditorScene to decide which grid a click
 * edits: tile types, interactive tiles, image tiles or animated tiles. Dragging the node at the
 * grid's bottom-right corner resizes the platform instead of painting. run keeps animated and
 * interactive tiles updating every 16 ms or so while the scene runs.
 */
package com.melsalia.leveleditor;

import com.melsalia.map.AnimatedTile;
import com.melsalia.map.GraphicTile;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.PhysicalTile;
import com.melsalia.map.Platform;
import com.melsalia.map.interactivetiles.AbstractOnOffBlock;
import com.melsalia.map.interactivetiles.AbstractOnOffSwitch;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PlatformEditor extends JPanel implements ActionListener, ChangeListener, Runnable
{
	private static final long serialVersionUID = 1035124008035346432L;
	/**
	 * Full map size in unscaled pixels, read once from LevelEditorScene.map when the class is
	 * initialized.
	 */
	public static final Dimension EDITOR_DIM = new Dimension(LevelEditorScene.map.MAP_WIDTH,
			LevelEditorScene.map.MAP_HEIGHT);
	/**
	 * Painting multiplies map coordinates by this factor and the mouse handlers divide by it. For
	 * example, a screen x of 100 becomes map x 200, which is tile column 6 (200 / 32).
	 */
	private double scale = 0.5;
	private BufferedImage linearImage;
	private BufferedImage ellipseImage;
	private BufferedImage rectangleImage;
	private BufferedImage roundRectImage;
	private BufferedImage freeformImage;
	private boolean dragging;
	private boolean rightClick;
	/**
	 * The four sel fields are the inclusive tile corners of the 3x3 stretch selection, with top
	 * holding the smaller indices. mouseDragged sets them and a stretch fill in
	 * handleImageTilePlacement resets them to 0.
	 */
	private int topSelX;
	private int topSelY;
	private int bottomSelX;
	private int bottomSelY;
	/**
	 * The tile under the cursor at mouse press. It is one corner of the stretch rectangle while
	 * dragging.
	 */
	private int dragStartRelX;
	private int dragStartRelY;
	private Platform currentPlatform;
	/**
	 * Map-pixel position of the resize node, kept at columns*32, rows*32 of the physical grid.
	 */
	private Point2D.Double resizePoint;
	/**
	 * Stays true from the first drag event that hits the node until release, so a fast drag that
	 * leaves the 16-pixel node keeps resizing.
	 */
	private boolean resizeMode;
	private JSpinner speedSpinner;
	private JSpinner startSpinner;
	/**
	 * These action commands are shared by setupControlPanel, which assigns them, and
	 * actionPerformed, which compares against them.
	 */
	public final String REVERSE_COMMAND = "reverse";
	public final String LINEAR_COMMAND = "linear";
	public final String ELLIPSE_COMMAND = "ellipse";
	public final String RECTANGLE_COMMAND = "rectangle";
	public final String ROUND_RECTANGLE_COMMAND = "round rectangle";
	public final String FREEFORM_COMMAND = "freeform";
	private PlatformDisplay disp;
	
	public PlatformEditor(Platform p)
	{
		// The images must load before setupControlPanel, which wraps them in icons. On failure the
		// stack trace is printed and any image not yet read stays null.
		try
		{
			linearImage = ImageIO.read(new File("res/gfx/leveleditor/linemode.png"));
			ellipseImage = ImageIO.read(new File("res/gfx/leveleditor/ellipsemode.png"));
			rectangleImage = ImageIO.read(new File("res/gfx/leveleditor/rectanglemode.png"));
			roundRectImage = ImageIO.read(new File("res/gfx/leveleditor/roundrectanglemode.png"));
			freeformImage = ImageIO.read(new File("res/gfx/leveleditor/freeformmode.png"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Must be set before setupControlPanel, which reads the platform's speed, start time and
		// path class.
		currentPlatform = p;
		setLayout(new BorderLayout());
		disp = new PlatformDisplay();
		add(setupControlPanel(), BorderLayout.PAGE_START);
		add(disp, BorderLayout.CENTER);
		dragging = false;
		rightClick = false;
		bottomSelY = 0;
		bottomSelX = 0;
		topSelY = 0;
		topSelX = 0;
		resizeMode = false;
		// The width is at least the layout's own preferred width, so a wide control bar is not
		// clipped. The height is the map height at the current scale.
		setPreferredSize(new Dimension(Math.max((int) (LevelEditorScene.map.MAP_WIDTH * scale), getPreferredSize().width),
				(int) (LevelEditorScene.map.MAP_HEIGHT * scale)));
		// Takes pTiles.length as the column count and pTiles[0].length as the row count, so the
		// platform needs at least one column.
		resizePoint = new Point2D.Double(currentPlatform.pTiles.length * 32, currentPlatform.pTiles[0].length * 32);
		// The listener goes on the tabs rather than the display because mousePressed moves focus
		// to the tabs. This is how Ctrl+arrow keys reach keyPressed.
		LevelEditorScene.tabs.addKeyListener(disp);
	}

	/**
	 * The reverse checkbox flips the direction and then sets the box to the platform's value. Each
	 * shape command rebuilds the path inside the integer bounding box of the current path, so the
	 * platform keeps its extent while changing shape. For example, a line from (0,0) to (64,128)
	 * gives bounds 0,0,64,128, and ELLIPSE then yields the ellipse inscribed in that box.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		if (command.equals(REVERSE_COMMAND))
		{
			currentPlatform.setDirection(!currentPlatform.getDirection());
			JCheckBox source = (JCheckBox) e.getSource();
			source.setSelected(currentPlatform.getDirection());
		}
		// Computed before the shape checks for every command, reverse included. The old path is
		// read before it is replaced.
		Rectangle bounds = currentPlatform.getPath().getBounds();
		if (command.equals(LINEAR_COMMAND))
		{
			currentPlatform.setPath(new Line2D.Double(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y
					+ bounds.height));
		}
		else if (command.equals(ELLIPSE_COMMAND))
		{
			currentPlatform.setPath(new Ellipse2D.Double(bounds.x, bounds.y, bounds.width, bounds.height));
		}
		else if (command.equals(RECTANGLE_COMMAND))
		{
			currentPlatform.setPath(new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height));
		}
		else if (command.equals(ROUND_RECTANGLE_COMMAND))
		{
			// An arc of 64 by 64 rounds each corner over two tiles.
			currentPlatform.setPath(new RoundRectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height, 64, 64));
		}
		else if (command.equals(FREEFORM_COMMAND))
		{
			// Freeform starts as a triangle through the top-left, bottom-right and top-right
			// corners of the old bounds.
			currentPlatform.setPath(new Polygon(new int[] { bounds.x, bounds.x + bounds.width, bounds.x + bounds.width },
					new int[] { bounds.y, bounds.y + bounds.height, bounds.y }, 3));
		}
		// Runs for every command, so the platform's iteration matches its new path or direction.
		currentPlatform.setPathIterator();
	}

	/**
	 * Builds the speed and start spinners, the reverse checkbox and five shape toggles. The
	 * toggles share a ButtonGroup, so at most one is selected, and the toggle whose shape class
	 * matches the current path starts selected.
	 */
	private JPanel setupControlPanel()
	{
		JPanel panel = new JPanel();
		panel.add(new JLabel("Speed:"));
		// stateChanged casts each spinner value to Double, so both models must be built from
		// double initial values. Speed runs from 0 to 1000 in steps of 5.
		speedSpinner = new JSpinner(new SpinnerNumberModel(currentPlatform.speed, 0, 1000, 5));
		speedSpinner.addChangeListener(this);
		panel.add(speedSpinner);
		panel.add(new JLabel("Start:"));
		// startTime is a fraction that is shown here as a percentage: 0.25 appears as 25, within 0
		// to 100.
		startSpinner = new JSpinner(new SpinnerNumberModel(currentPlatform.startTime * 100, 0, 100, 5));
		startSpinner.addChangeListener(this);
		panel.add(startSpinner);
		JCheckBox box = new JCheckBox("Reverse");
		box.setActionCommand(REVERSE_COMMAND);
		box.addActionListener(this);
		panel.add(box);
		// Every shape toggle is forced to 20 by 20 pixels.
		Dimension preferredDim = new Dimension(20, 20);
		ButtonGroup group = new ButtonGroup();
		JToggleButton button = new JToggleButton(new ImageIcon(linearImage));
		button.setPreferredSize(preferredDim);
		button.setActionCommand(LINEAR_COMMAND);
		button.addActionListener(this);
		if (currentPlatform.getPath() instanceof Line2D)
		{
			button.setSelected(true);
		}
		group.add(button);
		panel.add(button);
		button = new JToggleButton(new ImageIcon(ellipseImage));
		button.setPreferredSize(preferredDim);
		button.setActionCommand(ELLIPSE_COMMAND);
		button.addActionListener(this);
		if (currentPlatform.getPath() instanceof Ellipse2D)
		{
			button.setSelected(true);
		}
		group.add(button);
		panel.add(button);
		button = new JToggleButton(new ImageIcon(rectangleImage));
		button.setPreferredSize(preferredDim);
		button.setActionCommand(RECTANGLE_COMMAND);
		button.addActionListener(this);
		if (currentPlatform.getPath() instanceof Rectangle)
		{
			button.setSelected(true);
		}
		group.add(button);
		panel.add(button);
		button = new JToggleButton(new ImageIcon(roundRectImage));
		button.setPreferredSize(preferredDim);
		button.setActionCommand(ROUND_RECTANGLE_COMMAND);
		button.addActionListener(this);
		if (currentPlatform.getPath() instanceof RoundRectangle2D)
		{
			button.setSelected(true);
		}
		group.add(button);
		panel.add(button);
		button = new JToggleButton(new ImageIcon(freeformImage));
		button.setPreferredSize(preferredDim);
		button.setActionCommand(FREEFORM_COMMAND);
		button.addActionListener(this);
		if (currentPlatform.getPath() instanceof Polygon)
		{
			button.setSelected(true);
		}
		group.add(button);
		panel.add(button);
		return panel;
	}

	/**
	 * Any source other than speedSpinner is treated as the start spinner, whose percentage is
	 * turned back into a fraction. For example, 40 stores 0.4. The path iteration is then rebuilt.
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		JSpinner source = (JSpinner) e.getSource();
		if (source == speedSpinner)
		{
			currentPlatform.speed = (Double) source.getValue();
		}
		else
		{
			currentPlatform.startTime = (Double) source.getValue() / 100;
		}
		currentPlatform.setPathIterator();
	}
	
	/**
	 * Blocks inside the display loop until LevelEditorScene.isRunning() returns false, so calling
	 * it on the event thread would freeze the UI.
	 */
	@Override
	public void run()
	{
		disp.run();
	}
	
	/**
	 * The tile view. The mouse fields it uses (mouseX, mouseY, mouseRelX, mouseRelY,
	 * mouseInWindow) come from EditorComponent, and it registers itself for mouse and motion
	 * events.
	 */
	private class PlatformDisplay extends EditorComponent implements KeyListener
	{
		private static final long serialVersionUID = -839306416960068634L;

		public PlatformDisplay()
		{
			addMouseListener(this);
			addMouseMotionListener(this);
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			// Scaling first lets everything below draw in map pixels. The drawing order is
			// background, platform area, graphic tiles, interactive tiles, stretch preview, resize
			// node, hover outline and, on layer -2, the tile-type overlay on top.
			super.paintComponent(g);
			Graphics2D g2D = (Graphics2D) g;
			g2D.scale(scale, scale);
			g2D.setColor(Color.DARK_GRAY);
			g2D.fillRect(0, 0, LevelEditorScene.map.MAP_WIDTH, LevelEditorScene.map.MAP_HEIGHT);
			g2D.setColor(Color.LIGHT_GRAY);
			// The lighter rectangle marks the platform's own area, sized from the graphic grid at
			// 32 pixels per tile.
			g2D.fillRect(0, 0, currentPlatform.gTiles.length * 32, currentPlatform.gTiles[0].length * 32);
			for (int x = 0; x < currentPlatform.gTiles.length; x++)
			{
				for (int y = 0; y < currentPlatform.gTiles[0].length; y++)
				{
					if (currentPlatform.gTiles[x][y] != null)
					{
						g2D.drawImage(currentPlatform.gTiles[x][y].getImage(), x * 32, y * 32, null);
					}
				}
			}
			for (int i = 0; i < currentPlatform.iTiles.length; i++)
			{
				for (int j = 0; j < currentPlatform.iTiles[i].length; j++)
				{
					if (currentPlatform.iTiles[i][j] != null)
					{
						g2D.drawImage(currentPlatform.iTiles[i][j].tile.getImage(), i * 32, j * 32, null);
					}
				}
			}
			// Green applies to the hover outline drawn with drawRect. The stretch preview draws
			// images, so the color does not affect it.
			g2D.setColor(Color.GREEN);
			// preview of a 3x3 tile selection stretched over the dragged area
			if (!rightClick && dragging && LevelEditorScene.tileViewer.getUnclonedSelectedTiles() != null
					&& LevelEditorScene.tileViewer.getUnclonedSelectedTiles().length == 3
					&& LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[0].length == 3)
			{
				// Cell [col][row] of the 3x3 selection is drawn: corners from [0|2][0|2], edges
				// from row or column 1, and the center from [1][1]. With top (2,3) and bottom
				// (5,4), columns 3 and 4 get top and bottom edge tiles, while the side-edge and
				// center loops draw nothing because no row lies strictly between 3 and 4.
				g2D.drawImage(
						LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[2][2].tile,
						bottomSelX * 32,
						bottomSelY * 32, null);
				g2D.drawImage(
						LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[0][2].tile,
						topSelX * 32,
						bottomSelY * 32, null);
				g2D.drawImage(
						LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[2][0].tile,
						bottomSelX * 32, topSelY * 32,
						null);
				g2D.drawImage(
						LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[0][0].tile,
						topSelX * 32, topSelY * 32, null);
				for (int x = topSelX + 1; x < bottomSelX; x++)
				{
					g2D.drawImage(
							LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[1][0].tile,
							x * 32, topSelY * 32, null);
					g2D.drawImage(
							LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[1][2].tile,
							x * 32, bottomSelY * 32, null);
				}
				for (int y = topSelY + 1; y < bottomSelY; y++)
				{
					g2D.drawImage(
							LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[0][1].tile,
							topSelX * 32, y * 32, null);
					g2D.drawImage(
							LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[2][1].tile,
							bottomSelX * 32, y * 32, null);
				}
				for (int x = topSelX + 1; x < bottomSelX; x++)
				{
					for (int y = topSelY + 1; y < bottomSelY; y++)
					{
						g2D.drawImage(LevelEditorScene.tileViewer
								.getUnclonedSelectedTiles()[1][1].tile,
								x * 32, y * 32, null);
					}
				}
			}
			// The node image is centered on resizePoint by subtracting half its width and height.
			g2D.drawImage(LevelEditorScene.brightNodeImage, null,
					(int) (resizePoint.x - (LevelEditorScene.brightNodeImage.getWidth() / 2)),
					(int) (resizePoint.y - (LevelEditorScene.brightNodeImage.getHeight() / 2)));
			if (mouseInWindow)
			{
				// Outlines the 32-pixel cell under the cursor.
				g2D.drawRect(mouseRelX * 32, mouseRelY * 32, 32, 32);
			}
			if (LevelEditorScene.layerManager.getCurrentBackgroundLayer() == -2)
			{
				// SRC_ATOP at 0.6 alpha blends the tile-type images over what is already drawn, so
				// the tiles underneath stay visible.
				g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.6f));
				for (int x = 0; x < currentPlatform.pTiles.length; x++)
				{
					for (int y = 0; y < currentPlatform.pTiles[0].length; y++)
					{
						if (currentPlatform.pTiles[x][y] != null)
						{
							g2D.drawImage(
									LevelEditorScene.tileTypeViewer.getTileTypeSubimage(currentPlatform.pTiles[x][y].type),
									x * 32, y * 32,
									null);
						}
					}
				}
			}
		}
		
		/**
		 * Advances animation. Only graphic tiles that are AnimatedTile instances are updated,
		 * while every non-null interactive tile is updated.
		 */
		@Override
		public void update(long timePassed)
		{
			super.update(timePassed);
			if (currentPlatform != null)
			{
				for (GraphicTile[] array : currentPlatform.gTiles)
				{
					for (GraphicTile gTile : array)
					{
						if (gTile != null)
						{
							if (gTile instanceof AnimatedTile)
							{
								((AnimatedTile) gTile).update(timePassed);
							}
						}
					}
				}
				for (InteractiveTile[] array : currentPlatform.iTiles)
				{
					for (InteractiveTile iTile : array)
					{
						if (iTile != null)
						{
							iTile.update(timePassed);
						}
					}
				}
			}
		}
		
		@Override
		public void mousePressed(MouseEvent e)
		{
			// Only the button and the starting tile are recorded here. dragging becomes true only
			// when a drag event arrives.
			rightClick = e.getButton() == MouseEvent.BUTTON3;
			dragStartRelX = (int) (e.getX() / scale) / 32;
			dragStartRelY = (int) (e.getY() / scale) / 32;
			// Focus moves to the tabs because the key listener is registered there.
			LevelEditorScene.tabs.requestFocus();
			e.consume();
		}
		
		/**
		 * Ends a drag. A resize drag finishes without placing anything. Otherwise the layer
		 * decides the edit: -2 edits tile types, -1 interactive tiles, and any other value image
		 * or animated tiles depending on the mode. The handlers use mouseRelX and mouseRelY from
		 * the last move or drag, not the release point.
		 */
		@Override
		public void mouseReleased(MouseEvent e)
		{
			int mouseButton = e.getButton();
			rightClick = false;
			dragging = false;
			if (resizeMode)
			{
				resizeMode = false;
				e.consume();
				return;
			}
			switch (LevelEditorScene.layerManager.getCurrentBackgroundLayer())
			{
			case -2:
				handleTileTypePlacement(mouseButton);
				break;
			case -1:
				handleInteractiveTilePlacement(mouseButton);
				break;
			default:
				if (LevelEditorScene.inImageTileMode())
				{
					handleImageTilePlacement(mouseButton);
				}
				else
				{
					handleAnimatedTilePlacement(mouseButton);
				}
				break;
			}
			e.consume();
		}
		
		@Override
		public void mouseDragged(MouseEvent e)
		{
			// The mouse fields are updated before any handler runs, because the handlers read the
			// cell from them.
			mouseX = (int) (e.getX() / scale);
			mouseY = (int) (e.getY() / scale);
			mouseRelX = (int) Math.floor(mouseX / 32);
			mouseRelY = (int) Math.floor(mouseY / 32);
			dragging = true;
			// The node is hit-tested as a 16-pixel circle around resizePoint, in map pixels.
			Ellipse2D.Double resizeArea = new Ellipse2D.Double(resizePoint.x - 8, resizePoint.y - 8, 16, 16);
			resizeArea.setFrame(resizeArea.getX(), resizeArea.getY(), resizeArea.getWidth(), resizeArea.getHeight());
			if (resizeMode || resizeArea.contains(e.getX() / scale, e.getY() / scale))
			{
				resizeMode = true;
				double scaleAmount = 32;
				// The tile under the cursor minus the current grid size gives the change passed to
				// alterSize. A cursor at screen (100, 65) is map (200, 130), which is tile (6, 4).
				// On a 4x3 platform the call is alterSize(2, 1).
				int width = (int) (e.getX() / scaleAmount / scale) - currentPlatform.pTiles.length;
				int height = (int) (e.getY() / scaleAmount / scale) - currentPlatform.pTiles[0].length;
				currentPlatform.alterSize(width, height);
				// The node follows the grid's new corner rather than the cursor, so it snaps to
				// tile edges.
				resizePoint.setLocation(currentPlatform.pTiles.length * 32, currentPlatform.pTiles[0].length * 32);
				repaint();
				return;
			}
			// A right drag erases cell by cell through the same dispatch as a release.
			if (rightClick)
			{
				switch (LevelEditorScene.layerManager.getCurrentBackgroundLayer())
				{
				case -2:
					handleTileTypePlacement(MouseEvent.BUTTON3);
					break;
				case -1:
					handleInteractiveTilePlacement(MouseEvent.BUTTON3);
					break;
				default:
					if (LevelEditorScene.inImageTileMode())
					{
						handleImageTilePlacement(MouseEvent.BUTTON3);
					}
					else
					{
						handleAnimatedTilePlacement(MouseEvent.BUTTON3);
					}
					break;
				}
			}
			else if (LevelEditorScene.layerManager.getCurrentBackgroundLayer() >= 0
					&& LevelEditorScene.inImageTileMode()
					&& LevelEditorScene.tileViewer.getUnclonedSelectedTiles().length == 3
					&& LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[0].length == 3)
			{
				// Orders the corners so top holds the smaller indices, then clamps them to the
				// grid. A start of (5,2) and a cursor at (1,4) give top (1,2) and bottom (5,4).
				// This branch comes before the shift branch, so a shift-drag with a 3x3 image
				// selection only selects.
				topSelX = mouseRelX > dragStartRelX ? dragStartRelX : mouseRelX;
				topSelY = mouseRelY > dragStartRelY ? dragStartRelY : mouseRelY;
				bottomSelX = mouseRelX < dragStartRelX ? dragStartRelX : mouseRelX;
				bottomSelY = mouseRelY < dragStartRelY ? dragStartRelY : mouseRelY;
				topSelX = Math.max(topSelX, 0);
				topSelY = Math.max(topSelY, 0);
				if (bottomSelX > currentPlatform.pTiles.length - 1)
				{
					bottomSelX = currentPlatform.pTiles.length - 1;
				}
				if (bottomSelY > currentPlatform.pTiles[0].length - 1)
				{
					bottomSelY = currentPlatform.pTiles[0].length - 1;
				}
			}
			else if (e.isShiftDown())
			{
				// Shift-drag paints continuously with left-button behavior.
				switch (LevelEditorScene.layerManager.getCurrentBackgroundLayer())
				{
				case -2:
					handleTileTypePlacement(MouseEvent.BUTTON1);
					break;
				case -1:
					handleInteractiveTilePlacement(MouseEvent.BUTTON1);
					break;
				default:
					if (LevelEditorScene.inImageTileMode())
					{
						handleImageTilePlacement(MouseEvent.BUTTON1);
					}
					else
					{
						handleAnimatedTilePlacement(MouseEvent.BUTTON1);
					}
					break;
				}
			}
			repaint();
			e.consume();
		}
		
		@Override
		public void mouseMoved(MouseEvent e)
		{
			// Only updates the hover cell and repaints; nothing is edited.
			mouseX = (int) (e.getX() / scale);
			mouseY = (int) (e.getY() / scale);
			mouseRelX = (int) Math.floor(mouseX / 32);
			mouseRelY = (int) Math.floor(mouseY / 32);
			repaint();
		}
		
		/**
		 * A left click gives an existing physical tile the current type, or creates a 32x32 tile
		 * moved to the cell's pixel position. A right click clears the cell. Nothing happens when
		 * no type is chosen.
		 */
		private void handleTileTypePlacement(int mouseButton)
		{
			PhysicalTile[][] pTiles = currentPlatform.pTiles;
			// Cells outside the grid are ignored, so both branches below can index freely.
			if (mouseRelX < 0 || mouseRelY < 0 || mouseRelX >= pTiles.length || mouseRelY >= pTiles[0].length)
			{
				return;
			}
			if (mouseButton == MouseEvent.BUTTON1)
			{
				if (LevelEditorScene.tileTypeViewer.getCurrentTileType() != null)
				{
					if (pTiles[mouseRelX][mouseRelY] != null)
					{
						pTiles[mouseRelX][mouseRelY].type = LevelEditorScene.tileTypeViewer.getCurrentTileType();
					}
					else
					{
						pTiles[mouseRelX][mouseRelY] = new PhysicalTile(LevelEditorScene.tileTypeViewer
								.getCurrentTileType(), new Rectangle(0, 0, 32, 32));
						pTiles[mouseRelX][mouseRelY].translate(mouseRelX * 32, mouseRelY * 32);
					}
				}
			}
			if (mouseButton == MouseEvent.BUTTON3)
			{
				// mouseRelX and mouseRelY index pTiles here, as checked above.
				pTiles[mouseRelX][mouseRelY] = null;
			}
		}
		
		private void handleInteractiveTilePlacement(int mouseButton)
		{
			InteractiveTile[][] iTiles = currentPlatform.iTiles;
			if (mouseRelX < 0 || mouseRelY < 0 || mouseRelX >= iTiles.length || mouseRelY >= iTiles[0].length)
			{
				return;
			}
			if (mouseButton == MouseEvent.BUTTON1)
			{
				if (LevelEditorScene.interactiveTileViewer.getUnclonedSelectedTile() != null)
				{
					InteractiveTile tile = LevelEditorScene.interactiveTileViewer.getUnclonedSelectedTile();
					// The on-off color is applied to the viewer's template before cloning, so the
					// clone carries the platform-specific setting.
					if (tile instanceof AbstractOnOffSwitch)
					{
						((AbstractOnOffSwitch) tile).setColorOnOff(currentPlatform);
					}
					else if (tile instanceof AbstractOnOffBlock)
					{
						((AbstractOnOffBlock) tile).setColorOnOff(currentPlatform);
					}
					// Each placement stores its own clone, and setMapRelCoords records the cell on
					// it.
					iTiles[mouseRelX][mouseRelY] = (InteractiveTile) tile.clone();
					iTiles[mouseRelX][mouseRelY].setMapRelCoords(mouseRelX, mouseRelY);
				}
			}
			if (mouseButton == MouseEvent.BUTTON3)
			{
				iTiles[mouseRelX][mouseRelY] = null;
			}
		}
		
		/**
		 * Pastes the animated selection with its top-left at the hover cell. xlen and ylen clip it
		 * at the right and bottom edges: on a grid 10 wide, mouseRelX 8 and a 3-wide selection
		 * give xlen 2. Negative cells are skipped. Physical tiles are rebuilt from the selected
		 * type and mask and placed at the platform's current position plus the cell offset, and
		 * each graphic tile is a clone.
		 */
		private void handleAnimatedTilePlacement(int mouseButton)
		{
			PhysicalTile[][] pTiles = currentPlatform.pTiles;
			GraphicTile[][] gTiles = currentPlatform.gTiles;
			int xOffset = currentPlatform.getCurrentX();
			int yOffset = currentPlatform.getCurrentY();
			if (mouseButton == MouseEvent.BUTTON1)
			{
				// The clipping uses pTiles dimensions for gTiles too, so the two grids are
				// expected to match in size.
				int xlen = mouseRelX + LevelEditorScene.animatedTileViewer.getUnclonedSelectedTiles().length > pTiles.length ? pTiles.length
						- mouseRelX : LevelEditorScene.animatedTileViewer.getUnclonedSelectedTiles().length;
				int ylen = mouseRelY + LevelEditorScene.animatedTileViewer.getUnclonedSelectedTiles()[0].length > pTiles[0].length ? pTiles[0].length
						- mouseRelY : LevelEditorScene.animatedTileViewer.getUnclonedSelectedTiles()[0].length;
				for (int x = 0; x < xlen; x++)
				{
					for (int y = 0; y < ylen; y++)
					{
						if (mouseRelX + x < 0 || mouseRelY + y < 0)
						{
							continue;
						}
						pTiles[mouseRelX + x][mouseRelY + y] = new PhysicalTile(LevelEditorScene.animatedTileViewer
								.getSelectedPhysicalTiles()[x][y].type,
								LevelEditorScene.animatedTileViewer.getSelectedPhysicalTiles()[x][y].mask);
						pTiles[mouseRelX + x][mouseRelY + y].translate(xOffset + (mouseRelX + x) * 32, yOffset
								+ (mouseRelY + y) * 32);
						gTiles[mouseRelX + x][mouseRelY + y] = (AnimatedTile) LevelEditorScene.animatedTileViewer
								.getUnclonedSelectedTiles()[x][y].clone();
					}
				}
			}
			if (mouseButton == MouseEvent.BUTTON3)
			{
				try
				{
					// A right click outside the grid throws and is ignored. If pTiles accepts the
					// index but gTiles does not, pTiles is cleared anyway.
					pTiles[mouseRelX][mouseRelY] = null;
					gTiles[mouseRelX][mouseRelY] = null;
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					return;
				}
			}
		}
		
		/**
		 * Places image tiles. With a 3x3 selection and a stretch area of at least 2x2 tiles, it
		 * fills the area from the selection. Otherwise it pastes the selection at the hover cell
		 * like the animated handler. In both cases the viewer's own graphic tile instances are
		 * stored, so a single instance can fill many cells.
		 */
		private void handleImageTilePlacement(int mouseButton)
		{
			PhysicalTile[][] pTiles = currentPlatform.pTiles;
			GraphicTile[][] gTiles = currentPlatform.gTiles;
			int xOffset = currentPlatform.getCurrentX();
			int yOffset = currentPlatform.getCurrentY();
			if (mouseButton == MouseEvent.BUTTON1)
			{
				// a 3x3 selection fills the dragged area: corners, edges, then center
				if (bottomSelX - topSelX > 0 && bottomSelY - topSelY > 0
						&& LevelEditorScene.tileViewer.getUnclonedSelectedTiles().length == 3
						&& LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[0].length == 3)
				{
					pTiles[bottomSelX][bottomSelY] = new PhysicalTile(LevelEditorScene.tileViewer
							.getSelectedPhysicalTiles()[2][2].type,
							LevelEditorScene.tileViewer.getSelectedPhysicalTiles()[2][2].mask);
					pTiles[bottomSelX][bottomSelY].translate(xOffset + bottomSelX * 32, yOffset + bottomSelY * 32);
					gTiles[bottomSelX][bottomSelY] =
							LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[2][2];
					pTiles[topSelX][bottomSelY] = new PhysicalTile(LevelEditorScene.tileViewer
							.getSelectedPhysicalTiles()[0][2].type,
							LevelEditorScene.tileViewer.getSelectedPhysicalTiles()[0][2].mask);
					pTiles[topSelX][bottomSelY].translate(xOffset + topSelX * 32, yOffset + bottomSelY * 32);
					gTiles[topSelX][bottomSelY] =
							LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[0][2];
					pTiles[bottomSelX][topSelY] = new PhysicalTile(LevelEditorScene.tileViewer
							.getSelectedPhysicalTiles()[2][0].type,
							LevelEditorScene.tileViewer.getSelectedPhysicalTiles()[2][0].mask);
					pTiles[bottomSelX][topSelY].translate(xOffset + bottomSelX * 32, yOffset + topSelY * 32);
					gTiles[bottomSelX][topSelY] =
							LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[2][0];
					pTiles[topSelX][topSelY] = new PhysicalTile(LevelEditorScene.tileViewer
							.getSelectedPhysicalTiles()[0][0].type,
							LevelEditorScene.tileViewer.getSelectedPhysicalTiles()[0][0].mask);
					pTiles[topSelX][topSelY].translate(xOffset + topSelX * 32, yOffset + topSelY * 32);
					gTiles[topSelX][topSelY] =
							LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[0][0];
					for (int x = topSelX + 1; x < bottomSelX; x++)
					{
						pTiles[x][bottomSelY] = new PhysicalTile(LevelEditorScene.tileViewer
								.getSelectedPhysicalTiles()[1][2].type,
								LevelEditorScene.tileViewer.getSelectedPhysicalTiles()[1][2].mask);
						pTiles[x][bottomSelY].translate(xOffset + x * 32, yOffset + bottomSelY * 32);
						gTiles[x][bottomSelY] =
								LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[1][2];
						pTiles[x][topSelY] = new PhysicalTile(LevelEditorScene.tileViewer
								.getSelectedPhysicalTiles()[1][0].type,
								LevelEditorScene.tileViewer.getSelectedPhysicalTiles()[1][0].mask);
						pTiles[x][topSelY].translate(xOffset + x * 32, yOffset + topSelY * 32);
						gTiles[x][topSelY] =
								LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[1][0];
					}
					for (int y = topSelY + 1; y < bottomSelY; y++)
					{
						pTiles[bottomSelX][y] = new PhysicalTile(LevelEditorScene.tileViewer
								.getSelectedPhysicalTiles()[2][1].type,
								LevelEditorScene.tileViewer.getSelectedPhysicalTiles()[2][1].mask);
						pTiles[bottomSelX][y].translate(xOffset + bottomSelX * 32, yOffset + y * 32);
						gTiles[bottomSelX][y] =
								LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[2][1];
						pTiles[topSelX][y] = new PhysicalTile(LevelEditorScene.tileViewer
								.getSelectedPhysicalTiles()[0][1].type,
								LevelEditorScene.tileViewer.getSelectedPhysicalTiles()[0][1].mask);
						pTiles[topSelX][y].translate(xOffset + topSelX * 32, yOffset + y * 32);
						gTiles[topSelX][y] =
								LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[0][1];
					}
					for (int x = topSelX + 1; x < bottomSelX; x++)
					{
						for (int y = topSelY + 1; y < bottomSelY; y++)
						{
							pTiles[x][y] = new PhysicalTile(LevelEditorScene.tileViewer
									.getSelectedPhysicalTiles()[1][1].type,
									LevelEditorScene.tileViewer.getSelectedPhysicalTiles()[1][1].mask);
							pTiles[x][y].translate(xOffset + x * 32, yOffset + y * 32);
							gTiles[x][y] =
									LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[1][1];
						}
					}
					// Resetting the corners ends the stretch, so the next left action pastes
					// normally unless a new drag selects again.
					topSelX = 0;
					bottomSelX = 0;
					topSelY = 0;
					bottomSelY = 0;
				}
				else
				{
					// Same right and bottom clipping as the animated paste. For example, mouseRelY
					// 5, a 2-row selection and 6 rows give ylen 1.
					int xlen =
							mouseRelX + LevelEditorScene.tileViewer.getUnclonedSelectedTiles().length > pTiles.length ? pTiles.length
									- mouseRelX : LevelEditorScene.tileViewer.getUnclonedSelectedTiles().length;
					int ylen =
							mouseRelY + LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[0].length > pTiles[0].length ? pTiles[0].length
									- mouseRelY : LevelEditorScene.tileViewer.getUnclonedSelectedTiles()[0].length;
					for (int x = 0; x < xlen; x++)
					{
						for (int y = 0; y < ylen; y++)
						{
							if (mouseRelX + x < 0 || mouseRelY + y < 0)
							{
								continue;
							}
							pTiles[mouseRelX + x][mouseRelY + y] = new PhysicalTile(LevelEditorScene.tileViewer
									.getSelectedPhysicalTiles()[x][y].type,
									LevelEditorScene.tileViewer.getSelectedPhysicalTiles()[x][y].mask);
							pTiles[mouseRelX + x][mouseRelY + y].translate(xOffset + (mouseRelX + x) * 32, yOffset
									+ (mouseRelY + y) * 32);
							gTiles[mouseRelX + x][mouseRelY + y] = LevelEditorScene.tileViewer
									.getUnclonedSelectedTiles()[x][y];
						}
					}
				}
			}
			if (mouseButton == MouseEvent.BUTTON3)
			{
				try
				{
					// Removes the cell from both grids. An out-of-range cell throws and is
					// swallowed.
					pTiles[mouseRelX][mouseRelY] = null;
					gTiles[mouseRelX][mouseRelY] = null;
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					return;
				}
			}
		}
		
		/**
		 * Each pass measures the milliseconds since the previous pass (totalTime holds that pass's
		 * time) and feeds them to update, then sleeps 16 ms. An interrupt ends the loop after
		 * printing the stack trace.
		 */
		@Override
		public void run()
		{
			try
			{
				long startTime = System.currentTimeMillis();
				long totalTime = startTime;
				while (LevelEditorScene.isRunning())
				{
					long timePassed = System.currentTimeMillis() - totalTime;
					totalTime += timePassed;
					update(timePassed);
					Thread.sleep(16); // rough 60fps
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		
		@Override
		public void keyPressed(KeyEvent e)
		{
			// Only Ctrl+arrow keys do anything. They pass 0 for left, 1 for right, 2 for up and 3
			// for down to shiftTiles, and other keys fall through to the empty default.
			if (e.isControlDown())
			{
				switch (e.getKeyCode())
				{
				case KeyEvent.VK_LEFT:
					currentPlatform.shiftTiles(0);
					break;
				case KeyEvent.VK_RIGHT:
					currentPlatform.shiftTiles(1);
					break;
				case KeyEvent.VK_UP:
					currentPlatform.shiftTiles(2);
					break;
				case KeyEvent.VK_DOWN:
					currentPlatform.shiftTiles(3);
					break;
				default:
				}
			}
		}
		
		@Override
		public void keyReleased(KeyEvent e)
		{
		}
		
		@Override
		public void keyTyped(KeyEvent e)
		{
		}
	}
}
