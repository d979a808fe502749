package com.melsalia.net.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Utility methods used by the client to get player skins from the server.
 *
 */
public class ClientUtility {

    private static String[] skins;
    public static volatile boolean savingSkin;

    static void sendSkin(String name, ObjectOutputStream out) throws IOException {
        MemoryCacheImageOutputStream iout = new MemoryCacheImageOutputStream(out);
        BufferedImage im = ImageIO.read(new File("res/gfx/skins/" + name + ".png"));
        System.out.println(im); //TODO: WHY does this work??? I get an occasional failure when it is NOT, should investigate.
        ImageIO.write(im, "png", iout);
    }

    static boolean hasSkin(String name) {
        if (skins == null) {
            File[] f = new File("res/gfx/skins/").listFiles();
            skins = new String[f.length];
            for (int i = 0; i < f.length; i++) {
                skins[i] = f[i].getName().replace(".png", "");
            }
            Arrays.sort(skins);
        }

        return Arrays.binarySearch(skins, name) >= 0; //if index is not below 0, it exists
    }

    static void getSkin(ObjectInputStream in, String name) {
        savingSkin = true;
        //TODO: ask client if they accept the skin, notify server

        try {
            ImageIO.write(ImageIO.read(new MemoryCacheImageInputStream(in)), "png", new File("res/gfx/skins/" + new File(name).getName() + ".png"));
            while (in.available() > 0) { //why might there be more? I will have to investigate
                in.skip(in.available());
            }
        } catch (IOException ex) {
            Logger.getLogger(ClientUtility.class.getName()).log(Level.SEVERE, null, ex);
        }
        savingSkin = false;
    }
}
