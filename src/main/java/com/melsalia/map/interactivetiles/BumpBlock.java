/*
 * Makes a solid block that bumps without breaking. A player hitting it from below bumps it, and so
 * does a shell hitting either side. An entity resting on top while the block is still bumped up is
 * passed iTileBumpTop. The switch on the hit direction decides which interactive types count for
 * each side.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Player;
import com.melsalia.entity.Shell;
import com.melsalia.map.InteractiveTile;

/**
 * A block which bumps when a player hits it from below or a shell hits it
 * from the side.
 *
 */
public strictfp class BumpBlock extends InteractiveTile {

    private static final long serialVersionUID = -6277801106575810062L;

    public BumpBlock() {
        super(Utility.getSubanimation(tileset, 128, 0, 32, 32), 128, 0);
    }

    /**
     * Bumping calls the one-argument reactBump, which the breakable stone blocks do not use, and
     * the tile is never removed here.
     */
    public void react(Interactive i, Direction direction) {
        switch(direction) {
            case DOWN :
                // The direction test repeats the case label. What matters is the Entity type and
                // whether bumpedUp is still set.
                if(i instanceof Entity && direction == Direction.DOWN && bumpedUp) {
                    ((Entity)i).iTileBumpTop();
                }
                break;
            case UP :
                if(i instanceof Player) {
                    reactBump(direction);
                }
                break;
            case LEFT :
                if(i instanceof Shell) {
                    reactBump(direction);
                }
                break;
            case RIGHT :
                if(i instanceof Shell) {
                    reactBump(direction);
                }
                break;
            // Any other direction is ignored.
            default :
                break;
        }
    }

    @Override
    public Object clone() {
        return new BumpBlock();
    }
}
