package com.melsalia.menu;

import com.melsalia.Scene;
import com.melsalia.Utility;
import com.melsalia.gui.PlayerOptions;
import com.melsalia.gui.SMWButton;
import com.melsalia.gui.SMWInternalFrame;
import com.melsalia.gui.SMWPanel;
import com.melsalia.gui.SMWPlayerSelector;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class PlayerSelectPanel extends SMWPanel implements ActionListener {

    private static final long serialVersionUID = 1559418508616227453L;
    MenuScene parentScene;
    SMWButton continueButton;
    SMWButton returnButton;
    SMWPlayerSelector selector;
    final int BUTTON_PADDING = 8; //padding on each button

    public PlayerSelectPanel(MenuScene scene, TexturePaint bg) {
        this(scene, bg, null);
    }

    PlayerSelectPanel(MenuScene scene, TexturePaint bg, PlayerOptions[] options) {
        setPreferredSize(new Dimension(Scene.WINDOW_WIDTH, Scene.WINDOW_HEIGHT));
        JPanel centerPanel = new JPanel(new GridBagLayout()) {
            private static final long serialVersionUID = 7885597924035470764L;

            @Override
            public void paintComponent(Graphics g) {
            }
        };

        parentScene = scene;
        drawPaint = bg;

        continueButton = new SMWButton(Utility.lang.getProperty("ready"));
        continueButton.setActionCommand("continue");
        continueButton.addActionListener(this);
        continueButton.redetermineSize(512, 32); //32 pixel height buttons

        returnButton = new SMWButton(Utility.lang.getProperty("back"));
        returnButton.setActionCommand("return");
        returnButton.addActionListener(this);
        returnButton.redetermineSize(512, 32);

        selector = new SMWPlayerSelector(options);

        GridBagConstraints c = new GridBagConstraints();

        //IMPROVE: do NOT hardcode button heights!!! This makes localization nearly impossible!!!

        c.gridy = 0;
        c.ipady = BUTTON_PADDING; //spacing
        centerPanel.add(continueButton, c);

        c = new GridBagConstraints();
        c.gridy = 1;
        c.ipady = BUTTON_PADDING;
        centerPanel.add(selector, c);

        c = new GridBagConstraints();
        c.gridy = 2;
        c.ipady = BUTTON_PADDING;
        centerPanel.add(returnButton, c);

        addComponentAndCenter(centerPanel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String s = e.getActionCommand();
        if (s.equals("continue")) {

            PlayerOptions[] op = selector.getSettings();

            int playerCount = 0; //IMPROVE: hack to check if any players actually have been selected, or make selector return whether nobody has been selected
            for (int i = 0; i < op.length; i++) {
                if (!op[i].TYPE.equals("None")) //IMPROVE: change to enumerated type, much safer this way???
                {
                    playerCount++; //someone has not been set to "None", so let's add to the number of players selected.
                }
            }

            if (playerCount == 0) //if nobody was selected
            {
                SMWInternalFrame.showErrorDialog(this, "You must choose at least one player.", 640, 480); //IMPROVE: localize this!
                return;
            }

            for (PlayerOptions option : op) {            //loop fix: IMPROVE: this hack has got to go!
                option.PLAYER_NUMBER--;
            }

            MapChooserPanel panel = new MapChooserPanel(parentScene, drawPaint, op);

            parentScene.remove(this);
            parentScene.add(panel);
            parentScene.validate();
        } else if (s.equals("return")) {
            NewMenuPanel panel = new NewMenuPanel(parentScene, drawPaint);

            parentScene.remove(this);
            parentScene.add(panel);
            parentScene.validate();
        }
    }
}
