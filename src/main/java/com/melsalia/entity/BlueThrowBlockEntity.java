/*
 * A thrown blue block that adds HORIZ_DIE to its collision types and destroys itself on contact
 * with any entity once canKill is set. On death it plays a break sound and throws four animated
 * debris pieces, one from each corner of its image, before the parent death handling runs.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.particle.AnimatedParticle;
import com.melsalia.particle.GravityParticleLogic;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public strictfp class BlueThrowBlockEntity extends ThrowBlockEntity 
{
	private static final long serialVersionUID = 6013532167499384744L;

	public BlueThrowBlockEntity(float x, float y, Entity thrower) 
	{
		super("bluethrowblock", x, y, 5000, thrower);
		ctypes.add(CollisionType.HORIZ_DIE);
	}
	
	@Override
	public String getScriptCreateStatement() 
	{
		// The script refers to the thrower by its entityID through entities.get, so it needs a
		// non-null thrower with a recorded ID.
		return buildString(this.getClass().getSimpleName(), "(", entityX, ",", entityY, ",", "entities.get(", this.thrower.entityID, "))");
	}
	
	@Override
	public void react(Interactive i, Direction direction) 
	{
		// The parent reaction runs before canKill is checked.
		super.react(i, direction);
		if(canKill && i instanceof Entity){
			this.die();
		}
	}

	@Override
	public void die() 
	{
		createParticles();
		super.die();
	}

	@Override
	protected void createParticles() 
	{
		try{
			BufferedImage brokeBlock = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/particles/brokenblueblock.png"));
			SoundPlayer.playSound(Sound.BREAK);
			
			// The sheet holds six frames side by side, so one frame is a sixth of its width.
			int width = brokeBlock.getWidth()/6;
			int height = brokeBlock.getHeight();
			
			Animation ani = new Animation(30, 
											brokeBlock.getSubimage(0, 0, width, height), 
											brokeBlock.getSubimage(0, 0, width, height),
											brokeBlock.getSubimage(16, 0, width, height), 
											brokeBlock.getSubimage(32, 0, width, height),
											brokeBlock.getSubimage(48, 0, width, height), 
											brokeBlock.getSubimage(64, 0, width, height), 
											brokeBlock.getSubimage(80, 0, width, height));
			
			// Each piece gets a separate clone of the animation. The top pieces start with
			// vertical speed -8 and the bottom ones with 0; the left pieces move at -3 and the
			// right ones at 3.
			AnimatedParticle p = new AnimatedParticle((Animation)ani.clone(), new GravityParticleLogic(-3, -8), (int)this.entityX, (int)this.entityY);
			p.addToMap();
			// Right-side pieces are placed at entityX plus the image width minus one frame width,
			// so a 32 px block with 16 px frames puts them 16 px in.
			p = new AnimatedParticle((Animation)ani.clone(), new GravityParticleLogic(3, -8), (int)this.entityX + this.getImage().getWidth() - width, (int)this.entityY);
			p.addToMap();
			p = new AnimatedParticle((Animation)ani.clone(), new GravityParticleLogic(3, 0), (int)this.entityX + this.getImage().getWidth() - width, (int)this.entityY + this.getImage().getHeight() - height);
			p.addToMap();
			p = new AnimatedParticle((Animation)ani.clone(), new GravityParticleLogic(-3, 0), (int)this.entityX, (int)this.entityY + this.getImage().getHeight() - height);
			p.addToMap();
		}
		catch(Exception ex){
			// On any failure, including a missing image, the trace is printed and no particles
			// appear, but die still finishes through super.die.
			ex.printStackTrace();
		}
	}
}
