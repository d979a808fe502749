/*
 * Defines a level hazard that rises out of and sinks back into its spot on a repeating cycle,
 * kills entities that reach react, and, in its GREEN and RED types, shoots a fireball at the
 * nearest player each time it finishes rising. In play, updateMovement steps the plant one pixel
 * per call through four phases held in upPhase, stayPhase and counter, with two UnthreadedTimers
 * timing the waits, and raises canFire at the top. update then calls assessPlayers, whose slope
 * goes to fireProjectile and whose changes to facingRight and dir steer updateImage's sprite
 * choice. In the editor, menus change type and orientation, and rotateAll rewrites every sprite
 * array to match the orientation; clone reapplies type, orientation and frequency to a fresh
 * plant. The nested PiranhaFireball moves by fixed steps per call and removes itself on a hit or
 * once off the map.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.UnthreadedTimer;
import com.melsalia.Utility;
import com.melsalia.entity.projectiles.FireballProjectile;
import com.melsalia.entity.projectiles.Projectile;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Type, dir, or and frequency describe the placed plant and are serialized; sprites, timers, phase
 * flags and the slider are transient runtime state.
 */
public class PiranhaPlant extends EditableEntity {

	private static final long serialVersionUID = 6555144423144180975L;

	/**
	 * Sizes for upright (UP/DOWN) and sideways (LEFT/RIGHT) plants; each flipped size swaps width
	 * and height, so a sideways plant has the same footprint turned on its side. Only TALL plants
	 * use the 64-pixel sizes.
	 */
	public static final transient Dimension TALL_DIM = new Dimension(32, 64);
	public static final transient Dimension STANDARD_DIM = new Dimension(32, 48);
	public static final transient Dimension TALL_DIM_FLIPPED = new Dimension(64, 32);
	public static final transient Dimension STANDARD_DIM_FLIPPED = new Dimension(48, 32);

	/**
	 * The first two values shoot and draw from the indexed sprite arrays; SHORT and TALL only
	 * animate and never set canFire.
	 */
	public enum PlantType {
		GREEN, RED, SHORT, TALL;
	}

	/**
	 * Array indices, not enum ordinals: GREEN and RED index the four sprite arrays, while SHORT
	 * and TALL index shortTallAnims, which is why both pairs reuse 0 and 1.
	 */
	public static final transient int GREEN = 0, RED = 1, SHORT = 0, TALL = 1;

	/**
	 * How long the plant waits at full height before stayTimer ends the wait and sinking begins.
	 */
	public static final transient long STAY_TIME = 1500;

	private PlantType type;
	/**
	 * dir is whether the current target is above or below, set by assessPlayers; or is the
	 * direction the plant emerges in, which decides movement axis, sprite rotation and fireball
	 * origin.
	 */
	private Direction dir, or;
	/**
	 * Indexed by GREEN and RED. After rotateAll these hold images already turned for the current
	 * orientation, so their names fit only the unrotated art.
	 */
	public transient BufferedImage[] upSprites, downSprites, upLeftSprites, downLeftSprites;
	public transient Animation[] shortTallAnims;
	/**
	 * Raised by updateMovement when a GREEN or RED plant reaches full height and cleared by
	 * fireProjectile, so each rise yields one shot.
	 */
	private transient boolean canFire;
	private transient UnthreadedTimer stayTimer, freqTimer;
	/**
	 * With counter these encode four phases: rising (upPhase, not stayPhase), waiting at the top
	 * (upPhase, stayPhase), sinking (not upPhase, stayPhase) and waiting below (neither).
	 */
	private transient boolean upPhase, stayPhase;
	private long frequency; // The amount of time between each Piranha cycle
	/**
	 * Bounds of the editor's frequency slider; setFrequency itself does not check them.
	 */
	public static final transient int FREQUENCY_MIN = 1000, FREQUENCY_MAX = 10000;

	private transient JSlider frequencySlider;
	private transient int counter = 0; // Pixels moved in the current rise or sink

