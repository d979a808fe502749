/*
 * Models a green on/off block that holds one animation for each state and can push its state to
 * every green block and green switch in a map or platform grid. setOnOffAnim decides which
 * animation is the tile the block was built with, and setColorOnOff scans the tile grid so that
 * all green tiles share one state.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Animation;
import com.melsalia.Utility;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.Map;
import com.melsalia.map.Platform;

public class GreenOnOffBlock extends AbstractOnOffBlock {

	private static final long serialVersionUID = 3287751184415065576L;

	public GreenOnOffBlock(Animation tile, int x, int y) {
		super(tile, x, y);
	}

	/**
	 * The tile given to the constructor stands for whichever state the block is in now. The other
	 * state's frame is cut from the shared tileset, and its sheet coordinates are stored next to
	 * it.
	 */
	protected void setOnOffAnim() {
		if (on) {
			onAnim = tile;
			onAnimX = this.x;
			onAnimY = this.y;
			offAnim = Utility.getSubanimation(InteractiveTile.tileset, 384, 32, 32, 32);
			offAnimX = 384;
			offAnimY = 32;
		} else {
			onAnim = Utility.getSubanimation(InteractiveTile.tileset, 384, 0, 32, 32);
			onAnimX = 384;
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
					// Only green blocks and green switches get this block's on value, and that
					// includes the block itself. Red tiles keep their own state. Null cells are
					// skipped, and each row's own length bounds the inner loop.
					if (iTiles[x][y] instanceof GreenOnOffBlock) {
						((GreenOnOffBlock) iTiles[x][y]).setOn(on);
					} else if (iTiles[x][y] instanceof GreenOnOffSwitch) {
						((GreenOnOffSwitch) iTiles[x][y]).setOn(on);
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
					if (iTiles[x][y] instanceof GreenOnOffBlock) {
						((GreenOnOffBlock) iTiles[x][y]).setOn(on);
					} else if (iTiles[x][y] instanceof GreenOnOffSwitch) {
						((GreenOnOffSwitch) iTiles[x][y]).setOn(on);
					}
				}
			}
		}
	}

	/**
	 * The copy gets a cloned animation, the same sheet coordinates and the same map-relative
	 * position.
	 */
	public Object clone() {
		GreenOnOffBlock toReturn = new GreenOnOffBlock((Animation) tile.clone(), x, y);
		toReturn.setMapRelCoords(mapRelX, mapRelY);
		return toReturn;
	}
}
