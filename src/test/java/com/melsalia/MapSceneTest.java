package com.melsalia;

import static com.melsalia.menu.MenuFlowTest.button;
import static org.junit.jupiter.api.Assertions.*;

import com.melsalia.menu.MapChooserPanel;
import com.melsalia.entity.Entity;
import com.melsalia.entity.powerups.OneUp;
import com.melsalia.map.Warp;
import com.melsalia.menu.MenuScene;
import com.melsalia.particle.Particle;
import com.melsalia.particle.ParticleLogic;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/**
 * A local game played from the launcher through the real menus and game window (menus and keys,
 * pause, screenshot, return, console).
 */
class MapSceneTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
            Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

    /** The menu scene the game window shows once its loop runs, or null. */
    private static MenuScene runningMenu() {
        Container pane = Scene.s == null ? null : Scene.s.windowFrame.getContentPane();
        return pane != null && pane.getComponentCount() > 0 && pane.getComponent(0) instanceof MenuScene
                && ((MenuScene) pane.getComponent(0)).running() ? (MenuScene) pane.getComponent(0) : null;
    }

    /** A key press as the game window hands it to its key listeners. */
    private static void press(int code) {
        KeyEvent e = new KeyEvent(Scene.s.windowFrame, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener l : Scene.s.windowFrame.getKeyListeners())
            l.keyPressed(e);
    }

    /**
     * The launcher opens the main menu; J is bound to p1 left in
     * the options and saved; Start, a bot and Ready, then Start opens the match, where J turns the
     * human left; the debug console leaves the focus alone; a frame paints whole; F2 saves the map, not the border; Esc
     * pauses and resumes; Enter after the win returns to the map chooser.
     */
    @Test
    void localGameFromTheLauncherAndBack() throws Exception {
        byte[] savedSettings = Scene.DATA.exists() ? Files.readAllBytes(Scene.DATA.toPath()) : null;
        Set<String> cached = Set.of(new File("res/maps/cache").list());
        File shot = null;
        try {
            Class.forName("GameLauncher").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            await(() -> runningMenu() != null);
            MenuScene menu = runningMenu();
            button(menu, "options").doClick(0);
            button(menu, "player 1 left").doClick(0);
            press(KeyEvent.VK_J);
            button(menu, "save").doClick(0);
            button(menu, "back").doClick(0);
            button(menu, "start").doClick(0);
            button(menu, "type 1 1").doClick(0);
            button(menu, "type 1 1").doClick(0);
            button(menu, "continue").doClick(0);
            button(menu, "start").doClick(0);
            MapScene scene = MapScene.currentInstance;
            await(() -> scene.getComponentCount() > 0);
            assertEquals(2, GameLogic.getActivePlayers().size());
            press(KeyEvent.VK_J);
            assertFalse(GameLogic.playerOne.facingRight);
            assertFalse(Arrays.stream(Window.getWindows()).filter(w -> w instanceof JFrame
                    && ((JFrame) w).getTitle().equals("Debug Console")).findFirst().orElseThrow().isAutoRequestFocus());

            // A frame is painted whole while a map entity and a particle leave their lists
            // mid-frame, and while the player is in a warp in the map's last column.
            Thread test = Thread.currentThread();
            GameLogic.addMapEntity(new OneUp(64, 64) {
                @Override
                public void drawToScreen(Graphics2D g2D, float x, float y) {
                    if (Thread.currentThread() == test)
                        GameLogic.removeMapEntity(this);
                    super.drawToScreen(g2D, x, y);
                }
            });
            new Particle(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), new ParticleLogic(), 64, 64) {
                @Override
                public BufferedImage getImage() {
                    if (Thread.currentThread() == test)
                        removeFromMap();
                    return super.getImage();
                }
            }.addToMap();
            Graphics2D frame = new BufferedImage(1024, 768, BufferedImage.TYPE_INT_ARGB).createGraphics();
            assertDoesNotThrow(() -> scene.getComponent(0).paint(frame));
            // A frame paints whole once no entity is left, as after a lone player's last life.
            List<Entity> everyone = List.copyOf(GameLogic.entities.values());
            everyone.forEach(GameLogic::removeEntity);
            assertDoesNotThrow(() -> scene.getComponent(0).paint(frame));
            everyone.forEach(GameLogic::addEntity);
            Warp edge = (Warp) Arrays.stream(GameLogic.currentMap.warps).flatMap(Arrays::stream).flatMap(Arrays::stream)
                    .filter(Objects::nonNull).findFirst().orElseThrow().clone();
            edge.setRelCoords(31, 21);
            GameLogic.currentMap.warps[edge.colorID][31][21] = edge;
            GameLogic.playerOne.entityX = 31 * 32;
            GameLogic.playerOne.entityY = 20 * 32;
            GameLogic.playerOne.setLocation(31 * 32 + 4, 20 * 32);
            press(KeyEvent.VK_DOWN);
            await(GameLogic.playerOne::isInWarp);
            assertDoesNotThrow(() -> scene.getComponent(0).paint(frame));

            shot = new File("res/screenshots/" + GameLogic.currentMap.mapName + "_0.png");
            press(KeyEvent.VK_F2);
            BufferedImage image = ImageIO.read(shot);
            assertEquals(List.of(GameLogic.currentMap.MAP_WIDTH, GameLogic.currentMap.MAP_HEIGHT),
                    List.of(image.getWidth(), image.getHeight()));
            assertTrue(Arrays.stream(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()))
                    .distinct().count() > 1, "one colour: the border, not the map");

            press(KeyEvent.VK_ESCAPE);
            assertTrue(GameLogic.paused);
            assertEquals(2, scene.getComponentCount());
            press(KeyEvent.VK_ESCAPE);
            assertFalse(GameLogic.paused);
            assertEquals(1, scene.getComponentCount());

            var timer = GameLogic.timer;
            GameLogic.gameWon = true;
            press(KeyEvent.VK_ENTER);
            assertTrue(timer.isShutdown(), "the finished match's bot and respawn tasks are cancelled");
            assertNull(MapScene.currentInstance);
            assertFalse(GameLogic.running);
            await(() -> runningMenu() != menu && runningMenu() != null);
            MenuScene back = runningMenu();
            menu.running = false;
            back.running = false;
            assertTrue(back.getComponent(0) instanceof MapChooserPanel);
        } finally {
            for (String name : new File("res/maps/cache").list())
                if (!cached.contains(name))
                    new File("res/maps/cache", name).delete();
            if (shot != null)
                shot.delete();
            if (savedSettings != null)
                Files.write(Scene.DATA.toPath(), savedSettings);
            else
                Scene.DATA.delete();
        }
    }
}
