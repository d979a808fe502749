/*
 * Base for animated map tiles that react when hit: a bump nudges the tile's pixel position out and
 * back and plays a sound, and a breaking hit also spawns four fragments. Each tile keeps a grid
 * cell (mapRelX, mapRelY) and a pixel position (mapX, mapY), which starts at the cell times 32 and
 * snaps back there when a bump ends. Two flags step the bump from idle to phase one, phase two and
 * back to idle, and update drives whichever timer is active. The animation and timers are
 * transient and are rebuilt after deserialization. Removing a tile from the map puts its hidden
 * physical tile back in that cell.
 */
package com.melsalia.map;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.SMWException;
import com.melsalia.UnthreadedTimer;
import com.melsalia.Updatable;
import com.melsalia.graphics.TileFX;
import com.melsalia.particle.AnimatedParticle;
import com.melsalia.particle.GravityParticleLogic;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

import javax.imageio.ImageIO;

public abstract class InteractiveTile extends GraphicTile implements Serializable, Cloneable, Interactive, Updatable
{
	private static final long serialVersionUID = 599616620754461040L;

	/**
	 * Built from the four full interactive tileset images; stays null if any read fails.
	 */
	public final static transient Animation tileset = createInteractiveTileset();
	public transient Animation tile;

	/**
	 * Pixel offsets of this tile's frame inside the interactive tileset images (see readObject).
	 */
	protected int x, y;
	/**
	 * Pixel position, set to the grid cell times 32 by setMapRelCoords and shifted during a bump.
	 */
	public float mapX, mapY;
	public float platOffsetX, platOffsetY;
	protected int mapRelX, mapRelY;

	protected transient UnthreadedTimer bumpOneTimer;
	protected transient UnthreadedTimer bumpTwoTimer;
	public final transient long BUMP_DISTANCE = 4;

	public transient boolean bumpedUp, bumpedDown, bumpedLeft, bumpedRight;
	/**
	 * Both false means idle, one true means the outward timer runs, two true means the return
	 * timer runs; reactBump starts a bump only when both are false.
	 */
	protected transient boolean canUpdateBumpOne, canUpdateBumpTwo;
	protected PhysicalTile hiddenPTile;

	public TileFX tileFX;

	/**
	 * Null if the image cannot be read.
	 */
	protected final static transient BufferedImage DISABLED_BLOCK = disabledBlock();

	public InteractiveTile(Animation tile, int x, int y)
	{
		this.tile = tile;
		this.x = x;
		this.y = y;
		platOffsetX = 0;
		platOffsetY = 0;
		setupTimers();
		bumpedRight = false;
		bumpedLeft = false;
		bumpedDown = false;
		bumpedUp = false;
		mapX = 0;
		mapY = 0;
		hiddenPTile = null;
	}

