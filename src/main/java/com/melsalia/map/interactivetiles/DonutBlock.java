/*
 * Makes a donut block that shakes while something stays on it and, after MAX_FALL_TIME frames of
 * unbroken contact, drops away. Each top contact through react sets continueCountdown. Each update
 * then counts down and jiggles the block, or resets the countdown and position if no contact came
 * since the last update. When the countdown is spent, fall removes the tile and hands its sprite
 * to a one-cell DonutPlatform that speeds up along a straight downward path and deletes itself
 * once below the map.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.map.GraphicTile;
import com.melsalia.map.ImageTile;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.PhysicalTile;
import com.melsalia.map.Platform;
import com.melsalia.map.TileType;

import java.awt.geom.Line2D;

public class DonutBlock extends InteractiveTile {
    
    private static final long serialVersionUID = 4744670397939988368L;
    // updates left while stood on before the block falls
    private int fallTime = 30;
    /**
     * Set by react and cleared at the end of every update, so contact has to be reported again
     * each frame to keep counting.
     */
    private boolean continueCountdown = false;
    /**
     * Once set, later contacts can no longer start a second fall.
     */
    private boolean falling = false;
    
    private static final int MAX_FALL_TIME = 30;
    public static final int RESPAWN_TIME = -10*64;
    public static final double FALL_SPEED = 0.005;

    private DonutPlatform fallingPlatform;

    private float origX;
    private float origY;

    public DonutBlock() {
        super(Utility.getSubanimation(tileset, 64, 0, 32, 32), 64, 0);
    }
    
    /**
     * Only contact from above counts. The fall starts on the first such contact after fallTime
     * reaches zero.
     */
    public void react(Interactive i, Direction direction) {
        if(direction == Direction.DOWN) {
            continueCountdown = true;
            if(fallTime <= 0 && !falling) {
                fall();
            }
        }
    }

    /**
     * Records the placed position so update can snap the block back after shaking.
     */
    public void setMapRelCoords(int mapRelX, int mapRelY) {
        super.setMapRelCoords(mapRelX, mapRelY);
        origX = mapX;
        origY = mapY;
    }

    public void update(long timePassed) {
        super.update(timePassed);

        // Over four updates the offsets are +3, -1, -1 and -1, which sum to zero, so the block
        // shakes in place. From fallTime 30 the sequence runs 29 (-1), 28 (+3), 27 (-1), 26 (-1).
        if(continueCountdown) {
            fallTime--;
            mapY += fallTime%4==0 ? 3 : -1;
        } else {
            fallTime = MAX_FALL_TIME;
            mapX = origX;
            mapY = origY;
        }
        // Clearing the flag here means one missed frame of contact resets the countdown on the
        // next update.
        continueCountdown = false;
    }

    public Object clone() {
        return new DonutBlock();
    }

    /**
     * The falling platform takes over the block's image and a solid physical tile. The tile's own
     * coordinates move into the platform offsets and mapX and mapY are zeroed.
     */
    private void fall() {
        removeSelfFromMap();
        falling = true;

        fallingPlatform = new DonutPlatform();
        fallingPlatform.speed = FALL_SPEED;
        // The path starts at the block's bottom centre and runs straight down by the map height,
        // so it reaches past the map bottom from any start.
        fallingPlatform.setPath(new Line2D.Double(mapX+16, mapY+32, mapX+16, GameLogic.currentMap.MAP_HEIGHT+mapY+32));
        fallingPlatform.setLocation((int)mapX, (int)mapY);
        fallingPlatform.gTiles[0][0] = new ImageTile(getImage(), null, 0, 0);
        fallingPlatform.pTiles[0][0] = new PhysicalTile(TileType.SOLID, PhysicalTile.DEFAULT);
        fallingPlatform.setPathIterator();
        // Later users such as ClearItemBlock.setItemInside add platOffsetX and platOffsetY to
        // grid-based coordinates.
        platOffsetX = mapX-32;
        platOffsetY = mapY-32;
        mapX = 0;
        mapY = 0;
        GameLogic.currentMap.platforms.add(fallingPlatform);
        GameLogic.updatables.add(fallingPlatform);
    }

    /**
     * A 32x32 platform holding a single cell in each tile layer.
     */
    public static class DonutPlatform extends Platform {
        private static final long serialVersionUID = 3078817636949999032L;

        public DonutPlatform() {
            super();
            vspeed = 0;
            hspeed = 0;
            width = 32;
            height = 32;
            pTiles = new PhysicalTile[1][1];
            gTiles = new GraphicTile[1][1];
            iTiles = new InteractiveTile[1][1];
        }

        @Override
        public void update(long timePassed) {
            super.update(timePassed);

            // Speed rises by 0.001 per update until it reaches FALL_SPEED*3.5 = 0.0175. From 0.005
            // that takes about 13 updates.
            if(helper.getSpeed() < FALL_SPEED*3.5)
                helper.setSpeed(helper.getSpeed()+0.001);

            // Once below the map, the platform removes itself from both the platform list and the
            // updatables, which ends its updates.
            if(this.y > GameLogic.currentMap.MAP_HEIGHT) {
                GameLogic.currentMap.platforms.remove(this);
                GameLogic.updatables.remove(this);
            }
        }
    }
}
