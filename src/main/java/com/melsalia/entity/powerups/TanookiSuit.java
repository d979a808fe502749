/*
 * Power-up tied to a stone form. At construction it loads a statue sprite and a team color model
 * for it. comboMovementRule drives an airborne user's fall. startTimer schedules STONE_TIMER to
 * clear combo after MAX_STONE_TIME, and forceStopTimer removes that same Runnable. Both calls must
 * therefore be made on the same suit.
 */
package com.melsalia.entity.powerups;

import com.melsalia.GameLogic;
import com.melsalia.MapScene;
import com.melsalia.SpriteColorModel;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Player;
import com.melsalia.sound.Sound;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class TanookiSuit extends PowerUp {
    private static final long serialVersionUID = -2645819549500093983L;
    private BufferedImage stoneSprite;
    public static final long MAX_STONE_TIME = 5000;
    public boolean combo = false;
    /**
     * One Runnable per suit, created once so forceStopTimer can remove exactly the instance
     * startTimer scheduled.
     */
    private final Runnable STONE_TIMER;

    public TanookiSuit(float x, float y) {
        super("tanookisuit", x, y, Sound.COLLECT);
        // Runs before STONE_TIMER is assigned and reads teamColor as left by the superclass
        // constructor.
        setStoneGraphic();
        STONE_TIMER = new Runnable() {
            @Override
            public void run() {
                combo = false;
            }
        };
    }

    @Override
    public String getScriptCreateStatement() {
        return buildString(this.getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
    }

    /**
     * Only airborne users are moved. Downward speed is raised to at least 3, then 0.6 is added and
     * the result capped at 18, so a vspeed of -5 becomes 3 and then 3.6. Only Y changes and X is
     * just wrapped, and the coordinates are rounded here rather than truncated. The user's size is
     * set to 32 by 58 on airborne calls only.
     */
    public void comboMovementRule(Entity user) {
        if (user.onGround)
            return;
        if (user.vspeed < 3.0f)
            user.vspeed = 3.0f;
        user.vspeed += 0.6f;
        if (user.vspeed > 18.0f)
            user.vspeed = 18.0f;
        user.entityY += user.vspeed;
        user.x = Math.round(user.entityX);
        user.y = Math.round(user.entityY);
        if (user.entityX < 0)
            user.entityX += GameLogic.currentMap.MAP_WIDTH;
        else if (user.entityX >= GameLogic.currentMap.MAP_WIDTH)
            user.entityX -= GameLogic.currentMap.MAP_WIDTH;
        // Falling past the bottom re-enters at -32, and for a Player both fallTiles entries are
        // cleared.
        if (user.entityY > GameLogic.currentMap.MAP_HEIGHT) {
            user.entityY = -32.0f;
            if (user instanceof Player) {
                ((Player)user).fallTiles[0] = null;
                ((Player)user).fallTiles[1] = null;
            }
        }
        user.height = 58;
        user.width = 32;
    }

    private void setStoneGraphic() {
        try {
            stoneSprite = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/eyecandy/statue.png"));
            // Any failure, such as a missing statue image or a null team, is printed and leaves
            // stoneSprite or teamColors unset.
            teamColors = new SpriteColorModel(teamColor.colors, Color.RED, stoneSprite);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BufferedImage getStoneGraphic() {
        return stoneSprite;
    }

    /**
     * combo becomes false MAX_STONE_TIME after this call, unless forceStopTimer removes the action
     * first.
     */
    public void startTimer() {
        GameLogic.startDelayedAction(MAX_STONE_TIME, STONE_TIMER);
    }

    public void forceStopTimer() {
        GameLogic.removeDelayedAction(STONE_TIMER);
    }

    @Override
    public String toString() {
        return "Tanooki Suit";
    }

    @Override
    public Object clone() {
        return new TanookiSuit(x, y);
    }
}
