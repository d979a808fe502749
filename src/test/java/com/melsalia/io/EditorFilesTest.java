package com.melsalia.io;

import static com.melsalia.menu.MenuFlowTest.button;
import static org.junit.jupiter.api.Assertions.*;

import com.melsalia.Direction;
import com.melsalia.SMWException;
import com.melsalia.UnthreadedTimer;
import com.melsalia.entity.*;
import com.melsalia.leveleditor.LayerManager;
import com.melsalia.leveleditor.LevelEditorScene;
import com.melsalia.leveleditor.MapOptionDialog;
import com.melsalia.leveleditor.MaskEditor;
import com.melsalia.leveleditor.TileFXDialog;
import com.melsalia.map.*;
import com.melsalia.map.interactivetiles.QuestionBlock;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.undo.StateEdit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor's files: save and open of everything the editor puts into a map (tile
 * layers with TileFX, map options and tags, platforms, entities), read back by the
 * editor (whose update thread then runs the entities) and by the game; and tileset.tls.
 * Also editing that changes them: layers, tile type selections, undo, tags.
 */
class EditorFilesTest {

    private static final String NAME = "junit_mapio_roundtrip";

    /** FireballBar loads with no current map, Flamethrower idles in the editor and keeps its gap and turn in the game. */
    @Test
    void savedMapLoadsBackInEditorAndGame() throws Exception {
        Map map = new Map(24, 18);
        map.mapName = NAME;
        ImageTile plain = new ImageTile(Tilesets.get("Classic").getSubimage(32, 0, 32, 32), "Classic", 1, 0);
        map.tilesBackground.get(0)[1][2] = new OrderedTile(plain, new PhysicalTile(TileType.SOLID, PhysicalTile.DEFAULT));
        ImageTile a = (ImageTile) plain.clone(), b = (ImageTile) plain.clone();
        map.tilesForeground.get(0)[3][4] = new OrderedTile(a, null);
        map.tilesForeground.get(0)[4][4] = new OrderedTile(b, null);
        map.tilesForeground.get(0)[5][4] = new OrderedTile((AnimatedTile) Tilesets.getAnimated("anim/Classic")[1][0].clone(), null);
        // The dialog attaches one effect to the selection; its hue slider (here for the
        // "Other" colour group, as the tileset is not pure red, green or blue) redraws the editor's map.
        LevelEditorScene.map = new Map();
        TileFXDialog dialog = new TileFXDialog(new GraphicTile[][] {{a, b}});
        find(dialog, JComboBox.class).setSelectedIndex(3);
        find(dialog, JSlider.class).setValue(50);
        find(dialog, JList.class).clearSelection(); // a ctrl-click on the selected type
        dialog.dispose();
        LevelEditorScene.map = null;
        int shifted = a.getImage().getRGB(0, 0);
        assertNotEquals(plain.getImage().getRGB(0, 0), shifted);

        map.iTiles[6][7] = new QuestionBlock();
        map.spawnLocs[2][3] = true;
        Warp warp = new Warp(Direction.EAST, Color.ORANGE);
        warp.setRelCoords(8, 9);
        map.warps[warp.colorID][8][9] = warp;
        Platform platform = new Platform(2, 1);
        platform.gTiles[0][0] = (ImageTile) plain.clone();
        platform.speed = 15;
        platform.startTime = 0.25;
        platform.setDirection(true);
        platform.setPath(new Polygon(new int[] {64, 320, 64}, new int[] {64, 64, 320}, 3));
        platform.setPathIterator();
        map.platforms.add(platform);
        map.mapEntities.add(new Spring(100, 200, true).setOrange());
        map.mapEntities.add(new FireballBar(300, 200, true));
        Flamethrower flame = new Flamethrower(400, 300, true);
        flame.setSwingComponents(); // its panel and menu in the editor: a 2000 ms gap, turned Up
        ((JSlider) flame.components[1]).setValue(2000);
        flame.menuOptions[0].getItem(0).doClick(0);
        map.mapEntities.add(flame);
        map.bgColor = new Color(10, 20, 30);
        map.backgroundName = "Castle/Castle1.png";
        map.musicCategory = "castle";
        map.specificSong = "theme.ogg";
        map.eyeCandyValues.put(Map.SNOW, 0.5f);
        LevelEditorScene.userTags = List.of("junit-tag");

        File file = new File("res/maps/" + NAME + ".map");
        try {
            MapIO.saveFile(map);
            for (boolean fromEditor : new boolean[] {true, false}) {
                Map m = MapIO.loadMap(file, fromEditor);
                assertEquals(List.of(24, 18), List.of(m.REL_WIDTH, m.REL_HEIGHT));
                OrderedTile bg = m.tilesBackground.get(0)[1][2];
                assertEquals(1, ((ImageTile) bg.getUnclonedGraphicTile()).getX());
                assertEquals(TileType.SOLID, bg.getPhysicalTile().type);
                ImageTile a2 = (ImageTile) m.tilesForeground.get(0)[3][4].getUnclonedGraphicTile();
                ImageTile b2 = (ImageTile) m.tilesForeground.get(0)[4][4].getUnclonedGraphicTile();
                assertSame(a2.tileFX, b2.tileFX);
                assertEquals(shifted, a2.getImage().getRGB(0, 0));
                assertNotNull(((AnimatedTile) m.tilesForeground.get(0)[5][4].getUnclonedGraphicTile()).getImage());
                assertInstanceOf(QuestionBlock.class, m.iTiles[6][7]);
                assertTrue(m.spawnLocs[2][3]);
                assertEquals(List.of(Direction.EAST, Color.ORANGE), List.of(m.warps[warp.colorID][8][9].dir, m.warps[warp.colorID][8][9].id));

                Platform p = m.platforms.get(0);
                assertInstanceOf(Polygon.class, p.getPath());
                assertEquals(List.of(15.0, 0.25, true), List.of(p.speed, p.startTime, p.getDirection()));
                assertEquals(platform.helper.getStartPoint(), p.helper.getStartPoint());

                assertInstanceOf(FireballBar.class, m.mapEntities.get(1));
                for (EditableEntity e : m.mapEntities) {
                    assertEquals(fromEditor, e.inEditor());
                    if (fromEditor)
                        e.update(50); // the editor's update thread
                }
                assertTrue(m.mapEntities.get(0).getScriptCreateStatement().endsWith("," + Spring.ORANGE + ")"));
                Flamethrower f = assertInstanceOf(Flamethrower.class, m.mapEntities.get(2));
                assertEquals(List.of(32, 96), List.of(f.width, f.height));
                if (!fromEditor) {
                    Field gap = Flamethrower.class.getDeclaredField("frequencyTimer");
                    gap.setAccessible(true);
                    assertEquals(2000, ((UnthreadedTimer) gap.get(f)).getMaxTime());
                }

                assertEquals(List.of(new Color(10, 20, 30), "Castle/Castle1.png", "castle", "theme.ogg", 0.5f),
                        List.of(m.bgColor, m.backgroundName, m.musicCategory, m.specificSong, m.eyeCandyValues.get(Map.SNOW)));
                assertNotNull(m.background);
                assertTrue(m.metadata.containsAll(List.of("junit-tag", Map.WARP, Map.ITEM, Map.PLATFORMS, Map.MAPITEMS, Map.HAZARDS)));
            }
        } finally {
            file.delete();
            new File("res/maps/cache/" + NAME + ".png").delete();
        }
    }

