/*
 * Collision kinds a tile can have, with rules per Direction: isSolid tells whether a type blocks
 * for a given direction, and willKill whether it kills for that direction. getNext steps through
 * the types in a fixed cycle. getByInt maps stored integers onto types with a numbering that
 * differs from declaration order.
 */
package com.melsalia.map;

import com.melsalia.Direction;

import java.io.Serializable;

public enum TileType implements Serializable {
	SOLID,
	FALLTHROUGH,
	SLIPPERY,
	KILL,// Kills all sides
	KILLTOP,
	KILLBOTTOM,
	KILLLEFT,
	KILLRIGHT,
	FALLTHROUGH_SLIPPERY,
	KILLBOTTOM_SLIPPERY,
	KILLLEFT_SLIPPERY,
	KILLRIGHT_SLIPPERY,
	NONE,
	INTERACTIVE,
	WARP;
	
	/**
	 * Cycles SOLID through KILLRIGHT_SLIPPERY in declaration order, then NONE, then back to SOLID;
	 * INTERACTIVE and WARP are outside the cycle and map to NONE.
	 */
	public static TileType getNext(TileType t) {
		switch (t) {
			case SOLID:
				return TileType.FALLTHROUGH;
			case FALLTHROUGH:
				return TileType.SLIPPERY;
			case SLIPPERY:
				return TileType.KILL;
			case KILL:
				return TileType.KILLTOP;
			case KILLTOP:
				return TileType.KILLBOTTOM;
			case KILLBOTTOM:
				return TileType.KILLLEFT;
			case KILLLEFT:
				return TileType.KILLRIGHT;
			case KILLRIGHT:
				return TileType.FALLTHROUGH_SLIPPERY;
			case FALLTHROUGH_SLIPPERY:
				return TileType.KILLBOTTOM_SLIPPERY;
			case KILLBOTTOM_SLIPPERY:
				return TileType.KILLLEFT_SLIPPERY;
			case KILLLEFT_SLIPPERY:
				return TileType.KILLRIGHT_SLIPPERY;
			case KILLRIGHT_SLIPPERY:
				return TileType.NONE;
			case NONE:
				return TileType.SOLID;
			default:
				return TileType.NONE;
		}
	}
	
	/**
	 * The codes are not ordinals: 0 is NONE and 1 to 12 are SOLID to KILLRIGHT_SLIPPERY, so SOLID
	 * is 1 while its ordinal is 0. Any other value gives NONE, so INTERACTIVE and WARP cannot be
	 * produced.
	 */
	public static TileType getByInt(int readInt) {
		switch (readInt) {

			case 0:
				return NONE;
			case 1:
				return SOLID;
			case 2:
				return FALLTHROUGH;
			case 3:
				return SLIPPERY;
			case 4:
				return KILL;
			case 5:
				return KILLTOP;
			case 6:
				return KILLBOTTOM;
			case 7:
				return KILLLEFT;
			case 8:
				return KILLRIGHT;
			case 9:
				return FALLTHROUGH_SLIPPERY;
			case 10:
				return KILLBOTTOM_SLIPPERY;
			case 11:
				return KILLLEFT_SLIPPERY;
			case 12:
				return KILLRIGHT_SLIPPERY;
			default:
				return NONE;
		}
	}
	
	@SuppressWarnings("incomplete-switch")
	public boolean isSolid(Direction dir) {
		// These three return true for every dir, null included.
		if (this == TileType.SOLID || this == TileType.SLIPPERY || this == TileType.INTERACTIVE) {// solid from all sides
			return true;
		}
		// Example: FALLTHROUGH is solid only for DOWN, KILLTOP for UP, LEFT and RIGHT but not
		// DOWN, and KILL for none of the four.
		if (dir == Direction.UP) {
			switch(this) {
				case KILLTOP:
				case KILLLEFT:
				case KILLRIGHT:
				case KILLLEFT_SLIPPERY:
				case KILLRIGHT_SLIPPERY:
					return true;
				default:
					return false;
			}
		}
		else if (dir == Direction.DOWN) {
			switch(this) {
				case FALLTHROUGH:
				case KILLBOTTOM:
				case KILLLEFT:
				case KILLRIGHT:
				case FALLTHROUGH_SLIPPERY:
				case KILLBOTTOM_SLIPPERY:
				case KILLLEFT_SLIPPERY:
				case KILLRIGHT_SLIPPERY:
					return true;
				default:
					return false;
			}
		}
		else if (dir == Direction.RIGHT) {
			switch(this) {
				case KILLTOP:
				case KILLRIGHT:
				case KILLRIGHT_SLIPPERY:
					return true;
				default:
					return false;
			}
		}
		else if (dir == Direction.LEFT) {
			switch(this) {
				case KILLTOP:
				case KILLLEFT:
				case KILLLEFT_SLIPPERY:
					return true;
				default:
					return false;
			}
		}
		// Reached only when dir matches none of the four directions.
		return false;
	}
	

	@SuppressWarnings("incomplete-switch")
	public boolean willKill(Direction dir) {
		if (this == TileType.KILL)
			return true;
		// Each direction pairs with the opposite-named kinds: UP with KILLBOTTOM, LEFT with
		// KILLRIGHT, RIGHT with KILLLEFT, plus their slippery forms; these branches return
		// directly.
		if (dir == Direction.UP) {
			switch(this) {
				case KILLBOTTOM:
				case KILLBOTTOM_SLIPPERY:
					return true;
				default:
					return false;
			}
		}
		else if (dir == Direction.LEFT) {
			switch(this) {
				case KILLRIGHT:
				case KILLRIGHT_SLIPPERY:
					return true;
				default:
					return false;
			}
		}
		else if (dir == Direction.RIGHT) {
			switch(this) {
				case KILLLEFT:
				case KILLLEFT_SLIPPERY:
					return true;
				default:
					return false;
			}
		}
		// Reached only for a dir other than UP, LEFT or RIGHT, so KILLTOP kills for DOWN but not
		// for the other three.
		if (this == TileType.KILLTOP)
			return true;
		return false;
	}
}
