/*
 * Kickable shell entity with the HORIZ_BOUNCE collision type that falls under gravity and wraps
 * around the map edges. Its lifetime timer is the shared life Runnable, registered with
 * GameLogic's delayed actions, and it only counts down while the shell moves. update cancels it
 * whenever moving is false and restarts it with the full maxLifeTime once motion resumes.
 * updateMovement derives moving from hspeed, and updateImage uses it to either advance the looping
 * animation or reset it.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.GameLogic;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public abstract strictfp class Shell extends Entity implements Holdable
{
	private static final long serialVersionUID = 2315509213672231586L;
	
	protected transient Animation movingAnim; //don't serialize
	protected transient BufferedImage idleSprite; //don't serialize
	
	protected boolean moving;
	protected long maxLifeTime;
	protected Runnable life;
	
	/**
	 * 
	 * @param maxLifeTime in milliseconds
	 */
	public Shell(String spriteFilename, float x, float y, long maxLifeTime)
	{
		super(spriteFilename, x, y, Team.UNALLIED);
		this.ctypes.add(CollisionType.HORIZ_BOUNCE);
		this.maxLifeTime = maxLifeTime;
		currentImage = idleSprite;
		moving = false;
		hspeed = 0.0F;
		vspeed = 0.0F;
		// Kept in a field so that update can look up, cancel and restart this same instance.
		life = new Runnable()
		{
			@Override public void run() {die();}
		};
		GameLogic.startDelayedAction(maxLifeTime, life);
	}
	
	@Override
	protected void createSprites(String spriteFilename)
	{
		try
		{
			BufferedImage main = 
					ImageIO.read(new File("res/gfx/packs/Default/projectiles/" + spriteFilename + ".png"));
			BufferedImage[] sprites = new BufferedImage[4];
			idleSprite = sprites[0] = main.getSubimage(0, 0, 32, 32);
			sprites[1] = main.getSubimage(32, 0, 32, 32);
			sprites[2] = main.getSubimage(64, 0, 32, 32);
			sprites[3] = main.getSubimage(96, 0, 32, 32);
			movingAnim = new Animation(80, sprites);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void setTeamColor(Team teamColor) {}
	
	@Override
	public void update(long timePassed)
	{
		super.update(timePassed);
		if (!moving) /*don't die if it hasn't been kicked*/
		{
			GameLogic.removeDelayedAction(life);
		}
		else if (!GameLogic.containsDelayedAction(life))
		{
			GameLogic.startDelayedAction(maxLifeTime, life);
		}
	}
	
	@Override
	protected void updateMovement(long timePassed)
	{
		if (!onGround) vspeed += 0.4f;
		if (vspeed > 18.0f) vspeed = 18.0f;
		entityX += hspeed;
		entityY += vspeed;
		if (hspeed > 0)
		{
			// Speeds above 5 in either direction lose 0.2 per tick, so a shell at 6 slows to about
			// 5 in five ticks and then holds that speed; speeds of 5 or less never slow down.
			if (hspeed > 5) hspeed -= 0.2f;
		}
		else if (hspeed < 0)
		{
			if (hspeed < -5) hspeed += 0.2f;
		}
		moving = (hspeed != 0);
		x = (int)entityX;
		y = (int)entityY;
		// x and y were copied before this wrap, so for one tick they can hold a position just
		// outside the map.
		if (entityX < 0)
		{
			entityX += GameLogic.currentMap.MAP_WIDTH;
		}
		else if (entityX > GameLogic.currentMap.MAP_WIDTH)
		{
			entityX -= GameLogic.currentMap.MAP_WIDTH;
		}
		if (entityY > GameLogic.currentMap.MAP_HEIGHT)
		{
			entityY = -32;
		}
	}
	
	@Override
	protected void updateImage(long timePassed)
	{
		if (moving)
		{
			movingAnim.update(timePassed);
			currentImage = movingAnim.getImage();
		}
		else
		{
			movingAnim.reset();
		}
	}
	
	@Override
	public void release(Entity thrower)
	{
		entityX = ((Player)thrower).facingRight ? thrower.entityX + 16 : thrower.entityX - 16;
		entityY = thrower.entityY;
		// Starts the shell at 1 px per tick toward the side the thrower faces; the thrower must be
		// a Player or the cast fails.
		hspeed = ((Player)thrower).facingRight ? 1 : -1;
		spawn();
	}
	
	@Override
	public BufferedImage getHeldImage()
	{
		return idleSprite;
	}
	
	@Override
	public void iTileBumpTop()
	{
		if (canReact)
		{
			vspeed = -3.0f;
		}
	}
}
