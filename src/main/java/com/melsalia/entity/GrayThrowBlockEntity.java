/*
 * A gray throwable block that, when it breaks, plays the break sound and scatters four animated
 * debris pieces from its corners.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.MapScene;
import com.melsalia.particle.AnimatedParticle;
import com.melsalia.particle.GravityParticleLogic;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class GrayThrowBlockEntity extends ThrowBlockEntity {
	private static final long serialVersionUID = 9007303883756701391L;
	
	public GrayThrowBlockEntity(float x, float y, Entity thrower) {
		super("graythrowblock", x, y, 10000, thrower);
	}
	@Override
	public String getScriptCreateStatement() {
		// The generated script refers to the thrower by its entityID through entities.get, so the
		// script finds the thrower by that ID.
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ",", "entities.get(", thrower.entityID, "))");
	}
	
	protected void createParticles() {
		try {
			BufferedImage brokeBlock = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/particles/brokenblueblock.png"));
			SoundPlayer.playSound(Sound.BREAK);
			
			// The debris sheet is cut into six equal columns, and the frame x offsets are fixed
			// steps of 16. These line up with the columns when the image is 96 pixels wide, and
			// the first column appears twice.
			int width = brokeBlock.getWidth() / 6;
			int height = brokeBlock.getHeight();
			Animation ani = new Animation(30, brokeBlock.getSubimage(0, 0, width, height),
					brokeBlock.getSubimage(0, 0, width, height), brokeBlock.getSubimage(16, 0, width, height),
					brokeBlock.getSubimage(32, 0, width, height), brokeBlock.getSubimage(48, 0, width, height),
					brokeBlock.getSubimage(64, 0, width, height), brokeBlock.getSubimage(80, 0, width, height));
			
			// Each piece gets its own animation clone so its frames advance independently. The
			// four pieces start at the corners of the block image: the top ones are launched with
			// -8 in y, and all are pushed outward by 3 in x.
			AnimatedParticle p = new AnimatedParticle((Animation) ani.clone(), new GravityParticleLogic(-3f, -8f), (int)entityX, (int)entityY);
			p.addToMap();
			p = new AnimatedParticle((Animation) ani.clone(), new GravityParticleLogic(3f, -8f), (int)entityX+getImage().getWidth()-width, (int)entityY);
			p.addToMap();
			p = new AnimatedParticle((Animation) ani.clone(), new GravityParticleLogic(3f, 0f), (int)entityX+getImage().getWidth()-width, (int)entityY+getImage().getHeight()-height);
			p.addToMap();
			p = new AnimatedParticle((Animation) ani.clone(), new GravityParticleLogic(-3f, 0f), (int)entityX, (int)entityY+getImage().getHeight()-height);
			p.addToMap();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
