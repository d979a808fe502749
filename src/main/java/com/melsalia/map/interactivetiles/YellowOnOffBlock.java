/*
 * Yellow on/off block that holds one animation for the on state and one for the off state, and can
 * push its own on value to every yellow block and yellow switch in a map's or a platform's tile
 * grid. The tile passed to the constructor is used for whatever state the block holds when
 * setOnOffAnim runs, and the opposite state is cut from a fixed tileset region.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Animation;
import com.melsalia.Utility;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.Map;
import com.melsalia.map.Platform;

public class YellowOnOffBlock extends AbstractOnOffBlock {

	private static final long serialVersionUID = -7848102579788208052L;

	public YellowOnOffBlock(Animation tile, int x, int y) {
		super(tile, x, y);
	}

	/**
	 * Each animation is stored with its tileset coordinates. Example: while on, the given tile and
	 * its x,y become the on pair and the off pair is 416,32; while off, the given tile is the off
	 * pair and the on pair is 416,0.
	 */
	protected void setOnOffAnim() {
		if (on) {
			onAnim = tile;
			onAnimX = x;
			onAnimY = y;
			offAnim = Utility.getSubanimation(tileset, 416, 32, 32, 32);
			offAnimX = 416;
			offAnimY = 32;
		} else {
			onAnim = Utility.getSubanimation(tileset, 416, 0, 32, 32);
			onAnimX = 416;
			onAnimY = 0;
			offAnim = tile;
			offAnimX = x;
			offAnimY = y;
		}
	}
	
	/**
	 * Empty cells are skipped and tiles of other types keep their state, so only yellow blocks and
	 * yellow switches, this one included, take this block's current on value.
	 */
	public void setColorOnOff(Map m) {
		InteractiveTile[][] iTiles = m.iTiles;
		for (int x = 0; x < iTiles.length; x++)
			for (int y = 0; y < iTiles[x].length; y++) {
				if (iTiles[x][y] == null) continue;
				if (iTiles[x][y] instanceof YellowOnOffBlock) {
					((YellowOnOffBlock)iTiles[x][y]).setOn(on);
				} else if (iTiles[x][y] instanceof YellowOnOffSwitch) {
					((YellowOnOffSwitch)iTiles[x][y]).setOn(on);
				}
			}
	}
	
	/**
	 * Same sweep as the Map version, run over the platform's own tile grid.
	 */
	public void setColorOnOff(Platform p) {
		InteractiveTile[][] iTiles = p.iTiles;
		for (int x = 0; x < iTiles.length; x++)
			for (int y = 0; y < iTiles[x].length; y++) {
				if (iTiles[x][y] == null) continue;
				if (iTiles[x][y] instanceof YellowOnOffBlock) {
					((YellowOnOffBlock)iTiles[x][y]).setOn(on);
				} else if (iTiles[x][y] instanceof YellowOnOffSwitch) {
					((YellowOnOffSwitch)iTiles[x][y]).setOn(on);
				}
			}
	}

	public Object clone() {
		// The copy gets its own cloned animation and the same map-relative coordinates as this
		// block.
		YellowOnOffBlock toReturn = new YellowOnOffBlock((Animation)tile.clone(), x, y);
		toReturn.setMapRelCoords(mapRelX, mapRelY);
		return toReturn;
	}

}
