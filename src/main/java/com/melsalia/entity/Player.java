/*
 * Models a keyboard- or network-driven player on a tile map that wraps horizontally. Key events
 * and network updates set a six-slot control array, and movement updates read it to drive reserve
 * items, power-up special moves, acceleration, jumping, gravity and screen wrapping. Collision
 * runs separately, first over a 3x3 neighbourhood of map tiles and then over each overlapping
 * platform. It lands, blocks or kills the player, lets interactive tiles react, and starts a pipe
 * warp when the right direction is held at a warp cell. Warps, deaths and the reserve item run as
 * timed sequences using GameLogic delayed actions. The current, reserve, in-use and held items and
 * the shoe are shared state that movement, drawing, collision and react() all inspect.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.ColorSet;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Geometry;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.SMWException;
import com.melsalia.SpriteColorModel;
import com.melsalia.Updatable;
import com.melsalia.Utility;
import com.melsalia.entity.powerups.AbstractLifeMushroom;
import com.melsalia.entity.powerups.BobOmb;
import com.melsalia.entity.powerups.Bomb;
import com.melsalia.entity.powerups.Boomerang;
import com.melsalia.entity.powerups.BulletBill;
import com.melsalia.entity.powerups.DirectUsable;
import com.melsalia.entity.powerups.Feather;
import com.melsalia.entity.powerups.FireFlower;
import com.melsalia.entity.powerups.Hammer;
import com.melsalia.entity.powerups.IceWand;
import com.melsalia.entity.powerups.Leaf;
import com.melsalia.entity.powerups.ModBlock;
import com.melsalia.entity.powerups.MysteryMushroom;
import com.melsalia.entity.powerups.PWing;
import com.melsalia.entity.powerups.Podobo;
import com.melsalia.entity.powerups.PoisonMushroom;
import com.melsalia.entity.powerups.PowBlock;
import com.melsalia.entity.powerups.PowerUp;
import com.melsalia.entity.powerups.SlowdownClock;
import com.melsalia.entity.powerups.SpeedupClock;
import com.melsalia.entity.powerups.Starman;
import com.melsalia.entity.powerups.TanookiSuit;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.PhysicalTile;
import com.melsalia.map.Platform;
import com.melsalia.map.TileType;
import com.melsalia.map.Warp;
import com.melsalia.net.client.NetplayClient;
import com.melsalia.net.server.NetplayServer;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The class representing a player on the map. The player is driven by the
 * keyboard (or by network updates) and handles its tile collisions itself.
 * Other entities use the Interactive interface and can all have different
 * reactions when they touch the player.
 * 
 */
