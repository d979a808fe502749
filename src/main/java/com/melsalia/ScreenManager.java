/*
 * Owns the game's two top-level frames: a decorated windowed frame and an undecorated frame used
 * as the default screen device's full-screen window. The fullscreen flag picks which frame
 * getGraphics, update and createCompatibleImage work on. setWindowed or setFullscreen must run
 * before drawing, because they create the two-buffer strategies that getGraphics and update read.
 * Closing the windowed frame stops whichever Scene is current. switchScene hands the frames to a
 * new Scene running on its own thread.
 */
package com.melsalia;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

public class ScreenManager
{
    /**
     * The default screen device; every full-screen and display-mode call goes through it.
     */
    private GraphicsDevice videoCard;

    // the frame used when windowed, and the one used in full screen
    public JFrame windowFrame, fullScreenFrame;
    // true if fullscreen
    private boolean fullscreen;
    // the container JPanel
    private Scene parentScene;

    public ScreenManager(String name, Scene parentScene)
    {
        GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
        videoCard = e.getDefaultScreenDevice();
        windowFrame = new JFrame(name);
        // Repaints stay ignored until a Scene's init turns them back on.
        windowFrame.setIgnoreRepaint(true);
        windowFrame.pack();
        windowFrame.setResizable(false);
        // Closing disposes the frame, which fires windowClosed below.
        windowFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        windowFrame.addWindowListener(new WindowListener()
            {
                @Override
                public void windowActivated(WindowEvent e)
                {
                }

                @Override
                public void windowClosed(WindowEvent e)
                {
                    // The field is read when the event fires, so after switchScene the newest
                    // scene is stopped. Scene.stop ends the whole process through quitGame.
                    ScreenManager.this.parentScene.stop();
                }

                @Override
                public void windowClosing(WindowEvent e)
                {
                }

                @Override
                public void windowDeactivated(WindowEvent e)
                {
                }

                @Override
                public void windowDeiconified(WindowEvent e)
                {
                }

                @Override
                public void windowIconified(WindowEvent e)
                {
                }

                @Override
                public void windowOpened(WindowEvent e)
                {
                }
            });

        setWindowFramePosition();

        fullScreenFrame = new JFrame();
        fullScreenFrame.setUndecorated(true);
        fullScreenFrame.setIgnoreRepaint(true);
        fullScreenFrame.pack();
        fullScreenFrame.setResizable(false);

        fullscreen = false;
        // Set after the listener is registered; safe because the listener reads it only on a later
        // close event.
        this.parentScene = parentScene;
    }
    /**
     * Centers the window on the screen if the screen is large enough.
     */
    private void setWindowFramePosition()
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();

        Dimension screenSize = toolkit.getScreenSize();

