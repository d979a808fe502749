/*
 * Lets this block be broken only by a player's cape attack aimed at it. The hit side has to match
 * the way the player is facing, and a match bumps the block and removes it from the map.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.entity.Player;
import com.melsalia.map.InteractiveTile;

public class CapeFeatherStoneBlock extends InteractiveTile {

    private static final long serialVersionUID = 6869539853797654265L;

    public CapeFeatherStoneBlock() {
        super(Utility.getSubanimation(tileset, 32, 64, 32, 32), 32, 64);
    }

    /**
     * A contact from the LEFT with the player facing right breaks the block, and so does a contact
     * from the RIGHT with the player facing left. Both cases also require isAttackingCape.
     */
    public void react(Interactive i, Direction direction) {
        if(i instanceof Player) {
            Player p = (Player)i;
            switch(direction) {
                // Both side cases share the same bump arguments and removal. Only the facing test
                // is mirrored.
                case LEFT :
                    if(p.isFacingRight() && p.isAttackingCape()) {
                        reactBump(direction, true, 2);
                        removeSelfFromMap();
                    }
                    break;
                case RIGHT :
                    if(!p.isFacingRight() && p.isAttackingCape()) {
                        reactBump(direction, true, 2);
                        removeSelfFromMap();
                    }
                    break;
                default :
                    break;            
            }
        }
    }

    public Object clone() {
            return new CapeFeatherStoneBlock();
    }
}
