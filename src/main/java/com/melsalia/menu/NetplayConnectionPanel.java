/*
 * Runs the netplay join screen: the player enters a host and port, picks players and teams with
 * the selector, and presses Connect. actionPerformed checks the port, collects the skin and team
 * of each human player and asks NetworkClientMenuHandler for a connection. It then turns the
 * result code into an error dialog, an immediate switch through confirmConnect, or a waiting
 * dialog whose cancel button sets the handler's cancelWait flag. Back returns to the main menu
 * panel with the same background. The static self field points at the most recently constructed
 * panel.
 */
package com.melsalia.menu;

import com.melsalia.Scene;
import com.melsalia.Utility;
import com.melsalia.entity.Team;
import com.melsalia.gui.PlayerOptions;
import com.melsalia.gui.SMWButton;
import com.melsalia.gui.SMWInternalFrame;
import com.melsalia.gui.SMWLabel;
import com.melsalia.gui.SMWPanel;
import com.melsalia.gui.SMWPlayerSelector;
import com.melsalia.gui.SMWTextField;
import com.melsalia.net.client.MainClientHandler;
import com.melsalia.net.client.NetworkClientMenuHandler;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A class used to host a menu for connecting to a netplay host before playing a game.
 * 
 */
public class NetplayConnectionPanel extends SMWPanel implements ActionListener
{
    
    private static final long serialVersionUID = 7234323710887871477L;
    public static NetplayConnectionPanel self;
    //Points to parent
    private MenuScene parentScene;
    private static boolean started=false;
    SMWButton connectButton, returnButton;
    SMWTextField addressField, portField;
    SMWPlayerSelector selector;
    final int BUTTON_PADDING = 8;//space between buttons
    
    /**
     * Constructs the connection panel with address and port fields and menu options.
     * 
     * @param scene
     *            The parent scene to this panel, which is removed to set this frame as the active one
     * @param bg
     *            The background paint for this panel
     */
    public NetplayConnectionPanel(MenuScene scene, TexturePaint bg)
    {
        self=this;
        
        setPreferredSize(new Dimension(Scene.WINDOW_WIDTH, Scene.WINDOW_HEIGHT));
        
        //Create center panel
        JPanel centerPanel = new JPanel(new GridBagLayout()) {
            
            private static final long serialVersionUID = 3997242658440188101L;
            
            public void paintComponent(Graphics g)
            {
                
            }
        };
        //Point to parent
        parentScene = scene;
        
        drawPaint = bg;
        
        SMWLabel addressLabel=new SMWLabel(Utility.lang.getProperty("ip"));
        // Both fields start with defaults, localhost and port 10000, so a local game can be joined
        // without typing.
        addressField=new SMWTextField("localhost",200,addressLabel.getHeight());
        
        SMWLabel portLabel=new SMWLabel(Utility.lang.getProperty("port"));
        portField=new SMWTextField("10000",200,addressLabel.getHeight());
        
        //Initialize Buttons
        connectButton = new SMWButton(Utility.lang.getProperty("connect"));
        connectButton.setActionCommand("connect");
        connectButton.addActionListener(this);
        connectButton.redetermineSize(512, 32);
        
        returnButton = new SMWButton(Utility.lang.getProperty("back"));
        returnButton.setActionCommand("return");
        returnButton.addActionListener(this);
        returnButton.redetermineSize(512, 32);
        
        //Initialize player/team selector
        selector = new SMWPlayerSelector();
        //Add everything to the center panel
        GridBagConstraints c = new GridBagConstraints();
        c.gridy=0;
        c.gridx=0;
        // ipady adds BUTTON_PADDING pixels to each component's height in its grid cell.
        c.ipady=BUTTON_PADDING;
        centerPanel.add(addressLabel, c);
        c = new GridBagConstraints();
        c.gridy=0;
        c.gridx=1;
        c.ipady=BUTTON_PADDING;
        centerPanel.add(addressField, c);
        c = new GridBagConstraints();
        c.gridy=0;
        c.gridx=2;
        c.ipady=BUTTON_PADDING;
        centerPanel.add(portLabel, c);
        c = new GridBagConstraints();
        c.gridy=0;
        c.gridx=3;
        c.ipady=BUTTON_PADDING;
        centerPanel.add(portField, c);
        c = new GridBagConstraints();
        // The connect button, the selector and the back button each span the four columns of the
        // address row above them.
        c.gridwidth=4;
        c.gridy=1;
        c.ipady=BUTTON_PADDING;
        centerPanel.add(connectButton, c);
        c = new GridBagConstraints();
        c.gridwidth=4;
        c.gridy=2;
        c.ipady=BUTTON_PADDING;
        centerPanel.add(selector, c);
        c = new GridBagConstraints();
        c.gridwidth=4;
        c.gridy=3;
        c.ipady=BUTTON_PADDING;
        centerPanel.add(returnButton, c);
        
        //Center everything
        addComponentAndCenter(centerPanel);
        
        //Set defaults
        addressField.requestFocusInWindow();
    }
    
