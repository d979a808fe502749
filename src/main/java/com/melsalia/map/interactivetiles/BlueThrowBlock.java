package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.BlueThrowBlockEntity;
import com.melsalia.entity.Player;
import com.melsalia.map.InteractiveTile;
import com.melsalia.net.client.NetplayClient;

/** 'BlueThrowBlock' class, a block that a player can pick up and carry. */
public class BlueThrowBlock extends InteractiveTile {
	private static final long serialVersionUID = -5281036430336918746L;

	public BlueThrowBlock() {
		super(Utility.getSubanimation(InteractiveTile.tileset, 192, 0, 32, 32), 192, 0);
	}

	/** Lets a player holding the control key pick up this block when touching it from above or from the side it faces.
	 * @param i - The {@link Object} that's hit this {@link Tile}.
	 * @param direction - The {@link Direction} of the collision, from the object's perspective, to the tile. */
	@Override
	public void react(Interactive i, Direction direction) {
		// A player who cannot hold an item leaves the block in place from any side.
		if (i instanceof Player && ((Player) i).canHoldItem()) {
			Player player = (Player) i;

			switch (direction) {
				// DOWN means the player is standing on the block. The sideways cases also require
				// the player to face the block.
				case DOWN:
					if (player.isControlDown()) {
						// In netplay no held entity is created locally, but the tile is still
						// removed.
						if (!NetplayClient.running)
							player.giveHoldItem(new BlueThrowBlockEntity(mapX, mapY, player));
						removeSelfFromMap();
					}
					break;
				case LEFT:
					if (!player.isFacingRight() && player.isControlDown()) {
						if (!NetplayClient.running)
							player.giveHoldItem(new BlueThrowBlockEntity(mapX, mapY, player));
						removeSelfFromMap();
					}
					break;
				case RIGHT:
					if (player.isFacingRight() && player.isControlDown()) {
						if (!NetplayClient.running)
							player.giveHoldItem(new BlueThrowBlockEntity(mapX, mapY, player));
						removeSelfFromMap();
					}
					break;
				default:
					break;
			}
		}
	}

	/** Creates a new copy of this object.
	 * @see Object#clone() */
	@Override
	public Object clone() {
		return new BlueThrowBlock();
	}
}
