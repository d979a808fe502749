/*
 * A wing power-up that counts jumps made through movementPolicy and draws wings over the wearer.
 * movementPolicy records each jump on a player and blocks further jumping, update runs the flap
 * animation only after more than one jump or while flying, and drawOverlayToScreen picks animated
 * or still wings from numJumps and the wearer's facing.
 */
package com.melsalia.entity.powerups;

import com.melsalia.Animation;
import com.melsalia.MapScene;
import com.melsalia.Updatable;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Player;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class PWing extends PowerUp implements Updatable {

	private static final long serialVersionUID = 1092951632506309613L;

	public static final int MAX_NUM_JUMPS = 2;

	/**
	 * Indexes into overlay and overlayAnim: RIGHT holds the sheet's frames, LEFT their mirrored
	 * copies.
	 */
	public static final int RIGHT = 0;
	public static final int LEFT = 1;
	
	public transient BufferedImage[] overlay;
	public transient Animation[] overlayAnim;
	public int numJumps;
	public boolean flying;
	
	public PWing(final float x, final float y) {
		super("pwing", x, y, Sound.COLLECT);
		getOverlayGraphics();
		numJumps = 0;
		flying = false;
	}
	
	@Override
	public String getScriptCreateStatement() {
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
	}
	
	/**
	 * wings.png holds two 32x32 frames side by side; the still wings use the second frame, and the
	 * animation alternates both at 150 ms.
	 */
	private void getOverlayGraphics() {
		try {
			final BufferedImage wings = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/eyecandy/wings.png"));
			final BufferedImage[] sprites = new BufferedImage[2];
			sprites[0] = wings.getSubimage(0, 0, 32, 32);
			sprites[1] = wings.getSubimage(32, 0, 32, 32);
			final BufferedImage[] spritesReversed = new BufferedImage[2];
			spritesReversed[0] = Utility.getHorizontalFlippedCopy(sprites[0]);
			spritesReversed[1] = Utility.getHorizontalFlippedCopy(sprites[1]);
			overlay = new BufferedImage[2];
			overlayAnim = new Animation[2];
			overlay[0] = sprites[1];
			overlay[1] = spritesReversed[1];
			overlayAnim[0] = new Animation(150L, sprites);
			overlayAnim[1] = new Animation(150L, spritesReversed);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void update(final long timePassed) {
		super.update(timePassed);
		// With at most one jump and not flying, both animations are reset so flapping starts from
		// the first frame next time.
		if (numJumps <= 1 && !flying) {
			overlayAnim[0].reset();
			overlayAnim[1].reset();
		} else {
			overlayAnim[0].update(timePassed);
			overlayAnim[1].update(timePassed);
		}
	}

	public void drawOverlayToScreen(final Graphics2D g2D, final float xPos, final float yPos, final Entity wearer) {
		// Animated wings are drawn only when numJumps is 1 or 2; at 0, or at 3 and above, the
		// still frame is shown whatever flying says.
		if (numJumps < 3 && numJumps > 0) {
			g2D.drawImage(wearer.facingRight ? overlayAnim[0].getImage() : overlayAnim[1].getImage(), Math.round(xPos), Math.round(yPos), null);
		} else {
			g2D.drawImage(wearer.facingRight ? overlay[0] : overlay[1], Math.round(xPos), Math.round(yPos), null);
		}
	}
	
	public String toString() {
		return "P-Wing";
	}
	
	@Override
	public Object clone() {
		// The copy starts with no jumps and not flying.
		return new PWing(x, y);
	}

	/**
	 * Each call counts a jump, clears canJump and sets alreadyJumped on the player, and plays the
	 * slowdown sound.
	 */
	public void movementPolicy(final Player p) {
		numJumps++;
		p.canJump = false;
		p.alreadyJumped = true;
		SoundPlayer.playSound(Sound.SLOWDOWN);
	}
	
}
