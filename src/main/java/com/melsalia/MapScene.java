/*
 * Runs one match on screen: each constructor starts a game through GameLogic and builds the
 * paints, fonts and HUD images the renderer needs, and init then adds the pause frame, the player
 * key listeners and a map-sized panel centred in the scene. gameLoop starts two threads that loop
 * while the shared running flag holds: one advances eye candy about every 16 ms unless
 * GameLogic.paused is set, and the other only calls repaint. The inner MapRenderer reads
 * GameLogic's static state on each paint and draws a fixed layer order: background, warping
 * players, background tiles, platforms, entities, foreground tiles, interactive tiles, warp locks,
 * particles, eye candy, HUD and then debug overlays. Key presses on this scene pause the game,
 * toggle debug drawing, take screenshots and change the display mode or scale. Enter after a win,
 * or Back in the pause frame, calls cleanup, which stops the music, clears running and
 * currentInstance and switches back to a menu scene.
 */
package com.melsalia;

import com.melsalia.entity.AI;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Player;
import com.melsalia.entity.logic.Logic;
import com.melsalia.entity.powerups.Starman;
import com.melsalia.gui.PlayerOptions;
import com.melsalia.gui.SMWButton;
import com.melsalia.gui.SMWInternalFrame;
import com.melsalia.gui.SMWLabel;
import com.melsalia.map.GraphicTile;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.Map;
import com.melsalia.map.OrderedTile;
import com.melsalia.map.PhysicalTile;
import com.melsalia.map.Platform;
import com.melsalia.map.Warp;
import com.melsalia.map.interactivetiles.DonutBlock;
import com.melsalia.menu.MenuScene;
import com.melsalia.menu.NetplayGamePanel;
import com.melsalia.modes.GameMode;
import com.melsalia.net.client.NetplayClient;
import com.melsalia.particle.Particle;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Draws main game-visuals. Contains key-listener for pausing. Generally the direct intermediary between game-graphics and game-logic.
 */
public class MapScene extends Scene implements KeyListener {
	private static final long serialVersionUID = 1L;
	
	/**The scene currently being displayed on the screen.*/
	public static MapScene currentInstance = null;
	
	/**
	 * Created in gameLoop. The thread ends on its own once running turns false.
	 */
	private volatile Thread renderThread;
	private volatile Thread eyeCandyThread;
	/**
	 * Map background image laid over the map's bgColor, built once in startObject. The renderer
	 * fills with plain bgColor instead when this is null.
	 */
	private TexturePaint background;
	/**
	 * Texture-pack border tiled across the whole scene behind the centred map panel.
	 */
	private TexturePaint border;
	/**
	 * Menu paint handed back to the MenuScene that cleanup opens when there is no prevPanel.
	 */
	private TexturePaint menuBackground;
	/**
	 * Set only by the netplay constructor. When non-null, cleanup returns to a MenuScene built
	 * from it.
	 */
	private NetplayGamePanel prevPanel;
	/**
	 * Flipped by F1 and read on every paint to add the blue, green and warp overlays.
	 */
	private boolean drawDebug;
	
	//Window and fullscreen frames, used for key-listening.
	public static Window w = null;
	/**
	 * Both frames get the same key listeners, so input works in windowed and fullscreen mode
	 * alike.
	 */
	public static Window fs = null;
	
	/**
	 * Null unless init created it. The renderer prints a notice while it reports errors.
	 */
	private DevConsole devConsole;
	
	/**
	 * Translucent backing drawn behind each player's HUD slot. Its width also sets the spacing
	 * between slots.
	 */
	private BufferedImage shadeImage;
	/**
	 * Drawn over the entry and destination warps of any player who is in a warp.
	 */
	private BufferedImage warpLock;
	private BitmapFont font;
	/**
	 * Digits-only font that paintPlayerInfo uses for scores.
	 */
	private BitmapFont score;
	
	/**
	 * Null until loading succeeds and null again after cleanup. Both threads copy it into a local
	 * before the null check, so cleanup clearing it between the check and the call cannot cause a
	 * null dereference.
	 */
	private EyeCandy eyeCandyGenerator;
	
	/**
	 * MapRenderer sized to the map. It is also what takeScreenshot paints from.
	 */
	private JPanel centeringPanel;
	
	/**
	 * Built in each constructor because it is final, filled in init, and added or removed when
	 * Escape toggles pause.
	 */
	private final SMWInternalFrame PAUSE_FRAME;
	
	private boolean started = false; //Paint waits for initialization.
	
	/**
	 * 
	 * @param mapName internal name of the map to load.
	 * @param drawDebug starts the engine in draw debug mode.
	 * @param networkMode used to start the game with an active network connection.
	 */
	public MapScene(String mapName, boolean drawDebug, boolean networkMode, String texturePackName, GameMode mode, PlayerOptions[] playerOptions, TexturePaint menuPaint) {
		// GameLogic.start must run first, because startObject reads GameLogic.currentMap to build
		// the background.
		GameLogic.start(mapName, networkMode, texturePackName, mode, playerOptions);
		startObject(drawDebug);
		menuBackground = menuPaint;
		
		// Created at 640x480 here. init later gives it a 320x240 preferred size and lays out its
		// children, and Escape recentres it each time it is shown.
		PAUSE_FRAME = new SMWInternalFrame(640, 480);
		PAUSE_FRAME.setCenteredBounds(this);
	}
	
