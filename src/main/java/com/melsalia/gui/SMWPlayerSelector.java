package com.melsalia.gui;

import com.melsalia.entity.Team;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Four player slots side by side. Each slot chooses its type (None, Human or Bot), its skin from
 * res/gfx/skins/ (with a preview of the standing frame) and its team, each with left and right
 * arrows.
 */
public class SMWPlayerSelector extends JPanel implements ActionListener
{
    
    private static final long serialVersionUID = 8437904420975932208L;
    
    private static final String[] TYPES = {"None", "Human", "Bot"};
    /** The default team of each slot, the slot colours GameLogic uses. */
    private static final Team[] SLOT_TEAMS = {Team.RED, Team.GREEN, Team.YELLOW, Team.BLUE};
    private static final int SLOTS = 4, LABEL_WIDTH = 96, SLOT_WIDTH = 160, PREVIEW_SIZE = 48;
    
    /** Skin names without ".png", sorted. */
    private ArrayList<String> skinNames;
    /** The standing frame of each skin, read when first shown; null if it could not be read. */
    private BufferedImage[] previews;
    
    private int[] type = new int[SLOTS], skin = new int[SLOTS], team = new int[SLOTS];
    private SMWLabel[] typeLabels = new SMWLabel[SLOTS], previewLabels = new SMWLabel[SLOTS],
            skinLabels = new SMWLabel[SLOTS], teamLabels = new SMWLabel[SLOTS];
    
    /** A selector with the defaults: player 1 human, the others none. */
    public SMWPlayerSelector()
    {
        this(null);
    }
    
    /**
     * A selector showing the given choices, one per slot (as returned by getSettings), or the
     * defaults when options is null.
     */
    public SMWPlayerSelector(PlayerOptions[] options)
    {
        super(new GridBagLayout());
        setOpaque(false);
        
        // Same listing as ClientUtility.hasSkin, restricted to PNG files.
        skinNames = new ArrayList<String>();
        File[] files = new File("res/gfx/skins/").listFiles();
        if(files != null)
            for(File f : files)
                if(f.getName().endsWith(".png"))
                    skinNames.add(f.getName().replace(".png", ""));
        if(skinNames.isEmpty())
            skinNames.add("default"); // Player falls back to default.png anyway.
        Collections.sort(skinNames);
        previews = new BufferedImage[skinNames.size()];
        
        for(int i = 0; i < SLOTS; i++)
        {
            type[i] = i == 0 ? 1 : 0;
            skin[i] = i % skinNames.size();
            team[i] = SLOT_TEAMS[i].ordinal();
            if(options != null)
            {
                for(int t = 0; t < TYPES.length; t++)
                    if(TYPES[t].equalsIgnoreCase(options[i].TYPE))
                        type[i] = t;
                if(skinNames.contains(options[i].SKIN))
                    skin[i] = skinNames.indexOf(options[i].SKIN);
                team[i] = options[i].TEAM.ordinal();
            }
        }
        
        // The arrows are the first cells of the two rows of menu_arrows.png, as in MapChooserPanel.
        BufferedImage arrowLeft = null, arrowRight = null;
        BufferedImage arrows = SMWPanel.readMenuImage("menu_arrows.png");
        if(arrows != null)
        {
            arrowLeft = arrows.getSubimage(0, 0, arrows.getWidth() / 4, arrows.getHeight() / 2);
            arrowRight = arrows.getSubimage(0, arrows.getHeight() / 2, arrows.getWidth() / 4, arrows.getHeight() / 2);
        }
        BufferedImage labelBG = SMWPanel.readMenuImage("pipe_button_9patch.png");
        BufferedImage dialogBG = SMWPanel.readMenuImage("menu_dialog_9patch.png");
        
        for(int i = 0; i < SLOTS; i++)
        {
            JPanel slot = new JPanel(new GridBagLayout());
            slot.setOpaque(false);
            
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 0;
            c.gridwidth = 3;
            slot.add(new SMWLabel("p" + (i + 1)), c);
            
            typeLabels[i] = new SMWLabel("", LABEL_WIDTH, -1);
            typeLabels[i].setDynamicBackground(labelBG);
            addChoiceRow(slot, 1, typeLabels[i], arrowLeft, arrowRight, "type " + i);
            
            previewLabels[i] = new SMWLabel(PREVIEW_SIZE, PREVIEW_SIZE);
            previewLabels[i].setDynamicBackground(dialogBG);
            addChoiceRow(slot, 2, previewLabels[i], arrowLeft, arrowRight, "skin " + i);
            
            skinLabels[i] = new SMWLabel("", SLOT_WIDTH, -1);
            c = new GridBagConstraints();
            c.gridy = 3;
            c.gridwidth = 3;
            slot.add(skinLabels[i], c);
            
            teamLabels[i] = new SMWLabel("", LABEL_WIDTH, -1);
            teamLabels[i].setDynamicBackground(labelBG);
            addChoiceRow(slot, 4, teamLabels[i], arrowLeft, arrowRight, "team " + i);
            
            c = new GridBagConstraints();
            c.gridx = i;
            c.insets = new Insets(0, 8, 0, 8);
            add(slot, c);
            
            showSlot(i);
        }
    }
    
