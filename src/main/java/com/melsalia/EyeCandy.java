/*
 * Loads decorative sprites once, then on every update moves existing particles, removes those that
 * have left the map, and sometimes spawns clouds, fish, leaves, ghosts, rain, bubbles and snow.
 * The odds for each kind come from the current map's eyeCandyValues. update and drawEyeCandy share
 * one particle list: update changes it and drawEyeCandy only reads it. The static fields read
 * MapScene.texturePackName and GameLogic.currentMap when the class is first initialized, so both
 * must be set before that point. Left-facing fish and ghosts are flipped copies of the
 * right-facing sprites.
 */
package com.melsalia;

import com.melsalia.map.Map;
import com.melsalia.particle.AnimatedParticle;
import com.melsalia.particle.OscillationParticleLogic;
import com.melsalia.particle.Particle;
import com.melsalia.particle.ParticleLogic;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

public class EyeCandy implements Updatable{
	private static final File particleFolder = new File("res/gfx/packs/" + MapScene.texturePackName + "/particles");
	/**
	 * Computed once at class initialization from whatever map is current then, so
	 * GameLogic.currentMap must not be null at that moment. Later map changes do not update it.
	 * Example: MAP_HEIGHT 480 gives fish spawn heights in [0, 288).
	 */
	public static final int MAX_CLOUD_HEIGHT = 12*16, MAX_FISH_HEIGHT = GameLogic.currentMap.MAP_HEIGHT - MAX_CLOUD_HEIGHT;
	
	/**
	 * Vector makes single calls synchronized but not whole iterations, so drawEyeCandy can still
	 * see a ConcurrentModificationException while update removes or adds particles.
	 */
	private List<Particle> eyeCandy = new Vector<Particle>();
	/**
	 * Chosen once per instance and kept. It decides whether the rain sheets are flipped and which
	 * way every raindrop moves, so all rain in a scene blows the same way.
	 */
	private boolean rainMovingRight = Math.random() > 0.5;
	
	private BufferedImage largeCloud, smallCloud, lightFishRight, darkFishRight, lightFishLeft, darkFishLeft;
	private Animation brownLeaf, redLeaf, yellowLeaf, greenLeaf, ghostOneRight, ghostTwoRight, ghostThreeRight, ghostOneLeft, ghostTwoLeft, ghostThreeLeft;
	private BufferedImage bubble, blueRainSheet, grayRainSheet, largeSnow, smallSnow;
	
