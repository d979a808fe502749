package com.melsalia.net.server;

import com.melsalia.Version;
import com.melsalia.entity.Team;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class ServerConnectionHandler {
  private static boolean DEBUG;
  public static int port = 10000;
  static volatile boolean listening;
  public static CommandInterpreter ci;
  /**
   * Only Strings, enums and Team may be deserialized from a joining client. Any other class makes
   * the read throw an IOException, and the outer catch abandons that client while the loop goes
   * on.
   */
  private static final ObjectInputFilter HANDSHAKE_FILTER =
          ObjectInputFilter.Config.createFilter("java.lang.String;java.lang.Enum;com.melsalia.entity.Team;!*");

  public static void main(String[] args) {
      if(args.length > 0){ //determine if the console under test is the in-program server
          if(args[0].equalsIgnoreCase("ide")){
              DEBUG = true;
          } else DEBUG = false;

      } else DEBUG = false;

      listening = true;
        ServerUtility.running = true; //flag that the server is running in a thread-safe manner

        startCommandListener(); //open command interpreter thread

        try {
            // Must run after startCommandListener, since each line of the config file is passed to
            // ci as a command. On first run an empty file is created, and nothing is executed.
            loadOldConfig(); //Configure the server
        } catch (IOException ex) {
            Logger.getLogger(ServerConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
        }

        ServerSocket listenerSocket = null;

        try {
            listenerSocket = new ServerSocket(port); //try to open the server socket
            listenerSocket.setReuseAddress(true);
            // The accept timeout wakes the loop at least every 6 s to recheck listening and
            // ServerUtility.running, so shutdown can take up to 6 s.
            listenerSocket.setSoTimeout(6000); //set accept timeout
        } catch (IOException ex) {
            ex.printStackTrace();
            System.exit(1); //Server is non-functional unless the socket opens
        }

        while (listening && ServerUtility.running) { //while the listening flag is true, and the server flag is true,
            Socket s = null;
            try {

                s = listenerSocket.accept(); //attempt to accept a connection
                s.setSoTimeout(listenerSocket.getSoTimeout()); //bound each handshake read
                ObjectInputStream in = new ObjectInputStream(s.getInputStream()); //get input stream of juts-accepted connection
                in.setObjectInputFilter(HANDSHAKE_FILTER);
                ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream()); //get output stream



                /* Begin handshake, data transfer for initial connection */
                byte major = in.readByte();
                // The handshake order must match the client's. It is two version bytes and a build
                // char, then an accept flag. Next come the player count and a space flag. For each
                // player there is a skin name, a has-skin flag, an optional PNG with an
                // acknowledgment, and a Team. The in-game flag comes last.
                byte minor = in.readByte();
                char build = in.readChar();

                if(!Version.checkCompatibleBuild(major,minor,build)){ //check if the connected client is of a different build
                    out.writeBoolean(false); //false signifies not the same build
                    out.flush();
                    out.close();
                    in.close();
                    s.close();
                    continue;
                } else out.writeBoolean(true);
                out.flush();


                int players = in.readInt(); //read in the number of players the client want's to add to the server


                if(MainServerHandler.notEnoughSpace(players)){
                    System.out.println("not enough space");
                    out.writeBoolean(false);
                    out.flush();
                    out.close();
                    in.close();
                    s.close();
                    continue;
                } else out.writeBoolean(true);
                out.flush();
                String[] playerSkins = new String[players]; //holds array of player skins
                Team[] playerTeams = new Team[players]; //holds array of player teams

                //read in each of the above mentioned arrays from the object stream

                for(int i = 0; i < players; i++){
                    try{
                        playerSkins[i] = (String)in.readObject();

                        boolean hasSkin = checkForSkin(playerSkins[i]); //check if the server has a copy of the
                        //skin in question, and retrieve it if not
                        out.writeBoolean(hasSkin);
                        out.flush();

                        if(!hasSkin){ //client sends skin
                            //the image is read through an ImageInputStream and then written to disk
                            MemoryCacheImageInputStream iin = new MemoryCacheImageInputStream(in);

                            BufferedImage im = ImageIO.read(iin);

                            ServerUtility.saveSkin(playerSkins[i], im);
                            while(in.available() > 0){ in.skip(in.available()); }

                            out.writeBoolean(true);
                            out.flush();

                        }

                        playerTeams[i] = (Team) in.readObject();

                    } catch(ClassNotFoundException ex){
                        if(ServerUtility.verbose) ex.printStackTrace();
                        out.writeInt(-1);
                        out.flush();
                        out.close();
                        in.close();
                        s.close();
                    }


                }


                // Tells the client whether a match is in progress. If so, it waits on its own
                // thread and is passed to MainServerHandler only when the match ends.
                out.writeBoolean(MainServerHandler.inGame);
                out.flush();
                s.setSoTimeout(0); //handshake done, restore the default blocking reads
                if(MainServerHandler.inGame){
                    new Thread(new WaitingRoomHandler(out, playerSkins, playerTeams, s), "waiting room").start();
                } else {
                    MainServerHandler.accept(playerSkins, playerTeams, s); //pass the accepted consumer off to MainServerHandler
                }

            } catch (SocketTimeoutException ex){ //on an accept timeout s is null; on a handshake read timeout the client is dropped
                closeQuietly(s);
            }
            catch (IOException ex){
                if(ServerUtility.verbose) ex.printStackTrace();
                closeQuietly(s);
            }

        }
        try {
            listenerSocket.close();
        } catch (IOException ex) {
            Logger.getLogger(ServerConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static boolean checkForSkin(String name){
        // Checks only the file on disk, and a null name looks for null.png.
        return new File("res/gfx/skins/" + name + ".png").exists();
    }

    private static void closeQuietly(Socket s){
        if(s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {}
    }

    private static void loadOldConfig() throws IOException{
        File f = new File("server_config.txt");
        if(!f.exists())
            f.createNewFile();

        Scanner in = new Scanner(new java.io.FileReader(f));

        while(in.hasNext()){
            ci.doCommand(in.nextLine());
        }
        in.close();

    }

    private static void startCommandListener(){

        ci = new CommandInterpreter();

        // The text interpreter runs only with a console or the ide argument. Otherwise commands
        // come through a Swing window.
        if(System.console()!= null || DEBUG){
            new Thread(ci, "Command Interpreter Thread").start();	
        } else {
            new SwingConsole(ci).setVisible(true); //start a swing console if no Java SE console is available
        }
    }

    private static class WaitingRoomHandler implements Runnable{
        ObjectOutputStream out; String[] names; Team[] teams; Socket s;

        WaitingRoomHandler(ObjectOutputStream out, String[] names, Team[] teams, Socket s){
            this.out = out; this.names = names; this.teams = teams; this.s = s;
        }


        /**
         * Synchronized because wait needs this object's monitor. wait(1000) serves as a one-second
         * pause between true flags.
         */
        public synchronized void run(){

            while(MainServerHandler.inGame){
                try{
                    out.writeBoolean(true);
                    out.flush();
                    try {
                        wait(1000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(ServerConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
                    }

                } catch (IOException ex) {
                    // A failed write means the client is gone, so the handler closes the socket and
                    // returns without passing it to MainServerHandler.
                    closeQuietly(s);
                    return;
                }
            }

            try{
                // False tells the client the wait is over, and it is sent before the socket is
                // handed off.
                out.writeBoolean(false);
                out.flush();
                MainServerHandler.accept(names, teams, s);
            } catch(IOException ex){
                Logger.getLogger(ServerConnectionHandler.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }
}
