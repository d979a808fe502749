package com.melsalia.net.client;

import com.melsalia.GameLogic;
import com.melsalia.MapScene;
import com.melsalia.Updatable;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Player;
import com.melsalia.map.interactivetiles.ClearItemBlock;
import com.melsalia.map.interactivetiles.QuestionBlock;
import com.melsalia.net.NetCodes;
import com.melsalia.net.SMWNetworkError;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Does UDP communication in netplay; receives map info from server as well.
 *
 */
//commands that have to happen while playing (and are forced by the server anyway): map object update, changeScore(byte), changeImmortality(byte)
public class NetplayClient {

    public static final int BASE_PORT = 10000;
    private static InetSocketAddress sendAddr;
    private static DatagramSocket socket;
    public static boolean connected = false;
    public static boolean host = false;
    private static Thread receiverThread;
    public static boolean running = false;
    private static ScriptEngine se;
    private static volatile long packetCounter = 0; //for test purposes only!
    // A create statement is a constructor call whose arguments are numbers, booleans, null, team
    // names or entities.get(id); nothing else from a packet is run.
    private static final String CREATE_ARGUMENT = "(-?[0-9.]+(E-?[0-9]+)?|true|false|null|(Team\\.)?[A-Z_]+|entities\\.get\\(-?[0-9]+\\))";
    private static final String CREATE_STATEMENT = "[A-Z]\\w*\\((" + CREATE_ARGUMENT + "(," + CREATE_ARGUMENT + ")*)?\\)(\\.setPurple\\(\\))?";

    public static void start(InetSocketAddress addr, int playerNum) throws SocketException {
        se = new ScriptEngineManager().getEngineByExtension("groovy");
        System.out.println(addr);
        socket = new DatagramSocket(BASE_PORT + playerNum + 1); //example: if there are two human players, 0 and 1, this will be for 2 - so player 3 is above other players' ports
        running = true;
        connected = true;
        System.out.println("Bound to: " + socket.getLocalSocketAddress());
        sendAddr = addr;

        receiverThread = new Thread(new NetworkReceiver(), "Client netplay listener");
        receiverThread.start();
    }

    private static void receiveEntityUpdate(byte[] data) {
        ByteBuffer temp = ByteBuffer.wrap(data, 1, 4); //bytes 1-4 inclusive
        int entityNum = temp.getInt();
        if (GameLogic.running) {
            Entity e = GameLogic.entities.get(entityNum);
            if (e != null) {
                e.getNetworkUpdate(ByteBuffer.wrap(data, 5, 4).getFloat(), ByteBuffer.wrap(data, 9, 4).getFloat(), ByteBuffer.wrap(data, 13, 4).getFloat(), ByteBuffer.wrap(data, 17, 4).getFloat(), data); //TODO: be type-safe here???
            }
        }
    }

    private static void receivePlatformUpdate(byte[] data) {

        if (GameLogic.currentMap != null) {
            GameLogic.currentMap.platforms.get(data[1]).getNetworkUpdate(data);
        }
    }

    public static void sendKeyUpdate(Player pSource, int key, boolean pressed) {
        if (connected) {
            byte source = getPlayerNumber(pSource);
            byte[] data = {NetCodes.INPUT_UPDATE, source, (byte) key, (byte) (pressed ? 0 : 255)}; //this is a key update packet, marked as coming from source, with keyCode key, pressed or released
            try {
                DatagramPacket out = new DatagramPacket(data, 0, 4, sendAddr);
                assert out.getLength() == 4;
                socket.send(out);
            } catch (IOException ex) {
                ex.printStackTrace();
                //TODO: be sure to use this handler in case of network slowdown - clients can send key inputs too fast, if there are too many of them
            }
        }
    }

