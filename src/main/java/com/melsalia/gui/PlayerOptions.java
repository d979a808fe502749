package com.melsalia.gui;

import com.melsalia.entity.Team;

/**
 * The choices made for one player slot: number, type, skin and team. Plain data with no window,
 * so the headless netplay server builds these too.
 */
public class PlayerOptions
{
    /**
     * 1 to 4 as returned by SMWPlayerSelector.getSettings. PlayerSelectPanel decrements it to the
     * 0-based slot that GameLogic.mapControls expects, so it is not final.
     */
    public int PLAYER_NUMBER;
    /**
     * "None", "Human" or "Bot" from the selector; the network code also uses "NET". Readers
     * compare it ignoring case, except PlayerSelectPanel's exact "None".
     */
    public String TYPE;
    /** A skin name from res/gfx/skins/ without ".png". */
    public String SKIN;
    public Team TEAM;
    
    /**
     * @param playerNumber
     *            the player number, see PLAYER_NUMBER
     * @param type
     *            the player type, see TYPE
     * @param skin
     *            the skin name, see SKIN
     * @param team
     *            the team of the player
     * @param unused
     *            every caller passes -1 and nothing reads it, so it is not kept
     */
    public PlayerOptions(int playerNumber, String type, String skin, Team team, int unused)
    {
        PLAYER_NUMBER = playerNumber;
        TYPE = type;
        SKIN = skin;
        TEAM = team;
    }
}