        // The test uses the full-scale size, not the current window scale.
        if (screenSize.width < Scene.WINDOW_WIDTH
            || screenSize.height < Scene.WINDOW_HEIGHT)
            // Window dimensions are too large; let system set position and size
            return;
        // Example: a 1920x1080 screen gives (448, 156).
        Point centerPoint = new Point((screenSize.width - Scene.WINDOW_WIDTH) / 2,
            (screenSize.height - Scene.WINDOW_HEIGHT) / 2);
        windowFrame.setLocation(centerPoint);
    }

    public DisplayMode[] getCompatibleDisplayModes()
    {
        return videoCard.getDisplayModes();
    }

    /**
     * Preference follows the order of modes, not the device's list. The requested mode object is
     * returned, not the device's own, and null comes back when nothing matches.
     */
    public DisplayMode findFirstCompatibleMode(DisplayMode[] modes)
    {
        DisplayMode[] goodModes = videoCard.getDisplayModes();
        for (int i = 0; i < modes.length; i++)
        {
            for (int j = 0; j < goodModes.length; j++)
            {
                if (displayModesMatch(modes[i], goodModes[j]))
                {
                    return modes[i];
                }
            }

        }

        return null;
    }

    public DisplayMode getCurrentDisplayMode()
    {
        return videoCard.getDisplayMode();
    }

    /**
     * Width and height must be equal. BIT_DEPTH_MULTI and REFRESH_RATE_UNKNOWN act as wildcards.
     * Example: Scene.MODES entries use refresh rate 0 (unknown), so 1024x768 at 32 bits matches a
     * device mode of 1024x768 at 32 bits and 60 Hz.
     */
    public boolean displayModesMatch(DisplayMode modeOne, DisplayMode modeTwo)
    {
        if (modeOne.getWidth() != modeTwo.getWidth()
            || modeOne.getHeight() != modeTwo.getHeight())
        {
            return false;
        }

        if (modeOne.getBitDepth() != DisplayMode.BIT_DEPTH_MULTI
            && modeTwo.getBitDepth() != DisplayMode.BIT_DEPTH_MULTI
            && modeOne.getBitDepth() != modeTwo.getBitDepth())
        {
            return false;
        }

        if (modeOne.getRefreshRate() != DisplayMode.REFRESH_RATE_UNKNOWN
            && modeTwo.getRefreshRate() != DisplayMode.REFRESH_RATE_UNKNOWN
            && modeOne.getRefreshRate() != modeTwo.getRefreshRate())
        {
            return false;
        }

        return true;
    }
    /**
     * Sets the fullscreen window to the given display mode. The display mode
     * must be compatible.
     *
     * @param mode
     */
    public void setFullscreen(DisplayMode mode)
    {
        // Set first so later drawing calls target the full-screen frame.
        fullscreen = true;
        // Makes the window that resembles full screen mode
        videoCard.setFullScreenWindow(fullScreenFrame);
        // A null mode, as findFirstCompatibleMode returns on no match, keeps the current
        // resolution.
        if (mode != null && videoCard.isDisplayChangeSupported())
        {
            videoCard.setDisplayMode(mode);
        }

        // Created once this frame is the full-screen window, giving two buffers for page flipping.
        fullScreenFrame.createBufferStrategy(2);
        windowFrame.setVisible(false);
        fullScreenFrame.setVisible(true);
    }
    public void setWindowed()
    {
        fullscreen = false;
        videoCard.setFullScreenWindow(null);
        windowFrame.setVisible(true);
        fullScreenFrame.setVisible(false);
        // Created after setVisible, because createBufferStrategy needs a displayable frame.
        windowFrame.createBufferStrategy(2);
    }
    public Graphics2D getGraphics()
    {
        // Hands back the back buffer of the active frame; what is drawn appears only after update.
        BufferStrategy s = fullscreen
            ? fullScreenFrame.getBufferStrategy() : windowFrame.getBufferStrategy();

        return (Graphics2D) s.getDrawGraphics();
    }
    public void update()
    {
        BufferStrategy s = fullscreen
            ? fullScreenFrame.getBufferStrategy() : windowFrame.getBufferStrategy();

        // When the buffer contents were lost, the frame is skipped rather than shown.
        if (!s.contentsLost())
        {
            s.show();
        }
    }

    /**
     * Leaves full screen mode and disposes the full screen window, if the
     * device is in full screen mode.
     */
    public void restoreScreen()
    {
        // In windowed mode there is nothing to undo; Scene.run calls this after its game loop
        // ends.
        if (!fullscreen)
        {
            return;
        }
        Window w = videoCard.getFullScreenWindow();
        if (w != null)
        {
            w.dispose();
        }
        videoCard.setFullScreenWindow(null);
    }
    /**
     * Creates an image compatible with the current display.
     *
     * @param width
     * @param height
     * @param alpha
     * @return
     */
    public BufferedImage createCompatibleImage(int width, int height, int alpha)
    {
        // Stays null when no full-screen window exists, and then no image is made.
        GraphicsConfiguration gc = null;

        if (fullscreen)
        {
            Window w = videoCard.getFullScreenWindow();
            if (w != null)
            {
                gc = w.getGraphicsConfiguration();
            }
        }
        else
        {
            gc = windowFrame.getGraphicsConfiguration();
        }

        return gc == null
            ? null : gc.createCompatibleImage(width,
                height, alpha);

    }
    /**
     * This method should change the JPanel through two layers and then run the new
     * Scene's run() method.
     * 
     * @param newScene must implement Scene.
     */
    public void switchScene(Scene newScene)
    {
        // The old scene's panel is taken out of both frames, whichever one held it.
        windowFrame.remove(parentScene.containerPanel);
        fullScreenFrame.remove(parentScene.containerPanel);

        windowFrame.setFocusable(true);
        fullScreenFrame.setFocusable(true);
        // From here on, window close stops the new scene.
        parentScene = newScene;
        // Create and start a new thread.
        new Thread(newScene).start();
        windowFrame.requestFocus();

    }
    public boolean isFullscreen()
    {
        return fullscreen;
    }
}
