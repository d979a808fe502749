package com.melsalia;

import com.melsalia.sound.SoundPlayer;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * The class MUST implement Runnable so it can get passed into other threads.
 * 
 */
public abstract class Scene extends JPanel implements Runnable, Updatable
{
    /**
     * JPanel is Serializable, so the id is fixed explicitly.
     */
    private static final long serialVersionUID = -6944857601161120640L;

    /**
     * A double multiplied by any and all positions and heights drawn to the screen.
     */
    protected double windowScale = 1.0;
    
    /**
     * Scale factors map 1024x768 to 800x600 (0.78125) and to 640x480 (0.625).
     */
    protected static final double
            WINDOW_SCALE_LARGE = 1.000,
            WINDOW_SCALE_MEDIUM = 0.78125,
            WINDOW_SCALE_SMALL = 0.625;
    
    public static final int 
            WINDOW_WIDTH = 1024,
            WINDOW_HEIGHT = 768;
        
        /**
         * The name of the texture pack to load. This variable is used throught the
         * entire game.
         */
        public static String texturePackName = "Default";
        /**
         * The name of the sound pack to load. This variable is used throught the
         * entire game.
         */
        public static String musicPackName = "default";
    /**
     * The window icon when the game is windowed.
     */
    protected BufferedImage windowIcon;
    /**
     * The number of milliseconds between frames
     */
    public static final int frameDelay = 16;
    /**
     * The display modes to try for full screen, in order of preference.
     */
    public static final DisplayMode[] MODES = new DisplayMode[]
    {
        new DisplayMode(WINDOW_WIDTH, WINDOW_HEIGHT, 32, 0),
        new DisplayMode(WINDOW_WIDTH, WINDOW_HEIGHT, 24, 0),
        new DisplayMode(WINDOW_WIDTH, WINDOW_HEIGHT, 16, 0)
    };
    /**
     * Set in init(). It is null when none of MODES is supported by the device.
     */
    protected DisplayMode mode;
    protected JPanel containerPanel;
    /**
     * Static, so every Scene shares one ScreenManager. init() creates it only once, and later
     * scenes reuse the same frames.
     */
    protected static ScreenManager s;
    protected boolean running;
    protected static int screenshotName = 0;
    /**
     * The configuration file that stores int/bool settings like scale, fullscreen,
     * resolution, and key bindings.
     */
    public static final File DATA = new File("settings.cfg");
    
    
    /**
     * A failed icon load is only logged, and windowIcon then stays null.
     */
    public Scene()
    {
        // Windows need to find their own icons.
        try
        {
            windowIcon = ImageIO.read(new File("lib/res/smw.png"));
        } catch (IOException ex)
        {
            Logger.getLogger(Scene.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Clean up before exiting
     */
    public void stop()
    {
        running = false;
        // quitGame() ends with System.exit, so nothing after this call runs.
        quitGame();
    }
    /**
     * Start the main loop
     */
    @Override
    public void run()
    {
        // init() must set running to true before gameLoop(), or the loop exits at once.
        init();
        gameLoop();
        s.restoreScreen();
    }
    /**
     * Initializes the configuration file, the screen manager and the window.
     */
    public void init()
    {
        // Any failure is printed and swallowed. running stays false and gameLoop() returns
        // immediately.
        try
        {   
            // Save configuration file if it doesn't already exist.
            if (!DATA.exists())
                Utility.saveDefaultConfig();
            // The window size at full scale.
            this.setPreferredSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
            this.setMinimumSize(new Dimension(WINDOW_WIDTH, WINDOW_HEIGHT));
            // Create a new ScreenManager object.
            if (s == null)
                s = new ScreenManager("Super Mario War", this);
            // May be null. setFullscreen() accepts a null mode and keeps the current resolution.
            mode = s.findFirstCompatibleMode(MODES);
            // Stop ignoring all repaints.
            s.windowFrame.setIgnoreRepaint(false);
            // The panel is added before pack() so the frame sizes itself to the 1024x768 preferred
            // size.
            s.windowFrame.add(this);
            s.windowFrame.setIconImage(windowIcon);
            s.fullScreenFrame.setIconImage(windowIcon);
            s.windowFrame.pack();
            // Makes the window visible and then creates its buffer strategy.
            s.setWindowed();
            
            running = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void gameLoop()
    {
        long startTime = System.currentTimeMillis();
        long totalTime = startTime;
        while (running)
        {
            
            // Elapsed time since the previous iteration, close to 0 on the first pass. It includes
            // the update, repaint and 16 ms sleep, so later passes are at least about 16 ms.
            long timePassed = System.currentTimeMillis() - totalTime;
            totalTime += timePassed;
            update(timePassed);
            repaint();
            try
            {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e)
            {
                // An interrupt does not stop the loop. Only running = false does.
                e.printStackTrace();
            }

        }
    }
    /**
     * The Scene should implement paintComponent. This method is the most scene 
     * independent.
     * @param g 
     */
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
    }
    public boolean running()
    {
        return running;
    }
    public void setWindowScale(double windowScale)
    {
        this.windowScale = windowScale;
        // Change the scale of the window.
        this.setPreferredSize(new Dimension((int) (WINDOW_WIDTH * windowScale), (int) (WINDOW_HEIGHT * windowScale)));
        // Re-packs to the new preferred size. Requires init() to have created s.
        s.windowFrame.pack();
    }
    public synchronized double getWindowScale()
    {
        return windowScale;
    }
    public void quitGame()
    {
        SoundPlayer.close();
        System.out.println("Super Mario War: Stomp Arena by:\nDevOne, DevTwo, and DevThree\nstomparena.example");
        System.out.println(Utility.lang.get("extra credits"));
        // Terminates the JVM, including the game loop thread.
        System.exit(0);
    }
}
