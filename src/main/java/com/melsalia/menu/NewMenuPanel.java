/*
 * Builds the main menu: four equally sized buttons stacked in a grid, with the texture pack's logo
 * as header. The one-argument constructor loads the default tiled background. The two-argument one
 * reuses the paint of the panel being left, so the background stays the same between menus.
 * actionPerformed replaces this panel in the parent scene with the chosen screen, or stops the
 * scene on Quit.
 */
package com.melsalia.menu;

import com.melsalia.Scene;
import com.melsalia.Utility;
import com.melsalia.gui.SMWButton;
import com.melsalia.gui.SMWPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * A class used to host the main menu for the game.
 * 
 */
public class NewMenuPanel extends SMWPanel implements ActionListener {
    
    private static final long serialVersionUID = 1L;
    MenuScene parentScene;
    SMWButton startButton, networkButton, optionsButton, exitButton;
    final int BUTTON_PADDING = 8;//space between buttons
    
    /**
     * Constructs the main menu panel with its menu options and the default background.
     * 
     * @param scene
     *            The parent scene to this panel, which is removed to set this frame as the active one
     */
    public NewMenuPanel(MenuScene scene) {
        init(scene);
        loadbg();
    }
    
    public NewMenuPanel(MenuScene scene, TexturePaint bg) {
        init(scene);
        drawPaint = bg;
    }
    
    private void init(MenuScene scene) {
        
        setPreferredSize(new Dimension(Scene.WINDOW_WIDTH, Scene.WINDOW_HEIGHT));
        
        //Create center panel
        JPanel centerPanel = new JPanel(new GridBagLayout()) {
            
            private static final long serialVersionUID = 2100132219934364320L;
            
            public void paintComponent(Graphics g) {
                
            }
        };
        //Point to parent
        parentScene = scene;
        
        //Initialize Buttons
        startButton = new SMWButton(Utility.lang.getProperty("start game"));
        startButton.setActionCommand("start");
        startButton.addActionListener(this);
        startButton.redetermineSize(512, 32);
        
        networkButton = new SMWButton(Utility.lang.getProperty("network"));
        networkButton.setActionCommand("network");
        networkButton.addActionListener(this);
        networkButton.redetermineSize(512, 32);
        
        optionsButton = new SMWButton(Utility.lang.getProperty("options"));
        optionsButton.setActionCommand("options");
        optionsButton.addActionListener(this);
        optionsButton.redetermineSize(512, 32);
        
        //Initialize Button
        exitButton = new SMWButton(Utility.lang.getProperty("quit"));
        exitButton.setActionCommand("exit");
        exitButton.addActionListener(this);
        exitButton.redetermineSize(512, 32);
        
        //Add everything to the center panel
        GridBagConstraints c = new GridBagConstraints();
        // Each button sits in its own row of a single column and gets BUTTON_PADDING extra pixels
        // of height from ipady.
        c.gridy = 0;
        c.ipady = BUTTON_PADDING;
        centerPanel.add(startButton, c);
        c = new GridBagConstraints();
        c.gridy = 1;
        c.ipady = BUTTON_PADDING;
        centerPanel.add(networkButton, c);
        c = new GridBagConstraints();
        c.gridy = 2;
        c.ipady = BUTTON_PADDING;
        centerPanel.add(optionsButton, c);
        c = new GridBagConstraints();
        c.gridy = 3;
        c.ipady = BUTTON_PADDING;
        centerPanel.add(exitButton, c);
        //Center everything
        addComponentAndCenter(centerPanel);
        
        // The logo comes from the current texture pack; if it cannot be read, the error is logged
        // and no header image is set.
        try {
            setHeaderImage(ImageIO.read(new File("res/gfx/packs/" + Scene.texturePackName + "/menu/Logo.png")));
        } catch (IOException ex) {
            Logger.getLogger(NewMenuPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private void loadbg() {
        try {
            // The background always comes from the Default pack, not the current texture pack. The
            // TexturePaint anchor is the image's own size at the origin, so the image tiles
            // unscaled from the top-left corner. If reading fails, drawPaint is left unset.
            BufferedImage im = ImageIO.read(new File("res/gfx/packs/Default/eyecandy/menubg.png"));
            drawPaint = new TexturePaint(im, new Rectangle(0, 0, im.getWidth(), im.getHeight()));
        } catch (IOException ex) {
            Logger.getLogger(NewMenuPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Determines the result of events caused by pressing a button.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Each choice builds the next panel with this panel's drawPaint, removes this panel and
        // validates the scene so the new one is laid out.
        if (command.equals("start")) {
            PlayerSelectPanel panel = new PlayerSelectPanel(parentScene, drawPaint);
            parentScene.remove(this);
            parentScene.add(panel);
            parentScene.validate();
        } else if (command.equals("network")) {
            NetplayConnectionPanel panel = new NetplayConnectionPanel(parentScene, drawPaint);
            parentScene.remove(this);
            parentScene.add(panel);
            parentScene.validate();
            // Focus is requested only now, after validate, because the address field of the
            // connection panel cannot take focus before it is in the shown hierarchy.
            panel.handleFocus();
        } else if (command.equals("options")) {
            KeybindMenuPanel panel = new KeybindMenuPanel(parentScene, drawPaint);
            parentScene.remove(this);
            parentScene.add(panel);
            parentScene.validate();
        } else if (command.equals("exit")) {
            // Quit stops the parent scene instead of swapping panels.
            parentScene.stop();
        } else {
            System.err.println(command + " needs to be implemented!!!");
        }
        
    }
}
