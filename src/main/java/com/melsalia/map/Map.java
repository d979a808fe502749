package com.melsalia.map;

import com.melsalia.entity.EditableEntity;
import com.melsalia.entity.KuriboShoe;
import com.melsalia.entity.Spring;
import com.melsalia.entity.ThrowBox;
import com.melsalia.leveleditor.LevelEditorScene;
import com.melsalia.map.interactivetiles.AbstractOnOffBlock;
import com.melsalia.map.interactivetiles.BlueThrowBlock;
import com.melsalia.map.interactivetiles.BrickBlock;
import com.melsalia.map.interactivetiles.ClearItemBlock;
import com.melsalia.map.interactivetiles.GrayThrowBlock;
import com.melsalia.map.interactivetiles.QuestionBlock;
import com.melsalia.map.interactivetiles.RedThrowBlock;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.imageio.ImageIO;
import javax.swing.undo.StateEditable;

/**
 * A level's tiles, warps, platforms and entities. It is saved through Java serialization and
 * snapshotted for Swing undo through StateEditable. Grid arrays are indexed [x][y] in tile units.
 */
public class Map implements Serializable, StateEditable {
	
	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = -4689424233981078135L;
	
	//default map size in pixels
	public static final int DEF_MAP_WIDTH = 1024, DEF_MAP_HEIGHT = 768;
	public static final byte TILE_SIZE = 32;
	/**
	 * 1024 / 32 = 32 and 768 / 32 = 24, which match the 32 x 24 size that the no-argument
	 * constructor uses.
	 */
	public static int DEF_REL_WIDTH = DEF_MAP_WIDTH / TILE_SIZE;
	public static int DEF_REL_HEIGHT = DEF_MAP_HEIGHT / TILE_SIZE;
	
	//the size of the current map (MAP_WIDTH/MAP_HEIGHT in pixels, REL_WIDTH/REL_HEIGHT in tiles)
	public final int MAP_WIDTH, MAP_HEIGHT, REL_WIDTH, REL_HEIGHT;
	
	/*
	 * some map design parameters
	 */
	public static final transient byte MAX_LAYERS = 9; //most layers we allow
	public static final transient byte MAP_CONSTANT = -1; //depth of map
	
	
	public static final transient String[] MUSIC_CATEGORIES = { "overworld", "underground", "underwater", "castle", "athletic", "ghost house", "bonus", "boss battle", "desert", "clouds", "winter" }; //valid music categories
	
	/*
	 * strings associated with each eye candy type in the map's eyeCandyValues field
	 */
	
	public static final transient String CLOUD = "cloud";
	public static final transient String FISH = "fish";
	public static final transient String LEAF = "leaf";
	public static final transient String GHOST = "ghost";
	public static final transient String BUBBLE = "bubble";
	public static final transient String RAIN = "rain";
	public static final transient String SNOW = "snow";
	
	//name of the level, as well as the creator
	public String mapName, creatorName;
	
	//specific song and music category to be played
	public String specificSong;
	/**
	 * Index 0, so a new map starts in the "overworld" category.
	 */
	public String musicCategory = MUSIC_CATEGORIES[0];
	
	public transient BufferedImage background; //the actual background
	public String backgroundName; //string referring to the name of the background image in our files (so it can be restored easily)
	
	public Color bgColor; //background color to use
	
	public LinkedList<OrderedTile[][]> tilesBackground;
	public LinkedList<OrderedTile[][]> tilesForeground; //array/layer of foreground tiles
	public InteractiveTile[][] iTiles; //interactive tiles (like coin boxes) are treated differently from a normal PhysicalTile
	public boolean[][] spawnLocs; //denotes whether the player can spawn there
	
	/**
	 * Indexed [colorID][x][y], with one full grid per entry of Warp.COLOR_IDS.
	 */
	public Warp[][][] warps; //warping system; first index refers to the warp's color ID (YELLOW, RED, etc.)
	
