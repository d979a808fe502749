/*
 * Keeps the static lobby state for the server: the connected clients, their player slots and
 * teams, and one IO handler thread per client. accept registers a client, sends it the
 * communication mode, exchanges skin and team data with the clients already connected, and starts
 * its handler. A timer thread queues a main update on every handler about once a second, and each
 * handler runs its queued actions in order over its client's object streams until the lobby stops
 * or the client drops. A drop makes handleDisconnect shift player slots down and resend everyone's
 * skins. Once every client has called setupForGame, the lobby loop ends and NetplayServer takes
 * over; returnFromGame reconnects to the clients afterwards.
 */
package com.melsalia.net.server;

import com.melsalia.Utility;
import com.melsalia.entity.Team;
import com.melsalia.map.Map;
import com.melsalia.modes.GameMode;
import com.melsalia.net.IOAction;
import com.melsalia.net.NetCodes;
import com.melsalia.net.communication.CommunicationMode;
import com.melsalia.net.communication.SimpleCommunicationMode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles multiple clients and informs them of updates from the server. Each
 * client is handled by a separate ServerIOHandler.
 *
 */
public class MainServerHandler {

    private static CopyOnWriteArrayList<ServerIOHandler> IOhandlers;
    private static ArrayList<ClientInfo> clientInfo;
    static ArrayList<Team> teams;
    /**
     * Counts clients not yet ready to start: accept and returnFromGame raise it, while
     * setupForGame and handleDisconnect lower it.
     */
    private static volatile int readyForGameNum = 0;
    /**
     * Total player slots in use, which is also the first slot given to the next client.
     */
    private static volatile int numPlayers = 0;
    /**
     * Set by init; after that, setMode no longer replaces the mode.
     */
    private static boolean hasStarted = false;

    public static CommunicationMode mode;

    /**
     * Cleared when the game starts so every handler loop exits.
     */
    private static boolean running;
    public static volatile boolean inGame = false;

