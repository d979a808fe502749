/*
 * A base for map objects that can be placed and configured in the level editor as well as run in
 * the game. The editorMode flag decides at construction which map the entity belongs to and, each
 * frame, whether update runs full game logic or only animates; subclasses supply the Swing
 * controls, menus and layout that setSwingComponents gathers into the transient fields.
 */
package com.melsalia.entity;

import com.melsalia.GameLogic;
import com.melsalia.leveleditor.LevelEditorScene;
import com.melsalia.map.Map;

import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.JMenu;

public abstract class EditableEntity extends Entity implements Cloneable
{
	private static final long serialVersionUID = -7983305132494122584L;
	
	/**
	 * Transient, so these are not serialized and must be rebuilt with setSwingComponents after
	 * loading.
	 */
	public transient JComponent[] components;
	public transient JMenu[] menuOptions;
	public transient LayoutManager layout;
	protected boolean editorMode;
	protected Map map;
	
	public EditableEntity(String spriteFilename, float entityX, float entityY, boolean editorMode)
	{
		super(spriteFilename, entityX, entityY, Team.UNALLIED);
		this.editorMode = editorMode;
		// The map is fixed here; setEditorMode later changes the flag but not this reference.
		map = editorMode ? LevelEditorScene.map : GameLogic.currentMap;
		vspeed = 0f;
		hspeed = 0f;
	}
	
	protected void setTeamColor(Team teamColor){ }
	protected abstract JComponent[] setupComponents();
	protected abstract JMenu[] getSettingsMenuOptions();
	protected abstract LayoutManager getLayout();
	
	public void drawToScreen(Graphics2D g2D, float xPos, float yPos)
	{
		g2D.drawImage(getImage(), Math.round(xPos), Math.round(yPos), null);
		// Draw again on the left side when the image wraps past the map's right edge
		if(Math.round(xPos) > map.MAP_WIDTH - 32)
		{
			// The recursive call uses a smaller x, so it stops after one extra copy.
			drawToScreen(g2D, xPos - map.MAP_WIDTH, yPos);
		}
	}
	
	public void update(long timePassed)
	{
		if(editorMode)
		{
			updateImage(timePassed);
		}
		else
		{
			super.update(timePassed);
		}
	}
	
	public void spawn()
	{
		// spawn and die add and remove this object through the map-entity list of GameLogic.
		GameLogic.addMapEntity(this);
	}
	
	public void die()
	{
		GameLogic.removeMapEntity(this);
	}
	
	public final boolean inEditor()
	{
		return editorMode;
	}
	
	public final void setEditorMode(boolean editorMode)
	{
		this.editorMode = editorMode;
	}
	
	public void setLocation(float entityX, float entityY)
	{
		this.entityX = entityX;
		this.entityY = entityY;
		// relX and relY are 32 px tile indexes; for example 100.6 gives tile 3 and rounded pixel
		// 101.
		this.relX = (int)(this.entityX / 32);
		this.relY = (int)(this.entityY / 32);
		this.x = Math.round(entityX);
		this.y = Math.round(entityY);
	}
	
	public void setRelLocation(int relX, int relY)
	{
		// Takes coordinates in 16 px steps, so relX 5 places the entity at 80 and stores tile
		// index 2.
		this.entityX = relX * 16;
		this.entityY = relY * 16;
		this.relX = (int)(this.entityX / 32);
		this.relY = (int)(this.entityY / 32);
		this.x = Math.round(entityX);
		this.y = Math.round(entityY);
	}
	
	public void setSwingComponents()
	{
		components = setupComponents();
		menuOptions = getSettingsMenuOptions();
		layout = getLayout();
	}

	public abstract Object clone();
}
