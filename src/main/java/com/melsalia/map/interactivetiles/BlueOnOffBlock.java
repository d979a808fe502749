/*
 * Blue on/off block whose tile picks its on and off animations from its tileset position and
 * pushes its on state to every blue on/off block and switch in a map or platform grid. The
 * inherited constructor sets on from y before it calls setOnOffAnim, so the source row decides
 * which image is which.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Animation;
import com.melsalia.Utility;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.Map;
import com.melsalia.map.Platform;

/** BlueOnOffBlock class. */
public class BlueOnOffBlock extends AbstractOnOffBlock {
	private static final long serialVersionUID = -3409177480343828007L;

	/** BlueOnOffBlock constructor. */
	public BlueOnOffBlock(Animation tile, int x, int y) {
		super(tile, x, y);
	}

	/** Sets the on and off animations and their tileset coordinates. */
	@Override
	protected void setOnOffAnim() {
		// The given tile becomes the animation for its own state, and its counterpart comes from
		// tileset column 448: row 32 for off, row 0 for on.
		if (on) {
			onAnim = tile;
			onAnimX = x;
			onAnimY = y;
			offAnim = Utility.getSubanimation(InteractiveTile.tileset, 448, 32, 32, 32);
			offAnimX = 448;
			offAnimY = 32;
		} else {
			onAnim = Utility.getSubanimation(InteractiveTile.tileset, 448, 0, 32, 32);
			onAnimX = 448;
			onAnimY = 0;
			offAnim = tile;
			offAnimX = x;
			offAnimY = y;
		}
	}

	/** Sets all blue on/off blocks and switches on the map to this block's state. */
	@Override
	public void setColorOnOff(Map map) {
		InteractiveTile[][] iTiles = map.iTiles;
		for (int x = 0; x < iTiles.length; x++) {
			for (int y = 0; y < iTiles[x].length; y++) {
				if (iTiles[x][y] != null) {
					// This block matches itself too, so setOn also rewrites its own physical tile.
					if (iTiles[x][y] instanceof BlueOnOffBlock)
						((BlueOnOffBlock) iTiles[x][y]).setOn(on);
					else if (iTiles[x][y] instanceof BlueOnOffSwitch)
						((BlueOnOffSwitch) iTiles[x][y]).setOn(on);
				}
			}
		}
	}

	@Override
	public void setColorOnOff(Platform platform) {
		InteractiveTile[][] iTiles = platform.iTiles;
		for (int x = 0; x < iTiles.length; x++) {
			for (int y = 0; y < iTiles[x].length; y++) {
				if (iTiles[x][y] != null) {
					if (iTiles[x][y] instanceof BlueOnOffBlock)
						((BlueOnOffBlock) iTiles[x][y]).setOn(on);
					else if (iTiles[x][y] instanceof BlueOnOffSwitch)
						((BlueOnOffSwitch) iTiles[x][y]).setOn(on);
				}
			}
		}
	}

	/** @return	A copy of this object.
	 * @see java.lang.Object#clone() */
	@Override
	public Object clone() {
		// The copy recomputes on from y, not from this block's current state, and then takes the
		// same map cell.
		BlueOnOffBlock toReturn = new BlueOnOffBlock((Animation) tile.clone(), x, y);
		toReturn.setMapRelCoords(mapRelX, mapRelY);

		return toReturn;
	}
}
