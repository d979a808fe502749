/*
 * Menu screen for rebinding the up, down, left, right, turbo and reserve keys of four players. It
 * loads the saved options, falling back to defaults when no config file is found, builds a grid
 * with one button per player and control, and listens for key presses on both the windowed and the
 * full-screen frame. Clicking a control button arms listening and records that button's action
 * command; the next key press writes its key code into the matching player's controls bean and
 * relabels the button. Bindings stay in memory until Save writes them, and Back removes the key
 * listeners and puts a new menu panel in this one's place.
 */
package com.melsalia.menu;

import com.melsalia.Scene;
import com.melsalia.Utility;
import com.melsalia.gui.SMWButton;
import com.melsalia.gui.SMWLabel;
import com.melsalia.gui.SMWPanel;
import com.melsalia.options.OptionsHandlerBean;
import com.melsalia.options.PlayerControlsBean;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.FileNotFoundException;

import javax.swing.JPanel;

public class KeybindMenuPanel extends SMWPanel implements ActionListener, KeyListener {

	private static final long serialVersionUID = 4661695686115776323L;
	
	/**
	 * Scene that hosts this panel; it supplies the frames used for key listening and receives the
	 * replacement panel on Back.
	 */
	private MenuScene parentScene;
	/**
	 * In-memory config that key presses edit; it is written out only by the save action and
	 * replaced wholesale by setDefaults.
	 */
	private OptionsHandlerBean options;
	/**
	 * Action command of the armed button, e.g. "player 3 left", which keyPressed later splits on
	 * spaces.
	 */
	private String controlString;
	/**
	 * Button currently shown as selected; null until the first control button is clicked.
	 */
	private SMWButton selectedButton;
	/**
	 * True from the click on a control button until the next key press.
	 */
	private boolean listen;
	
	public KeybindMenuPanel(MenuScene scene, TexturePaint bgPaint) {
		parentScene = scene;
		drawPaint = bgPaint;
		listen = false;
		try {
			options = Utility.loadConfig();
		} catch (FileNotFoundException ex) {
			options = Utility.getDefaultConfig();
		}
		setPreferredSize(new Dimension(Scene.WINDOW_WIDTH, Scene.WINDOW_HEIGHT));
		init();
		// The listener is added to both frames, so the Back action must remove it from both, or
		// the discarded panel keeps handling key presses.
		parentScene.getScreenManager().windowFrame.addKeyListener(this);
		parentScene.getScreenManager().fullScreenFrame.addKeyListener(this);
	}
	
