/*
 * Hosts the menu panels in one scene. Each constructor adds a different first panel (main menu, a
 * netplay panel being returned to, or the map chooser), sets itself as the container and loops a
 * random track from the music pack's menu category.
 */
package com.melsalia.menu;

import com.melsalia.Scene;
import com.melsalia.ScreenManager;
import com.melsalia.Utility;
import com.melsalia.gui.PlayerOptions;
import com.melsalia.sound.SoundPlayer;

import java.awt.TexturePaint;
import java.io.File;
import java.util.List;

public class MenuScene extends Scene
{
	
	private static final long serialVersionUID = 1L;
	
	public MenuScene()
	{
		add(new NewMenuPanel(this));
		this.containerPanel=this;
		startMusic();
	}
	public MenuScene(NetplayGamePanel prevPanel)
	{
		add(prevPanel);
		this.containerPanel=this;
		startMusic();
	}
	public MenuScene(TexturePaint bg, PlayerOptions[] options)
	{
		add(new MapChooserPanel(this, bg, options));
		this.containerPanel=this;
		startMusic();
	}
	
	protected ScreenManager getScreenManager()
	{
		return s;
	}
	
	public void update(long timePassed)
	{
		s.windowFrame.repaint();
	}
	
	private void startMusic()
	{
		List<File> musicFiles = Utility.getMusicFilesInCategory(musicPackName, "menu");
		// Math.random is below 1, so the index runs from 0 to size - 1; with three tracks a draw
		// of 0.7 gives 2.
		int num = (int)(Math.random() * musicFiles.size());//number of sounds to choose from
		File musicFile = musicFiles.get(num);
		SoundPlayer.playMusic(musicFile, true);
	}
}
