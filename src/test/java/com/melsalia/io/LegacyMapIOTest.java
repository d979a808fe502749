/*
 * Builds a legacy map file byte by byte, writes it to a temporary folder, loads it through
 * MapIO.loadMap and checks what the import produced. Each helper appends to one shared buffer in
 * call order, so the order of calls in the test is the file's layout. Console output during the
 * load is captured and must not mention "error"; the assertions then trace chosen bytes to tiles,
 * blocks, the platform, entities, the warp and spawn flags.
 */
package com.melsalia.io;

import static org.junit.jupiter.api.Assertions.*;

import com.melsalia.Direction;
import com.melsalia.entity.*;
import com.melsalia.map.*;
import com.melsalia.map.interactivetiles.RedOnOffBlock;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Legacy 1.8 map import: a file that is not a Java-serialized map goes from MapIO.loadMap
 * through LegacyMapIO and LegacyFileIO (little-endian, layout in README.md "Legacy 1.8 maps").
 */
class LegacyMapIOTest {

    /**
     * JUnit creates a new test instance per test method by default, so each test starts with an
     * empty buffer.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void i32(int... values) {
        // Each value becomes four little-endian bytes with the low byte first; for example, 3 is
        // written as 03 00 00 00 and -1 as FF FF FF FF.
        for (int v : values)
            out.writeBytes(new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
    }

    private void bytes(int... values) {
        // Only the low eight bits are written, so -1 becomes the byte 0xFF.
        for (int v : values)
            out.write(v);
    }

    private void text(String s) {
        // The length counts the trailing NUL, so "Classic" is written with the length 8.
        i32(s.length() + 1);
        out.writeBytes((s + "\0").getBytes(StandardCharsets.ISO_8859_1));
    }

    /** A full 1.8 file loads without error into a 20x15 map with tiles, platform, entities, warps and spawn flags. */
    @Test
    void legacyFileIsImported(@TempDir Path dir) throws Exception {
        i32(1, 8, 0, 2);
        i32(new int[13]);                                     // block set
        i32(1, 3);                                            // one tileset, ID 3
        text("Classic");
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 20; col++) {
                // Each cell holds four 3-byte tile slots and then two block bytes; a slot starting
                // with 3 refers to the tileset ID written above. Row 14 fills the first slot in
                // every column, and the test reads the column-3 tile back as X = 1.
                bytes(row == 14 ? new int[] {3, 1, 0} : new int[] {-1, -1, -1});
                bytes(-1, -1, -1);
                // The tile at column 5, row 10 is read back in foreground layer 0 with X = 2.
                bytes(col == 5 && row == 10 ? new int[] {3, 2, 1} : new int[] {-1, -1, -1});
                bytes(-1, -1, -1);
                // The 11 at column 7, row 8 is asserted to become an on RedOnOffBlock at
                // iTiles[7][8].
                bytes(col == 7 && row == 8 ? 11 : -1, 0);     // red on/off block
            }
        }
        text("Old1.png");
        i32(0, 0, 640, 480);                                  // camera bounds
        i32(1, 3, 1);                                         // one platform, 3x1
        for (int col = 0; col < 3; col++) {
            bytes(3, col, 0);
            // The middle column gets 0 and the others get 1; the test asserts that pTiles[1][0] is
            // null and pTiles[0][0] is SOLID.
            i32(col == 1 ? 0 : 1);
        }
        i32(0);                                               // line path, speed, start
        // The floats are written as their raw int bits: a line from (64,256) to (448,256), then
        // speed 5 and start 0.25.
        for (float v : new float[] {64, 256, 448, 256, 5, 0.25f})
            i32(Float.floatToIntBits(v));
        bytes(1);                                             // reverse
        // The second entity's 200 is read back as the ThrowBox's entityX.
        i32(2, 0, 96, 384, 5, 200, 100);                      // Spring, ThrowBox
        i32(0);                                               // hazards
        i32(0, 0, 0, 3);                                      // eye candy, music "castle"
        for (int row = 0; row < 15; row++) {
            for (int col = 0; col < 20; col++) {
                // The 1 in row 14 is asserted as a SOLID physical tile in foreground layer 1 at
                // [3][14].
                i32(row == 14 ? 1 : 0);
                // The triple at column 0, row 13 becomes the warp at warps[2][0][13], facing EAST
                // with colour ID 2.
                i32(col == 0 && row == 13 ? new int[] {1, 2, 0} : new int[] {-1, -1, 0});
                // Spawn flags are set only from column 2 onward in row 13, so spawnLocs[2][13] is
                // true and spawnLocs[1][13] is false.
                int spawn = row == 13 && col >= 2 ? 1 : 0;
                bytes(spawn, spawn, spawn, spawn, spawn, spawn);
            }
        }
        i32(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);             // trailing sections, all empty
        File file = dir.resolve("junit_legacy.map").toFile();
        Files.write(file.toPath(), out.toByteArray());

        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // The console is captured so that the load's messages can be checked after the real stdout
        // is restored.
        System.setOut(new PrintStream(console, true));
        Map m = MapIO.loadMap(file, false);
        System.setOut(stdout);
        assertFalse(console.toString().toLowerCase().contains("error"), console.toString());

        // No map name is written into the bytes; the name checked here matches the file name, and
        // the background gains the "Old/" folder.
        assertEquals(List.of("junit", "junit_legacy", "Old/Old1.png", "castle"),
                List.of(m.creatorName, m.mapName, m.backgroundName, m.musicCategory));
        assertNotNull(m.background);
        assertEquals(List.of(20, 15, 2, 2), List.of(m.REL_WIDTH, m.REL_HEIGHT, m.tilesBackground.size(), m.tilesForeground.size()));
        assertEquals(1, ((ImageTile) m.tilesBackground.get(0)[3][14].getUnclonedGraphicTile()).getX());
        assertEquals(2, ((ImageTile) m.tilesForeground.get(0)[5][10].getUnclonedGraphicTile()).getX());
        assertEquals(TileType.SOLID, m.tilesForeground.get(1)[3][14].getPhysicalTile().type);
        assertTrue(((RedOnOffBlock) m.iTiles[7][8]).on);

        Platform p = m.platforms.get(0);
        assertInstanceOf(Line2D.class, p.getPath());
        assertEquals(List.of(5.0, 0.25, true), List.of(p.speed, p.startTime, p.getDirection()));
        assertNotNull(p.gTiles[1][0]);
        assertEquals(TileType.SOLID, p.pTiles[0][0].type);
        assertNull(p.pTiles[1][0]);
        assertEquals(new Point2D.Float(256, 256), p.helper.getStartPoint());

        assertInstanceOf(Spring.class, m.mapEntities.get(0));
        assertEquals(200, ((ThrowBox) m.mapEntities.get(1)).entityX);

        // The warp sits in its colour's layer, at its cell, where the game looks for partners.
        Warp warp = m.warps[2][0][13];
        // The useY of 416 equals row 13 times 32.
        assertEquals(List.of(Direction.EAST, Warp.COLOR_IDS[2], 416f), List.of(warp.dir, warp.id, warp.useY));
        // Only this one warp carries that colour ID.
        assertEquals(1, m.getWarpsByID(warp).size());
        assertTrue(m.spawnLocs[2][13]);
        assertFalse(m.spawnLocs[1][13]);
    }
}
