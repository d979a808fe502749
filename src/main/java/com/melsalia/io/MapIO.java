/*
 * Saves and loads maps as Java object streams. saveFile writes a version header of boxed byte,
 * byte and char (0, 4, 'D'), then the width and height as ints, then the map fields in a fixed
 * order. loadMap, loadMapPreview and loadMetadata must read that same sequence back in the same
 * order. loadMap falls back to LegacyMapIO for files that are not object streams, and it passes
 * 0.1D and 0.2D maps through the load01DMap/load02DMap upgrade chain. tempSave and tempLoad share
 * the static tempFiles stack to keep whole-map undo snapshots in temporary files.
 */
package com.melsalia.io;

import com.melsalia.SMWException;
import com.melsalia.Version;
import com.melsalia.entity.EditableEntity;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.Map;
import com.melsalia.map.Warp;

import java.awt.Color;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Stack;

public class MapIO {

    /**
     * Undo stack of snapshot files, newest on top. It stays null until the first tempSave, which
     * also wipes any files left in the temp directory.
     */
    private static Stack<File> tempFiles;
    /**
     * The classes a map file, or a server's stream, may hold: the game's own, and the java.lang,
     * java.util and java.awt value classes that they are built from.
     */
    public static final ObjectInputFilter CLASS_FILTER = ObjectInputFilter.Config.createFilter("com.melsalia.**;java.lang.*;java.util.*;java.awt.*;java.awt.geom.*;!*");

