/*
 * A bomb a player carries and can throw: it flashes through a live animation for a fixed time,
 * switches to a detonating animation, and once that has played through once it removes itself and
 * puts an ExplosionEntity into the game. The constructor starts the fuse timer, release turns the
 * held bomb into a moving projectile, and update picks one of three paths each frame: explode,
 * move as a projectile, or only animate while still held. The live and aboutToExplode flags,
 * flipped by the timer callback, drive both the frame shown and the moment of detonation.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.SMWException;
import com.melsalia.SpriteColorModel;
import com.melsalia.entity.projectiles.Projectile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class DroppedBomb extends Projectile implements Holdable
{
	private static final long serialVersionUID = -5330328602863378835L;

	/**
	 * Fuse length in milliseconds, counted from construction, not from the throw.
	 */
	public static final long MAX_LIFE_TIME = 2000L;
	
	/**
	 * released is set only by release; live starts true and aboutToExplode false, and the fuse
	 * callback swaps them.
	 */
	private boolean released, live, aboutToExplode;
	private transient Animation liveAnim;
	private transient Animation detonatingAnim;
	private ExplosionEntity explosion;
	/**
	 * Used as the explosion's spawner for kill credit, and to find where to blow up while the bomb
	 * is still carried.
	 */
	private Player thrower;
	
	public DroppedBomb(Player thrower)
	{
		super("droppedbomb", thrower.entityX, thrower.entityY, thrower);
		setSize(28, 38);
		this.thrower = thrower;
		live = true;
		aboutToExplode = false;
		released = false;
		
		// The callback runs later, so the flags can change between two update calls; update reads
		// them each frame.
		GameLogic.startDelayedAction(MAX_LIFE_TIME, new Runnable()
		{
			public void run()
			{
				live = false;
				aboutToExplode = true;
			}
		});
	}
	
	public strictfp String getScriptCreateStatement()
	{
		return "null";
	}
	
	protected strictfp void createSprites(String spriteFilename)
	{
		try
		{
			// The sheet holds five 28x38 frames in a row; the fifth, at x 112, is used only by the
			// detonating animation.
			BufferedImage spritesDetonating = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/projectiles/" + spriteFilename + ".png"));
			BufferedImage spritesheetDetonatingPartTwo = spritesDetonating.getSubimage(112, 0, 28, 38);
			teamColors = new SpriteColorModel(teamColor.colors, Color.RED, spritesDetonating, spritesheetDetonatingPartTwo);
			
			BufferedImage[] spritesheetDetonatingPartOne = new BufferedImage[4];
			spritesheetDetonatingPartOne[0] = spritesDetonating.getSubimage(0, 0, 28, 38);
			spritesheetDetonatingPartOne[1] = spritesDetonating.getSubimage(28, 0, 28, 38);
			spritesheetDetonatingPartOne[2] = spritesDetonating.getSubimage(56, 0, 28, 38);
			spritesheetDetonatingPartOne[3] = spritesDetonating.getSubimage(84, 0, 28, 38);
			
			// Four frames at 80 ms each, so one live cycle lasts 320 ms.
			liveAnim = new Animation(80L, spritesheetDetonatingPartOne);
			// Two frames alternating at 120 ms: the last live frame and the fifth sheet frame.
			detonatingAnim = new Animation(120L, spritesheetDetonatingPartOne[3], spritesheetDetonatingPartTwo);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	protected strictfp void setTeamColor(Team teamColor)
	{
		try
		{
			float colorShift = 0;
			// Green, yellow and blue shift the hue by the amounts below; every other team returns
			// early and keeps the sheet's colours.
			switch(teamColor)
			{
				case GREEN:
					colorShift = 0.3f;
					break;
				case YELLOW:
					colorShift = 0.15f;
					break;
				case BLUE:
					colorShift = -0.3f;
					break;
				default:
					return;
			}
			
			if(colorShift != 0)
			{
				teamColors.shiftColor(colorShift, -1, -1, (byte) 0);
			}
		}
		catch(SMWException ex)
		{
			ex.printStackTrace();
		}
	}

	public strictfp void react(Interactive i, Direction direction)
	{ }
	
	public strictfp void update(long timePassed)
	{
		// Detonation waits for the fuse and then for one full cycle of the detonating animation,
		// so the warning frames show before the blast.
		if(aboutToExplode && detonatingAnim.firstCycleCompleted())
		{
			die();
			explosion = new ExplosionEntity(28, 38, thrower);
			// If the thrower still carries this bomb, the hand is emptied and the blast is centred
			// 16 px ahead of the thrower in the facing direction, since a held bomb's own
			// coordinates are not moved.
			if(thrower.heldItem != null && thrower.heldItem.equals(this))
			{
				thrower.heldItem = null;
				explosion.updateCoords(thrower.facingRight ? thrower.entityX + 16f : thrower.entityX - 16f, thrower.entityY);
			}
			else
			{
				explosion.updateCoords(entityX, entityY);
			}
			GameLogic.addEntity(explosion);
			explosion.startTimer();
			// Returning here keeps the dead bomb from moving or animating in this frame.
			return;
		}else if(released)
		{
			super.update(timePassed);
		}
		else
		{
			// Still held: only the animation advances and the position is left alone.
			updateImage(timePassed);
		}
	}
	
	protected strictfp void updateMovement(long timePassed)
	{
		if(!onGround)
		{
			// Gravity adds 0.4 per update while airborne, and the fall speed is capped at 18.
			vspeed += 0.4f;
		}
		if(vspeed > 18)
		{
			vspeed = 18;
		}
		
		if(onGround)
		{
			// Friction pulls hspeed toward zero by 0.2 per update on normal ground and 0.05 on
			// slippery ground or in the air, clamped so it never crosses zero; a throw at 3 stops
			// after 15 grounded updates or 60 airborne ones. The branch follows facingRight, which
			// release sets to match the sign of hspeed.
			if(facingRight && hspeed != 0 && canMoveRight)
			{
				if(onSlippery)
				{
					hspeed -= 0.05f;
				}
				else
				{
					hspeed -= 0.2f;
				}
				if(hspeed < 0)
				{
					hspeed = 0;
				}
			}
			else if(hspeed != 0 && canMoveLeft)
			{
				if(onSlippery)
				{
					hspeed += 0.05f;
				}
				else
				{
					hspeed += 0.2f;
				}
				if(hspeed > 0)
				{
					hspeed = 0;
				}
			}
		}
		else
		{
			if(facingRight && hspeed != 0 && canMoveRight)
			{
				hspeed -= 0.05f;
				if(hspeed < 0)
				{
					hspeed = 0;
				}
			}
			else if(hspeed != 0 && canMoveLeft)
			{
				hspeed += 0.05f;
				if(hspeed > 0)
				{
					hspeed = 0;
				}
			}
		}
		
		entityX += hspeed;
		entityY += vspeed;
		if(ridingPlatform != null)
		{
			entityX += ridingPlatform.hspeed;
			entityY += ridingPlatform.vspeed;
		}
		// x and y take the position before wrapping, so for one frame they can hold an off-map
		// value.
		x = (int)entityX;
		y = (int)entityY;
		
		// Wraps horizontally by one map width; falling below the map brings the bomb back in at
		// -32, above the top.
		if(entityX < 0)
		{
			entityX += GameLogic.currentMap.MAP_WIDTH;
		}
		else if(entityX > GameLogic.currentMap.MAP_WIDTH)
		{
			entityX -= GameLogic.currentMap.MAP_WIDTH;
		}

		if(entityY > GameLogic.currentMap.MAP_HEIGHT)
		{
			entityY = -32;
		}
	}

	protected strictfp void updateImage(long timePassed)
	{
		if(live)
		{
			// Each branch resets the other animation, so the detonating animation starts from its
			// first frame when the fuse ends.
			detonatingAnim.reset();
			liveAnim.update(timePassed);
			currentImage = liveAnim.getImage();
		}
		else if(aboutToExplode)
		{
			liveAnim.reset();
			detonatingAnim.update(timePassed);
			currentImage = detonatingAnim.getImage();
		}
	}

	public strictfp void drawToScreen(Graphics2D g2D, float xPos, float yPos)
	{
		super.drawToScreen(g2D, xPos, yPos);
	}
	
	public strictfp BufferedImage getHeldImage()
	{
		// Returns the current frame without advancing the animation; null only when neither flag
		// is set.
		if(live)
		{
			return liveAnim.getImage();
		}
		else if(aboutToExplode)
		{
			return detonatingAnim.getImage();
		}
		return null;
	}
	
	public strictfp void release(Entity thrower)
	{
		// Places the bomb 16 px ahead of and 6 px above the thrower, with speed 3 in the facing
		// direction and an upward speed of 3, then calls spawn; from now on update takes the
		// projectile branch.
		facingRight = thrower.facingRight;
		entityX = thrower.facingRight ? thrower.entityX + 16f : thrower.entityX - 16f;
		entityY = thrower.entityY - 6;
		hspeed = thrower.facingRight ? 3 : -3;
		vspeed = -3;
		
		released = true;
		spawn();
	}
	
	public strictfp void iTileBumpTop()
	{
		// Hitting a tile from below sets an upward speed of 3, a small hop.
		vspeed = -3;
	}
}
