/*
 * Power-up which, when used, plays the thunder sound and adds SPAWN_AMOUNT podobo entities to the
 * game, each built from this power-up. Its team is set at construction and carried into its script
 * statement and its clones.
 */
package com.melsalia.entity.powerups;

import com.melsalia.GameLogic;
import com.melsalia.entity.PodoboEntity;
import com.melsalia.entity.Team;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

/**
 * Power-up that spawns a group of podobos when used.
 */
public class Podobo extends PowerUp implements DirectUsable {
    private static final long serialVersionUID = -1377165707780428438L;
    public static final int SPAWN_AMOUNT = 16;
    public Podobo(float x, float y, Team teamColor) {
        super("podobo", x, y, Sound.COLLECT);
        this.teamColor = teamColor;
    }

    @Override
    public String getScriptCreateStatement() {
        // A null team leaves tc null, and that null is passed to buildString in place of a Team
        // reference.
        String tc = null;
        if (teamColor != null)
            tc = "Team." + teamColor.name();
        return buildString(this.getClass().getSimpleName(), "(", entityX, ",", entityY, ",", tc, ")");
    }

    @Override
    public void use() {
        SoundPlayer.playSound(Sound.THUNDER);
        // With SPAWN_AMOUNT at 16, one use adds 16 entities, each given this power-up as its
        // constructor argument.
        for (int i = 0; i < SPAWN_AMOUNT; i++) {
            GameLogic.addEntity(new PodoboEntity(this));
        }
    }

    @Override
    public String toString() {
        return "Podobo";
    }

    @Override
    public Object clone() {
        return new Podobo(x, y, teamColor);
    }
}
