/*
 * A timed flame hazard that is lethal during a one-second burst, then harmless and hidden for a
 * gap of frequency milliseconds, and then repeats. In game mode, update drives two
 * UnthreadedTimers that pass control back and forth through the shared canKill flag. The burst
 * timer runs while canKill is true and sets smallPhase to pick the small or big flame animation.
 * The gap timer runs while canKill is false. In editor mode no timers exist, so the flame stays
 * flagged lethal and is drawn with the big animation, while the editor menus set orientation
 * through rotateAll and the gap length through a slider.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.UnthreadedTimer;
import com.melsalia.Utility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Flamethrower extends EditableEntity {
	private static final long serialVersionUID = -7768756858009025764L;
	
	/**
	 * Horizontal orientations use DIM (96 by 32) and vertical ones use DIM_FLIPPED (32 by 96);
	 * rotateAll switches between them.
	 */
	public static final Dimension DIM = new Dimension(96, 32);
	public static final Dimension DIM_FLIPPED = new Dimension(32, 96);
	public static final int SMALL = 0, BIG = 1;
	public static final int FREQUENCY_MIN = 1000, FREQUENCY_MAX = 10000;
	public static final long SMALL_ANIM_TIME = 250, BIG_ANIM_TIME = 500;
	
	/**
	 * Gap length in milliseconds between bursts; the editor slider keeps it within FREQUENCY_MIN
	 * to FREQUENCY_MAX.
	 */
	private long frequency;
	/**
	 * Current facing; rotateAll reads it as the starting point for transforming anims, so it has
	 * to match how anims is currently oriented.
	 */
	private Direction or;
	private transient UnthreadedTimer animTimer, frequencyTimer;
	/**
	 * True during a burst: react kills and drawToScreen draws only while it is set, and the two
	 * timer end callbacks flip it.
	 */
	private transient boolean canKill;
	private transient boolean smallPhase;
	
	/**
	 * Index 0 holds the small flame and index 1 the big flame.
	 */
	public transient Animation[] anims;
	private transient JSlider frequencySlider;
	
	public Flamethrower(float entityX, float entityY, boolean editorMode) {
		super("flamethrower", entityX, entityY, editorMode);
		or = Direction.RIGHT;
		canKill = true;
		smallPhase = true;
		frequency = 5000;
		setSize(DIM);
		
		// Timers exist only outside the editor, and every use of them in update is guarded by the
		// same editorMode check.
		if(!editorMode)
			initializeTimers();
	}
	@Override
	public String getScriptCreateStatement() {
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ",", editorMode, ")");
	}
	public Flamethrower(float entityX, float entityY, boolean editorMode, int[] iParams, float[] dParams) {
		super("flamethrower", entityX, entityY, editorMode);
		// Only iParams[1] is read. A value of 1 keeps RIGHT and any other value turns it LEFT.
		or = Direction.RIGHT;
		canKill = true;
		smallPhase = true;
		frequency = 5000;
		setSize(DIM);
		if(iParams[1] != 1)
			rotateAll(Direction.LEFT);
		
		if(!editorMode)
			initializeTimers();
	}
	
	/**
	 * The gap timer captures frequency at this moment, so a later change to frequency takes effect
	 * only when this runs again, as clone does.
	 */
	private void initializeTimers() {
		// Burst timer of 1000 ms: with the checks below, smallPhase is true from 0 to 249 ms,
		// false from 250 to 749 ms, and true again from 750 ms.
		animTimer = new UnthreadedTimer(1000) {
			@Override
			public void update(long timePassed) {
				super.update(timePassed);
				
				// small flame at the start and end of a burst, big flame in the middle
				if(getPercentDone() >= 0.75)
					smallPhase = true;
				else if(getPercentDone() >= 0.25)
					smallPhase = false;
				else if(getPercentDone() >= 0)
					smallPhase = true;
			}

			@Override
			public void end() {
				// Ending the burst hands control to the gap timer, and reset lets the next burst
				// start from zero.
				canKill = false;
				reset();
			}
		};
		
		frequencyTimer = new UnthreadedTimer(frequency) {
			@Override
			public void end() {
				// The end of the gap rearms the flame, and reset readies the next gap.
				canKill = true;
				reset();
			}
		};
	}
	
	@Override
	protected void createSprites(String spriteFilename) {
		try {
			BufferedImage sprites = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/hazards/" + spriteFilename + ".png"));
			BufferedImage[] small = new BufferedImage[2];
			BufferedImage[] big = new BufferedImage[2];
			
			// The sheet holds four 96 by 32 strips stacked vertically: two small-flame frames at y
			// 0 and 32, then two big-flame frames at y 64 and 96, each played at 80 ms per frame.
			small[0] = sprites.getSubimage(0, 0, 96, 32);
			small[1] = sprites.getSubimage(0, 32, 96, 32);
			big[0] = sprites.getSubimage(0, 64, 96, 32);
			big[1] = sprites.getSubimage(0, 96, 96, 32);
			
			anims = new Animation[2];
			anims[0] = new Animation(80, small);
			anims[1] = new Animation(80, big);
		} catch(Exception e) {
			// If loading fails, the stack trace is printed and anims stays unset.
			e.printStackTrace();
		}
	}
	@Override
	public void update(long timePassed) {
		// Only one timer advances per call: during a burst the gap timer is held at zero, and
		// during a gap the burst timer is, so each phase starts fresh.
		if(!editorMode && canKill) {
			animTimer.update(timePassed);
			frequencyTimer.reset();
		} else if(!editorMode) {
			frequencyTimer.update(timePassed);
			animTimer.reset();
		}
		super.update(timePassed);
	}
	@Override
	public void react(Interactive i, Direction direction) {
		// Any Entity touching a live flame is reported as killed by this flamethrower and then
		// dies; during a gap, contact does nothing.
		if(canKill && i instanceof Entity) {
			GameLogic.gamemode.reportKill(this, (Entity) i);
			((Entity) i).die();
		}
	}

	@Override
	public void collisionLogic() {}
	@Override
	protected void updateMovement(long timePassed) {}
	
	@Override
	protected void updateImage(long timePassed) {
		// The editor always previews the big flame.
		if(editorMode) {
			anims[1].update(timePassed);
			currentImage = anims[1].getImage();
		} else {
			if(smallPhase) {
				// Resetting the idle animation makes each phase change restart it at its first
				// frame.
				anims[1].reset();
				anims[0].update(timePassed);
				currentImage = anims[0].getImage();
			} else {
				anims[0].reset();
				anims[1].update(timePassed);
				currentImage = anims[1].getImage();
			}
		}
	}
	@Override
	public void drawToScreen(Graphics2D g2D, float xLoc, float yLoc) {
		// Hidden during the gap, matching react, which does not kill then.
		if(canKill)
			super.drawToScreen(g2D, xLoc, yLoc);
	}
	
	@Override
	protected JComponent[] setupComponents() {
		JComponent[] list = new JComponent[2];
		
		frequencySlider = new JSlider(JSlider.HORIZONTAL, FREQUENCY_MIN, FREQUENCY_MAX, (int)frequency);
		frequencySlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				// Writes frequency only once the user releases the slider, not on every
				// intermediate drag value.
				if(!source.getValueIsAdjusting())
					frequency = source.getValue();
			}
		});
		
		JLabel frequencyLabel = new JLabel("Frequency", JLabel.CENTER);
		frequencyLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		list[0] = frequencyLabel;
		list[1] = frequencySlider;
		return list;
	}
	@Override
	protected JMenu[] getSettingsMenuOptions() {
		JMenu[] toReturn = new JMenu[1];
		
		JMenu menu = new JMenu("Orientation");
		ButtonGroup group = new ButtonGroup();
		
		JRadioButtonMenuItem upButton = new JRadioButtonMenuItem("Up");
		upButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rotateAll(Direction.UP);
			}
		});
		group.add(upButton);
		menu.add(upButton);
		
		JRadioButtonMenuItem downButton = new JRadioButtonMenuItem("Down");
		downButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rotateAll(Direction.DOWN);
			}
		});
		group.add(downButton);
		menu.add(downButton);
		
		JRadioButtonMenuItem leftButton = new JRadioButtonMenuItem("Left");
		leftButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rotateAll(Direction.LEFT);
			}
		});
		group.add(leftButton);
		menu.add(leftButton);
		
		JRadioButtonMenuItem rightButton = new JRadioButtonMenuItem("Right");
		rightButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rotateAll(Direction.RIGHT);
			}
		});
		group.add(rightButton);
		menu.add(rightButton);
		
		// Pre-selects the radio item matching the current orientation.
		switch(or) {
			case UP: upButton.setSelected(true); break;
			case DOWN: downButton.setSelected(true); break;
			case LEFT: leftButton.setSelected(true); break;
			case RIGHT: rightButton.setSelected(true); break;
		}
		
		menu.validate();
		
		toReturn[0] = menu;
		return toReturn;
	}
	@Override
	protected LayoutManager getLayout() {
		return new GridLayout(0, 2);
	}
	
	/**
	 * Transforms each animation from the current orientation this.or to the target or, then
	 * resizes to match. Opposite directions use a flipped copy, and perpendicular ones use
	 * rotateAnimation90 with argument 1 or 3 depending on the pair. Asking for the current
	 * orientation matches no inner case and leaves anims and size unchanged. For example, RIGHT to
	 * UP rotates with 3 and sets 32 by 96.
	 */
	private void rotateAll(Direction or) {
		int i;
		
		switch(this.or) {
			case UP: 
				switch(or) {
					case DOWN: for(i = 0; i < anims.length; i++)
									anims[i] = Utility.getVerticalFlippedCopy(anims[i]);
								setSize(DIM_FLIPPED); break;
					case LEFT: for(i = 0; i < anims.length; i++)
									anims[i] = Utility.rotateAnimation90(anims[i], (byte)3);
								setSize(DIM); break;
					case RIGHT: for(i = 0; i < anims.length; i++)
									anims[i] = Utility.rotateAnimation90(anims[i], (byte)1);
								setSize(DIM); break;
				}
				break;
			case DOWN: 
				switch(or) {
					case UP: for(i = 0; i < anims.length; i++)
									anims[i] = Utility.getVerticalFlippedCopy(anims[i]);
								setSize(DIM_FLIPPED); break;
					case LEFT: for(i = 0; i < anims.length; i++)
									anims[i] = Utility.rotateAnimation90(anims[i], (byte)1);
								setSize(DIM); break;
					case RIGHT: for(i = 0; i < anims.length; i++)
									anims[i] = Utility.rotateAnimation90(anims[i], (byte)3);
								setSize(DIM); break;
				}
				break;
			case LEFT:
				switch(or) {
					case UP: for(i = 0; i < anims.length; i++)
									anims[i] = Utility.rotateAnimation90(anims[i], (byte)1);
								setSize(DIM_FLIPPED); break;
					case DOWN: for(i = 0; i < anims.length; i++)
									anims[i] = Utility.rotateAnimation90(anims[i], (byte)3);
								setSize(DIM_FLIPPED); break;
					case RIGHT: for(i = 0; i < anims.length; i++)
									anims[i] = Utility.getHorizontalFlippedCopy(anims[i]);
								setSize(DIM); break;
				}
				break;
			case RIGHT:
				switch(or) {
					case UP: for(i = 0; i < anims.length; i++)
									anims[i] = Utility.rotateAnimation90(anims[i], (byte)3);
								setSize(DIM_FLIPPED); break;
					case DOWN: for(i = 0; i < anims.length; i++)
								anims[i] = Utility.rotateAnimation90(anims[i], (byte)1);
								setSize(DIM_FLIPPED); break;
					case LEFT: for(i = 0; i < anims.length; i++)
									anims[i] = Utility.getHorizontalFlippedCopy(anims[i]);
								setSize(DIM); break;
				}
				break;
		}
		// Recorded last so the next call starts from the new orientation.
		this.or = or;
	}
	@Override
	public Object clone() {
		// The copy starts facing RIGHT with size DIM; rotateAll below turns it to this one's
		// orientation and does nothing when this one faces RIGHT.
		Flamethrower f = new Flamethrower(entityX, entityY, editorMode);
		f.x = Math.round(entityX);
		f.y = Math.round(entityY);
		f.frequency = frequency;
		// The constructor built the gap timer with the default frequency.
		if(!editorMode)
			f.initializeTimers();
		f.rotateAll(or);
		return f;
	}
	@Override
	public void iTileBumpTop() {}
}
