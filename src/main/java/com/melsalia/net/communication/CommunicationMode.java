package com.melsalia.net.communication;

import com.melsalia.map.Map;
import com.melsalia.menu.MenuScene;
import com.melsalia.menu.NetplayGamePanel;
import com.melsalia.modes.GameMode;

import java.awt.TexturePaint;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

/**
 * This class handles informing the client and server of who they are, what
 * map is being played, what game mode is being played, and how to know when
 * said information is received.
 */
public abstract class CommunicationMode implements Serializable{
    private static final long serialVersionUID = 1282840305844207730L;
    public static Map map;
    public static GameMode mode;
    /** The number of the player whose data this is.*/
    public int playerNum;
    /**
     * The maximum number of players this game mode will support.
     */
    public transient int maxPlayers;
    /**
     * The number of players that actually are controllers for players on this client.
     */
    transient int numPlayers;

    /**
     * Reads the next update sent by the server.
     * @param socket the socket to read/write to
     * @param in its ObjectInputStream
     * @param out its ObjectOutputStream
     * @return true if it should loop back around again, false if done.
     * @see #sendServerUpdate
     */
    public abstract boolean getUpdateFromServer(Socket socket, ObjectInputStream in, ObjectOutputStream out) throws IOException;

    /** Get the number of the player whose data this is.*/
    public int getPlayerNum(){
        return playerNum;
    }
    
    /**
     * Gets the map being played on.
     * @return the map saved in this CommunicationMode.
     */
    public Map getMap(){
        return map;
    }
    
    /**
     * Gets the mode being played.
     * @return the game mode saved in this CommunicationMode.
     */
    public GameMode getMode(){
        return mode;
    }
    
    /**
     * Preps data for a new game after the previous one has ended
     */
    public abstract void reprepClient();
    
    /**
     * Preps data for a new (the same) game after the previous one has ended
     */
    public abstract void refresh();
    /**
     * Prepares for a new game, on the server side.
     */
    public abstract void reprepServer();

    /**
     * Sends an update to the client.
     * @param in the client's ObjectInputStream
     * @param out the client's ObjectOutputStream
     * @param firstNum the number of the first player on the client
     * @param numPlayers the number of players on the client
     * @return true if it should loop back around again, false otherwise
     * @throws IOException 
     * @see #getUpdateFromServer
     */
    public abstract boolean sendServerUpdate(ObjectInputStream in, ObjectOutputStream out, int firstNum, int numPlayers) throws IOException;

    /**
     * How many game controllers this client will have (e.g. how many human
     * players are on this client).
     * @param players the number of players this client will control
     */
    public void setNumPlayers(int players){
        numPlayers = players;
    }

    public abstract NetplayGamePanel getPanel(MenuScene parentScene, TexturePaint bgPaint);
}
