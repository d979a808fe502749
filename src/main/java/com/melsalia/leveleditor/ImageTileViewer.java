/*
 * Shows an image tileset as a grid of 32-pixel tiles, lets the user select one tile or a dragged
 * rectangle of them, and edits the physical data (tile type and mask) kept for each tile.
 * loadNewTileset fills the image tiles and the PhysicalTile grid. The mouse handlers read and
 * change that grid, and paintComponent draws it with type icons and optional masks. A press picks
 * the drag anchor and a single tile, and passes that tile to LevelEditorScene's mask editor. Drags
 * grow a selection rectangle, and the release copies that rectangle into the selection arrays. The
 * menu built in setupMenu switches tilesets after trying to save the current data.
 */
package com.melsalia.leveleditor;

import com.melsalia.io.ImageTilesetDirectoryFilter;
import com.melsalia.io.TilesetIO;
import com.melsalia.map.ImageTile;
import com.melsalia.map.PhysicalTile;
import com.melsalia.map.TileType;
import com.melsalia.map.Tilesets;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class ImageTileViewer extends EditorComponent implements ActionListener {
	private static final long serialVersionUID = -7707581139416216203L;

	public static final Dimension EDITOR_DIM = new Dimension(640, 480);

	private BufferedImage tileTypeIcons;
	private BufferedImage tileSet;
	/**
	 * Physical data for every tile of the current tileset, indexed [column][row] like
	 * availableTiles; loadNewTileset replaces it as a whole.
	 */
	private PhysicalTile[][] pTiles;
	/**
	 * Sub-grid of pTiles for the current selection; it holds the same PhysicalTile objects, so
	 * type changes made through pTiles show here too.
	 */
	private PhysicalTile[][] currentpTiles;
	/**
	 * Image tiles of the selection, same shape as currentpTiles and filled in step with it.
	 */
	private ImageTile[][] selectedTiles;
	private ImageTile[][] availableTiles;
	/**
	 * Inclusive tile coordinates of the dragged rectangle, top being the smaller and bottom the
	 * larger index on each axis.
	 */
	private int topSelX, topSelY, bottomSelX, bottomSelY;
	/**
	 * Set by a drag and cleared by a press, so only a release that follows a drag rebuilds the
	 * selection.
	 */
	private boolean multiSelect;
	private boolean showMasks;

	/**
	 * Selection outline in pixels, painted as a translucent red fill.
	 */
	private Rectangle selected;

	private String tileSetName = "Classic";

	private JMenuBar menuBar;
	private JMenu tileSetsMenu;
	private JMenuItem openItem;
	private JMenuItem saveItem;
	private JMenuItem changeToAnimated;
	private JMenuItem showMaskEditor;
	private JCheckBoxMenuItem maskItem;

	private ButtonGroup buttonGroup;

	private final String LOAD_COMMAND = "load";
	private final String SAVE_COMMAND = "save";
	private final String ANIMATED_COMMAND = "animated";
	private final String SHOW_MASKS_COMMAND = "show masks";
	private final String SHOW_MASK_EDITOR_COMMAND = "show mask editor";

	public ImageTileViewer() {
		super();

		multiSelect = false;
		// Starts on the top-left tile, matching the selection set up below.
		selected = new Rectangle(0, 0, 32, 32);
		showMasks = false;

		addMouseListener(this);
		addMouseMotionListener(this);

		tileSet = Tilesets.get(tileSetName);

		try {
			tileTypeIcons = ImageIO.read(new File(
					"res/gfx/leveleditor/tiletypeicons.png"));
			// Must run before the selection setup below, since it fills pTiles, which is then read
			// at pTiles[0][0].
			loadNewTileset(tileSetName);

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Integer division drops any partial tile: a 100-by-70 image yields 3 columns and 2 rows.
		availableTiles = new ImageTile[tileSet.getWidth() / 32][tileSet
		                                                        .getHeight() / 32];
		for (int x = 0; x < availableTiles.length; x++) {
			for (int y = 0; y < availableTiles[0].length; y++) {
				availableTiles[x][y] = new ImageTile(tileSet.getSubimage(x * 32,
						y * 32, 32, 32), tileSetName, x, y);
			}
		}

		selectedTiles = new ImageTile[1][1];
		selectedTiles[0][0] = availableTiles[0][0];

		currentpTiles = new PhysicalTile[1][1];
		currentpTiles[0][0] = pTiles[0][0];

		setPreferredSize(new Dimension(tileSet.getWidth(), tileSet.getHeight()));

		setupMenu();
	}

	public String getCurrentTilesetName() {
		return tileSetName;
	}

	/**
	 * Returns the live array, so changes by the caller reach this viewer's selection; the
	 * physical-tile getter below does the same.
	 */
	public ImageTile[][] getUnclonedSelectedTiles() {
		return selectedTiles;
	}

	public PhysicalTile[][] getSelectedPhysicalTiles() {
		return currentpTiles;
	}

	private void setupMenu() {
		menuBar = new JMenuBar();

		JMenu menu = new JMenu("File");

		openItem = new JMenuItem("Open Tileset");
		openItem.setActionCommand(LOAD_COMMAND);
		openItem.addActionListener(this);
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
		menu.add(openItem);

		saveItem = new JMenuItem("Save Tileset Data");
		saveItem.setActionCommand(SAVE_COMMAND);
		saveItem.addActionListener(this);
		menu.add(saveItem);

		changeToAnimated = new JMenuItem("Switch to Animated Tilesets...");
		changeToAnimated.setActionCommand(ANIMATED_COMMAND);
		changeToAnimated.addActionListener(this);
		changeToAnimated.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0));
		menu.add(changeToAnimated);

		menuBar.add(menu);

		tileSetsMenu = new JMenu("Image Tilesets");

		maskItem = new JCheckBoxMenuItem("Show Masks");
		maskItem.setActionCommand(SHOW_MASKS_COMMAND);
		maskItem.addActionListener(this);
		maskItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, 0));
		tileSetsMenu.add(maskItem);
		showMaskEditor = new JMenuItem("Show Mask Editor...");
		showMaskEditor.setActionCommand(this.SHOW_MASK_EDITOR_COMMAND);
		showMaskEditor.addActionListener(this);
		showMaskEditor.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, 0));
		tileSetsMenu.add(showMaskEditor);

		tileSetsMenu.add(new JSeparator());

		buttonGroup = new ButtonGroup();

		File file = new File("res/gfx/tilesets/");
		// Each listed name becomes a radio item whose action command is the name itself, which
		// actionPerformed later passes to loadNewTileset.
		String[] list = file.list(new ImageTilesetDirectoryFilter());

		for (String s : list) {
			// These directory names are never offered as image tilesets.
			if (!".svn".equals(s) && !"anim".equals(s) && !"interactive".equals(s)) {
				JMenuItem tilesetButton = new JRadioButtonMenuItem(s);

				if (s.equals(tileSetName)) {
					tilesetButton.setSelected(true);
				}

				tilesetButton.setActionCommand(s);

				// The group keeps at most one tileset item selected at a time.
				buttonGroup.add(tilesetButton);
				tilesetButton.addActionListener(this);

				tileSetsMenu.add(tilesetButton);
			}
		}

		menuBar.add(tileSetsMenu);

		menuBar.validate();
	}

	/**
	 * Save the data from the physicaltiles array in res/gfx/tilesets/CurrentSet/tileset.tls
	 */
	public boolean saveTileSetData() {
		// Failures are printed, and the result tells the caller whether the save worked.
		try {
			// The path is built from the current tileSetName, so the data goes to whichever
			// tileset is loaded when this is called.
			TilesetIO.savePhysicalTiles(pTiles, "res/gfx/tilesets/"
					+ tileSetName + "/tileset.tls");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Load the tileset gfx and data from res/gfx/tilesets/tileSetName
	 * @param tileSetName
	 */
	public void loadNewTileset(String tileSetName) {
		// The current state is kept so the catch below can restore all four fields if any step
		// throws, leaving the viewer on the old tileset.
		String previousName = this.tileSetName;
		BufferedImage previousSet = tileSet;
		ImageTile[][] previousTiles = availableTiles;
		PhysicalTile[][] previousPTiles = pTiles;
		try {

			// The name is set first because saveTileSetData, called below for a tileset without
			// data, builds its path from this field.
			this.tileSetName = tileSetName;
			tileSet = Tilesets.get(tileSetName);

			File file = new File("res/gfx/tilesets/" + tileSetName
					+ "/tileset.tls");

			// Create tileset file if it doesn't exist
			if (!file.exists()) {
				// A tileset with no data file gets one NONE tile with the DEFAULT mask per
				// 32-pixel cell, written out at once so the load below can read it.
				pTiles = new PhysicalTile[tileSet.getWidth() / 32][tileSet
				                                                     .getHeight() / 32];

				for (int i = 0; i < pTiles.length; i++) {
					for (int j = 0; j < pTiles[i].length; j++) {
						pTiles[i][j] = new PhysicalTile(TileType.NONE,
								PhysicalTile.DEFAULT);
					}
				}

				saveTileSetData();
			}

			availableTiles = new ImageTile[tileSet.getWidth() / 32][tileSet
			                                                        .getHeight() / 32];

			for (int x = 0; x < availableTiles.length; x++) {
				for (int y = 0; y < availableTiles[0].length; y++) {
					availableTiles[x][y] = new ImageTile(tileSet.getSubimage(
							x * 32, y * 32, 32, 32), tileSetName, x, y);
				}
			}

			// The grid is always read back from the file, so pTiles matches what is on disk.
			pTiles = TilesetIO.loadPhysicalTiles(file);

			this.setPreferredSize(new Dimension(tileSet.getWidth(), tileSet
					.getHeight()));
		} catch (Exception e) {
			this.tileSetName = previousName;
			tileSet = previousSet;
			availableTiles = previousTiles;
			pTiles = previousPTiles;
			e.printStackTrace();
		}

	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2D = (Graphics2D) g;

		// Drawn first so the selection, hover box and icons lie on top of it.
		g2D.drawImage(tileSet, 0, 0, null);

		g2D.setColor(new Color(255, 0, 0, 130));
		g2D.fill(selected);

		if (mouseInWindow) {
			g2D.setColor(Color.GREEN);
			// mouseRelX and mouseRelY are tile coordinates, so they are scaled back to pixels
			// here.
			g2D.drawRect(mouseRelX * 32, mouseRelY * 32, 32, 32);
		}

		for (int i = 0; i < pTiles.length; i++) {
			for (int j = 0; j < pTiles[i].length; j++) {
				PhysicalTile pTile = pTiles[i][j];
				// Each type's icon is the 8-by-8 cell at x = 8 times its place in this list on the
				// icon sheet's top row, drawn at the tile's top-left corner; types with no case,
				// such as NONE, get no icon.
				switch (pTile.type) {
				case SOLID:
					g2D.drawImage(tileTypeIcons.getSubimage(0, 0, 8, 8),
							i * 32, j * 32, null);
					break;
				case FALLTHROUGH:
					g2D.drawImage(tileTypeIcons.getSubimage(8, 0, 8, 8),
							i * 32, j * 32, null);
					break;
				case SLIPPERY:
					g2D.drawImage(tileTypeIcons.getSubimage(16, 0, 8, 8),
							i * 32, j * 32, null);
					break;
				case KILL:
					g2D.drawImage(tileTypeIcons.getSubimage(24, 0, 8, 8),
							i * 32, j * 32, null);
					break;
				case KILLTOP:
					g2D.drawImage(tileTypeIcons.getSubimage(32, 0, 8, 8),
							i * 32, j * 32, null);
					break;
				case KILLBOTTOM:
					g2D.drawImage(tileTypeIcons.getSubimage(40, 0, 8, 8),
							i * 32, j * 32, null);
					break;
				case KILLLEFT:
					g2D.drawImage(tileTypeIcons.getSubimage(48, 0, 8, 8),
							i * 32, j * 32, null);
					break;
				case KILLRIGHT:
					g2D.drawImage(tileTypeIcons.getSubimage(56, 0, 8, 8),
							i * 32, j * 32, null);
					break;
				case FALLTHROUGH_SLIPPERY:
					g2D.drawImage(tileTypeIcons.getSubimage(64, 0, 8, 8),
							i * 32, j * 32, null);
					break;
				case KILLBOTTOM_SLIPPERY:
					g2D.drawImage(tileTypeIcons.getSubimage(72, 0, 8, 8),
							i * 32, j * 32, null);
					break;
				case KILLLEFT_SLIPPERY:
					g2D.drawImage(tileTypeIcons.getSubimage(80, 0, 8, 8),
							i * 32, j * 32, null);
					break;
				case KILLRIGHT_SLIPPERY:
					g2D.drawImage(tileTypeIcons.getSubimage(88, 0, 8, 8),
							i * 32, j * 32, null);
					break;
				}

				if (showMasks) {
					// The SRC_ATOP rule at 0.6 alpha makes the red mask fill translucent over the
					// tileset.
					g2D.setComposite(AlphaComposite
							.getInstance(AlphaComposite.SRC_ATOP, 0.6f));
					g2D.setColor(Color.RED);
					// The mask is shifted onto this tile's cell for the fill, and the negated
					// offset in the second call reverses the shift.
					pTile.translate(i * 32, j * 32);
					g2D.fill(pTile.mask);
					pTile.translate(i * -32, j * -32);
				}
			}
		}

	}

	@Override
	public void mousePressed(MouseEvent e) {
		int mouseButton = e.getButton();
		// Pixel to tile: a press at (70, 40) gives tile (2, 1). These values also stay as the
		// anchor that mouseDragged measures from.
		mouseRelX = e.getX() / 32;
		mouseRelY = e.getY() / 32;
		// Presses outside the image or beyond the tile grid are consumed without any other effect.
		if (!(e.getX() >= tileSet.getWidth() || e.getY() >= tileSet.getHeight())
				&& mouseRelX < availableTiles.length && mouseRelY < availableTiles[0].length) {
			if (mouseButton == MouseEvent.BUTTON1) {
				// A left click replaces the selection with a single tile in new arrays, so arrays
				// handed out earlier by the getters keep their old contents.
				selectedTiles = new ImageTile[1][1];
				currentpTiles = new PhysicalTile[1][1];
				selectedTiles[0][0] = availableTiles[mouseRelX][mouseRelY];
				currentpTiles[0][0] = pTiles[mouseRelX][mouseRelY];

				LevelEditorScene.maskEditor.changeTile(currentpTiles[0][0],
						selectedTiles[0][0]);

				selected = new Rectangle(mouseRelX * 32, mouseRelY * 32, 32, 32);
			}

			if (mouseButton == MouseEvent.BUTTON3) {
				// Ctrl with right click puts a fresh NONE tile in the grid and passes the old and
				// new objects to replaceInSelection, since the selection arrays may still hold the
				// old object.
				if (e.isControlDown()) {
					PhysicalTile old = pTiles[mouseRelX][mouseRelY];
					pTiles[mouseRelX][mouseRelY] = new PhysicalTile(
							TileType.NONE, PhysicalTile.DEFAULT);
					replaceInSelection(currentpTiles, old, pTiles[mouseRelX][mouseRelY]);
				} else {
					PhysicalTile tile = pTiles[mouseRelX][mouseRelY];
					// A plain right click changes the tile's type in place, so any selection
					// holding that object sees the change.
					tile.type = TileType.getNext(tile.type);
				}
			}

			// Sent after every accepted press so the mask editor reflects a changed type or a
			// replaced tile.
			LevelEditorScene.maskEditor.changeTile(currentpTiles[0][0],
					selectedTiles[0][0]);
			repaint();
			// Cleared so that a release without a drag keeps the single-tile selection.
			multiSelect = false;

			e.consume();
		} else {
			e.consume();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Only the release point is checked against the image; the rectangle itself comes from
		// mouseDragged.
		if (!(e.getX() >= tileSet.getWidth() || e.getY() >= tileSet.getHeight())) {
			if (multiSelect) {
				// Sizes are inclusive: a drag from tile (1, 2) to (3, 2) gives a 3-by-1 selection.
				selectedTiles = new ImageTile[bottomSelX - topSelX + 1][bottomSelY
				                                                          - topSelY + 1];
				currentpTiles = new PhysicalTile[bottomSelX - topSelX + 1][bottomSelY
				                                                           - topSelY + 1];

				selected = new Rectangle(topSelX * 32, topSelY * 32,
						(bottomSelX - topSelX) * 32 + 32, (bottomSelY - topSelY)
						* 32 + 32);

				for (int x = 0; x < bottomSelX - topSelX + 1; x++) {
					for (int y = 0; y < bottomSelY - topSelY + 1; y++) {
						// The entries are references into availableTiles and pTiles, not copies.
						selectedTiles[x][y] = availableTiles[x + topSelX][y
						                                                  + topSelY];
						currentpTiles[x][y] = pTiles[x + topSelX][y + topSelY];
					}
				}

				repaint();
			}
			e.consume();
		} else {
			e.consume();
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Min and max against the press anchor: pressing on tile (4, 1) and dragging to (2, 3)
		// gives columns 2 to 4 and rows 1 to 3, a 96-by-96 rectangle at (64, 32).
		topSelX = mouseRelX > e.getX() / 32 ? e.getX() / 32 : mouseRelX;
		bottomSelX = mouseRelX < e.getX() / 32 ? e.getX() / 32 : mouseRelX;
		topSelY = mouseRelY > e.getY() / 32 ? e.getY() / 32 : mouseRelY;
		bottomSelY = mouseRelY < e.getY() / 32 ? e.getY() / 32 : mouseRelY;

		multiSelect = true;
		selected = new Rectangle(topSelX * 32, topSelY * 32,
				(bottomSelX - topSelX) * 32 + 32, (bottomSelY - topSelY) * 32
						+ 32);
		e.consume();
		repaint();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands other than the three named ones are taken as a tileset name, as set on the
		// radio items in setupMenu.
		String s = e.getActionCommand();

		if (s.equals(SAVE_COMMAND)) {
			saveTileSetData();
		} else if (s.equals(SHOW_MASKS_COMMAND)) {
			showMasks = !showMasks;
			repaint();
		} else if (s.equals(ANIMATED_COMMAND)) {
			// TODO: Change to animated stuff.
		} else {
			// The current tileset's data is saved before switching; if that fails, the user
			// chooses whether to switch anyway and lose the unsaved edits.
			if (!saveTileSetData() && JOptionPane.showConfirmDialog(this,
					"The tileset data could not be saved. Switch anyway and lose the unsaved edits?",
					"Save failed", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}

			// The source is cast to a radio item, matching the tileset items built in setupMenu.
			JRadioButtonMenuItem item = (JRadioButtonMenuItem) e.getSource();
			item.setSelected(true);

			loadNewTileset(s);

			// The scene update is queued on the event thread to run after this event has been
			// handled.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					LevelEditorScene.setImageTileMode(true);	
					LevelEditorScene.updateToolset();
				}
			});
			repaint();
		}
	}

	@Override
	public void run() {
		try {
			// Only waits, checking about every 16 ms, until the scene stops running; an
			// interruption ends the loop through the catch.
			while (LevelEditorScene.isRunning()) {
				Thread.sleep(16);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
