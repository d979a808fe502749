/*
 * Models a red on/off switch that holds one animation for each state and can push its state to
 * every red block and red switch in a map or platform grid. setOnOffAnim chooses between the
 * construction tile and a frame at fixed tileset coordinates, and setColorOnOff scans the tile
 * grid so that all red tiles share one state.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Animation;
import com.melsalia.Utility;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.Map;
import com.melsalia.map.Platform;

public class RedOnOffSwitch extends AbstractOnOffSwitch {

	private static final long serialVersionUID = -3460073115136535041L;

	public RedOnOffSwitch(Animation tile, int x, int y) {
		super(tile, x, y);
	}

	/**
	 * The tile the switch was built with shows the current state. The other state's frame and its
	 * sheet coordinates come from fixed tileset positions.
	 */
	protected void setOnOffAnim() {
		if (on) {
			onAnim = tile;
			onAnimX = this.x;
			onAnimY = this.y;
			offAnim = Utility.getSubanimation(InteractiveTile.tileset, 224, 32, 32, 32);
			offAnimX = 224;
			offAnimY = 32;
		} else {
			onAnim = Utility.getSubanimation(InteractiveTile.tileset, 224, 0, 32, 32);
			onAnimX = 224;
			onAnimY = 0;
			offAnim = tile;
			offAnimX = this.x;
			offAnimY = this.y;
		}
	}

	public void setColorOnOff(Map map) {
		InteractiveTile[][] iTiles = map.iTiles;
		for (int x = 0; x < iTiles.length; x++) {
			for (int y = 0; y < iTiles[x].length; y++) {
				if (iTiles[x][y] != null) {
					// Only red blocks and red switches, this one included, receive the on value.
					// Each row's own length is used, and empty cells are skipped.
					if (iTiles[x][y] instanceof RedOnOffBlock) {
						((RedOnOffBlock) iTiles[x][y]).setOn(on);
					} else if (iTiles[x][y] instanceof RedOnOffSwitch) {
						((RedOnOffSwitch) iTiles[x][y]).setOn(on);
					}
				}
			}
		}
	}

	public void setColorOnOff(Platform platform) {
		InteractiveTile[][] iTiles = platform.iTiles;
		for (int x = 0; x < iTiles.length; x++) {
			for (int y = 0; y < iTiles[x].length; y++) {
				if (iTiles[x][y] != null) {
					if (iTiles[x][y] instanceof RedOnOffBlock) {
						((RedOnOffBlock) iTiles[x][y]).setOn(on);
					} else if (iTiles[x][y] instanceof RedOnOffSwitch) {
						((RedOnOffSwitch) iTiles[x][y]).setOn(on);
					}
				}
			}
		}
	}

	public Object clone() {
		RedOnOffSwitch toReturn = new RedOnOffSwitch((Animation) tile.clone(), x, y);
		// After construction, the copy's sheet y is overwritten from this switch's state: an on
		// switch gives 0 and an off switch gives 32.
		toReturn.y = on ? 0 : 32;
		toReturn.setMapRelCoords(mapRelX, mapRelY);
		return toReturn;
	}
}
