package com.melsalia.net.client;

import com.melsalia.Version;
import com.melsalia.entity.Team;
import com.melsalia.gui.PlayerOptions;
import com.melsalia.menu.NetplayConnectionPanel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A handler for the client when dealing with the menu.
 */
public class NetworkClientMenuHandler {
        public static final int CONNECTED = 0, CONNECT_FAIL = -1, FAIL_TOO_MANY = -2, FAIL_OLD_VERSION = -3, CONNECT_WAIT = 1;
        public static volatile boolean cancelWait = false;
    /**
     * Gets a connection to the server from the menu. It still has to send it to a handler thread afterward from MainClientHandler.accepted().
     * @param panel the panel that started the communication (for confirming a connection to the server later on)
     * @param numberOfPlayers the number of human players initiating the connection
     * @param skins the skins initiating the connection
     * @param colors the colors of the players initiating the connection
     * @param s the address and port to try to connect to
     * @return 0 if connected, 1 if still waiting, -1 if connection fail, -2 if too many requested players, -3 if wrong version
     * @throws IOException in the event of a connection failure 
     */
    public static int getConnection(NetplayConnectionPanel panel, int numberOfPlayers, String[] skins, Team[] colors, SocketAddress s) throws IOException{
        PlayerOptions[] options = new PlayerOptions[numberOfPlayers];
        for(int i=0; i<numberOfPlayers; i++)
            options[i] = new PlayerOptions(i, "HUMAN", skins[i], colors[i], -1);
        Socket socket = new Socket();
        try {
        socket.setSoTimeout(3000);
        socket.connect(s, 3000);
        socket.setSoTimeout(0);
        ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
        ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
        // handshake header
        out.writeByte(Version.MAJOR);
        out.writeByte(Version.MINOR);
        out.writeChar(Version.BUILD);
        out.flush();
        if(!in.readBoolean()){
            in.close(); out.close(); socket.close();
            return -3;
        }
        out.writeInt(numberOfPlayers);
        out.flush();
        if(!in.readBoolean()){
            System.out.println("closing: too many players");
            in.close(); out.close(); socket.close();
            return -2;
        }
        for(int i=0; i<numberOfPlayers; i++){
            out.writeObject(skins[i]);
            out.flush();
            if(!in.readBoolean()){
                ClientUtility.sendSkin(skins[i], out);
                out.reset();
                in.readBoolean();
            }
            out.writeObject(colors[i]);
            out.flush();
        }
        if(in.readBoolean()){
            cancelWait = false;
            new Thread(new Waiter(panel, in, socket, options)).start();
            return 1;
        } else {
            MainClientHandler.accepted(socket, options);
            return 0;
        }
        } catch (IOException e) {
            try { socket.close(); } catch (IOException ignored) {}
            throw e;
        }
    }
    
    private static class Waiter implements Runnable{
        NetplayConnectionPanel panel;
        ObjectInputStream in;
        Socket s;
        PlayerOptions[] options;
        
        Waiter(NetplayConnectionPanel panel, ObjectInputStream in, Socket s, PlayerOptions[] options){
            this.panel = panel;
            this.in = in;
            this.s = s;
            this.options = options;
        }
        @Override
        public void run(){
            try {
                while(in.readBoolean()){
                    if(cancelWait) { s.close(); return; }
                }
                if(!cancelWait) {
                    MainClientHandler.accepted(s, options);
                    panel.confirmConnect();
                } else {
                    s.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(NetworkClientMenuHandler.class.getName()).log(Level.SEVERE, null, ex);
                try { s.close(); } catch (IOException ignored) {}
            }
        }
    }
}
