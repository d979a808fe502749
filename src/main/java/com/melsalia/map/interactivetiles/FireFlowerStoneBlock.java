/*
 * Lets a fireball break this block: any FireballProjectile contact bumps it and then removes the
 * tile from the map.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.projectiles.FireballProjectile;
import com.melsalia.map.InteractiveTile;

public class FireFlowerStoneBlock extends InteractiveTile {

    private static final long serialVersionUID = 3232062810211930369L;

    public FireFlowerStoneBlock() {
        super(Utility.getSubanimation(tileset, 0, 64, 32, 32), 0, 64);
    }

    /**
     * The hit direction is passed to the bump but does not decide whether the block breaks.
     */
    public void react(Interactive i, Direction direction) {
        if (i instanceof FireballProjectile) {
            reactBump(direction, true, 2);
            removeSelfFromMap();
        }
    }

    public Object clone() {
        return new FireFlowerStoneBlock();
    }
}
