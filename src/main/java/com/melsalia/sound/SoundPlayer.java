/*
 * Static front end over a paulscode SoundSystem: init points it at the Classic pack, registers OGG
 * and WAV codecs and the LWJGL OpenAL library, then creates one source per Sound constant named
 * after it. Most public methods return at once while NetplayServer.running is set and otherwise
 * call init lazily, but restartMusic, playVictoryMusic and stopVictoryMusic skip init and need a
 * player already made. Music plays in the source "bgm", optionally after a one-shot "start" intro,
 * and helper threads wait for the intro or the time-warning jingle to end.
 */
package com.melsalia.sound;

import com.melsalia.net.server.NetplayServer;

import java.io.File;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import paulscode.sound.SoundSystem;
import paulscode.sound.SoundSystemConfig;
import paulscode.sound.SoundSystemException;
import paulscode.sound.codecs.CodecJOgg;
import paulscode.sound.codecs.CodecWav;
import paulscode.sound.libraries.LibraryLWJGLOpenAL;

public class SoundPlayer {
    /**
     * volatile so the unsynchronized checks in the play and stop methods see the value init sets
     * on another thread.
     */
    private volatile static boolean initialized=false;
    private static SoundSystem player;
    /**
     * Source name that quickPlay generated for the victory track, kept so stopVictoryMusic can
     * stop it.
     */
    private static String victoryMusic;

