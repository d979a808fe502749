/*
 * A game mode that ignores every kill, pickup, goal and player-count report, keeps no state, and
 * gives a starting score of 255.
 */
package com.melsalia.modes;

import com.melsalia.entity.Entity;
import com.melsalia.entity.Holdable;
import com.melsalia.entity.Player;

/**
 * A helper game mode.
 *
 */
public class TestMode extends GameMode {

    private static final long serialVersionUID = 8937770864891544802L;

    @Override
    public void reportKill(Entity killer, Entity killed) {
    }

    @Override
    public void reportHolding(Entity holder, Holdable thing) {
    }

    @Override
    public void reportGoalCollision(Player player, Entity goal) {
    }

    @Override
    public int getStartScore() {
        // This value is fixed, because setStartScore ignores its argument.
        return 255;
    }

    @Override
    public void numberOfPlayers(int num) {
    }

    @Override
    public void setStartScore(int score) {
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
