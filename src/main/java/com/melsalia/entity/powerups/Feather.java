/*
 * Feather power-up that, while loose on the map, drifts side to side with a timed direction flip
 * and slow fall, and that, once held, supplies cape overlays and jump behaviour for its wearer.
 * Its own two images are a sprite and its mirror, and a cape sheet is cut into 32x32 frames that
 * feed the animation arrays indexed by the four int constants. When inStorage is set, update skips
 * the base update but still steps the spin animation. drawOverlayToScreen chooses a cape image
 * from the wearer's speeds, while movementPolicy and spinAttackingMovementPolicy change the player
 * or user, not the feather.
 */
package com.melsalia.entity.powerups;

import com.melsalia.Animation;
import com.melsalia.GameLogic;
import com.melsalia.MapScene;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Player;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public strictfp class Feather extends PowerUp
{
	/** Automatically generated UID. */
	private static final long serialVersionUID = 6684797723986027412L;

	/**
	 * Milliseconds between direction flips; the first flip comes after half of it, so at a steady
	 * tick rate the swing is centred on the spawn x.
	 */
	private final long HSPEED_TIME = 1000L;
	private long timeSinceFlip;
	private boolean firstTime;
	
	/** First frame of the feather. */
	private transient BufferedImage frameOne;

	/** Second frame of the feather. */
	private transient BufferedImage frameTwo;
	
	/**
	 * Indices into animations and animationsLeft; slots 0 and 1 are built from the same four
	 * frames.
	 */
	public static final int HSPEED_NOT_ZERO = 0;
	public static final int VSPEED_LESS_EQUAL_ZERO = 1;
	public static final int VSPEED_GREATER_ZERO = 2;
	public static final int SPIN_ATTACK = 3;
	
	/** Cape animations to draw over the player (in various states). */
	public transient Animation[] animations, animationsLeft;
	
	/** An image to display on the player if hspeed is zero. */
	private transient BufferedImage hspeedZero, hspeedZeroLeft;
	
	/** Whether or not a spin attack is happening. */
	public volatile boolean spinAttacking;
	
	/** Whether or not the feather is in storage. */
	private boolean inStorage;

	/**
	 * The number of times the player has jumped while the feather has been on
	 * their person.
	 */
	public int numJumps;
	
	public Feather(float x, float y)
	{
		super("feather", x, y, Sound.FEATHERGET);
		// Start drifting right at 2.25 per tick; the vspeed set here is replaced by
		// updateMovement's timed formula.
		hspeed = 2.25f;
		vspeed = 1f;
		timeSinceFlip = 0;
		firstTime = true;
		facingRight = true;
		spinAttacking = false;
		inStorage = false;
		numJumps = 0;
		getOverlayGraphics();
	}

	@Override public String getScriptCreateStatement() { return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ")"); }
	
	/**
	 * frameTwo is the mirror of frameOne, and updateImage picks between them by facingRight; if
	 * the read fails both stay null.
	 */
	@Override
	protected void createSprites(String spriteFileName)
	{
		try
		{
			frameOne = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/powerups/" + spriteFileName + ".png"));
			frameTwo = Utility.getHorizontalFlippedCopy(frameOne);
		}
		catch (IOException e) { e.printStackTrace(); }
	}
	
	public void spinAttackingMovementPolicy(Entity user)
	{
		// Friction is 0.05 on slippery tiles and 0.2 otherwise, and hspeed is brought toward 0 from
		// either side without crossing it.
		float friction = user.isOnSlipperyTile()? 0.05f : 0.2f;
		if (user.hspeed > 0) { user.hspeed -= friction; if (user.hspeed < 0) user.hspeed = 0f; }
		else if (user.hspeed < 0) { user.hspeed += friction; if (user.hspeed > 0) user.hspeed = 0f; }
		// Gravity is applied with no onGround check, capped at 18.
		user.vspeed += 0.4f; if (user.vspeed > 18) user.vspeed = 18;
		user.entityX += user.hspeed;
		user.entityY += user.vspeed;
		// Rounded here, whereas the feather's own movement truncates.
		user.x = Math.round(user.entityX);
		user.y = Math.round(user.entityY);
		// Wrapping happens after x and y are set, so the drawn position can lie just outside the
		// map for one tick; vertical position is not wrapped.
		if (user.entityX < 0) user.entityX += GameLogic.currentMap.MAP_WIDTH;
		else if (user.entityX >= GameLogic.currentMap.MAP_WIDTH) user.entityX -= GameLogic.currentMap.MAP_WIDTH;
	}
	
	private void getOverlayGraphics()
	{
		try
		{
			BufferedImage spritesheet = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/eyecandy/cape.png"));
			
			// Sheet rows by y: row 0 holds frames 0 to 3, row 1 frames 4 and 5, row 2 frames 6 to
			// 8, row 3 frames 9 to 11.
			BufferedImage[] normal = new BufferedImage[12];
			BufferedImage[] flipped = new BufferedImage[12];
			
			normal[0] = spritesheet.getSubimage(0, 0, 32, 32);
			normal[1] = spritesheet.getSubimage(32, 0, 32, 32);
			normal[2] = spritesheet.getSubimage(64, 0, 32, 32);
			normal[3] = spritesheet.getSubimage(96, 0, 32, 32);
			
			normal[4] = spritesheet.getSubimage(0, 32, 32, 32);
			normal[5] = spritesheet.getSubimage(32, 32, 32, 32);
			
			normal[6] = spritesheet.getSubimage(0, 64, 32, 32);
			normal[7] = spritesheet.getSubimage(32, 64, 32, 32);
			normal[8] = spritesheet.getSubimage(64, 64, 32, 32);
			
			normal[9] = spritesheet.getSubimage(0, 96, 32, 32);
			normal[10] = spritesheet.getSubimage(32, 96, 32, 32);
			normal[11] = spritesheet.getSubimage(64, 96, 32, 32);
			
			for (int i = 0; i < 12; i++)
			{
				flipped[i] = Utility.getHorizontalFlippedCopy(normal[i]);
			}
			
			hspeedZero = normal[10];
			hspeedZeroLeft = flipped[10];
			
			animations = new Animation[4];
			animationsLeft = new Animation[4];
			
			animations[0] = new Animation(80, normal[0], normal[1], normal[2], normal[3]);
			animationsLeft[0] = new Animation(80, flipped[0], flipped[1], flipped[2], flipped[3]);
			
			animations[1] = new Animation(80, normal[0], normal[1], normal[2], normal[3]);
			animationsLeft[1] = new Animation(80, flipped[0], flipped[1], flipped[2], flipped[3]);
			
			animations[2] = new Animation(80, normal[6], normal[7], normal[8]);
			animationsLeft[2] = new Animation(80, flipped[6], flipped[7], flipped[8]);
			
			// Alternating normal and mirrored frames makes the cape appear to turn; the left
			// version is the same sequence with each frame mirrored.
			animations[3] = new Animation(80, normal[5], flipped[5], flipped[4], flipped[5], normal[5]);
			animationsLeft[3] = new Animation(80, flipped[5], normal[5], normal[4], normal[5], flipped[5]);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	@Override
	public void update(long timePassed)
	{
		if (spinAttacking)
		{
			animations[SPIN_ATTACK].update(timePassed);
			animationsLeft[SPIN_ATTACK].update(timePassed);
		}
		else
		{
			// Resetting while not spinning makes each new spin start from its first frame.
			animations[SPIN_ATTACK].reset();
			animationsLeft[SPIN_ATTACK].reset();
		}
		if (!inStorage) super.update(timePassed);
	}
	
	@Override protected void updateImage(long timePassed)
	{
		currentImage = facingRight? frameOne : frameTwo;
	}

	@Override
	protected synchronized void updateMovement(long timePassed)
	{
		if (!canReact)
		{
			super.updateMovement(timePassed);
			return;
		}
		
		timeSinceFlip += timePassed;
		if (firstTime)
		{
			if (timeSinceFlip > HSPEED_TIME / 2L)
			{
				firstTime = false;
				hspeed = -hspeed;
				facingRight = !facingRight;
				timeSinceFlip = 0;
			}
		}
		else
		{
			if (timeSinceFlip > HSPEED_TIME)
			{
				firstTime = false;
				hspeed = -hspeed;
				facingRight = !facingRight;
				timeSinceFlip = 0;
			}
		}
		
		
		// Long integer division: with timeSinceFlip 0 to 50 this is 2, 51 to 650 gives 1, and 651
		// to 1000 gives 0, so the feather drops faster just after each flip and hovers before the
		// next.
		vspeed = (HSPEED_TIME + HSPEED_TIME / 4L - timeSinceFlip) / 600L;
		entityX += hspeed;
		entityY += vspeed;
		x = (int)entityX;
		y = (int)entityY;
		
		if (entityX < 0) entityX += GameLogic.currentMap.MAP_WIDTH;
		else if (entityX > GameLogic.currentMap.MAP_WIDTH) entityX -= GameLogic.currentMap.MAP_WIDTH;
		// Unlike the life mushroom, which reappears at the top, a feather falling past the bottom
		// is removed.
		if (entityY > GameLogic.currentMap.MAP_HEIGHT) die();
	}
	
	/**
	 * Checks run in order: spin, then rising or airborne at zero vspeed, then falling, then
	 * standing still, then running; only the spin case uses the feather's own facing rather than
	 * the wearer's.
	 */
	public void drawOverlayToScreen(Graphics2D g2D, final float xPos, final float yPos, Entity wearer)
	{
		if (spinAttacking)
		{
			g2D.drawImage(facingRight? animations[SPIN_ATTACK].getImage() : animationsLeft[SPIN_ATTACK].getImage(), Math.round(xPos), Math.round(yPos), null);
		}
		else if (wearer.vspeed < 0 || (wearer.vspeed == 0 && !wearer.onGround))
		{
			g2D.drawImage(wearer.facingRight? animations[VSPEED_LESS_EQUAL_ZERO].getImage() : animationsLeft[VSPEED_LESS_EQUAL_ZERO].getImage(), Math.round(xPos), Math.round(yPos), null);
		}
		else if (wearer.vspeed > 0)
		{
			g2D.drawImage(wearer.facingRight? animations[VSPEED_GREATER_ZERO].getImage() : animationsLeft[VSPEED_GREATER_ZERO].getImage(), Math.round(xPos), Math.round(yPos), null);
		}
		else if (wearer.hspeed == 0)
		{
			// The still image is shifted 2 down, and 10 left when facing right.
			g2D.drawImage(wearer.facingRight? hspeedZero : hspeedZeroLeft, Math.round(xPos - (wearer.facingRight? 10 : 0)), Math.round(yPos + 2), null);
		}
		else if (wearer.hspeed != 0)
		{
			g2D.drawImage(wearer.facingRight? animations[HSPEED_NOT_ZERO].getImage() : animationsLeft[HSPEED_NOT_ZERO].getImage(), Math.round(xPos), Math.round(yPos), null);
		}
	}
	
	@Override public synchronized void collisionLogic() {  }
	
	/**
	 * Each cape jump counts itself and sets a fixed upward speed of -4 with airTime 192, blocking
	 * a further normal jump.
	 */
	public void movementPolicy(Player player)
	{
		++numJumps;
		player.vspeed = -4.0f;
		player.airTime = 192;
		player.canJump = false;
		player.alreadyJumped = true;
		SoundPlayer.playSound(Sound.CAPEJUMP);
	}

	@Override public String toString() { return "Cape Feather"; }
	/**
	 * The copy keeps the storage flag and facing, but its flip timer and speeds start fresh from
	 * the constructor.
	 */
	@Override public Object clone() { Feather f = new Feather(x, y); f.inStorage = inStorage; f.facingRight = facingRight; return f; }
	public boolean getInStorage() { return inStorage; }
	public void setInStorage(boolean inStorage) { this.inStorage = inStorage; }
}
