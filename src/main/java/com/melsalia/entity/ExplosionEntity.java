/*
 * A short-lived blast: an elliptical area 192 by 128 px centred on the middle of the spawner's
 * box, which kills entities of other teams that touch it and removes itself one second after
 * startTimer. The creator builds it, may move it with updateCoords, adds it to the game and calls
 * startTimer; the entity never moves on its own.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.entity.powerups.PowerUp;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public final class ExplosionEntity extends Entity
{
	private static final long serialVersionUID = -5303230779593774373L;
	
	/**
	 * Kills are credited to this entity, and its team is copied from it so its own side is spared.
	 */
	public Entity spawner;
	private transient Animation effectAnim;
	
	public static final long MAX_EXPLODE_TIME = 1000;
	public Ellipse2D.Float dieRadius;
	public static final float BLAST_RADIUS_X = 96;
	public static final float BLAST_RADIUS_Y = 64;
	public int entityWidth, entityHeight;
	
	public ExplosionEntity(int entityWidth, int entityHeight, Entity spawner)
	{
		// With a 28x38 box the left edge is spawnerX - (96 - 14) = spawnerX - 82, putting the
		// centre at spawnerX + 14, the middle of the box; integer division halves odd sizes
		// downward.
		super("explosion", spawner.entityX - (BLAST_RADIUS_X - (entityWidth / 2)), spawner.entityY - (BLAST_RADIUS_Y - (entityHeight / 2)), Team.UNALLIED);
		this.spawner = spawner;
		this.teamColor = spawner.teamColor;
		this.entityWidth = entityWidth;
		this.entityHeight = entityHeight;
		dieRadius = new Ellipse2D.Float(spawner.entityX - (BLAST_RADIUS_X - (entityWidth / 2)), spawner.entityY - (BLAST_RADIUS_Y - (entityHeight / 2)), 2 * BLAST_RADIUS_X, 2 * BLAST_RADIUS_Y);
		// The entity's bounds are the ellipse's bounding box, which matches the 192x128 frames.
		x = (int)dieRadius.x;
		y = (int)dieRadius.y;
		width = (int)dieRadius.width;
		height = (int)dieRadius.height;
	}
	
	public String getScriptCreateStatement()
	{
		// Refers to the spawner by its entityID rather than rebuilding it.
		return buildString(getClass().getSimpleName(), "(",
				Integer.toString(entityWidth),
				",",
				Integer.toString(entityHeight),
				",",
				"entities.get(",
				Integer.toString(spawner.entityID),
				"))");
	}
	
	protected void createSprites(String spriteFilename)
	{
		try
		{
			BufferedImage sprites = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/eyecandy/" + spriteFilename + ".png"));

			BufferedImage spritesheet[] = new BufferedImage[2];
			spritesheet[0] = sprites.getSubimage(0, 0, 192, 128);
			spritesheet[1] = sprites.getSubimage(192, 0, 192, 128);
			
			effectAnim = new Animation(100, spritesheet);
		}
		catch(Exception e){ e.printStackTrace(); }
	}
	
	protected void setTeamColor(Team teamColor){ }

	public void react(Interactive i, Direction direction)
	{
		// Power-ups and anything on the blast's team are skipped; the test uses the ellipse's
		// bounding rectangle, so an entity in a corner outside the ellipse still counts.
		if(i instanceof Entity && !(((Entity)i) instanceof PowerUp) && ((Entity)i).teamColor != teamColor)
		{
			if(((Entity)i).intersects(dieRadius.getBounds2D()))
			{
				GameLogic.gamemode.reportKill(spawner, (Entity)i);
				((Entity)i).die();
			}
		}
	}

	protected void updateMovement(long timePassed)
	{ }
	
	protected void updateImage(long timePassed)
	{
		effectAnim.update(timePassed);
		currentImage = effectAnim.getImage();
	}
	
	public void updateCoords(float newX, float newY)
	{
		// Moves only the position; the ellipse's size and the bounds width and height stay as
		// built.
		dieRadius.x = entityX = newX - (BLAST_RADIUS_X - (entityWidth / 2));
		dieRadius.y = entityY = newY - (BLAST_RADIUS_Y - (entityHeight / 2));
		x = (int)entityX;
		y = (int)entityY;
	}
	
	public void collisionLogic()
	{ }

	public void startTimer()
	{
		// Plays the explosion sound and schedules die after 1000 ms; until then the blast keeps
		// its area.
		SoundPlayer.playSound(Sound.EXPLODE);
		GameLogic.startDelayedAction(MAX_EXPLODE_TIME, new Runnable()
				{
					public void run()
					{
						die();
					}
				});
	}
	
	public void iTileBumpTop(){ }
}
