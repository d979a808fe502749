package com.melsalia;

import com.melsalia.entity.AI;
import com.melsalia.entity.EditableEntity;
import com.melsalia.entity.Entity;
import com.melsalia.entity.FireballBar;
import com.melsalia.entity.Player;
import com.melsalia.entity.Rotodisc;
import com.melsalia.entity.Team;
import com.melsalia.gui.PlayerOptions;
import com.melsalia.io.MapIO;
import com.melsalia.map.AnimatedTile;
import com.melsalia.map.Map;
import com.melsalia.map.PhysicalTile;
import com.melsalia.map.Platform;
import com.melsalia.map.TileType;
import com.melsalia.map.Warp;
import com.melsalia.map.interactivetiles.AbstractOnOffBlock;
import com.melsalia.modes.GameMode;
import com.melsalia.net.server.NetplayServer;
import com.melsalia.options.OptionsHandlerBean;
import com.melsalia.particle.Particle;
import com.melsalia.sound.SoundPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Handles all the logic of the game, acts as a middle man between the rendering engine
 *  and the controls from the user
 */
public class GameLogic {
	
	private static OptionsHandlerBean options;
	
	//***FLAG VARIABLES***\\
	public static volatile boolean running;
	
	//***TIMED VARIABLES***\\
	private static long frameDelay = 16;
	
	//***ENGINE VARIABLES***\\
	
	//the game is now showing the end game screen
	public static boolean gameWon = false;
	
	//the next entity id
	private static AtomicInteger entityCounter = new AtomicInteger();
	
	//list of active updatable objects in the current frame
	public static HashMap<Integer,Entity> entities = new HashMap<Integer,Entity>();
	public static Set<Updatable> updatables = new CopyOnWriteArraySet<Updatable>();
	
	public static List<Entity> mapEntities = new Vector<Entity>();
	public static List<Updatable> mapUpdatables = new Vector<Updatable>();
	
	public static List<Particle> particles = new Vector<Particle>();
	
	//contains a collection of map and physics data (PhysicalTiles/others)
	public static Map currentMap = null;
	
	/* ***ENGINE THREADS*** */
	private static volatile Thread updateThread;
	private static volatile Thread collisionThread;
	
	//***PLAYER VARIABLES***\\
	public static PlayerOptions[] playerOptions;
	
	// players, the player variables always correspond to number assigned upon
	// construction, E.X. "playerOne" always represents player 1
	public static Player playerOne = null; // red
	public static Player playerTwo = null; // green
	public static Player playerThree = null; // yellow
	public static Player playerFour = null; // blue

	public static int[] playerOneControls = null;
	public static int[] playerTwoControls = null;
	public static int[] playerThreeControls = null;
	public static int[] playerFourControls = null;
	
	//slows down the game, elements have their normal speed multiplied by this variable
	public static double speedMultiplier = 1.0;
	
	//***FIELD VARIABLES***\\
	
	//random generator, just for generating spawn blocks
	public static Random random = new Random();
	
	/**
	 * these tiles will be used for retrieving all the foreground solidity types,
	 * the actual tiles used are in currentMap.iTiles
	 */
	public static PhysicalTile[][] usePTiles = new PhysicalTile[Map.DEF_REL_WIDTH][Map.DEF_REL_HEIGHT];
	public static GameMode gamemode;
			
	//timer used for delayed actions
	protected static ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(32);
	protected static Hashtable<Runnable,ScheduledFuture<?>> timerFutureActions = new Hashtable<Runnable,ScheduledFuture<?>>();
	
	//paused = the game is not running via frozen within the thread
	protected static boolean paused = false;
	
