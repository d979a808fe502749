/*
 * Yellow on/off switch that keeps an on animation and an off animation and can copy its own on
 * value onto every yellow switch and yellow block in a map's or a platform's tile grid.
 * setOnOffAnim assigns the constructor's tile to the state the switch is in at that moment and
 * cuts the other state's graphic from a fixed tileset region.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Animation;
import com.melsalia.Utility;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.Map;
import com.melsalia.map.Platform;

public class YellowOnOffSwitch extends AbstractOnOffSwitch {

	private static final long serialVersionUID = -1198131897004927094L;

	public YellowOnOffSwitch(Animation tile, int x, int y) {
		super(tile, x, y);
	}

	/**
	 * Example: while on, the given tile and its x,y form the on pair and the off pair is 288,32;
	 * while off, the given tile is the off pair and the on pair is 288,0.
	 */
	protected void setOnOffAnim() {
		if (on) {
			onAnim = tile;
			onAnimX = x;
			onAnimY = y;
			offAnim = Utility.getSubanimation(tileset, 288, 32, 32, 32);
			offAnimX = 288;
			offAnimY = 32;
		} else {
			onAnim = Utility.getSubanimation(tileset, 288, 0, 32, 32);
			onAnimX = 288;
			onAnimY = 0;
			offAnim = tile;
			offAnimX = x;
			offAnimY = y;
		}
	}

	/**
	 * Null cells are skipped, and anything that is not a yellow block or switch is left as it is,
	 * so one switch sets the whole yellow group on the map, itself included.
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
	 * Same loop as the Map version, applied to the platform's grid.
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
		// The copy gets a cloned animation and the map-relative coordinates of this switch.
		YellowOnOffSwitch toReturn = new YellowOnOffSwitch((Animation)tile.clone(), x, y);				
		toReturn.setMapRelCoords(mapRelX, mapRelY);
		return toReturn;
	}

}
