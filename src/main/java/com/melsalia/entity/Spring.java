/*
 * Throwable, map-editable spring that launches entities landing on it from the DOWN direction and
 * blocks them on its other sides. It has a green or orange look, kept in the serialized color
 * field and chosen in the editor menu or through the int constructor. The static GREEN and ORANGE
 * ints index the sprite and animation arrays for both looks, which createSprites fills together. A
 * bounce sets the transient bouncing flag, and updateImage plays the matching animation once
 * before returning to the idle frame.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * The spring
 * 
 * Jumps really high
 *
 */
public class Spring extends EditableEntity implements Holdable
{
	private static final long serialVersionUID = -1811012890921999582L;
	
	/**
	 * Array indices and script values for the two colors; getScriptCreateStatement writes these so
	 * the int constructor can rebuild the same color.
	 */
	public static int GREEN = 0;
	public static int ORANGE = 1;
	
	private SpringColor color = SpringColor.GREEN;
	
	private transient boolean bouncing = false; //don't serialize
	
	public transient Animation bounceAnim[]; //don't serialize
	
	/**
	 * Holds index 0 of each color's strip, used as both the idle and the held image.
	 */
	public transient BufferedImage sprites[]; 
	
	public Spring(float entityX, float entityY, boolean editorMode)
	{
		super("greenspring", entityX, entityY, editorMode);
	}
	
	public Spring(float entityX, float entityY, int color)
	{
		this(entityX, entityY, false);
		// Only 1 selects orange; any other value leaves the default green.
		if (color == 1)
		{
			setOrange();
		}
	}
	
