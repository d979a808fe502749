package com.melsalia.modes;

import com.melsalia.entity.Entity;
import com.melsalia.entity.Holdable;
import com.melsalia.entity.Player;

import java.io.Serializable;

/**
 * Controls the primary mode of play (e.g. free-for-all, team, classic,
 * co-op...).
 *
 */
public abstract class GameMode implements Serializable {

    private static final long serialVersionUID = 3590507738907443280L;

    /**
     * Called by game logic when a game is reset.
     */
    public abstract void reset();

    /**
     * Called by the GUI to inform the GameMode of how many players there are.
     *
     * @param i the number of players
     */
    public abstract void numberOfPlayers(int i);

    /**
     * An entity killed another entity -- the kill-able entity died. This
     * purposefully does not know, or care, for what reason. This way, the mode
     * does not have to care about people throwing shells at each other (for
     * example).
     *
     * @param killer the entity that inflicted the lethal damage.
     * @param killed the entity that died.
     */
    public abstract void reportKill(Entity killer, Entity killed);

    /**
     * An entity picked up a holdable.
     *
     * @param holder the player that picked it up
     * @param thing the thing that was picked up
     */
    public abstract void reportHolding(Entity holder, Holdable thing);

    public abstract void reportGoalCollision(Player player, Entity goal);

    public abstract int getStartScore();

    public abstract void setStartScore(int score);
}
