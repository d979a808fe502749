/*
 * Power-up that, when used, starts GameLogic's speed timer with MAX_SLOW_TIME and the factor
 * SLOW_SPEED. It plays no sound of its own on use, and its script statement holds only its class
 * name and position.
 */
package com.melsalia.entity.powerups;

import com.melsalia.GameLogic;
import com.melsalia.sound.Sound;

/**
 * Power-up item that starts a timed slowdown.
 */
public class SlowdownClock extends PowerUp implements DirectUsable {
    private static final long serialVersionUID = -2889705392261548537L;
    public static final long MAX_SLOW_TIME = 5000;
    public static final double SLOW_SPEED = 0.65;

    public SlowdownClock(float x, float y) {
        super("slowdownclock", x, y, Sound.COLLECT);
    }

    @Override
    public String getScriptCreateStatement() {
        return buildString(this.getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
    }

    @Override
    public String toString() {
        return "Slowdown Clock";
    }

    @Override
    public Object clone() {
        return new SlowdownClock(x, y);
    }

    @Override
    public void use() {
        // The factor 0.65 is below 1, and that alone is what sets it apart from SpeedupClock,
        // which passes 1.65 with the same 5000 duration.
        GameLogic.startSpeedTimer(MAX_SLOW_TIME, SLOW_SPEED);
    }
}
