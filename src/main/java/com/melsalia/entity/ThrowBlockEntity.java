/*
 * Base class for a thrown, team-owned projectile that takes its thrower's team. It flies forward
 * at 10 px per tick under gravity, wraps at the map edges and kills entities of other teams it
 * touches, crediting the thrower. GameLogic delayed actions drive its lifecycle: release spawns
 * it, enables killing after KILL_DELAY and schedules death after maxLifeTime. startHoldTimer
 * separately takes it out of the thrower's hand after MAX_HOLD_TIME. Subclasses supply the
 * particle effect.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public abstract strictfp class ThrowBlockEntity extends Entity implements Holdable
{
	private static final long serialVersionUID = 3007048670386728831L;
	
	protected transient Animation throwAnim; //don't serialize
	
	
	protected long maxLifeTime;
	
	/**
	 * Stays false until KILL_DELAY has elapsed after release, so nothing is killed during the
	 * first 50 ms.
	 */
	protected boolean canKill;
	public static final long KILL_DELAY = 50; //in millis
	public static final long MAX_HOLD_TIME = 3000; //in millis
	
	protected Entity thrower;
	
	protected Runnable die;
	
	/**
	 * 
	 * @param maxLifeTime in milliseconds
	 */
	public ThrowBlockEntity(String spriteFilename, float x, float y, long maxLifeTime, Entity thrower)
	{
		// thrower must be non-null, since its team is read here.
		super(spriteFilename, x, y, thrower.teamColor);
		this.maxLifeTime = maxLifeTime;
		this.thrower = thrower;
		hspeed = 0;
		vspeed = 0;
		canKill = false;
	}
	
	@Override
	protected void createSprites(String spriteFilename)
	{
		try
		{
			BufferedImage main = ImageIO.read(
					new File("res/gfx/packs/Default/projectiles/" + spriteFilename + ".png"));
			BufferedImage[] sprites = new BufferedImage[4];
			sprites[0] = main.getSubimage(0, 0, 32, 32);
			sprites[1] = main.getSubimage(32, 0, 32, 32);
			sprites[2] = main.getSubimage(64, 0, 32, 32);
			sprites[3] = main.getSubimage(96, 0, 32, 32);
			throwAnim = new Animation(30, sprites);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void setTeamColor(Team teamColor) {}
	
	@Override
	public void react(Interactive i, Direction direction)
	{
		if (i instanceof Entity && ((Entity)i).teamColor == Team.GREEN)
		{
			System.out.println();
		}
		// Same-team entities, including the thrower, are never harmed, and the kill is credited to
		// the thrower rather than the block.
		if (canKill && i instanceof Entity && this.teamColor != ((Entity)i).teamColor)
		{
			GameLogic.gamemode.reportKill(thrower, (Entity)i);
			((Entity)i).die();
		}
	}
	
	@Override
	protected void updateMovement(long timePassed)
	{
		if (!onGround) vspeed += 0.4f;
		if (vspeed > 18.0f) vspeed = 18.0f;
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
		if (entityY > GameLogic.currentMap.MAP_HEIGHT)
		{
			entityY = -32;
		}
	}
	
	@Override
	protected void updateImage(long timePassed)
	{
		throwAnim.update(timePassed);
		currentImage = throwAnim.getImage();
	}
	
	@Override
	public BufferedImage getHeldImage()
	{
		return throwAnim.getImage();
	}
	
	public void startHoldTimer()
	{
		GameLogic.startDelayedAction(MAX_HOLD_TIME, new Runnable()
		{
			@Override
			public void run()
			{
				// Clears the hand only if this same block is still held after 3000 ms, so a block
				// thrown or swapped earlier is left alone; thrower must be a Player.
				if (((Player)thrower).isHoldingItem() && ((Player)thrower).heldItem.equals(ThrowBlockEntity.this))
				{
					((Player)thrower).heldItem = null;
				}
			}
		});
	}
	
	public void startCanKillTimer()
	{
		GameLogic.startDelayedAction(KILL_DELAY, new Runnable()
		{
			@Override
			public void run()
			{
				canKill = true;
			}
		});
	}
	
	public void startLifeTimer()
	{
		die = new Runnable()
		{
			@Override
			public void run()
			{
				ThrowBlockEntity.this.die();
				GameLogic.removeEntity(ThrowBlockEntity.this);
			}
		};
		GameLogic.startDelayedAction(maxLifeTime, die);
	}
	
	@Override
	public void release(Entity thrower)
	{
		entityX = ((Player)thrower).facingRight ? thrower.entityX + 16 : thrower.entityX - 16;
		entityY = thrower.entityY;
		// Launched level at 10 px per tick; updateMovement never reduces horizontal speed, so the
		// block keeps that speed until the life timer ends it.
		hspeed = ((Player)thrower).facingRight ? 10 : -10;
		vspeed = 0;
		spawn();
		startCanKillTimer();
		startLifeTimer();
	}
	
	/**
	 * Create particles on ThrowBlockEntity death
	 */
	protected abstract void createParticles();
	
	@Override
	public void iTileBumpTop()
	{
		vspeed = -3.0f;
	}
}
