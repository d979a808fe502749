package com.melsalia.leveleditor;

import com.melsalia.io.AnimatedTilesetDirectoryFilter;
import com.melsalia.io.TilesetIO;
import com.melsalia.map.AnimatedTile;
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
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The animated twin of ImageTileViewer: shows the current animated tileset (a folder of
 * res/gfx/tilesets/anim/) as a grid of 32x32 tiles that keep animating, selects tiles for placing
 * and edits each tile's physical type and mask. Choosing one of its tilesets is what puts the
 * editor into animated-tile mode.
 */
public class AnimatedTileViewer extends EditorComponent implements ActionListener {
	private static final long serialVersionUID = 5208365529011462734L;

	/**
	 * The folder holding one subfolder per animated tileset.
	 */
	private static final String ANIM_DIR = "res/gfx/tilesets/anim/";

	private BufferedImage tileTypeIcons;
	private PhysicalTile[][] pTiles;
	private PhysicalTile[][] currentpTiles;
	private AnimatedTile[][] selectedTiles;
	private AnimatedTile[][] availableTiles;
	private int topSelX, topSelY, bottomSelX, bottomSelY;
	private boolean multiSelect;
	private boolean showMasks;

	private Rectangle selected;

	/**
	 * The bare folder name under res/gfx/tilesets/anim/, as the menu items use it.
	 */
	private String tileSetName;

	private final String SHOW_MASKS_COMMAND = "show masks";

