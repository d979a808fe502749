/*
 * Shows a palette of interactive tiles in a grid of 32-pixel cells and records which tile the user
 * clicks, so the editor can read it through getUnclonedSelectedTile. The tile instances are static
 * and shared. They are placed in TILES_ARRAY, where the first index is the column and the second
 * is the row, and the same indices drive both painting and mouse picking. The constructor loads
 * four tilesheet images into an Animation whose size sets the panel size and the click bounds. run
 * loops while the scene is running, calling update to advance every tile's animation, and
 * paintComponent draws the current frames with a hover outline and a red selection overlay.
 */
package com.melsalia.leveleditor;

import com.melsalia.Animation;
import com.melsalia.Utility;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.interactivetiles.BlueNoteBlock;
import com.melsalia.map.interactivetiles.BlueOnOffBlock;
import com.melsalia.map.interactivetiles.BlueOnOffSwitch;
import com.melsalia.map.interactivetiles.BlueThrowBlock;
import com.melsalia.map.interactivetiles.BombStoneBlock;
import com.melsalia.map.interactivetiles.BoomerangStoneBlock;
import com.melsalia.map.interactivetiles.BrickBlock;
import com.melsalia.map.interactivetiles.BumpBlock;
import com.melsalia.map.interactivetiles.CapeFeatherStoneBlock;
import com.melsalia.map.interactivetiles.ClearItemBlock;
import com.melsalia.map.interactivetiles.DonutBlock;
import com.melsalia.map.interactivetiles.FireFlowerStoneBlock;
import com.melsalia.map.interactivetiles.FlipBlock;
import com.melsalia.map.interactivetiles.GrayThrowBlock;
import com.melsalia.map.interactivetiles.GreenOnOffBlock;
import com.melsalia.map.interactivetiles.GreenOnOffSwitch;
import com.melsalia.map.interactivetiles.HammerStoneBlock;
import com.melsalia.map.interactivetiles.KuriboShoeStoneBlock;
import com.melsalia.map.interactivetiles.OrangeNoteBlock;
import com.melsalia.map.interactivetiles.PWingStoneBlock;
import com.melsalia.map.interactivetiles.QuestionBlock;
import com.melsalia.map.interactivetiles.RedOnOffBlock;
import com.melsalia.map.interactivetiles.RedOnOffSwitch;
import com.melsalia.map.interactivetiles.RedThrowBlock;
import com.melsalia.map.interactivetiles.ShellStoneBlock;
import com.melsalia.map.interactivetiles.StarmanStoneBlock;
import com.melsalia.map.interactivetiles.TanookiSuitStoneBlock;
import com.melsalia.map.interactivetiles.WhiteNoteBlock;
import com.melsalia.map.interactivetiles.YellowOnOffBlock;
import com.melsalia.map.interactivetiles.YellowOnOffSwitch;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The InteractiveTileViewer displays Interactive Tiles and allows the user to 
 * select tiles.
 * */
public class InteractiveTileViewer extends EditorComponent {
	private static final long serialVersionUID = 4220515467123701929L;
	
