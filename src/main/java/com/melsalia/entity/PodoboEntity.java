package com.melsalia.entity;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.SMWException;
import com.melsalia.SpriteColorModel;
import com.melsalia.Utility;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * A fireball that launches upward from below the map, turns back once it passes a random height,
 * and falls until it drops out below the map.
 */
public class PodoboEntity extends Entity {

	private static final long serialVersionUID = -8441593810234579593L;

	// Fields
	private transient BufferedImage normalSprite, flippedSprite;
	private float maxHeight;
	private boolean maxHeightReached;
	public Entity spawningEntity;
	
	public static final int MAX_HEIGHT_CONSTANT = 2;
	
	public PodoboEntity(Entity spawningEntity) {
		// Spawns at a random x in [0, MAP_WIDTH) and 32 px below the map bottom. A null spawner
		// gives Team.UNALLIED.
		super("podobo", (int)(GameLogic.random.nextDouble()*GameLogic.currentMap.MAP_WIDTH), 
				GameLogic.currentMap.MAP_HEIGHT+32, spawningEntity != null?spawningEntity.teamColor : Team.UNALLIED);
		
		this.spawningEntity = spawningEntity;
		// Random in [0, MAP_HEIGHT). It is doubled by MAX_HEIGHT_CONSTANT when checked, so a value
		// of 100 turns the podobo once entityY drops below 200.
		this.maxHeight = (float)(GameLogic.random.nextDouble()*GameLogic.currentMap.MAP_HEIGHT);
		
		this.maxHeightReached = false;
		this.hspeed = 0;
		// Negative vspeed moves up. The first tick lifts it from MAP_HEIGHT+32 to MAP_HEIGHT+14,
		// which keeps it clear of the death check in updateMovement.
		this.vspeed = -18f;
	}

	@Override
	public String getScriptCreateStatement() {
		return buildString(this.getClass().getSimpleName(), "(", "entities.get(", spawningEntity != null ? spawningEntity.entityID : -1, "))");
	}
	
	/**
	 * Automatically generated equals. Uses all the fields inherited from Entity, and calls Entity.equals
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (!(obj instanceof PodoboEntity)) return false;
		PodoboEntity other = (PodoboEntity) obj;
		if (java.lang.Float.floatToIntBits(maxHeight) != java.lang.Float.floatToIntBits(other.maxHeight)) return false;
		if (maxHeightReached != other.maxHeightReached) return false;
		if (spawningEntity == null) {
			if (other.spawningEntity != null) return false;
		} else if (!spawningEntity.equals(other.spawningEntity)) return false;
		return true;
	}
	
	@Override
	protected void createSprites(String spriteFilename) {
		try {
			normalSprite = ImageIO.read(new File("res/gfx/packs/"+MapScene.texturePackName+"/powerups/"+spriteFilename+".png"));
			flippedSprite = Utility.getVerticalFlippedCopy(normalSprite);
			teamColors = new SpriteColorModel(teamColor.colors, Color.RED, normalSprite, flippedSprite);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setTeamColor(Team teamColor) {
		try {
			float colorShift = 0;
			switch(teamColor) {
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
			// The default case has already returned, so colorShift is never 0 here.
			if(colorShift != 0) this.teamColors.shiftColor(colorShift, -1, -1, (byte) 0);
		} catch (SMWException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void react(Interactive i, Direction direction) {
		// Ignores anything that is not an Entity, and ignores its own spawner.
		if(!(i instanceof Entity) || (i instanceof Entity && ((Entity)i).equals(spawningEntity))) return;
		Entity e = (Entity)i;
		
		// Podobos from the same spawner pass through each other.
		if((e instanceof PodoboEntity && !((PodoboEntity)e).spawningEntity.equals(spawningEntity)) ||
				!(e instanceof PodoboEntity)) {
			// If we collided with a player, kill the player!
			if(e instanceof Player) {
				// A teammate or an invincible player leaves the podobo alive, because this returns
				// before die().
				if(((Player)e).teamColor == this.teamColor 
						|| ((Player)e).isInvincible()) return;
				
				GameLogic.gamemode.reportKill(spawningEntity, e);
				e.die();
			}
			
			// Otherwise (we collided with a Koopa, Goomba, or an enemy podobo), kill ourselves
			this.die();
		}
	}
	
	@Override
	public void collisionLogic() {}
	@Override
	public void iTileBumpTop() {}
	
	@Override
	public void update(long timePassed) {
		// Check if we have reached our maximum height
		if(!maxHeightReached && entityY < maxHeight*MAX_HEIGHT_CONSTANT)
			maxHeightReached = true;
		
		super.update(timePassed);
	}
	
	@Override
	protected void updateMovement(long timePassed) {
		// If we have reached our maximum height, start going down
		if(maxHeightReached)
			vspeed += .4f;
		
		// Once the apex is passed, speed grows 0.4 per tick and is capped at the launch speed of
		// 18.
		if(vspeed > 18f)
			vspeed = 18f;
		
		entityX += hspeed;
		entityY += vspeed;
		
		x = (int)entityX;
		y = (int)entityY;
		
		if(entityX < 0) {
			// Podobos respawn at the other side of the map if they go out of bounds.
			entityX += GameLogic.currentMap.MAP_WIDTH;
		} else if(entityX > GameLogic.currentMap.MAP_WIDTH) {
			entityX -= GameLogic.currentMap.MAP_WIDTH;
		}
		
		// Death depth is MAP_HEIGHT+31, one pixel above the spawn depth.
		if(entityY > GameLogic.currentMap.MAP_HEIGHT+31)
			this.die();
	}
	
	@Override
	protected void updateImage(long timePassed) {
		// Flip the sprite upside down (if this sounds like a bad idea, you should see the sprite sheets...)
		currentImage = vspeed > 0?
				flippedSprite : normalSprite;
	}
}