    /**
     * Reconnects to each client at the base port plus its first slot plus one, so firstPlayer 2
     * gives port + 3. Clients that fail are reported and left out, so readyForGameNum counts only
     * those that reconnected.
     */
    public static void returnFromGame(List<ClientInfo> clientInfo) throws IOException {
        running = true;
        readyForGameNum = 0;

        // Runs before the handlers are recreated, so the mode is ready when their first main
        // update is queued.
        mode.reprepServer();

        IOhandlers = new CopyOnWriteArrayList<>();

        for (ClientInfo ci : clientInfo) {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(ci.ip, ServerConnectionHandler.port + ci.firstPlayer + 1));
            } catch (IOException ex) {
                //left unconnected, so it is reported below
            }
            if (s.isConnected()) {
                ServerIOHandler newHandler = new ServerIOHandler(s, ci.firstPlayer, ci.skinNames, ci.teams, ci).start();
                IOhandlers.add(newHandler);
                readyForGameNum++;
            } else {
                ServerUtility.output(Utility.lang.getProperty("reconnect fail") + " " + ci.firstPlayer, true);
            }
        }

        inGame = false;

    }

    /**
     * names and teams are read in pairs by index, so they need the same length. The client's slots
     * start at the current numPlayers. A first client with two names gets slots 0 and 1; a second
     * client with one name gets slot 2. The first client's handler then queues a skin update for
     * player 2, and the new handler is sent players 0 and 1 starting at 0.
     */
    public static void accept(String[] names, Team[] teams, Socket s) throws IOException {

        if (IOhandlers == null) {
            init();
        }

        running = true;

        MainServerHandler.teams.addAll(Arrays.asList(teams));

        ClientInfo info = new ClientInfo();
        info.ip = s.getInetAddress();
        info.port = s.getPort();
        info.firstPlayer = numPlayers;
        info.numPlayers = names.length;
        info.skinNames = names;
        info.teams = teams;

        clientInfo.add(info);

        // The mode goes out on its own stream before the handler exists, so the client receives it
        // first.
        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
        out.writeObject(mode);
        out.flush();

        ArrayList<String> otherSkins = new ArrayList<>();

        ArrayList<Team> otherTeams = new ArrayList<>();

        for (int i = 0; i < IOhandlers.size(); i++) {
            ServerIOHandler handler = IOhandlers.get(i);
            handler.doSkinUpdate(names, teams, numPlayers);
            otherSkins.addAll(Arrays.asList(handler.getSkins()));
            otherTeams.addAll(Arrays.asList(handler.getTeams()));
        }

        // The constructor opens an ObjectInputStream, which blocks until the client's stream
        // header arrives.
        ServerIOHandler newHandler = new ServerIOHandler(s, numPlayers, names, teams, info).start();
        // numPlayers grows only after the new handler takes its id, so that id is the client's
        // first slot.
        numPlayers += names.length;

        // Skipped for the first client, which has no others to learn about.
        if (otherSkins.size() > 0) {
            newHandler.doSkinUpdate(otherSkins.toArray(new String[1]), otherTeams.toArray(new Team[1]), 0);
        }

        IOhandlers.add(newHandler);

        readyForGameNum++;

        mode.setNumPlayers(numPlayers);

        ServerUtility.output(Utility.lang.getProperty("connected client"));
    }

    /**
     * Runs once, from whichever of accept or notEnoughSpace is called first, and falls back to a
     * four-player simple mode if setMode was not used before.
     */
    private static void init() {
        hasStarted = true;
        IOhandlers = new CopyOnWriteArrayList<>();
        clientInfo = new ArrayList<>();
        teams = new ArrayList<>();
        if (mode == null) {
            mode = new SimpleCommunicationMode(4);
        }

        new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                while (ServerUtility.running) {
                    for (ServerIOHandler h : IOhandlers) {
                        h.queueMainUpdate();
                    }
                    try {
                        wait(1000);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }, "Main Update queue thread").start();
    }

    /**
     * Synchronized so concurrent callers decrement one at a time. The call that brings the count
     * to zero or below ends the lobby and starts NetplayServer with the current clients, so with
     * three clients the third call starts the game.
     */
    public static synchronized void setupForGame(Map map, GameMode mode) throws SocketException {

        inGame = true;
        readyForGameNum--;

        if (readyForGameNum <= 0) {

            running = false;

            ServerUtility.output(Utility.lang.getProperty("starting game"));

            NetplayServer.start(clientInfo, map, mode);

        }

    }

    /**
     * Returns true when init has already fixed the mode and newMode was ignored; false means
     * newMode was taken.
     */
    static boolean setMode(CommunicationMode newMode) {
        if (!hasStarted) {
            mode = newMode;
        }
        return hasStarted;
    }

    /**
     * Handles IO for a single client connected to the server by running its
     * queued actions over the client's streams.
     */
    private static class ServerIOHandler implements Runnable {

        boolean startGame = false;
        boolean closing = false;
        String[] names;
        Team[] teams;
        /**
         * Volatile because handleDisconnect lowers it from another thread while this handler's
         * queued actions read it.
         */
        volatile int id;

        /**
         * Filled by the update thread, accept and handleDisconnect, but drained only by this
         * handler's own thread, so writes to the streams follow queue order.
         */
        private Queue<IOAction> actionQueue;
        private Socket s;
        private ObjectInputStream in;
        private ObjectOutputStream out;
        private ClientInfo info;

        ServerIOHandler(Socket s, int id, String[] names, Team[] teams, ClientInfo info) throws IOException {
            this.info = info;
            this.names = names;
            this.teams = teams;
            actionQueue = new ConcurrentLinkedQueue<>();
            this.names = names;
            this.id = id;
            this.s = s;

            in = new ObjectInputStream(s.getInputStream());
            out = new ObjectOutputStream(s.getOutputStream());
        }

        /**
         * Queues one update per name, giving name i the id playerID + i.
         */
        void doSkinUpdate(String[] names, Team[] teams, int playerID) {
            for (int i = 0; i < names.length; i++) {
                queueSkinUpdate(names[i], teams[i], playerID + i);
            }
        }

        ServerIOHandler start() {
            new Thread(this, "IO thread #" + id).start();
            return this;
        }

        String[] getSkins() {
            return names;
        }

        Team[] getTeams() {
            return teams;
        }

        /**
         * Sends the code, the player id and the name, then reads the client's answer on whether it
         * already has the image. On false the image is sent and a second boolean acknowledges it;
         * the team follows in either case.
         */
        void queueSkinUpdate(String name, Team team, int playerID) {
            actionQueue.add(new IOAction() {
                @Override
                public boolean performAction(ObjectInputStream in, ObjectOutputStream out) throws IOException {
                    out.writeInt(NetCodes.SKIN_UPDATE);
                    out.writeInt(playerID);
                    out.writeObject(name);
                    out.flush();
                    if (!in.readBoolean()) { //if client needs image data
                        ServerUtility.sendSkin(out, name);
                        in.readBoolean();
                    }
                    out.writeObject(team);
                    out.flush();
                    return true;
                }
            });
        }

        @Override
        public void run() {
            // The inner loop drains everything queued. An action returning false, or a failed
            // probe after an error, ends the handler.
            processing:
            while (running && ServerUtility.running) {
                while (!actionQueue.isEmpty()) {
                    try {
                        boolean keepWorking = actionQueue.poll().performAction(in, out);
                        if (!keepWorking) {
                            break processing;
                        }
                    } catch (IOException ex) {
                        // After a failed action the handler probes the client by sending -30. Only
                        // when that write fails too is the client treated as gone; otherwise
                        // processing continues.
                        try {
                            out.writeInt(-30);
                            out.flush();
                        } catch (IOException ex1) {
                            ServerUtility.output(Utility.lang.getProperty("disconnect"), true);
                            if (ServerUtility.verbose) {
                                ex.printStackTrace();
                            }
                            // Set before handleDisconnect so this handler's own names are left out
                            // of the resent lists and it queues no force update.
                            closing = true;

                            MainServerHandler.handleDisconnect(info);

                            break processing;
                        }
                    }
                }
            }
            // When startGame is set, START_GAME is sent before CLOSE_CONNECTION.
            if (startGame) {
                try {
                    out.writeInt(NetCodes.START_GAME);
                    out.flush();
                } catch (IOException ex) {
                    Logger.getLogger(MainServerHandler.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            try {

                out.writeInt(NetCodes.CLOSE_CONNECTION);
                out.flush();
                out.close();
                in.close();
                s.close();
            } catch (IOException ex) {
            } finally {
                // The socket is closed again, and the handler is removed from the list, even if
                // the close sequence fails part way.
                try {
                    s.close();
                } catch (IOException ex) {
                }
                if (IOhandlers.contains(this)) {
                    IOhandlers.remove(this);
                }
            }

        }

        private void queueMainUpdate() {

            actionQueue.add(new IOAction() {

                @Override
                public boolean performAction(ObjectInputStream in, ObjectOutputStream out) throws IOException {

                    out.writeInt(NetCodes.MAIN_UPDATE);
                    out.flush();

                    // The mode's return value decides whether this handler keeps running.
                    return mode.sendServerUpdate(in, out, id, names.length);
                }

            });

        }

        /**
         * Does nothing once the handler is closing; otherwise it sends the client its current id
         * and the full skin and team lists.
         */
        private void forceUpdate(ArrayList<String> skins, ArrayList<Team> teams) throws IOException {
            if (closing) {
                return;
            }

            actionQueue.add(new IOAction() {

                @Override
                public boolean performAction(ObjectInputStream in, ObjectOutputStream out) throws IOException {
                    out.writeInt(NetCodes.FORCE_SKIN_UPDATE);
                    out.writeInt(id);

                    out.writeObject(skins);
                    out.writeObject(teams);

                    out.flush();

                    return true;
                }

            });
        }

    }

    /**
     * Frees the dropped client's player slots and renumbers everything after them. Take clients
     * starting at 0 (two players), 2 (one) and 3 (one): when the one at 2 drops, numPlayers goes
     * from 4 to 3, and the last client's firstPlayer and handler id both go from 3 to 2.
     */
    private static synchronized void handleDisconnect(ClientInfo info) {
        int id = clientInfo.indexOf(info);
        int numDisconnected = info.numPlayers;
        numPlayers -= numDisconnected;
        readyForGameNum--;
        int first = info.firstPlayer;
        // Starts at the dropped client's own index, and that entry is removed just below, so only
        // later clients keep the shift.
        for (int x = id; x < clientInfo.size(); x++) {
            clientInfo.get(x).firstPlayer -= numDisconnected;
        }
        for (ServerIOHandler h : IOhandlers) {
            if (h.id > first) {
                h.id -= numDisconnected;
            }
        }
        clientInfo.remove(info);

        ArrayList<String> skins = new ArrayList<>();
        ArrayList<Team> teams = new ArrayList<>();

        // Rebuilt from the surviving handlers in the order they were added, skipping any that are
        // closing.
        for (ServerIOHandler iohandler : IOhandlers) {

            if (iohandler.closing) {
                continue;
            }

            skins.addAll(Arrays.asList(iohandler.names));
            teams.addAll(Arrays.asList(iohandler.teams));
        }

        for (ServerIOHandler iohandler : IOhandlers) {
            try {
                iohandler.forceUpdate(skins, teams);
            } catch (IOException ex) {
                Logger.getLogger(MainServerHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Replaces the team list with the surviving clients' teams before the mode is prepared
        // again.
        MainServerHandler.teams = teams;
        mode.reprepServer();

    }

    /**
     * Returns true when adding players would exceed mode.maxPlayers; with 3 in use, a limit of 4
     * and a request for 2, 5 > 4 gives true. Calls init first so that mode exists.
     */
    static boolean notEnoughSpace(int players) {
        if (IOhandlers == null) {
            init();
        }
        return players + numPlayers > mode.maxPlayers;
    }

}