	@Override
	public String getScriptCreateStatement()
	{
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ",", 
				(color == SpringColor.ORANGE ? ORANGE : GREEN), ")");
	}
	
	@Override
	protected void createSprites(String spriteFilename)
	{
		try
		{
			BufferedImage spritesGreen[] = new BufferedImage[4];
			// The green strip comes from spriteFilename but the orange one always comes from
			// orangespring.png, so both looks are loaded whatever the current color.
			BufferedImage green = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/mapobjects/" 
					+ spriteFilename + ".png"));
			spritesGreen[0] = green.getSubimage(0, 0, 32, 32);
			spritesGreen[1] = green.getSubimage(32, 0, 32, 32);
			spritesGreen[2] = green.getSubimage(64, 0, 32, 32);
			spritesGreen[3] = green.getSubimage(96, 0, 32, 32);
			
			BufferedImage spritesOrange[] = new BufferedImage[4];
			BufferedImage orange = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/mapobjects/"
					+ "orangespring.png"));
			spritesOrange[0] = orange.getSubimage(0, 0, 32, 32);
			spritesOrange[1] = orange.getSubimage(32, 0, 32, 32);
			spritesOrange[2] = orange.getSubimage(64, 0, 32, 32);
			spritesOrange[3] = orange.getSubimage(96, 0, 32, 32);
			
			sprites = new BufferedImage[2];
			
			sprites[GREEN] = spritesGreen[0];
			sprites[ORANGE] = spritesOrange[0];
			
			bounceAnim = new Animation[2];
			
			bounceAnim[GREEN] = new Animation(80, spritesGreen);
			bounceAnim[ORANGE] = new Animation(80, spritesOrange);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void react(Interactive i, Direction direction)
	{
		if (i instanceof Entity)
		{
			Entity e = (Entity)i;
			// Any Player landing plays the bump sound; the spring sound and jump boost below are
			// added only when the player has not already jumped.
			if (i instanceof Player && direction == Direction.DOWN)
			{
				SoundPlayer.playSound(Sound.BUMP);
			}
			switch (direction)
			{
			case DOWN:
				// Launches at -6 and clears onGround so the entity is treated as airborne.
				e.vspeed = -6.0f;
				e.onGround = false;
				// Sets airTime to 192 and marks the jump as used, so a second DOWN contact before
				// alreadyJumped is cleared again gives only the -6 launch.
				if (e instanceof Player && !((Player)e).alreadyJumped)
				{
					SoundPlayer.playSound(Sound.SPRING);
					((Player)e).airTime = 192;
					((Player)e).alreadyJumped = true;
				}
				bouncing = true;
				break;
			case LEFT:
				if (e.facingRight)
				{
					e.canMoveRight = false;
				}
				break;
			case RIGHT:
				if (!e.facingRight)
				{
					e.canMoveLeft = false;
				}
				break;
			case UP:
				e.canMoveUp = false;
				break;
			}
		}
	}
	
	@Override
	protected void updateMovement(long timePassed)
	{
		if (!onGround) vspeed += 0.4f;
		if (vspeed > 18.0f) vspeed = 18.0f;
		// Same friction as the spike: 0.2 per tick on normal ground and 0.05 on slippery ground or
		// in the air, clamped so hspeed stops at zero instead of changing sign.
		if (onGround)
		{
			if (facingRight && hspeed != 0 && canMoveRight)
			{
				if (onSlippery)
				{
					hspeed -= 0.05f;
				}
				else
				{
					hspeed -= 0.2f;
				}
				if (hspeed < 0)
				{
					hspeed = 0;
				}
			}
			else if (hspeed != 0 && canMoveLeft)
			{
				if (onSlippery)
				{
					hspeed += 0.05f;
				}
				else
				{
					hspeed += 0.2f;
				}
				if (hspeed > 0)
				{
					hspeed = 0;
				}
			}
		}
		else
		{
			if (facingRight && hspeed != 0 && canMoveRight)
			{
				hspeed -= 0.05f;
				if (hspeed < 0)
				{
					hspeed = 0;
				}
			}
			else if (hspeed != 0 && canMoveLeft)
			{
				hspeed += 0.05f;
				if (hspeed > 0)
				{
					hspeed = 0;
				}
			}
		}
		entityX += hspeed;
		entityY += vspeed;
		x = (int)entityX;
		y = (int)entityY;
		if (entityX < 0)
		{
			entityX += GameLogic.currentMap.MAP_WIDTH;
		}
		else if (entityX > GameLogic.currentMap.MAP_WIDTH)
		{
			entityX -= GameLogic.currentMap.MAP_WIDTH;
		}
		if (entityY > GameLogic.currentMap.MAP_HEIGHT)
		{
			entityY = -32;
		}
	}
	
	@Override
	protected void updateImage(long timePassed)
	{
		// Each color plays its own bounce strip until its first cycle completes and then shows the
		// idle frame; the strip is reset on every non-bouncing tick.
		switch (color)
		{
		case GREEN:
			if (bouncing)
			{
				bounceAnim[GREEN].update(timePassed);
				if (bounceAnim[GREEN].firstCycleCompleted())
				{
					bouncing = false;
				}
				currentImage = bounceAnim[GREEN].getImage();
			}
			else
			{
				bounceAnim[GREEN].reset();
				currentImage = sprites[GREEN];
			}
			break;
		case ORANGE:
			if (bouncing)
			{
				bounceAnim[ORANGE].update(timePassed);
				if (bounceAnim[ORANGE].firstCycleCompleted())
				{
					bouncing = false;
				}
				currentImage = bounceAnim[ORANGE].getImage();
			}
			else
			{
				bounceAnim[ORANGE].reset();
				currentImage = sprites[ORANGE];
			}
			break;
		}
	}
	
	@Override
	public BufferedImage getHeldImage()
	{
		switch (color)
		{
		case GREEN:
			return sprites[GREEN];
		case ORANGE:
			return sprites[ORANGE];
		}
		return null;
	}
	
	@Override
	public void release(Entity thrower)
	{
		facingRight = thrower.facingRight;
		entityX = thrower.facingRight ? thrower.entityX + 16 : thrower.entityX - 16;
		entityY = thrower.entityY;
		hspeed = thrower.facingRight ? 3 : -3;
		vspeed = -3;
		spawn();
	}
	
	@Override
	protected JComponent[] setupComponents()
	{
		return null;
	}
	
	@Override
	protected JMenu[] getSettingsMenuOptions()
	{
		// The radio buttons write color directly when picked, and the ButtonGroup keeps only one
		// selected. The current color is preselected so the menu opens showing it.
		JMenu[] toReturn = new JMenu[1];
		JMenu menu = new JMenu("Spring Type");
		ButtonGroup group = new ButtonGroup();
		
		JRadioButtonMenuItem greenButton = new JRadioButtonMenuItem("Green");
		greenButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				color = SpringColor.GREEN;
			}
		});
		group.add(greenButton);
		menu.add(greenButton);
		
		JRadioButtonMenuItem orangeButton = new JRadioButtonMenuItem("Orange");
		orangeButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				color = SpringColor.ORANGE;
			}
		});
		group.add(orangeButton);
		menu.add(orangeButton);
		
		switch (color)
		{
		case GREEN:
			greenButton.setSelected(true);
			break;
		case ORANGE:
			orangeButton.setSelected(true);
			break;
		}
		
		menu.validate();
		toReturn[0] = menu;
		return toReturn;
	}
	
	@Override
	protected LayoutManager getLayout()
	{
		return null;
	}
	
	@Override
	public Object clone()
	{
		Spring s = new Spring(entityX, entityY, editorMode);
		s.x = Math.round(entityX);
		s.y = Math.round(entityY);
		// Color has to be copied explicitly because the copy is built with the boolean
		// constructor, which starts green.
		s.color = this.color;
		return s;
	}
	
	@Override
	public void iTileBumpTop()
	{
		vspeed = -3.0f;
	}
	
	/**
	 * Returns this so the call can be chained after construction.
	 */
	public Spring setOrange()
	{
		color = SpringColor.ORANGE;
		return this;
	}
	
	protected enum SpringColor
	{
		GREEN,
		ORANGE;
	}
}
