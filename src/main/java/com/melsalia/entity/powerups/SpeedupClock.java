/*
 * Power-up that, when used, starts GameLogic's speed timer with MAX_SPEED_TIME and the factor
 * FAST_SPEED. It plays no sound of its own on use, and its script statement holds only its class
 * name and position.
 */
package com.melsalia.entity.powerups;

import com.melsalia.GameLogic;
import com.melsalia.sound.Sound;

/**
 * Power-up item that starts a timed speedup.
 */
public class SpeedupClock extends PowerUp implements DirectUsable {
    private static final long serialVersionUID = -3257073575347792695L;
    public static final long MAX_SPEED_TIME = 5000;
    public static final double FAST_SPEED = 1.65;
    public SpeedupClock(float x, float y) {
        super("speedupclock", x, y, Sound.COLLECT);
    }

    @Override
    public String getScriptCreateStatement() {
        return buildString(this.getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
    }

    @Override
    public String toString() {
        return "Speedup Clock";
    }

    @Override
    public Object clone() {
        return new SpeedupClock(x, y);
    }

    @Override
    public void use() {
        // The factor 1.65 is above 1, and that alone is what sets it apart from SlowdownClock,
        // which passes 0.65 with the same 5000 duration.
        GameLogic.startSpeedTimer(MAX_SPEED_TIME, FAST_SPEED);
    }
}
