/*
 * Models the leaf both as a pickup drifting over the map and as a tail overlay drawn on the entity
 * wearing it. As a pickup, updateMovement swings it left and right on a timer while it sinks, and
 * updateImage shows a sprite facing its direction. As a worn item, the spinAttacking and floating
 * flags drive update, which advances or resets the tail animations, and drawOverlayToScreen, which
 * picks a tail frame from those flags and the wearer's motion. spinAttackingMovementPolicy moves
 * the wearer during a spin, and inStorage stops the inherited update.
 */
package com.melsalia.entity.powerups;

import com.melsalia.Animation;
import com.melsalia.GameLogic;
import com.melsalia.MapScene;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.sound.Sound;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public strictfp class Leaf extends PowerUp {
	
	private static final long serialVersionUID = 8703639568321791622L;
	
	/**
	 * Milliseconds per swing; the first swing lasts only half of it.
	 */
	private final long HSPEED_TIME = 1000;
	
	private long timeSinceFlip;
	private boolean firstTime;
	private transient BufferedImage frameOne, frameTwo;
	
	/**
	 * Indexes into animations and animationsLeft: walking tail, float and spin, in the order
	 * drawOverlayToScreen uses them.
	 */
	public static final int HSPEED_NOT_ZERO = 0;
	public static final int FLOATING = 1;
	public static final int SPIN_ATTACK = 2;
	
	/**
	 * Indexes into sprites and spritesLeft: the poses drawn when the wearer stands still, rises
	 * and falls.
	 */
	public static final int HSPEED_ZERO = 0;
	public static final int VSPEED_LESS_ZERO = 1;
	public static final int VSPEED_GREATER_ZERO = 2;
	
	public transient Animation[] animations;
	public transient Animation[] animationsLeft;
	private transient BufferedImage[] sprites;
	private transient BufferedImage[] spritesLeft;
	/**
	 * Volatile so a write from another thread reaches update and drawOverlayToScreen; update
	 * itself clears floating after one play.
	 */
	public volatile boolean spinAttacking;
	public volatile boolean floating;
	private boolean inStorage;
	
	public Leaf(final float x, final float y) {
		super("leaf", x, y, Sound.COLLECT);
		hspeed = 2.25f;
		vspeed = 1f;
		timeSinceFlip = 0;
		firstTime = true;
		facingRight = true;
		floating = false;
		spinAttacking = false;

		inStorage = false;
		getOverlayGraphics();
	}

	@Override
	public String getScriptCreateStatement() {
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
	}

	protected void createSprites(final String spriteFileName) {
		try {
			frameOne = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/powerups/" + spriteFileName + ".png"));
			frameTwo = Utility.getHorizontalFlippedCopy(frameOne);
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the wearer, not the leaf: friction, then gravity of 0.4 per call capped at 18, then
	 * the move and a horizontal wrap. Example: vspeed 17.8 becomes 18.2 and is cut to 18.
	 */
	public void spinAttackingMovementPolicy(final Entity user) {
		// Friction brings hspeed toward 0 from either side without crossing it: by 0.05 per step
		// on slippery tiles and by 0.2 otherwise.
		final float friction = user.isOnSlipperyTile() ? 0.05f : 0.2f;
		if (user.hspeed > 0) {
			user.hspeed = Math.max(0, user.hspeed - friction);
		} else if (user.hspeed < 0) {
			user.hspeed = Math.min(0, user.hspeed + friction);
		}
		
		user.vspeed += 0.4f;
		if (user.vspeed > 18) {
			user.vspeed = 18;
		}

		user.entityX += user.hspeed;
		user.entityY += user.vspeed;
		
		// Rounded before the wrap below, so after crossing an edge x and y hold the unwrapped
		// position until the next call.
		user.x = Math.round(user.entityX);
		user.y = Math.round(user.entityY);
		
		if (user.entityX < 0) {
			user.entityX += GameLogic.currentMap.MAP_WIDTH;
		} else if (user.entityX >= GameLogic.currentMap.MAP_WIDTH) {
			user.entityX -= GameLogic.currentMap.MAP_WIDTH;
		}
	}

	private void getOverlayGraphics() {
		try {
			BufferedImage spritesheet = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/eyecandy/tail.png"));
			// The sheet holds 22x26 frames: six on the top row and two at the start of the second.
			BufferedImage[] normal = new BufferedImage[8];
			BufferedImage[] flipped = new BufferedImage[8];
			normal[0] = spritesheet.getSubimage(0, 0, 22, 26);
			normal[1] = spritesheet.getSubimage(22, 0, 22, 26);
			normal[2] = spritesheet.getSubimage(44, 0, 22, 26);
			normal[3] = spritesheet.getSubimage(66, 0, 22, 26);
			normal[4] = spritesheet.getSubimage(88, 0, 22, 26);
			normal[5] = spritesheet.getSubimage(110, 0, 22, 26);
			normal[6] = spritesheet.getSubimage(0, 26, 22, 26);
			normal[7] = spritesheet.getSubimage(22, 26, 22, 26);
			
			for (int i = 0; i < 8; i++) {
				flipped[i] = Utility.getHorizontalFlippedCopy(normal[i]);
			}

			sprites = new BufferedImage[3];
			spritesLeft = new BufferedImage[3];
			animations = new Animation[3];
			animationsLeft = new Animation[3];
			sprites[0] = normal[1];
			spritesLeft[0] = flipped[1];
			sprites[1] = normal[3];
			spritesLeft[1] = flipped[3];
			sprites[2] = normal[5];
			spritesLeft[2] = flipped[5];
			
			// Walking cycles frames 1-2-3 at 80 ms, the float plays 4-3-2 at 120 ms, and the spin
			// alternates plain and mirrored copies of frames 7 and 6.
			animations[0] = new Animation(80, normal[1], normal[2], normal[3]);
			animationsLeft[0] = new Animation(80, flipped[1], flipped[2], flipped[3]);
			animations[1] = new Animation(120, normal[4], normal[3], normal[2]);
			animationsLeft[1] = new Animation(120, flipped[4], flipped[3], flipped[2]);
			animations[2] = new Animation(80, normal[7], flipped[7], flipped[6], flipped[7], normal[7], normal[6]);
			animationsLeft[2] = new Animation(80, flipped[7], normal[7], normal[6], normal[7], flipped[7], flipped[6]);
			
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void update(final long timePassed) {
		// Both directions advance together so a turn mid-spin keeps its frame; resetting while the
		// flag is off makes the next spin start from its first frame.
		if (spinAttacking) {
			animations[2].update(timePassed);
			animationsLeft[2].update(timePassed);
		} else {
			animations[2].reset();
			animationsLeft[2].reset();
		}
		
		if (floating) {
			animations[1].update(timePassed);
			animationsLeft[1].update(timePassed);
			// The float plays once: when either direction finishes its first cycle, floating is
			// cleared and the next call resets both.
			if (animations[1].firstCycleCompleted() || animationsLeft[1].firstCycleCompleted()) {
				floating = false;
			}
		} else {
			animations[1].reset();
			animationsLeft[1].reset();
		}
		
		if (!inStorage) {
			super.update(timePassed);
		}
	}

	@Override
	protected void updateImage(final long timePassed) {
		currentImage = facingRight ? frameOne : frameTwo;
	}
	
	@Override
	protected synchronized void updateMovement(final long timePassed) {
		if (!canReact) {
			super.updateMovement(timePassed);
			return;
		}

		timeSinceFlip += timePassed;
		// The first flip comes after 500 ms, later ones after each 1000 ms; each flip reverses
		// hspeed and facing and restarts the timer.
		if (firstTime) {
			if (timeSinceFlip > HSPEED_TIME / 2L) {
				firstTime = false;
				hspeed = -hspeed;
				facingRight = !facingRight;
				timeSinceFlip = 0L;
			}
		} else {
			if (timeSinceFlip > HSPEED_TIME) {
				firstTime = false;
				hspeed = -hspeed;
				facingRight = !facingRight;
				timeSinceFlip = 0L;
			}
		}
		
		// Integer division, so vspeed is whole: timeSinceFlip 0-50 gives 2, 51-650 gives 1 and
		// 651-1000 gives 0, so the leaf drops fastest just after each flip.
		vspeed = ((HSPEED_TIME + 250L) - timeSinceFlip) / 600L;

		entityX += hspeed;
		entityY += vspeed;
		
		x = (int) entityX;
		y = (int) entityY;
		
		if (entityX < 0) {
			entityX += GameLogic.currentMap.MAP_WIDTH;
		} else if (entityX > GameLogic.currentMap.MAP_WIDTH) {
			entityX -= GameLogic.currentMap.MAP_WIDTH;
		}
		
		// Sinking past the bottom of the map removes the leaf via die().
		if (entityY > GameLogic.currentMap.MAP_HEIGHT) {
			die();
		}
	}

	/**
	 * Checked in priority order: spin, float, rising, falling, standing, walking. Rising also
	 * covers vspeed 0 while off the ground, the top of a jump. The spin branch faces by the leaf's
	 * own facingRight, the others by the wearer's.
	 */
	public synchronized void drawOverlayToScreen(final Graphics2D g2D, final float xPos, final float yPos, final Entity wearer) {
		BufferedImage[] images = wearer.facingRight ? sprites : spritesLeft;
		if (spinAttacking) {
			g2D.drawImage(facingRight ? animations[2].getImage() :animationsLeft[2].getImage(), Math.round(xPos), Math.round(yPos), null);
		} else if (floating) {
			g2D.drawImage(wearer.facingRight ? animations[1].getImage() : animationsLeft[1].getImage(), Math.round(xPos), Math.round(yPos), null);
		} else if (wearer.vspeed < 0 || (wearer.vspeed == 0 && !wearer.onGround)) { //rising
			g2D.drawImage(images[1], Math.round(xPos), Math.round(yPos), null);
		} else if (wearer.vspeed > 0) { //falling
			g2D.drawImage(images[2], Math.round(xPos), Math.round(yPos), null);
		} else if (wearer.hspeed == 0f) { //standing still
			g2D.drawImage(images[0], Math.round(xPos), Math.round(yPos), null);
		} else if (wearer.hspeed != 0f) { //walking
			g2D.drawImage(wearer.facingRight ? animations[0].getImage() : animationsLeft[0].getImage(), Math.round(xPos), Math.round(yPos), null);
		}
	}
	
	@Override
	public synchronized void collisionLogic() {}

	public String toString() {
		return "Raccoon Leaf";
	}
	
	/**
	 * Built from whole-number x and y, not entityX and entityY; only inStorage and facingRight
	 * carry over, while timers and flags start fresh.
	 */
	@Override
	public Object clone() {
		Leaf l = new Leaf(x, y);
		l.inStorage = inStorage;
		l.facingRight = facingRight;
		return l;
	}

	public boolean getInStorage() {
		return inStorage;
	}
	
	public void setInStorage(boolean inStorage) {
		this.inStorage = inStorage;
	}
	
}