	//Interactive Tiles.
	public static final InteractiveTile BRICK_BLOCK = new BrickBlock(), 
			QUESTION_BLOCK = new QuestionBlock(), 
			DONUT_BLOCK = new DonutBlock(), 
			FLIP_BLOCK = new FlipBlock(), 
			BUMP_BLOCK = new BumpBlock(), 
			WHITE_NOTE_BLOCK = new WhiteNoteBlock(), 
			BLUE_THROW_BLOCK = new BlueThrowBlock(), 
			CLEAR_ITEM_BLOCK = new ClearItemBlock(), 
			RED_THROW_BLOCK = new RedThrowBlock(), 
			ORANGE_NOTE_BLOCK = new OrangeNoteBlock(), 
			BLUE_NOTE_BLOCK = new BlueNoteBlock(), 
			GRAY_THROW_BLOCK = new GrayThrowBlock(), 
			FIRE_FLOWER_STONE_BLOCK = new FireFlowerStoneBlock(), 
			CAPE_FEATHER_STONE_BLOCK = new CapeFeatherStoneBlock(), 
			SHELL_STONE_BLOCK = new ShellStoneBlock(), 
			BOMB_STONE_BLOCK = new BombStoneBlock(), 
			BOOMERANG_STONE_BLOCK = new BoomerangStoneBlock(), 
			HAMMER_STONE_BLOCK = new HammerStoneBlock(), 
			KURIBO_SHOE_STONE_BLOCK = new KuriboShoeStoneBlock(), 
			P_WING_STONE_BLOCK = new PWingStoneBlock(), 
			STAR_STONE_BLOCK = new StarmanStoneBlock(), 
			TANOOKI_SUIT_STONE_BLOCK = new TanookiSuitStoneBlock(),  
			RED_ON_SWITCH = new RedOnOffSwitch(Utility.getSubanimation(InteractiveTile.tileset, 224, 0, 32, 32), 224, 0), 
			RED_OFF_SWITCH = new RedOnOffSwitch(Utility.getSubanimation(InteractiveTile.tileset, 224, 32, 32, 32), 224, 32), 
			GREEN_ON_SWITCH = new GreenOnOffSwitch(Utility.getSubanimation(InteractiveTile.tileset, 256, 0, 32, 32), 256, 0), 
			GREEN_OFF_SWITCH = new GreenOnOffSwitch(Utility.getSubanimation(InteractiveTile.tileset, 256, 32, 32, 32), 256, 32), 
			YELLOW_ON_SWITCH = new YellowOnOffSwitch(Utility.getSubanimation(InteractiveTile.tileset, 288, 0, 32, 32), 288, 0), 
			YELLOW_OFF_SWITCH = new YellowOnOffSwitch(Utility.getSubanimation(InteractiveTile.tileset, 288, 32, 32, 32), 288, 32), 
			BLUE_ON_SWITCH = new BlueOnOffSwitch(Utility.getSubanimation(InteractiveTile.tileset, 320, 0, 32, 32), 320, 0), 
			BLUE_OFF_SWITCH = new BlueOnOffSwitch(Utility.getSubanimation(InteractiveTile.tileset, 320, 32, 32, 32), 320, 32), 
			RED_ON_BLOCK = new RedOnOffBlock(Utility.getSubanimation(InteractiveTile.tileset, 352, 0, 32, 32), 352, 0), 
			RED_OFF_BLOCK = new RedOnOffBlock(Utility.getSubanimation(InteractiveTile.tileset, 352, 32, 32, 32), 352, 32), 
			GREEN_ON_BLOCK = new GreenOnOffBlock(Utility.getSubanimation(InteractiveTile.tileset, 384, 0, 32, 32), 384, 0), 
			GREEN_OFF_BLOCK = new GreenOnOffBlock(Utility.getSubanimation(InteractiveTile.tileset, 384, 32, 32, 32), 384, 32), 
			YELLOW_ON_BLOCK = new YellowOnOffBlock(Utility.getSubanimation(InteractiveTile.tileset, 416, 0, 32, 32), 416, 0), 
			YELLOW_OFF_BLOCK = new YellowOnOffBlock(Utility.getSubanimation(InteractiveTile.tileset, 416, 32, 32, 32), 416, 32), 
			BLUE_ON_BLOCK = new BlueOnOffBlock(Utility.getSubanimation(InteractiveTile.tileset, 448, 0, 32, 32), 448, 0), 
			BLUE_OFF_BLOCK = new BlueOnOffBlock(Utility.getSubanimation(InteractiveTile.tileset, 448, 32, 32, 32), 448, 32);
	
	/**
	 * The outer index is the x column and the inner index is the y row, since paintComponent draws
	 * cell [i][j] at (i*32, j*32), giving 15 columns by 3 rows. A null entry is an empty cell that
	 * is skipped when updating and drawing, and clicking it sets the selection to null.
	 */
	private final InteractiveTile[][] TILES_ARRAY = 
		{
			{BRICK_BLOCK, CLEAR_ITEM_BLOCK, FIRE_FLOWER_STONE_BLOCK}, 
			{QUESTION_BLOCK, RED_THROW_BLOCK, CAPE_FEATHER_STONE_BLOCK}, 
			{DONUT_BLOCK, ORANGE_NOTE_BLOCK, SHELL_STONE_BLOCK}, 
			{FLIP_BLOCK, BLUE_NOTE_BLOCK, BOMB_STONE_BLOCK}, 
			{BUMP_BLOCK, GRAY_THROW_BLOCK, BOOMERANG_STONE_BLOCK}, 
			{WHITE_NOTE_BLOCK, null, HAMMER_STONE_BLOCK}, 
			{BLUE_THROW_BLOCK, null, KURIBO_SHOE_STONE_BLOCK}, 
			{RED_ON_SWITCH, RED_OFF_SWITCH, P_WING_STONE_BLOCK}, 
			{GREEN_ON_SWITCH, GREEN_OFF_SWITCH, STAR_STONE_BLOCK}, 
			{YELLOW_ON_SWITCH, YELLOW_OFF_SWITCH, TANOOKI_SUIT_STONE_BLOCK}, 
			{BLUE_ON_SWITCH, BLUE_OFF_SWITCH, null}, 
			{RED_ON_BLOCK, RED_OFF_BLOCK, null}, 
			{GREEN_ON_BLOCK, GREEN_OFF_BLOCK, null}, 
			{YELLOW_ON_BLOCK, YELLOW_OFF_BLOCK, null}, 
			{BLUE_ON_BLOCK, BLUE_OFF_BLOCK, null}
		};
	
	private Animation tileset;//The to be used tileset.
	private InteractiveTile selectedTile;//The selected interactive tile.
	/**
	 * Starts over the top-left cell, so the red overlay shows there before any click even though
	 * selectedTile is still null.
	 */
	private Rectangle selected = new Rectangle(0, 0, 32, 32);//The rectangle the user has selected.
	
