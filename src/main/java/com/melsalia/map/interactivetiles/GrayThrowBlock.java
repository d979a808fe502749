/*
 * Lets a player pick this block up as a throwable item. With the control key held and room to hold
 * an item, a grab from above or from the side the player is facing removes the tile and hands the
 * player a GrayThrowBlockEntity at the block's position.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.GrayThrowBlockEntity;
import com.melsalia.entity.Player;
import com.melsalia.map.InteractiveTile;
import com.melsalia.net.client.NetplayClient;

public class GrayThrowBlock extends InteractiveTile {

    private static final long serialVersionUID = 4926088157966114618L;

    public GrayThrowBlock() {
        super(Utility.getSubanimation(tileset, 128, 32, 32, 32), 128, 32);
    }

    /**
     * canHoldItem and isControlDown are checked before any direction case, so a player who cannot
     * hold an item, or is not pressing control, leaves the block in place.
     */
    public void react(Interactive i, Direction direction) {
        if (i instanceof Player && ((Player) i).canHoldItem()) {
            Player player = (Player) i;
            switch (direction) {
            case DOWN:
                if (player.isControlDown()) {
                    // A netplay client still removes the tile but does not create the held entity
                    // itself.
                    if (!NetplayClient.running) {
                        player.giveHoldItem(new GrayThrowBlockEntity(mapX, mapY, player));
                    }
                    removeSelfFromMap();
                }
                break;
            // LEFT needs the player facing left and RIGHT needs the player facing right, while
            // DOWN ignores facing.
            case LEFT:
                if (!player.isFacingRight() && player.isControlDown()) {
                    if (!NetplayClient.running) {
                        player.giveHoldItem(new GrayThrowBlockEntity(mapX, mapY, player));
                    }
                    removeSelfFromMap();
                }
                break;
            case RIGHT:
                if (player.isFacingRight() && player.isControlDown()) {
                    if (!NetplayClient.running) {
                        player.giveHoldItem(new GrayThrowBlockEntity(mapX, mapY, player));
                    }
                    removeSelfFromMap();
                }
                break;
            default:
                break;
            }
        }
    }

    public Object clone() {
        return new GrayThrowBlock();
    }
}
