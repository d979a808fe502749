/*
 * Base for menu panels that lead into a network game. Each constructed panel becomes the static
 * self. startGame can be called without a panel reference; it starts NetplayClient and then uses
 * self's parent scene to switch to a MapScene.
 */
package com.melsalia.menu;

import com.melsalia.MapScene;
import com.melsalia.Scene;
import com.melsalia.gui.PlayerOptions;
import com.melsalia.gui.SMWPanel;
import com.melsalia.map.Map;
import com.melsalia.modes.GameMode;
import com.melsalia.net.client.NetplayClient;
import com.melsalia.sound.SoundPlayer;

import java.awt.Dimension;
import java.awt.TexturePaint;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class to indicate that a parent panel requires a netplay game, and subclasses should likewise require one.
 */
public abstract class NetplayGamePanel extends SMWPanel
{
	
	private static final long serialVersionUID = 2504916279860343236L;
	
	MenuScene parentScene;
	public static NetplayGamePanel self;
	public static boolean started=false;
	
	public NetplayGamePanel(MenuScene parentScene, TexturePaint bg)
	{
		self=this;
		setPreferredSize(new Dimension(Scene.WINDOW_WIDTH, Scene.WINDOW_HEIGHT));
		
		this.parentScene = parentScene;
		drawPaint = bg;
	}
	
	public static void startGame(Map map, GameMode mode, PlayerOptions[] options, InetSocketAddress addr, int playerNum)
	{
		//Only start the game once
		if(started)
			return;
		else
			started=true;
		
		try
		{
			NetplayClient.start(addr, playerNum);
		}
		catch (SocketException ex)
		{
			Logger.getLogger(NetplayConnectionPanel.class.getName()).log(Level.SEVERE, null, ex);
			// Clearing started after a failed client start lets a later call try again; only a
			// successful start keeps later calls out.
			started=false;
			return;
		}
		SoundPlayer.stopMusic();
		self.parentScene.getScreenManager().switchScene(
				new MapScene(self, map, false, true, "Default", mode, options));
	}
}