	/**
	 * Constructor. Initializes the tileset and the EditorComponent.
	 * */
	public InteractiveTileViewer() {
		// The component handles its own mouse events, and mousePressed below picks tiles from
		// them.
		addMouseListener(this);
		addMouseMotionListener(this);
		
		try {
			BufferedImage[] tilesheets = new BufferedImage[4];
			
			for (int i = 0; i < tilesheets.length; i++) {
				//Read each tilesheet.
				File ref = new File("res/gfx/tilesets/interactive/" + (i + 1) + ".png");//Index is 0-based, file is 1-based.
				// Loads 1.png through 4.png in order, and this array order becomes the frame order
				// of the Animation.
				tilesheets[i] = ImageIO.read(ref);
			}
			
			// The preferred size follows the first sheet, so the panel is sized to the image
			// rather than to TILES_ARRAY.
			setPreferredSize(new Dimension(tilesheets[0].getWidth(), tilesheets[0].getHeight()));
			tileset = new Animation(500, tilesheets);//Change tile every 500 ms.
			
		} catch (Exception e) {
			// If any sheet fails to load, the exception is printed and tileset stays null, and the
			// preferred size stays unset if the failure came before it.
			e.printStackTrace();
		}
	}
	
	//Returns selected interactive tile.
	public InteractiveTile getUnclonedSelectedTile() {
		// Returns the shared static instance itself, not a copy, so changes made through it also
		// show in this viewer. The result is null until a filled cell is clicked, and again after
		// an empty cell is clicked.
		return selectedTile;
	}
	
	//Updates all interactive tiles shown in the viewer.
	@Override
	public void update(long timePassed) {
		super.update(timePassed);
		
		// Because the tiles are static, every viewer instance that updates them advances the same
		// objects.
		for (InteractiveTile[] array : TILES_ARRAY) {
			for (InteractiveTile i : array) {
				if (i != null) i.update(timePassed);
			}
		}
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2D = (Graphics2D) g;
		
		// The hover outline is painted first and the tiles after it, so tile images draw on top of
		// the outline.
		if (mouseInWindow) {
			g2D.setColor(Color.GREEN);
			g2D.drawRect(mouseRelX * 32, mouseRelY * 32, 32, 32);
		}
		
		for (int i = 0; i < TILES_ARRAY.length; i++) {
			for (int j = 0; j < TILES_ARRAY[i].length; j++) {
				// Each tile's current animation frame is drawn at column i, row j; for example
				// TILES_ARRAY[7][1], RED_OFF_SWITCH, lands at (224, 32).
				if (TILES_ARRAY[i][j] != null) g2D.drawImage(TILES_ARRAY[i][j].tile.getImage(), i * 32, j * 32, null);
			}
		}
		
		// An alpha of 130 out of 255 keeps the selected tile visible through the red fill, and it
		// is painted last so it lies over the tile.
		g2D.setColor(new Color(255, 0, 0, 130));
		g2D.fill(selected);
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
		// Entering and leaving are consumed without any further handling.
		e.consume();
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		e.consume();
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		int mouseButton = e.getButton();
		
		// The bounds come from the tileset image size, not from the array size, and presses
		// outside them are only consumed.
		if (e.getX() < tileset.getWidth() && e.getY() < tileset.getHeight()) {
			//Mouse is pressed within the bounds of the tileset.
			if (mouseButton == MouseEvent.BUTTON1) {
				//Grab that tile, and mark it as grabbed.
				selectedTile = TILES_ARRAY[mouseRelX][mouseRelY];
				// mouseRelX and mouseRelY are used as cell indices and scaled by 32 to place the
				// overlay on the chosen cell; for example, cell (2, 1) gives a rectangle at (64,
				// 32).
				selected = new Rectangle(mouseRelX * 32, mouseRelY * 32, 32, 32);
			}
			
			// Other buttons pressed inside the bounds still repaint but leave the selection
			// unchanged.
			repaint();
			e.consume();
		} else {
			e.consume();
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		// Release and drag do nothing beyond consuming the event, so a selection is made only on
		// press.
		e.consume();
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		e.consume();
	}

	@Override
	public void run() {
		try {
			long startTime = System.currentTimeMillis();
			// totalTime holds the time of the last update; each pass measures the elapsed time
			// from it and then moves it forward by that amount.
			long totalTime = startTime;
			
			while (LevelEditorScene.isRunning()) {
				// Tiles animate only while the current background layer is -1. totalTime is not
				// advanced otherwise, so the first update afterwards receives the whole paused
				// span, for example about 2000 ms after a two-second pause.
				if (LevelEditorScene.layerManager.getCurrentBackgroundLayer() == -1) {
					long timePassed = System.currentTimeMillis() - totalTime;
					totalTime += timePassed;
					
					update(timePassed);
				}
				
				// Sleeping 16 ms gives roughly 60 passes a second, and the sleep runs whether or
				// not an update happened.
				Thread.sleep(16);				
			}
		} catch (Exception e) {
			// Any exception, including an interrupt during the sleep, ends the loop after its
			// stack trace is printed.
			e.printStackTrace();
		}
	}
}