    public synchronized static void init(){
        try{
            if(NetplayServer.running)//don't load sounds if a dedicated server
                return;
            
            // Rechecked under the lock, so threads that both saw the flag false still build only
            // one SoundSystem.
            if(initialized)
                return;
            
            SoundSystemConfig.setSoundFilesPackage(new File("res/sfx/packs/Classic").toURI().toURL().toString());
            SoundSystemConfig.setCodec("ogg", CodecJOgg.class);
            SoundSystemConfig.setCodec("wav", CodecWav.class);
            SoundSystemConfig.addLibrary(LibraryLWJGLOpenAL.class);

            // Shuts down a SoundSystem left from an earlier init before replacing it.
            if(player!=null) //cleanup old sources
                player.cleanup();

            player=new SoundSystem();
            loadSounds();

            // Set last: if a SoundSystemException is thrown above, the flag stays false and the
            // next call retries init.
            initialized=true;

        }catch(SoundSystemException ex){
            Logger.getLogger(SoundPlayer.class.getName()).log(Level.SEVERE, null, ex);
        }catch(MalformedURLException ex) {
            Logger.getLogger(SoundPlayer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void playSound(Sound sound){
        //don't load sounds if a dedicated server
        if(NetplayServer.running)
            return;
        
        if(!initialized) //initialize lazily if init() was not called
            init();
        
        //if the sound is already playing, play an overlapping copy of it
        if(player.playing(sound.getName())){
            try{
                // The copy is a temporary non-looping quickPlay source, so the preloaded source
                // keeps playing untouched.
                player.quickPlay(false, new File("res/sfx/packs/Classic/"+sound.getName()+".wav").toURI().toURL(),
                        sound.getName()+".wav", false, 0f, 0f, 0f, 0, SoundSystemConfig.getDefaultRolloff());
            } catch (MalformedURLException ex) {
                Logger.getLogger(SoundPlayer.class.getName()).log(Level.SEVERE, null, ex);
            }

        }else{
            player.play(sound.getName());
        }
    }
    
    public static void stopSound(Sound sound){
        //don't load sounds if a dedicated server
        if(NetplayServer.running)
            return;
        
        if(!initialized) //initialize lazily if init() was not called
            init();
        
        player.stop(sound.getName());
    }

    public static void playMusic(File musicFile,boolean loop){
        //don't load sounds if a dedicated server
        if(NetplayServer.running)
            return;
        
        if(!initialized) //initialize lazily if init() was not called
            init();

        try{
            // Uses the fixed name "bgm", which stopMusic and restartMusic address.
            player.backgroundMusic("bgm",musicFile.toURI().toURL(), "ogg", loop);
        } catch (MalformedURLException ex) {
            Logger.getLogger(SoundPlayer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void playMusic(final File startFile,final File loopFile){
        //don't load sounds if a dedicated server
        if(NetplayServer.running)
            return;
        
        if(!initialized) //initialize lazily if init() was not called
            init();

        try{
            player.backgroundMusic("start",startFile.toURI().toURL(),"ogg", false);
        } catch (MalformedURLException ex) {
            Logger.getLogger(SoundPlayer.class.getName()).log(Level.SEVERE, null, ex);
        }

        // A separate thread polls with no pause until the "start" intro reports it is not playing,
        // then plays the looping file as "bgm".
        Thread loopStarter=new Thread(new Runnable(){
            public void run(){
                while(player.playing("start")); //wait until the start part is over
                try {
                    player.backgroundMusic("bgm", loopFile.toURI().toURL(), "ogg", true);
                } catch (MalformedURLException ex) {
                    Logger.getLogger(SoundPlayer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        },"loop starter");

        loopStarter.start();
    }

    public static void stopMusic(){
        //don't load sounds if a dedicated server
        if(NetplayServer.running)
            return;
        
        if(!initialized) //initialize lazily if init() was not called
            init();
        
        // Only "bgm" is stopped; the "start" intro and the victory source keep playing.
        if(player.playing("bgm"))
            player.stop("bgm");
    }
    
    public static void playTimeWarning(){
        // The waiter starts after playSound so its first poll can find TIMELOW playing; if it does
        // not, bgm restarts at once.
        stopMusic();
        playSound(Sound.TIMELOW);
        new MusicWaiter(Sound.TIMELOW.value).start();
    }

    public static void restartMusic(){
        //don't load sounds if a dedicated server
        if(NetplayServer.running)
            return;
        
        // Resumes the existing "bgm" source; there is no init here, so player must already exist.
        player.play("bgm");
    }

    public static void close(){
        // Does nothing if init never created a player.
        if(player==null)
            return;
        player.cleanup();
    }

    private static void loadSounds(){
        //don't load sounds if a dedicated server
        if(NetplayServer.running)
            return;
        
        // A bad URL is logged and only that sound is skipped; each source is flagged priority and
        // loops per the constant's repeat.
        for(Sound s : Sound.values()){
            try{
                player.newSource(true, s.getName(), new File("res/sfx/packs/Classic/"+s.getName()+".wav").toURI().toURL(),
                    s.getName()+".wav", s.repeat, 0f, 0f, 0f, 0, SoundSystemConfig.getDefaultRolloff());
            
            } catch (MalformedURLException ex) {
               Logger.getLogger(SoundPlayer.class.getName()).log(Level.SEVERE, null, ex);
            }
       }
    }
    
    public static void playVictoryMusic(File musicfile){
        //don't load sounds if a dedicated server
        if(NetplayServer.running)
            return;
        
        try{
            // bgm is stopped first so the victory track does not play over it.
            stopMusic();
            victoryMusic=player.quickPlay(true, musicfile.toURI().toURL(), "victory.wav", false, 0f, 0f, 0f, 0, SoundSystemConfig.getDefaultRolloff());
        } catch (MalformedURLException ex) {
            Logger.getLogger(SoundPlayer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    public static void stopVictoryMusic(){
        player.stop(victoryMusic);
    }
    
    /**
     * Thread body that polls every 16 ms until the named source stops playing, then resumes bgm
     * via restartMusic.
     */
    static class MusicWaiter implements Runnable {
        String sourceName;
        
        public MusicWaiter(String source){
            sourceName=source;
        }
        
        void start(){
            new Thread(this).start();
        }
        
        public synchronized void run(){
            //wait until the source stops playing
            while(player.playing(sourceName)){
                try {
                    // wait() needs this object's monitor, hence the synchronized run; nothing in
                    // this class calls notify, so this acts as a 16 ms sleep, and an interrupt is
                    // logged while polling continues.
                    wait(16);
                } catch (InterruptedException ex) {
                    Logger.getLogger(SoundPlayer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            restartMusic();
        }
        
    }
    
}