	/**
	 * Same setup as the map-name constructor, but takes a map that is already loaded.
	 */
	public MapScene(Map map, boolean drawDebug, boolean networkMode, String texturePackName, GameMode mode, PlayerOptions[] playerOptions, TexturePaint menuPaint) {
		GameLogic.start(map, networkMode, texturePackName, mode, playerOptions);
		startObject(drawDebug);
		menuBackground = menuPaint;
		
		PAUSE_FRAME = new SMWInternalFrame(640, 480);
		PAUSE_FRAME.setCenteredBounds(this);
	}
	
	/**
	 * Netplay entry point: no menu paint is kept, and prevPanel decides where cleanup returns.
	 */
	public MapScene(NetplayGamePanel prevPanel, Map map, boolean drawDebug, boolean networkMode, String texturePackName, GameMode mode, PlayerOptions[] playerOptions) {
		GameLogic.start(map, networkMode, texturePackName, mode, playerOptions);
		startObject(drawDebug);
		this.prevPanel = prevPanel;
		
		PAUSE_FRAME = new SMWInternalFrame(640, 480);
		PAUSE_FRAME.setCenteredBounds(this);
	}
	
	/**
	 * Loads fonts, the border, eye candy, the composite background and the HUD images, then
	 * registers this scene as currentInstance. It must run after GameLogic.start has set
	 * currentMap.
	 */
	private void startObject(boolean drawDebug) {
		this.drawDebug = drawDebug;
		// Cleared before the try block and assigned only as its last step. If any earlier load
		// throws, it stays null and both eye candy paths are skipped.
		eyeCandyGenerator = null;
		
		//Load fonts and HUD graphics.
		try {
			font = new BitmapFont(ImageIO.read(new File("res/gfx/fonts/font.png")), "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~");
			// Holds only digit glyphs, which is all paintPlayerInfo passes to it.
			score = new BitmapFont(ImageIO.read(new File("res/gfx/fonts/score.png")), "0123456789");
			BufferedImage borderImage = ImageIO.read(new File("res/gfx/packs/" + texturePackName + "/hud/border.png"));
			border = new TexturePaint(borderImage, new Rectangle(0, 0, borderImage.getWidth(), borderImage.getHeight()));
			eyeCandyGenerator = new EyeCandy();
		} catch (Exception e) {e.printStackTrace();}
		
		//Add background to current map-image.
		BufferedImage compositeBackground = new BufferedImage(GameLogic.currentMap.background.getWidth(), GameLogic.currentMap.background.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2D = compositeBackground.createGraphics();
		Rectangle r = new Rectangle(GameLogic.currentMap.background.getWidth(), GameLogic.currentMap.background.getHeight());
		g2D.setColor(GameLogic.currentMap.bgColor);
		g2D.fill(r);
		g2D.drawImage(GameLogic.currentMap.background, null, this);
		background = new TexturePaint(compositeBackground, r);
		
		g2D.dispose();
		
		// Kept in a separate try block, so a missing shade or warp lock image does not undo the
		// fonts and background loaded above.
		try {
			shadeImage = ImageIO.read(new File("res/gfx/packs/" + texturePackName + "/hud/shade1.png"));
			warpLock = ImageIO.read(new File("res/gfx/packs/" + texturePackName + "/eyecandy/warplock.png"));
		} catch (IOException ex) { ex.printStackTrace(); }
		
		// Set last, after everything the renderer reads has been assigned.
		currentInstance = this;
	}
	
	@Override
	public void init() {
		super.init();
		// A null layout is needed because children are placed by setBounds: the centred map panel
		// and the pause frame.
		setLayout(null);
		
		//Set up pause screen
		PAUSE_FRAME.setLayout(new GridBagLayout());
		PAUSE_FRAME.setPreferredSize(new Dimension(320, 240));
		
		// Back leaves the match: it stops the scene loops, lets cleanup switch to the menu, clears
		// GameLogic, and only then clears the paused flag that was set to show this frame.
		SMWButton back = new SMWButton(Utility.lang.getProperty("back"), 248, -1);
		back.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				running = false;
				cleanup();
				GameLogic.cleanup();
				GameLogic.paused = false;
			}
		});
		// Works like a second Escape: it removes the frame, unpauses and plays the pause sound.
		SMWButton resume = new SMWButton(Utility.lang.getProperty("continue"), 248, -1);
		resume.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				remove(PAUSE_FRAME);
				GameLogic.paused = false;
				SoundPlayer.playSound(Sound.PAUSE);
			}
		});
		// Stops the scene before the JVM exits.
		SMWButton exit = new SMWButton(Utility.lang.getProperty("quit"), 248, -1);
		exit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				stop();
				System.exit(0);
			}
		});
		SMWLabel pauseLabel = new SMWLabel(Utility.lang.getProperty("pause"));
		// Pause layout is one column: the label in row 0 with 8 px above and 48 px below it, then
		// Back, Continue and Quit in rows 1 to 3.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.insets = new Insets(8, 0, 48, 0);
		c.anchor = GridBagConstraints.CENTER;
		PAUSE_FRAME.add(pauseLabel, c);
		c = new GridBagConstraints();
		c.gridy = 1;
		PAUSE_FRAME.add(back, c);
		c = new GridBagConstraints();
		c.gridy = 2;
		PAUSE_FRAME.add(resume, c);
		c = new GridBagConstraints();
		c.gridy = 3;
		PAUSE_FRAME.add(exit, c);
		PAUSE_FRAME.validate();
		
		//In release mode, open the developer console.
		if (Version.isInReleaseMode()) {
			devConsole = new DevConsole();
			devConsole.setIconImage(windowIcon);
			devConsole.start();
		}
		
		// Copied into statics so cleanup can detach this scene's listener from both frames later.
		w = s.windowFrame;
		fs = s.fullScreenFrame;
		
		//Add playercontrol input
		if (GameLogic.playerOne != null && !(GameLogic.playerOne instanceof AI)) {
			w.addKeyListener(GameLogic.playerOne);
			fs.addKeyListener(GameLogic.playerOne);
		}
		if (GameLogic.playerTwo != null && !(GameLogic.playerTwo instanceof AI)) {
			w.addKeyListener(GameLogic.playerTwo);
			fs.addKeyListener(GameLogic.playerTwo);
		}
		if (GameLogic.playerThree != null && !(GameLogic.playerThree instanceof AI)) {
			w.addKeyListener(GameLogic.playerThree);
			fs.addKeyListener(GameLogic.playerThree);
		}
		if (GameLogic.playerFour != null && !(GameLogic.playerFour instanceof AI)) {
			w.addKeyListener(GameLogic.playerFour);
			fs.addKeyListener(GameLogic.playerFour);
		}
		
		// The map panel is centred in the scene. For example, a 640x480 map in a 1024x768 scene
		// lands at (512-320, 384-240) = (192, 144). Integer division rounds odd sizes down.
		centeringPanel = new MapRenderer(new GridBagLayout());
		centeringPanel.setPreferredSize(new Dimension(GameLogic.currentMap.MAP_WIDTH, GameLogic.currentMap.MAP_HEIGHT));
		setPreferredSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
		
		int width = centeringPanel.getPreferredSize().width;
		int height = centeringPanel.getPreferredSize().height;
		int x = ((getPreferredSize().width / 2) - (width / 2));
		int y = ((getPreferredSize().height / 2) - (height / 2));
		
		centeringPanel.setBounds(x, y, width, height);
		add(centeringPanel);
		containerPanel = this;
		add(centeringPanel);
		validate();
		
		// With focus traversal keys off, Tab reaches the key listeners instead of moving focus.
		w.setFocusTraversalKeysEnabled(false);
		w.addKeyListener(this);
		fs.setFocusTraversalKeysEnabled(false);
		fs.addKeyListener(this);
		w.setFont(new Font("Arial", Font.PLAIN, 20));
		w.setBackground(Color.BLACK);
		w.setForeground(Color.WHITE);
		fs.setFont(new Font("Arial", Font.PLAIN, 20));
		fs.setBackground(Color.BLACK);
		fs.setForeground(Color.WHITE);
		
		// The windowed frame must own focus before key events reach the listeners added above.
		w.setFocusable(true);
		w.requestFocus();
		
		// From here on, paintComponent draws the border.
		started = true;
		
		startMusic();
	}
	
	/**
	 * Uses the map's specific song when that path names an existing file. Otherwise it picks a
	 * random track from the map's music category: with 5 files, a random value of 0.93 gives index
	 * (int)4.65 = 4.
	 */
	private void startMusic() {
		File musicFile = new File("res/music/game" + GameLogic.currentMap.specificSong);
		
		if (!musicFile.exists() || !musicFile.isFile()) {
			java.util.List<File> musicFiles = Utility.getMusicFilesInCategory(musicPackName, GameLogic.currentMap.musicCategory);
			int num = (int)(Math.random() * musicFiles.size());
			musicFile = musicFiles.get(num);
		}
		
		SoundPlayer.playMusic(musicFile, true);
	}
	
	/**Used to give the music player a notification of game progress.*/
	public static void reportVictory() {
		// Static so game logic can call it without a scene reference. It reads the stage-clear
		// track from the current music pack.
		File musicFile = new File("res/music/game/" + musicPackName + "/stageclear.wav");
		SoundPlayer.playVictoryMusic(musicFile);
	}
	
	//Starts the eye candy and render threads.
	@Override
	public void gameLoop() {
		// totalTime advances before the pause check, so time spent paused is dropped. After a 2 s
		// pause, the first update receives about 16 ms rather than 2000 ms.
		eyeCandyThread = new Thread(null, new Runnable() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				long totalTime = startTime;
				while (running) {
					long timePassed = System.currentTimeMillis() - totalTime;
					totalTime += timePassed;
					if (GameLogic.paused) {
						try {
							Thread.sleep(16);
						} catch (InterruptedException e) { e.printStackTrace(); }
						continue;
					}
					EyeCandy generator = eyeCandyGenerator;
					if (generator != null) {
						generator.update(timePassed);
					}
					try {
						Thread.sleep(16);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}, "Eyecandy Thread");
		// Only schedules repaints, about every 16 ms (roughly 60 per second). The actual drawing
		// happens in MapRenderer on the event thread.
		renderThread = new Thread(null, new Runnable() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				long totalTime = startTime;
				while (running) {
					long timePassed = System.currentTimeMillis() - totalTime;
					totalTime += timePassed;
					repaint();
					try {
						Thread.sleep(16);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}, "Render Thread");
		
		eyeCandyThread.start();
		renderThread.start();
	}
	
	@Override
	public synchronized void update(long timePassed) {
		//Nothing to update here; rendering runs on separate threads.
	}
	
	@Override
	public void paintComponent(Graphics g) {
		if (started) {
			Graphics2D g2D = (Graphics2D)g;
			g2D.setPaint(border);
			g2D.fill(new Rectangle(0, 0, getWidth(), getHeight()));
		}
	}
	
	/**
	 * Inner panel that draws the map. Its paint helpers read the enclosing scene's fonts, images,
	 * drawDebug and eyeCandyGenerator.
	 */
	class MapRenderer extends JPanel {
		private static final long serialVersionUID = -846911250417816613L;
		
		public MapRenderer(LayoutManager m) {
			super(m);
		}
		
		@Override
		public synchronized void paintComponent(Graphics g) {
			if (!GameLogic.running) { //Forces complete stop if game-engine is stopped.
				return;
			}
			
			Graphics2D g2D = (Graphics2D)g;
			
			// The window scale set by F9 to F11 applies only in windowed mode. Fullscreen draws at
			// 1:1.
			if (!s.isFullscreen())
			{g2D.scale(windowScale, windowScale);}
			
			if (background != null) {
				// The previous paint is restored so the texture does not carry over into later
				// fills.
				Paint p = g2D.getPaint();
				g2D.setPaint(background);
				g2D.fill(new Rectangle(0, 0, GameLogic.currentMap.MAP_WIDTH, GameLogic.currentMap.MAP_HEIGHT));
				g2D.setPaint(p);
			} else {
				g2D.setColor(GameLogic.currentMap.bgColor);
				g2D.fill(new Rectangle(0, 0, GameLogic.currentMap.MAP_WIDTH, GameLogic.currentMap.MAP_HEIGHT));
			}
			
			//Draw entities below platforms if entering warps
			if (GameLogic.playerOne != null && GameLogic.playerOne.isInWarp()) {
				GameLogic.playerOne.drawToScreen(g2D, GameLogic.playerOne.entityX, GameLogic.playerOne.entityY);
				
				if (drawDebug) {
					g2D.setColor(Color.BLUE);
					// The blue square marks the 32 px cell the entity occupies, shifted one cell
					// ahead when facing right. For example, x = 70 gives column 2, then 3 facing
					// right, so the square is drawn at x = 96.
					int drawX = GameLogic.playerOne.x / 32;
					int drawY = (int)Math.floor(GameLogic.playerOne.y / 32);
					if (GameLogic.playerOne.facingRight) {
						drawX++;
					}
					g2D.draw(new Rectangle(drawX * 32, drawY * 32, 32, 32));
					
					g2D.setColor(Color.GREEN);
					g2D.draw(GameLogic.playerOne);
					
					if (GameLogic.playerOne.debugWarps != null) {
						System.out.println("drawing debug warps");
						for (Warp[][] warp2d : GameLogic.playerOne.debugWarps) {
							for (Warp[] warp1d : warp2d) {
								for (Warp warp : warp1d) {
									if (warp != null) {
										warp.changeColor(warp.id);
										System.out.println("drawing warp: " + warp);
										g2D.drawImage(warp.sprite, GameLogic.playerOne.x, GameLogic.playerOne.y, this);
									}
								}
							}
						}
					}
				}
			}
			if (GameLogic.playerTwo != null && GameLogic.playerTwo.isInWarp()) {
				GameLogic.playerTwo.drawToScreen(g2D, GameLogic.playerTwo.entityX, GameLogic.playerTwo.entityY);
				
				if (drawDebug) {
					g2D.setColor(Color.BLUE);
					int drawX = GameLogic.playerTwo.x / 32;
					int drawY = (int)Math.floor(GameLogic.playerTwo.y / 32);
					if (GameLogic.playerTwo.facingRight) {
						drawX++;
					}
					g2D.draw(new Rectangle(drawX * 32, drawY * 32, 32, 32));
					
					g2D.setColor(Color.GREEN);
					g2D.draw(GameLogic.playerTwo);
				}
			}
			if (GameLogic.playerThree != null && GameLogic.playerThree.isInWarp()) {
				GameLogic.playerThree.drawToScreen(g2D, GameLogic.playerThree.entityX, GameLogic.playerThree.entityY);
				
				if (drawDebug) {
					g2D.setColor(Color.BLUE);
					int drawX = GameLogic.playerThree.x / 32;
					int drawY = (int)Math.floor(GameLogic.playerThree.y / 32);
					if (GameLogic.playerThree.facingRight) {
						drawX++;
					}
					g2D.draw(new Rectangle(drawX * 32, drawY * 32, 32, 32));
					
					g2D.setColor(Color.GREEN);
					g2D.draw(GameLogic.playerThree);
				}
			}
			if (GameLogic.playerFour != null && GameLogic.playerFour.isInWarp()) {
				GameLogic.playerFour.drawToScreen(g2D, GameLogic.playerFour.entityX, GameLogic.playerFour.entityY);
				
				if (drawDebug) {
					g2D.setColor(Color.BLUE);
					int drawX = GameLogic.playerFour.x / 32;
					int drawY = (int)Math.floor(GameLogic.playerFour.y / 32);
					if (GameLogic.playerFour.facingRight) {
						drawX++;
					}
					g2D.draw(new Rectangle(drawX * 32, drawY * 32, 32, 32));
					
					g2D.setColor(Color.GREEN);
					g2D.draw(GameLogic.playerFour);
				}
			}
			
			for (OrderedTile[][] tiles : GameLogic.currentMap.tilesBackground) {
				paintTileArray(0, 0, tiles, g2D);
			}
			
			// paintPlatformArray adds one tile to each axis. The -32 here cancels it, so a donut
			// platform's tiles start exactly at its current position while other platforms are
			// drawn one tile down and right of it.
			for (Platform plat : GameLogic.currentMap.platforms) {
				if (plat instanceof DonutBlock.DonutPlatform) {
					paintPlatformArray(plat.getCurrentX() - 32, plat.getCurrentY() - 32, plat.gTiles, g2D);
				} else {
					paintPlatformArray(plat.getCurrentX(), plat.getCurrentY(), plat.gTiles, g2D);
				}
			}
			
			//Draw entities
			Integer[] keys = GameLogic.entities.keySet().toArray(new Integer[0]);
			if (keys != null) {
				for (int i : keys) {
					Entity e = GameLogic.entities.get(i);
					if (e != null) {
						if ((!e.equals(GameLogic.playerOne) || !GameLogic.playerOne.isInWarp())
								&& (!e.equals(GameLogic.playerTwo) || !GameLogic.playerTwo.isInWarp())
								&& (!e.equals(GameLogic.playerThree) || !GameLogic.playerThree.isInWarp())
								&& (!e.equals(GameLogic.playerFour) || !GameLogic.playerFour.isInWarp())) {
							e.drawToScreen(g2D, e.entityX, e.entityY);
							
							if (drawDebug) {
								g2D.setColor(Color.BLUE);
								int drawX = e.x / 32;
								int drawY = (int)Math.floor(e.y / 32);
								if (e.facingRight) {
									drawX++;
								}
								g2D.draw(new Rectangle(drawX * 32, drawY * 32, 32, 32));
								
								g2D.setColor(Color.GREEN);
								g2D.draw(e);
							}
						}
					}
				}
			}
			
			// Copied to an array for the same reason as the entity keys. These debug squares get
			// no facing shift.
			for (Entity e : GameLogic.mapEntities.toArray(new Entity[0])) {
				e.drawToScreen(g2D, e.entityX, e.entityY);
				
				if (drawDebug) {
					g2D.setColor(Color.BLUE);
					int drawX = e.x / 32;
					int drawY = (int)Math.floor(e.y / 32);
					g2D.draw(new Rectangle(drawX * 32, drawY * 32, 32, 32));
					
					g2D.setColor(Color.GREEN);
					g2D.draw(e);
				}
			}
			
			// Foreground tiles come after all entities so they overlap them.
			for (OrderedTile[][] tiles : GameLogic.currentMap.tilesForeground) {
				paintTileArray(0, 0, tiles, g2D);
			}
			
			for (InteractiveTile[] array : GameLogic.currentMap.iTiles) {
				for (InteractiveTile iTile : array) {
					if (iTile != null) {
						g2D.drawImage(iTile.getImage(), (int)iTile.mapX, (int)iTile.mapY, null);
					}
				}
			}
			
			// Locks go above the static interactive tiles but below the tiles riding on platforms.
			paintWarpLocks(g2D);
			
			for (Platform plat : GameLogic.currentMap.platforms) {
				for (InteractiveTile[] array : plat.iTiles) {
					for (InteractiveTile iTile : array) {
						if (iTile != null) {
							// Platform tiles are placed at their map position plus the platform's
							// offset, so they follow the moving platform.
							g2D.drawImage(iTile.getImage(), (int)(iTile.mapX + iTile.platOffsetX), (int)(iTile.mapY + iTile.platOffsetY), null);
						}
					}
				}
			}
			
			for (Particle part : GameLogic.particles.toArray(new Particle[0])) {
				g2D.drawImage(part.getImage(), (int)part.x, (int)part.y, null);
			}
			
			//Draw eye candy effects
			EyeCandy generator = eyeCandyGenerator;
			if (generator != null) {
				generator.drawEyeCandy(g2D);
			}
			
			//Draw platform bounds and tile masks in debug mode
			for (Platform e : GameLogic.currentMap.platforms) {
				if (drawDebug) {
					g2D.draw(e);
					for (PhysicalTile[] array : e.pTiles) {
						for (PhysicalTile pTile : array) {
							if (pTile != null) {
								g2D.draw(pTile.mask);
							}
						}
					}
				}
			}
			
			// The HUD is drawn after the world so it stays on top.
			paintHUD(g2D);
			
			if (devConsole != null && devConsole.hasErrors())
				font.drawString(g2D, "Check debug console!", 4, 32);
			
			// Debug mode fills each warp's box in its id colour, fills player one's entry warp in
			// black, and marks each AI player's current target with a 16 px dot.
			if (drawDebug) {
				g2D.setColor(Color.RED);
				for (Warp[][] primaryWarps : GameLogic.currentMap.warps) {
					for (Warp[] secondaryWarps : primaryWarps) {
						for (Warp w : secondaryWarps) {
							if (w != null) {
								g2D.setColor(w.id);
								g2D.fill(w.getBBox());
							}
						}
					}
				}
				g2D.setColor(Color.BLACK);
				if (GameLogic.playerOne.entryWarp != null)
					g2D.fill(GameLogic.playerOne.entryWarp.getBBox());
				if (GameLogic.playerTwo != null && GameLogic.playerTwo instanceof AI) {
					g2D.setColor(Color.GREEN);
					Logic.AlertObject target = ((AI)GameLogic.playerTwo).getCurrentFocus();
					g2D.fillOval((int)target.getTargetX(), (int)target.getTargetY(), 16, 16);
				}
				if (GameLogic.playerThree != null && GameLogic.playerThree instanceof AI) {
					g2D.setColor(Color.YELLOW);
					Logic.AlertObject target = ((AI)GameLogic.playerThree).getCurrentFocus();
					g2D.fillOval((int)target.getTargetX(), (int)target.getTargetY(), 16, 16);
				}
				if (GameLogic.playerFour != null && GameLogic.playerFour instanceof AI) {
					g2D.setColor(Color.BLUE);
					Logic.AlertObject target = ((AI)GameLogic.playerFour).getCurrentFocus();
					g2D.fillOval((int)target.getTargetX(), (int)target.getTargetY(), 16, 16);
				}
			}
			
			// Disposes the Graphics passed in, which includes the one takeScreenshot creates.
			g2D.dispose(); //Clean up resources.
		}
		
		/**
		 * Tiles are indexed [column][row] at 32 px per cell, so tiles[3][2] is drawn at (xloc+96,
		 * yloc+64). Null cells and cells without a graphic tile are skipped.
		 */
		private synchronized void paintTileArray(int xloc, int yloc, OrderedTile[][] tiles, Graphics2D g2D) {
			final int TILESIZE = 32;
			
			for (int x = 0; x < tiles.length; x++) {
				for (int y = 0; y < tiles[x].length; y++) {
					if (tiles[x][y] != null && tiles[x][y].getUnclonedGraphicTile() != null) {
						g2D.drawImage(tiles[x][y].getUnclonedGraphicTile().getImage(), xloc + x * TILESIZE, yloc + y * TILESIZE, null);
					}
				}
			}
		}
		
		/**
		 * Like paintTileArray, but every tile is shifted one extra 32 px cell right and down. The
		 * donut branch in paintComponent compensates for this.
		 */
		private synchronized void paintPlatformArray(int xloc, int yloc, GraphicTile[][] tiles, Graphics2D g2D) {
			final int TILESIZE = 32;
			
			for (int x = 0; x < tiles.length; x++) {
				for (int y = 0; y < tiles[x].length; y++) {
					if (tiles[x][y] != null) {
						g2D.drawImage(tiles[x][y].getImage(), xloc + x * TILESIZE + TILESIZE, yloc + y * TILESIZE + TILESIZE, null);
					}
				}
			}
		}
		
		/**
		 * Slots are spaced one shade width plus 8 px apart. With a 120 px shade, players one to
		 * four start at x = 0, 128, 256 and 384.
		 */
		private synchronized void paintHUD(Graphics2D g2D) {
			if (GameLogic.playerOne != null)
				paintPlayerInfo(g2D, GameLogic.playerOne, 0, 0);
			if (GameLogic.playerTwo != null)
				paintPlayerInfo(g2D, GameLogic.playerTwo, shadeImage.getWidth() + 8, 0);
			if (GameLogic.playerThree != null)
				paintPlayerInfo(g2D, GameLogic.playerThree, shadeImage.getWidth() * 2 + 16, 0);
			if (GameLogic.playerFour != null)
				paintPlayerInfo(g2D, GameLogic.playerFour, shadeImage.getWidth() * 3 + 24, 0);
		}
		
		private synchronized void paintPlayerInfo(Graphics2D g2D, Player player, int offX, int offY) {
			Composite oldComposite = g2D.getComposite();
			// The shade is drawn at 60 % opacity with SRC_ATOP, then the old composite is restored
			// so the HUD image and score draw fully opaque.
			g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.6f));
			g2D.drawImage(shadeImage, offX + 8, offY + 8, null);
			g2D.setComposite(oldComposite);
			g2D.drawImage(player.getHUDImage(), offX + 10, offY + 10, null);

			// The score starts 45 px into the slot, at a fixed y of 11.5 whatever offY is.
			score.drawString(g2D, Integer.toString(player.getScore()), offX + 45, 11.5f);
		}
		
		/**
		 * For each warping player, the entry lock is moved 16 px (half a tile) toward the first
		 * neighbouring warp cell of the same colour that can combine with it. The order checked is
		 * right, left, down, then up. With useX = 96 and a right neighbour that combines, the lock
		 * is drawn at x = 112. The destination lock is never shifted.
		 */
		private synchronized void paintWarpLocks(Graphics2D g2D) {
			if (GameLogic.playerOne != null && GameLogic.playerOne.isInWarp()) {
				Warp w = GameLogic.playerOne.getEntryWarp();
				int x, y;
				if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX + 1, w.mapRelY))) {
					x = Math.round(w.useX + 16f);
					y = Math.round(w.useY);
				} else if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX - 1, w.mapRelY))) {
					x = Math.round(w.useX - 16f);
					y = Math.round(w.useY);
				} else if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX, w.mapRelY + 1))) {
					x = Math.round(w.useX);
					y = Math.round(w.useY + 16f);
				} else if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX, w.mapRelY - 1))) {
					x = Math.round(w.useX);
					y = Math.round(w.useY - 16f);
				} else {
					x = Math.round(w.useX);
					y = Math.round(w.useY);
				}
				g2D.drawImage(warpLock, x, y, null);
				w = GameLogic.playerOne.getDestinationWarp();
				g2D.drawImage(warpLock, Math.round(w.useX), Math.round(w.useY), null);
			}
			
			if (GameLogic.playerTwo != null && GameLogic.playerTwo.isInWarp()) {
				Warp w = GameLogic.playerTwo.getEntryWarp();
				int x, y;
				if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX + 1, w.mapRelY))) {
					x = Math.round(w.useX + 16f);
					y = Math.round(w.useY);
				} else if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX - 1, w.mapRelY))) {
					x = Math.round(w.useX - 16f);
					y = Math.round(w.useY);
				}else if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX, w.mapRelY + 1))) {
					x = Math.round(w.useX);
					y = Math.round(w.useY + 16f);
				} else if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX, w.mapRelY - 1))) {
					x = Math.round(w.useX);
					y = Math.round(w.useY - 16f);
				} else {
					x = Math.round(w.useX);
					y = Math.round(w.useY);
				}
				g2D.drawImage(warpLock, x, y, null);
				w = GameLogic.playerTwo.getDestinationWarp();
				g2D.drawImage(warpLock, Math.round(w.useX), Math.round(w.useY), null);
			}
			
			if (GameLogic.playerThree != null && GameLogic.playerThree.isInWarp()) {
				Warp w = GameLogic.playerThree.getEntryWarp();
				int x, y;
				if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX + 1, w.mapRelY))) {
					x = Math.round(w.useX + 16f);
					y = Math.round(w.useY);
				} else if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX - 1, w.mapRelY))) {
					x = Math.round(w.useX - 16f);
					y = Math.round(w.useY);
				} else if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX, w.mapRelY + 1))) {
					x = Math.round(w.useX);
					y = Math.round(w.useY + 16f);
				} else if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX, w.mapRelY - 1))) {
					x = Math.round(w.useX);
					y = Math.round(w.useY - 16f);
				} else {
					x = Math.round(w.useX);
					y = Math.round(w.useY);
				}
				g2D.drawImage(warpLock, x, y, null);
				w = GameLogic.playerThree.getDestinationWarp();
				g2D.drawImage(warpLock, Math.round(w.useX), Math.round(w.useY), null);
			}
			
			if (GameLogic.playerFour != null && GameLogic.playerFour.isInWarp()) {
				Warp w = GameLogic.playerFour.getEntryWarp();
				int x, y;
				if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX + 1, w.mapRelY))) {
					x = Math.round(w.useX + 16f);
					y = Math.round(w.useY);
				} else if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX - 1, w.mapRelY))) {
					x = Math.round(w.useX - 16f);
					y = Math.round(w.useY);
				} else if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX, w.mapRelY + 1))) {
					x = Math.round(w.useX);
					y = Math.round(w.useY + 16f);
				} else if (Warp.canWarpsCombine(w, warpAt(w.colorID, w.mapRelX, w.mapRelY - 1))) {
					x = Math.round(w.useX);
					y = Math.round(w.useY - 16f);
				} else {
					x = Math.round(w.useX);
					y = Math.round(w.useY);
				}
				g2D.drawImage(warpLock, x, y, null);
				w = GameLogic.playerFour.getDestinationWarp();
				g2D.drawImage(warpLock, Math.round(w.useX), Math.round(w.useY), null);
			}
		}
		
		/** The warp of that colour in cell (x, y), or null for a neighbour past the map's edge. */
		private Warp warpAt(byte colorID, int x, int y) {
			Warp[][] warps = GameLogic.currentMap.warps[colorID];
			// The bounds test runs on the column array first and then on that column's length, so
			// cells past the edge yield null instead of throwing.
			return x < 0 || y < 0 || x >= warps.length || y >= warps[x].length ? null : warps[x][y];
		}
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		switch (keyCode) {
			case KeyEvent.VK_ENTER:
				// Enter only acts once the game is won. A network client also reports completion.
				if (GameLogic.gameWon) {
					running = false;
					cleanup();
					// Sent only after cleanup() has cleared currentInstance, so the server's answer
					// (NetplayClient.endGame) does not switch the scene a second time.
					if (NetplayClient.running) {
						NetplayClient.sendGameComplete();
					}
					GameLogic.cleanup();
				}
				break;
			// Pausing is local only, so it is refused while the netplay client runs.
			case KeyEvent.VK_ESCAPE:
				if (NetplayClient.running) {
					break; //Cannot pause network games.
				}
				GameLogic.paused = !GameLogic.paused;
				SoundPlayer.playSound(Sound.PAUSE);
				
				if (GameLogic.paused) {
					PAUSE_FRAME.setCenteredBounds(this);
					// Index 0 puts the frame at the top of the Swing z-order, so it paints over
					// the map panel.
					add(PAUSE_FRAME, 0);
					System.out.println(PAUSE_FRAME.getBounds());
					validate();
				} else {
					remove(PAUSE_FRAME);
				}
				break;
			case KeyEvent.VK_F1:
				drawDebug = !drawDebug;
				break;
			case KeyEvent.VK_F2:
				takeScreenshot();
				break;
			case KeyEvent.VK_F3:
				// Spawns a Starman at the map origin on demand.
				new Starman(0, 0).spawn();
				break;
			case KeyEvent.VK_F4:
				// The scene is moved to the windowed frame before switching the mode. F5 does the
				// reverse. Each key does nothing if the display is already in the target mode.
				if (s.isFullscreen()) {
					s.fullScreenFrame.remove(this);
					s.windowFrame.add(this);
					s.windowFrame.validate();
					s.setWindowed();
				}
				break;
			case KeyEvent.VK_F5:
				if (!s.isFullscreen()) {
					s.windowFrame.remove(this);
					s.fullScreenFrame.add(this);
					s.fullScreenFrame.validate();
					s.setFullscreen(mode);
				}
				break;
			case KeyEvent.VK_F9:
				// setGameScale multiplies 1024x768: 0.625 gives 640x480, 0.78125 gives 800x600 and
				// 1 gives 1024x768.
				setGameScale(0.625);
				break;
			case KeyEvent.VK_F10:
				setGameScale(0.78125);
				break;
			case KeyEvent.VK_F11:
				setGameScale(1d);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		// The scene acts on key presses only. Releases and typed keys are marked consumed.
		e.consume();
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		e.consume();
	}
	
	private void takeScreenshot() {
		try {
			// Paints the map panel into a map-sized image. In windowed mode the renderer applies
			// windowScale here too, so at 0.625 the picture fills only the top-left 62.5 %. If
			// GameLogic is not running, the image stays blank.
			BufferedImage screenshot = new BufferedImage(GameLogic.currentMap.MAP_WIDTH, GameLogic.currentMap.MAP_HEIGHT, BufferedImage.TYPE_INT_ARGB);
			centeringPanel.paint(screenshot.createGraphics());
			ImageIO.write(screenshot, "png", new File("res/screenshots/" + GameLogic.currentMap.mapName + "_" + screenshotName + ".png"));
			// The counter advances only after a successful write, so a failed save reuses the same
			// name next time.
			screenshotName++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops whichever track is playing (the victory music once the game is won), detaches this
	 * scene's key listener, and clears currentInstance and running so both threads end. It then
	 * switches to the menu.
	 */
	public void cleanup() {
		if (GameLogic.gameWon) {
			SoundPlayer.stopVictoryMusic();
		} else {
			SoundPlayer.stopMusic();
		}
		//Threads stop themselves by detecting that this scene is no longer running.
		
		w.removeKeyListener(this);
		fs.removeKeyListener(this);
		
		currentInstance = null;
		
		running = false; // Tells render-loop-thread that it is time to stop.
		
		// Nulled so a paint still in progress skips eye candy.
		eyeCandyGenerator = null;
		
		// A netplay game returns to the panel it came from. Otherwise a new menu is built from the
		// saved menu paint and player options.
		s.switchScene(prevPanel != null ? new MenuScene(prevPanel) : new MenuScene(menuBackground, GameLogic.playerOptions));
	}
	
	/**
	 * Stores the scale that MapRenderer applies in windowed mode and resizes the window to match.
	 * For example, 0.78125 gives a preferred size of (int)800.0 by (int)600.0, and pack then
	 * refits the window.
	 */
	public void setGameScale(double windowScale) {
		this.windowScale = windowScale;
		setPreferredSize(new Dimension((int)(1024 * windowScale), (int)(768 * windowScale)));
		s.windowFrame.pack();
	}
}