	//this HashMap holds the value of each eye candy type (0 = off)
	public HashMap<String, Float> eyeCandyValues;
	
	//all platforms and moving platforms (if any) on the map
	public LinkedList<Platform> platforms;
	
	public LinkedList<EditableEntity> mapEntities; //entities on the map that are themselves items, hazards, etc.
	
	public static final String KILL_TILE = "killtile", SLIPPERY_TILE = "slippery";
	
	public static final String WARP = "warp", BRICKS = "bricks", ITEM = "items", THROW = "throwblocks", ONOFF = "onoff",
			PLATFORMS = "platforms", HAZARDS = "hazards", MAPITEMS = "mapitems";
	
	public transient HashSet<String> metadata;
	
	/**
	 * Stands for an empty cell in the undo state, where Hashtable takes no null.
	 */
	private static final Object EMPTY = new Object();
	
	public Map() {
		// Gives 32 x 24 tiles, or 1024 x 768 pixels, the same as the DEF_ sizes.
		this(DEF_REL_WIDTH, DEF_REL_HEIGHT);
	}

	public Map(int widthInTiles, int heightInTiles) {
		REL_WIDTH = widthInTiles;
		REL_HEIGHT = heightInTiles;
		
		// Pixel size is derived once from the tile count. For example, 40 tiles give 40 * 32 =
		// 1280 pixels. These fields are final, so the grids never change size after construction.
		MAP_WIDTH = REL_WIDTH * TILE_SIZE;
		MAP_HEIGHT = REL_HEIGHT * TILE_SIZE;
		
		mapName = "Untitled Map"; //default map name
		creatorName = "Anonymous";
		backgroundName = "Overworld/JunosatoRyu1.png"; //default background for a new map
		bgColor = Color.BLUE;
		
		tilesBackground = new LinkedList<OrderedTile[][]>();
		// Each tile list starts with exactly one layer.
		tilesBackground.add(new OrderedTile[REL_WIDTH][REL_HEIGHT]);
		
		tilesForeground = new LinkedList<OrderedTile[][]>();
		tilesForeground.add(new OrderedTile[REL_WIDTH][REL_HEIGHT]);
		
		iTiles = new InteractiveTile[REL_WIDTH][REL_HEIGHT];
		platforms = new LinkedList<Platform>();
		spawnLocs = new boolean[REL_WIDTH][REL_HEIGHT];
		
		warps = new Warp[Warp.COLOR_IDS.length][REL_WIDTH][REL_HEIGHT];
		
		mapEntities = new LinkedList<EditableEntity>();
		
		eyeCandyValues = new HashMap<String, Float>();
		setDefaults(eyeCandyValues);
	}
	
	public static void setDefaults(HashMap<String, Float> hm) {
		//at the start, all eye candy should be turned off
		hm.put(Map.CLOUD, 0f);
		hm.put(Map.FISH, 0f);
		hm.put(Map.LEAF, 0f);
		hm.put(Map.GHOST, 0f);
		hm.put(Map.BUBBLE, 0f);
		hm.put(Map.RAIN, 0f);
		hm.put(Map.SNOW, 0f);
	}