	/**
	 * Every texture is read here, so a missing or unreadable file in the pack fails the
	 * constructor with an IOException and nothing is half-built.
	 */
	public EyeCandy() throws IOException, SMWException {
		File largeCloudFile = getParticleFile( "largecloud" );
		File smallCloudFile = getParticleFile( "smallcloud" );
		File lightFishFile = getParticleFile( "lightfish" );
		File darkFishFile = getParticleFile( "darkfish" );
		File brownLeafFile = getParticleFile( "brownleaf" );
		File redLeafFile = getParticleFile( "redleaf" );
		File yellowLeafFile = getParticleFile( "yellowleaf" );
		File greenLeafFile = getParticleFile( "greenleaf" );
		File ghostOneFile = getParticleFile( "ghostone" );
		File ghostTwoFile = getParticleFile( "ghosttwo" );
		File ghostThreeFile = getParticleFile( "ghostthree" );
		File bubbleFile = getParticleFile( "bubble" );
		File blueRainFile = getParticleFile( "bluerain" );
		File grayRainFile = getParticleFile( "grayrain" );
		File largeSnowFile = getParticleFile( "largesnow" );
		File smallSnowFile = getParticleFile( "smallsnow" );
	
		largeCloud = ImageIO.read(largeCloudFile);
		smallCloud = ImageIO.read(smallCloudFile);
		lightFishRight = ImageIO.read(lightFishFile);
		darkFishRight = ImageIO.read(darkFishFile);
		lightFishLeft = Utility.getHorizontalFlippedCopy(lightFishRight);
		darkFishLeft = Utility.getHorizontalFlippedCopy(darkFishRight);
		// Each leaf sheet holds four 16x16 frames side by side, so it must be at least 64x16 or
		// getSubimage throws. The frames play in the order 0,1,2,3,2,1, so the loop swings back
		// and forth without jumping from the last frame to the first.
		BufferedImage[] leafSprites = new BufferedImage[6];
		
		BufferedImage leafSheet = ImageIO.read(brownLeafFile);
		leafSprites[0] = leafSheet.getSubimage(0, 0, 16, 16);
		leafSprites[1] = leafSheet.getSubimage(16, 0, 16, 16);
		leafSprites[2] = leafSheet.getSubimage(32, 0, 16, 16);
		leafSprites[3] = leafSheet.getSubimage(48, 0, 16, 16);
		leafSprites[4] = leafSheet.getSubimage(32, 0, 16, 16);
		leafSprites[5] = leafSheet.getSubimage(16, 0, 16, 16);
		
		brownLeaf = new Animation( 120, leafSprites);
		
		leafSprites = new BufferedImage[6];
		
		leafSheet = ImageIO.read(redLeafFile);
		leafSprites[0] = leafSheet.getSubimage(0, 0, 16, 16);
		leafSprites[1] = leafSheet.getSubimage(16, 0, 16, 16);
		leafSprites[2] = leafSheet.getSubimage(32, 0, 16, 16);
		leafSprites[3] = leafSheet.getSubimage(48, 0, 16, 16);
		leafSprites[4] = leafSheet.getSubimage(32, 0, 16, 16);
		leafSprites[5] = leafSheet.getSubimage(16, 0, 16, 16);
		
		redLeaf = new Animation( 120, leafSprites);
		
		leafSprites = new BufferedImage[6];
		
		leafSheet = ImageIO.read(yellowLeafFile);
		leafSprites[0] = leafSheet.getSubimage(0, 0, 16, 16);
		leafSprites[1] = leafSheet.getSubimage(16, 0, 16, 16);
		leafSprites[2] = leafSheet.getSubimage(32, 0, 16, 16);
		leafSprites[3] = leafSheet.getSubimage(48, 0, 16, 16);
		leafSprites[4] = leafSheet.getSubimage(32, 0, 16, 16);
		leafSprites[5] = leafSheet.getSubimage(16, 0, 16, 16);
		
		yellowLeaf = new Animation( 120, leafSprites);
		
		leafSprites = new BufferedImage[6];
		
		leafSheet = ImageIO.read(greenLeafFile);
		leafSprites[0] = leafSheet.getSubimage(0, 0, 16, 16);
		leafSprites[1] = leafSheet.getSubimage(16, 0, 16, 16);
		leafSprites[2] = leafSheet.getSubimage(32, 0, 16, 16);
		leafSprites[3] = leafSheet.getSubimage(48, 0, 16, 16);
		leafSprites[4] = leafSheet.getSubimage(32, 0, 16, 16);
		leafSprites[5] = leafSheet.getSubimage(16, 0, 16, 16);
		
		greenLeaf = new Animation( 120, leafSprites);
		
		// Each ghost sheet holds two 32x32 frames, so it must be at least 64x32.
		BufferedImage[] ghostSprites = new BufferedImage[2];
		
		BufferedImage ghostSheet = ImageIO.read(ghostOneFile);
		ghostSprites[0] = ghostSheet.getSubimage(0, 0, 32, 32);
		ghostSprites[1] = ghostSheet.getSubimage(32, 0, 32, 32);
		
		ghostOneRight = new Animation( 120, ghostSprites);
		
		ghostSprites = new BufferedImage[2];
		
		ghostSheet = ImageIO.read(ghostTwoFile);
		ghostSprites[0] = ghostSheet.getSubimage(0, 0, 32, 32);
		ghostSprites[1] = ghostSheet.getSubimage(32, 0, 32, 32);
		
		ghostTwoRight = new Animation( 120, ghostSprites);
		
		ghostSprites = new BufferedImage[2];
		
		ghostSheet = ImageIO.read(ghostThreeFile);
		ghostSprites[0] = ghostSheet.getSubimage(0, 0, 32, 32);
		ghostSprites[1] = ghostSheet.getSubimage(32, 0, 32, 32);
		
		ghostThreeRight = new Animation( 120, ghostSprites);
		ghostOneLeft = Utility.getHorizontalFlippedCopy(ghostOneRight);
		ghostTwoLeft = Utility.getHorizontalFlippedCopy(ghostTwoRight);
		ghostThreeLeft = Utility.getHorizontalFlippedCopy(ghostThreeRight);
		bubble = ImageIO.read(bubbleFile);
		blueRainSheet = ImageIO.read(blueRainFile);
		grayRainSheet = ImageIO.read(grayRainFile);
		
		// The flip is applied only for rightward rain, so the streak slant matches the sign of the
		// horizontal speed used when rain spawns in update.
		if (rainMovingRight) {
			blueRainSheet = Utility.getHorizontalFlippedCopy(blueRainSheet);
			grayRainSheet = Utility.getHorizontalFlippedCopy(grayRainSheet);
		}
		
		largeSnow = ImageIO.read(largeSnowFile);
		smallSnow = ImageIO.read(smallSnowFile);
	}
	
