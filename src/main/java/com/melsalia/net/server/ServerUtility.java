/*
 * Shared server helpers: output printed only in verbose mode, PNG skin storage under
 * res/gfx/skins, streaming a skin to a client, and saving the config. The static running flag is
 * read across threads by the accept loop and the netplay receiver, so clearing it stops both.
 */
package com.melsalia.net.server;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class ServerUtility {
    public static boolean verbose;
    public static boolean keepSkins = true;
    public static volatile boolean running = true;

    /**
     * Nothing is printed unless verbose is set, whichever stream err selects.
     */
    public static void output(String s, boolean err){
        if(verbose){
            if(!err) System.out.println(s); //Output the specified string to standard out
            else System.err.println(s);	//or standard err if specified
        }
    }

    public static void output(String s){
        output(s, false);
    }

    static void saveSkin(String skinName, BufferedImage image){
        //skin names come from clients; refuse anything that could leave the skins directory
        if(skinName != null && (skinName.contains("/") || skinName.contains("\\") || skinName.contains(".."))) return;
        // A name such as red maps to res/gfx/skins/red.png, the same path checkForSkin tests.
        File skinFile = new File("res/gfx/skins/" + skinName + ".png");
        try {
            ImageIO.write(image, "png", skinFile);
        } catch (IOException ex) {
            Logger.getLogger(ServerUtility.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    static BufferedImage getSkinImage(String name){
        try {
            return ImageIO.read(new File("res/gfx/skins/" + name + ".png"));
        } catch (IOException ex) {
            Logger.getLogger(ServerUtility.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Returns null when the file cannot be read.
        return null;
    }

    static void sendSkin(ObjectOutputStream out, String name) throws IOException{
        // The PNG goes straight onto the client's object stream, the mirror of the handshake's
        // MemoryCacheImageInputStream read.
        MemoryCacheImageOutputStream iout = new MemoryCacheImageOutputStream(out);
        ImageIO.write(getSkinImage(name), "png", iout);
        out.flush();
    }

    public static void saveConfig() throws IOException{
        // Replaces server_config.txt, whose lines loadOldConfig replays as commands at startup.
        FileWriter out = new FileWriter(new File("server_config.txt"));
        ServerConnectionHandler.ci.writeConfig(out);
    }
}