	public BufferedImage getBackground() {
		try {
			// This reads from disk on every call. It returns null when no name is set, when the
			// file cannot be read, or when ImageIO finds no reader for it.
			return backgroundName != null ? ImageIO.read(new File("res/gfx/backgrounds/" + backgroundName)) : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns an ArrayList of all the warps with this ID in the map.
	 * @param w The warp whose ID is queried.
	 * @return An ArrayList of all warps with the given ID.
	 */
	public ArrayList<Warp> getWarpsByID(Warp w) {
		ArrayList<Warp> toReturn = new ArrayList<Warp>();
		// Only warps of the same color are searched. Locked warps are left out, and a warp that
		// can combine with w is returned in its combined form.
		Warp[][] temp = warps[w.colorID];
		
		for (Warp[] array : temp)
			for (Warp warp : array)
				if (warp != null && !warp.isLocked())
					if (Warp.canWarpsCombine(w, warp))
						toReturn.add(Warp.getCombinedWarp(w, warp));
					else
						toReturn.add(warp);
		
		return toReturn;
	}

	/**
	 * Returns a randomized Warp with the same ID as the one given, but possibly of a different type.
	 * @param w The warp whose ID will be queried.
	 * @return A warp with the same color as w.
	 */
	public Warp getRandomWarpByID(Warp w) {
		ArrayList<Warp> warps = getWarpsByID(w);
		Warp toReturn = w;
		
		// Keeps drawing random picks while the pick could still combine with w and is unlocked.
		// Since getWarpsByID skips locked warps, a draw ends only on a warp that does not combine
		// with w.
		while (Warp.canWarpsCombine(w, toReturn) && !toReturn.isLocked())
			toReturn = warps.get((int) (Math.random() * warps.size()));
		
		Warp combine = getCombiningWarp(toReturn);
		if (combine != null)
			toReturn = Warp.getCombinedWarp(toReturn, combine);
		
		return toReturn;
	}

	public Warp getCombiningWarp(Warp w1) {
		Warp toReturn = null;
		Warp[][] temp = warps[w1.colorID];
		
		// The break leaves only the inner loop. A match found in a later column therefore replaces
		// one found earlier.
		for (Warp[] array : temp)
			for (Warp w2 : array)
				if (Warp.canWarpsCombine(w1, w2) && !w1.equals(w2)) {
					toReturn = w2;
					break;
				}
		
		return toReturn;
	}
	
	@Override
	public String toString() {
		return mapName + " by " + creatorName;
	}
	
	public String getMapName() {
		return mapName;
	}

	/**
	 * Each tag is added at most once, because the set drops duplicates and each scan stops at its
	 * first hit. Foreground and background layers are scanned separately.
	 */
	public HashSet<String> createMetadata() {
		HashSet<String> meta = new HashSet<String>();
		
		killTileSearch:
		for (OrderedTile[][] array2D : tilesForeground)
			for (OrderedTile[] array : array2D) 
				for (OrderedTile ot : array)
					if (ot != null && ot.getPhysicalTile() != null) {
						TileType t = ot.getPhysicalTile().type;
						if (t == TileType.KILL || t == TileType.KILLBOTTOM || t == TileType.KILLBOTTOM_SLIPPERY || t == TileType.KILLLEFT ||
								t == TileType.KILLLEFT_SLIPPERY || t == TileType.KILLRIGHT || t == TileType.KILLRIGHT_SLIPPERY || t == TileType.KILLTOP) {
							meta.add(KILL_TILE);
							break killTileSearch;
						}
					}
		
		slipperyTileSearch:
		for (OrderedTile[][] array2D : tilesForeground)
			for (OrderedTile[] array : array2D) 
				for (OrderedTile ot : array)
					if (ot != null && ot.getPhysicalTile() != null) {
						TileType t = ot.getPhysicalTile().type;
						if (t == TileType.SLIPPERY || t == TileType.FALLTHROUGH_SLIPPERY) {
							meta.add(SLIPPERY_TILE);
							break slipperyTileSearch;
						}
					}
		
		killTileSearch:
		for (OrderedTile[][] array2D : tilesBackground)
			for (OrderedTile[] array : array2D) 
				for (OrderedTile ot : array)
					if (ot != null && ot.getPhysicalTile() != null) {
						TileType t = ot.getPhysicalTile().type;
						if (t == TileType.KILL || t == TileType.KILLBOTTOM || t == TileType.KILLBOTTOM_SLIPPERY || t == TileType.KILLLEFT ||
								t == TileType.KILLLEFT_SLIPPERY || t == TileType.KILLRIGHT || t == TileType.KILLRIGHT_SLIPPERY || t == TileType.KILLTOP) {
							meta.add(KILL_TILE);
							break killTileSearch;
						}
					}
		
		slipperyTileSearch:
		for (OrderedTile[][] array2D : tilesBackground)
			for (OrderedTile[] array : array2D) 
				for (OrderedTile ot : array)
					if (ot != null && ot.getPhysicalTile() != null) {
						TileType t = ot.getPhysicalTile().type;
						if (t == TileType.SLIPPERY || t == TileType.FALLTHROUGH_SLIPPERY) {
							meta.add(SLIPPERY_TILE);
							break slipperyTileSearch;
						}
					}
		
		warpSearch:
		for (Warp[][] warp2D : warps)
			for (Warp[] warparray : warp2D)
				for (Warp warp : warparray)
					if (warp != null) {
						meta.add(WARP);
						break warpSearch;
					}
		
		// Empty cells are null, and null fails every instanceof test, so they add nothing.
		for (InteractiveTile[] t : iTiles) {
			for (InteractiveTile it : t) {
				if (it instanceof BrickBlock)
					meta.add(BRICKS);
				else if (it instanceof QuestionBlock || it instanceof ClearItemBlock)
					meta.add(ITEM);
				else if (it instanceof BlueThrowBlock || it instanceof RedThrowBlock || it instanceof GrayThrowBlock)
					meta.add(THROW);
				else if (it instanceof AbstractOnOffBlock)
					meta.add(ONOFF);
			}
		}
		
		if (platforms.size() > 0)
			meta.add(PLATFORMS);
		
		for (EditableEntity e : mapEntities) {
			// Any entity that is not a shoe, spring or throw box counts as a hazard.
			if (e instanceof KuriboShoe || e instanceof Spring || e instanceof ThrowBox)
				meta.add(MAPITEMS);
			else
				meta.add(HAZARDS);
		}
		
		// Tags entered by the user in the editor are merged in with the derived ones.
		if (LevelEditorScene.userTags != null)
			for (String s : LevelEditorScene.userTags) {
				meta.add(s);
			}

		return meta;
	}

	/**
	 * Currently has no effect.
	 */
	public void setEyeCandy(int value, int index) {
	}

	/**
	 * A new OrderedTile holding the same parts, or EMPTY for an empty cell. The editor empties and
	 * retypes tiles in place, so the state keeps the parts rather than the tile itself.
	 */
	private static Object stateOf(OrderedTile tile) {
		return tile != null ? new OrderedTile(tile.getUnclonedGraphicTile(), tile.getPhysicalTile()) : EMPTY;
	}
	
	@Override
	public void storeState(Hashtable<Object, Object> state) {
		state.put("mapName", mapName);
		state.put("creatorName", creatorName);
		// Hashtable rejects null values, so optional fields are simply left out; when restoring, a
		// missing key leaves the current value in place. Empty cells are stored as EMPTY, so that
		// undo empties a cell again.
		if (specificSong != null)
			state.put("specificSong", specificSong);
		state.put("musicCategory", musicCategory);
		if (background != null)
			state.put("background", background);
		state.put("backgroundName", backgroundName);
		state.put("bgColor", bgColor);
		
		// Keys are space-separated and hold the layer or id first, then x and y. For example, "tbg
		// 0 3 5" is background layer 0, tile (3, 5). restoreState parses them by position.
		for (int x = 0; x < REL_WIDTH; x++) {
			for (int y = 0; y < REL_HEIGHT; y++) {
				for (int layer = 0; layer < tilesBackground.size(); layer++) {
					state.put("tbg " + layer + " " + x + " " + y, stateOf(tilesBackground.get(layer)[x][y]));
				}
				for (int layer = 0; layer < tilesForeground.size(); layer++) {
					state.put("tfg " + layer + " " + x + " " + y, stateOf(tilesForeground.get(layer)[x][y]));
				}
				state.put("iTile " + x + " " + y, iTiles[x][y] != null ? iTiles[x][y] : EMPTY);
				state.put("spawnLoc " + x + " " + y, spawnLocs[x][y]);
				for (int id = 0; id < warps.length; id++)
					state.put("warp " + id + " " + x + " " + y, warps[id][x][y] != null ? warps[id][x][y] : EMPTY);
			}
		}
		
		// Eye candy names must not contain spaces, because restoreState takes the name from the
		// second space-separated token.
		for (String s : eyeCandyValues.keySet())
			state.put("ecv " + s, eyeCandyValues.get(s));
		
		for (int plat = 0; plat < platforms.size(); plat++)
			state.put("plat " + plat, platforms.get(plat));
		
		for (int entity = 0; entity < mapEntities.size(); entity++)
			state.put("mapEnt " + entity, mapEntities.get(entity));
		
		if (metadata != null)
			state.put("metadata", metadata);
	}

	@Override
	public void restoreState(Hashtable<?, ?> state) {
		// Values are written into the existing arrays and lists. The layer count, platform count
		// and entity count must already match the stored state, or the index lookups fail. Keys
		// are matched by substring in this order, so a key must not contain an earlier-tested
		// word.
		for (Object o : state.keySet()) {
			String str = (String) o;
			if (o.equals("mapName"))
				mapName = (String) state.get(o);
			else if (o.equals("creatorName"))
				creatorName = (String) state.get(o);
			else if (o.equals("specificSong"))
				specificSong = (String) state.get(o);
			else if (o.equals("musicCategory"))
				musicCategory = (String) state.get(o);
			else if (o.equals("background"))
				background = (BufferedImage) state.get(o);
			else if (o.equals("backgroundName"))
				backgroundName = (String) state.get(o);
			else if (o.equals("bgColor"))
				bgColor = (Color) state.get(o);
			else if (str.contains("tbg")) {
				String[] items = str.split(" ");
				int layer = Integer.parseInt(items[1]);
				int x = Integer.parseInt(items[2]);
				int y = Integer.parseInt(items[3]);
				// The layer must already exist. Restoring never adds layers.
				tilesBackground.get(layer)[x][y] = state.get(o) != EMPTY ? (OrderedTile) state.get(o) : null;
			}
			else if (str.contains("tfg")) {
				String[] items = str.split(" ");
				int layer = Integer.parseInt(items[1]);
				int x = Integer.parseInt(items[2]);
				int y = Integer.parseInt(items[3]);
				tilesForeground.get(layer)[x][y] = state.get(o) != EMPTY ? (OrderedTile) state.get(o) : null;
			}
			else if (str.contains("iTile")) {
				String[] items = str.split(" ");
				int x = Integer.parseInt(items[1]);
				int y = Integer.parseInt(items[2]);
				iTiles[x][y] = state.get(o) != EMPTY ? (InteractiveTile) state.get(o) : null;
			}
			else if (str.contains("spawnLoc")) {
				String[] items = str.split(" ");
				int x = Integer.parseInt(items[1]);
				int y = Integer.parseInt(items[2]);
				spawnLocs[x][y] = (Boolean) state.get(o);
			}
			else if (str.contains("warp")) {
				String[] items = str.split(" ");
				int id = Integer.parseInt(items[1]);
				int x = Integer.parseInt(items[2]);
				int y = Integer.parseInt(items[3]);
				warps[id][x][y] = state.get(o) != EMPTY ? (Warp) state.get(o) : null;
			}
			else if (str.contains("ecv")) {
				String[] items = str.split(" ");
				eyeCandyValues.put(items[1], (Float) state.get(o));
			}
			else if (str.contains("plat")) {
				String[] items = str.split(" ");
				// set replaces an existing element, so the list must already hold that index.
				platforms.set(Integer.parseInt(items[1]), (Platform) state.get(o));
			}
			else if (str.contains("mapEnt")) {
				String[] items = str.split(" ");
				mapEntities.set(Integer.parseInt(items[1]), (EditableEntity) state.get(o));
			}
			else if (o.equals("metadata"))
				metadata = (HashSet<String>) state.get(o);
		}
	}
}
