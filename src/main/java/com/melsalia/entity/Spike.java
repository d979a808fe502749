/*
 * Throwable, map-editable spike that kills any entity touching it from the DOWN direction and acts
 * as a solid block on its other sides. When a holder releases it, it is tossed forward and up,
 * then slowed by friction each tick until it rests. Its image is loaded once and never animated.
 */
package com.melsalia.entity;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;

import java.awt.LayoutManager;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JMenu;

public class Spike extends EditableEntity implements Holdable
{
	private static final long serialVersionUID = -7616785503241650071L;
	
	public Spike(float entityX, float entityY, boolean editorMode)
	{
		super("spike", entityX, entityY, editorMode);
	}
	
	@Override
	public String getScriptCreateStatement()
	{
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ",", editorMode, ")");
	}
	
	@Override
	protected void createSprites(String spriteFilename)
	{
		try
		{
			currentImage = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/mapobjects/" 
					+ spriteFilename + ".png"));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void react(Interactive i, Direction direction)
	{
		if (i instanceof Entity)
		{
			Entity e = (Entity)i;
			// LEFT and RIGHT only stop an entity that faces toward the spike, so it can still walk
			// away.
			switch (direction)
			{
			case DOWN:
				GameLogic.gamemode.reportKill(this, e);
				((Entity)i).die();
				break;
			case LEFT:
				if (e.facingRight)
				{
					e.canMoveRight = false;
				}
				break;
			case RIGHT:
				if (!e.facingRight)
				{
					e.canMoveLeft = false;
				}
				break;
			case UP:
				e.canMoveUp = false;
				break;
			}
		}
	}
	
	@Override
	protected void updateMovement(long timePassed)
	{
		if (!onGround) vspeed += 0.4f;
		if (vspeed > 18.0f) vspeed = 18.0f;
		// Friction pulls hspeed toward zero and clamps it there so it never changes sign: 0.2 per
		// tick on normal ground, 0.05 on slippery ground or in the air, and none while the
		// matching canMove flag is false. A throw at 3 stops after about 15 ground ticks or 60
		// airborne ones.
		if (onGround)
		{
			if (facingRight && hspeed != 0 && canMoveRight)
			{
				if (onSlippery)
				{
					hspeed -= 0.05f;
				}
				else
				{
					hspeed -= 0.2f;
				}
				if (hspeed < 0)
				{
					hspeed = 0;
				}
			}
			else if (hspeed != 0 && canMoveLeft)
			{
				if (onSlippery)
				{
					hspeed += 0.05f;
				}
				else
				{
					hspeed += 0.2f;
				}
				if (hspeed > 0)
				{
					hspeed = 0;
				}
			}
		}
		else
		{
			if (facingRight && hspeed != 0 && canMoveRight)
			{
				hspeed -= 0.05f;
				if (hspeed < 0)
				{
					hspeed = 0;
				}
			}
			else if (hspeed != 0 && canMoveLeft)
			{
				hspeed += 0.05f;
				if (hspeed > 0)
				{
					hspeed = 0;
				}
			}
		}
		entityX += hspeed;
		entityY += vspeed;
		x = (int)entityX;
		y = (int)entityY;
		if (entityX < 0)
		{
			entityX += GameLogic.currentMap.MAP_WIDTH;
		}
		else if (entityX > GameLogic.currentMap.MAP_WIDTH)
		{
			entityX -= GameLogic.currentMap.MAP_WIDTH;
		}
		// Falling below the map puts it back 32 px above the top.
		if (entityY > GameLogic.currentMap.MAP_HEIGHT)
		{
			entityY = -32;
		}
	}
	
	@Override
	protected void updateImage(long timePassed) {}
	
	@Override
	public BufferedImage getHeldImage()
	{
		return getImage();
	}
	
	@Override
	public void release(Entity thrower)
	{
		facingRight = thrower.facingRight;
		entityX = thrower.facingRight ? thrower.entityX + 16 : thrower.entityX - 16;
		entityY = thrower.entityY;
		// Thrown forward at 3 px per tick and 3 upward, facing the thrower's way so the friction
		// branch above matches the sign of hspeed.
		hspeed = thrower.facingRight ? 3 : -3;
		vspeed = -3;
		spawn();
	}
	
	@Override
	protected JComponent[] setupComponents()
	{
		return null;
	}
	
	@Override
	protected JMenu[] getSettingsMenuOptions()
	{
		return null;
	}
	
	@Override
	protected LayoutManager getLayout()
	{
		return null;
	}
	
	@Override
	public Object clone()
	{
		// Only position is carried over, rounded from the float coordinates into the integer ones.
		Spike s = new Spike(entityX, entityY, editorMode);
		s.x = Math.round(entityX);
		s.y = Math.round(entityY);
		return s;
	}
	
	@Override
	public void iTileBumpTop()
	{
		vspeed = -3.0f;
	}
}
