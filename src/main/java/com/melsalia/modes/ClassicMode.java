package com.melsalia.modes;

import com.melsalia.GameLogic;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Holdable;
import com.melsalia.entity.Player;

/**
 * The classic SMW mode, complete with players of all colors, and a starting
 * number of lives.
 *
 */
public class ClassicMode extends GameMode {

    private static final long serialVersionUID = 1752252732323287220L;
    private int startScore;
    private int players;
    private int playerCount;

    //TODO: add a colorsActive thingy?
    public ClassicMode(int lives) {
        startScore = lives;
    }

    @Override
    public void numberOfPlayers(int i) {
        players = i;
        playerCount = i;
    }

    @Override
    public void reportKill(Entity killer, Entity killed) {
        if (killed instanceof Player) {
            Player p = (Player) killed;
            if (p.getScore() <= 1) //if player is on last life
            {
                //remove them from the list
                playerCount--;
            }
            p.changeScore(-1);

            if (playerCount == 1) {
                GameLogic.reportVictory();
            }
        }
    }

    @Override
    public void reportHolding(Entity holder, Holdable thing) {
    }

    @Override
    public void reportGoalCollision(Player player, Entity goal) {
    }

    @Override
    public int getStartScore() {
        return startScore;
    }

    @Override
    public void setStartScore(int score) {
        startScore = score;
    }

    @Override
    public String toString() {
        return "Classic mode - lives: " + startScore;
    }

    @Override
    public void reset() {
        playerCount = players;
    }
}