public strictfp class Player extends Entity implements KeyListener {

	private static final long serialVersionUID = 8732937105819168061L;

	/**
	 * Warps around the player from the last collision check, for debugging
	 */
	public Warp[][][] debugWarps;

	/**
	 * Some general animation types used within the class
	 */
	public static final int STAND = 0;
	/**
	 * Values 0 to 9 index the sprites array built in createSprites. The _LEFT entries hold
	 * mirrored frames, and DEAD and SQUISHED have no left-facing version.
	 */
	public static final int WALK = 1;
	public static final int JUMP = 2;
	public static final int TURN = 3;
	public static final int DEAD = 4;
	public static final int SQUISHED = 5;
	public static final int STAND_LEFT = 6;
	public static final int WALK_LEFT = 7;
	public static final int JUMP_LEFT = 8;
	public static final int TURN_LEFT = 9;

	/**
	 * Animations for walking and for the spin attack of the leaf and feather
	 */
	protected transient BufferedImage[] sprites;
	/**
	 * Built in createSprites from the skin sheet. Each walking animation alternates a walk frame
	 * and a stand frame, and each spin-attack animation cycles six frames starting from its own
	 * facing side.
	 */
	protected transient Animation walking, walkingLeft, spinAttack,
			spinAttackLeft;
	/**
	 * animType says whether the picture shown is a single sprite (IMAGE), a walking frame
	 * (WALK_ANIM) or a spin frame (SPIN_ATTACK). animNumber holds the sprites index or the
	 * animation frame index, and updateImage sets both each time it picks an image.
	 */
	protected transient byte animType;
	protected transient byte animNumber;
	protected static final byte IMAGE = 0;
	protected static final byte WALK_ANIM = 1;
	protected static final byte SPIN_ATTACK = 2;

	/**
	 * The current state of each of the controls
	 */
	protected boolean[] controls;
	/**
	 * Six controls, indexed by UP, DOWN, LEFT, RIGHT, TURBO and USE_RESERVE below. Both the
	 * controls array and the key code array passed to setKeyCodes use this order.
	 */
	private static final int numberOfControls = 6;

	public static final int UP = 0;
	public static final int DOWN = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;
	public static final int TURBO = 4;
	public static final int USE_RESERVE = 5;

	/**
	 * Key codes for the controls
	 */
	protected int keyCodeLeft, keyCodeRight, keyCodeUp, keyCodeDown,
			keyCodeTurbo, keyCodeUseReserve;

	/**
	 * Things required for handling the falling down off of tiles that don't
	 * blindly allow you to fall
	 */
	public PhysicalTile[] fallTiles;
	/**
	 * If the player can jump, based on if they are on the ground and not
	 * jumping already.
	 */
	public boolean canJump;
	/**
	 * If the player is currently on a tile that they can fall through
	 */
	protected boolean onFallthroughTile;

	/**
	 * Values that handle jumping and also updates for various items that affect
	 * them
	 */
	public int airTime;
	/**
	 * For the item the player is currently holding, items they just press a
	 * button to activate and items that they hold down the button to do
	 * something with.
	 */
	protected PowerUp currentItem, reserveItem, inuseItem;
	/**
	 * heldItem is a carried object such as a shell or a dropped bomb; it is drawn beside the
	 * player and thrown by releaseItem when TURBO is let go. shoe is the ridden shoe, which
	 * changes drawing, hopping and the DOWN combo.
	 */
	protected Holdable heldItem;
	protected KuriboShoe shoe;

	/**
	 * The score value of the player when in games variable by them
	 */
	protected int score;

	/**
	 * Use to handle how long the player is dead for
	 */
	protected volatile boolean alive;
	/**
	 * Delay passed to GameLogic.startDelayedAction by die and squish before the player respawns.
	 */
	protected final long MAX_DEATH_TIME = 1000;

	/**
	 * For warps, the target is where to the player should peek out, the enter
	 * direction is where to put them into the warp, and the exit direction is
	 * the direction to go after the warp is completed
	 */
	public Warp targetWarp, entryWarp;
	protected Direction enteringDirection, exitingDirection;
	protected final long WARP_DELAY = 2000;
	/**
	 * Counts warpMovement calls from 0 and selects the phase of the warp sequence.
	 */
	protected int warpTime;
	protected boolean inWarp;
	/**
	 * While false, collision checks keep entryWarp and targetWarp instead of clearing them, so
	 * endWarp's delayed action can unlock the same pair.
	 */
	protected boolean canWarp;

	/**
	 * Invincibility for the STARMAN power up
	 */
	protected boolean invincible;
	/**
	 * alreadyAttacked stops a held TURBO from repeating spin attacks, throws or statue combos
	 * until the key is released. alreadyJumped stops a held UP from jumping again after landing.
	 */
	protected boolean alreadyAttacked;
	public boolean alreadyJumped;
	/**
	 * Length of the Starman invincibility, handed to the delayed action in startInvincibleTimer.
	 */
	protected final long MAX_INVINCIBLE_TIME = 9000;

	/**
	 * Networking stuff
	 */
	protected final int networkBytes = super.networkBytes + 3 + 6;

	/**
	 * Use for the reserve buffering
	 */
	protected Runnable reserveBuffer = new Runnable() {
		// Runs as one delayed action after useReserveItem. A DirectUsable item is triggered at
		// once, and any other item replaces the current item with a clone. inuseItem is then
		// cleared so the reserve key works again.
		public void run() {
			if (inuseItem instanceof DirectUsable) {
				((DirectUsable) inuseItem).use();
			} else if (inuseItem != null) {
				currentItem = (PowerUp) inuseItem.clone();
			}
			inuseItem = null;
		}
	};

	/**
	 * The collision box is 24 wide and sits PLAYER_X = 4 pixels in from entityX, which centres it
	 * in the 32-pixel sprite cell with 4 pixels free on each side.
	 */
	private static final int PLAYER_WIDTH = 24;
	private static final int PLAYER_X = 4;

	/**
	 * Sets up the player's skin, location, controls, team and score
	 * 
	 * @param skinName
	 *            The name of the skin to load
	 * 
	 * @param entityX
	 *            The starting x value
	 * 
	 * @param entityY
	 *            The starting y value
	 * 
	 * @param keyCodes
	 *            The key codes for the controls, or null for none
	 * 
	 * @param teamColor
	 *            The team of the player
	 * 
	 * @param startScore
	 *            The starting score value
	 */
	public Player(String skinName, float entityX, float entityY,
			int[] keyCodes, Team teamColor, int startScore) {
		// Entity receives the raw start position; afterwards the box is narrowed to 24 and shifted
		// right by PLAYER_X.
		super(skinName, entityX, entityY, teamColor);
		facingRight = true;
		onSlippery = false;
		canJump = false;
		airTime = 0;
		// Holds one remembered fallthrough tile per neighbourhood column (0 left, 1 middle, 2
		// right). collisionLogic stores the tile the player is dropping through, so it is not
		// landed on again while the drop continues.
		fallTiles = new PhysicalTile[3];
		onFallthroughTile = false;
		alive = true;
		score = startScore;
		width = PLAYER_WIDTH;
		x += PLAYER_X;
		controls = new boolean[numberOfControls];
		if (keyCodes != null) {
			// With null key codes, all six key code fields keep Java's default of 0.
			setKeyCodes(keyCodes);
		}
		alreadyAttacked = false;
		invincible = false;
		alreadyJumped = false;
		// canWarp starts true so the first warp cell the player reaches can be used.
		canWarp = true;
	}

	public String getScriptCreateStatement() {
		return "null";
	}

	/**
	 * Called instead of normal movement, once per movement update, while inWarp is set. warpTime
	 * picks the phase.
	 */
	protected void warpMovement() {
		// Calls 0 to 31 step the player into the entry warp, opposite to the warp's direction. For
		// example, a NORTH warp, which is entered by holding DOWN, sinks the player south.
		if (warpTime < 32) {
			switch (enteringDirection) {
			case NORTH:
				moveOneSouth();
				break;
			case SOUTH:
				moveOneNorth();
				break;
			case EAST:
				moveOneWest();
				break;
			case WEST:
				moveOneEast();
				break;
			default:
				break;
			}
		} else if (warpTime == 32) {
			// At exactly call 32 the player is relocated to the target warp's tile and use
			// coordinates. The player turns to face the target's horizontal direction if it has
			// one; a NORTH or SOUTH target leaves facing unchanged.
			relX = targetWarp.mapRelX;
			relY = targetWarp.mapRelY;
			entityX = targetWarp.useX;
			entityY = targetWarp.useY;
			if (targetWarp.dir == Direction.EAST) {
				facingRight = true;
			} else if (targetWarp.dir == Direction.WEST) {
				facingRight = false;
			}
		} else if (warpTime > 32
				&& warpTime < 64) {
			// Calls 33 to 63 step the player out along the target warp's direction, 31 steps in
			// all.
			switch (exitingDirection) {
			case NORTH:
				moveOneNorth();
				break;
			case SOUTH:
				moveOneSouth();
				break;
			case EAST:
				moveOneEast();
				break;
			case WEST:
				moveOneWest();
				break;
			default:
				break;
			}
		} else {
			// Call 64 ends the warp. endWarp clears inWarp, so this method is not called again for
			// this warp.
			endWarp();
		}
		// The count is incremented after the phase is chosen, so the first call runs with warpTime
		// 0 and the whole sequence takes 65 calls.
		warpTime++;
	}

	/**
	 * Method that sets and saves the key code data
	 * 
	 * @param keyCodes
	 */
	protected void setKeyCodes(int[] keyCodes) {
		// keyCodes is read by control index, so it must hold at least six codes in the order UP,
		// DOWN, LEFT, RIGHT, TURBO, USE_RESERVE. A shorter array throws
		// ArrayIndexOutOfBoundsException.
		if (keyCodes != null) {
			keyCodeLeft = keyCodes[LEFT];
			keyCodeRight = keyCodes[RIGHT];
			keyCodeUp = keyCodes[UP];
			keyCodeDown = keyCodes[DOWN];
			keyCodeTurbo = keyCodes[TURBO];
			keyCodeUseReserve = keyCodes[USE_RESERVE];
		}
	}

	/**
	 * Method that returns the saved key codes
	 * 
	 * @return The saved key codes
	 */
	protected int[] getKeyCodes() {
		// Builds a fresh array in the same index order that setKeyCodes reads, so the two
		// round-trip.
		int[] codes = new int[numberOfControls];
		codes[LEFT] = keyCodeLeft;
		codes[RIGHT] = keyCodeRight;
		codes[UP] = keyCodeUp;
		codes[DOWN] = keyCodeDown;
		codes[TURBO] = keyCodeTurbo;
		codes[USE_RESERVE] = keyCodeUseReserve;
		return codes;
	}

	/**
	 * Loads the sprite images from the given skin, falling back to the default
	 * skin if it doesn't exist
	 */
	protected void createSprites(String skinName) {
		// A missing skin file falls back to default.png. Any read failure is printed and leaves
		// the sprite fields unset.
		File skinFile = new File("res/gfx/skins/" + skinName + ".png");
		File defaultSkin = new File("res/gfx/skins/default.png");
		try {

			BufferedImage skin = skinFile.exists() ? ImageIO.read(skinFile)
					: ImageIO.read(defaultSkin);
			// The mirrored copy supplies the left-facing frames and is given to the team colour
			// model together with the original.
			BufferedImage flippedSkin = Utility.getHorizontalFlippedCopy(skin);
			teamColors = new SpriteColorModel(teamColor.colors, Color.RED,
					skin, flippedSkin);

			sprites = new BufferedImage[10];

			// Frames are 32x32 along the top row of the sheet: stand, walk, jump, turn, dead and
			// squished at x = 0, 32, 64, 96, 128 and 160.
			BufferedImage stand = skin.getSubimage(0, 0, 32, 32);
			BufferedImage walk = skin.getSubimage(32, 0, 32, 32);
			BufferedImage jump = skin.getSubimage(64, 0, 32, 32);
			BufferedImage turn = skin.getSubimage(96, 0, 32, 32);
			BufferedImage dead = skin.getSubimage(128, 0, 32, 32);
			BufferedImage squished = skin.getSubimage(160, 0, 32, 32);

			// Left frames are read at mirrored offsets: frame k at 32k in the sheet is taken at
			// 160 - 32k in the flipped copy. So stand comes from 160 and turn from 64, which lines
			// up when the sheet is six frames (192 pixels) wide.
			BufferedImage standLeft = flippedSkin.getSubimage(160, 0, 32, 32);
			BufferedImage walkLeft = flippedSkin.getSubimage(128, 0, 32, 32);
			BufferedImage jumpLeft = flippedSkin.getSubimage(96, 0, 32, 32);
			BufferedImage turnLeft = flippedSkin.getSubimage(64, 0, 32, 32);

			sprites[STAND] = stand;
			sprites[WALK] = walk;
			sprites[JUMP] = jump;
			sprites[TURN] = turn;
			sprites[DEAD] = dead;
			sprites[SQUISHED] = squished;
			sprites[STAND_LEFT] = standLeft;
			sprites[WALK_LEFT] = walkLeft;
			sprites[JUMP_LEFT] = jumpLeft;
			sprites[TURN_LEFT] = turnLeft;

			walking = new Animation(160, walk, stand);
			walkingLeft = new Animation(160, walkLeft, standLeft);

			// The right-started spin shows turn-left, turn, stand-left, turn, turn-left and stand;
			// the left-started one is its mirror. updateImage maps these six frame indices onto
			// facingRight so the player turns around once per spin.
			spinAttack = new Animation(80, turnLeft, turn, standLeft, turn,
					turnLeft, stand);
			spinAttackLeft = new Animation(80, turn, turnLeft, stand, turnLeft,
					turn, standLeft);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The jump frame is shown until updateImage picks another image.
		currentImage = sprites[JUMP];
	}

	protected void setTeamColor(Team teamColor) {
		try {
			teamColors.shiftColor(ColorSet.DEFAULT, (byte) 0);
		} catch (SMWException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * What to do when a key is pressed and a variety of other things
	 */
	public void keyPressed(KeyEvent e) {
		// While a Tanooki statue combo is active, every key press is swallowed. The player cannot
		// move or act until DOWN or TURBO is released.
		if (currentItem instanceof TanookiSuit
				&& ((TanookiSuit) currentItem).combo) {
			e.consume();
			return;
		}
		keyPressed(e.getKeyCode());
		e.consume();
	}

	/**
	 * Updates the controls for one key code and sends the change to the network client. The checks
	 * are separate ifs, so a code bound to two controls triggers both.
	 */
	protected void keyPressed(int keyCode) {
		if (keyCode == keyCodeRight) {
			// Only a change from released to pressed is sent, so key auto-repeat does not flood
			// the network. UP below is sent on every press.
			if (!controls[RIGHT]) {
				NetplayClient.sendKeyUpdate(this, RIGHT, true);
			}
			facingRight = true;
			controls[RIGHT] = true;
			// Pressing one horizontal direction clears the other, so keyPressed never leaves LEFT
			// and RIGHT both set.
			controls[LEFT] = false;
		}
		if (keyCode == keyCodeLeft) {
			if (!controls[LEFT]) {
				NetplayClient.sendKeyUpdate(this, LEFT, true);
			}
			facingRight = false;
			controls[LEFT] = true;
			controls[RIGHT] = false;
		}
		if (keyCode == keyCodeDown) {
			if (!controls[DOWN]) {
				NetplayClient.sendKeyUpdate(this, DOWN, true);
			}
			controls[DOWN] = true;
		}
		if (keyCode == keyCodeUp) {
			NetplayClient.sendKeyUpdate(this, UP, true);
			controls[UP] = true;
			// Pressing UP while holding a Leaf that is neither floating nor spinning starts a
			// float. updateMovement turns the float into a slow fall of 2 per update.
			if (currentItem instanceof Leaf
					&& !((Leaf) currentItem).floating
					&& !((Leaf) currentItem).spinAttacking) {
				((Leaf) currentItem).floating = true;
			}
		}
		if (keyCode == keyCodeTurbo) {
			if (!controls[TURBO]) {
				NetplayClient.sendKeyUpdate(this, TURBO, true);
			}
			controls[TURBO] = true;
			// Only one of the three TURBO moves can start per press, because alreadyAttacked
			// blocks repeats until TURBO is released.
			if (currentItem instanceof Leaf && !alreadyAttacked
					&& !((Leaf) currentItem).spinAttacking) {
				SoundPlayer.playSound(Sound.TAIL);
				((Leaf) currentItem).spinAttacking = true;
				((Leaf) currentItem).facingRight = facingRight;
				alreadyAttacked = true;
			} else if (currentItem instanceof Feather && !alreadyAttacked
					&& !((Feather) currentItem).spinAttacking) {
				SoundPlayer.playSound(Sound.TAIL);
				((Feather) currentItem).spinAttacking = true;
				((Feather) currentItem).facingRight = facingRight;
				alreadyAttacked = true;
			} else if (currentItem instanceof TanookiSuit && !alreadyAttacked
					&& controls[DOWN]
					&& !((TanookiSuit) currentItem).combo) {
				// The statue combo lifts the box and the entity position by 26 before
				// TanookiSuit's movement rule takes over. react uses the same 26 when it judges
				// whether a stomp came from above a statue.
				y -= 26.0F;
				entityY -= 26.0F;
				((TanookiSuit) currentItem).combo = true;
				((TanookiSuit) currentItem).startTimer();
				alreadyAttacked = true;
			}
		}
		// update reads this flag every pass and calls useReserveItem while it stays set.
		if (keyCode == keyCodeUseReserve) {
			if (!controls[USE_RESERVE]) {
				NetplayClient.sendKeyUpdate(this, USE_RESERVE, true);
			}
			controls[USE_RESERVE] = true;
		}
	}

	/**
	 * Implements the KeyListener method
	 */
	public void keyReleased(KeyEvent e) {
		// Delegates to the key-code version and consumes the event.
		keyReleased(e.getKeyCode());
		e.consume();
	}

	/**
	 * Method that does all of the things that need to be done on a key release
	 * 
	 * @param keyCode
	 *            The key that was released that set off the event
	 */

	protected void keyReleased(int keyCode) {
		// Every release is sent to the network client, whereas presses other than UP are only sent
		// on a change.
		if (keyCode == keyCodeRight) {
			NetplayClient.sendKeyUpdate(this, RIGHT, false);
			controls[RIGHT] = false;
		}
		if (keyCode == keyCodeLeft) {
			NetplayClient.sendKeyUpdate(this, LEFT, false);
			controls[LEFT] = false;
		}
		if (keyCode == keyCodeDown) {
			NetplayClient.sendKeyUpdate(this, DOWN, false);
			controls[DOWN] = false;
			// Releasing DOWN ends a Tanooki statue combo and stops its timer, which also lets
			// keyPressed accept keys again.
			if (currentItem instanceof TanookiSuit) {
				((TanookiSuit) currentItem).combo = false;
				((TanookiSuit) currentItem).forceStopTimer();
				alreadyAttacked = false;
			}
		}
		if (keyCode == keyCodeUp) {
			NetplayClient.sendKeyUpdate(this, UP, false);
			controls[UP] = false;
			// Clearing alreadyJumped here is what lets the next UP press jump again; holding UP
			// through a landing does not.
			alreadyJumped = false;
		}
		if (keyCode == keyCodeTurbo) {
			NetplayClient.sendKeyUpdate(this, TURBO, false);
			controls[TURBO] = false;
			if (currentItem instanceof TanookiSuit) {
				((TanookiSuit) currentItem).combo = false;
				((TanookiSuit) currentItem).forceStopTimer();
			}
			// Releasing TURBO re-arms spin attacks, projectile throws and the statue combo, and
			// also ends a running statue combo.
			alreadyAttacked = false;
		}
		if (keyCode == keyCodeUseReserve) {
			NetplayClient.sendKeyUpdate(this, USE_RESERVE, false);
			controls[USE_RESERVE] = false;
		}
	}

	/**
	 * Implements the KeyListener method
	 */
	public void keyTyped(KeyEvent e) {
		// Typed events carry no control changes, so they are only consumed.
		e.consume();
	}

	/**
	 * Method used for network games to update what they type to all the players
	 * in the game
	 * 
	 * @param key
	 *            The index of the control that changed
	 * 
	 * @param pressed
	 *            If it is a press or a release
	 */
	public void updateKey(int key, boolean pressed) {
		// Applies a control change from the network without sending anything back. It repeats the
		// side effects of keyPressed and keyReleased, except the spin-attack sound and the Leaf
		// float on UP.
		controls[key] = pressed;
		// In this else-if chain, pressing one direction does not clear the opposite control as
		// keyPressed does.
		if (key == RIGHT && pressed) {
			facingRight = true;
		} else if (key == LEFT && pressed) {
			facingRight = false;
		} else if (key == UP && !pressed) {
			alreadyJumped = false;
		} else if (key == DOWN && !pressed) {
			if (currentItem instanceof TanookiSuit) {
				((TanookiSuit) currentItem).forceStopTimer();
				((TanookiSuit) currentItem).combo = false;
				alreadyAttacked = false;
			}
		} else if (key == TURBO) {
			if (!pressed) {
				alreadyAttacked = false;
				if (currentItem instanceof TanookiSuit) {
					((TanookiSuit) currentItem).forceStopTimer();
					((TanookiSuit) currentItem).combo = false;
				}
			} else {
				if (currentItem instanceof Leaf && !alreadyAttacked
						&& !((Leaf) currentItem).spinAttacking) {
					((Leaf) currentItem).spinAttacking = true;
					((Leaf) currentItem).facingRight = facingRight;
					alreadyAttacked = true;
				} else if (currentItem instanceof Feather && !alreadyAttacked
						&& !((Feather) currentItem).spinAttacking) {
					((Feather) currentItem).spinAttacking = true;
					((Feather) currentItem).facingRight = facingRight;
					alreadyAttacked = true;
				} else if (currentItem instanceof TanookiSuit
						&& !alreadyAttacked && controls[DOWN]
						&& !((TanookiSuit) currentItem).combo) {
					y -= 26.0F;
					entityY -= 26.0F;
					((TanookiSuit) currentItem).combo = true;
					((TanookiSuit) currentItem).startTimer();
					alreadyAttacked = true;
				}
			}
		}
	}

	/**
	 * Override the method from the Entity class
	 */
	public byte[] prepareNetworkUpdate() {
		// Appends nine bytes after the Entity data, at base offset N = super.networkBytes. N holds
		// the current item id, N+1 the reserve item id, N+2 the score, and N+3 to N+8 the six
		// controls in index order.
		byte[] baseData = super.prepareNetworkUpdate();
		byte[] updateData = new byte[networkBytes];
		System.arraycopy(baseData, 0, updateData, 0, baseData.length);
		updateData[super.networkBytes] = PowerUp.getIdByType(currentItem);
		updateData[super.networkBytes + 1] = PowerUp.getIdByType(reserveItem);
		// The score is cast to one byte, so only values from -128 to 127 arrive unchanged; 130,
		// for example, is read back as -126.
		updateData[super.networkBytes + 2] = (byte) score;
		// i runs from RIGHT (3) to 8, so i - RIGHT walks control indices 0 to 5 while i itself is
		// the byte offset after the item and score bytes. A pressed control is written as 0 and a
		// released one as -1.
		for (int i = RIGHT; i - RIGHT < controls.length; i++) {
			updateData[super.networkBytes + i] = (byte) (controls[i - RIGHT] ? 0
					: -1);
		}
		return updateData;
	}

	/**
	 * Method that updates the player's variables based on supplied information
	 * from another instance
	 */
	public void getNetworkUpdate(float x, float y, float h, float v,
			byte[] extra) {
		// Entity handles position and speed before the player-specific bytes are read.
		super.getNetworkUpdate(x, y, h, v, extra);
		// Items are rebuilt only when the id differs, so a local item of the same type keeps its
		// own state, such as timers and jump counts.
		if (extra[super.networkBytes] != PowerUp.getIdByType(currentItem)) {
			currentItem = PowerUp.getById(extra[super.networkBytes], teamColor);
		}
		if (extra[super.networkBytes + 1] != PowerUp.getIdByType(reserveItem)) {
			reserveItem = PowerUp.getById(extra[super.networkBytes + 1],
					teamColor);
			// A reserve BulletBill built from an id is given this player's team, as well as the
			// team passed to getById.
			if (reserveItem instanceof BulletBill) {
				((BulletBill) reserveItem).teamColor = teamColor;
			}
		}
		// Read as a signed byte, matching the cast in prepareNetworkUpdate.
		score = extra[super.networkBytes + 2];
		for (int i = RIGHT; i - RIGHT < controls.length; i++) {
			// Each control goes through updateKey, so facing, jump re-arming and combo endings
			// follow the same rules as a local key change. A byte of 0 means pressed.
			updateKey(i - RIGHT, extra[super.networkBytes + i] == 0);
		}
	}

	/*
	 * The main update method that does the main things in this class,
	 * specifically the updating of the power up and updating the movement style
	 */
	public synchronized void update(long timePassed) {
		// A dead player does nothing until the respawn action runs spawn and sets alive again.
		if (!alive) {
			return;
		}

		if (controls[USE_RESERVE]) {
			// Holding USE_RESERVE calls this on every update, but useReserveItem returns early
			// while an item is still in use.
			useReserveItem();
		}

		if (heldItem != null && heldItem instanceof Updatable) {
			((Updatable) heldItem).update(timePassed);
		}

		if (currentItem != null && currentItem instanceof Updatable) {
			currentItem.update(timePassed);
		}

		// Touching the ground restores the PWing and Feather air-jump counts, which updateMovement
		// allows up to three of.
		if (onGround) {
			if (currentItem instanceof PWing) {
				((PWing) currentItem).numJumps = 0;
			} else if (currentItem instanceof Feather) {
				((Feather) currentItem).numJumps = 0;
			}
		}

		if (shoe != null) {
			// The shoe stomp combo is on exactly while DOWN is held in the air, and it is
			// re-evaluated on every update.
			shoe.combo = controls[DOWN] && !onGround;
		}
		super.update(timePassed);
	}

	/**
	 * The main movement method, very complicated and has a lot of warping and
	 * timing ideas
	 */
	protected synchronized void updateMovement(long timePassed) {

		// Return if the player is frozen
		if (frozen) {
			return;
		}

		// Return if the player is in a warp and handle their warp movement
		if (isInWarp()) {
			// During a warp only warpMovement runs; warp() has already zeroed both speeds.
			warpMovement();
			return;
		}

		// Handle some special movements from powerups
		if (shoe != null && shoe.combo) {
			// Each special movement rule takes the whole update: the shoe stomp, a Leaf or Feather
			// spin and the Tanooki statue all return before normal physics. So acceleration,
			// gravity, platform riding and wrapping below do not apply to them here.
			shoe.comboMovementRule(this);
			return;
		}
		if (currentItem instanceof Leaf
				&& ((Leaf) currentItem).spinAttacking) {
			((Leaf) currentItem).spinAttackingMovementPolicy(this);
			return;
		}
		if (currentItem instanceof Feather
				&& ((Feather) currentItem).spinAttacking) {
			((Feather) currentItem).spinAttackingMovementPolicy(this);
			return;
		}
		if (currentItem instanceof TanookiSuit
				&& ((TanookiSuit) currentItem).combo) {
			((TanookiSuit) currentItem).comboMovementRule(this);
			return;
		}

		/**
		 * Reset some variables relating to the size of the player
		 */
		height = 32;
		// Restores the standard 24x32 box and resets x and y, undoing size or position changes
		// made by the special rules above. x and y are recomputed from entityX and entityY at the
		// end of this method.
		width = PLAYER_WIDTH;
		x = PLAYER_X;
		y = 0;

		/**
		 * Let the player accelerate and have slow down based on if they are on
		 * the ground and if they are controlling their direction of movement
		 */
		if (!controls[LEFT] && !controls[RIGHT]) {
			// With no direction held, the player slows toward 0 by 0.2 per update on normal ground
			// and by 0.05 on slippery ground or in the air. For example, hspeed 3 on normal ground
			// stops after 15 updates. The clamp at 0 keeps friction from reversing the direction.
			if (onGround) {
				if (facingRight && hspeed != 0 && canMoveRight) {
					if (onSlippery) {
						hspeed -= .05f;
					} else {
						hspeed -= .2f;
					}
					if (hspeed < 0)
						hspeed = 0;
				} else if (hspeed != 0 && canMoveLeft) {
					if (onSlippery) {
						hspeed += .05f;
					} else {
						hspeed += .2f;
					}
					if (hspeed > 0)
						hspeed = 0;
				}
			} else {
				if (facingRight && hspeed != 0 && canMoveRight) {
					hspeed -= .05f;
					if (hspeed < 0)
						hspeed = 0;
				} else if (hspeed != 0 && canMoveLeft) {
					hspeed += .05f;
					if (hspeed > 0)
						hspeed = 0;
				}
			}
		} else {
			// Holding a direction adds 0.3 per update toward the facing side, unless that side is
			// blocked. The caps further down limit the result.
			if (facingRight && canMoveRight) {
				hspeed += .3f;
			} else if (!facingRight && canMoveLeft) {
				hspeed -= .3f;
			}
		}
		// A jump needs UP held, no ceiling and a fresh press (alreadyJumped false). On the ground
		// it is a normal jump; otherwise a PWing or Feather with fewer than three used air jumps
		// handles it.
		if (controls[UP] && canMoveUp && !alreadyJumped) {
			if (canJump && onGround) {
				vspeed = -8f;
				// airTime is the rising window. While it is positive and UP is held, gravity is
				// skipped and vspeed stays at -8, so with timePassed of 16 the jump rises for 12
				// updates. Releasing UP zeroes airTime and starts the fall early.
				airTime = 192;
				canJump = false;
				alreadyJumped = true;
				SoundPlayer.playSound(Sound.JUMP);
			} else if (currentItem instanceof PWing
					&& ((PWing) currentItem).numJumps < 3) {
				((PWing) currentItem).movementPolicy(this);
			} else if (currentItem instanceof Feather
					&& ((Feather) currentItem).numJumps < 3) {
				((Feather) currentItem).movementPolicy(this);
			}
		} else if (!controls[UP]) {
			airTime = 0;
		}
		// The countdown runs even when not jumping, so airTime can go negative; the checks below
		// treat that the same as 0.
		airTime -= timePassed;
		/**
		 * A shoe that isn't purple keeps hopping while moving on the ground
		 */
		if (shoe != null && !shoe.isPurple()) {
			// A non-purple shoe hops: any horizontal speed on the ground gives a small bounce of
			// -3.
			if (airTime <= 0) {
				airTime = 0;
			}
			if (onGround && hspeed != 0) {
				vspeed = -3f;
			}
		}
		// PWing flight: after at least one air jump and before the third, holding UP keeps a
		// steady climb of -2 instead of falling.
		if (currentItem instanceof PWing
				&& ((PWing) currentItem).numJumps < 3
				&& ((PWing) currentItem).numJumps > 0 && controls[UP]) {
			if (airTime <= 0) {
				airTime = 0;
			}
			vspeed = -2f;
		} else if (!onGround && airTime <= 0) {
			// Gravity adds 0.4 per update once airTime has run out. A floating Leaf instead fixes
			// the fall speed at 2 once the player is descending.
			if (currentItem instanceof Leaf
					&& ((Leaf) currentItem).floating && vspeed > 0) {
				vspeed = 2f;
			} else {
				vspeed += .4f;
			}
			airTime = 0;
		}
		// TURBO fires the current weapon once per press, with a limit on live owned projectiles:
		// two for fire flowers, hammers and bombs, one for ice wands and boomerangs.
		if (controls[TURBO]) {
			if (!alreadyAttacked) {
				if (currentItem instanceof FireFlower
						&& ownedProjectiles < 2) {
					((FireFlower) currentItem).throwProjectile(this);
				} else if (currentItem instanceof Hammer
						&& ownedProjectiles < 2) {
					((Hammer) currentItem).throwProjectile(this);
				} else if (currentItem instanceof IceWand
						&& ownedProjectiles < 1) {
					((IceWand) currentItem).throwProjectile(this);
				} else if (currentItem instanceof Boomerang
						&& ownedProjectiles < 1) {
					((Boomerang) currentItem).throwProjectile(this);
				} else if (currentItem instanceof Bomb
						&& ownedProjectiles < 2) {
					// A bomb is counted as owned and held at once; releasing TURBO then throws it
					// through releaseItem.
					ownedProjectiles += 1;
					heldItem = new DroppedBomb(this);
				}
				alreadyAttacked = true;
			}
			// A BobOmb explodes whenever TURBO is held, whatever alreadyAttacked says.
			if (currentItem instanceof BobOmb) {
				((BobOmb) currentItem).explode(this);
			}
			// TURBO raises the speed cap from 3 to 8 times GameLogic.speedMultiplier. At
			// multiplier 1, running is capped at 8 and walking at 3.
			if (hspeed > 8 * GameLogic.speedMultiplier) {
				hspeed = (float) (8 * GameLogic.speedMultiplier);
			} else if (hspeed < -8 * GameLogic.speedMultiplier) {
				hspeed = (float) (-8 * GameLogic.speedMultiplier);
			}
		} else {
			// Letting go of TURBO throws anything being carried; this is how shells and bombs are
			// released.
			if (heldItem != null) {
				releaseItem();
			}
			if (hspeed > 3 * GameLogic.speedMultiplier) {
				hspeed = (float) (3 * GameLogic.speedMultiplier);
			} else if (hspeed < -3 * GameLogic.speedMultiplier) {
				hspeed = (float) (-3 * GameLogic.speedMultiplier);
			}
		}
		// Falling speed is capped at a flat 18, while rising speed is capped at 18 times the
		// multiplier.
		if (vspeed > 18) {
			vspeed = 18;
		} else if (vspeed < -18 * GameLogic.speedMultiplier) {
			vspeed = (float) (-18 * GameLogic.speedMultiplier);
		}
		/**
		 * If the player is on a platform, move with that platform's movement as
		 * well
		 */
		if (onGround && ridingPlatform != null) {
			// Riding a platform adds its speed, plus 1 downward so the player stays pressed into
			// the platform and the next platform check still finds ground.
			entityX += ridingPlatform.hspeed;
			entityY += ridingPlatform.vspeed + 1;
		}
		// A purple shoe on the ground cannot move sideways, though vertical movement still
		// applies.
		if (shoe != null && shoe.isPurple() && onGround) {
			// Don't move x if on shoe
		} else {
			entityX += hspeed;
		}
		entityY += vspeed;
		// The box position is rounded from the float position, with the 4-pixel PLAYER_X inset.
		x = Math.round(entityX) + PLAYER_X;
		y = Math.round(entityY);
		/**
		 * If they player is too far left or right, warp them around the scene
		 */
		if (entityX < 0) {
			// Horizontal wrap: leaving one side re-enters from the other. With MAP_WIDTH 640, an
			// entityX of -2 becomes 638.
			entityX += GameLogic.currentMap.MAP_WIDTH;
		} else if (entityX >= GameLogic.currentMap.MAP_WIDTH) {
			entityX -= GameLogic.currentMap.MAP_WIDTH;
		}
		/**
		 * If the player is below the map, move them to the top
		 */
		if (entityY > GameLogic.currentMap.MAP_HEIGHT) {
			// Falling past the bottom puts the player one tile (32) above the top edge. The left
			// and middle remembered fallthrough tiles are cleared.
			entityY = -32;
			fallTiles[0] = null;
			fallTiles[1] = null;
		}
	}

	/**
	 * Chooses the picture for this update and records it in animType and animNumber. The special
	 * states are checked in the same order as in updateMovement and return early.
	 */
	protected synchronized void updateImage(long timePassed) {
		// Team colours update on every call, even when a special image is chosen.
		teamColors.update();
		if (currentItem instanceof TanookiSuit
				&& ((TanookiSuit) currentItem).combo) {
			currentImage = ((TanookiSuit) currentItem).getStoneGraphic();
			return;
		}
		if (currentItem instanceof Leaf
				&& ((Leaf) currentItem).spinAttacking) {
			// Both spin animations advance together so their frame indices and completion stay in
			// step; only the one matching the attack's stored direction is shown.
			spinAttack.update(timePassed);
			spinAttackLeft.update(timePassed);
			currentImage = ((Leaf) currentItem).facingRight ? spinAttack
					.getImage() : spinAttackLeft.getImage();
			animType = SPIN_ATTACK;
			animNumber = (byte) (((Leaf) currentItem).facingRight ? spinAttack
					.getCurrentIndex() : spinAttackLeft.getCurrentIndex());
			// The frame index sets facingRight over the six-frame cycle. In a right-started spin,
			// frames 0, 4 and 5 face right and frames 1 to 3 face left; the left-started spin is
			// the mirror. Collision reactions that check facingRight therefore see the player
			// turning.
			if (((Leaf) currentItem).facingRight) {
				switch (spinAttack.getCurrentIndex()) {
				case 0:
					facingRight = true;
					break;
				case 1:
					facingRight = false;
					break;
				case 2:
					facingRight = false;
					break;
				case 3:
					facingRight = false;
					break;
				case 4:
					facingRight = true;
					break;
				case 5:
					facingRight = true;
					break;
				default:
					break;
				}
			} else {
				switch (spinAttackLeft.getCurrentIndex()) {
				case 0:
					facingRight = false;
					break;
				case 1:
					facingRight = true;
					break;
				case 2:
					facingRight = true;
					break;
				case 3:
					facingRight = true;
					break;
				case 4:
					facingRight = false;
					break;
				case 5:
					facingRight = false;
					break;
				default:
					break;
				}
			}
			// After one full cycle the spin ends and the player's facing returns to the direction
			// the attack started with. Both animations are reset for the next attack.
			if (spinAttack.firstCycleCompleted()
					|| spinAttackLeft.firstCycleCompleted()) {
				((Leaf) currentItem).spinAttacking = false;
				facingRight = ((Leaf) currentItem).facingRight;
				spinAttack.reset();
				spinAttackLeft.reset();
			}
			return;
		}
		// Same spin handling as the Leaf above, driven by the Feather's own flags.
		if (currentItem instanceof Feather
				&& ((Feather) currentItem).spinAttacking) {
			spinAttack.update(timePassed);
			spinAttackLeft.update(timePassed);
			currentImage = ((Feather) currentItem).facingRight ? spinAttack
					.getImage() : spinAttackLeft.getImage();
			animType = SPIN_ATTACK;
			animNumber = (byte) (((Feather) currentItem).facingRight ? spinAttack
					.getCurrentIndex() : spinAttackLeft.getCurrentIndex());
			if (((Feather) currentItem).facingRight) {
				switch (spinAttack.getCurrentIndex()) {
				case 0:
					facingRight = true;
					break;
				case 1:
					facingRight = false;
					break;
				case 2:
					facingRight = false;
					break;
				case 3:
					facingRight = false;
					break;
				case 4:
					facingRight = true;
					break;
				case 5:
					facingRight = true;
					break;
				default:
					break;
				}
			} else {
				switch (spinAttackLeft.getCurrentIndex()) {
				case 0:
					facingRight = false;
					break;
				case 1:
					facingRight = true;
					break;
				case 2:
					facingRight = true;
					break;
				case 3:
					facingRight = true;
					break;
				case 4:
					facingRight = false;
					break;
				case 5:
					facingRight = false;
					break;
				default:
					break;
				}
			}
			if (spinAttack.firstCycleCompleted()
					|| spinAttackLeft.firstCycleCompleted()) {
				((Feather) currentItem).spinAttacking = false;
				facingRight = ((Feather) currentItem).facingRight;
				spinAttack.reset();
				spinAttackLeft.reset();
			}
			return;
		}

		BufferedImage[] spritesToUse;
		Animation walkingRightToUse, walkingLeftToUse;
		// A BobOmb swaps in its own sprite set and walking animations, indexed with the same
		// constants, so its sprites array must follow the same layout.
		if (currentItem instanceof BobOmb) {
			spritesToUse = ((BobOmb) currentItem).sprites;
			walkingRightToUse = ((BobOmb) currentItem).walkingRight;
			walkingLeftToUse = ((BobOmb) currentItem).walkingLeft;
		} else {
			spritesToUse = sprites;
			walkingRightToUse = walking;
			walkingLeftToUse = walkingLeft;
		}
		/*
		 * Handle the animations on ground
		 */
		if (onGround) {
			if (hspeed > 0) {
				// Moving right while LEFT is held shows the turn (skid) frame and leaves the
				// walking animation paused.
				if (controls[LEFT]) {
					currentImage = spritesToUse[TURN];
					animType = IMAGE;
					animNumber = TURN;
				} else {
					// The opposite walk is reset so it starts from its first frame when the player
					// turns. Leaf and Feather overlays follow the same pattern with their index-0
					// walking animations.
					walkingLeftToUse.reset();
					walkingRightToUse.update(timePassed);
					animType = WALK_ANIM;
					if (currentItem instanceof Leaf) {
						((Leaf) currentItem).animations[0].update(timePassed);
						((Leaf) currentItem).animationsLeft[0].reset();
					} else if (currentItem instanceof Feather) {
						((Feather) currentItem).animations[0].update(timePassed);
						((Feather) currentItem).animationsLeft[0].reset();

					}
					currentImage = walkingRightToUse.getImage();
					animNumber = (byte) walkingRightToUse.getCurrentIndex();
				}
			} else if (hspeed < 0) {
				if (controls[RIGHT]) {
					currentImage = spritesToUse[TURN_LEFT];
					animType = IMAGE;
					animNumber = TURN_LEFT;
				} else {
					walkingRightToUse.reset();
					walkingLeftToUse.update(timePassed);
					animType = WALK_ANIM;
					if (currentItem instanceof Leaf) {
						((Leaf) currentItem).animationsLeft[0]
								.update(timePassed);
						((Leaf) currentItem).animations[0].reset();
					}
					else if (currentItem instanceof Feather) {
						((Feather) currentItem).animationsLeft[0].update(timePassed);
						((Feather) currentItem).animations[0].reset();
					}
						
					currentImage = walkingLeftToUse.getImage();
					animNumber = (byte) walkingLeftToUse.getCurrentIndex();
				}
			} else {
				// Standing still resets every walking animation, overlays included, and shows the
				// standing frame for the facing side.
				walkingLeftToUse.reset();
				walkingRightToUse.reset();
				if (currentItem instanceof Leaf) {
					((Leaf) currentItem).animations[0].reset();
					((Leaf) currentItem).animationsLeft[0].reset();
				}
				else if (currentItem instanceof Feather) {
					((Feather) currentItem).animations[0].reset();
					((Feather) currentItem).animationsLeft[0].reset();
						
				}
				currentImage = facingRight ? spritesToUse[STAND]
						: spritesToUse[STAND_LEFT];
				animType = IMAGE;
				animNumber = (byte) (facingRight ? STAND : STAND_LEFT);
			}
		} else {
			// In the air, a Feather plays overlay animation 1 while rising or level (vspeed <= 0)
			// and animation 2 while falling, resetting the other side's copy. The player sprite
			// itself is the jump frame for every item.
			if (currentItem instanceof Feather) {
				if (facingRight) {
					if (vspeed <= 0 ) {
						((Feather) currentItem).animations[1].update(timePassed);
						((Feather) currentItem).animationsLeft[1].reset();
					} else {
						((Feather) currentItem).animations[2].update(timePassed);
						((Feather) currentItem).animationsLeft[2].reset();
					}
				} else {
					if (vspeed <= 0) {
						((Feather) currentItem).animationsLeft[1].update(timePassed);
						((Feather) currentItem).animations[1].reset();
					}
					else {
						((Feather) currentItem).animationsLeft[2].update(timePassed);
						((Feather) currentItem).animations[2].reset();
					}
				}
			}
			currentImage = facingRight ? spritesToUse[JUMP]
					: spritesToUse[JUMP_LEFT];
			animType = IMAGE;
			animNumber = (byte) (facingRight ? JUMP : JUMP_LEFT);
		}
	}

	/**
	 * The collision logic for the player. Handles collisions differently than
	 * entities typically
	 */
	public synchronized void collisionLogic() {

		/**
		 * Don't do collision logic for tiles during a warp
		 */
		if (isInWarp()) {
			// No tile collisions happen during a warp, so the walk into and out of the pipe passes
			// through solid tiles.
			return;
		}
		// Warp references are cleared on each check unless a warp is running or cooling down.
		if (canWarp) {
			entryWarp = null;
			targetWarp = null;
		}

		/*
		 * Grab the surrounding 9 tiles and use the to calculate collision
		 */
		relX = (int) (getCenterX() / 32D);
		// relX and relY are the tile under the player's centre. For example, a centre at (100, 70)
		// gives tile (3, 2), and the neighbourhood then spans columns 2 to 4 and rows 1 to 3.
		relY = (int) (getCenterY() / 32D);
		PhysicalTile[][] pTiles = new PhysicalTile[3][3];
		InteractiveTile[][] iTiles = new InteractiveTile[3][3];
		// Each first index of the map's warp array, walked as id in the collision pass, gets its
		// own 3x3 grid.
		int warpLen = GameLogic.currentMap.warps.length;
		Warp[][][] warps = new Warp[warpLen][3][3];
		// useX and useY are the top-left cell of the neighbourhood.
		int useX = relX - 1;
		int useY = relY - 1;
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 3; y++) {
				// Rows above or below the map give no tiles, while columns past either edge wrap
				// around, matching the horizontal wrap in updateMovement.
				if (useY + y >= 0
						&& useY + y <= GameLogic.usePTiles[0].length - 1) {
					// A column left of 0 reads the map's last column, and a column past the end
					// reads column 0.
					if (useX + x < 0) {
						pTiles[x][y] = GameLogic.usePTiles[GameLogic.usePTiles.length - 1][useY
								+ y];
						iTiles[x][y] = GameLogic.currentMap.iTiles[GameLogic.usePTiles.length - 1][useY
								+ y];
						for (int i = 0; i < warpLen; i++) {
							warps[i][x][y] = GameLogic.currentMap.warps[i][GameLogic.usePTiles.length - 1][useY
									+ y];
						}
					} else if (useX + x >= GameLogic.usePTiles.length) {
						pTiles[x][y] = GameLogic.usePTiles[0][useY + y];
						iTiles[x][y] = GameLogic.currentMap.iTiles[0][useY + y];
						for (int i = 0; i < warpLen; i++) {
							warps[i][x][y] = GameLogic.currentMap.warps[i][0][useY
									+ y];
						}
					} else {
						pTiles[x][y] = GameLogic.usePTiles[useX + x][useY + y];
						iTiles[x][y] = GameLogic.currentMap.iTiles[useX + x][useY
								+ y];
						for (int i = 0; i < warpLen; i++) {
							warps[i][x][y] = GameLogic.currentMap.warps[i][useX
									+ x][useY + y];
						}
					}
				} else {
					// Warp cells outside the map rows keep the null they got when the array was
					// created.
					pTiles[x][y] = null;
					iTiles[x][y] = null;
				}
			}
		}
		// Exposes this check's warp neighbourhood as a public field.
		debugWarps = warps;
		/*
		 * Use collision logic with the cordinates given
		 */
		collisionLogic(pTiles, iTiles, warps, false);

		/**
		 * Use a different set of tiles for collision on platforms by simply
		 * checking against the actual things on the platform and not the
		 * nearby tiles
		 */
		ridingPlatform = null;
		// Platforms are checked against their own tile grids after the map pass. The map pass has
		// already reset the movement flags, so platform passes can only add blocks and ground.
		for (int i = 0; i < GameLogic.currentMap.platforms.size(); i++) {
			Platform p = GameLogic.currentMap.platforms.get(i);
			// intersects uses the player's current box, so only platforms already overlapping the
			// player are checked.
			if (intersects(p)) {
				// On a platform
				useX = (int) ((entityX - p.getCurrentX()) / 32.0F) - 2;
				// On a platform, the neighbourhood starts two tiles left of and above the player's
				// platform-local tile. For example, entityX 70 past the platform's left edge gives
				// column 2 - 2 = 0, so columns 0 to 2 are read.
				useY = (int) ((entityY - p.getCurrentY()) / 32.0F) - 2;
				for (int x = 0; x < 3; x++) {
					for (int y = 0; y < 3; y++) {
						if (useY + y >= 0
								&& useY + y <= p.pTiles[0].length - 1) {
							if (useX + x < 0) {
								pTiles[x][y] = p.pTiles[p.pTiles.length - 1][useY + y];
								iTiles[x][y] = p.iTiles[p.pTiles.length - 1][useY + y];
							} else if (useX + x >= p.pTiles.length) {
								pTiles[x][y] = p.pTiles[0][useY + y];
								iTiles[x][y] = p.iTiles[0][useY + y];
							} else {
								pTiles[x][y] = p.pTiles[useX + x][useY + y];
								iTiles[x][y] = p.iTiles[useX + x][useY + y];
							}
						} else {
							pTiles[x][y] = null;
							iTiles[x][y] = null;
						}
					}
				}
				// The map's warp neighbourhood is passed again. ridingPlatform is set when this
				// platform gives ground; if a later overlapping platform also gives ground, it
				// replaces this one.
				if (collisionLogic(pTiles, iTiles, warps, true)) {
					ridingPlatform = p;
				}
			}
		}
		// Being blocked on both sides means the player is squeezed, which counts as a kill with no
		// killer.
		if (!canMoveLeft && !canMoveRight) {
			GameLogic.gamemode.reportKill(null, this);
			die();
		}
	}

	/**
	 * The method that actually does the collisions with the passed in tiles
	 * 
	 * @param pTiles
	 *            The physical tiles to check on
	 * 
	 * @param iTiles
	 *            The interactive tiles to react with if they need to
	 * 
	 * @param warps
	 *            The warps around the player, per warp id
	 * 
	 * @param platformCollision
	 *            If it is during a platform collision or not (if so, return the
	 *            ground policy is different)
	 * 
	 * @return If the collision was done during a platform check and they are on
	 *         it
	 */

	protected synchronized boolean collisionLogic(PhysicalTile[][] pTiles,
			InteractiveTile[][] iTiles, Warp[][][] warps,
			boolean platformCollision) {

		// What surrounds the player currently
		Rectangle predictingBox = new Rectangle(this);
		// The predicting box is where the player's box will be after this update's speeds are
		// applied, so collisions are found before movement carries the player into a tile.
		predictingBox.x += hspeed;
		predictingBox.y += vspeed;
		
		// A bounding box for the right side for the main map, to do x-wrap collision detection
		Rectangle wrapBox = new Rectangle(predictingBox);
		// The same box shifted left by one map width. A tile read from column 0 while the player
		// is past the right edge is then tested in matching coordinates, and whichever box hits is
		// passed to Geometry.
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);
		

		// canMoveUp is reset on every pass, the other flags only on the map pass, so a platform
		// pass keeps the walls and ground found on the map.
		canMoveUp = true;
		if (!platformCollision) {
			// Reset variables for movement
			canMoveLeft = true;
			canMoveRight = true;
			canJump = false;
			onGround = false;
		}
		// Records ground found in this pass only; it decides the return value for platform passes.
		boolean foundGround = false;
		PhysicalTile checkTile;

		// Middle-Left
		checkTile = pTiles[0][1];
		// The nine cells are checked in a fixed order: middle row, then top row, then bottom row.
		// Later corner checks depend on flags set by earlier ones, and each step rebuilds the
		// predicting box because earlier steps may have zeroed hspeed or vspeed.
		if (checkTile != null) {
			if (checkTile.mask.intersects(predictingBox) || checkTile.mask.intersects(wrapBox)) {
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				Direction dir = Direction.LEFT;
				// A deadly tile ends the whole check at once with a kill report; nothing after it
				// runs and the result is false.
				if (checkTile.type.willKill(dir)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				}
				if (checkTile.type.isSolid(dir)) {
					onFallthroughTile = checkTile.type == TileType.FALLTHROUGH || checkTile.type == TileType.FALLTHROUGH_SLIPPERY;
					// A tile is treated as solid unless it is a fallthrough tile and either DOWN
					// is held or it is the tile already being fallen through in this column. The
					// else branch records the tile so the player keeps dropping.
					if (!controls[DOWN]
							&& (fallTiles[0] == null || checkTile != fallTiles[0])
							|| !onFallthroughTile) {
						// A sloped (polygon) side tile is stood on when the player is not rising.
						// Any other solid side tile pushes the player back out and blocks leftward
						// movement.
						if (vspeed >= 0 && checkTile.mask instanceof Polygon) {
							entityY = Geometry.calculateVerticalCollision(
									checkTile.mask, useBBox, false);

							y = (int) entityY;
							airTime = 0;
							vspeed = 0;
							onGround = true;
							canJump = true;
							foundGround = true;
						} else {
							entityX = Geometry.calculateSideCollision(
									checkTile.mask, useBBox, true);
							hspeed = 0;
							canMoveLeft = false;

						}
					} else {
						onGround = false;
						fallTiles[0] = checkTile;
					}
				}

				// Interactive tiles react to the touch in the direction of the check, whether or
				// not the tile is solid.
				if (checkTile.type == TileType.INTERACTIVE && iTiles[0][1] != null) {
					iTiles[0][1].react(this, dir);
				}
			}
		}

		// Update the left entry warp
		for (int id = 0; id < warps.length && entryWarp == null; id++) {
			// Takes the first warp in this cell across all warp ids; the search does not run when
			// a warp reference was kept during a warp.
			entryWarp = warps[id][0][1];
		}
		// A left-side warp is entered only when its direction is EAST, it is unlocked, LEFT is
		// held and the player overlaps its box. The target is a random warp with the same id.
		if (canWarp && (entryWarp != null && !entryWarp.isLocked())) {
			System.out.println(entryWarp.getBBox());
			if (entryWarp.dir == Direction.EAST) {
				if (controls[LEFT] && intersects(entryWarp.getBBox())) {
					System.out.println(entryWarp);
					System.out.println(this);
					System.out.println("-----------");
					targetWarp = GameLogic.currentMap.getRandomWarpByID(entryWarp);
					enteringDirection = entryWarp.dir;
					exitingDirection = targetWarp.dir;
					warp();
				}
			}
		}
		// If no warp started, the reference is dropped so the next side's search starts empty.
		// warp() sets canWarp false, which keeps the reference.
		if (canWarp) entryWarp = null;

		/*
		 * Center collision detection with solid tiles
		 */
		predictingBox = new Rectangle(this);
		predictingBox.x += hspeed;
		predictingBox.y += vspeed;
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);
		

		checkTile = pTiles[1][1];
		if (checkTile != null) {
			if (checkTile.mask.intersects(predictingBox) || checkTile.mask.intersects(wrapBox)) {
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				Direction dir = Direction.DOWN;
				if (checkTile.type.willKill(dir)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				}
				if (checkTile.type.isSolid(dir)) {
					onFallthroughTile = checkTile.type == TileType.FALLTHROUGH || checkTile.type == TileType.FALLTHROUGH_SLIPPERY;
					if (!controls[DOWN]
							&& (fallTiles[1] == null || checkTile != fallTiles[1])
							|| !onFallthroughTile) {
						// The centre cell lands the player only on polygon masks, one pixel below
						// the computed surface.
						if (checkTile.mask instanceof Polygon) {
							entityY = Geometry.calculateVerticalCollision(
									checkTile.mask, useBBox, false) + 1;

							y = (int) entityY;
							vspeed = 0;
							airTime = 0;
							onGround = true;
							foundGround = true;
							canJump = true;
						}
					} else {
						onGround = false;
						fallTiles[1] = checkTile;
					}
				}
				if (checkTile.type == TileType.INTERACTIVE && iTiles[1][1] != null) {
					iTiles[1][1].react(this, dir);
				}
			}
		}

		/*
		 * Middle-Right collision detection with solid tiles
		 */

		predictingBox = new Rectangle(this);
		predictingBox.x += hspeed;
		predictingBox.y += vspeed;

		// A bounding box for the right side for the main map, to do x-wrap collision detection
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);

		checkTile = pTiles[2][1];
		if (checkTile != null) {
			if (checkTile.mask.intersects(predictingBox) || checkTile.mask.intersects(wrapBox)) {
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				Direction dir = Direction.RIGHT;
				if (checkTile.type.willKill(dir)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				}
				if (checkTile.type.isSolid(dir)) {
					onFallthroughTile = checkTile.type == TileType.FALLTHROUGH
							|| checkTile.type == TileType.FALLTHROUGH_SLIPPERY;
					if (!controls[DOWN]
							&& (fallTiles[2] == null || checkTile != fallTiles[2])
							|| !onFallthroughTile) {
						if (checkTile.mask instanceof Polygon) {
							entityY = Geometry.calculateVerticalCollision(
									checkTile.mask, useBBox, false) + 1;

							y = (int) entityY;
							airTime = 0;
							vspeed = 0;
							onGround = true;
							canJump = true;
							foundGround = true;
						} else {
							// The 4 removed here equals PLAYER_X, the gap between entityX and the
							// box's x.
							entityX = Geometry.calculateSideCollision(
									checkTile.mask, useBBox, false) - 4;
							hspeed = 0;
							canMoveRight = false;

						}
					} else {
						onGround = false;
						fallTiles[2] = checkTile;
					}
				}

				if (checkTile.type == TileType.INTERACTIVE && iTiles[2][1] != null) {
					iTiles[2][1].react(this, dir);
				}
			}
		}
		
		// Update the right entry warp
		for (int id = 0; id < warps.length && entryWarp == null; id++) {
			entryWarp = warps[id][2][1];
		}
		if (canWarp && (entryWarp != null && !entryWarp.isLocked())) {
			if (intersects(entryWarp.getBBox())) {
				System.out.println(entryWarp.getBBox());
				// A right-side warp needs direction WEST and RIGHT held.
				if (entryWarp.dir == Direction.WEST) {
					if (controls[RIGHT]) {
						targetWarp = GameLogic.currentMap
								.getRandomWarpByID(entryWarp);
						enteringDirection = entryWarp.dir;
						exitingDirection = targetWarp.dir;
						warp();
					}
				}
			}
		}
		if (canWarp) entryWarp = null;


		/*
		 * Top-Middle collision detection with solid tiles
		 */

		predictingBox = new Rectangle(this);
		predictingBox.x += hspeed;
		predictingBox.y += vspeed;
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);

		checkTile = pTiles[1][0];
		if (checkTile != null) {
			if (checkTile.mask.intersects(predictingBox) || checkTile.mask.intersects(wrapBox)) {
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				Direction dir = Direction.UP;
				if (checkTile.type.willKill(dir)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				}
				if (checkTile.type.isSolid(dir)) {

					// Hitting a ceiling places the player just below it, stops the rise and zeroes
					// airTime. canMoveUp false also blocks a jump start in the next movement
					// update.
					entityY = Geometry.calculateVerticalCollision(
							checkTile.mask, useBBox, true) + 1;

					vspeed = 0;
					airTime = 0;
					canMoveUp = false;
				}

				if (checkTile.type == TileType.INTERACTIVE	&& iTiles[1][0] != null) {
					iTiles[1][0].react(this, dir);
				}
			}
		}

		// Update the top entry warp
		for (int id = 0; id < warps.length && entryWarp == null; id++) {
			entryWarp = warps[id][1][0];
		}
		if (canWarp && (entryWarp != null && !entryWarp.isLocked())) {
			System.out.println(entryWarp.getBBox());
			// A ceiling warp needs direction SOUTH and UP held. The player is stopped and marked
			// grounded before warp() starts.
			if (entryWarp.dir == Direction.SOUTH) {
				if (controls[UP] && intersects(entryWarp.getBBox())) {
					targetWarp = GameLogic.currentMap.getRandomWarpByID(entryWarp);
					vspeed = 0;
					hspeed = 0;
					onGround = true;
					enteringDirection = entryWarp.dir;
					exitingDirection = targetWarp.dir;
					warp();
				}
			}
		}
		if (canWarp) entryWarp = null;



		/**
		 * Top-Left collision detection with solid tile
		 */
		predictingBox = new Rectangle(this);
		predictingBox.x += hspeed;
		predictingBox.y += vspeed;
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);

		checkTile = pTiles[0][0];
		// Corner cells are skipped when the matching side or the ceiling is already blocked, so an
		// edge hit is not handled twice.
		if (canMoveLeft && canMoveUp && checkTile != null) {
			if (checkTile.mask.intersects(predictingBox) || checkTile.mask.intersects(wrapBox)) {
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				boolean fromSide;
				// Find the average slope, and find out if it is more vertical
				// or horizontal
				if (checkTile.mask.getBounds().x == (int) entityX) {
					fromSide = false;
				} else {
					float slope = (checkTile.mask.getBounds().y - entityY)
							/ (checkTile.mask.getBounds().x - entityX);
					fromSide = slope < 1.0f;
				}
				Direction dir = fromSide ? Direction.LEFT : Direction.UP;
				if (checkTile.type.willKill(dir)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				}
				if (checkTile.type.isSolid(dir)) {

					if (checkTile.mask instanceof Polygon) {
						Polygon p = (Polygon) checkTile.mask;
						int matches = 0;
						// Counts vertices on the polygon's top edge. A flat-topped tile has at
						// least two there, so fewer than two means a slope the player lands on.
						int checkHeight = p.getBounds().y;
						for (int i = 0; i < p.npoints; i++) {
							if (p.ypoints[i] == checkHeight) {
								matches++;
							}
						}
						if (matches < 2) {
							// Not a wall collision
							entityY = Geometry.calculateVerticalCollision(
									checkTile.mask, useBBox, true);

							airTime = 0;
							vspeed = 0;
							onGround = true;
							foundGround = true;
						}
					}

					// After any slope landing, the corner still blocks either the side or the
					// ceiling, depending on fromSide.
					if (fromSide) {
						entityX = Geometry.calculateSideCollision(
								checkTile.mask, useBBox, true);
						hspeed = 0;
						canMoveLeft = false;
					} else {
						entityY = Geometry.calculateVerticalCollision(
								checkTile.mask, useBBox, true);
						vspeed = 0;
						airTime = 0;
						canMoveUp = false;
					}
				}

				if (checkTile.type == TileType.INTERACTIVE && iTiles[0][0] != null) {
					iTiles[0][0].react(this, dir);
				}
			}
		}

		/**
		 * Top-Right collision detection with solid tiles
		 */
		predictingBox = new Rectangle(this);
		predictingBox.x += hspeed;
		predictingBox.y += vspeed;
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);

		checkTile = pTiles[2][0];
		if (canMoveRight && canMoveUp && checkTile != null) {
			if (checkTile.mask.intersects(predictingBox) || checkTile.mask.intersects(wrapBox)) {
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				boolean fromSide;
				// Find the average slope, and find out if it is more vertical
				// or horizontal
				if (checkTile.mask.getBounds().x == (int) entityX) {
					fromSide = false;
				} else {
					float slope = (checkTile.mask.getBounds().y - entityY)
							/ (checkTile.mask.getBounds().x - entityX);
					fromSide = slope < 1.0f;
				}
				Direction dir = fromSide ? Direction.RIGHT : Direction.UP;
				if (checkTile.type.willKill(dir)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				}
				if (checkTile.type.isSolid(dir)) {

					if (checkTile.mask instanceof Polygon) {
						Polygon p = (Polygon) checkTile.mask;
						int matches = 0;
						// Here the vertices are counted on the polygon's bottom edge (y plus
						// height).
						int checkHeight = p.getBounds().y
								+ p.getBounds().height;
						for (int i = 0; i < p.npoints; i++) {
							if (p.ypoints[i] == checkHeight) {
								matches++;
							}
						}
						if (matches < 2) {
							// Not a wall collision
							entityY = Geometry.calculateVerticalCollision(
									checkTile.mask, useBBox, false);

							airTime = 0;
							vspeed = 0;
						}
					}

					if (fromSide) {
						// The side push uses the player's current box rather than the predicting
						// box, and removes the PLAYER_X inset of 4.
						entityX = Geometry.calculateSideCollision(
								checkTile.mask, this, false) - 4;
						hspeed = 0;
						canMoveRight = false;
					} else {
						entityY = Geometry.calculateVerticalCollision(
								checkTile.mask, useBBox, true);
						vspeed = 0;
						airTime = 0;
						canMoveUp = false;
					}
				}

				if (checkTile.type == TileType.INTERACTIVE && iTiles[2][0] != null) {
					iTiles[2][0].react(this, dir);
				}
			}
		}

		/*
		 * Bottom-middle collision with solid tile
		 */
		predictingBox = new Rectangle(this);
		predictingBox.x += hspeed;
		predictingBox.y += vspeed;
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);

		checkTile = pTiles[1][2];
		if (checkTile != null) {
			if (checkTile.mask.intersects(predictingBox) || checkTile.mask.intersects(wrapBox)) {
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				Direction dir = Direction.DOWN;
				if (checkTile.type.willKill(dir)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				}
				if (checkTile.type.isSolid(dir)) {
					onFallthroughTile = checkTile.type == TileType.FALLTHROUGH || checkTile.type == TileType.FALLTHROUGH_SLIPPERY;
					if (!controls[DOWN]
							&& (fallTiles[1] == null || checkTile != fallTiles[1])
							|| !onFallthroughTile) {
						// A fallthrough floor only catches the player when not rising, so the
						// player can jump up through it. Landing clears the column's remembered
						// tile so DOWN can drop through it again.
						if (!onFallthroughTile || vspeed >= 0) {
							entityY = Geometry.calculateVerticalCollision(
									checkTile.mask, useBBox, false) + 1;
		
							vspeed = 0;
							airTime = 0;
							onGround = true;
							foundGround = true;
							canJump = true;
							fallTiles[1] = null;
						}
					} else {
						onGround = false;
						fallTiles[1] = checkTile;
					}
				}

				if (checkTile.type == TileType.INTERACTIVE && iTiles[1][2] != null) {
					iTiles[1][2].react(this, dir);
				}
			}
		}
		
		// Update the bottom entry warp
		for (int id = 0; id < warps.length && entryWarp == null; id++) {
			entryWarp = warps[id][1][2];
		}
		if (canWarp && (entryWarp != null && !entryWarp.isLocked())) {
			System.out.println(entryWarp.getBBox());
			// A floor warp needs direction NORTH and DOWN held.
			if (entryWarp.dir == Direction.NORTH) {
				if (controls[DOWN] && intersects(entryWarp.getBBox())) {
					targetWarp = GameLogic.currentMap.getRandomWarpByID(entryWarp);
					vspeed = 0;
					hspeed = 0;
					onGround = true;
					enteringDirection = entryWarp.dir;
					exitingDirection = targetWarp.dir;
					warp();
				}
			}
		}
		if (canWarp) entryWarp = null;


		/*
		 * Bottom-left collision with solid tile
		 */
		predictingBox = new Rectangle(this);
		predictingBox.x += hspeed;
		predictingBox.y += vspeed;
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);

		checkTile = pTiles[0][2];
		// Bottom corners only matter when the middle cell gave no ground and that side is not
		// blocked.
		if (canMoveLeft && !onGround && checkTile != null) {
			if (checkTile.mask.intersects(predictingBox) || checkTile.mask.intersects(wrapBox)) {
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				Direction dir = Direction.DOWN;
				if (checkTile.type.willKill(dir)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				}
				if (checkTile.type.isSolid(dir)) {
					onFallthroughTile = checkTile.type == TileType.FALLTHROUGH
							|| checkTile.type == TileType.FALLTHROUGH_SLIPPERY;
					if (!controls[DOWN]
							&& (fallTiles[0] == null
									|| checkTile != fallTiles[0] || !onFallthroughTile)
							|| !onFallthroughTile) {
						if (checkTile.mask instanceof Polygon) {
							Polygon p = (Polygon) checkTile.mask;
							int matches = 0;
							int checkHeight = p.getBounds().y
									+ p.getBounds().height;
							for (int i = 0; i < p.npoints; i++) {
								if (p.ypoints[i] == checkHeight) {
									matches++;
								}
							}
							// Polygons with two or more vertices on their bottom edge are not
							// landed on here.
							if (matches < 2 && (!onFallthroughTile || vspeed >= 0)) {
								entityY = Geometry.calculateVerticalCollision(
										checkTile.mask, useBBox, false) + 1;
								airTime = 0;
								vspeed = 0;
								onGround = true;
								foundGround = true;
								canJump = true;
								fallTiles[0] = null;
							}
						} else if (canMoveLeft
								&& (!onFallthroughTile || vspeed >= 0)) {
							entityY = Geometry.calculateVerticalCollision(
									checkTile.mask, useBBox, false) + 1;
							vspeed = 0;
							airTime = 0;
							onGround = true;
							foundGround = true;
							canJump = true;
							fallTiles[0] = null;
						}
					} else {
						onGround = false;
						fallTiles[0] = checkTile;
					}
				}

				if (checkTile.type == TileType.INTERACTIVE && iTiles[0][2] != null) {
					iTiles[0][2].react(this, dir);
				}
			}
		}
		/*
		 * Bottom-right collision with solid tile
		 */
		predictingBox = new Rectangle(this);
		predictingBox.x += hspeed;
		predictingBox.y += vspeed;
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);

		checkTile = pTiles[2][2];
		// Mirror of the bottom-left check for the right column, without the polygon vertex test.
		if (canMoveRight && !onGround && checkTile != null) {
			if (checkTile.mask.intersects(predictingBox) || checkTile.mask.intersects(wrapBox)) {
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				Direction dir = Direction.DOWN;
				if (checkTile.type.willKill(dir)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				}
				if (checkTile.type.isSolid(dir)) {
					onFallthroughTile = checkTile.type == TileType.FALLTHROUGH
							|| checkTile.type == TileType.FALLTHROUGH_SLIPPERY;
					if (!controls[DOWN]
							&& (fallTiles[2] == null || checkTile != fallTiles[2])
							|| !onFallthroughTile) {
						if (!onFallthroughTile || vspeed >= 0) {
							entityY = Geometry.calculateVerticalCollision(
									checkTile.mask, useBBox, false) + 1;
							vspeed = 0;
							airTime = 0;
							onGround = true;
							foundGround = true;
							canJump = true;
							fallTiles[2] = null;
						}
					} else {
						onGround = false;
						fallTiles[2] = checkTile;
					}
				}

				if (checkTile.type == TileType.INTERACTIVE && iTiles[2][2] != null) {
					iTiles[2][2].react(this, dir);
				}
			}
		}

		// Only a platform pass reports ground. The map pass returns false, and its result is held
		// in onGround and the movement flags.
		if (platformCollision && foundGround) {
			return true;
		}
		return false;
	}

	/**
	 * Place the player on a new and possibly random spawn point
	 */
	public synchronized void spawn() {
		// Restores the full box that die and squish shrank to 0x0.
		setSize(PLAYER_WIDTH, 32);
		int relX = 0;
		int relY = 0;
		PhysicalTile p = null;
		// Draws random cells until one is outside the no-spawn zones (spawnLocs true) and has no
		// tile, or an empty or fallthrough one.
		do {
			// Picks a random whole tile. For example, relX 5 and relY 3 place entityX at 160,
			// entityY at 96 and the box x at 164. The loop has no attempt limit and keeps drawing
			// until a cell passes.
			relX = (int) (GameLogic.random.nextDouble() * GameLogic.currentMap.REL_WIDTH);
			relY = (int) (GameLogic.random.nextDouble() * GameLogic.currentMap.REL_HEIGHT);
			p = GameLogic.usePTiles[relX][relY];
		} while (GameLogic.currentMap.spawnLocs[relX][relY]
				|| p != null
				&& (p == null || p.type != TileType.NONE) &&
				p.type != TileType.FALLTHROUGH &&
				p.type != TileType.FALLTHROUGH_SLIPPERY);
		entityX = relX * 32;
		entityY = relY * 32;
		x = (int) (entityX + PLAYER_X);
		y = (int) (entityY);
		alive = true;

		// Keyboard listeners are reattached only when no netplay server is running, matching their
		// removal in die, squish and warp.
		if (!NetplayServer.running) {
			MapScene.w.addKeyListener(this);
			MapScene.fs.addKeyListener(this);
		}
	}

	/**
	 * Called when the player dies, does the animation, and then respawns the
	 * player with nothing after the death animation is completed
	 */
	public void die() {
		// alive false stops update() at once. setSize(0, 0) below leaves the player no area to
		// collide with until spawn restores it.
		SoundPlayer.playSound(Sound.DEATH);
		alive = false;
		currentItem = null;
		invincible = false;
		setSize(0, 0);
		if (shoe != null) {
			// A ridden shoe is left behind as a new map entity at the death position.
			KuriboShoe s = (KuriboShoe) shoe.clone();
			s.setLocation(entityX, entityY);
			GameLogic.addMapEntity(s);
		}
		shoe = null;
		currentImage = sprites[DEAD];
		// Controls are cleared so a key held at death does not act after respawn.
		for (int i = 0; i < controls.length; i++) {
			controls[i] = false;
		}
		if (!NetplayServer.running) {
			MapScene.w.removeKeyListener(this);
			MapScene.fs.removeKeyListener(this);
		}
		// The player respawns after MAX_DEATH_TIME with speeds and airTime zeroed, so the fall or
		// jump from before death is not carried over.
		GameLogic.startDelayedAction(MAX_DEATH_TIME, new Runnable() {
			public void run() {
				hspeed = 0;
				vspeed = 0;
				airTime = 0;
				spawn();
			}
		});
	}

	/**
	 * Same sequence as die, with the squish sound and sprite, except that the shoe is left as it
	 * is.
	 */
	public void squish() {
		SoundPlayer.playSound(Sound.SQUISH);
		alive = false;
		currentItem = null;
		invincible = false;
		setSize(0, 0);
		currentImage = sprites[SQUISHED];
		for (int i = 0; i < controls.length; i++) {
			controls[i] = false;
		}
		if (!NetplayServer.running) {
			MapScene.w.removeKeyListener(this);
			MapScene.fs.removeKeyListener(this);
		}
		GameLogic.startDelayedAction(MAX_DEATH_TIME, new Runnable() {
			public void run() {
				hspeed = 0;
				vspeed = 0;
				airTime = 0;
				spawn();
			}
		});
	}

	/**
	 * The React method for the Player since they can react strangely with items
	 * 
	 * @param i
	 *            The interactive object
	 * 
	 * @param direction
	 *            The direction of the interaction
	 */
	public void react(Interactive i, Direction direction) {
		// Invincibility kills any entity of another team first. Handling continues below, so an
		// invincible player still picks up items or bounces.
		if (isInvincible() && i instanceof Entity) {
			// Invincible always gets reaction
			if (((Entity) i).teamColor != teamColor) {
				((Entity) i).die();
				GameLogic.gamemode.reportKill(this, (Entity) i);
			}
		}

		if (i instanceof Player) {
			// A frozen player dies on contact with another player
			if (frozen) {
				// A frozen player touched by another player dies and is unfrozen for the respawn.
				die();
				frozen = false;
			} else {
				Player player = (Player) i;
				switch (direction) {
				case DOWN:

					// In the DOWN case the other player is the one that bounces, so this player is
					// the one landed on. A statue does not die; it only gives the other player
					// ground.
					if (isTanookiCombo()) {
						player.onGround = true;
						break;
					}

					// The stomp kills unless the other player is a statue that is not clearly
					// above, meaning its entityY plus 26 is not above this player's entityY. A
					// victim with a score above 0 is squished; otherwise it dies.
					if (player.teamColor != teamColor
							&& (!player.isTanookiCombo() || player.isTanookiCombo()
									&& player.entityY + 26.0F < entityY)) {
						GameLogic.gamemode.reportKill(player, this);
						if (score > 0) {
							squish();
						} else {
							die();
						}

					}
					// The stomping player bounces with the standard jump values whether or not a
					// kill happened, even between team mates.
					player.vspeed = -8f;
					player.airTime = 192;
					player.onGround = false;
					break;
				case LEFT:

					if (isTanookiCombo()) {
						player.canMoveLeft = false; 
						break;
					}

					// In a side contact, a spin attack facing the other player kills it if it is
					// on another team. Otherwise this player turns toward it, moves at the
					// absolute average of both speeds (-2 and 3 give 0.5), and that side is
					// blocked.
					if (isAttackingCape() || isAttackingLeaf()) {
						if (facingRight && player.teamColor != teamColor) {
							GameLogic.gamemode.reportKill(this, player);
							player.die();
						}
					} else {
						facingRight = true;
						hspeed = Math.abs((player.hspeed + hspeed) / 2);
						canMoveLeft = false;
					}
					break;
				case RIGHT:

					if (isTanookiCombo()) {
						player.canMoveRight = false;
						break;
					}

					if (isAttackingCape() || isAttackingLeaf()) {
						if (!facingRight && player.teamColor != teamColor) {
							GameLogic.gamemode.reportKill(this, player);
							player.die();
						}
					} else {
						facingRight = false;
						hspeed = -Math.abs((player.hspeed + hspeed) / 2);
						canMoveRight = false;
					}
					break;
				default:
					break;
				}
			}
		} else if (i instanceof PowerUp) {
			if (((PowerUp) i).canReact()) {
				((PowerUp) i).playItemGetSound();
				addItem((PowerUp) i);
			}
		} else if (i instanceof Shell) {
			Shell shell = (Shell) i;
			// An invincible player destroys shells outright.
			if (invincible) {
				shell.die();
				GameLogic.gamemode.reportKill(this, shell);
			} else {
				switch (direction) {
				case LEFT:
					// Holding TURBO while facing the shell picks it up. Otherwise a resting shell
					// is kicked away at speed 5 in the direction of the contact, and a moving one
					// is left alone.
					if (controls[TURBO] && !facingRight) {
						giveHoldItem((Shell) i);
					} else {
						if (!shell.moving) {
							shell.moving = true;
							shell.hspeed = -5f;
						}
					}
					break;
				case RIGHT:
					if (controls[TURBO] && facingRight) {
						giveHoldItem((Shell) i);
					} else {
						if (!shell.moving) {
							shell.moving = true;
							shell.hspeed = 5f;
						}
					}
					break;
				case UP:
					// From above, a spiked shell kills the player; any other shell is stopped and
					// the player bounces.
					if (shell instanceof SpikeShell) {
						GameLogic.gamemode.reportKill(shell, this);
						die();
					} else {
						shell.currentImage = shell.idleSprite;
						shell.moving = false;
						shell.hspeed = 0;
						vspeed = -8f;
						airTime = 192;
						onGround = false;
					}
					break;
				}
			}
		} else if (i instanceof KuriboShoe) {
			// Picking up a shoe drops the current item and removes the shoe from the map.
			shoe = (KuriboShoe) i;
			currentItem = null;
			((KuriboShoe) i).die();
		} else if (i instanceof Holdable) {
			// Other holdables are only taken with TURBO held while facing them.
			switch (direction) {
			case LEFT:
				if (controls[TURBO] && !facingRight) {
					giveHoldItem((Holdable) i);
				}
				break;
			case RIGHT:
				if (controls[TURBO] && facingRight) {
					giveHoldItem((Holdable) i);
				}
				break;
			}
		}
	}

	/**
	 * Method that gives the person a powerup that they touched
	 * 
	 * @param item
	 *            The item
	 */
	protected void addItem(PowerUp item) {
		// Only change item if current can be changed
		if (!item.canBeUsed()) {
			// Items refused by canBeUsed stay on the map, because die() below is not reached.
			return;
		}
		item.setTeam(teamColor);
		// Each branch below ends with the item removed by die(). An item meant for a full slot is
		// lost.
		if (item instanceof AbstractLifeMushroom) {
			score += ((AbstractLifeMushroom) item).lifeValue;
		} else if (item instanceof PoisonMushroom) {
			die();
		} else if (item instanceof MysteryMushroom) {
			((MysteryMushroom) item).swap();
		} else if (item instanceof Starman) {
			teamColors.setInvincible(true);
			startInvincibleTimer();
		} else if (item instanceof BulletBill || item instanceof Podobo
				|| item instanceof SlowdownClock
				|| item instanceof SpeedupClock || item instanceof ModBlock
				|| item instanceof PowBlock) {
			// Reserve-only items go to the reserve slot; this method does not make them the
			// current item.
			if (reserveItem == null) {
				reserveItem = item;
			}

		} else {
			if (item instanceof Leaf) {
				((Leaf) item).setInStorage(true);
			} else if (item instanceof Feather) {
				((Feather) item).setInStorage(true);
			}
			// Other items fill the current slot first, then the reserve slot.
			if (currentItem == null) {
				currentItem = item;
			} else if (reserveItem == null) {
				reserveItem = item;
			}
		}
		item.die();
	}

	/**
	 * Method that uses the reserve item, but only if there is a reserve item
	 * that is stored (null means there isn't one)
	 */
	protected void useReserveItem() {
		// Nothing happens while riding a shoe.
		if (reserveItem != null && shoe == null) {
			// An item in use means the buffer is still pending, so holding the key must not
			// start a second one. (The timer keeps a one-shot action listed after it runs.)
			if (inuseItem != null) {
				return;
			} else {
				SoundPlayer.playSound(Sound.USESTOREDITEM);
				// The reserve item is moved to the inuse item; after a one
				// second delay the reserve buffer either uses it directly or
				// makes it the current item
				inuseItem = reserveItem;
				reserveItem = null;
				GameLogic.startDelayedAction(1000L, reserveBuffer);
			}
		}
	}

	/**
	 * Method that gives the player the item other than an item power up
	 * 
	 * @param item
	 *            The item
	 */
	public void giveHoldItem(Holdable item) {
		if (canHoldItem()) {
			// Editable entities leave the map list and other entities die, so the object exists
			// only as the held item until it is released.
			if (item instanceof ThrowBlockEntity) {
				((ThrowBlockEntity) item).startHoldTimer();
			} else if (item instanceof EditableEntity) {
				((EditableEntity) item).setTeamColor(teamColor);
				GameLogic.removeMapEntity((EditableEntity) item);
			} else if (item instanceof Entity) {
				((Entity) item).die();
			}
			heldItem = item;
		}
	}

	/**
	 * @return If the player can hold an item currently
	 */
	public boolean canHoldItem() {
		// Only one carried object is allowed at a time. None can be carried while a fire flower,
		// hammer or ice wand is the current item, or while a statue or shoe combo is running.
		return heldItem == null && !(currentItem instanceof FireFlower)
				&& !(currentItem instanceof Hammer)
				&& !(currentItem instanceof IceWand)
				&& !(currentItem instanceof TanookiSuit && ((TanookiSuit) currentItem).combo)
				&& (shoe == null || !shoe.combo);
	}

	/**
	 * Method that throws the item the person was holding
	 */
	public void releaseItem() {
		// heldItem must be set here; the call in updateMovement checks this first.
		heldItem.release(this);
		SoundPlayer.playSound(Sound.KICK);
		heldItem = null;
	}

	/**
	 * Method that warps the player into an alternate location
	 */
	protected void warp() {
		// canWarp false keeps entryWarp and targetWarp through collision checks until endWarp's
		// delayed action runs. Both ends are locked so neither can be used meanwhile.
		canWarp = false;
		entryWarp.setLocked(true);
		Warp.setLockedCombinedWarp(targetWarp, true);
		warpTime = 0;
		inWarp = true;
		hspeed = 0;
		vspeed = 0;
		// Keyboard input is detached and controls are cleared, so held keys do not act during or
		// after the warp.
		if (!NetplayServer.running) {
			MapScene.w.removeKeyListener(this);
			MapScene.fs.removeKeyListener(this);
		}
		for (int i = 0; i < controls.length; i++) {
			controls[i] = false;
		}
		SoundPlayer.playSound(Sound.WARP);
	}

	/**
	 * Method that moves the player out of the warp
	 */
	protected void endWarp() {
		if (!NetplayServer.running) {
			MapScene.w.addKeyListener(this);
			MapScene.fs.addKeyListener(this);
		}
		SoundPlayer.playSound(Sound.WARP);
		inWarp = false;
		// After WARP_DELAY, both warps unlock and canWarp returns, so the player cannot step
		// straight back into the pipe just left.
		GameLogic.startDelayedAction(WARP_DELAY, new Runnable() {
			public void run() {
				entryWarp.setLocked(false);
				Warp.setLockedCombinedWarp(targetWarp, false);
				entryWarp = null;
				targetWarp = null;
				canWarp = true;
			}
		});
	}

	/**
	 * Override Entity draw method so that the item graphics show
	 */
	public synchronized void drawToScreen(Graphics2D g2D, float xPos, float yPos) {
		try {
			// Item overlays are drawn first so the player sprite covers them, offset to the side
			// behind the facing direction.
			if (currentItem instanceof Feather) {
				((Feather) currentItem).drawOverlayToScreen(g2D, facingRight ? xPos - 10
						: xPos + 20, yPos, this);
			} else if (currentItem instanceof Leaf) {
				((Leaf) currentItem).drawOverlayToScreen(g2D, facingRight ? xPos - 10
						: xPos + 20, yPos + 10, this);
			} else if (currentItem instanceof PWing) {
				((PWing) currentItem).drawOverlayToScreen(g2D, facingRight ? xPos - 12
						: xPos + 12, yPos, this);
			}

			if (heldItem != null) {
				// Held items sit 16 pixels ahead in the facing direction; bombs sit 6 pixels
				// higher.
				if (heldItem instanceof DroppedBomb) {
					heldItem.drawToScreen(g2D,
							facingRight ? xPos + 16 : xPos - 16, yPos - 6);
				} else {
					heldItem.drawToScreen(g2D, facingRight ? xPos + 16
							: xPos - 16, yPos);
				}
			}
			// With a shoe, the body is drawn 16 pixels higher later on, after the ice block, and
			// the shoe overlay goes on top.
			if (shoe == null) {
				super.drawToScreen(g2D, xPos, yPos);
			}
			if (frozen) {
				g2D.drawImage(ICE_BLOCK, Math.round(xPos), Math.round(yPos),
						null);
			}
			if (shoe != null) {
				super.drawToScreen(g2D, xPos, yPos - 16);
				shoe.drawOverlayToScreen(g2D, xPos, yPos, facingRight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isControlDown() {
		return controls[TURBO];
	}

	/**
	 * True while UP is held and the press has not yet produced a jump.
	 */
	public boolean canNoteBlockBounce() {
		return controls[UP] && !alreadyJumped;
	}

	public boolean isInWarp() {
		return inWarp;
	}

	public boolean isAlive() {
		return alive;
	}

	public boolean isFacingRight() {
		return facingRight;
	}

	public boolean isHoldingItem() {
		return heldItem != null;
	}
	
	public boolean isInvincible() {
		return invincible;
	}

	/**
	 * Each call schedules its own end action, so a second Starman during invincibility does not
	 * extend it; the first end action to run turns it off.
	 */
	protected void startInvincibleTimer() {
		invincible = true;
		SoundPlayer.stopMusic();
		SoundPlayer.playSound(Sound.STARMAN);
		GameLogic.startDelayedAction(MAX_INVINCIBLE_TIME, new Runnable() {
			public void run() {
				invincible = false;
				teamColors.setInvincible(false);
				SoundPlayer.stopSound(Sound.STARMAN);
				SoundPlayer.restartMusic();
			}
		});
	}

	public BufferedImage getDefaultImage() {
		return sprites[facingRight ? STAND : STAND_LEFT];
	}

	public BufferedImage getHUDImage() {
		return sprites[JUMP];
	}

	public int getScore() {
		return score;
	}

	public boolean isAttackingCape() {
		return currentItem instanceof Feather
				&& ((Feather) currentItem).spinAttacking;
	}

	public boolean isAttackingLeaf() {
		return currentItem instanceof Leaf
				&& ((Leaf) currentItem).spinAttacking;
	}

	public boolean hasAttackItem() {
		return (currentItem instanceof BobOmb
				|| currentItem instanceof Boomerang
				|| currentItem instanceof FireFlower
				|| currentItem instanceof Hammer || currentItem instanceof IceWand);
	}

	/**
	 * A score that reaches 0 or below calls Entity's die directly, not this class's override.
	 */
	public void changeScore(int i) {
		score += i;
		if (score <= 0) {
			super.die();
		}
	}

	public boolean isOnFallthroughTile() {
		return onFallthroughTile;
	}

	public boolean isAttackingShoe() {
		return shoe != null && shoe.combo;
	}

	public boolean isTanookiCombo() {
		return currentItem instanceof TanookiSuit
				&& ((TanookiSuit) currentItem).combo;
	}

	/**
	 * More than one used PWing jump counts as a combo.
	 */
	public boolean isPWingCombo() {
		return currentItem instanceof PWing && ((PWing) currentItem).numJumps > 1;
	}

	/**
	 * Kills the player outright.
	 */
	public void iTileBumpTop() {
		die();
	}

	/**
	 * Both warp getters return null outside a warp, even while the references are still held
	 * during the cool-down.
	 */
	public Warp getDestinationWarp() {
		return isInWarp() ? targetWarp : null;
	}

	public Warp getEntryWarp() {
		return isInWarp() ? entryWarp : null;
	}

	public PowerUp getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(PowerUp powerUp) {
		currentItem = powerUp;

	}

}