	/**
	 * Builds the whole grid from the current options, so every key label shows what options holds
	 * at call time; setDefaults calls it again after clearing the panel.
	 */
	private void init() {
		// An empty paintComponent skips this inner panel's default background fill.
		JPanel centerPanel = new JPanel(new GridBagLayout()) {
			private static final long serialVersionUID = -484509545556353527L;
			public void paintComponent(Graphics g) {}
		};
		
		// Layout: row 0 holds Back across five columns, row 1 holds Save (columns 0-1) and
		// Defaults (columns 2-4), row 2 holds the player headers in columns 1-4, and rows 3-8 name
		// the controls in column 0.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = 0;
		c.gridwidth = 5;
		
		SMWButton returnButton = new SMWButton(Utility.lang.getProperty("back"), 768, 32);
		returnButton.setActionCommand("back");
		returnButton.addActionListener(this);
		centerPanel.add(returnButton, c);
		
		c = new GridBagConstraints();
		c.gridy = 1;
		c.gridx = 0;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		SMWButton saveButton = new SMWButton(Utility.lang.getProperty("save"));
		saveButton.setActionCommand("save");
		saveButton.addActionListener(this);
		centerPanel.add(saveButton, c);
		
		c = new GridBagConstraints();
		c.gridy = 1;
		c.gridx = 2;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;
		SMWButton defaultButton = new SMWButton(Utility.lang.getProperty("get default"));
		defaultButton.setActionCommand("defaults");
		defaultButton.addActionListener(this);
		centerPanel.add(defaultButton, c);
		
		c = new GridBagConstraints();
		c.gridy = 2;
		c.gridx = 1;
		c.weightx = 1.0;
		SMWLabel playerLabel = new SMWLabel("p1");
		centerPanel.add(playerLabel, c);
		
		c = new GridBagConstraints();
		c.gridy = 2;
		c.gridx = 2;
		c.weightx = 1.0;
		playerLabel = new SMWLabel("p2");
		centerPanel.add(playerLabel, c);
		
		c = new GridBagConstraints();
		c.gridy = 2;
		c.gridx = 3;
		c.weightx = 1.0;
		playerLabel = new SMWLabel("p3");
		centerPanel.add(playerLabel, c);
		
		c = new GridBagConstraints();
		c.gridy = 2;
		c.gridx = 4;
		c.weightx = 1.0;
		playerLabel = new SMWLabel("p4");
		centerPanel.add(playerLabel, c);
		
		c = new GridBagConstraints();
		c.gridy = 3;
		c.gridx = 0;
		c.weightx = 1.0;
		SMWLabel controlLabel = new SMWLabel(Utility.lang.getProperty("up"));
		centerPanel.add(controlLabel, c);
		
		c = new GridBagConstraints();
		c.gridy = 4;
		c.gridx = 0;
		c.weightx = 1.0;
		controlLabel = new SMWLabel(Utility.lang.getProperty("down"));
		centerPanel.add(controlLabel, c);
		
		c = new GridBagConstraints();
		c.gridy = 5;
		c.gridx = 0;
		c.weightx = 1.0;
		controlLabel = new SMWLabel(Utility.lang.getProperty("left"));
		centerPanel.add(controlLabel, c);
		
		c = new GridBagConstraints();
		c.gridy = 6;
		c.gridx = 0;
		c.weightx = 1.0;
		controlLabel = new SMWLabel(Utility.lang.getProperty("right"));
		centerPanel.add(controlLabel, c);
		
		c = new GridBagConstraints();
		c.gridy = 7;
		c.gridx = 0;
		c.weightx = 1.0;
		controlLabel = new SMWLabel(Utility.lang.getProperty("turbo"));
		centerPanel.add(controlLabel, c);
		
		c = new GridBagConstraints();
		c.gridy = 8;
		c.gridx = 0;
		c.weightx = 1.0;
		controlLabel = new SMWLabel(Utility.lang.getProperty("reserve"));
		centerPanel.add(controlLabel, c);
		
		// Index is the player number minus one, so grid column i shows player i's bindings.
		PlayerControlsBean[] controls = {options.getPlayerOneControls(), options.getPlayerTwoControls(),
				options.getPlayerThreeControls(), options.getPlayerFourControls()};
		
		for (int i = 1; i <= 4; i++) {
			c = new GridBagConstraints();
			c.gridx = i;
			c.gridy = 3;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			// The command "player <i> <control>" is what keyPressed parses: word two is the player
			// number and word three the control; clicking column 2, row 5 gives "player 2 left".
			SMWButton controlButton = new SMWButton(KeyEvent.getKeyText(controls[i - 1].getUp()));
			controlButton.setActionCommand("player " + i + " up");
			controlButton.addActionListener(this);
			centerPanel.add(controlButton, c);
			
			c = new GridBagConstraints();
			c.gridx = i;
			c.gridy = 4;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			controlButton = new SMWButton(KeyEvent.getKeyText(controls[i - 1].getDown()));
			controlButton.setActionCommand("player " + i + " down");
			controlButton.addActionListener(this);
			centerPanel.add(controlButton, c);
			
			c = new GridBagConstraints();
			c.gridx = i;
			c.gridy = 5;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			controlButton = new SMWButton(KeyEvent.getKeyText(controls[i - 1].getLeft()));
			controlButton.setActionCommand("player " + i + " left");
			controlButton.addActionListener(this);
			centerPanel.add(controlButton, c);
			
			c = new GridBagConstraints();
			c.gridx = i;
			c.gridy = 6;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			controlButton = new SMWButton(KeyEvent.getKeyText(controls[i - 1].getRight()));
			controlButton.setActionCommand("player " + i + " right");
			controlButton.addActionListener(this);
			centerPanel.add(controlButton, c);
			
			c = new GridBagConstraints();
			c.gridx = i;
			c.gridy = 7;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			controlButton = new SMWButton(KeyEvent.getKeyText(controls[i - 1].getTurbo()));
			controlButton.setActionCommand("player " + i + " turbo");
			controlButton.addActionListener(this);
			centerPanel.add(controlButton, c);
			
			c = new GridBagConstraints();
			c.gridx = i;
			c.gridy = 8;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			controlButton = new SMWButton(KeyEvent.getKeyText(controls[i - 1].getReserve()));
			controlButton.setActionCommand("player " + i + " reserve");
			controlButton.addActionListener(this);
			centerPanel.add(controlButton, c);
		}
		
		addComponentAndCenter(centerPanel);
	}

