/*
 * Power-up with no item sound that first rises step by step, then falls under gravity and wraps
 * around the map edges.
 */
package com.melsalia.entity.powerups;

import com.melsalia.GameLogic;

public strictfp class PoisonMushroom extends PowerUp {
    private static final long serialVersionUID = 4585857641056518218L;

    public PoisonMushroom(float x, float y) {
        super("poisonmushroom", x, y, null);
    }

    @Override
    public String getScriptCreateStatement() {
        return buildString(this.getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
    }

    @Override
    public synchronized void update(long timePassed) {
        // While canReact is false, each update moves up one step and counts it, with counter
        // values 0 through 32 giving 33 steps. The update that finds counter at 33 sets canReact
        // and returns without moving. During the rise the gravity code below still runs in the
        // same update.
        if (!canReact) {
            if (counter > 32) {
                canReact = true;
                return;
            }
            moveOneNorth();
            counter++;
        }

        // Gravity adds 0.4 per airborne update, and the cap keeps the fall at 18 or less. From
        // rest the cap is reached after 45 updates.
        if (!onGround)
            vspeed += 0.4f;

        if (vspeed > 18.0f)
            vspeed = 18.0f;

        // x and y are taken before the wrap below, so after a wrap they hold the old position
        // until the next update.
        entityX += hspeed;
        entityY += vspeed;
        x = (int)entityX;
        y = (int)entityY;

        // Leaving either side re-enters from the other by adding or subtracting MAP_WIDTH, and
        // falling below MAP_HEIGHT puts the mushroom back above the top at -32.
        if (entityX < 0)
            entityX += GameLogic.currentMap.MAP_WIDTH;
        else if (entityX > GameLogic.currentMap.MAP_WIDTH)
            entityX -= GameLogic.currentMap.MAP_WIDTH;
        if (entityY > GameLogic.currentMap.MAP_HEIGHT)
            entityY = -32.0f;
    }

    @Override
    public String toString() {
        return "Poison Mushroom";
    }

    @Override
    public Object clone() {
        return new PoisonMushroom(x, y);
    }
}
