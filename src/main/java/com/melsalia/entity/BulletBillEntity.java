/*
 * A bullet bill that flies at constant hspeed and vspeed, dies once 32 px past either side of the
 * map, and wraps to y -32 when it falls below the bottom. One constructor sends a team bill in
 * from a map edge. That bill is built with launching set, so it never spawns copies. The other
 * constructor places a bill in the level editor. On its first move it starts a delayed action that
 * adds a copy at the same launch point, and that copy repeats the process. Editor sliders and a
 * direction menu set speed, frequency and facing. The network update appends one facing byte.
 */
package com.melsalia.entity;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.Utility;
import com.melsalia.entity.powerups.PowerUp;
import com.melsalia.map.Map;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BulletBillEntity extends EditableEntity 
{
	private static final long serialVersionUID = 7395619552850752908L;

	/**
	 * Frequency slider bounds, in the same ms units as frequency.
	 */
	public static final int FREQUENCY_MIN = 1000;
	public static final int FREQUENCY_MAX = 10000;
	/**
	 * Marker drawn by drawPath; only the editor-placement constructor loads it.
	 */
	public transient BufferedImage pathPoint;
	
	/**
	 * Bounds for the speed slider's magnitude; the sign comes from facing.
	 */
	public static final int MIN_HSPEED = 1;
	public static final int MAX_HSPEED = 10;
	
	private transient BufferedImage facingLeftSprite;
	private transient BufferedImage facingRightSprite;
	
	private transient JSlider frequencySlider;
	private transient JSlider speedSlider;
	
	private long frequency;//how often (in ms) the bullet bill will launch
	//whether the launch timer is running; power-up bills never launch more
	private transient boolean launching;
	//base entity update bytes plus one byte for the facing direction
	protected final int networkBytes = 23 + 1;
	
	//Creates a bullet bill entering from the given side at a random height
	public BulletBillEntity(Team teamColor, boolean facingRight) 
	{
		// A bill facing right starts at x -31 and one facing left at MAP_WIDTH + 31, one pixel
		// inside the ±32 death bounds; y is random in [0, MAP_HEIGHT).
		super("bulletbill", (facingRight ? -31 : (GameLogic.currentMap.MAP_WIDTH + 31)), (int)(GameLogic.random.nextDouble()*GameLogic.currentMap.MAP_HEIGHT), false);
		
		this.facingRight = facingRight;
		currentImage = facingRight ? facingRightSprite : facingLeftSprite;
		// Set here, because the Entity constructor's setTeamColor is a no-op for editable entities.
		this.teamColor = teamColor;
		launching = true;
		hspeed = facingRight ? 3 : -3;
		vspeed = 0f;
	}
	
	@Override
	public String getScriptCreateStatement() 
	{
		// Only team and facing are recorded, so a replayed bill gets a new random height.
		return buildString(this.getClass().getSimpleName(), "(", this.teamColor, ",", this.facingRight, ")");
	}
	
	public BulletBillEntity(float entityX, float entityY, boolean editorMode) 
	{
		super("bulletbill", entityX, entityY, editorMode);
		
		// The sound is skipped in editor mode.
		if(!editorMode)
		{
			SoundPlayer.playSound(Sound.LAUNCH);
		}
		
		facingRight = true;
		currentImage = facingRightSprite;
		hspeed = 5;
		vspeed = 0f;
		// The team constructor never sets frequency, which is harmless because that bill never
		// launches copies.
		frequency = 5000;//launches every 5 seconds by default
		
		try {
			pathPoint = ImageIO.read(new File("res/gfx/leveleditor/pathpoint.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void initializeTimer()
	{
		// This is a one-shot delay, but the copy it launches starts its own timer when it first
		// moves. So launches chain every frequency ms, all from where this bill was launched.
		final float launchX = entityX, launchY = entityY;
		// launchX and launchY are captured when the timer starts, so the copy appears where this
		// bill first moved, not where it is when the timer fires.
		GameLogic.startDelayedAction(frequency, new Runnable() 
		{	
			@Override
			public void run() 
			{
				GameLogic.addMapEntity(getNew(launchX, launchY));
			}
		});
	}
	
	private void setFacingRight(boolean facingRight)
	{
		this.facingRight = facingRight;
		this.currentImage = this.facingRight ? facingRightSprite : facingLeftSprite;
		// Keeps the speed's magnitude and only flips its sign: hspeed 5 set to face left becomes
		// -5.
		hspeed = this.facingRight ? Math.abs(hspeed) : -Math.abs(hspeed);
	}
	
	@Override
	protected void createSprites(String spriteFilename) 
	{
		try {
			facingLeftSprite = ImageIO.read(new File ("res/gfx/packs/" + MapScene.texturePackName + "/powerups/" + spriteFilename + ".png"));
			// The file's image faces left, and the right sprite is its mirror. On IOException both
			// stay null.
			facingRightSprite = Utility.getHorizontalFlippedCopy(facingLeftSprite);
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	public void react(Interactive i, Direction direction) 
	{
		// Power-ups never interact with bullet bills.
		if(i instanceof PowerUp) return;
		
		// Only entities of another team react. An entity contacting from the DOWN direction
		// bounces up with vspeed -3; any other direction kills it. The bill dies in both cases.
		if(i instanceof Entity && !((Entity)i).teamColor.equals(this.teamColor))
		{
			Entity e = (Entity)i;
			
			if(direction != Direction.DOWN)
			{
				e.die();
			}
			else
			{
				e.vspeed = -3;
			}
			
			this.die();
		}
	}

	@Override
	protected void updateMovement(long timePassed) 
	{
		// The timer starts with the first move in a game, not when a map is loaded or cached.
		if(!launching)
		{
			launching = true;
			initializeTimer();
		}
		entityX += hspeed;
		entityY += vspeed;
		
		// x and y hold the position truncated toward zero.
		x = (int) entityX;
		y = (int) entityY;
		
		// With MAP_WIDTH 1024, a bill facing left starts at 1055 and dies at 1056 or more.
		if(entityX <= -32 || entityX >= GameLogic.currentMap.MAP_WIDTH + 32)
		{
			die();
		}
		
		if(entityY > GameLogic.currentMap.MAP_HEIGHT)
		{
			this.entityY = -32;
		}
	}

	/**
	 * Empty overrides: the image changes only with facing, and no collision logic runs.
	 */
	@Override
	protected void updateImage(long timePassed) {}
	
	@Override
	public void collisionLogic() {}
	
	@Override
	public void drawToScreen(Graphics2D g2D, float xPos, float yPos) 
	{
		g2D.drawImage(getImage(), Math.round(xPos), Math.round(yPos), null);
	}
	
	@Override
	public byte[] prepareNetworkUpdate() 
	{
		byte[] otherData = super.prepareNetworkUpdate();
		byte[] updateData = new byte[networkBytes];
		// The parent data fills the first bytes, and the last of the 24 bytes holds facing: 0 for
		// right, (byte)255 for left.
		System.arraycopy(otherData, 0, updateData, 0, otherData.length);
		
		updateData[networkBytes - 1] = (byte) (currentImage == facingRightSprite ? 0 : 255);
		
		return updateData;
	}
	
	@Override
	public void getNetworkUpdate(float x, float y, float h, float v, byte[] extra) 
	{
		super.getNetworkUpdate(x, y, h, v, extra);
		// Any value other than 0 is read as facing left.
		this.currentImage = extra[networkBytes - 1] == 0 ? facingRightSprite : facingLeftSprite;
	}

	@Override
	protected JComponent[] setupComponents() 
	{
		// Two label and slider pairs fill the two-column grid from getLayout.
		JComponent[] list = new JComponent[4];
		
		speedSlider = new JSlider(JSlider.HORIZONTAL, MIN_HSPEED, MAX_HSPEED, (int)Math.abs(hspeed));
		speedSlider.addChangeListener(new ChangeListener() 
		{	
			@Override
			public void stateChanged(ChangeEvent e) 
			{
				JSlider source = (JSlider)e.getSource();
				// The slider gives a magnitude, and facing decides the sign of hspeed.
				hspeed = facingRight ? (float)source.getValue() : -source.getValue();
			}
		});
		
		JLabel label = new JLabel("Speed", JLabel.CENTER);
		label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		list[0] = label;
		list[1] = speedSlider;
		
		frequencySlider = new JSlider(JSlider.HORIZONTAL, FREQUENCY_MIN, FREQUENCY_MAX, (int)frequency);
		frequencySlider.addChangeListener(new ChangeListener() 
		{
			
			@Override
			public void stateChanged(ChangeEvent e) 
			{
				JSlider source = (JSlider)e.getSource();
				
				// Frequency is stored only when the user releases the slider, not while dragging.
				if(!source.getValueIsAdjusting())
				{
					frequency = source.getValue();
				}
			}
		});
		
		label = new JLabel("Frequency", JLabel.CENTER);
		label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		list[2] = label;
		list[3] = frequencySlider;
		
		return list;
	}
	
	@Override
	protected JMenu[] getSettingsMenuOptions() 
	{
		JMenu[] toReturn = new JMenu[1];
		
		JMenu menu = new JMenu("Direction");
		// The ButtonGroup keeps only one direction selected; the starting choice follows
		// facingRight.
		ButtonGroup group = new ButtonGroup();
		
		final JRadioButtonMenuItem leftButton = new JRadioButtonMenuItem("Left");
		leftButton.addActionListener(new ActionListener() 
		{		
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				setFacingRight(false);
			}
		});
		group.add(leftButton);
		menu.add(leftButton);
	
		final JRadioButtonMenuItem rightButton = new JRadioButtonMenuItem("Right");
		rightButton.addActionListener(new ActionListener() 
		{		
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				setFacingRight(true);
			}
		});
		group.add(rightButton);
		menu.add(rightButton);
		
		if(this.facingRight)
		{
			rightButton.setSelected(true);
		}
		else
		{
			leftButton.setSelected(true);
		}
	
		menu.validate();
		toReturn[0] = menu;
		
		return toReturn;
	}
	
	@Override
	protected LayoutManager getLayout() 
	{
		return new GridLayout(0,2);
	}
	
	public void drawPath(Graphics2D g2D, Map map)
	{
		// Markers are spaced ten updates of travel apart, so hspeed 5 draws one every 50 px toward
		// the edge it faces.
		float inc = Math.abs(hspeed) * 10;
		
		if(facingRight)
		{
			for(float f= entityX+inc; f< 1024; f+=inc)
			{
				g2D.drawImage(pathPoint, Math.round(f), Math.round(entityY + vspeed), null);
			}
		}
		else
		{
			for(float f= entityX-inc; f>0; f-=inc)
			{
				g2D.drawImage(pathPoint, Math.round(f), Math.round(entityY), null);
			}
		}
	}
	
	@Override
	public Object clone() 
	{
		// Clones go through getNew, so a clone made outside editor mode also plays the launch
		// sound.
		return getNew(entityX, entityY);
	}
	
	/**
	 * A copy at the given position with this bill's frequency, speed and facing.
	 */
	private BulletBillEntity getNew(float entityX, float entityY)
	{
		// The copy inherits editorMode and starts with launching false, so it starts its own timer
		// on its first move.
		BulletBillEntity b = new BulletBillEntity(entityX, entityY, this.editorMode);
		b.x = Math.round(entityX);
		b.y = Math.round(entityY);
		b.frequency = this.frequency;
		b.hspeed = this.hspeed;
		// This call comes after hspeed is copied, so the sign and sprite match the copied facing.
		b.setFacingRight(this.facingRight);
		return b;
	}
	
	/**
	 * Bumps from the tile below have no effect.
	 */
	@Override
	public void iTileBumpTop() {}
}
