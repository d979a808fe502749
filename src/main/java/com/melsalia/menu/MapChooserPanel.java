/*
 * Builds the single-player pre-game screen. On it the player steps through the entries of
 * res/maps, sets the number of lives and starts a classic-mode match. The constructor loads the
 * menu art from the current texture pack, creates the arrow buttons and labels, and lays them out
 * on a transparent grid. Every button reports to actionPerformed, which is the only place the
 * selection changes. mapNum and points hold that selection: the map arrows move mapNum past the
 * cache directory, the lives arrows move points, and Start hands both, with the player options, to
 * a new MapScene.
 */
package com.melsalia.menu;

import com.melsalia.MapScene;
import com.melsalia.Scene;
import com.melsalia.Utility;
import com.melsalia.gui.PlayerOptions;
import com.melsalia.gui.SMWButton;
import com.melsalia.gui.SMWLabel;
import com.melsalia.gui.SMWPanel;
import com.melsalia.modes.ClassicMode;
import com.melsalia.sound.SoundPlayer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class MapChooserPanel extends SMWPanel implements ActionListener
{

	private static final long   serialVersionUID = -3001170692089291400L;
	final int                   BUTTON_PADDING   = 8;
	MenuScene                   parentScene;
	private SMWButton           startGame;
	private SMWButton           modeLeft;
	private SMWButton           modeRight;
	private SMWButton           mapLeft;
	private SMWButton           mapRight;
	private SMWButton           livesLeft;
	private SMWButton           livesRight;
	private SMWButton           back;
	private SMWLabel            livesLabel;
	private SMWLabel            modeLabel;
	private SMWLabel            mapLabel;
	private SMWLabel            mapDisplayLabel;
	/**
	 * Every entry of res/maps, in the order listFiles returns them, including the cache directory
	 * that holds the preview images; it is read once in the constructor, so entries added later
	 * are not seen by this panel.
	 */
	File[]                      mapNames;
	/**
	 * Index into mapNames of the shown map; the arrow handlers step past the cache entry when they
	 * land on it.
	 */
	int                         mapNum;
	/**
	 * Lives per player for the classic mode, starting at 5 and held between 0 and 99 by the lives
	 * arrows.
	 */
	int                         points;
	PlayerOptions[]             options;
	public static final int     MAP_SCALE        = 4;

	public MapChooserPanel(MenuScene scene, TexturePaint bg, PlayerOptions[] options)
	{
		super();

		setPreferredSize(new Dimension(Scene.WINDOW_WIDTH, Scene.WINDOW_HEIGHT));
		this.options = options;
		mapNames = new File("res/maps/").listFiles();
		// The cache directory is never shown as a map, so it is skipped when it comes first.
		mapNum = mapNames[0].getName().equals("cache") ? 1 : 0;
		points = 5;
		// Grid that holds every control; its paintComponent draws nothing, so it paints no
		// background over the panel it sits on.
		JPanel centerPanel = new JPanel(new GridBagLayout()) {

			private static final long serialVersionUID = -438463248969908738L;

			@Override
			public void paintComponent(Graphics g)
			{
			}
		};
		parentScene = scene;

		// Reusing the paint passed in keeps the same background as the menu panel shown before
		// this one.
		drawPaint = bg;

		startGame = new SMWButton(Utility.lang.getProperty("start game"), 512, 32);
		startGame.setActionCommand("start");
		startGame.addActionListener(this);

		BufferedImage arrowLeft = null;
		BufferedImage arrowRight = null;
		BufferedImage labelBG = null;
		BufferedImage dialogBG = null;

		// If one of the three reads fails, the images not yet read stay null and construction goes
		// on with them.
		try
		{
			BufferedImage arrows;

			labelBG = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName +
							"/menu/pipe_button_9patch.png"));
			dialogBG = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName +
							"/menu/menu_dialog_9patch.png"));
			arrows = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName +
							"/menu/menu_arrows.png"));

			// The arrow sheet is cut into cells a quarter of its width and half its height: the
			// left arrow is the top-left cell and the right arrow is the cell directly below it,
			// e.g. a 64x32 sheet gives two 16x16 arrows at (0,0) and (0,16).
			arrowLeft = arrows.getSubimage(0, 0, arrows.getWidth() / 4, arrows.getHeight() / 2);
			arrowRight = arrows.getSubimage(0, arrows.getHeight() / 2, arrows.getWidth() / 4,
							arrows.getHeight() / 2);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		modeLeft = new SMWButton(arrowLeft);
		modeLeft.setActionCommand("modeLeft");
		modeLeft.addActionListener(this);
		modeRight = new SMWButton(arrowRight);
		modeRight.setActionCommand("modeRight");
		modeRight.addActionListener(this);

		mapLeft = new SMWButton(arrowLeft);
		mapLeft.setActionCommand("mapLeft");
		mapLeft.addActionListener(this);
		mapRight = new SMWButton(arrowRight);
		mapRight.setActionCommand("mapRight");
		mapRight.addActionListener(this);

		modeLabel = new SMWLabel("Classic");
		modeLabel.setDynamicBackground(labelBG);
		mapLabel = new SMWLabel(mapNames[mapNum].getName().replace(".map", ""));
		mapLabel.setDynamicBackground(labelBG);
		mapDisplayLabel = new SMWLabel(272, 208);
		mapDisplayLabel.setDynamicBackground(dialogBG);
		try
		{
			// The preview is found by dropping the last four characters (the .map extension) and
			// adding .png in the cache folder, so castle.map becomes res/maps/cache/castle.png; a
			// missing preview only prints a stack trace and leaves the label without an icon.
			String fileName =
							"res/maps/cache/" +
											mapNames[mapNum].getName().substring(0,
															mapNames[mapNum].getName().length() - 4) + ".png";
			mapDisplayLabel.setIcon(ImageIO.read(new File(fileName)));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		back = new SMWButton(Utility.lang.getProperty("back"));
		back.setActionCommand("back");
		back.addActionListener(this);

		livesLeft = new SMWButton(arrowLeft);
		livesLeft.setActionCommand("livesLeft");
		livesLeft.addActionListener(this);
		livesRight = new SMWButton(arrowRight);
		livesRight.setActionCommand("livesRight");
		livesRight.addActionListener(this);
		livesLabel = new SMWLabel("Lives: " + points);
		livesLabel.setDynamicBackground(labelBG);

		// Row 0 is the start button spanning all three columns; rows 1 to 3 each put a left arrow,
		// a label and a right arrow in columns 0, 1 and 2, for mode, lives and map.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridwidth = 3;
		centerPanel.add(startGame, c);

		c = new GridBagConstraints();
		c.gridy = 1;
		c.gridx = 0;
		centerPanel.add(modeLeft, c);
		c = new GridBagConstraints();
		c.gridy = 1;
		c.gridx = 1;
		// weightx lets the middle column take the spare width, and the horizontal fill stretches
		// the label across it.
		c.weightx = 1.0f;
		c.fill = GridBagConstraints.HORIZONTAL;

		centerPanel.add(modeLabel, c);
		c = new GridBagConstraints();
		c.gridy = 1;
		c.gridx = 2;
		centerPanel.add(modeRight, c);

		c = new GridBagConstraints();
		c.gridy = 2;
		c.gridx = 0;
		centerPanel.add(livesLeft, c);
		c = new GridBagConstraints();
		c.gridy = 2;
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;

		centerPanel.add(livesLabel, c);
		c = new GridBagConstraints();
		c.gridy = 2;
		c.gridx = 2;
		centerPanel.add(livesRight, c);

		c = new GridBagConstraints();
		c.gridy = 3;
		c.gridx = 0;
		centerPanel.add(mapLeft, c);
		c = new GridBagConstraints();
		c.gridy = 3;
		c.gridx = 1;
		c.weightx = 1.0f;
		c.fill = GridBagConstraints.HORIZONTAL;

		centerPanel.add(mapLabel, c);
		c = new GridBagConstraints();
		c.gridy = 3;
		c.gridx = 2;
		centerPanel.add(mapRight, c);

		c = new GridBagConstraints();
		c.gridy = 4;
		c.gridx = 0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.LINE_START;
		centerPanel.add(mapDisplayLabel, c);

		c = new GridBagConstraints();
		// GridBagLayout gives rows with no components no height, so gridy 10 simply places Back
		// below the preview row.
		c.gridy = 10;
		c.gridx = 0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.HORIZONTAL;

		centerPanel.add(back, c);

		addComponentAndCenter(centerPanel);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		boolean mapChanged = false;
		// This uses contains rather than equals, so any command with start in it begins the game.
		if(command.contains("start"))
		{
			// The menu music is stopped before the scene switch; the map name passed on is the
			// file name without .map, and points becomes the lives count of the classic mode.
			SoundPlayer.stopMusic();
			parentScene.getScreenManager().switchScene(
							new MapScene(mapNames[mapNum].getName().replace(".map", ""), false, false,
											"Default", new ClassicMode(points), options, drawPaint));
		}
		else if(command.equals("livesLeft"))
		{
			// Lives stay within 0 to 99: at 0 the left arrow only refreshes the label, and at 99
			// the right arrow does the same.
			if(points != 0) points--;
			livesLabel.setText("Lives: " + points);
		}
		else if(command.equals("livesRight"))
		{
			if(points != 99) points++;
			livesLabel.setText("Lives: " + points);
		}
		else if(command.equals("mapLeft"))
		{
			// Steps back with wrap-around and, if that lands on the cache directory, steps once
			// more. With [cache, a.map, b.map] and mapNum 1: 0 is cache, so it becomes -1, which
			// wraps to 2 (b.map).
			mapNum--;
			if(mapNum < 0) mapNum = mapNames.length - 1;
			if(mapNames[mapNum].getName().equals("cache")) mapNum--;
			if(mapNum < 0) mapNum = mapNames.length - 1;
			mapChanged = true;
		}
		else if(command.equals("mapRight"))
		{
			// Mirror of mapLeft: with [cache, a.map, b.map] and mapNum 2, 3 wraps to 0, which is
			// cache, so mapNum becomes 1 (a.map).
			mapNum++;
			if(mapNum == mapNames.length) mapNum = 0;
			if(mapNames[mapNum].getName().equals("cache")) mapNum++;
			if(mapNum == mapNames.length) mapNum = 0;
			mapChanged = true;
		}
		else if(command.equals("back"))
		{
			// Back rebuilds the player-select screen and hands it the same options array; validate
			// makes the scene lay out its new child.
			PlayerSelectPanel panel = new PlayerSelectPanel(parentScene, drawPaint, options);
			parentScene.remove(this);
			parentScene.add(panel);
			parentScene.validate();
		}
		else
		{
			System.err.println(command + " needs to be implemented!!!");
		}
		// The label and preview are refreshed only after a map move, using the same
		// name-to-preview rule as the constructor.
		if(mapChanged)
		{
			mapLabel.setText(mapNames[mapNum].getName().replace(".map", ""));
			try
			{
				String fileName =
								"res/maps/cache/" +
												mapNames[mapNum].getName().substring(0,
																mapNames[mapNum].getName().length() - 4) + ".png";
				mapDisplayLabel.setIcon(ImageIO.read(new File(fileName)));
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