    public static void saveFile(Map map) throws FileNotFoundException, IOException {
        // The path comes from mapName, so a map named "castle" goes to res/maps/castle.map,
        // replacing any existing file of that name.
        ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream("res/maps/" + map.mapName + ".map"));
        try {

        // Map format version 0.4D.
        output.writeObject((byte) 0);
        // The version is written as boxed Byte, Byte and Character objects rather than primitives,
        // so every reader casts readObject results to these wrapper types.
        output.writeObject((byte) 4);
        output.writeObject('D');
        
        // Only headers of 0.4 or later with build 'D' carry these two ints, and readers skip them
        // for anything older.
        output.writeInt(map.REL_WIDTH);
        output.writeInt(map.REL_HEIGHT);

        // The write order from here on must match loadMapBasics exactly. Metadata comes first so
        // loadMetadata can stop reading right after it.
        output.writeObject(map.createMetadata());
        output.writeObject(map.mapName);
        output.writeObject(map.creatorName);
        output.writeObject(map.backgroundName);
        output.writeObject(map.musicCategory);
        output.writeObject(map.specificSong);
        output.writeObject(map.bgColor);
        output.writeObject(map.tilesBackground);
        output.writeObject(map.tilesForeground);
        output.writeObject(map.iTiles);
        output.writeObject(map.spawnLocs);
        output.writeObject(map.warps);
        output.writeObject(map.eyeCandyValues);
        
        // Platforms and entities are written last because loadMapBasics treats an end of file at
        // this point as an older map that never stored them.
        output.writeObject(map.platforms);
        output.writeObject(map.mapEntities);
        } finally {
            // Closing in finally releases the file even when a field fails to serialize partway
            // through.
            output.close();
        }
    }

    /**
     * fromEditor is handed to every loaded entity's setEditorMode.
     */
    public static Map loadMap(File mapFile, boolean fromEditor) throws FileNotFoundException, IOException, ClassNotFoundException, SMWException {
        ObjectInputStream input = null;
        FileInputStream fileInput = new FileInputStream(mapFile.toString());

        try {
            input = new ObjectInputStream(fileInput);
            input.setObjectInputFilter(CLASS_FILTER);
        } catch (StreamCorruptedException e) {
            fileInput.close();
            // If we encounter corrupted stream, check to see if it's an old
            // version map file.
            Map map = LegacyMapIO.loadMapFromFile(mapFile);
            System.out.println("loaded " + map);
            return map;
        }

        byte major;
        byte minor;
        char build;
        Map map;
        try {
        major = (Byte) input.readObject();
        minor = (Byte) input.readObject();
        build = (Character) input.readObject();
        
        // Rejects headers newer than 0.4, such as 0.5 or 1.0; any build letter at 0.4 or below
        // passes this check.
        if (major > 0 || minor > 4) {
            input.close();
            throw new SMWException("Map version exceeds current build");
        }
        
        
        int width;
        int height;
          
        // For example, a 0.4D header reads two ints here, while a 0.2D header gets the default
        // size.
        if((major == 0 && minor >= 4) && build == 'D') {
            width = input.readInt();
            height = input.readInt();
        } else {
            width = Map.DEF_REL_WIDTH;
            height = Map.DEF_REL_HEIGHT;
        }
        

        // Reading happens inside the try so the finally block closes the stream even if a cast or
        // read fails.
        map = loadMapBasics(input, fromEditor, width, height);
        } finally {
            input.close();
        }

        // Compatibility validation.
        if (Version.checkCompatibleBuild(major, minor, build)) {
            // Do nothing, this is compatible.
        } else if (major == 0 && minor == 1 && build == 'D') {
            // A 0.1D map goes through load01DMap, which itself chains into load02DMap.
            map = load01DMap(map);
        } else if(major == 0 && minor == 2 && build == 'D') {
            map = load02DMap(map);
        } else {
            // Any version that is neither compatible nor 0.1D/0.2D is replaced by an empty map,
            // discarding what was read.
            map = new Map();
        }
        
        return map;
    }

    /**
     * Reads only the fields a preview shows. Each skipped readObject call must stay so the stream
     * keeps its position in the saveFile order.
     */
    public static Map loadMapPreview(File mapFile, boolean fromEditor) throws FileNotFoundException, IOException, ClassNotFoundException, SMWException {
        ObjectInputStream input = new ObjectInputStream(new FileInputStream(mapFile.toString()));
        input.setObjectInputFilter(CLASS_FILTER);

        byte major = (Byte) input.readObject();
        byte minor = (Byte) input.readObject();
        char build = (Character) input.readObject();
        
        // Anything Version.checkCompatibleBuild rejects fails here, so unlike loadMap, older
        // upgradable files are refused rather than converted.
        if ((major > 0 && minor > 4) || !Version.checkCompatibleBuild(major, minor, build)) {
            input.close();
            throw new SMWException("Map version exceeds current build");
        }

        // A default-sized map is used because the stored width and height are read and discarded
        // below.
        Map map = new Map();

        if ((major == 0 && minor >= 4) && build == 'D') {
            input.readInt();
            input.readInt();
        }
        // Skips the metadata set.
        input.readObject();
        map.mapName = (String) input.readObject();
        map.creatorName = (String) input.readObject();
        map.backgroundName = (String) input.readObject();
        // These two reads skip musicCategory and specificSong.
        input.readObject();
        input.readObject();
        map.bgColor = (Color) input.readObject();
        map.tilesBackground = (LinkedList) input.readObject();
        map.tilesForeground = (LinkedList) input.readObject();
        map.iTiles = (InteractiveTile[][]) input.readObject();
        // These three reads skip spawnLocs, warps and eyeCandyValues.
        input.readObject();
        input.readObject();
        input.readObject();
        map.platforms = (LinkedList) input.readObject();
        map.mapEntities = (LinkedList) input.readObject();

        input.close();

        // Each entity gets its editor mode set and is then replaced by its clone.
        if (map.mapEntities != null) {
            for (int i = 0; i < map.mapEntities.size(); i++) {
                map.mapEntities.get(i).setEditorMode(fromEditor);
                map.mapEntities.set(i, (EditableEntity) map.mapEntities.get(i).clone());
            }
        }

        // The background is resolved only after backgroundName has been read.
        map.background = map.getBackground();

        return map;
    }

    /**
     * Returns null for legacy files and otherwise reads just the header, the optional size and the
     * metadata set.
     */
    @Deprecated
    public static HashSet<String> loadMetadata(File mapFile) throws IOException, ClassNotFoundException, SMWException {
        ObjectInputStream input = null;
        FileInputStream fileInput = new FileInputStream(mapFile);
        try {
            input = new ObjectInputStream(fileInput);
            input.setObjectInputFilter(CLASS_FILTER);
        } catch (StreamCorruptedException e) {
            fileInput.close();
            // Forget it if we encounter corrupted stream; this is an old map.
            return null;
        }

        byte major = (Byte) input.readObject();
        byte minor = (Byte) input.readObject();
        char subSubversion = (Character) input.readObject();
        // Uses the same bounds as loadMap; the message quotes the file's version, for example
        // "0.5D", next to the running build ID.
        if (major > 0 || minor > 4) {
            input.close();
            throw new SMWException("Map version " + major + "." + minor + subSubversion + " exceeds current build: " + Version.getBuildID());
        }

        if ((major == 0 && minor >= 4) && subSubversion == 'D') {
            input.readInt();
            input.readInt();
        }
        HashSet<String> toReturn = (HashSet) input.readObject();
        input.close();

        return toReturn;
    }

    /**
     * Saves a file in the res/maps/temp directory temporarily and pushes it
     * onto the undo stack.
     *
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void tempSave(Map map) throws FileNotFoundException, IOException {
        File tempDir = new File("res/maps/temp/");

        // This runs on the first call only: it clears snapshots left in the directory and creates
        // the stack.
        if (tempFiles == null) {
            if (tempDir != null && tempDir.listFiles() != null) {
                // Clear out any remaining temp files.
                for (File f : tempDir.listFiles()) {
                    if (f != null) {
                        f.delete();
                    }
                }
            }
            tempFiles = new Stack<File>();
        }

        // deleteOnExit removes entries in reverse order of registration, so the snapshot files
        // registered later are removed before the directory, which must be empty to be deleted.
        tempDir.deleteOnExit();

        if (!tempDir.exists()) {
            tempDir.mkdir();
        }

        // createTempFile picks a unique name of the form map_<random>.tmp, so snapshots never
        // collide.
        File tempFile = File.createTempFile("map_", ".tmp", tempDir);
        tempFile.deleteOnExit();

        ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(tempFile));

        // The whole Map is serialized as one object, unlike saveFile's field-by-field format, so
        // only tempLoad reads these files.
        output.writeObject(map);
        output.close();

        // The file is pushed only after the write succeeds, so the stack holds only complete
        // snapshots.
        tempFiles.push(tempFile);
    }

    /**
     * Loads the latest map from the temp directory and deletes the file from
     * the system.
     *
     * @throws FileNotFoundException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Map tempLoad() throws FileNotFoundException, IOException, ClassNotFoundException, SMWException {
        // Covers both a stack that was never created and one that has been emptied.
        if (tempFiles == null || tempFiles.size() == 0) {
            throw new SMWException("No undos left on undo stack.");
        }
        // The snapshot is popped before reading, so a failed read still consumes it and the
        // finally block deletes the file.
        File tempFile = tempFiles.pop();

        FileInputStream fileInput = new FileInputStream(tempFile);
        Map map;
        try {
            ObjectInputStream input = new ObjectInputStream(fileInput);
            map = (Map) input.readObject();
        } finally {
            fileInput.close();
            tempFile.delete();
        }

        if (map.mapEntities != null) {
            for (int i = 0; i < map.mapEntities.size(); i++) {
                // Entities are cloned, but unlike the file loaders their editor mode is not set
                // here.
                map.mapEntities.set(i, (EditableEntity) map.mapEntities.get(i).clone());
            }
        }

        // The background is rebuilt from backgroundName, as in the other loaders.
        map.background = map.getBackground();

        tempFile.delete();
        return map;
    }

    /**
     * Reads the fields in saveFile order onto a map of the given size.
     */
    private static Map loadMapBasics(ObjectInputStream input, boolean fromEditor, int width, int height) throws IOException, ClassNotFoundException {
        // .map file reading.
        Map map = new Map(width, height);

        map.metadata = (HashSet) input.readObject();
        map.mapName = (String) input.readObject();
        map.creatorName = (String) input.readObject();
        map.backgroundName = (String) input.readObject();
        map.musicCategory = (String) input.readObject();
        map.specificSong = (String) input.readObject();
        map.bgColor = (Color) input.readObject();
        map.tilesBackground = (LinkedList) input.readObject();
        map.tilesForeground = (LinkedList) input.readObject();
        map.iTiles = (InteractiveTile[][]) input.readObject();
        map.spawnLocs = (boolean[][]) input.readObject();
        map.warps = (Warp[][][]) input.readObject();
        map.eyeCandyValues = (HashMap) input.readObject();
        // An end of file here means the data stopped after eyeCandyValues, so platforms and
        // entities keep whatever the new Map holds.
        try {
            map.platforms = (LinkedList) input.readObject();
            map.mapEntities = (LinkedList) input.readObject();
        } catch (EOFException e) {
            // This denotes the end of file. If this exception is thrown, all
            // trailing data wasn't saved - thus this is an older map version.

            // According to current build code, an old version of a map file
            // = no platform or entities were being saved (i.e. they were empty).
            map.background = map.getBackground();
            return map;
        }

        // Each entity is switched to editor or game mode and then replaced by its clone.
        if (map.mapEntities != null) {
            for (int i = 0; i < map.mapEntities.size(); i++) {
                map.mapEntities.get(i).setEditorMode(fromEditor);
                map.mapEntities.set(i, (EditableEntity) map.mapEntities.get(i).clone());
            }
        }

        map.background = map.getBackground();
        
        return map;
    }

    /**
     * Upgrades 0.1D platform speeds by a factor of 100, so 0.05 becomes 5.0, then applies the 0.2D
     * step.
     */
    private static Map load01DMap(Map map) throws IOException, ClassNotFoundException, SMWException {
        // The building block used by all of these versions is 0.1D
        System.out.println("Loaded 0.1D map.");
        
        // Activate platform changes.
        if (map.platforms != null) {
            for (int i = 0; i < map.platforms.size(); i++) {
                map.platforms.get(i).speed *= 100.0;
            }
        }

        return load02DMap(map);
    }
    
    /**
     * The last step of the upgrade chain; it currently returns the map unchanged.
     */
    private static Map load02DMap(Map map) throws IOException, ClassNotFoundException, SMWException {
        System.out.println("Loaded 0.2D map.");

        // Insert and remove upgrades/downgrades here.
        return map;
    }
}
