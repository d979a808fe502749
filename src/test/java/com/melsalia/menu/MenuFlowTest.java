package com.melsalia.menu;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.melsalia.entity.Team;
import com.melsalia.gui.PlayerOptions;
import com.melsalia.gui.SMWInternalFrame;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The menus before a local game: player selection's one-player check and the map
 * chooser's lives, map stepping past res/maps/cache and the way back.
 */
public class MenuFlowTest {

    /** The first AbstractButton under c with the given action command. */
    public static AbstractButton button(Container c, String command) {
        for (Component child : c.getComponents()) {
            AbstractButton b = child instanceof AbstractButton && command.equals(((AbstractButton) child).getActionCommand())
                    ? (AbstractButton) child : child instanceof Container ? button((Container) child, command) : null;
            if (b != null)
                return b;
        }
        return null;
    }

    /** Ready with every slot set to None shows an error dialog and stays on player selection. */
    @Test
    void readyWithoutPlayersShowsAnErrorAndStays() {
        MenuScene scene = new MenuScene();
        button(scene, "start").doClick(0);
        PlayerSelectPanel select = (PlayerSelectPanel) scene.getComponent(0);
        button(select, "type 0 -1").doClick(0);
        button(select, "continue").doClick(0);
        assertSame(select, scene.getComponent(0));
        assertTrue(select.getComponent(0) instanceof SMWInternalFrame);
    }

    /** Lives stay within 0..99, the map arrows wrap over every map without showing cache, and Back keeps the players. */
    @Test
    void chooserKeepsLivesInRangeSkipsCacheAndGoesBack() {
        PlayerOptions[] players = {new PlayerOptions(0, "Human", "1smw", Team.BLUE, -1),
                new PlayerOptions(1, "Bot", "0smw", Team.GREEN, -1), new PlayerOptions(2, "None", "0smw", Team.YELLOW, -1),
                new PlayerOptions(3, "None", "0smw", Team.BLUE, -1)};
        MenuScene scene = new MenuScene(null, players);
        MapChooserPanel chooser = (MapChooserPanel) scene.getComponent(0);
        for (int i = 0; i < 6; i++)
            button(chooser, "livesLeft").doClick(0);
        assertEquals(0, chooser.points);
        for (int i = 0; i < 100; i++)
            button(chooser, "livesRight").doClick(0);
        assertEquals(99, chooser.points);

        Set<String> maps = new HashSet<>(List.of(new File("res/maps").list()));
        maps.remove("cache");
        for (String command : new String[] {"mapRight", "mapLeft"}) {
            Set<String> shown = new HashSet<>();
            for (int i = 0; i < maps.size(); i++) {
                button(chooser, command).doClick(0);
                shown.add(chooser.mapNames[chooser.mapNum].getName());
            }
            assertEquals(maps, shown, command);
        }

        button(chooser, "back").doClick(0);
        PlayerOptions[] kept = ((PlayerSelectPanel) scene.getComponent(0)).selector.getSettings();
        for (int i = 0; i < 4; i++)
            assertEquals(players[i].TYPE + players[i].SKIN + players[i].TEAM, kept[i].TYPE + kept[i].SKIN + kept[i].TEAM);
    }

    /** When res/maps lists cache first, the chooser opens on the map after it (run in a working copy). */
    @Test
    void chooserOpensPastCacheListedFirst(@TempDir Path dir) throws Exception {
        Path maps = Files.createDirectories(dir.resolve("res/maps"));
        // The listing order is the file system's: build the folder until cache comes first.
        File[] listed = null;
        for (int i = 0; i < 40 && (listed == null || !listed[0].getName().equals("cache")); i++) {
            for (File f : maps.toFile().listFiles())
                f.delete();
            Path map = maps.resolve("m" + i + ".map"), cache = maps.resolve("cache");
            if (i % 2 == 0)
                Files.createDirectory(cache);
            Files.createFile(map);
            if (i % 2 == 1)
                Files.createDirectory(cache);
            listed = maps.toFile().listFiles();
        }
        assumeTrue(listed[0].getName().equals("cache"));

        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), MenuFlowTest.class.getName())
                .directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            assertEquals(listed[1].getName(), out.readLine());
        } finally {
            p.destroy();
            p.waitFor(10, TimeUnit.SECONDS);
        }
    }

    /** Run by chooserOpensPastCacheListedFirst in its working copy: prints the map the chooser opens on. */
    public static void main(String[] args) {
        MapChooserPanel chooser = new MapChooserPanel(null, null, null);
        System.out.println(chooser.mapNames[chooser.mapNum].getName());
    }
}
