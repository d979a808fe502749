/*
 * A holdable box that sits still, can be carried, and becomes a projectile once thrown. Until
 * release runs, canMove and canDestruct stay false, so updateMovement applies only vertical motion
 * and react does nothing. release places the box beside the thrower, gives it speed and a
 * contact-kill collision type, and calls spawn. Each update applies gravity, friction, horizontal
 * wrap-around and a reset after falling off the map, and updateImage advances a four-frame
 * animation. Dying plays a break sound and scatters four fragment particles from the box's
 * corners.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.particle.AnimatedParticle;
import com.melsalia.particle.GravityParticleLogic;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.LayoutManager;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JMenu;

public class ThrowBox extends EditableEntity implements Holdable {

	private static final long serialVersionUID = -3018551080995481942L;
	
	/**
	 * Not serialized, so a deserialized instance has no animation until createSprites assigns one.
	 */
	private transient Animation sprite;
	/**
	 * Set true only by release; while false, react ignores every contact.
	 */
	public transient boolean canDestruct;
	
	/**
	 * While false, updateMovement leaves entityX unchanged, so a box that has not been thrown only
	 * moves vertically.
	 */
	public transient boolean canMove = false;

	public ThrowBox(float x, float y, boolean editorMode) {
		super("throwbox", x, y, editorMode);
		this.canDestruct = false;
	}

	@Override
	public String getScriptCreateStatement() {
		return buildString(getClass().getSimpleName(), "(",
				this.entityX, ",", this.entityY, ",", this.editorMode, ")");
	}

	@Override
	protected void createSprites(String spriteFilename) {
		try {
			BufferedImage spritesheet = ImageIO.read(new File(
					"res/gfx/packs/Default/mapobjects/"
					+ spriteFilename + ".png"));
			// Four 32x32 frames are taken left to right from the top row of the sheet.
			BufferedImage sprites[] = new BufferedImage[4];
			sprites[0] = spritesheet.getSubimage(0, 0, 32, 32);
			sprites[1] = spritesheet.getSubimage(32, 0, 32, 32);
			sprites[2] = spritesheet.getSubimage(64, 0, 32, 32);
			sprites[3] = spritesheet.getSubimage(96, 0, 32, 32);
			
			sprite = new Animation(190, sprites);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setTeamColor(Team teamColor){
		this.teamColor = teamColor;
	}
	
	@Override
	public void react(Interactive i, Direction d) {
		// Only a thrown box kills. An Entity on another team is reported to the game mode as this
		// box's kill and then dies; same-team entities and tiles are left alone.
		if(canDestruct){
			if(i instanceof Entity){
				if(teamColor != ((Entity)i).teamColor){
					GameLogic.gamemode.reportKill(this, (Entity)i);
					((Entity)i).die();
				}
			}
		}
	}

	@Override
	public void die() {
		// The particles are placed from this box's current position and image size before the
		// parent's death handling runs.
		createParticles();
		super.die();
	}

	@Override
	protected void updateMovement(long timePassed) {
		// Gravity adds 0.4 per update while airborne, capped at 18; starting from vspeed -3, the
		// cap is reached after 53 updates ((18+3)/0.4 = 52.5).
		if (!onGround) {
			vspeed += 0.4F;
		}

		if (vspeed > 18.0F) {
			vspeed = 18.0F;
		}

		// Friction pulls hspeed toward zero and clamps it there, so its sign never flips. It takes
		// off 0.2 per update on normal ground (3 reaches 0 in 15 updates) and 0.05 on slippery
		// ground or in the air (60 updates). The facing-right branch expects positive speed, the
		// other branch negative.
		if (onGround) {
			if (facingRight && hspeed != 0 && canMoveRight) {
				if (onSlippery)
					hspeed -= 0.05F;
				else
					hspeed -= 0.2F;
				if (hspeed < 0)
					hspeed = 0;
			} else if (hspeed != 0 && canMoveLeft) {
				if (onSlippery)
					hspeed += 0.05F;
				else
					hspeed += 0.2F;
				if (hspeed > 0)
					hspeed = 0;
			}
		} // End if on ground
		else {
			if (facingRight && hspeed != 0 && canMoveRight) {
				hspeed -= 0.05F;
				if (hspeed < 0)
					hspeed = 0;
			} else if (hspeed != 0 && canMoveLeft) {
				hspeed += 0.05F;
				if (hspeed > 0)
					hspeed = 0;
			}
		} // End if in air
		
		if(canMove){
			entityX += hspeed;
		}
		entityY += vspeed;

		// The int copies are taken before wrapping, so on an update that wraps they still hold the
		// unwrapped position.
		x = (int) entityX;
		y = (int) entityY;

		// Leaving either side brings the box back on the other side, shifted by one map width.
		if (entityX < 0) {
			entityX += GameLogic.currentMap.MAP_WIDTH;
		} else if (entityX > GameLogic.currentMap.MAP_WIDTH) {
			entityX -= GameLogic.currentMap.MAP_WIDTH;
		}

		// Falling below the map restarts the box just above the top edge.
		if(entityY > GameLogic.currentMap.MAP_HEIGHT){
			entityY = -32;
		}
	}

	@Override
	protected void updateImage(long timePassed) {
		sprite.update(timePassed);
		currentImage = sprite.getImage();
	}

	private void createParticles() {
		try {
			SoundPlayer.playSound(Sound.BREAK);
			BufferedImage brokeBlock = ImageIO.read(new File(
					"res/gfx/packs/" + MapScene.texturePackName
							+ "/particles/brokenbrickblock.png"));
			// The sheet holds four equal-width frames side by side; with i=1 the frames start at
			// offsets 0, width, 2*width and 3*width.
			int i = 1;
			int width = brokeBlock.getWidth() / 4;
			int height = brokeBlock.getHeight();
			Animation ani = new Animation(90, brokeBlock.getSubimage(0, 0,
					width, height), brokeBlock.getSubimage(width * i, 0, width,
					height), brokeBlock.getSubimage(width * (i + 1), 0, width,
					height), brokeBlock.getSubimage(width * (i + 2), 0, width,
					height));
			// Each particle gets its own clone of ani and is placed at one corner of this box's
			// image: top-left, top-right, bottom-right, then bottom-left. The first
			// GravityParticleLogic argument is negative for the left corners and positive for the
			// right ones; the second is -8 for the top pair and 0 for the bottom pair.
			AnimatedParticle p = new AnimatedParticle((Animation) ani.clone(),
					new GravityParticleLogic(-3, -8), (int) entityX,
					(int) entityY);
			p.addToMap();
			p = new AnimatedParticle(
					(Animation) ani.clone(),
					new GravityParticleLogic(3, -8),
					(int) entityX + getImage().getWidth() - width,
					(int) entityY);
			p.addToMap();
			p = new AnimatedParticle((Animation) ani.clone(),
					new GravityParticleLogic(3, 0),
					(int) entityX + getImage().getWidth() - width, (int) entityY
							+ getImage().getHeight() - height);
			p.addToMap();
			p = new AnimatedParticle((Animation) ani.clone(),
					new GravityParticleLogic(-3, 0), (int) entityX,
					(int) entityY + getImage().getHeight() - height);
			p.addToMap();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public BufferedImage getHeldImage() {
		return currentImage;
	}

	@Override
	public void release(Entity thrower) {
		//Figure out which way the entity is facing and throw this object that way.
		this.facingRight = thrower.facingRight;
		// The box starts 16 units ahead of the thrower in its facing direction, at the thrower's
		// height, with a speed of 3 sideways and -3 vertically.
		entityX = (thrower.facingRight) ? thrower.entityX + 16 : thrower.entityX - 16;
		entityY = thrower.entityY;
		hspeed = (thrower.facingRight) ? 3 : -3;
		vspeed = -3;
		
		// From here on the box kills on contact and moves sideways; spawn is called only after the
		// position and speeds are set.
		this.ctypes.add(CollisionType.CONTACT_DIE);
		this.canDestruct = true;
		this.canMove = true;
		
		spawn();
	}

	@Override
	protected JComponent[] setupComponents() {
		return null;
	}

	@Override
	protected JMenu[] getSettingsMenuOptions() {
		return null;
	}

	@Override
	protected LayoutManager getLayout() {
		return null;
	}
	
	@Override
	public Object clone(){
		// The copy gets only position and editorMode. canDestruct and canMove go back to false and
		// teamColor is not set here, so a clone of a thrown box does nothing on contact.
		ThrowBox t = new ThrowBox(entityX, entityY, this.editorMode);
		t.x = Math.round(this.entityX);
		t.y = Math.round(this.entityY);
		return t;
	}

	@Override
	public void iTileBumpTop() {
		// When iTileBumpTop fires, the box gets the same -3 vertical speed it is given when
		// thrown.
		vspeed = -3;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ThrowBox other = (ThrowBox) obj;
		if (canDestruct != other.canDestruct)
			return false;
		if (canMove != other.canMove)
			return false;
		// floatToIntBits compares exact bit patterns, so NaN matches NaN while 0.0 and -0.0
		// differ.
		if (java.lang.Float.floatToIntBits(entityX) != java.lang.Float.floatToIntBits(other.entityX))
			return false;
		if (java.lang.Float.floatToIntBits(entityY) != java.lang.Float.floatToIntBits(other.entityY))
			return false;
		return true;
	}

}
