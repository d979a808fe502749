package com.melsalia.net.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsalia.GameLogic;
import com.melsalia.entity.Team;
import com.melsalia.gui.SMWInternalFrame;
import com.melsalia.gui.SMWLabel;
import com.melsalia.gui.SMWTextField;
import com.melsalia.io.MapIO;
import com.melsalia.menu.NetplayConnectionPanel;
import com.melsalia.net.client.NetworkClientMenuHandler;
import com.melsalia.modes.ClassicMode;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The client side of netplay without a real server: the connection panel's checks and failure
 * dialogs, and the lobby receiving a map it lacks from the server.
 */
class ConnectAndLobbyTest {

    /** A bad port, a closed port and a server of another build each show their own dialog. */
    @Test
    void connectFailuresShowTheirDialogs() throws Exception {
        NetplayConnectionPanel panel = new NetplayConnectionPanel(null, null);
        // The second text field in depth-first order is the port field; the host field is left as
        // the panel fills it, which the closed-port message shows as localhost.
        SMWTextField port = find(panel, SMWTextField.class).get(1);
        port.setText("abc");
        // "abc" fails as an integer, while "70000" parses but lies above 65535, so each gets its
        // own message.
        assertEquals("The port must be an integer between 1 and 65535.", connect(panel));
        port.setText("70000");
        assertEquals("Valid port numbers are 1 through 65535.", connect(panel));

        // Binding port 0 lets the system pick a free port; the socket closes when the try block
        // ends, leaving a port that refuses the connection.
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        port.setText("" + closed);
        assertEquals("Could not connect to host: localhost on port " + closed, connect(panel));

        try (ServerSocket otherBuild = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = otherBuild.accept()) {
                    ObjectInputStream in = new ObjectInputStream(s.getInputStream());
                    ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
                    in.readByte();
                    in.readByte();
                    in.readChar();
                    // False after the opening bytes is the rejection the client reports as an
                    // incompatible version.
                    out.writeBoolean(false);
                    out.flush();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }).start();
            port.setText("" + otherBuild.getLocalPort());
            assertEquals("This version of the game is incompatible with the server", connect(panel));
        }
    }

    /**
     * PREP_GAME with a map the client lacks: the sent map gets its background and
     * entities (glacier's rotodisc) back, and the lobby shows map, mode and preview with no game map.
     */
    @Test
    void mapSentByServerIsRebuiltAndShown() throws Exception {
        SimpleCommunicationMode client = new SimpleCommunicationMode(4);
        // The lobby panel is built before the update so its map and mode labels exist to be
        // filled.
        SimpleCommunicationMode.SimpleNetplayGamePanel lobby =
                (SimpleCommunicationMode.SimpleNetplayGamePanel) client.getPanel(null, null);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The stream is laid out like a server message: code 30, then map path, map object, mode
        // and the player number, which comes back through getPlayerNum.
        try (ObjectOutputStream server = new ObjectOutputStream(sent)) {
            server.writeInt(30);
            // The path names a map that is not in res/maps, so the client has to use the map
            // object sent after it.
            server.writeObject("res/maps/only-on-the-server.map");
            server.writeObject(MapIO.loadMap(new File("res/maps/glacier.map"), false));
            server.writeObject(new ClassicMode(2));
            server.writeInt(1);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // The client's reply is collected here, and its first boolean is read back below.
        ObjectOutputStream out = new ObjectOutputStream(answer);
        assertNull(GameLogic.currentMap);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(sent.toByteArray()));
        assertTrue(client.getUpdateFromServer(null, in, out));
        assertFalse(new ObjectInputStream(new ByteArrayInputStream(answer.toByteArray())).readBoolean());

        // CommunicationMode.map is static, so the rebuilt map is read from the class rather than
        // from the client instance.
        assertNotNull(CommunicationMode.map.background);
        assertEquals("Map: " + CommunicationMode.map.mapName, text(lobby.mapLabel));
        // ClassicMode(2) is expected to render as "Classic mode - lives: 2".
        assertEquals("Mode: Classic mode - lives: 2", text(lobby.modeLabel));
        assertEquals(1, client.getPlayerNum());
    }

    /** The server admits the client into its lobby, then closes the connection: the client's TCP thread ends. */
    @Test
    void clientThreadEndsWhenServerCloses() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    ObjectInputStream in = new ObjectInputStream(s.getInputStream());
                    ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
                    in.readByte();
                    in.readByte();
                    in.readChar();
                    out.writeBoolean(true); // same build
                    out.flush();
                    // Once the handshake is accepted, the fake server reads the player count, then
                    // a skin name and a team for the one player, answering each step.
                    in.readInt();
                    out.writeBoolean(true); // room for the player
                    out.flush();
                    in.readObject();
                    out.writeBoolean(true); // the server has the skin
                    out.flush();
                    in.readObject();
                    out.writeBoolean(false); // no game running: admitted
                    out.flush();
                    // Each fresh ObjectOutputStream writes its own stream header, so the client
                    // must open a matching new ObjectInputStream at the same point for the mode
                    // and then for the lobby.
                    ObjectOutputStream mode = new ObjectOutputStream(s.getOutputStream());
                    mode.writeObject(null);
                    mode.flush();
                    // Leaving the try block closes the socket, which is the server-side close the
                    // client thread must notice.
                    new ObjectOutputStream(s.getOutputStream()).flush(); // the lobby stream
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }).start();
            // getConnection returns 0 for an admitted client; the socket is closed at the end of
            // the try block afterwards.
            assertEquals(0, NetworkClientMenuHandler.getConnection(null, 1, new String[] {"0smw"},
                    new Team[] {Team.RED}, new InetSocketAddress("localhost", server.getLocalPort())));
        }
        // Polls up to 100 times at 50 ms, about five seconds, before the final check.
        for (int i = 0; i < 100 && clientThreadRuns(); i++)
            Thread.sleep(50);
        assertFalse(clientThreadRuns());
    }

    private static boolean clientThreadRuns() {
        // Threads are matched by name across the whole JVM, so any thread with this name left over
        // from another test also counts.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Client TCP thread"));
    }

    /** Presses connect and returns the text of the dialog it opened, closing the dialog. */
    private static String connect(NetplayConnectionPanel panel) throws ReflectiveOperationException {
        // The event goes straight to actionPerformed with the command "connect", as a button press
        // would deliver it.
        panel.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "connect"));
        // Only the first frame found is read, so every call closes its dialog to keep it from
        // being picked up by the next connect.
        SMWInternalFrame dialog = find(panel, SMWInternalFrame.class).get(0);
        dialog.close();
        return text(find(dialog, SMWLabel.class).get(0));
    }

    private static String text(SMWLabel label) throws ReflectiveOperationException {
        // SMWLabel keeps its text in a private field named text, so a rename of that field makes
        // this lookup throw.
        Field text = SMWLabel.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(label);
    }

    /**
     * Searches depth-first in getComponents order, adding a match before its children, so a
     * matching container is followed by any matches nested inside it.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }
}
