/*
 * Static caches of tileset images. tilesets maps a name to one image read from disk, and aTiles
 * collects grids of AnimatedTile cut from numbered frame images into 32-by-32 cells. Only
 * get(String) creates the tilesets map, so it must run before load or loadAnimated. getAnimated
 * appends a new grid on each call, while the deprecated get(int) uses the same list as slots
 * indexed by frame count.
 */
package com.melsalia.map;

import com.melsalia.Animation;
import com.melsalia.SMWException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

public final class Tilesets {
	public static ArrayList<AnimatedTile[][]> aTiles = new ArrayList<AnimatedTile[][]>();
	
	public static HashMap<String,BufferedImage> tilesets;
	
	public static BufferedImage get(String name) {
		if (tilesets == null) {
			tilesets = new HashMap<String,BufferedImage>();
		}
		if (tilesets.containsKey(name)) return tilesets.get(name);
		try {
			// The path is relative to the working directory; on a read failure null is returned
			// and nothing is cached, so the next call tries again.
			tilesets.put(name, ImageIO.read(new File("res/gfx/tilesets/"+name+"/tileset.png")));
			return tilesets.get(name);
		} catch (IOException ex) {
			return null;
		}
	}

	/**
	 * Load a tileset into the global cache.
	 * @param loc the tileset directory, keyed by its name
	 */
	public static boolean load(File loc) {
		// Returns true both when the name is already cached and when tileset.png is missing, in
		// which case nothing is stored; only a read error gives false.
		if (tilesets.containsKey(loc.getName())) return true; 
		try {
			File f = new File(loc.getAbsolutePath() + "/tileset.png");
			if (f.exists())
				tilesets.put(loc.getName(),
								  ImageIO.read(f));
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static boolean loadAnimated(File loc) {
		if (tilesets.containsKey(loc.getName())) return true;
		try {
			int i = 0;
			// Reads 1.png, 2.png and so on until the first missing number. Each frame replaces the
			// previous one under the same key, so the map ends up with the highest-numbered frame,
			// or nothing if 1.png is absent.
			while (true) {
				File f = new File(loc.getAbsolutePath() + "/" + (i+1) + ".png");
				if (!f.exists()) return true;
				tilesets.put(loc.getName(), ImageIO.read(f));
				i++;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public static AnimatedTile[][] getAnimated(String name) {
		ArrayList<BufferedImage> tilesheet = new ArrayList<BufferedImage>();
		int i = 0;
		// ImageIO.read throws for a missing file, which ends the loop at the first gap in the
		// numbering.
		while (true) {
			File f = new File("res/gfx/tilesets/" + name + "/" + (i+1) + ".png");
			try {
				tilesheet.add(ImageIO.read(f));
				i++;
			} catch (IOException ex) {
				break;
			}
		}
		
		BufferedImage[] tilesheetArray = new BufferedImage[tilesheet.size()];
		for (int frame = 0; frame < tilesheetArray.length; frame++) {
			tilesheetArray[frame] = tilesheet.get(frame);
		}
		
		try {
			// Frame 0 sets the grid size, so 1.png must exist, and every later frame must be at
			// least as large because all frames are cut at the same cells. Example: a 96-by-64
			// frame gives a 3-by-2 grid.
			aTiles.add(new AnimatedTile[tilesheetArray[0].getWidth()/32][tilesheetArray[0].getHeight()/32]);
			for (int tx = 0; tx < aTiles.get(aTiles.size() - 1).length; tx++) {
				for (int ty = 0; ty < aTiles.get(aTiles.size() - 1)[0].length; ty++) {
					BufferedImage[] subImg = new BufferedImage[tilesheetArray.length];
					for (int k = 0; k < tilesheetArray.length; k++) {
						subImg[k] = tilesheetArray[k].getSubimage(tx*32, ty*32, 32, 32);
					}
					// The grid is appended before it is filled, so on SMWException a partly filled
					// grid stays in aTiles while null is returned.
					aTiles.get(aTiles.size() - 1)[tx][ty] = new AnimatedTile(
																									new Animation(190L, subImg),
																									name,
																									tx,
																									ty
																								 );
				}
			}
		} catch (SMWException smwEx) {smwEx.printStackTrace();return null;}
		// A new grid is appended on every call, even for a name loaded before.
		return aTiles.get(aTiles.size() - 1);
	}
	
	@Deprecated
	public static AnimatedTile[][] get(int num) {// num being the number of frames in the tilesheet
		// The first call pads slots 0 to 9 with null. Grids appended by getAnimated also take
		// positions in this list, so get(num) returns whichever grid sits at index num.
		if (aTiles.isEmpty()) {
			for (int i = 0; i <= 9; i++) {
				aTiles.add(null);
			}
		}
		while (aTiles.size() <= num) aTiles.add(null);
		// Example: get(4) reads anim/4/1.png to 4.png once and returns the cached grid afterwards.
		// num must be at least 1, and a failed read returns null and leaves the slot empty, so a
		// later call tries again.
		if (aTiles.get(num) != null) return aTiles.get(num);
		// else, the tiles are not yet saved.
		BufferedImage[] tilesheet = new BufferedImage[num];
		for (int i = 0; i < num; i++) {
			File f = new File("res/gfx/tilesets/anim/" + num + "/" + (i+1) + ".png");
			try {
				tilesheet[i] = ImageIO.read(f);
			} catch (IOException ex) {return null;}
		}
		
		try {
			// The array is sized in whole 32 by 32 tiles; partial tiles are dropped.
			aTiles.set(num, new AnimatedTile[tilesheet[0].getWidth()/32][tilesheet[0].getHeight()/32]);
			for (int tx = 0; tx < aTiles.get(num).length; tx++) {
				for (int ty = 0; ty < aTiles.get(num)[0].length; ty++) {
					BufferedImage[] subImg = new BufferedImage[tilesheet.length];
					for (int k = 0; k < tilesheet.length; k++) {
						subImg[k] = tilesheet[k].getSubimage(tx*32, ty*32, 32, 32);
					}
					aTiles.get(num)[tx][ty] = new AnimatedTile(
																									new Animation(1000L, subImg),
																									num + "",
																									tx,
																									ty
																								 );
				}
			}
		} catch (SMWException ex) {return null;}
		return aTiles.get(num);
	}
}