	/**
	 * Full constructor for normal and editor mode
	 * 
	 * @param x
	 *            The x coordinate, in precise pixels
	 * @param y
	 *            The y coordinate, in precise pixels
	 * @param editorMode
	 *            Whether or not this instance exists in the editor
	 */
	public PiranhaPlant(float x, float y, boolean editorMode) {
		super("redpiranhaplant", x, y, editorMode);

		this.type = PlantType.RED;

		this.dir = Direction.UP;
		this.or = Direction.UP;
		this.canFire = false;

		this.frequency = 5000;

		// Starting with stayPhase true and upPhase false puts a new plant in the sinking phase, so
		// it first sinks 65 pixels before its first wait below.
		this.stayPhase = true;
		this.upPhase = false;

		// The default RED upright plant uses the standard size; the type menu and rotateAll resize
		// it later.
		setSize(STANDARD_DIM);

		// Editor instances never get timers; updateMovement uses them, and update keeps editor
		// instances out of the movement path.
		if (!editorMode)
			initializeTimers();

	}

	@Override
	public String getScriptCreateStatement() {
		// Records only class name, position and editor flag, so type, orientation and frequency
		// are not part of the statement.
		return this.buildString(this.getClass().getSimpleName(), "(", this.entityX, ",", this.entityY, ",",
				this.editorMode, ")");
	}

	/**
	 * Builds both timers afresh, replacing any earlier pair, so a wait already in progress starts
	 * over. stayTimer ends the wait at the top; freqTimer ends the wait below.
	 */
	private void initializeTimers() {
		this.stayTimer = new UnthreadedTimer(STAY_TIME) {

			@Override
			public void end() {
				reset();
				// Clearing upPhase while stayPhase is still true moves the plant into its sinking
				// phase.
				upPhase = false;
			}

		};

		// The timer takes frequency as it is when built; setFrequency rebuilds it, so a later
		// frequency takes effect.
		this.freqTimer = new UnthreadedTimer(frequency) {

			@Override
			public void end() {
				reset();
				// Setting upPhase while stayPhase is false starts the rise.
				upPhase = true;
			}

		};
	}

