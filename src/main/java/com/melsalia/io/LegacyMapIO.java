/*
 * Reads a map file in an older binary layout into a Map object. It reads the stream field by field
 * in the fixed order of that layout, so every section is read or skipped even when its data is not
 * kept. Both public loaders open the file into the shared static stream and hand it to the private
 * loader. The private loader fills tile layers, interactive blocks, background, platforms,
 * entities, machines, eye candy, music, physical tiles, warps and block settings. The tileset ID
 * table is rebuilt on each load and passed to the platform reader, and small switch factories turn
 * numeric codes into block and entity objects.
 */
package com.melsalia.io;

import com.melsalia.Direction;
import com.melsalia.Utility;
import com.melsalia.entity.EditableEntity;
import com.melsalia.entity.FireballBar;
import com.melsalia.entity.Flamethrower;
import com.melsalia.entity.KuriboShoe;
import com.melsalia.entity.Rotodisc;
import com.melsalia.entity.Spike;
import com.melsalia.entity.Spring;
import com.melsalia.entity.ThrowBox;
import com.melsalia.leveleditor.LevelEditorScene;
import com.melsalia.map.ImageTile;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.Map;
import com.melsalia.map.OrderedTile;
import com.melsalia.map.PhysicalTile;
import com.melsalia.map.TileType;
import com.melsalia.map.Tilesets;
import com.melsalia.map.Warp;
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