    /** Switching the TileFX colour group shows that group's own shifts, here none, and leaves them so. */
    @Test
    void switchingRecolorGroupKeepsItsShifts() {
        LevelEditorScene.map = new Map();
        ImageTile t = new ImageTile(Tilesets.get("Classic").getSubimage(32, 0, 32, 32), "Classic", 1, 0);
        TileFXDialog dialog = new TileFXDialog(new GraphicTile[][] {{t}});
        JComboBox<?> group = find(dialog, JComboBox.class);
        List<JSlider> sliders = new ArrayList<>();
        collect(dialog, sliders);
        group.setSelectedIndex(3);
        sliders.get(0).setValue(50);
        sliders.get(1).setValue(40);
        sliders.get(2).setValue(30);
        group.setSelectedIndex(0);
        dialog.dispose();
        LevelEditorScene.map = null;
        assertEquals(List.of(0, 0, 0), sliders.stream().map(JSlider::getValue).toList());
    }

    private static void collect(Container c, List<JSlider> out) {
        for (Component k : c.getComponents())
            if (k instanceof JSlider)
                out.add((JSlider) k);
            else if (k instanceof Container)
                collect((Container) k, out);
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            T found = type.isInstance(k) ? type.cast(k) : k instanceof Container ? find((Container) k, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** A mouse event on the map view at the centre of tile (x, y), whatever the view's scale. */
    private static MouseEvent at(LevelEditorScene scene, int id, int x, int y, int button) {
        double tile = scene.getPreferredSize().getWidth() / LevelEditorScene.map.REL_WIDTH;
        return new MouseEvent(scene, id, 0, 0, (int) ((x + 0.5) * tile), (int) ((y + 0.5) * tile), 1, false, button);
    }

    /** Clicks the Edit menu's item with the given text. */
    private static void menu(LevelEditorScene scene, String text) {
        for (Component c : ((JFrame) SwingUtilities.getWindowAncestor(scene)).getJMenuBar().getMenu(1).getMenuComponents())
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                ((JMenuItem) c).doClick(0);
    }

    /** In selection mode: drags from tile (x1, y1) to (x2, y2), runs Cut or Copy, pastes at (x, y) and commits with Enter. */
    private static void pasteSelection(LevelEditorScene scene, String command, int x1, int y1, int x2, int y2, int x, int y) {
        scene.mouseMoved(at(scene, MouseEvent.MOUSE_MOVED, x1, y1, 0));
        scene.mousePressed(at(scene, MouseEvent.MOUSE_PRESSED, x1, y1, 1));
        scene.mouseDragged(at(scene, MouseEvent.MOUSE_DRAGGED, x2, y2, 1));
        scene.mouseReleased(at(scene, MouseEvent.MOUSE_RELEASED, x2, y2, 1));
        menu(scene, command);
        scene.mouseMoved(at(scene, MouseEvent.MOUSE_MOVED, x, y, 0));
        menu(scene, "Paste");
        scene.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()); // the floating paste
        scene.keyReleased(new KeyEvent(scene, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
    }

    /**
     * A KILL type painted on the Tile Type layer is cut, pasted elsewhere and
     * committed with Enter, in every layer; a tile copied on a tile layer is pasted with its mask
     * on the cell it is pasted into.
     */
    @Test
    void tileTypesAndTilesAreCutAndPasted() throws Exception {
        LevelEditorScene scene = new LevelEditorScene();
        try {
            SwingUtilities.invokeAndWait(() -> { // the events of a user's clicks and keys
                button(LevelEditorScene.layerManager, "-2").doClick(0);
                LevelEditorScene.tileTypeViewer.mousePressed(new MouseEvent(LevelEditorScene.tileTypeViewer, MouseEvent.MOUSE_PRESSED, 0, 0, 3 * 32 + 16, 16, 1, false, 1));
                scene.mouseEntered(at(scene, MouseEvent.MOUSE_ENTERED, 0, 0, 0));
                scene.mouseMoved(at(scene, MouseEvent.MOUSE_MOVED, 2, 3, 0));
                scene.mousePressed(at(scene, MouseEvent.MOUSE_PRESSED, 2, 3, 1));
                scene.mouseReleased(at(scene, MouseEvent.MOUSE_RELEASED, 2, 3, 1));
                button(SwingUtilities.getWindowAncestor(scene), "select").doClick(0);
                pasteSelection(scene, "Cut", 2, 3, 4, 4, 6, 3);
            });
            for (OrderedTile[][] layer : List.of(LevelEditorScene.map.tilesBackground.get(0), LevelEditorScene.map.tilesForeground.get(0))) {
                assertNull(layer[2][3].getPhysicalTile());
                assertEquals(TileType.KILL, layer[6][3].getPhysicalTile().type);
                assertEquals(new Rectangle(6 * 32, 3 * 32, 32, 32), layer[6][3].getPhysicalTile().mask);
            }
            LevelEditorScene.map.tilesBackground.get(0)[2][5] = new OrderedTile(null, new PhysicalTile(TileType.SOLID, new Rectangle(2 * 32, 5 * 32 + 16, 32, 16)));
            SwingUtilities.invokeAndWait(() -> {
                button(LevelEditorScene.layerManager, "0").doClick(0);
                pasteSelection(scene, "Copy", 2, 5, 3, 6, 7, 9);
            });
            assertEquals(new Rectangle(7 * 32, 9 * 32 + 16, 32, 16), LevelEditorScene.map.tilesBackground.get(0)[7][9].getPhysicalTile().mask);
        } finally {
            SwingUtilities.getWindowAncestor(scene).dispose();
        }
    }

    /** After Insert, Insert, Delete the remaining top layer 1 is the highlighted one, in background and foreground. */
    @Test
    void deletingALayerHighlightsTheCurrentOne() throws Exception {
        LevelEditorScene scene = new LevelEditorScene();
        LayerManager layers = LevelEditorScene.layerManager;
        try {
            for (int side : new int[] {KeyEvent.VK_END, KeyEvent.VK_HOME}) {
                release(layers, side, KeyEvent.VK_INSERT, KeyEvent.VK_INSERT, KeyEvent.VK_DELETE);
                assertTrue(button(layers, "1").isSelected());
                assertFalse(button(layers, "0").isSelected());
            }
            // A foreground layer clicked before End is not taken as the background one: Delete removes layer 0.
            release(layers, KeyEvent.VK_INSERT, KeyEvent.VK_INSERT);
            SwingUtilities.invokeAndWait(() -> button(layers, "3").doClick(0));
            release(layers, KeyEvent.VK_END, KeyEvent.VK_DELETE);
            assertEquals(1, LevelEditorScene.map.tilesBackground.size());
        } finally {
            SwingUtilities.getWindowAncestor(scene).dispose();
        }
    }

    /** Releases each key on the layer manager in turn, on the event thread, as a user's typing does. */
    private static void release(LayerManager layers, int... keys) throws Exception {
        for (int key : keys)
            SwingUtilities.invokeAndWait(() -> layers.keyReleased(new KeyEvent(layers, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED)));
    }

    /**
     * A press away from the polygon's points puts a new point into the nearest edge; a rectangle
     * dragged on a tile leaves the tile whose mask was edited before it as it was.
     */
    @Test
    void maskEditsGoToTheNearestEdgeAndStayOnTheirTile() throws Exception {
        LevelEditorScene scene = new LevelEditorScene();
        MaskEditor masks = LevelEditorScene.maskEditor;
        PhysicalTile rect = new PhysicalTile(TileType.SOLID, new Rectangle(0, 0, 32, 16));
        PhysicalTile poly = new PhysicalTile(TileType.SOLID, new Polygon(new int[] {0, 4, 4, 0}, new int[] {0, 0, 30, 30}, 4));
        try {
            SwingUtilities.invokeAndWait(() -> {
                masks.changeTile(rect, (ImageTile) null);
                masks.saveMaskData();
                masks.changeTile(poly, (ImageTile) null);
                masks.mousePressed(new MouseEvent(masks, MouseEvent.MOUSE_PRESSED, 0, 0, 31 * 4, 29 * 4, 1, false, 1));
                masks.mouseReleased(new MouseEvent(masks, MouseEvent.MOUSE_RELEASED, 0, 0, 31 * 4, 29 * 4, 1, false, 1));
                masks.saveMaskData();
                assertArrayEquals(new int[] {0, 4, 31, 4, 0}, ((Polygon) poly.mask).xpoints);
                masks.actionPerformed(new ActionEvent(masks, ActionEvent.ACTION_PERFORMED, "rectangle"));
                masks.saveMaskData();
                masks.mouseDragged(new MouseEvent(masks, MouseEvent.MOUSE_DRAGGED, 0, 0, 20 * 4, 8 * 4, 1, false, 1));
            });
            assertEquals(new Rectangle(0, 0, 32, 16), rect.mask);
        } finally {
            SwingUtilities.getWindowAncestor(scene).dispose();
        }
    }

    /**
     * Undo of an edit (a StateEdit, as the editor's mouse press makes) empties the
     * cells a tile, a block and a warp went into, and brings back a tile the eraser emptied in place.
     */
    @Test
    void undoRestoresCellsAsTheyWere() {
        Map map = new Map();
        map.tilesBackground.get(0)[7][8] = new OrderedTile(null, new PhysicalTile(TileType.SOLID, PhysicalTile.DEFAULT));
        StateEdit edit = new StateEdit(map);
        map.tilesBackground.get(0)[7][8].nullify();
        map.tilesBackground.get(0)[1][2] = new OrderedTile();
        map.tilesForeground.get(0)[1][2] = new OrderedTile();
        map.iTiles[3][4] = new QuestionBlock();
        map.warps[0][5][6] = new Warp(Direction.EAST, Color.RED);
        edit.end();
        edit.undo();
        assertArrayEquals(new Object[4], new Object[] {map.tilesBackground.get(0)[1][2], map.tilesForeground.get(0)[1][2], map.iTiles[3][4], map.warps[0][5][6]});
        assertEquals(TileType.SOLID, map.tilesBackground.get(0)[7][8].getPhysicalTile().type);
    }

    /** The Tags tab shows the tags of the map opened last. */
    @Test
    void tagsTabFollowsTheOpenedMap() {
        LevelEditorScene.map = new Map();
        for (String tag : List.of("first", "second")) {
            LevelEditorScene.userTags = new ArrayList<String>(List.of(tag));
            MapOptionDialog.updateToCurrentMap(); // as showOpenMapDialog does
        }
        for (Window w : Window.getWindows())
            if (w instanceof MapOptionDialog)
                assertEquals("[second]", find((Container) find(w, JTabbedPane.class).getComponentAt(4), JList.class).getModel().toString());
        LevelEditorScene.map = null;
    }

    /** Types and polygon, rectangle and ellipse masks survive tileset.tls; a file without the header is refused. */
    @Test
    void tileTypesAndMasksSurviveTheTilesetFile(@TempDir Path dir) throws Exception {
        Polygon triangle = new Polygon(new int[] {0, 32, 0}, new int[] {0, 32, 32}, 3);
        PhysicalTile[][] tiles = {
            {new PhysicalTile(TileType.SOLID, triangle), new PhysicalTile(TileType.KILLTOP, new Rectangle(0, 16, 32, 16))},
            {new PhysicalTile(TileType.FALLTHROUGH_SLIPPERY, new Ellipse2D.Double(4, 4, 24, 24)), null}};
        File file = dir.resolve("tileset.tls").toFile();
        TilesetIO.savePhysicalTiles(tiles, file.getPath());

        PhysicalTile[][] loaded = TilesetIO.loadPhysicalTiles(file);
        assertEquals(TileType.SOLID, loaded[0][0].type);
        Polygon p = (Polygon) loaded[0][0].mask;
        assertArrayEquals(triangle.xpoints, p.xpoints);
        assertArrayEquals(triangle.ypoints, p.ypoints);
        assertEquals(TileType.KILLTOP, loaded[0][1].type);
        assertEquals(new Rectangle(0, 16, 32, 16), loaded[0][1].mask);
        assertEquals(TileType.FALLTHROUGH_SLIPPERY, loaded[1][0].type);
        assertEquals(new Ellipse2D.Double(4, 4, 24, 24), loaded[1][0].mask);
        assertNull(loaded[1][1]);

        File other = dir.resolve("other.tls").toFile();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(other))) {
            out.writeObject("MAP");
            out.writeObject(tiles);
        }
        assertThrows(SMWException.class, () -> TilesetIO.loadPhysicalTiles(other));
    }
}

