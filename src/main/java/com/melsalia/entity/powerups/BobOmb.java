package com.melsalia.entity.powerups;

import com.melsalia.Animation;
import com.melsalia.GameLogic;
import com.melsalia.SMWException;
import com.melsalia.SpriteColorModel;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.entity.ExplosionEntity;
import com.melsalia.entity.Player;
import com.melsalia.entity.Team;
import com.melsalia.sound.Sound;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The bob-omb power-up. Its sprites are recolored according to its team.
 */
public class BobOmb extends PowerUp
{
	/** Automatically generated UID. */
	private static final long serialVersionUID = -4733866775765887373L;

	/**
	 * An array of sprite images from the spritesheet, for convenience,
	 * mostly to initialize walking animations.
	 */
	public transient BufferedImage[] sprites;

	/** The bob-omb's walking-right animation. */
	public transient Animation walkingRight;

	/** The bob-omb's walking-left animation. */
	public transient Animation walkingLeft;

	/**
	 * Constructs a new bob-omb with a default sprite animation at the
	 * specified x and y position.
	 */
	public BobOmb(float x, float y, Team teamColor)
	{
		super("bobomb", x, y, Sound.COLLECT);
		// Sprites must be loaded first, because setTeamColor recolors through teamColors, which
		// getSprites creates.
		getSprites();
		
		this.teamColor = teamColor;
		setTeamColor(teamColor);
	}

	/** {@inheritDoc} */
	@Override public String getScriptCreateStatement()
	{
		// tc stays null when the bob-omb has no team.
		String tc = null;
		if (teamColor != null) tc = "Team." + teamColor.name();
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ",", tc, ")");
	}

	/** {@inheritDoc} */
	@Override protected void setTeamColor(Team teamColor)
	{
		try
		{
			float colorShift = 0f;
			// Only GREEN, YELLOW and BLUE shift the hue; any other team returns early and keeps
			// the sprites as loaded.
			switch (teamColor)
			{
				case GREEN: colorShift = 0.3f; break;
				case YELLOW: colorShift = 0.15f; break;
				case BLUE: colorShift = -0.3f; break;
				default: return;
			}
			if (colorShift != 0f)
			{
				teamColors.shiftColor(colorShift, -1.0f, -1.0f, (byte)0x00);
			}
		}
		catch (SMWException ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * (Internal) Grabs sprites with which to animate the bob-omb.
	 */
	private void getSprites()
	{
		try
		{
			// Always reads from the Default pack, whatever MapScene.texturePackName holds.
			BufferedImage spritesheet = ImageIO.read(new File("res/gfx/packs/Default/modeskins/bobomb.png"));
			sprites = new BufferedImage[10];

			// Six 32x32 frames from the top row; 6 to 9 mirror 0 to 3, and only 0, 1, 6 and 7 feed
			// the walking animations.
			sprites[0] = spritesheet.getSubimage(0, 0, 32, 32);
			sprites[1] = spritesheet.getSubimage(32, 0, 32, 32);
			sprites[2] = spritesheet.getSubimage(64, 0, 32, 32);
			sprites[3] = spritesheet.getSubimage(96, 0, 32, 32);
			sprites[4] = spritesheet.getSubimage(128, 0, 32, 32);
			sprites[5] = spritesheet.getSubimage(160, 0, 32, 32);

			sprites[6] = Utility.getHorizontalFlippedCopy(sprites[0]);
			sprites[7] = Utility.getHorizontalFlippedCopy(sprites[1]);
			sprites[8] = Utility.getHorizontalFlippedCopy(sprites[2]);
			sprites[9] = Utility.getHorizontalFlippedCopy(sprites[3]);

			teamColors = new SpriteColorModel(teamColor.colors, Color.RED, sprites);

			walkingRight = new Animation(80, sprites[0], sprites[1]);
			walkingLeft = new Animation(80, sprites[6], sprites[7]);
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Makes this bob-omb explode by spawning an explosion entity for the
	 * spawner and starting its timer, then clears the spawner's current item.
	 * 
	 * @param spawner The player that used this bob-omb.
	 */
	public void explode(Entity spawner)
	{
		// spawner must be a Player, or the cast below throws ClassCastException after the
		// explosion has already been added and started.
		ExplosionEntity e = new ExplosionEntity(32, 32, spawner);
		GameLogic.addEntity(e);
		e.startTimer();
		((Player)spawner).setCurrentItem(null);
	}

	/** {@inheritDoc} */
	@Override public String toString()
	{
		return "Bob-Omb";
	}

	/** {@inheritDoc} */
	@Override public Object clone()
	{
		// Built from the integer x and y, so any fraction of entityX and entityY is lost.
		return new BobOmb(x, y, teamColor);
	}
}
