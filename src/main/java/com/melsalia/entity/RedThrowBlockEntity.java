/*
 * Makes a thrown block that bounces horizontally and, when it dies, breaks into four animated
 * pieces with a break sound before it is removed. die runs createParticles first, so the pieces
 * spawn at the block's last position. A failure to load the particle sheet is only printed, so the
 * block is still removed from the game.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.GameLogic;
import com.melsalia.MapScene;
import com.melsalia.particle.AnimatedParticle;
import com.melsalia.particle.GravityParticleLogic;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class RedThrowBlockEntity extends ThrowBlockEntity {
	
	private static final long serialVersionUID = -1913723962578185927L;

	public RedThrowBlockEntity(float x, float y, Entity thrower) {
		super("redthrowblock",x,y, 7500l, thrower);
		
		// HORIZ_BOUNCE is added on top of whatever collision types the parent set.
		ctypes.add(CollisionType.HORIZ_BOUNCE);
	}
	
				@Override
				public String getScriptCreateStatement() {
					// The thrower is written by its entityID, so a thrower must be set when this
					// runs.
					return buildString(this.getClass().getSimpleName(), "(", 
							entityX, ",",
							entityY, ",",
							"entities.get(", thrower.entityID, "))"); 
				}
	
	@Override 
	public void die() {
		this.createParticles();
		
		GameLogic.removeEntity(this);
	}
	
	@Override
	protected void createParticles() {
		try {
			BufferedImage brokeBlock = ImageIO.read(new File("res/gfx/packs/"+MapScene.texturePackName+"/particles/brokenblueblock.png"));

			SoundPlayer.playSound(Sound.BREAK);

			// The sheet holds six frames side by side; the fixed x offsets below step by 16, which
			// lines up with width for a 96-pixel-wide sheet.
			int width = brokeBlock.getWidth()/6;
			int height = brokeBlock.getHeight();

			// Frame 0 is listed twice, so the animation has seven frames.
			Animation ani = new Animation(30l, brokeBlock.getSubimage(0, 0, width, height),
					brokeBlock.getSubimage(0, 0, width, height),
					brokeBlock.getSubimage(16, 0, width, height),
					brokeBlock.getSubimage(32, 0, width, height),
					brokeBlock.getSubimage(48, 0, width, height),
					brokeBlock.getSubimage(64, 0, width, height),
					brokeBlock.getSubimage(80, 0, width, height)
					);

			// Each piece gets its own clone, so the animations advance separately. The pieces
			// start at the block's four corners: the left ones get -3 and the right ones 3 as the
			// first argument, and the top ones get -8 and the bottom ones 0 as the second.
			AnimatedParticle p = new AnimatedParticle((Animation)ani.clone(), new GravityParticleLogic(-3f, -8f), (int)entityX, (int)entityY);
			p.addToMap();

			p = new AnimatedParticle((Animation)ani.clone(), new GravityParticleLogic(3f, -8f), (int)entityX + this.getImage().getWidth()-width, (int)entityY);
			p.addToMap();

			p = new AnimatedParticle((Animation)ani.clone(), new GravityParticleLogic(3f, 0f), (int)entityX + this.getImage().getWidth()-width, (int)entityY + this.getImage().getHeight()-height);
			p.addToMap();

			p = new AnimatedParticle((Animation)ani.clone(), new GravityParticleLogic(-3f, 0f), (int)entityX, (int)entityY + this.getImage().getHeight()-height);
			p.addToMap();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
