/*
 * Lets a boomerang projectile break this block: when one reacts with the tile, it is bumped in the
 * hit direction and then taken off the map.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.projectiles.BoomerangProjectile;
import com.melsalia.map.InteractiveTile;

public class BoomerangStoneBlock extends InteractiveTile {

    private static final long serialVersionUID = -6899866047807682865L;

    public BoomerangStoneBlock() {
        super(Utility.getSubanimation(tileset, 128, 64, 32, 32), 128, 64);
    }

    /**
     * Only a BoomerangProjectile triggers anything, from any direction; every other interactive
     * passes without effect.
     */
    public void react(Interactive i, Direction direction) {
        if (i instanceof BoomerangProjectile) {
            reactBump(direction, true, 2);
            removeSelfFromMap();
        }
    }

    public Object clone() {
            return new BoomerangStoneBlock();
    }
}