	/**
	 * Finds a particle file with the given name
	 * @param particleName
	 * 		Name of particle without file extension
	 * @return
	 * 		Graphics File for the particle
	 */
	private File getParticleFile( String particleName ) {
		// Example: "bubble" resolves to the absolute particles folder plus "/bubble.png".
		return new File(particleFolder.getAbsolutePath() + "/" + particleName + ".png");
	}
	
	@Override
	public void update(long timePassed) {
		// Removal goes through the iterator, so this loop itself never triggers a
		// ConcurrentModificationException.
		for (Iterator<Particle> iterator = this.eyeCandy.iterator(); iterator.hasNext();) {
			Particle particle = iterator.next();
			particle.update(timePassed);
			if (isOffScreen(particle))
				iterator.remove();
		}
		
		// Existing particles move on every call, but only about 5% of calls go on to spawn. The
		// spawn rate is therefore per call, not per unit of time passed.
		if (Math.random() > 0.05)
			return;
		
		Map map = GameLogic.currentMap;
		
		// With no map, nothing spawns, but the particles already present have still been updated
		// above.
		if (map == null)
			return;
		
		// Each value acts as a probability for one spawning pass: 0 never spawns and 1 or more
		// always does. Every key read below must be present in eyeCandyValues, because a missing
		// key gives null, which fails when unboxed.
		if (map.eyeCandyValues.get("cloud") > Math.random()) {
			BufferedImage image = Math.random() > 0.5 ? this.largeCloud : this.smallCloud;
			// The int cast below truncates the speed, so the horizontal speed is 1, 2 or 3.
			// Example: a random value of 0.8 gives 3.4, which becomes 3.
			double speed = 1 + Math.random()*3;
			int xLoc;
			
			if (Math.random() > 0.5) {
				// A rightward sprite starts with 2 pixels inside the left edge. A leftward one
				// starts past the right edge, but within the cull margin of isOffScreen, so it is
				// not removed before it arrives.
				xLoc = 2 - image.getWidth();
			} else {
				speed *= -1;
				xLoc = GameLogic.currentMap.MAP_WIDTH + image.getWidth() - 2;
			}
			
			Particle particle = new Particle(image, new ParticleLogic((int)speed, 0), xLoc, (float)(Math.random()*MAX_CLOUD_HEIGHT));
			this.eyeCandy.add(particle);
		}
		
		if (map.eyeCandyValues.get("fish") > Math.random()) {
			double speed = 1 + Math.random()*3;
			BufferedImage image;
			int xLoc;
			
			if (Math.random() > 0.5) {
				image = Math.random() > 0.5 ? this.lightFishRight : this.darkFishRight;
				xLoc = 2 - image.getWidth();
			} else {
				image = Math.random() > 0.5 ? this.lightFishLeft : this.darkFishLeft;
				speed *= -1;
				xLoc = GameLogic.currentMap.MAP_WIDTH + image.getWidth() - 2;
			}
			
			Particle particle = new Particle(image, new ParticleLogic((int)speed, 0), xLoc, (float)(Math.random()*MAX_FISH_HEIGHT));
			this.eyeCandy.add(particle);
		}
		
		if (map.eyeCandyValues.get("leaf") > Math.random()) {
			Animation animation;
			
			// Each test draws a fresh random number, so the odds are uneven: brown 25%, red 37.5%,
			// yellow 28.125% and green 9.375%.
			if (Math.random() > 0.75) {
				animation = this.brownLeaf;
			} else if (Math.random() > 0.5) {
				animation = this.redLeaf;
			} else if (Math.random() > 0.25) {
				animation = this.yellowLeaf;
			} else {
				animation = this.greenLeaf;
			}
			
			// Cloning gives the particle its own animation instead of the shared cached one.
			// Leaves start 16 pixels above the top edge at a random x.
			Particle particle = new AnimatedParticle((Animation)animation.clone(), new OscillationParticleLogic((float)(1 + Math.random()*3), 0.4f, (long)(1000 + (Math.random()*3000)), false), (float)(Math.random() * GameLogic.currentMap.MAP_WIDTH), -16);
			this.eyeCandy.add(particle);
		}
	
		if (map.eyeCandyValues.get("ghost") > Math.random()) {
			double speed = 1 + Math.random()*3;
			Animation animation;
			int xLoc;
			
			if (Math.random() > 0.5) {
				// As with leaves, each test uses a new random number, giving about 34%, 44% and
				// 22% for ghosts one, two and three.
				if (Math.random() > 0.66) {
					animation = this.ghostOneRight;
				} else if (Math.random() > 0.33) {
					animation = this.ghostTwoRight;
				} else {
					animation = this.ghostThreeRight;
				}
				
				xLoc = 2 - animation.getWidth();
			} else {
				if (Math.random() > 0.66) {
					animation = this.ghostOneLeft;
				} else if (Math.random() > 0.33) {
					animation = this.ghostTwoLeft;
				} else {
					animation = this.ghostThreeLeft;
				}
				
				speed *= -1;
				xLoc = GameLogic.currentMap.MAP_WIDTH + animation.getWidth() - 2;
			}
			
			Particle particle = new AnimatedParticle((Animation)animation.clone(), new ParticleLogic((int)speed, 0), xLoc, (float)(Math.random()*MAX_CLOUD_HEIGHT));
			this.eyeCandy.add(particle);
		}
		
		// Unlike the other kinds, rain is tested only against zero, so any positive value adds ten
		// drops on every spawning pass.
		if (map.eyeCandyValues.get("rain") > 0) {
			for (int i = 0; i < 10; i++) {
				BufferedImage image = Math.random() > 0.5 ? this.blueRainSheet : this.grayRainSheet;
				float xLoc;
				float yLoc;
				
				// Even-numbered drops enter along the top edge. Odd-numbered ones enter from the
				// side the rain blows from, at a random height, so the whole map fills rather than
				// just the top.
				if (i%2 == 0) {
					xLoc = (float)(Math.random() * GameLogic.currentMap.MAP_WIDTH);
					yLoc = -10;
				} else {
					if (this.rainMovingRight) {
						xLoc = -10;
					} else {
						xLoc = GameLogic.currentMap.MAP_WIDTH + 10;
					}
					
					yLoc = (float)(Math.random() * GameLogic.currentMap.MAP_HEIGHT);
				}
				
				// One of three 10x10 frames is picked, at x 0, 10 or 20, so each rain sheet must
				// be at least 30 pixels wide.
				Particle particle = new Particle(image.getSubimage(GameLogic.random.nextInt(3)*10, 0, 10, 10), new ParticleLogic(6*(this.rainMovingRight ? 1 : -1), 6), xLoc, yLoc);
				this.eyeCandy.add(particle);
			}
		}

		if (map.eyeCandyValues.get("bubble") > Math.random()) {
			// Bubbles start 16 pixels below the bottom edge.
			Particle particle = new Particle(this.bubble, new OscillationParticleLogic((float)(1 + Math.random()*3), -10, 100, false), (float)(Math.random() * GameLogic.currentMap.MAP_WIDTH), GameLogic.currentMap.MAP_HEIGHT + 16);
			this.eyeCandy.add(particle);
		}
		
		if (map.eyeCandyValues.get("snow") > Math.random()) {
			// Snow uses a wider, slower first argument range, from 0.1 to 2.1, than leaves, which
			// use 1 to 4.
			Particle particle = new Particle(Math.random() > 0.5 ? this.largeSnow : this.smallSnow, new OscillationParticleLogic((float)(0.1 + Math.random()*2), 0.4f, (long)(1000 + (Math.random()*3000)), false), (float)(Math.random() * GameLogic.currentMap.MAP_WIDTH), -16);
			this.eyeCandy.add(particle);
		}
	}
	
	
	/**
	 * A particle is off screen once it lies beyond the spawn positions by more than its own size.
	 */
	private boolean isOffScreen(Particle particle) {
		Map map = GameLogic.currentMap;
		// Without a map there are no bounds, so the particle is kept.
		if (map == null)
			return false;
		// The margin is the sprite size plus 16. Example: a 32-pixel-wide sprite is culled once x
		// < -48 or x > MAP_WIDTH + 48.
		int width = particle.getImage().getWidth(null) + 16, height = particle.getImage().getHeight(null) + 16;
		return particle.x < -width || particle.x > map.MAP_WIDTH + width || particle.y < -height || particle.y > map.MAP_HEIGHT + height;
	}
	
	public void drawEyeCandy(Graphics2D g2D) {
		Composite defaultComposite = g2D.getComposite();
		// SRC_ATOP at 0.75 alpha draws particles at 75% opacity, and only where the destination
		// already has coverage.
		g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.75f));
		
		try {
			// If the list changes during this loop, the exception ends it early, and the remaining
			// particles are skipped for this frame only.
			for (Particle particle : this.eyeCandy) {
				g2D.drawImage(particle.getImage(), (int)particle.x, (int)particle.y, null);
			}
		} catch (ConcurrentModificationException e) {
			//It's ok if during a periodic redraw a particle is drawn at the same time it is deleted. 
		} finally {
			// The composite is restored even after an exception, so later drawing with the same
			// Graphics2D is not left translucent.
			g2D.setComposite(defaultComposite);
		}
	}
}
