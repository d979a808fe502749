/*
 * Blue on/off switch that picks its on and off animations from its tileset position and pushes its
 * on state to every blue on/off block and switch. The inherited react flips on when a player bumps
 * it from below, then calls setColorOnOff on the current map.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Animation;
import com.melsalia.Utility;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.Map;
import com.melsalia.map.Platform;

/** BlueOnOffSwitch class. */
public class BlueOnOffSwitch extends AbstractOnOffSwitch {
	private static final long serialVersionUID = 5465944471318616209L;

	/** BlueOnOffSwitch constructor */
	public BlueOnOffSwitch(Animation tile, int x, int y) {
		super(tile, x, y);
	}

	@Override
	protected void setOnOffAnim() {
		// on was already set from y by the superclass constructor, and the other state's image
		// comes from tileset column 320 (row 0 on, row 32 off).
		if (on) {
			onAnim = tile;
			onAnimX = x;
			onAnimY = y;
			offAnim = Utility.getSubanimation(InteractiveTile.tileset, 320, 32, 32, 32);
			offAnimX = 320;
			offAnimY = 32;
		} else {
			onAnim = Utility.getSubanimation(InteractiveTile.tileset, 320, 0, 32, 32);
			onAnimX = 320;
			onAnimY = 0;
			offAnim = tile;
			offAnimX = x;
			offAnimY = y;
		}
	}

	@Override
	public void setColorOnOff(Map map) {
		InteractiveTile[][] iTiles = map.iTiles;
		for (int x = 0; x < iTiles.length; x++) {
			for (int y = 0; y < iTiles[x].length; y++) {
				if (iTiles[x][y] != null) {
					// Blue blocks also replace the physical tile at their cell, so this makes them
					// solid or passable.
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
		// The copy's on state comes from y again, not from this switch's current state.
		BlueOnOffSwitch toReturn = new BlueOnOffSwitch((Animation) tile.clone(), x, y);
		toReturn.setMapRelCoords(mapRelX, mapRelY);

		return toReturn;
	}
}
