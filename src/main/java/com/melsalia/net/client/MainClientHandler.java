package com.melsalia.net.client;

import com.melsalia.entity.Team;
import com.melsalia.gui.PlayerOptions;
import com.melsalia.io.MapIO;
import com.melsalia.menu.NetplayGamePanel;
import com.melsalia.net.NetCodes;
import com.melsalia.net.communication.CommunicationMode;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles the TCP connection (i.e. contains the lobby), and performs actions
 * that come from the server.
 *
 */
public class MainClientHandler implements Runnable {

    public static ArrayList<PlayerOptions> playerOptions;
    private static PlayerOptions[] originalOptions;
    public static CommunicationMode mode;
    public static volatile boolean running;
    public static int serverPort;
    ObjectInputStream in;
    ObjectOutputStream out;
    Socket s;

    static void returnFromGame(Socket server) throws IOException {
        running = true;
        NetplayGamePanel.started = false; //reset so that server will accept input from us again
        mode.reprepClient();
        new Thread(new MainClientHandler(server), "Client TCP thread").start();
    }

    static void accepted(Socket s, PlayerOptions[] clientOptions) throws IOException {
        //IMPROVE: ask client to accept player skin, or update list as key packets come in
        originalOptions = clientOptions;
        serverPort = s.getPort();
        ObjectInputStream in = new ObjectInputStream(s.getInputStream());
        in.setObjectInputFilter(MapIO.CLASS_FILTER);
        playerOptions = new ArrayList<PlayerOptions>();
        playerOptions.addAll(Arrays.asList(clientOptions));
        try {
            mode = (CommunicationMode) in.readObject(); //TODO: on client, active computer, compressed context, map selector
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(MainClientHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        running = true;
        new Thread(new MainClientHandler(s), "Client TCP thread").start();
    }

    private MainClientHandler(Socket s) throws IOException {
        out = new ObjectOutputStream(s.getOutputStream());
        in = new ObjectInputStream(s.getInputStream());
        in.setObjectInputFilter(MapIO.CLASS_FILTER);
        this.s = s;
    }

    @Override
    public void run() {
        while (running) {
            try {
                int code = in.readInt();
                if (code == NetCodes.MAIN_UPDATE) //not putting code as a ternary here - bad practice
                {
                    running = mode.getUpdateFromServer(s, in, out);
                } else if (code == NetCodes.SKIN_UPDATE) {
                    int playerID = in.readInt();
                    String name = (String) in.readObject();
                    if (!ClientUtility.hasSkin(name)) { //TODO: check to make sure it is the proper color as well, and support changing name here (should have checked before or recovery might not work ever)
                        out.writeBoolean(false); //I don't have it
                        out.flush();
                        ClientUtility.getSkin(in, name); //read skin bytes
                        out.writeBoolean(true); //I will keep it
                        out.flush();
                    } else {
                        out.writeBoolean(true); //I do have it
                        out.flush();
                    }
                    Team team = (Team) in.readObject();
                    playerOptions.add(playerID, new PlayerOptions(0, "NET", name, team, -1)); //this is a dummy thingy - some info given back is not relevant yet
                    if (mode != null) {
                        mode.refresh();
                    } //else we're in some weird state like being asynchronously sent a new player on a panel switch

                } else if (code == NetCodes.START_GAME) {
                    InetSocketAddress addr = new InetSocketAddress(s.getInetAddress(), serverPort);
                    NetplayGamePanel.startGame(mode.getMap(), mode.getMode(), playerOptions.toArray(new PlayerOptions[4]), addr, mode.getPlayerNum());//bit of a hack...
                    //TODO: check ADDRESS HERE, can implement custom network code elsewhere
                    running = false; //goodbye forever
                } else if (code == NetCodes.FORCE_SKIN_UPDATE) {
                    //reset the data
                    mode.reprepClient();
                    //update ID and give a complete array of possible skins
                    mode.playerNum = in.readInt();
                    playerOptions.clear();
                    playerOptions.addAll(Arrays.asList(originalOptions)); //update client with player options - server will not have yet!
                    ArrayList<String> skins = (ArrayList) in.readObject();
                    ArrayList<Team> teams = (ArrayList) in.readObject();
                    serverPlayers:
                    for (int i = 0; i < skins.size(); i++) { //gotta make sure that we do not duplicate our own player selection list!
                        PlayerOptions other = new PlayerOptions(0, "NET", skins.get(i), teams.get(i), -1);
                        for (int j = 0; j < originalOptions.length; j++) {
                            PlayerOptions mine = originalOptions[j];
                            if (mine.SKIN.equals(other.SKIN) && mine.TEAM.equals(other.TEAM)) { //if this is me AND him
                                continue serverPlayers; //don't add!
                            }
                        }
                        playerOptions.add(i, other);
                    }
                } else if (code == NetCodes.CLOSE_CONNECTION) {
                    running = false;
                }
            } catch (EOFException e) { //this exception is thrown when the stream has ended
                break; //the server closed the connection
            } catch (IOException ex) {
                Logger.getLogger(MainClientHandler.class.getName()).log(Level.SEVERE, null, ex); //TODO: yes, show network errors on the GUI somehow?
                break; //waiting is hopeless
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(MainClientHandler.class.getName()).log(Level.SEVERE, null, ex);
                break;
            }
        }
        try {
            in.close();
            out.close();
            s.close();
        } catch (IOException ex) {
            Logger.getLogger(MainClientHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