	public void actionPerformed(ActionEvent e) {
		// Any command containing "player" arms listening; the previous button is deselected first,
		// so at most one button shows as selected.
		if (e.getActionCommand().contains("player")) {
			listen = true;
			if (selectedButton != null)
				selectedButton.setSelected(false);
			selectedButton = (SMWButton)e.getSource();
			selectedButton.setSelected(true);
			controlString = e.getActionCommand();
		} else if (e.getActionCommand().equals("back")) {
			// The new panel reuses this scene and background; validate lays out the swapped
			// contents.
			NewMenuPanel panel = new NewMenuPanel(parentScene, drawPaint);
			parentScene.getScreenManager().windowFrame.removeKeyListener(this);
			parentScene.getScreenManager().fullScreenFrame.removeKeyListener(this);
			parentScene.remove(this);
			parentScene.add(panel);
			parentScene.validate();
		} else if (e.getActionCommand().equals("save")) {
			// Saving is the only step in this class that writes the config.
			Utility.saveConfig(options);
		} else if (e.getActionCommand().equals("defaults")) {
			setDefaults();
		} else {
			System.err.println(e.getActionCommand() + " is not implemented yet.");
		}
	}

	public void keyTyped(KeyEvent e) {}

	/**
	 * Only the first key after arming counts, because listen is cleared at once. Example: "player
	 * 3 turbo" splits into player, 3 and turbo, selects player three's bean and sets its turbo key
	 * to the pressed key code.
	 */
	public void keyPressed(KeyEvent e) {
		if (listen) {
			listen = false;
			selectedButton.setSelected(false);
			selectedButton.setText(KeyEvent.getKeyText(e.getKeyCode()));
			String[] command = controlString.split(" ");
			int player = Integer.parseInt(command[1]);
			PlayerControlsBean bean;
			switch (player) {
			case 1:
				bean = options.getPlayerOneControls();
				break;
			case 2:
				bean = options.getPlayerTwoControls();
				break;
			case 3:
				bean = options.getPlayerThreeControls();
				break;
			case 4:
				bean = options.getPlayerFourControls();
				break;
			// The buttons built in init only produce players 1 to 4; any other number falls back
			// to player one.
			default:
				bean = options.getPlayerOneControls();
			}
			if (command[2].equals("up")) {
				bean.setUp(e.getKeyCode());
			} else if (command[2].equals("down")) {
				bean.setDown(e.getKeyCode());
			} else if (command[2].equals("left")) {
				bean.setLeft(e.getKeyCode());
			} else if (command[2].equals("right")) {
				bean.setRight(e.getKeyCode());
			} else if (command[2].equals("turbo")) {
				bean.setTurbo(e.getKeyCode());
			} else {
				bean.setReserve(e.getKeyCode());
			}
		}
	}

	public void keyReleased(KeyEvent e) {}
	
	/**
	 * Drops unsaved bindings and any pending rebind and rebuilds the grid from defaults; the
	 * defaults reach disk only when Save is pressed, and the frame key listeners stay attached
	 * because this panel stays.
	 */
	private void setDefaults() {
		listen = false;
		// Clearing first keeps the old grid from staying next to the one that init adds.
		removeAll();
		options = Utility.getDefaultConfig();
		init();
		revalidate();
	}

}