	public AnimatedTileViewer() {
		super();

		showMasks = false;

		addMouseListener(this);
		addMouseMotionListener(this);

		try {
			tileTypeIcons = ImageIO.read(new File("res/gfx/leveleditor/tiletypeicons.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The first tileset by name is loaded at start. With none at all nothing is loaded and
		// getUnclonedSelectedTiles returns null; the menu then offers no animated tileset either.
		String[] list = new File(ANIM_DIR).list(new AnimatedTilesetDirectoryFilter());
		Arrays.sort(list);
		if (list.length > 0) {
			loadNewTileset(list[0]);
		}
	}

	/**
	 * Returns the folder name without the "anim/" prefix, e.g. "water".
	 */
	public String getCurrentTilesetName() {
		return tileSetName;
	}

	/**
	 * Returns the live array, so changes made by the caller change this viewer's selection. Its
	 * tiles are the ones this viewer animates; callers clone them before placing.
	 */
	public AnimatedTile[][] getUnclonedSelectedTiles() {
		return selectedTiles;
	}

	/**
	 * The elements are the same objects held in pTiles, so editing them edits the tileset data
	 * that gets saved.
	 */
	public PhysicalTile[][] getSelectedPhysicalTiles() {
		return currentpTiles;
	}

	/**
	 * Save the data from the physical tiles array in res/gfx/tilesets/anim/CurrentSet/tileset.tls
	 */
	private boolean saveTileSetData() {
		try {
			TilesetIO.savePhysicalTiles(pTiles, ANIM_DIR + tileSetName + "/tileset.tls");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Loads the tiles through Tilesets.getAnimated and the tile data from tileset.tls beside the
	 * frames, creating that file when missing, and selects the top left tile.
	 */
	private void loadNewTileset(String tileSetName) {
		// Set first because saveTileSetData builds its path from this field.
		this.tileSetName = tileSetName;
		// The name is relative to res/gfx/tilesets, as AnimatedTile.readObject looks it up again.
		availableTiles = Tilesets.getAnimated("anim/" + tileSetName);

		try {
			File file = new File(ANIM_DIR + tileSetName + "/tileset.tls");

			// Create tileset file if it doesn't exist
			if (!file.exists()) {
				pTiles = new PhysicalTile[availableTiles.length][availableTiles[0].length];

				for (int i = 0; i < pTiles.length; i++) {
					for (int j = 0; j < pTiles[i].length; j++) {
						pTiles[i][j] = new PhysicalTile(TileType.NONE, PhysicalTile.DEFAULT);
					}
				}

				saveTileSetData();
			}

			pTiles = TilesetIO.loadPhysicalTiles(file);
		} catch (Exception e) {
			e.printStackTrace();
			pTiles = new PhysicalTile[availableTiles.length][availableTiles[0].length];
			for (int i = 0; i < pTiles.length; i++) {
				for (int j = 0; j < pTiles[i].length; j++) {
					pTiles[i][j] = new PhysicalTile(TileType.NONE, PhysicalTile.DEFAULT);
				}
			}
		}

		multiSelect = false;
		selected = new Rectangle(0, 0, 32, 32);
		selectedTiles = new AnimatedTile[][] { { availableTiles[0][0] } };
		currentpTiles = new PhysicalTile[][] { { pTiles[0][0] } };

		setPreferredSize(new Dimension(availableTiles.length * 32, availableTiles[0].length * 32));
		revalidate();
	}

	/**
	 * Advances every tile shown, and so the selected ones too, then repaints.
	 */
	@Override
	public void update(long timePassed) {
		super.update(timePassed);

		// Read once, since a tileset switch on the Swing thread replaces the array.
		AnimatedTile[][] tiles = availableTiles;
		if (tiles != null) {
			for (AnimatedTile[] array : tiles) {
				for (AnimatedTile tile : array) {
					tile.update(timePassed);
				}
			}
		}
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2D = (Graphics2D) g;

		if (availableTiles == null) {
			return;
		}

		for (int x = 0; x < availableTiles.length; x++) {
			for (int y = 0; y < availableTiles[x].length; y++) {
				g2D.drawImage(availableTiles[x][y].getImage(), x * 32, y * 32, null);
			}
		}

		g2D.setColor(new Color(255, 0, 0, 130));
		g2D.fill(selected);

		if (mouseInWindow) {
			g2D.setColor(Color.GREEN);
			g2D.drawRect(mouseRelX * 32, mouseRelY * 32, 32, 32);
		}

		for (int i = 0; i < pTiles.length; i++) {
			for (int j = 0; j < pTiles[i].length; j++) {
				PhysicalTile pTile = pTiles[i][j];
				// The icon strip has one 8x8 cell per type in declaration order, SOLID to
				// KILLRIGHT_SLIPPERY; NONE and the types after it draw nothing.
				if (pTile.type.ordinal() < TileType.NONE.ordinal()) {
					g2D.drawImage(tileTypeIcons.getSubimage(pTile.type.ordinal() * 8, 0, 8, 8),
							i * 32, j * 32, null);
				}

				if (showMasks) {
					g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.6f));
					g2D.setColor(Color.RED);
					// Moved to the tile's pixel position for drawing, then back.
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
		if (availableTiles != null && e.getX() < availableTiles.length * 32
				&& e.getY() < availableTiles[0].length * 32) {
			mouseRelX = e.getX() / 32;
			mouseRelY = e.getY() / 32;
			if (mouseButton == MouseEvent.BUTTON1) {
				// A left click replaces any multi-tile selection with the single tile under the
				// pointer.
				selectedTiles = new AnimatedTile[][] { { availableTiles[mouseRelX][mouseRelY] } };
				currentpTiles = new PhysicalTile[][] { { pTiles[mouseRelX][mouseRelY] } };
				selected = new Rectangle(mouseRelX * 32, mouseRelY * 32, 32, 32);
			}

			if (mouseButton == MouseEvent.BUTTON3) {
				// Ctrl and right click resets the tile to NONE with the default mask; a plain
				// right click moves on to the next type.
				if (e.isControlDown()) {
					PhysicalTile old = pTiles[mouseRelX][mouseRelY];
					pTiles[mouseRelX][mouseRelY] = new PhysicalTile(TileType.NONE,
							PhysicalTile.DEFAULT);
					replaceInSelection(currentpTiles, old, pTiles[mouseRelX][mouseRelY]);
				} else {
					PhysicalTile tile = pTiles[mouseRelX][mouseRelY];
					tile.type = TileType.getNext(tile.type);
				}
			}

			LevelEditorScene.maskEditor.changeTile(currentpTiles[0][0], selectedTiles[0][0]);
			repaint();
			// Cleared so that releasing after a plain click does not rebuild a drag selection.
			multiSelect = false;
		}
		e.consume();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (multiSelect) {
			// Bounds are inclusive, and were clamped to the tileset by mouseDragged.
			selectedTiles = new AnimatedTile[bottomSelX - topSelX + 1][bottomSelY - topSelY + 1];
			currentpTiles = new PhysicalTile[bottomSelX - topSelX + 1][bottomSelY - topSelY + 1];

			for (int x = 0; x < selectedTiles.length; x++) {
				for (int y = 0; y < selectedTiles[x].length; y++) {
					selectedTiles[x][y] = availableTiles[x + topSelX][y + topSelY];
					currentpTiles[x][y] = pTiles[x + topSelX][y + topSelY];
				}
			}

			multiSelect = false;
			repaint();
		}
		e.consume();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// mouseRelX and mouseRelY still hold the cell the drag started on; a drag that started
		// beside the tiles selects nothing.
		if (availableTiles == null || mouseRelX >= availableTiles.length
				|| mouseRelY >= availableTiles[0].length) {
			e.consume();
			return;
		}

		// The cell under the pointer, kept inside the tileset.
		int x = Math.max(0, Math.min(e.getX() / 32, availableTiles.length - 1));
		int y = Math.max(0, Math.min(e.getY() / 32, availableTiles[0].length - 1));

		topSelX = Math.min(mouseRelX, x);
		bottomSelX = Math.max(mouseRelX, x);
		topSelY = Math.min(mouseRelY, y);
		bottomSelY = Math.max(mouseRelY, y);

		multiSelect = true;
		selected = new Rectangle(topSelX * 32, topSelY * 32, (bottomSelX - topSelX) * 32 + 32,
				(bottomSelY - topSelY) * 32 + 32);
		e.consume();
		repaint();
	}

	/**
	 * Handles the "show masks" item and the animated tileset radio items of LevelEditorScene's
	 * Tilesets menu, whose action command is the tileset's folder name.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();

		if (s.equals(SHOW_MASKS_COMMAND)) {
			showMasks = !showMasks;
			repaint();
		} else {
			// The current tileset's data is saved before switching; if that fails, the user
			// chooses whether to switch anyway and lose the unsaved edits.
			if (!saveTileSetData() && JOptionPane.showConfirmDialog(this,
					"The tileset data could not be saved. Switch anyway and lose the unsaved edits?",
					"Save failed", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}

			loadNewTileset(s);

			// Runs the scene update after this event has finished, once the new tileset is loaded.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					LevelEditorScene.setImageTileMode(false);
					LevelEditorScene.updateToolset();
				}
			});
			repaint();
		}
	}

	/**
	 * Advances the tiles by the real time passed, about every 16 ms, until the scene stops.
	 */
	@Override
	public void run() {
		try {
			long totalTime = System.currentTimeMillis();

			while (LevelEditorScene.isRunning()) {
				long timePassed = System.currentTimeMillis() - totalTime;
				totalTime += timePassed;

				update(timePassed);

				Thread.sleep(16);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