    /** Draws the background of the panel. */
    public void paintComponent(Graphics g)
    {
        ((Graphics2D) g).setPaint(drawPaint);
        
        ((Graphics2D) g).fillRect(0, 0, 1024, 768);
    }
    
    /**
     * Determines the result of events caused by pressing a button.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if(command.equals("connect"))
        {
            String host=addressField.getText();
            String port=portField.getText();
            // portNum is always set by the parse or the method returns before it is used.
            int portNum=-1;
            // A non-numeric port such as abc fails the parse, and 70000 or 0 fail the range check;
            // either way an error dialog is shown and nothing is sent.
            try
            {
                portNum=Integer.parseInt(port);
            }
            catch(NumberFormatException ex)
            {
                SMWInternalFrame.showErrorDialog(this, "The port must be an integer between 1 and 65535.", 640, 480);
                return;
            }
            
            if(portNum<1||portNum>65535)
            {
                SMWInternalFrame.showErrorDialog(this, "Valid port numbers are 1 through 65535.", 640, 480);
                return;
            }
            
            PlayerOptions[] options=selector.getSettings();
            
            ArrayList<String> skins=new ArrayList<>();
            ArrayList<Team> teams=new ArrayList<>();
            // Only human players are sent to the host; skins and teams are filled in step, so
            // index i of each list belongs to the same player.
            for (PlayerOptions o : options)
            {
                if(o.TYPE.equalsIgnoreCase("human"))
                {
                    skins.add(o.SKIN);
                    teams.add(o.TEAM);
                }
            }
            
            SocketAddress address=new InetSocketAddress(host, portNum);
            int gotConnection;
            
            try
            {
                // The count is passed alongside the arrays because toArray on an empty list still
                // returns the supplied one-slot array, with its only entry set to null.
                gotConnection=NetworkClientMenuHandler.getConnection(this,skins.size(), skins.toArray(new String[1]), teams.toArray(new Team[1]), address);
            }
            catch (IOException ex)
            {
                // An IOException is folded into -1, so it shows the same could-not-connect dialog
                // as a returned -1.
                ex.printStackTrace();
                gotConnection=-1;
            }
            
            // Result codes: -1, -2 and -3 give error dialogs, 0 switches to the game panel at
            // once, and any other value opens a waiting dialog whose label reports a game in
            // progress.
            if(gotConnection==-1)
                SMWInternalFrame.showErrorDialog(this, "Could not connect to host: "+host+" on port "+port, 640, 480);
            else if(gotConnection==-2)
                SMWInternalFrame.showErrorDialog(this, "Server is full", 640, 480);
            else if(gotConnection==-3)
                SMWInternalFrame.showErrorDialog(this, "This version of the game is incompatible with the server", 640, 480);
            else if(gotConnection==0)
                confirmConnect();
            else
            {
                final SMWInternalFrame frame=new SMWInternalFrame(this, 640, 480);
                // With no layout manager each child is placed by hand and centred horizontally,
                // e.g. a 400-pixel label in a 640-pixel frame gets x = 320 - 200 = 120.
                frame.setLayout(null);
                SMWLabel label=new SMWLabel("There is currently a game being played. Please wait or cancel");
                int width=label.getPreferredSize().width;
                int height=label.getPreferredSize().height;
                label.setBounds(frame.getWidth()/2 - width/2, 16, width, height);
                frame.add(label);
                
                SMWButton acceptButton=new SMWButton("cancel");
                acceptButton.addActionListener(new ActionListener() {
                    
                    @Override
                    public void actionPerformed(ActionEvent evt)
                    {
                        // Cancel only raises the handler's cancelWait flag and closes the dialog;
                        // this panel does not stop the wait directly.
                        NetworkClientMenuHandler.cancelWait=true;
                        frame.close();
                    }
                });
                width=acceptButton.getPreferredSize().width;
                height=acceptButton.getPreferredSize().height;
                // The button sits three quarters of the way down the frame, so y = 360 for a
                // 480-pixel-high frame.
                acceptButton.setBounds(frame.getWidth()/2 - width/2, (int)(frame.getHeight()*0.75), width, height);
                frame.add(acceptButton);
                
                frame.validate();
            }
        }
        else if(command.equals("return"))
        {
            // Returning rebuilds the main menu with the current background instead of loading it
            // again.
            NewMenuPanel panel = new NewMenuPanel(parentScene, drawPaint);
            parentScene.remove(this);
            parentScene.add(panel);
            parentScene.validate();
        }
        
    }
    
    public void confirmConnect()
    {
        // The mode stored in MainClientHandler supplies the panel that follows a successful
        // connection, and that panel replaces this one in the scene.
        NetplayGamePanel panel=MainClientHandler.mode.getPanel(parentScene, drawPaint);
        
        parentScene.remove(this);
        parentScene.add(panel);
        parentScene.validate();
    }
    
    /**
     * Repeats the focus request made in the constructor. NewMenuPanel calls it after the panel has
     * been added and validated, because Swing gives focus only to a component that is displayable
     * and showing.
     */
    void handleFocus()
    {
        addressField.requestFocusInWindow();
    }
}
