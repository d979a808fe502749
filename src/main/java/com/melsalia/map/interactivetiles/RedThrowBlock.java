/*
 * A red block that a player who can hold an item picks up when pressing control and touching it.
 * The block turns into a held entity at the block's map position and then leaves the map.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.Player;
import com.melsalia.entity.RedThrowBlockEntity;
import com.melsalia.map.InteractiveTile;
import com.melsalia.net.client.NetplayClient;

public class RedThrowBlock extends InteractiveTile {
	private static final long serialVersionUID = -1720005552929897926L;

	public RedThrowBlock() {
		super(Utility.getSubanimation(InteractiveTile.tileset, 32, 32, 32, 32), 32, 32);
	}

	/**
	 * A player who cannot hold an item gets no reaction at all.
	 */
	public void react(Interactive i, Direction direction) {
		if (i instanceof Player && ((Player) i).canHoldItem()) {
			Player player = (Player) i;
			switch (direction) {
			// In the DOWN direction, only control needs to be pressed. For LEFT and RIGHT, the
			// player must also face that side.
			case DOWN:
				if (player.isControlDown()) {
					// Netplay clients do not create the held entity, but the block is still
					// removed from their map.
					if (!NetplayClient.running) {
						player.giveHoldItem(new RedThrowBlockEntity(mapX, mapY, player));
					}
					removeSelfFromMap();
				}
				break;
			case LEFT:
				if (!player.isFacingRight() && player.isControlDown()) {
					if (!NetplayClient.running) {
						player.giveHoldItem(new RedThrowBlockEntity(mapX, mapY, player));
					}
					removeSelfFromMap();
				}
				break;
			case RIGHT:
				if (player.isFacingRight() && player.isControlDown()) {
					if (!NetplayClient.running) {
						player.giveHoldItem(new RedThrowBlockEntity(mapX, mapY, player));
					}
					removeSelfFromMap();
				}
				break;
			// UP and any other direction do nothing.
			default:
				break;
			}
		}
	}

	public Object clone() {
		return new RedThrowBlock();
	}
}