    /**
     * Adds a left arrow, the label and a right arrow in the given row. The arrows send
     * "&lt;command&gt; -1" and "&lt;command&gt; 1".
     */
    private void addChoiceRow(JPanel slot, int row, SMWLabel label, BufferedImage arrowLeft,
            BufferedImage arrowRight, String command)
    {
        SMWButton left = new SMWButton(arrowLeft);
        left.setActionCommand(command + " -1");
        left.addActionListener(this);
        SMWButton right = new SMWButton(arrowRight);
        right.setActionCommand(command + " 1");
        right.addActionListener(this);
        
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.gridx = 0;
        slot.add(left, c);
        c = new GridBagConstraints();
        c.gridy = row;
        c.gridx = 1;
        slot.add(label, c);
        c = new GridBagConstraints();
        c.gridy = row;
        c.gridx = 2;
        slot.add(right, c);
    }
    
    /**
     * Steps a choice of one slot. Commands read "&lt;type|skin|team&gt; &lt;slot&gt; &lt;step&gt;" and
     * wrap around at either end.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String[] command = e.getActionCommand().split(" ");
        int i = Integer.parseInt(command[1]);
        int step = Integer.parseInt(command[2]);
        if(command[0].equals("type"))
            type[i] = (type[i] + step + TYPES.length) % TYPES.length;
        else if(command[0].equals("skin"))
            skin[i] = (skin[i] + step + skinNames.size()) % skinNames.size();
        else
            team[i] = (team[i] + step + Team.values().length) % Team.values().length;
        showSlot(i);
    }
    
    /** Shows the current type, skin and team of a slot. */
    private void showSlot(int i)
    {
        typeLabels[i].setText(TYPES[type[i]]);
        previewLabels[i].setIcon(getPreview(skin[i]));
        skinLabels[i].setText(skinNames.get(skin[i]));
        String name = Team.values()[team[i]].name();
        teamLabels[i].setText(name.charAt(0) + name.substring(1).toLowerCase());
    }
    
    /** The 32x32 standing frame of a skin, as the netplay lobby shows it. */
    private BufferedImage getPreview(int s)
    {
        if(previews[s] == null)
        {
            try
            {
                BufferedImage im = ImageIO.read(new File("res/gfx/skins/" + skinNames.get(s) + ".png"));
                if(im != null)
                    previews[s] = im.getSubimage(0, 0, 32, 32);
            }
            catch(IOException ex)
            {
                Logger.getLogger(SMWPlayerSelector.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return previews[s];
    }
    
    /**
     * Returns four new options, one per slot in order: PLAYER_NUMBER 1 to 4, TYPE "None", "Human"
     * or "Bot", the skin name and the team. New objects every call, because callers change
     * PLAYER_NUMBER.
     */
    public PlayerOptions[] getSettings()
    {
        PlayerOptions[] settings = new PlayerOptions[SLOTS];
        for(int i = 0; i < SLOTS; i++)
            settings[i] = new PlayerOptions(i + 1, TYPES[type[i]], skinNames.get(skin[i]), Team.values()[team[i]], -1);
        return settings;
    }
}