	protected static BufferedImage disabledBlock()
	{
		try
		{
			return ImageIO.read(new File("res/gfx/packs/Default/blocks/itemblockused.png"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Both timers are transient, so this runs from the constructor and again from readObject.
	 */
	protected void setupTimers()
	{
		bumpOneTimer = new UnthreadedTimer(64)
		{
			public void update(long timePassed)
			{
				super.update(timePassed);
				// Moves one pixel per update call, not per unit of time, so the distance travelled
				// depends on how many updates fall within the timer.
				if (bumpedUp)
					mapY -= 1;
				else if (bumpedDown)
					mapY += 1;
				else if (bumpedLeft)
					mapX -= 1;
				else if (bumpedRight)
					mapX += 1;
			}

			public void end()
			{
				// Hands over to the return phase.
				canUpdateBumpOne = false;
				canUpdateBumpTwo = true;
				reset();
			}
		};

		bumpTwoTimer = new UnthreadedTimer(64)
		{
			public void update(long timePassed)
			{
				super.update(timePassed);

				if (bumpedUp)
					mapY += 1;
				else if (bumpedDown)
					mapY -= 1;
				else if (bumpedLeft)
					mapX += 1;
				else if (bumpedRight)
					mapX -= 1;
			}

			public void end()
			{
				// Snapping to the grid position removes any drift left when the two phases take
				// unequal steps; cell (3, 5) returns to (96, 160).
				mapY = mapRelY * 32;
				mapX = mapRelX * 32;
				// Only one direction flag is ever set, because reactBump sets exactly one and only
				// while idle.
				if (bumpedUp)
					bumpedUp = false;
				else if (bumpedDown)
					bumpedDown = false;
				else if (bumpedLeft)
					bumpedLeft = false;
				else if (bumpedRight)
					bumpedRight = false;
				canUpdateBumpOne = false;
				canUpdateBumpTwo = false;
				reset();
			}
		};
	}

	public void setMapRelCoords(int mapRelX, int mapRelY)
	{
		this.mapRelX = mapRelX;
		this.mapRelY = mapRelY;
		mapY = mapRelY * 32;
		mapX = mapRelX * 32;
	}

	public int getMapRelX()
	{
		return mapRelX;
	}

	public int getMapRelY()
	{
		return mapRelY;
	}

	public PhysicalTile getHiddenPTile()
	{
		return hiddenPTile;
	}

	public void setHiddenPTile(PhysicalTile hiddenPTile)
	{
		this.hiddenPTile = hiddenPTile;
	}

	protected void reactBump(Direction direction)
	{
		reactBump(direction, false, 0);
	}

	/**
	 * Ignored while a bump is running, so hits during the animation neither restart it nor replay
	 * the sound. When broken is true, particles picks the fragment sheet (0 to 4).
	 */
	protected void reactBump(Direction direction, boolean broken, int particles)
	{
		if (!canUpdateBumpOne && !canUpdateBumpTwo)
		{
			switch (direction)
			{
				case UP:
					bumpedUp = true;
					break;
				case DOWN:
					bumpedDown = true;
					break;
				case LEFT:
					bumpedLeft = true;
					break;
				case RIGHT:
					bumpedRight = true;
					break;
			}
			
			if (broken)
				SoundPlayer.playSound(Sound.BREAK);
			else
				SoundPlayer.playSound(Sound.BUMP);

			canUpdateBumpOne = true;
			canUpdateBumpTwo = false;
			
			if(broken){
				createParticles(particles);
			}
		}
	}

	/**
	 * The animation advances on every call; at most one bump timer advances, chosen by the phase
	 * flags.
	 */
	public void update(long timePassed)
	{
		updateImage(timePassed);
		if (canUpdateBumpOne)
			bumpOneTimer.update(timePassed);
		else if (canUpdateBumpTwo)
			bumpTwoTimer.update(timePassed);
	}
	
	public final void updateImage(long timePassed)
	{
		tile.update(timePassed);
	}

	private static Animation createInteractiveTileset()
	{
		Animation animation = null;

		try
		{
			BufferedImage[] tilesets = new BufferedImage[4];
			for (int i = 0; i < 4; i++)
			{
				tilesets[i] = ImageIO.read(new File("res/gfx/tilesets/interactive/" + (i + 1) + ".png"));
			}

			animation = new Animation(190, tilesets);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return animation;
	}

	/**
	 * Clears this tile's slot in the current map and puts the hidden physical tile, possibly null,
	 * into the active physical grid at the same cell.
	 */
	public void removeSelfFromMap()
	{
		GameLogic.currentMap.iTiles[mapRelX][mapRelY] = null;
		GameLogic.usePTiles[mapRelX][mapRelY] = hiddenPTile;
	}

	/**
	 * readObject reads these back in the same order; platform offsets and bump state are not
	 * saved, so they come back as zero and false.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeInt(x);
		out.writeInt(y);

		out.writeInt(mapRelX);
		out.writeInt(mapRelY);

		out.writeFloat(mapX);
		out.writeFloat(mapY);

		out.writeObject(hiddenPTile);

		out.writeObject(tileFX);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException, SMWException
	{
		x = in.readInt();
		y = in.readInt();

		mapRelX = in.readInt();
		mapRelY = in.readInt();

		mapX = in.readFloat();
		mapY = in.readFloat();

		hiddenPTile = (PhysicalTile) in.readObject();

		try
		{
			tileFX = (TileFX) in.readObject();
		}
		catch (OptionalDataException e)
		{

		}

		BufferedImage[] tilesets = new BufferedImage[4];
		for (int i = 0; i < 4; i++)
		{
			// Unlike ImageTile, x and y are used directly as pixel offsets here: x=64 cuts the
			// column that starts at pixel 64.
			tilesets[i] = ImageIO.read(new File("res/gfx/tilesets/interactive/" + (i + 1) + ".png")).getSubimage(x, y, 32, 32);
		}
		tile = new Animation(190, tilesets);

		setupTimers();
	}

	private void createParticles(int particles){
		try{
			String[] particleFile = {"brokenbrickblock.png", "brokenblueblock.png", "brokengrayblock.png", "brokenredblock.png", "brokenyellowblock.png"};
			int[] particleFrames = {4,6,6,6,4};
			
			BufferedImage brokeBlock = ImageIO.read(new File("res/gfx/packs/"+MapScene.texturePackName+"/particles/" + particleFile[particles]));

			// The sheet width is split evenly by the frame count, so a 128-pixel sheet with 4
			// frames gives 32-pixel frames; an index outside 0 to 4 throws and is caught below.
			int width = brokeBlock.getWidth() / particleFrames[particles];
			int height = brokeBlock.getHeight();

			// The constructor takes the first two frames, and the loop appends the rest.
			Animation ani = new Animation(90, brokeBlock.getSubimage(0, 0, width, height), brokeBlock.getSubimage(width * 1, 0, width, height));
			for(int curframe = 2; curframe<particleFrames[particles];curframe++){
				ani.addFrame(brokeBlock.getSubimage(width * curframe, 0, width, height));
			}
			
			// The four fragments start at the tile's corners, each moved in by one frame size so
			// it sits inside the tile. The sign of the first argument matches the side (negative
			// on the left, positive on the right), and the top pair gets -8 as the second
			// argument. Each fragment gets its own animation clone, so they animate independently.
			AnimatedParticle p = new AnimatedParticle((Animation) ani.clone(), new GravityParticleLogic(-3,-8), (int)mapX, (int)mapY);
			p.addToMap();
			p = new AnimatedParticle((Animation) ani.clone(), new GravityParticleLogic(3,-8), (int)mapX+getImage().getWidth()-width, (int)mapY);
			p.addToMap();
			p = new AnimatedParticle((Animation) ani.clone(), new GravityParticleLogic(3,0), (int)mapX+getImage().getWidth()-width, (int)mapY+getImage().getHeight()-height);
			p.addToMap();
			p = new AnimatedParticle((Animation) ani.clone(), new GravityParticleLogic(-3,0), (int)mapX, (int)mapY+getImage().getHeight()-height);
			p.addToMap();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public abstract Object clone();

	/**
	 * Does nothing at this level.
	 */
	public void setSetting(int index, int value)
	{

	}

	public BufferedImage getImage()
	{
		if(tileFX != null)
			return tileFX.alterImage(tile.getImage(), tile.getCurrentIndex(), -1);
		else return tile.getImage();
	}

	public String toString()
	{
		return "Map X: " + mapX + ", Map Y: " + mapY + ", Rel X: " + mapRelX + ", Rel Y: " + mapRelY;
	}
}
