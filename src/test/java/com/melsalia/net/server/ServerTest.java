package com.melsalia.net.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melsalia.GameLogic;
import com.melsalia.Utility;
import com.melsalia.entity.Team;
import com.melsalia.entity.powerups.OneUp;
import com.melsalia.io.MapIO;
import com.melsalia.net.client.MainClientHandler;
import com.melsalia.net.client.NetworkClientMenuHandler;
import com.melsalia.net.communication.CommunicationMode;
import com.melsalia.net.communication.SimpleCommunicationMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The netplay server run in-process through ServerLauncher with the "ide"
 * argument, on its own port 10000, with the shipped res/scripts/server/match.groovy. The tests run
 * in order on the one server: console, joining, skin upload, then a match.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerTest {

    private static final String SKIN = "servertest-upload";
    private static final Path CONFIG = Paths.get("server_config.txt"), SETTINGS = Paths.get("settings.cfg"),
            UPLOADED = Paths.get("res/gfx/skins/" + SKIN + ".png");
    private static final InetSocketAddress SERVER = new InetSocketAddress("localhost", 10000);
    private static byte[] oldConfig, oldSettings;
    private static boolean restored;
    private static PipedOutputStream console;
    /** Clients kept open to the end: closing them would make the server handle a disconnect. */
    private static Socket uploader, returned, rejoined;

    @BeforeAll
    static void startServer() throws Exception {
        // A taken port fails here, before main would call System.exit(1) past the cleanup.
        new ServerSocket(SERVER.getPort()).close();
        oldConfig = takeAway(CONFIG);
        oldSettings = takeAway(SETTINGS);
        Runtime.getRuntime().addShutdownHook(new Thread(ServerTest::restoreFiles));
        Files.write(CONFIG, "match 3 0.5\n".getBytes());
        console = new PipedOutputStream();
        System.setIn(new PipedInputStream(console));
        Thread server = new Thread(() -> {
            try {
                Class.forName("ServerLauncher").getMethod("main", String[].class)
                        .invoke(null, (Object) new String[] {"ide"});
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }, "server");
        server.setDaemon(true);
        server.start();
        await(() -> {
            try (Socket probe = new Socket(SERVER.getHostName(), SERVER.getPort())) {
                return true;
            } catch (IOException ex) {
                return false;
            }
        });
    }

    @AfterAll
    static void stopServer() {
        ServerUtility.running = false;
        restoreFiles();
    }

    /** Puts back server_config.txt and settings.cfg and removes the uploaded skin, once. */
    private static synchronized void restoreFiles() {
        if (restored) {
            return;
        }
        restored = true;
        try {
            Files.deleteIfExists(UPLOADED);
            giveBack(CONFIG, oldConfig);
            giveBack(SETTINGS, oldSettings);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /** Config lines run at start, stdin commands with "ide", reload keeps the last command, execute, errors; a failed match command changes nothing. */
    @Test
    @Order(1)
    void configAndConsoleCommandsRun() throws Exception {
        assertEquals("Classic mode - lives: 3", CommunicationMode.mode.toString());
        assertEquals(0.5, NetplayServer.gameTime);
        CommandInterpreter ci = ServerConnectionHandler.ci;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream oldOut = System.out, oldErr = System.err;
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(printed, true));
        try {
            ci.doCommand("reload");
            ci.doCommand("load"); // neither a fragment nor a bare slash runs a command
            ci.doCommand("/");
            ci.printConfig();
            ci.doCommand("execute groovy 1+2");
            ci.doCommand("execute js 1");
            ci.doCommand("execute groovy"); // no code: nothing runs, the console goes on
            assertFalse(ci.doCommand("match 2"));
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        List<String> lines = Arrays.asList(printed.toString().split("\\R"));
        assertEquals(Arrays.asList(Utility.lang.getProperty("scripts reloaded"), "match 3 0.5", "3",
                Utility.lang.getProperty("unkown script") + " js", Utility.lang.getProperty("command exception")),
                lines.subList(0, 5));
        assertEquals("Classic mode - lives: 3", CommunicationMode.mode.toString());

        console.write("match 4 1\n".getBytes());
        console.flush();
        await(() -> NetplayServer.gameTime == 1.0);
        assertEquals("Classic mode - lives: 4", CommunicationMode.mode.toString());
    }

    /** The first client joins although no script set the lobby mode; a too-large party gets -2. */
    @Test
    @Order(2)
    void clientJoinsAndFullServerRefuses() {
        // The lobby panel that NetplayConnectionPanel.confirmConnect shows; its labels take the updates.
        new SimpleCommunicationMode(4).getPanel(null, null);
        assertEquals(0, (int) assertTimeoutPreemptively(Duration.ofSeconds(10), () -> NetworkClientMenuHandler
                .getConnection(null, 1, new String[] {"0smw"}, new Team[] {Team.RED}, SERVER)));
        assertTrue(MainClientHandler.mode instanceof SimpleCommunicationMode);
        assertEquals(-2, (int) assertTimeoutPreemptively(Duration.ofSeconds(10), () -> NetworkClientMenuHandler
                .getConnection(null, 4, new String[4], new Team[4], SERVER)));
    }

    /** A skin the server lacks is uploaded as ClientUtility.sendSkin does, saved, acknowledged at once. */
    @Test
    @Order(3)
    void missingSkinIsUploadedAndClientAdmitted() throws Exception {
        uploader = new Socket(SERVER.getHostName(), SERVER.getPort());
        uploader.setSoTimeout(5000);
        ObjectOutputStream out = new ObjectOutputStream(uploader.getOutputStream());
        ObjectInputStream in = new ObjectInputStream(uploader.getInputStream());
        out.writeByte(0);
        out.writeByte(4);
        out.writeChar('D');
        out.flush();
        assertTrue(in.readBoolean());
        out.writeInt(1);
        out.flush();
        assertTrue(in.readBoolean());
        out.writeObject(SKIN);
        out.flush();
        assertFalse(in.readBoolean());
        ImageIO.write(ImageIO.read(new File("res/gfx/skins/0smw.png")), "png", new MemoryCacheImageOutputStream(out));
        out.reset();
        assertTrue(in.readBoolean());
        assertTrue(Files.isRegularFile(UPLOADED));
        out.writeObject(Team.GREEN);
        out.flush();
        assertFalse(in.readBoolean());
        assertTrue(new ObjectInputStream(uploader.getInputStream()).readObject() instanceof SimpleCommunicationMode);
        new ObjectOutputStream(uploader.getOutputStream()).flush();
    }

    /**
     * A headless match without settings.cfg numbers entities from 0 and respawns without
     * a window; it sends TIME_UPDATE then END_GAME_ACCEPT, and connects back only after that. An
     * entity made in play is sent as created, the map's own are not (each client builds those); a
     * rolled item reaches the only client.
     */
    @Test
    @Order(4)
    void matchWarnsEndsAndReturnsToLobby() throws Exception {
        assertTrue(ServerConnectionHandler.ci.doCommand("match 3 0.02"));
        ClientInfo client = new ClientInfo();
        client.ip = InetAddress.getLoopbackAddress();
        client.numPlayers = 1;
        client.skinNames = new String[] {"0smw"};
        client.teams = new Team[] {Team.RED};
        try (DatagramSocket udp = new DatagramSocket(10001)) {
            udp.setSoTimeout(5000);
            udp.setReceiveBufferSize(1 << 20);
            NetplayServer.start(List.of(client), MapIO.loadMap(new File("res/maps/glacier.map"), false),
                    CommunicationMode.mode);
            List<Integer> mapIDs = new ArrayList<>(GameLogic.mapEntities).stream().map(e -> e.entityID).toList();
            assertEquals(0, Collections.min(mapIDs));
            GameLogic.playerOne.spawn();
            int item = new OneUp(64, 64).entityID;
            NetplayServer.sendItemUpdate(null, 4, true); // as a block rolls its item
            Set<Integer> created = new HashSet<>();
            boolean warned = false, rolled = false;
            byte code;
            do {
                DatagramPacket packet = new DatagramPacket(new byte[64], 64);
                udp.receive(packet);
                code = packet.getData()[0];
                warned |= code == 90;
                rolled |= code == 70;
                if (code == 30)
                    created.add(ByteBuffer.wrap(packet.getData(), 1, 4).getInt());
            } while (code != 101);
            assertTrue(warned);
            assertTrue(rolled, "the first client hears of rolled items too");
            assertTrue(created.contains(item));
            assertTrue(Collections.disjoint(mapIDs, created));
        }
        // A real client first cleans up its match (NetplayClient.endGame), then opens this socket.
        Thread.sleep(300);
        try (ServerSocket back = new ServerSocket(10001)) {
            back.setSoTimeout(5000);
            returned = back.accept();
            new ObjectOutputStream(returned.getOutputStream()).flush();
            returned.setSoTimeout(5000);
            assertEquals(10, new ObjectInputStream(returned.getInputStream()).readInt());
        }
    }

    /** After a match, a client that cannot be reached is passed over and the next one is still taken back to the lobby. */
    @Test
    @Order(5)
    void unreachableClientLeavesTheOthersToReturn() throws Exception {
        ClientInfo lost = new ClientInfo(), back = new ClientInfo();
        lost.ip = back.ip = InetAddress.getLoopbackAddress();
        lost.firstPlayer = 1; // port 10002, where nothing listens
        back.skinNames = new String[] {"0smw"};
        back.teams = new Team[] {Team.RED};
        MainServerHandler.inGame = true;
        try (ServerSocket lobby = new ServerSocket(10001)) {
            lobby.setSoTimeout(5000);
            new Thread(() -> {
                try {
                    MainServerHandler.returnFromGame(List.of(lost, back));
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }).start();
            rejoined = lobby.accept();
            new ObjectOutputStream(rejoined.getOutputStream()).flush();
        }
        await(() -> !MainServerHandler.inGame);
    }

    /** A two-player client that leaves the lobby takes one client, not two, off the ready count. */
    @Test
    @Order(6)
    void twoPlayerClientLeavingLobbyCountsOnce() throws Exception {
        java.lang.reflect.Field ready = MainServerHandler.class.getDeclaredField("readyForGameNum");
        ready.setAccessible(true);
        int before = ready.getInt(null);
        try (Socket pair = new Socket(SERVER.getHostName(), SERVER.getPort())) {
            pair.setSoTimeout(5000);
            ObjectOutputStream out = new ObjectOutputStream(pair.getOutputStream());
            ObjectInputStream in = new ObjectInputStream(pair.getInputStream());
            out.writeByte(0);
            out.writeByte(4);
            out.writeChar('D');
            out.writeInt(2);
            out.flush();
            assertTrue(in.readBoolean());
            assertTrue(in.readBoolean());
            for (Team team : new Team[] {Team.RED, Team.BLUE}) {
                out.writeObject("0smw");
                out.flush();
                assertTrue(in.readBoolean());
                out.writeObject(team);
                out.flush();
            }
            assertFalse(in.readBoolean());
            new ObjectInputStream(pair.getInputStream()).readObject();
            new ObjectOutputStream(pair.getOutputStream()).flush();
            await(() -> readyCount(ready) == before + 1);
        }
        await(() -> readyCount(ready) <= before);
        Thread.sleep(3000);
        assertEquals(before, readyCount(ready));
    }

    private static int readyCount(java.lang.reflect.Field ready) {
        try {
            return ready.getInt(null);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static byte[] takeAway(Path file) throws IOException {
        byte[] old = Files.exists(file) ? Files.readAllBytes(file) : null;
        Files.deleteIfExists(file);
        return old;
    }

    private static void giveBack(Path file, byte[] old) throws IOException {
        if (old == null) {
            Files.deleteIfExists(file);
        } else {
            Files.write(file, old);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }
}
