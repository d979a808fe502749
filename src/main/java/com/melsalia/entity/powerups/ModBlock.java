/*
 * A team-tagged power-up drawn as an eight-frame animation. When used, it plays a thunder sound
 * and kills every entity in GameLogic.entities that is off the ground and on a team other than its
 * own.
 */
package com.melsalia.entity.powerups;

import com.melsalia.Animation;
import com.melsalia.GameLogic;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Team;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ModBlock extends PowerUp implements DirectUsable {
	
	private static final long serialVersionUID = 6044708972475897837L;
	
	private transient Animation spriteAnim;

	public ModBlock(final float x, final float y, final Team teamColor) {
		super("mod", x, y, Sound.COLLECT);
		this.teamColor = teamColor;
	}

	@Override
	public String getScriptCreateStatement() {
		// A null teamColor is passed on as null; otherwise the piece is "Team." followed by the
		// constant's name.
		String tc = null;
		if (teamColor != null) {
			tc = "Team." + teamColor.name();
		}
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ",", tc, ")");
	}

	protected void createSprites(final String spriteFileName) {
		// Always reads from the Default pack, not MapScene.texturePackName; the sheet is one row
		// of eight 32x32 frames shown 80 ms each.
		final File spriteFile = new File("res/gfx/packs/Default/powerups/" + spriteFileName + ".png");
		try {
			final BufferedImage allFrames = ImageIO.read(spriteFile);
			final BufferedImage[] frames = new BufferedImage[8];
			frames[0] = allFrames.getSubimage(0, 0, 32, 32);
			frames[1] = allFrames.getSubimage(32, 0, 32, 32);
			frames[2] = allFrames.getSubimage(64, 0, 32, 32);
			frames[3] = allFrames.getSubimage(96, 0, 32, 32);
			frames[4] = allFrames.getSubimage(128, 0, 32, 32);
			frames[5] = allFrames.getSubimage(160, 0, 32, 32);
			frames[6] = allFrames.getSubimage(192, 0, 32, 32);
			frames[7] = allFrames.getSubimage(224, 0, 32, 32);
			spriteAnim = new Animation(80L, frames);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected synchronized void updateImage(final long timePassed) {
		spriteAnim.update(timePassed);
		currentImage = spriteAnim.getImage();
	}
	
	@Override
	public void use() {
		SoundPlayer.playSound(Sound.THUNDER);
		// A copy is walked, because die() removes the entity from GameLogic.entities.
		for (final Entity e : GameLogic.entities.values().toArray(new Entity[0])) {
			// Entities on the ground are spared whatever their team; when teamColor is null, any
			// airborne entity with a non-null team dies.
			if (e.teamColor != teamColor && !e.isOnGround()) {
				e.die();
			}
		}
	}

	public String toString() {
		return "MOd Block";
	}
	
	@Override
	public Object clone() {
		return new ModBlock(x ,y ,teamColor);
	}
	
}