import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class LegacyMapIO {
	
	/**
	 * Stream of the map being loaded, set by a public loader just before it calls the private
	 * loader, which closes it.
	 */
	static LegacyFileIO mapfile;
	static char[] chars;

	/**
	 * Maps tileset IDs stored in the file to tileset names; replaced at the start of each load's
	 * tileset section and also passed to readPlatforms.
	 */
	static HashMap<Integer, String> tilesetIDer;
	
	/**
	 * Fills a fresh map from the stream and always closes it; on any exception the map is returned
	 * as far as it got. The creator is the file name before the first underscore and the map name
	 * is the part before the first dot, e.g. bob_level1.map gives creator bob and name bob_level1.
	 */
	private static Map loadMap(LegacyFileIO mapfile, String name){
		Map map = new Map(20, 15);
		if (name.contains("_"))
			map.creatorName = name.substring(0, name.indexOf("_"));
		else
			map.creatorName = "Unknown";
		
		map.mapName = name.substring(0, name.indexOf("."));
		map.tilesBackground.add(new OrderedTile[map.REL_WIDTH][map.REL_HEIGHT]);
		map.tilesForeground.add(new OrderedTile[map.REL_WIDTH][map.REL_HEIGHT]);
		try {
			int[] version = new int[4];
			version = mapfile.readVersionNum();
			//Only 1.8 and later maps are loaded
			if(version[0] == 1 && version[1] < 8) {
				// Only major version 1 with a minor below 8 is rejected, and it returns the still
				// empty map; any other major version carries on.
				System.out.println("Not a 1.8 map");
				return map;
			}
			System.out.println("loading map: [version " + version[0] + '.' + version[1] + '.' + version[2] + '.' + version[3] + " map detected]");

			//Skip the Set of Blocks
			for (int i = 0; i < 13; i++)
				mapfile.readInt();
			
			// Load the Tilesets (And IDs)
			int numberOfTilesets = mapfile.readInt();
			// A new table for each load, so IDs from a previously loaded map never carry over.
			tilesetIDer = new HashMap<>();
			
			int tilesetID, skip; String tilesetName;
			for (int i = 0; i < numberOfTilesets; i++) {
				tilesetID = mapfile.readInt();
				skip = mapfile.readInt();
				// Each tileset entry is its ID, a name length, then that many characters of name.
				tilesetName = mapfile.readString(skip);
				System.out.println("Tileset: " + tilesetName);
				tilesetIDer.put(tilesetID, tilesetName);
			}
			
			// Load the Tiles
			int col, row, layer, iType;
			String tname;
			// Cells are stored row by row; each holds four tile layers of three bytes, then an
			// interactive block code and a flag.
			for (int rowIndex = 0; rowIndex < map.REL_HEIGHT; rowIndex++) {
				for (int column = 0; column < map.REL_WIDTH; column++) {
					for (layer = 0; layer < 4; layer++) { //each layer
						tilesetID = mapfile.readIntByte(); //reads tile set used
						col = mapfile.readIntByte(); //reads column
						row = mapfile.readIntByte(); //reads row
						// An unknown tileset ID leaves the cell empty, but its three bytes were
						// already read, so the stream stays in step.
						if (Tilesets.get(tilesetIDer.get(tilesetID)) != null) {
							tname = tilesetIDer.get(tilesetID);
							
							// Layers 0 and 1 go to the background list at the same index; layers 2
							// and 3 go to foreground indexes 0 and 1. The sprite is cut at col*32,
							// row*32, e.g. col 2, row 1 gives a 32 by 32 image at (64, 32).
							if(layer < 2)
								map.tilesBackground.get(layer)[column][rowIndex] = new OrderedTile(new ImageTile(Tilesets.get(tname).getSubimage(col * 32, row * 32, 32, 32), tname, col, row), null);
							else
								map.tilesForeground.get(layer - 2)[column][rowIndex] = new OrderedTile(new ImageTile(Tilesets.get(tname).getSubimage(col * 32, row * 32, 32, 32), tname, col, row), null);
						}
					}
		
					iType = mapfile.readIntByte();
					// A negative code still has its flag byte in the file, and skipping it would
					// shift every later read.
					if (iType < 0)
						//no block here
						mapfile.readBoolean(); //MUST read this boolean!!
					else {
						//block here
						map.iTiles[column][rowIndex] = getInteractive(iType, mapfile.readBoolean());
						// The block gets both pixel and cell coordinates, e.g. cell (3, 2) gives
						// pixels (96, 64).
						map.iTiles[column][rowIndex].mapX = column * 32;
						map.iTiles[column][rowIndex].mapY = rowIndex * 32;
						map.iTiles[column][rowIndex].setMapRelCoords(column, rowIndex);
					}
				}
			}
			
			//Load the Background
			try {
				String bgString = mapfile.readString(mapfile.readInt());
				System.out.println("\nLoaded background: " + bgString + "\n");
				File bgDir = new File("res/gfx/backgrounds/Old");
				File bgFile = new File(bgDir, bgString);
				// Canonical paths are compared, so a name using .. or an absolute path cannot load
				// an image outside the backgrounds folder. Such a name, or a missing file, falls
				// to the catch and the map's own background.
				if (!bgFile.getCanonicalPath().startsWith(bgDir.getCanonicalPath() + File.separator))
					throw new IOException("Background outside of background folder: " + bgString);
				map.backgroundName = "Old/" + bgString;
				map.background = ImageIO.read(bgFile);
			} catch (IOException e) {
				System.out.println("Error loading Background.");
				map.background = map.getBackground();
			}
			
			//Skip Camera Bounds
			for (int i = 0; i < 4; i++)
				mapfile.readInt();
	
			//Load Platforms
			mapfile.readPlatforms(map, version, tilesetIDer);
			
			//Load Map Entities
			int items = mapfile.readInt();
			int id, x, y;
			// Each entity record is three ints: ID, x, y. An ID with no factory case adds null to
			// the list.
			for (int i = 0; i < items; i++) {
				id = mapfile.readInt();
				x = mapfile.readInt();
				y = mapfile.readInt();
				map.mapEntities.add(getEditableEntity(id, x, y));
			}
			
			//Load Map Machines
			int hazards = mapfile.readInt();
			int[] iParams;
			float[] dParams;
			for (int i = 0; i < hazards; i++) {
				// Each machine record is type, x, y, five int parameters and five float
				// parameters, all read even for an unknown type.
				int type = mapfile.readInt(), x1 = mapfile.readInt(), y1 = mapfile.readInt();
				iParams = new int[5];
				for (int j = 0; j < 5; j++)
					iParams[j] = mapfile.readInt();
		        dParams = new float[5];
		        for (int j = 0; j < 5; j++)
		        	dParams[j] = mapfile.readFloat();
				map.mapEntities.add(getEditableEntity(type, x1, y1, iParams, dParams));
			}
			if (version[2] >= 1 || version[2] == 0 && version[3] >= 2) {
				map.setEyeCandy(mapfile.readInt(), 0);
				map.setEyeCandy(mapfile.readInt(), 1);
			}
			map.setEyeCandy(mapfile.readInt(), 2);
			
			// The stored int is used directly as an index into Map.MUSIC_CATEGORIES.
			map.musicCategory = getMusicCategory(mapfile.readInt());
		
			//Per-tile data: tile type, warp and spawn locations
			for (int j = 0; j < map.REL_HEIGHT; j++) {
				for (int i = 0; i < map.REL_WIDTH; i++) {
					// Physical data lives on foreground layer 1, so an empty cell there gets a
					// blank OrderedTile to hold it.
					if(map.tilesForeground.get(1)[i][j] == null)
						map.tilesForeground.get(1)[i][j] = new OrderedTile();
					
					// Each tile gets its own copy of the DEFAULT rectangle before being shifted to
					// its cell, e.g. cell (3, 2) moves by (96, 64).
					map.tilesForeground.get(1)[i][j].setPhysicalTile(new PhysicalTile(TileType.getByInt(mapfile.readInt()), (Rectangle) PhysicalTile.DEFAULT.clone()));
					map.tilesForeground.get(1)[i][j].getPhysicalTile().translate(i * 32, j * 32);
					int dir = mapfile.readInt();
					int connect = mapfile.readInt();
					int warpId = mapfile.readInt();
					
					// A warp is created only when both direction and color index are non-negative;
					// it goes into the layer of its color, where the game looks for its partners.
					if(dir >= 0 && connect >= 0){
						map.warps[connect][i][j] = new Warp(Direction.getWarpDirByInt(dir), Warp.COLOR_IDS[connect]);
						map.warps[connect][i][j].setRelCoords(i, j);
					}
					
					// Six booleans follow each cell and all must be read to keep the later fields
					// aligned.
					for (int k = 0; k < 6; k++)
						map.spawnLocs[i][j] = mapfile.readBoolean();
				}
			}
			//Skip tile states
			int stateNum = mapfile.readInt();
			// Each tile state is three bytes, read and discarded.
			for (int i = 0; i < stateNum; i++){
				mapfile.readIntByte();
				mapfile.readIntByte();
				mapfile.readIntByte();
			}
			//Skip Blocks Stuff
			int blockStuffNumber = mapfile.readInt();
			// Block records are a fixed 40 bytes each, skipped in one call.
			mapfile.skipBytes(blockStuffNumber*40);
			//Skip Spawn Areas
			for (int spawnArea = 0; spawnArea < 6; spawnArea++) {
				int numspawnareas = mapfile.readInt();
				// A count above 128 aborts the load through the outer catch, which returns the map
				// as filled so far.
				if (numspawnareas > 128)
					throw new IOException("Number of spawn areas: " + numspawnareas + "was greater than the maximum allowed: 128");
				
				for (int j = 0; j < numspawnareas; j++)
					mapfile.skipBytes(20);//4, 4, 4, 4, 4
			}
			//Skip Rects
			int rects = mapfile.readInt();
			// Rectangles are 16 bytes each.
			mapfile.skipBytes(rects*16);
			//Load interactive block settings
			int ibCount = mapfile.readInt();
			int ibx, iby;
			InteractiveTile block;
			for (int ibIndex = 0; ibIndex < ibCount; ibIndex++) {
				ibx = mapfile.readIntByte();
				iby = mapfile.readIntByte();
				// Cell coordinates are single bytes that index iTiles directly.
				block = map.iTiles[ibx][iby];
				
				// All 27 setting bytes are read even when no block sits at the cell, so the next
				// record starts in the right place.
				for (int j = 0; j < 27; j++) {
					if (block != null)
						block.setSetting(j, mapfile.readIntByte());
					else
						mapfile.readIntByte();
				}
			}
			//Skip Goal Data
			int goalCount = mapfile.readInt();
			// Goal and checkpoint entries are two ints each; they are the last sections read.
			for (int h = 0; h < goalCount; h++) {
				mapfile.readInt();
				mapfile.readInt();
			}
			//Skip CheckPoints Data
			int flagCount = mapfile.readInt();
			for (int h = 0; h < flagCount; h++) {
				mapfile.readInt();
				mapfile.readInt();
			}
		} catch (Exception e) {
			System.out.println("An error occured loading the map.");
			e.printStackTrace();
			// The finally block still runs after this return and closes the stream.
			return map;
		} finally {
			try {
				mapfile.close();
			} catch (Exception e) {
				System.out.println("lolwut?");
			}
		}
		return map;
	}

	/**
	 * Loads a legacy format Map.
	 * @param location The location to find the map at
	 * @return <code>Map</code> with the loaded data.
	 */
	public static Map loadMap(String location) {
		try {
			// The stream goes into the shared static field; the private loader closes it.
			mapfile = new LegacyFileIO(new DataInputStream(new FileInputStream(location)));
		} catch (Exception e) {
			System.out.println("Could not find map at location: " + location);
			return null;
		}
		// Only the file's name, not its directory, feeds the creator and map names.
		return loadMap(mapfile, new File(location).getName());
	}
	/**
	 * Same as loadMap(String) but takes a File; returns null if the file cannot be opened.
	 */
	public static Map loadMapFromFile(File location) {
		try {
			mapfile = new LegacyFileIO(new DataInputStream(new FileInputStream(location)));
		} catch (Exception e) {
			System.out.println("Could not find map at location: " + location);
			return null;
		}
		return loadMap(mapfile, location.getName());
	}
	
	/**
	 * Maps a block code to a new block. The on/off switches and blocks for codes 7 to 14 cut their
	 * sprite from InteractiveTile.tileset at x = 224 + 32 * (code - 7), e.g. code 10 gives 320.
	 * Codes outside 0 to 29 fall back to ClearItemBlock.
	 */
	private static InteractiveTile getInteractive(int iType, boolean flag) {
		switch (iType) {
			case 0 : return new BrickBlock();
			case 1 : return new QuestionBlock();
			case 2 : return new DonutBlock();
			case 3 : return new FlipBlock();
			case 4 : return new BumpBlock();
			case 5 : return new WhiteNoteBlock();
			case 6 : return new BlueThrowBlock();
			case 7 : return new RedOnOffSwitch(Utility.getSubanimation(InteractiveTile.tileset, 224, 0, 32, 32), 224, 0);
			case 8 : return new GreenOnOffSwitch(Utility.getSubanimation(InteractiveTile.tileset, 256, 0, 32, 32), 256, 0);
			case 9 : return new YellowOnOffSwitch(Utility.getSubanimation(InteractiveTile.tileset, 288, 0, 32, 32), 288, 0);
			case 10 : return new BlueOnOffSwitch(Utility.getSubanimation(InteractiveTile.tileset, 320, 0, 32, 32), 320, 0);
			case 11: return new RedOnOffBlock(Utility.getSubanimation(InteractiveTile.tileset, 352, 0, 32, 32), 352, 0);
			case 12 : return new GreenOnOffBlock(Utility.getSubanimation(InteractiveTile.tileset, 384, 0, 32, 32), 384, 0);
			case 13 : return new YellowOnOffBlock(Utility.getSubanimation(InteractiveTile.tileset, 416, 0, 32, 32), 416, 0);
			case 14 : return new BlueOnOffBlock(Utility.getSubanimation(InteractiveTile.tileset, 448, 0, 32, 32), 448, 0);
			case 15: return new ClearItemBlock();
			case 16: return new RedThrowBlock();
			case 17: return new OrangeNoteBlock();
			case 18 : return new BlueNoteBlock();
			case 19: return new GrayThrowBlock();
			case 20 : return new FireFlowerStoneBlock();
			case 21 : return new CapeFeatherStoneBlock();
			case 22 : return new ShellStoneBlock();
			case 23 : return new BombStoneBlock();
			case 24 : return new BoomerangStoneBlock();
			case 25 : return new HammerStoneBlock();
			case 26 : return new KuriboShoeStoneBlock();
			case 27 : return new PWingStoneBlock();
			case 28 : return new StarmanStoneBlock();
			case 29 : return new TanookiSuitStoneBlock();
			default : return new ClearItemBlock();
		}
	}
	
	/**
	 * IDs 3 and 4 reuse Spring and KuriboShoe with a color variant; IDs outside 0 to 5 give null.
	 * Every entity receives whether the level editor is running.
	 */
	private static EditableEntity getEditableEntity(int id, int x, int y) {
		switch(id){
			case 0 : return new Spring(x, y, LevelEditorScene.isRunning());
			case 1 : return new Spike(x, y, LevelEditorScene.isRunning());
			case 2 : return new KuriboShoe(x, y, LevelEditorScene.isRunning());
			case 3 : return new Spring(x, y, LevelEditorScene.isRunning()).setOrange();
			case 4 : return new KuriboShoe(x, y, LevelEditorScene.isRunning()).setPurple();
			case 5 : return new ThrowBox(x, y, LevelEditorScene.isRunning());
		}
		return null;
	}
	
	/**
	 * Machine types 0 to 2 receive the parameter arrays as read; any other type gives null.
	 */
	private static EditableEntity getEditableEntity(int type, int x, int y, int[] iParams, float[] dParams) {
		switch(type){
			case 0 :  return new FireballBar(x, y, LevelEditorScene.isRunning(), iParams, dParams);
			case 1 :  return new Rotodisc(x, y, LevelEditorScene.isRunning(), iParams, dParams);
			case 2 :  return new Flamethrower(x, y, LevelEditorScene.isRunning(), iParams, dParams);
		}
		return null;
	}
	
	private static String getMusicCategory(int index) {
		return Map.MUSIC_CATEGORIES[index];
	}
	
}