	/** Loads in the increasingly complicated engine data with two maps, front map and back map,
	 *  and collision map, uses the map controls to generate elements. This is for a map that
	 *  needs to be loaded.
	 *  @param networkMode true for if this is a game that happens across the network, false
	 *  otherwise
	 */
	public static void start(final String mapName, boolean networkMode, final String texturePackName, GameMode mode, PlayerOptions[] playerOptions) {
		// If the map cannot be loaded, the error is logged and no game loop is started.
		try {
			//load the map from the maps folder
			start(MapIO.loadMap(new File("res/maps/"+mapName+".map"),false), networkMode, texturePackName, mode, playerOptions);
		} 
		catch (FileNotFoundException ex) {
			Logger.getLogger(GameLogic.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(GameLogic.class.getName()).log(Level.SEVERE, null, ex);
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(GameLogic.class.getName()).log(Level.SEVERE, null, ex);
		} catch (SMWException ex) {
			Logger.getLogger(GameLogic.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/** Loads in the increasingly complicated engine data with two maps, front map and back map,
	 *  and collision map, uses the map controls to generate elements. This is for an already
	 *  loaded map data/parsed map.
	 *  @param networkMode true for if this is a game that happens across the network, false
	 *  otherwise
	 */
	public static void start(Map map, boolean networkMode, final String texturePackName, GameMode mode, PlayerOptions[] playerOptions) {
		// Numbering starts again at 0, so a netplay server and its clients give the match's
		// entities the same IDs.
		entityCounter = new AtomicInteger();
		gamemode = mode;
		gameWon = false;
		
		try {
			options = Utility.loadConfig();
		} catch (FileNotFoundException ex) {
			options = Utility.getDefaultConfig();
		}
		
		GameLogic.playerOptions = playerOptions;
		
		try {
			currentMap = map;
			// The grid is resized to the map's cell dimensions. The loops below index it with the
			// layer and warp array indices, so those arrays must not be larger than REL_WIDTH by
			// REL_HEIGHT.
			usePTiles = new PhysicalTile[currentMap.REL_WIDTH][currentMap.REL_HEIGHT];
			
			for(int x = 0; x < currentMap.iTiles.length; x++) {
				for(int y = 0; y < currentMap.iTiles[0].length; y++) {
					if(currentMap.iTiles[x][y] != null) {
						updatables.add(currentMap.iTiles[x][y]);
					}
				}
			}
			
			for(int l = 0; l < currentMap.tilesBackground.size(); l++) {
				for(int x = 0; x < currentMap.tilesBackground.get(l).length; x++) {
					for(int y = 0; y < currentMap.tilesBackground.get(l)[x].length; y++) {
						if (currentMap.tilesBackground.get(l)[x][y] != null &&
								currentMap.tilesBackground.get(l)[x][y].getUnclonedGraphicTile() instanceof AnimatedTile) {
							AnimatedTile a = (AnimatedTile)currentMap.tilesBackground.get(l)[x][y].getUnclonedGraphicTile();
							updatables.add(a);
						}
					}
				}
			}
			
			for(int l = 0; l < currentMap.tilesForeground.size(); l++) {
				for(int x = 0; x < currentMap.tilesForeground.get(l).length; x++) {
					for(int y = 0; y < currentMap.tilesForeground.get(l)[x].length; y++) {
						if (currentMap.tilesForeground.get(l)[x][y] != null &&
								currentMap.tilesForeground.get(l)[x][y].getUnclonedGraphicTile() instanceof AnimatedTile) {
							AnimatedTile a = (AnimatedTile)currentMap.tilesForeground.get(l)[x][y].getUnclonedGraphicTile();
							updatables.add(a);
						}
					}
				}
			}

			// Map entities go into mapEntities and mapUpdatables, not into entities. What is added
			// is the result of clone(), not the map's own objects. Multi-part entities add each
			// member first and the parent last.
			for (EditableEntity e : currentMap.mapEntities) {
				//if the entity created by an editable entity has multiple members (e.g. rotodisc/firebar)
				//add all of them as updatables
				if (e instanceof Rotodisc) {
					((Rotodisc)e).setDiscsPosition();
					for (Rotodisc.Disc d : ((Rotodisc)e).discs) {
						addMapEntity((Entity)d.clone());
					}
				}
				//same with other updatables
				else if (e instanceof FireballBar) {
					for (FireballBar.BarFireball b : ((FireballBar)e).fireballs) {
						addMapEntity((Entity)b.clone());
					}
				}
				addMapEntity((Entity)e.clone());
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		//make sure the warp pipes are aligned with their screen coordinates
		for(int i = 0; i < currentMap.warps.length; i++) {	
			for(Warp[] array : currentMap.warps[i]) {
				for(Warp w : array) {
					if(w != null) {
						w.useX = w.mapRelX * 32;
						w.useY = w.mapRelY * 32;
					}
				}
			}
		}
		
		//draw over the used physical tiles
		boolean[][] drewSpots = new boolean[currentMap.REL_WIDTH][currentMap.REL_HEIGHT];
		
		// Foreground layers are scanned from the highest index down, and drewSpots lets the first
		// layer with a non-NONE physical tile claim a cell. So a higher-index layer always wins
		// over a lower one for the same cell.
		for(int l = currentMap.tilesForeground.size()-1; l >= 0; l--) {
			for(int x = 0; x < currentMap.tilesForeground.get(l).length; x++) {
				for(int y = 0; y < currentMap.tilesForeground.get(l)[x].length; y++) {
					if(!drewSpots[x][y] && currentMap.tilesForeground.get(l)[x][y] != null &&
							currentMap.tilesForeground.get(l)[x][y].getPhysicalTile() != null &&
							currentMap.tilesForeground.get(l)[x][y].getPhysicalTile().type != TileType.NONE) {
						//use front layers first, then go to back layers, we dont want the back decorative
						//blocks to error out the game
						usePTiles[x][y] = currentMap.tilesForeground.get(l)[x][y].getPhysicalTile();
						drewSpots[x][y] = true;
					}
				}
			}
		}
		
		// Background layers only fill cells that no foreground layer claimed, again with the
		// highest index first. A cell no layer claims stays null, which the rest of the engine
		// treats as empty.
		for(int l = currentMap.tilesBackground.size()-1; l >= 0; l--) {
			for(int x = 0; x < currentMap.tilesBackground.get(l).length; x++) {
				for(int y = 0; y < currentMap.tilesBackground.get(l)[x].length; y++) {
					if(!drewSpots[x][y] && currentMap.tilesBackground.get(l)[x][y] != null &&
							currentMap.tilesBackground.get(l)[x][y].getPhysicalTile() != null &&
							currentMap.tilesBackground.get(l)[x][y].getPhysicalTile().type != TileType.NONE) {
						//use front layers first, then go to back layers, we dont want the back decorative
						//blocks to error out the game
						usePTiles[x][y] = currentMap.tilesBackground.get(l)[x][y].getPhysicalTile();
						drewSpots[x][y] = true;
					}
				}
			}
		}
		
		// This pass must come after both layer passes. Each interactive tile keeps the layered
		// tile beneath it as its hidden tile, and the grid cell is replaced by a fresh INTERACTIVE
		// tile at pixel (x*32, y*32). For example, cell (3,5) becomes a tile at (96,160).
		for(int x = 0; x < currentMap.iTiles.length; x++) {
			for(int y = 0; y < currentMap.iTiles[x].length; y++) {
				if(currentMap.iTiles[x][y] != null) {
					currentMap.iTiles[x][y].setHiddenPTile(usePTiles[x][y]);
					
					usePTiles[x][y] = new PhysicalTile(TileType.INTERACTIVE,PhysicalTile.DEFAULT);
					usePTiles[x][y].translate(x*32, y*32);
					
					// The block's current on value is passed back to setOn, so whatever setOn does
					// for that state runs once the grid cell has been replaced.
					if(currentMap.iTiles[x][y] instanceof AbstractOnOffBlock) {
						((AbstractOnOffBlock)currentMap.iTiles[x][y]).setOn(((AbstractOnOffBlock)currentMap.iTiles[x][y]).on);					
					}
				}
			}
		}
		
		// This runs after the interactive pass, so any cell holding a warp ends up SOLID, even if
		// it held an interactive or non-solid tile. An empty cell gets a new solid tile at x*32,
		// y*32. Warps are indexed [c][x][y], and x,y index usePTiles directly.
		for(int c = 0; c < currentMap.warps.length; c++) {
			for(int x = 0; x < currentMap.warps[c].length; x++) {
				for(int y = 0; y < currentMap.warps[c][x].length; y++) {
					if(currentMap.warps[c][x][y] != null) {
						//all warp element locations are solid
						if(usePTiles[x][y] == null) {
							usePTiles[x][y] = new PhysicalTile(TileType.SOLID,PhysicalTile.DEFAULT);
							usePTiles[x][y].translate(x*32, y*32);
						}
						
						usePTiles[x][y].type = TileType.SOLID;
					}
				}
			}
		}
		
		for(int i = 0; i < currentMap.platforms.size(); i++) {
			final Platform p = currentMap.platforms.get(i);
			updatables.add(p);
			p.resetToZero();
			p.setPathIterator();

			for(int x = 0; x < p.iTiles.length; x++) {
				for(int y = 0; y < p.iTiles[0].length; y++) {
					if (p.iTiles[x][y] != null) {
						updatables.add(p.iTiles[x][y]);
					}
					if (p.gTiles[x][y] instanceof AnimatedTile) {
						AnimatedTile a = (AnimatedTile)p.gTiles[x][y];
						updatables.add(a);
					}
				}
			}
		}
		
		init();
	}
	
	public static int getUniqueEntityID() {
		return entityCounter.getAndIncrement();
	}
	
	//initializes the game after all map data is loaded
	public static void init() {
		// Slots are fixed: index 0 is red, 1 green, 2 yellow, 3 blue. A non-null playerOptions
		// needs at least four elements. numPlayers counts only slots whose TYPE is not "NONE".
		int numPlayers = 0;
		
		if(playerOptions != null) {
			//red team
			if(playerOptions[0] != null && !playerOptions[0].TYPE.equalsIgnoreCase("NONE")) {
				setupPlayerOne(playerOptions[0].SKIN,playerOptions[0].TEAM, playerOptions[0].TYPE);
				numPlayers++;
			}
			
			//green team
			if(playerOptions[1] != null && !playerOptions[1].TYPE.equalsIgnoreCase("NONE")) {
				setupPlayerTwo(playerOptions[1].SKIN,playerOptions[1].TEAM, playerOptions[1].TYPE);
				numPlayers++;
			}
			
			//yellow team
			if(playerOptions[2] != null && !playerOptions[2].TYPE.equalsIgnoreCase("NONE")) {
				setupPlayerThree(playerOptions[2].SKIN,playerOptions[2].TEAM, playerOptions[2].TYPE);
				numPlayers++;
			}
			
			//blue team
			if(playerOptions[3] != null && !playerOptions[3].TYPE.equalsIgnoreCase("NONE")) {
				setupPlayerFour(playerOptions[3].SKIN,playerOptions[3].TEAM, playerOptions[3].TYPE);
				numPlayers++;
			}
		}
		else { //support for debug mode
			setupPlayerOne("0smw.png",Team.RED,"human");
			numPlayers++;
			setupPlayerTwo("0smw.png",Team.GREEN,"human");
			numPlayers++;
		}
		
		
		gamemode.numberOfPlayers(numPlayers);
		
		running = true;
		
		startGameLoop();
	}
	
	/** Utility method to map a PlayerOptions controls to a Player array
	 */
	private static int[] mapControls(PlayerOptions op) {
		// Network players get null controls. Local slots map by PLAYER_NUMBER 0 to 3, and any
		// other number also gets null.
		if(op.TYPE.equalsIgnoreCase("net")) {
			return null;
		}
		switch(op.PLAYER_NUMBER) {
			case 0: return options.getPlayerOneControls().getAllAsArray();
			case 1: return options.getPlayerTwoControls().getAllAsArray();
			case 2: return options.getPlayerThreeControls().getAllAsArray();
			case 3: return options.getPlayerFourControls().getAllAsArray();
			default: return null;
		}
	}
	
	//builds player one
	private synchronized static void setupPlayerOne(String skinName, Team team, String type) {
		int relX = 0, relY = 0;
		PhysicalTile p = null;

		boolean notFoundSpawn = true;
		
		// A random cell is retried until spawnLocs is false there and the cell has no tile solid
		// from above. If no such cell exists, this loops forever. nextDouble() is below 1, so for
		// example REL_WIDTH 20 gives relX in 0..19. The chosen cell becomes pixels relX*32,
		// relY*32.
		while(notFoundSpawn) {
			relX = (int) (random.nextDouble() * currentMap.REL_WIDTH);
			relY = (int) (random.nextDouble() * currentMap.REL_HEIGHT);
			p = usePTiles[relX][relY];

			if(!currentMap.spawnLocs[relX][relY] && (p == null || !p.type.isSolid(Direction.DOWN))) {
				notFoundSpawn = false;
			}
		}
		
		if (type.equalsIgnoreCase("bot")) {
			// A bot is always put on Team.RED here, whatever team was passed. Only human players
			// use the team argument.
			playerOne = new AI(skinName,relX*32,relY*32,Team.RED,gamemode.getStartScore());	
		}
		else {
			int[] controls = GameLogic.playerOptions == null ? options.getPlayerOneControls().getAllAsArray()
					: mapControls(GameLogic.playerOptions[0]);
			playerOne = new Player(skinName,relX*32,relY*32,controls,team,gamemode.getStartScore());	
		}
		
		addEntity(playerOne);
	}
	
	private synchronized static void setupPlayerTwo(String skinName, Team team, String type) {
		int relX, relY;
		PhysicalTile p;
		
		do {
			relX = (int) (random.nextDouble() * currentMap.REL_WIDTH);
			relY = (int) (random.nextDouble() * currentMap.REL_HEIGHT);
			p = usePTiles[relX][relY];
		}
		while(currentMap.spawnLocs[relX][relY] || (p != null && p.type.isSolid(Direction.DOWN))); 
		
		if (type.equalsIgnoreCase("bot")) {
			playerTwo = new AI(skinName,relX*32,relY*32,Team.GREEN,gamemode.getStartScore());
		}
		else {
			int[] controls = GameLogic.playerOptions == null ? options.getPlayerTwoControls().getAllAsArray()
					: mapControls(GameLogic.playerOptions[1]);
			playerTwo = new Player(skinName,relX*32,relY*32,controls,team,gamemode.getStartScore());	
		}
		
		addEntity(playerTwo);
	}
	
	private synchronized static void setupPlayerThree(String skinName, Team team, String type) {
		int relX, relY;
		PhysicalTile p;
		
		do {
			relX = (int) (random.nextDouble() * currentMap.REL_WIDTH);
			relY = (int) (random.nextDouble() * currentMap.REL_HEIGHT);
			p = usePTiles[relX][relY];
		}
		while(currentMap.spawnLocs[relX][relY] || (p != null && p.type.isSolid(Direction.DOWN))); 
		
		if (type.equalsIgnoreCase("bot")) {
			playerThree = new AI(skinName,relX*32,relY*32,Team.YELLOW,gamemode.getStartScore());
		}
		else {
			int[] controls = mapControls(GameLogic.playerOptions[2]);
			playerThree = new Player(skinName,relX*32,relY*32,controls,team,gamemode.getStartScore());	
		}
		
		addEntity(playerThree);
	}
	
	private synchronized static void setupPlayerFour(String skinName, Team team, String type) {
		int relX, relY;
		PhysicalTile p;
		
		do {
			relX = (int) (random.nextDouble() * currentMap.REL_WIDTH);
			relY = (int) (random.nextDouble() * currentMap.REL_HEIGHT);
			p = usePTiles[relX][relY];
		}
		while(currentMap.spawnLocs[relX][relY] || (p != null && p.type.isSolid(Direction.DOWN))); 
		
		if (type.equalsIgnoreCase("bot")) {
			playerFour = new AI(skinName,relX*32,relY*32,Team.BLUE,gamemode.getStartScore());
		}
		else {
			int[] controls = mapControls(GameLogic.playerOptions[3]);
			playerFour = new Player(skinName,relX*32,relY*32,controls,team,gamemode.getStartScore());	
		}
		
		addEntity(playerFour);
	}
	
	/**
	 * Entities are keyed by entityID. Adding a second entity with the same ID replaces the first
	 * in entities only, and the first stays in updatables until it is removed.
	 */
	public static int addEntity(Entity e) {
		entities.put(e.entityID,e);
		updatables.add(e);
		return e.entityID;
	}
	
	/**
	 * Returns -1 for null. Otherwise it returns the ID, even if the entity was not present.
	 */
	public static synchronized int removeEntity(Entity e) {
		if(e == null) {
			return -1;
		}
		
		entities.remove(e.entityID);
		updatables.remove(e);
		return e.entityID;
	}
	
	public synchronized static void addMapEntity(Entity e) {
		mapEntities.add(e);
		mapUpdatables.add(e);
	}
	
	public synchronized static void removeMapEntity(Entity e) {
		mapEntities.remove(e);
		mapUpdatables.remove(e);
	}
	
	/**
	 * True only when the entity is in both entities and updatables.
	 */
	public synchronized static boolean contains(Entity e) {
		return entities.containsKey(e.entityID) && updatables.contains(e);
	}
	
	/**
	 * Builds a new set on every call. Players that are null or not alive are left out.
	 */
	public synchronized static Set<Player> getActivePlayers() {
		HashSet<Player> players = new HashSet<Player>();
		
		if(playerOne != null && playerOne.isAlive()) {
			players.add(playerOne);
		}
		if(playerTwo != null && playerTwo.isAlive()) {
			players.add(playerTwo);
		}
		if(playerThree != null && playerThree.isAlive()) {
			players.add(playerThree);
		}
		if(playerFour != null && playerFour.isAlive()) {
			players.add(playerFour);
		}
		
		return players;
	}
	
	/** Plays the win music and sets the gameWon variable to true
	 *  to display the win screen in the renderer
	 */
	public static void reportVictory() {

		// Victory music only plays when no netplay server is running, but gameWon is set in either
		// case.
		if(!NetplayServer.running) {
			SoundPlayer.stopMusic();
			
			File musicFile = new File("res/music/game/default/stageclear.wav");
			SoundPlayer.playVictoryMusic(musicFile);
		}
                
        gameWon = true;
	}
	
	public static void startGameLoop() {
		collisionThread = new Thread(null, new Runnable() {
			
			public void run() {
				long startTime = System.currentTimeMillis();
				long totalTime = startTime;

				while(running) {
					// timePassed is the milliseconds since the previous pass. totalTime advances
					// by exactly that amount, so no time is counted twice.
					long timePassed = System.currentTimeMillis()-totalTime;
					totalTime += timePassed;
					
					if(paused) {
						continue;
					}
					
					try {
						for(Entity e : entities.values()) {
							// Dead players skip their own collision and reaction, but they still
							// appear in entities.values() passed to the other entities'
							// reactionLogic.
							if(e instanceof Player && !((Player)e).isAlive()) {
								continue;
							}
							e.collisionLogic();
							e.reactionLogic(entities.values());
							e.reactionLogic(mapEntities);
						}
						
						for(Entity e : mapEntities) {
							e.collisionLogic();
							e.reactionLogic(entities.values());
							e.reactionLogic(mapEntities);
						}
					}
					catch(ConcurrentModificationException e) {
						continue;
					}

					try {
						Thread.sleep(frameDelay);
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		},"collision thread");
		
		updateThread = new Thread(null, new Runnable() {
			
			public void run() {
				long startTime = System.currentTimeMillis();
				long totalTime = startTime;

				while(running) {
					long timePassed = System.currentTimeMillis()-totalTime;
					totalTime += timePassed;
					
					if(paused) {
						try {
							Thread.sleep(frameDelay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					
					// If update throws ConcurrentModificationException, that frame is dropped. Its
					// timePassed is lost because totalTime has already advanced.
					try {
						update(timePassed);
					}
					catch(ConcurrentModificationException e) {}

					try {
						Thread.sleep(frameDelay);
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		},"update thread");
		
		// Both threads loop only while running is true, which init sets before calling this
		// method. Setting running to false ends each loop at its next check.
		collisionThread.start();
		updateThread.start();
	}
	
	/**
	 * update holds the same class lock as removeEntity, addMapEntity and removeMapEntity, so those
	 * calls from other threads wait for a whole frame. updatables is copy-on-write and never
	 * throws while iterating. mapUpdatables is a Vector and can throw, in which case the netplay
	 * update is skipped for that frame.
	 */
	public synchronized static void update(long timePassed) {
		try {
			for(Updatable u : updatables) {
				u.update(timePassed);
			}
			for(Updatable u : mapUpdatables) {
				u.update(timePassed);
			}
		}
		catch(ConcurrentModificationException e) {
			return;
		}
		
		if(NetplayServer.running) {
			NetplayServer.update();
		}
	}

	/** Start a certain amount of time that the game is in a "fast" state 
	 *  ie. over the course of a certain amount of milliseconds the game
	 *  speed is altered by the desired speed multiplier
	 */
	public static void startSpeedTimer(long duration, final double newSpeed) {
		// The reset sets the speed to 1.0, not to the previous value. With overlapping timers, the
		// first one to expire resets the speed.
		speedMultiplier = newSpeed;
		startDelayedAction(duration, new Runnable() {
			public void run() {
				GameLogic.speedMultiplier = 1.0;
			}
		});
	}
	
	//utility method to start a delayed action
	public static void startDelayedAction(long delay, Runnable action) {
		// Actions are keyed by the Runnable itself. Scheduling the same Runnable twice overwrites
		// the stored future, and only the latest one can then be cancelled. One-shot entries are
		// not removed when they run, so containsDelayedAction stays true until removeDelayedAction
		// is called.
		timerFutureActions.put(action,timer.schedule(action, delay, TimeUnit.MILLISECONDS));
	}
	
	/** Starts a repeating delayed action, which repeats endlessly until removed
	 */
	public static void startDelayedRepeatingAction(long delay, Runnable action) {
		// The first run comes after delay, and then one run every delay milliseconds.
		timerFutureActions.put(action,timer.scheduleAtFixedRate(action, delay, delay, TimeUnit.MILLISECONDS));
	}
	
	public static boolean containsDelayedAction(Runnable action) {
		return timerFutureActions.get(action) != null;
	}
	
	/** Removes a timed action, usually the parameter is something that has been passed
	 *  previously into the startDelayedAction method, thus the given runnable matches
	 *  to a value in the future actions list
	 */
	public static void removeDelayedAction(Runnable action) {
		ScheduledFuture<?> toRemove = timerFutureActions.get(action);
		if(toRemove != null) {
			// cancel(false) does not interrupt an execution that is already running.
			System.out.println("Removed action: "+toRemove.cancel(false));
		}
		timerFutureActions.remove(action);
	}
	
	/** Cleans up the current map and other game data, returning it to the
	 *  same state as it originally was before starting the game
	 */
	public synchronized static void cleanup() {
		// A frame in progress ends first. The threads stop at their next check of running and are
		// not joined. Actions still scheduled on the old timer (bot decisions, respawns, launches)
		// are cancelled with it, so none of them reaches the next game.
		running = false;
		options = null;
		
		running = false;
                
        gameWon = false;

		paused = false;

		//***entity variables***\\
		entityCounter = new AtomicInteger();
		
		//list of active updatable objects in the current frame
		entities = new HashMap<Integer,Entity>();
		updatables = new CopyOnWriteArraySet<Updatable>();
		
		mapEntities = new Vector<Entity>();
		mapUpdatables = new Vector<Updatable>();
		
		particles = new Vector<Particle>();
		
		//contains a collection of map and physics data (PhysicalTiles/others)
		currentMap = null;
		
		//*engine threads*//
		updateThread = null;
		collisionThread = null;
		
		//player variables
		playerOptions = null;
		// players, the player variables always correspond to numbers
		// E.X. "playerOne" always represents player 1
		playerOne = null; // red team
		playerTwo = null; // green team
		playerThree = null; // yellow team
		playerFour = null; // blue team

		playerOneControls = null;
		playerTwoControls = null;
		playerThreeControls = null;
		playerFourControls = null;
		
		//slows down the game, elements have their normal speed multiplied by this variable
		speedMultiplier = 1.0;
		
		//***FIELD VARIABLES***\\
		
		//random generator, just for generating spawn blocks
		random = new Random();
		
		/*
		 * these tiles will be used for retrieving all the foreground solidity types,
		 * the actual tiles used are in currentMap.iTiles
		 */
		usePTiles = new PhysicalTile[Map.DEF_REL_WIDTH][Map.DEF_REL_HEIGHT];
		gamemode = null;
		
		//timer used for delayed actions
		timer.shutdownNow();
		timer = new ScheduledThreadPoolExecutor(32);
		timerFutureActions = new Hashtable<Runnable,ScheduledFuture<?>>();
	}
}