	/**
	 * Loads images from file.
	 * 
	 * @param spriteFilename
	 *            The picture file to use for red plants
	 */
	@Override
	protected void createSprites(String spriteFilename) {
		try {
			// Each colour sheet holds two 32x48 left-facing frames side by side: the up frame at
			// x=0 and the down frame at x=32.
			BufferedImage green = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName
					+ "/hazards/greenpiranhaplant.png"));
			// Only the red sheet comes from the parameter; the green, short and tall sheets use
			// fixed names in the same texture pack folder.
			BufferedImage red = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/hazards/"
					+ spriteFilename + ".png"));

			this.upLeftSprites = new BufferedImage[2];
			this.upLeftSprites[GREEN] = green.getSubimage(0, 0, 32, 48);
			this.upLeftSprites[RED] = red.getSubimage(0, 0, 32, 48);

			this.downLeftSprites = new BufferedImage[2];
			this.downLeftSprites[GREEN] = green.getSubimage(32, 0, 32, 48);
			this.downLeftSprites[RED] = red.getSubimage(32, 0, 32, 48);

			// Right-facing sprites are mirror copies of the left-facing ones, so only left-facing
			// art has to exist.
			this.upSprites = new BufferedImage[2];
			this.upSprites[GREEN] = Utility.getHorizontalFlippedCopy(this.upLeftSprites[GREEN]);
			this.upSprites[RED] = Utility.getHorizontalFlippedCopy(this.upLeftSprites[RED]);

			this.downSprites = new BufferedImage[2];
			this.downSprites[GREEN] = Utility.getHorizontalFlippedCopy(this.downLeftSprites[GREEN]);
			this.downSprites[RED] = Utility.getHorizontalFlippedCopy(this.downLeftSprites[RED]);

			BufferedImage shortT = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName
					+ "/hazards/shortpiranhaplant.png"));

			BufferedImage tallT = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName
					+ "/hazards/tallpiranhaplant.png"));

			// Short frames are 32x48 and tall frames 32x64, matching STANDARD_DIM and TALL_DIM.
			BufferedImage[] shortFrames = new BufferedImage[2];
			shortFrames[0] = shortT.getSubimage(0, 0, 32, 48);
			shortFrames[1] = shortT.getSubimage(32, 0, 32, 48);

			BufferedImage[] tallFrames = new BufferedImage[2];
			tallFrames[0] = tallT.getSubimage(0, 0, 32, 64);
			tallFrames[1] = tallT.getSubimage(32, 0, 32, 64);

			this.shortTallAnims = new Animation[2];
			this.shortTallAnims[SHORT] = new Animation(160, shortFrames);
			this.shortTallAnims[TALL] = new Animation(160, tallFrames);

		} catch (Exception e) {
			// Any failure only prints the trace, so arrays not reached before the failing step
			// keep whatever they held before.
			e.printStackTrace();
		}
	}

	@Override
	public void react(final Interactive i, Direction direction) {
		// Uses instanceof rather than an owner check, so fireballs from any plant are spared while
		// every other entity is reported as killed and then dies.
		if (i instanceof Entity && !(i instanceof PiranhaFireball)) {
			GameLogic.gamemode.reportKill(this, (Entity) i);
			((Entity) i).die();
		}
	}

	@Override
	public void update(long timePassed) {
		// Editor instances only refresh their image; movement, timers and firing run only in play.
		if (editorMode)
			this.updateImage(timePassed);
		else {
			super.update(timePassed);

			// assessPlayers runs only when a shot is armed, so facingRight and dir, and with them
			// the drawn sprite, change once per rise.
			if (canFire)
				fireProjectile(assessPlayers());
		}
	}

	/**
	 * Moves exactly one pixel per call whatever timePassed is; timePassed only drives the two
	 * timers. A rise or sink takes 65 calls (counter 0 through 64), and the call after that
	 * switches phase without moving.
	 */
	@Override
	protected void updateMovement(long timePassed) {
		if (upPhase) {
			// Waiting at the top: only stayTimer advances, until its end() clears upPhase.
			if (stayPhase) {
				stayTimer.update(timePassed);
				return;
			} else if (counter > 64) {
				// Only shooting types arm a shot; SHORT and TALL rise and sink without firing.
				if (type == PlantType.GREEN || type == PlantType.RED)
					canFire = true;
				// Entering the top wait; counter restarts so the coming sink also counts from
				// zero.
				stayPhase = true;
				counter = 0;
			} else {
				// Rising moves outward along the orientation, north for UP, south for DOWN, west
				// for LEFT, east for RIGHT; the sinking switch below moves the opposite way.
				switch (or) {
				case UP:
					this.moveOneNorth();
					break; // Regular mode

				case DOWN:
					this.moveOneSouth();
					break; // Flip mode

				case LEFT:
					this.moveOneWest();
					break; // Rotation left

				case RIGHT:
					this.moveOneEast();
					break; // Rotation right
				}

				counter++;
			}
		} else {
			// Waiting below: only freqTimer advances, until its end() sets upPhase.
			if (!stayPhase) {
				freqTimer.update(timePassed);
				return;
			} else if (counter > 64) {
				// After 65 sinking steps, matching the 65 rising steps, the wait below begins.
				stayPhase = false;
				counter = 0;
			} else {
				switch (or) {
				case UP:
					this.moveOneSouth();
					break; // Regular mode

				case DOWN:
					this.moveOneNorth();
					break; // Flip mode

				case LEFT:
					this.moveOneEast();
					break; // Rotation left

				case RIGHT:
					this.moveOneWest();
					break; // Rotation right
				}

				counter++;
			}
		}
	}

	/**
	 * GREEN and RED pick a still image from or, dir and facingRight; SHORT and TALL advance their
	 * animation on every call and ignore dir and facingRight.
	 */
	@Override
	protected void updateImage(long timePassed) {
		switch (type) {
		case GREEN:
			// Because rotateAll has already turned the arrays, which array shows a given target
			// differs per orientation; with or DOWN and the target below, for example, the up
			// arrays are shown.
			switch (or) {
			case UP:
				switch (dir) {
				case UP:
					currentImage = facingRight ? upSprites[GREEN] : upLeftSprites[GREEN];
					break;
				case DOWN:
					currentImage = facingRight ? downSprites[GREEN] : downLeftSprites[GREEN];
					break;
				default:
					break;
				}
				break;
			case DOWN:
				switch (dir) {
				case UP:
					currentImage = facingRight ? downSprites[GREEN] : downLeftSprites[GREEN];
					break;
				case DOWN:
					currentImage = facingRight ? upSprites[GREEN] : upLeftSprites[GREEN];
					break;
				default:
					break;
				}
				break;
			// Sideways plants swap roles: facingRight picks between up and down arrays, and dir
			// picks between the right-facing and left-facing ones.
			case LEFT:
				switch (dir) {
				case UP:
					currentImage = facingRight ? downSprites[GREEN] : upSprites[GREEN];
					break;
				case DOWN:
					currentImage = facingRight ? downLeftSprites[GREEN] : upLeftSprites[GREEN];
					break;
				default:
					break;
				}
				break;
			case RIGHT:
				switch (dir) {
				case UP:
					currentImage = facingRight ? upLeftSprites[GREEN] : downLeftSprites[GREEN];
					break;
				case DOWN:
					currentImage = facingRight ? upSprites[GREEN] : downSprites[GREEN];
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case RED:
			switch (or) {
			case UP:
				switch (dir) {
				case UP:
					currentImage = facingRight ? upSprites[RED] : upLeftSprites[RED];
					break;
				case DOWN:
					currentImage = facingRight ? downSprites[RED] : downLeftSprites[RED];
					break;
				default:
					break;
				}
				break;
			case DOWN:
				switch (dir) {
				case UP:
					currentImage = facingRight ? downSprites[RED] : downLeftSprites[RED];
					break;
				case DOWN:
					currentImage = facingRight ? upSprites[RED] : upLeftSprites[RED];
					break;
				default:
					break;
				}
				break;
			case LEFT:
				switch (dir) {
				case UP:
					currentImage = facingRight ? downSprites[RED] : upSprites[RED];
					break;
				case DOWN:
					currentImage = facingRight ? downLeftSprites[RED] : upLeftSprites[RED];
					break;
				default:
					break;
				}
				break;
			case RIGHT:
				switch (dir) {
				case UP:
					currentImage = facingRight ? upLeftSprites[RED] : downLeftSprites[RED];
					break;
				case DOWN:
					currentImage = facingRight ? upSprites[RED] : downSprites[RED];
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case SHORT:
			shortTallAnims[SHORT].update(timePassed);
			this.currentImage = shortTallAnims[SHORT].getImage();
			break;
		case TALL:
			shortTallAnims[TALL].update(timePassed);
			this.currentImage = shortTallAnims[TALL].getImage();
			break;
		}
	}

	/**
	 * Creates and spawns a plant's projectile in the proper location
	 * 
	 * @param slope
	 *            The slope of the velocity vector
	 */
	private void fireProjectile(int[] slope) {
		float originX, originY;
		// The head end sits at offset (16,16) for UP and LEFT, (16,32) for DOWN and (32,16) for
		// RIGHT from the plant's corner.
		switch (or) {
		case UP:
		case LEFT:
			originX = entityX + 16;
			originY = entityY + 16;
			break;
		case DOWN:
			originX = entityX + 16;
			originY = entityY + 32;
			break;
		case RIGHT:
			originX = entityX + 32;
			originY = entityY + 16;
			break;
		// Any other Direction value spawns from the plant's corner.
		default:
			originX = entityX;
			originY = entityY;
		}

		// Shifts back by 9 on both axes; an UP plant at (100, 200) spawns its fireball at (107,
		// 207).
		originX -= 9;
		originY -= 9;

		// slope[0] becomes the horizontal speed and slope[1] the vertical speed.
		Projectile p = new PiranhaFireball(originX, originY, slope[0], slope[1], this);
		p.spawn();
		canFire = false;
	}

	@Override
	public void collisionLogic() {

	}

	/**
	 * Determines where the closest player is and which direction to shoot in.
	 * 
	 * @return A slope of the form [rise, run]
	 */
	private int[] assessPlayers() {
		// Chooses the nearest active player that is closer than the map width; with no such player
		// the target stays at the plant's own position.
		Set<Player> players = GameLogic.getActivePlayers();

		double shortestDistance = GameLogic.currentMap.MAP_WIDTH;
		float targetX = entityX;
		float targetY = entityY;

		Point2D.Float plantPos = new Point2D.Float(entityX, entityY);
		Point2D.Float playerPos = new Point2D.Float();
		for (Player p : players) {
			playerPos.x = p.entityX;
			playerPos.y = p.entityY;
			float distance;

			// Strictly less, so among players at equal distance the first in iteration order wins.
			if ((distance = (float) plantPos.distance(playerPos)) < shortestDistance) {
				shortestDistance = distance;
				targetX = playerPos.x;
				targetY = playerPos.y;
			}
		}

		int rise = 0;
		int run = 0;

		// Side effects used by updateImage. A target exactly level or directly in line resolves to
		// left and down, because both comparisons are strict.
		facingRight = targetX > entityX;
		this.dir = targetY < entityY ? Direction.UP : Direction.DOWN;

		// Upright plants get magnitudes 1 and 2 for run and rise, sideways ones 2 and 1, before
		// the sign correction below.
		switch (or) {
		case UP:
		case DOWN:
			run = facingRight ? 1 : -1;
			switch (dir) {
			case UP:
				rise = -2;
				break;
			case DOWN:
				rise = 2;
				break;
			default:
				break;
			}
			break;
		case LEFT:
		case RIGHT:
			run = facingRight ? 2 : -2;
			switch (dir) {
			case UP:
				rise = -1;
				break;
			case DOWN:
				rise = 1;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

		// The flip makes each element's sign point toward the target. For an UP plant with the
		// player up and right: run 1, rise -2, flipped to {2, -1}, used as hspeed 2, vspeed -1.
		// Down-left gives {-2, 1}; up-left needs no flip and stays {-2, -1}.
		if ((targetX < entityX && targetY > entityY) || (targetX > entityX && targetY < entityY)) {
			rise = -rise;
			run = -run;
		}

		// With no target this returns {2, -1} for upright plants and {1, -2} for sideways ones,
		// since the target defaults to the plant itself.
		return new int[] { rise, run };
	}

	/**
	 * Fireball whose per-step speeds come straight from the slope handed in by the plant, and
	 * which kills anything but its owner.
	 */
	public static class PiranhaFireball extends FireballProjectile {
		private static final long serialVersionUID = -4643637218599344891L;

		public PiranhaFireball(float x, float y, float hspeed, float vspeed, Entity owner) {
			super(x, y, owner);

			this.hspeed = hspeed;
			this.vspeed = vspeed;
		}

		@Override
		public String getScriptCreateStatement() {
			// Every client runs its own copy of the plant, which fires its own fireballs.
			return "null";
		}

		@Override
		public void react(Interactive i, Direction dir) {
			// Hits any entity other than the owning plant, reports and kills it, then removes
			// itself.
			if (i instanceof Entity && !((Entity) i).equals(owner)) {
				GameLogic.gamemode.reportKill(this, (Entity) i);
				((Entity) i).die();
				this.die();
			}
		}

		@Override
		public void die() {
			// Dying here is only removal from GameLogic.
			GameLogic.removeEntity(this);
		}

		@Override
		protected void updateMovement(long timePassed) {
			// Steps by the speeds once per call, unscaled by timePassed, and keeps the integer x
			// and y in step by truncating.
			this.entityX += hspeed;
			this.x = (int) entityX;
			this.entityY += vspeed;
			this.y = (int) entityY;
			// It goes once it has left the map.
			if (!intersects(0, 0, GameLogic.currentMap.MAP_WIDTH, GameLogic.currentMap.MAP_HEIGHT))
				die();
		}

		@Override
		public void collisionLogic() {

		}
	}

	/**
	 * Sets up components for editor mode
	 */
	@Override
	protected JComponent[] setupComponents() {
		JComponent[] list = new JComponent[2];

		// Horizontal slider (orientation 0) from FREQUENCY_MIN to FREQUENCY_MAX starting at the
		// current frequency; JSlider's model throws if that starting value lies outside the range.
		this.frequencySlider = new JSlider(0, FREQUENCY_MIN, FREQUENCY_MAX, (int) frequency);
		this.frequencySlider.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				// Stores only the settled value after a drag, directly into the field rather than
				// through setFrequency, so no timers are rebuilt; the value reaches a copy through
				// clone, which calls setFrequency.
				if (!source.getValueIsAdjusting())
					frequency = source.getValue();
			}

		});

		JLabel frequencyLabel = new JLabel("Frequency", JLabel.CENTER);
		frequencyLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		// Label and slider fill one row of the two-column grid from getLayout.
		list[0] = frequencyLabel;
		list[1] = frequencySlider;

		return list;
	}

	/**
	 * Gets the options menu to add to the editor's menu bar
	 */
	@Override
	protected JMenu[] getSettingsMenuOptions() {
		// Returns two menus, plant type and orientation, each a ButtonGroup so only one choice is
		// checked at a time.
		JMenu[] toReturn = new JMenu[2];

		JMenu menu = new JMenu("Plant Type");

		ButtonGroup group = new ButtonGroup();
		JRadioButtonMenuItem greenButton = new JRadioButtonMenuItem("Green");
		// ------------------------------------------------------
		greenButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				type = PlantType.GREEN;
				// A type change only resizes; the sprite arrays already hold every type, so
				// updateImage draws the new type on its next call.
				setSize(or == Direction.LEFT || or == Direction.RIGHT ? STANDARD_DIM_FLIPPED : STANDARD_DIM);
			}
		});
		// ------------------------------------------------------
		group.add(greenButton);
		menu.add(greenButton);

		JRadioButtonMenuItem redButton = new JRadioButtonMenuItem("Red");
		// ------------------------------------------------------
		redButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				type = PlantType.RED;
				setSize(or == Direction.LEFT || or == Direction.RIGHT ? STANDARD_DIM_FLIPPED : STANDARD_DIM);
			}
		});
		// ------------------------------------------------------
		redButton.setSelected(true);
		// Red starts checked; the switch below then checks the button for the actual type, and the
		// group unchecks the rest.
		group.add(redButton);
		menu.add(redButton);

		JRadioButtonMenuItem shortButton = new JRadioButtonMenuItem("Short");
		// ------------------------------------------------------
		shortButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				type = PlantType.SHORT;
				setSize(or == Direction.LEFT || or == Direction.RIGHT ? STANDARD_DIM_FLIPPED : STANDARD_DIM);
			}
		});
		// ------------------------------------------------------
		group.add(shortButton);
		menu.add(shortButton);

		JRadioButtonMenuItem tallButton = new JRadioButtonMenuItem("Tall");
		// ------------------------------------------------------
		tallButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				type = PlantType.TALL;
				// Only TALL uses the 64-pixel sizes, swapped for sideways orientations.
				setSize(or == Direction.LEFT || or == Direction.RIGHT ? TALL_DIM_FLIPPED : TALL_DIM);
			}
		});
		// ------------------------------------------------------
		group.add(tallButton);
		menu.add(tallButton);

		switch (type) {
		case GREEN:
			greenButton.setSelected(true);
			break;
		case RED:
			redButton.setSelected(true);
			break;
		case SHORT:
			shortButton.setSelected(true);
			break;
		case TALL:
			tallButton.setSelected(true);
			break;
		default:
			break;
		}

		menu.validate();

		toReturn[0] = menu;

		menu = new JMenu("Orientation");

		group = new ButtonGroup();
		JRadioButtonMenuItem upButton = new JRadioButtonMenuItem("Up");
		// ------------------------------------------------------
		upButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Orientation changes go through rotateAll, which turns every sprite and resizes
				// the plant.
				rotateAll(Direction.UP);
			}
		});
		// ------------------------------------------------------
		group.add(upButton);
		menu.add(upButton);

		JRadioButtonMenuItem downButton = new JRadioButtonMenuItem("Down");
		// ------------------------------------------------------
		downButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rotateAll(Direction.DOWN);
			}
		});
		// ------------------------------------------------------
		group.add(downButton);
		menu.add(downButton);

		JRadioButtonMenuItem leftButton = new JRadioButtonMenuItem("Left");
		// ------------------------------------------------------
		leftButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rotateAll(Direction.LEFT);
			}
		});
		// ------------------------------------------------------
		group.add(leftButton);
		menu.add(leftButton);

		JRadioButtonMenuItem rightButton = new JRadioButtonMenuItem("Right");
		// ------------------------------------------------------
		rightButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				rotateAll(Direction.RIGHT);
			}
		});
		// ------------------------------------------------------
		group.add(rightButton);
		menu.add(rightButton);

		switch (or) {
		case UP:
			upButton.setSelected(true);
			break;
		case DOWN:
			downButton.setSelected(true);
			break;
		case LEFT:
			leftButton.setSelected(true);
			break;
		case RIGHT:
			rightButton.setSelected(true);
			break;
		default:
			break;
		}

		menu.validate();

		toReturn[1] = menu;

		return toReturn;
	}

	/**
	 * Gets the grid layout used for the editor components
	 */
	@Override
	protected LayoutManager getLayout() {
		// Zero rows lets the grid add as many rows as needed, two components per row.
		return new GridLayout(0, 2);
	}

	public void setFrequency(long frequency) {
		this.frequency = frequency;
		// Not range-checked; in play it restarts whichever wait is in progress along with
		// rebuilding the timers.
		if (!editorMode)
			initializeTimers();
	}

	public PlantType getType() {
		return this.type;
	}

	/**
	 * Rotates or flips all images to achieve the desired orientation
	 * 
	 * @param or
	 *            The orientation to use
	 */
	private void rotateAll(Direction or) {

		// Two passes cover both colour indices and both short and tall animations. Each transform
		// is relative to the current this.or, because the images are already turned for it;
		// picking the current orientation again changes nothing.
		for (int i = 0; i < 2; i++) {
			switch (this.or) {
			case UP:
				// Codes 1 and 3 are used as opposites: UP to LEFT uses 3, and LEFT back to UP uses
				// 1.
				switch (or) {
				// Opposite orientations on the same axis use a mirror copy rather than a quarter
				// turn.
				case DOWN:
					upSprites[i] = Utility.getVerticalFlippedCopy(upSprites[i]);
					downSprites[i] = Utility.getVerticalFlippedCopy(downSprites[i]);
					upLeftSprites[i] = Utility.getVerticalFlippedCopy(upLeftSprites[i]);
					downLeftSprites[i] = Utility.getVerticalFlippedCopy(downLeftSprites[i]);
					shortTallAnims[i] = Utility.getVerticalFlippedCopy(shortTallAnims[i]);
					break;
				case LEFT:
					upSprites[i] = Utility.rotateImage90(upSprites[i], (byte) 3);
					downSprites[i] = Utility.rotateImage90(downSprites[i], (byte) 3);
					upLeftSprites[i] = Utility.rotateImage90(upLeftSprites[i], (byte) 3);
					downLeftSprites[i] = Utility.rotateImage90(downLeftSprites[i], (byte) 3);
					shortTallAnims[i] = Utility.rotateAnimation90(shortTallAnims[i], (byte) 3);
					break;
				case RIGHT:
					upSprites[i] = Utility.rotateImage90(upSprites[i], (byte) 1);
					downSprites[i] = Utility.rotateImage90(downSprites[i], (byte) 1);
					upLeftSprites[i] = Utility.rotateImage90(upLeftSprites[i], (byte) 1);
					downLeftSprites[i] = Utility.rotateImage90(downLeftSprites[i], (byte) 1);
					shortTallAnims[i] = Utility.rotateAnimation90(shortTallAnims[i], (byte) 1);
					break;
				default:
					break;
				}
				break;
			case DOWN:
				switch (or) {
				case UP:
					upSprites[i] = Utility.getVerticalFlippedCopy(upSprites[i]);
					downSprites[i] = Utility.getVerticalFlippedCopy(downSprites[i]);
					upLeftSprites[i] = Utility.getVerticalFlippedCopy(upLeftSprites[i]);
					downLeftSprites[i] = Utility.getVerticalFlippedCopy(downLeftSprites[i]);
					shortTallAnims[i] = Utility.getVerticalFlippedCopy(shortTallAnims[i]);
					break;
				case LEFT:
					upSprites[i] = Utility.rotateImage90(upSprites[i], (byte) 1);
					downSprites[i] = Utility.rotateImage90(downSprites[i], (byte) 1);
					upLeftSprites[i] = Utility.rotateImage90(upLeftSprites[i], (byte) 1);
					downLeftSprites[i] = Utility.rotateImage90(downLeftSprites[i], (byte) 1);
					shortTallAnims[i] = Utility.rotateAnimation90(shortTallAnims[i], (byte) 1);
					break;
				case RIGHT:
					upSprites[i] = Utility.rotateImage90(upSprites[i], (byte) 3);
					downSprites[i] = Utility.rotateImage90(downSprites[i], (byte) 3);
					upLeftSprites[i] = Utility.rotateImage90(upLeftSprites[i], (byte) 3);
					downLeftSprites[i] = Utility.rotateImage90(downLeftSprites[i], (byte) 3);
					shortTallAnims[i] = Utility.rotateAnimation90(shortTallAnims[i], (byte) 3);
					break;
				default:
					break;
				}
				break;
			case LEFT:
				switch (or) {
				case UP:
					upSprites[i] = Utility.rotateImage90(upSprites[i], (byte) 1);
					downSprites[i] = Utility.rotateImage90(downSprites[i], (byte) 1);
					upLeftSprites[i] = Utility.rotateImage90(upLeftSprites[i], (byte) 1);
					downLeftSprites[i] = Utility.rotateImage90(downLeftSprites[i], (byte) 1);
					shortTallAnims[i] = Utility.rotateAnimation90(shortTallAnims[i], (byte) 1);
					break;
				case DOWN:
					upSprites[i] = Utility.rotateImage90(upSprites[i], (byte) 3);
					downSprites[i] = Utility.rotateImage90(downSprites[i], (byte) 3);
					upLeftSprites[i] = Utility.rotateImage90(upLeftSprites[i], (byte) 3);
					downLeftSprites[i] = Utility.rotateImage90(downLeftSprites[i], (byte) 3);
					shortTallAnims[i] = Utility.rotateAnimation90(shortTallAnims[i], (byte) 3);
					break;
				case RIGHT:
					upSprites[i] = Utility.getHorizontalFlippedCopy(upSprites[i]);
					downSprites[i] = Utility.getHorizontalFlippedCopy(downSprites[i]);
					upLeftSprites[i] = Utility.getHorizontalFlippedCopy(upLeftSprites[i]);
					downLeftSprites[i] = Utility.getHorizontalFlippedCopy(downLeftSprites[i]);
					shortTallAnims[i] = Utility.getHorizontalFlippedCopy(shortTallAnims[i]);
					break;
				default:
					break;
				}
				break;
			case RIGHT:
				switch (or) {
				case UP:
					upSprites[i] = Utility.rotateImage90(upSprites[i], (byte) 3);
					downSprites[i] = Utility.rotateImage90(downSprites[i], (byte) 3);
					upLeftSprites[i] = Utility.rotateImage90(upLeftSprites[i], (byte) 3);
					downLeftSprites[i] = Utility.rotateImage90(downLeftSprites[i], (byte) 3);
					shortTallAnims[i] = Utility.rotateAnimation90(shortTallAnims[i], (byte) 3);
					break;
				case DOWN:
					upSprites[i] = Utility.rotateImage90(upSprites[i], (byte) 1);
					downSprites[i] = Utility.rotateImage90(downSprites[i], (byte) 1);
					upLeftSprites[i] = Utility.rotateImage90(upLeftSprites[i], (byte) 1);
					downLeftSprites[i] = Utility.rotateImage90(downLeftSprites[i], (byte) 1);
					shortTallAnims[i] = Utility.rotateAnimation90(shortTallAnims[i], (byte) 1);
					break;
				case LEFT:
					upSprites[i] = Utility.getHorizontalFlippedCopy(upSprites[i]);
					downSprites[i] = Utility.getHorizontalFlippedCopy(downSprites[i]);
					upLeftSprites[i] = Utility.getHorizontalFlippedCopy(upLeftSprites[i]);
					downLeftSprites[i] = Utility.getHorizontalFlippedCopy(downLeftSprites[i]);
					shortTallAnims[i] = Utility.getHorizontalFlippedCopy(shortTallAnims[i]);
					break;
				default:
					break;
				}
				break;
			}
		}

		// Resizes for the new axis; a TALL plant keeps its 64-pixel length along that axis.
		switch (or) {
		case UP:
		case DOWN:
			if (type != PlantType.TALL)
				setSize(STANDARD_DIM);
			else
				setSize(TALL_DIM);
			break;
		case LEFT:
		case RIGHT:
			if (type != PlantType.TALL)
				setSize(STANDARD_DIM_FLIPPED);
			else
				setSize(TALL_DIM_FLIPPED);
			break;
		}

		// Assigned last because the switch above reads the old orientation; the parameter shadows
		// the field, hence this.or.
		this.or = or;
	}

	@Override
	public Object clone() {
		// Starts from a fresh plant, which is upright, RED and in the constructor's starting
		// phase, then copies the placed settings onto it.
		PiranhaPlant p = new PiranhaPlant(entityX, entityY, editorMode);
		p.x = Math.round(entityX);
		p.y = Math.round(entityY);
		p.type = this.type;
		p.setSize(p.type == PlantType.TALL ? TALL_DIM : STANDARD_DIM);
		p.dir = this.dir;
		// Turns the copy's sprites from UP to the source orientation and sets the final size; it
		// must follow the type assignment, which its size choice reads.
		p.rotateAll(this.or);
		// Copies frequency and, in play, replaces the timers the constructor built with the
		// default frequency.
		p.setFrequency(this.frequency);
		return p;
	}

	@Override
	public void iTileBumpTop() {
		// Do nothing
	}

}
