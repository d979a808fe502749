package com.melsalia;

import com.melsalia.io.MapIO;
import com.melsalia.map.Map;
import com.melsalia.menu.MapChooserPanel;
import com.melsalia.net.communication.SimpleCommunicationMode;
import com.melsalia.options.OptionsHandlerBean;
import com.melsalia.options.PlayerControlsBean;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Static helpers shared by the game, the level editor and the server: the language strings, the
 * settings file, transformed copies of images and animations, the map preview cache, music lists
 * and the sound library check.
 */
public final class Utility {

    /**
     * The language strings, read once from res/lang/english.properties. The dedicated server
     * reads them too, so a failed read is only logged and leaves the table empty.
     */
    public static final Properties lang = new Properties();

    static {
        try (InputStream in = new FileInputStream("res/lang/english.properties")) {
            lang.load(in);
        } catch (IOException ex) {
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Transformation codes for copy(): 0 to 3 are clockwise quarter turns, followed by the two
     * mirror images.
     */
    private static final int FLIP_HORIZONTAL = 4, FLIP_VERTICAL = 5;

    private Utility() {
    }

    /**
     * Reads the options saved in Scene.DATA (an XMLEncoder file).
     *
     * @throws FileNotFoundException if the settings file does not exist
     */
    public static OptionsHandlerBean loadConfig() throws FileNotFoundException {
        try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(Scene.DATA)))) {
            return (OptionsHandlerBean) decoder.readObject();
        }
    }

    /**
     * Returns a new bean with the default keys: player one uses the arrows, Ctrl and Shift,
     * player two W A S D, Q and E, player three I J K L, U and O, and player four the number pad
     * (8 4 5 6, 7 and 9).
     */
    public static OptionsHandlerBean getDefaultConfig() {
        OptionsHandlerBean options = new OptionsHandlerBean();
        options.setPlayerOneControls(new PlayerControlsBean(KeyEvent.VK_UP, KeyEvent.VK_DOWN,
                KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_CONTROL, KeyEvent.VK_SHIFT));
        options.setPlayerTwoControls(new PlayerControlsBean(KeyEvent.VK_W, KeyEvent.VK_S,
                KeyEvent.VK_A, KeyEvent.VK_D, KeyEvent.VK_Q, KeyEvent.VK_E));
        options.setPlayerThreeControls(new PlayerControlsBean(KeyEvent.VK_I, KeyEvent.VK_K,
                KeyEvent.VK_J, KeyEvent.VK_L, KeyEvent.VK_U, KeyEvent.VK_O));
        options.setPlayerFourControls(new PlayerControlsBean(KeyEvent.VK_NUMPAD8, KeyEvent.VK_NUMPAD5,
                KeyEvent.VK_NUMPAD4, KeyEvent.VK_NUMPAD6, KeyEvent.VK_NUMPAD7, KeyEvent.VK_NUMPAD9));
        return options;
    }

    /**
     * Writes the options to Scene.DATA. A failure is logged.
     */
    public static void saveConfig(OptionsHandlerBean options) {
        try {
            XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(Scene.DATA)));
            encoder.writeObject(options);
            encoder.close();
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Utility.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the default options to Scene.DATA.
     */
    public static void saveDefaultConfig() {
        saveConfig(getDefaultConfig());
    }

    /**
     * Returns an animation of the given area of every frame, with the same frame duration.
     */
    public static Animation getSubanimation(Animation anim, int x, int y, int width, int height) {
        return copy(anim, x, y, width, height, 0);
    }

    /**
     * Returns a copy of the image turned clockwise by the given number of quarter turns (0 to 3).
     */
    public static BufferedImage rotateImage90(BufferedImage img, byte quarterTurns) {
        return copy(img, quarterTurns);
    }

    /**
     * Returns a copy of the animation with every frame turned clockwise by the given number of
     * quarter turns (0 to 3).
     */
    public static Animation rotateAnimation90(Animation anim, byte quarterTurns) {
        return copy(anim, 0, 0, anim.getWidth(), anim.getHeight(), quarterTurns);
    }

    /**
     * Returns a copy of the image mirrored left to right.
     */
    public static BufferedImage getHorizontalFlippedCopy(BufferedImage img) {
        return copy(img, FLIP_HORIZONTAL);
    }

    /**
     * Returns a copy of the animation with every frame mirrored left to right.
     */
    public static Animation getHorizontalFlippedCopy(Animation anim) {
        return copy(anim, 0, 0, anim.getWidth(), anim.getHeight(), FLIP_HORIZONTAL);
    }

    /**
     * Returns a copy of the image mirrored top to bottom.
     */
    public static BufferedImage getVerticalFlippedCopy(BufferedImage img) {
        return copy(img, FLIP_VERTICAL);
    }

    /**
     * Returns a copy of the animation with every frame mirrored top to bottom.
     */
    public static Animation getVerticalFlippedCopy(Animation anim) {
        return copy(anim, 0, 0, anim.getWidth(), anim.getHeight(), FLIP_VERTICAL);
    }

    /**
     * Builds a new animation, with the same frame duration, from the given area of every frame
     * transformed by copy(BufferedImage, int).
     *
     * @throws SMWRuntimeException if the animation cannot be built
     */
    private static Animation copy(Animation anim, int x, int y, int width, int height, int code) {
        BufferedImage[] frames = new BufferedImage[anim.size()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = copy(anim.getImageAt(i).getSubimage(x, y, width, height), code);
        }
        try {
            return new Animation(anim.getFrameDuration(), frames);
        } catch (SMWException ex) {
            throw new SMWRuntimeException(ex.getMessage());
        }
    }

    /**
     * Returns a new ARGB image holding the image transformed by the code: 1 to 3 clockwise
     * quarter turns, FLIP_HORIZONTAL, FLIP_VERTICAL, or an unchanged copy for 0.
     */
    private static BufferedImage copy(BufferedImage img, int code) {
        int w = img.getWidth(), h = img.getHeight();
        boolean turned = code == 1 || code == 3;
        BufferedImage result = new BufferedImage(turned ? h : w, turned ? w : h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = img.getRGB(x, y);
                switch (code) {
                    case 1:
                        result.setRGB(h - 1 - y, x, argb);
                        break;
                    case 2:
                        result.setRGB(w - 1 - x, h - 1 - y, argb);
                        break;
                    case 3:
                        result.setRGB(y, w - 1 - x, argb);
                        break;
                    case FLIP_HORIZONTAL:
                        result.setRGB(w - 1 - x, y, argb);
                        break;
                    case FLIP_VERTICAL:
                        result.setRGB(x, h - 1 - y, argb);
                        break;
                    default:
                        result.setRGB(x, y, argb);
                }
            }
        }
        return result;
    }

    /**
     * Writes a quarter-scale preview of every map in res/maps to res/maps/cache/(map name).png.
     * A map that cannot be loaded or drawn is reported and skipped.
     */
    public static void cacheAllMaps() {
        File cacheDir = new File("res/maps/cache");
        cacheDir.mkdirs();
        File[] mapFiles = new File("res/maps").listFiles();
        if (mapFiles == null)
            return;
        for (File mapFile : mapFiles) {
            String name = mapFile.getName();
            if (!mapFile.isFile() || !name.endsWith(".map"))
                continue;
            try {
                Map map = MapIO.loadMap(mapFile, false);
                BufferedImage preview = SimpleCommunicationMode.getMapPreview(map, 1.0 / MapChooserPanel.MAP_SCALE);
                ImageIO.write(preview, "png", new File(cacheDir, name.substring(0, name.length() - 4) + ".png"));
            } catch (Exception ex) {
                System.err.println("Could not cache map " + name + ": " + ex);
            }
        }
    }

    /**
     * Returns the Ogg files in res/music/game/(music pack)/(category)/, or an empty list when
     * there are none.
     */
    public static List<File> getMusicFilesInCategory(String musicPack, String category) {
        List<File> musicFiles = new ArrayList<>();
        File[] files = new File("res/music/game/" + musicPack + "/" + category).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().toLowerCase().endsWith(".ogg"))
                    musicFiles.add(f);
            }
        }
        return musicFiles;
    }

    /**
     * Checks that the sound library classes SoundPlayer uses can be loaded. If not, this is
     * reported on stderr and the game goes on.
     */
    public static void checkLWJGL() {
        try {
            Class.forName("paulscode.sound.SoundSystem", false, Utility.class.getClassLoader());
            Class.forName("paulscode.sound.libraries.LibraryLWJGLOpenAL", false, Utility.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError ex) {
            System.err.println("The sound library could not be loaded (" + ex + "); continuing without it.");
        }
    }
}