    public static void sendGameComplete() { //TODO: do this every second when in the make map phase, in order to deal with dropped packets!!!
        if (connected) {
            try {
                DatagramPacket out = new DatagramPacket(new byte[]{NetCodes.END_GAME_REQUEST}, 0, 1, sendAddr);
                socket.send(out);
            } catch (SocketException ex) {
                Logger.getLogger(NetplayClient.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(NetplayClient.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public static void endGame() throws IOException {
        if (MapScene.currentInstance != null) { //should only be null if things are fubar at the creation point - e.g. when cancel is slammed
            MapScene.currentInstance.cleanup();
        }
        GameLogic.cleanup();
        running = false;
        connected = false;
        int port = socket.getLocalPort();
        socket.close();
        ServerSocket serverSocket = new ServerSocket(port);
        Socket s = serverSocket.accept(); //this will just sit there until we are ready to return
        serverSocket.close();

        MainClientHandler.returnFromGame(s);

        cleanup();
    }

    public static byte getPlayerNumber(Player pSource) {
        if (pSource == GameLogic.playerOne) {
            return 0;
        } else if (pSource == GameLogic.playerTwo) {
            return 1;
        } else if (pSource == GameLogic.playerThree) {
            return 2;
        } else if (pSource == GameLogic.playerFour) {
            return 3;
        } else {
            return -1;
        }
    }

    public static void receiveItemUpdate(int block, int powerUp, boolean spawn) {
        Updatable u = GameLogic.updatables.toArray(new Updatable[GameLogic.updatables.size()])[block];
        if (u instanceof ClearItemBlock) {
            ((ClearItemBlock) u).generateNetPowerup(powerUp, spawn);
        } else if (u instanceof QuestionBlock) {
            ((QuestionBlock) u).generateNetPowerup(powerUp);
        } else {
            throw new SMWNetworkError("Update mismatch.");
        }
    }

    //create an entity on the other side of the network; the entity must have the same id as on the server/other players
    public static void receiveCreateUpdate(byte[] createData) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(createData, 5, createData.length - 5); //the data received should have the first 5 as {CREATE_UPDATE, int0, int1, int2, int3}
        System.out.println(createData.length);
        try {
            ObjectInputStream in = new ObjectInputStream(byteStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException(desc.getName(), "Only strings are accepted in create updates");
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy", "Only strings are accepted in create updates");
                }
            };
            Object o = in.readObject();
            Entity created;
            try {
                if (o.equals("null")) {
                    return; //don't try to do any parsing
                }
                String s = ((String) o).replace("entities.get(-1)", "null"); //BAD hack!
                if (!s.matches(CREATE_STATEMENT)) {
                    return;
                }
                created = (Entity) se.eval("import com.melsalia.entity.*;import com.melsalia.entity.powerups.*;import com.melsalia.entity.projectiles.*;import static com.melsalia.GameLogic.*;import static com.melsalia.entity.Team.*;return new " + s); //TODO: somehow, automate this permanently!
            } catch (ScriptException ex) {
                Logger.getLogger(NetplayClient.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }
            created.entityID = ByteBuffer.wrap(createData, 1, 4).getInt(); //IMPROVE: two entities with the same ID would collide; IDs are taken from the server as-is
            GameLogic.addEntity(created);
        } catch (EOFException ex) {
            Logger.getLogger(NetplayClient.class.getName()).log(Level.SEVERE, null, ex);
            System.err.println("Error: number of bytes received: " + createData.length);
        } catch (IOException ex) {
            Logger.getLogger(NetplayClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(NetplayClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static class NetworkReceiver implements Runnable {

        @Override
        public void run() {
            try {
                socket.setSoTimeout(6000); //TODO: be sure to modify this when timing stuff
            } catch (SocketException ex) {
                Logger.getLogger(NetplayClient.class.getName()).log(Level.SEVERE, null, ex);
            }
            while (NetplayClient.running) {
                try {
                    DatagramPacket in = new DatagramPacket(new byte[NetCodes.BUFFER_SIZE], NetCodes.BUFFER_SIZE); //a new byte array for every packet
                    socket.receive(in);
                    byte[] data = in.getData();
                    switch (data[0]) {
                        case NetCodes.CREATE_UPDATE:
                            NetplayClient.receiveCreateUpdate(data);
                            break;
                        //at some level, these should be moved into their classes
                        case NetCodes.ENTITY_UPDATE:
                            NetplayClient.receiveEntityUpdate(data);
                            break;
                        case NetCodes.PLATFORM_UPDATE:
                            NetplayClient.receivePlatformUpdate(data);
                            break;
                        case NetCodes.ITEM_UPDATE:
                            //TODO: fix this here!!!
                            int block = ByteBuffer.wrap(data, 1, 2).getShort();
                            NetplayClient.receiveItemUpdate(block, data[3], data[4] == 0);
                            break;
                        case NetCodes.DEATH_UPDATE:
                            GameLogic.removeEntity(GameLogic.entities.get(ByteBuffer.wrap(data, 1, 4).getInt()));
                            break;
                        case NetCodes.TIME_UPDATE:
                            SoundPlayer.playTimeWarning();
                            break;
                        case NetCodes.END_GAME_ACCEPT:
                            NetplayClient.endGame();
                    }
                } catch (SocketTimeoutException ex) {
                    if (!NetplayClient.running) {
                        return;
                    }
                    //TODO: ask if the person would like to continue here with a popup
                    NetplayClient.running = false;
                    NetplayClient.connected = false;
                    SoundPlayer.playSound(Sound.BREAK);
                    System.err.println("Server error!");
                    socket.close();

                } catch (IOException e) {
                    //probably the cable was tripped -- do nothing
                }
            }
        }
    }

    private static void cleanup() { //clears info from static netcode objects
        sendAddr = null;
        socket = null;
        connected = false;
        host = false;
        receiverThread = null;
        running = false;
        se = null;
        packetCounter = 0;
    }
}
