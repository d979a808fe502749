/*
 * Base class for map objects that keep a float position and speed beside the integer 32x32 box
 * inherited from Rectangle, which is what all overlap tests use. The constructor sets the box,
 * asks the subclass to build its sprites and team colours, then places the entity and, during a
 * running networked match, queues it for sending to clients. Each tick the public collisionLogic
 * gathers the 3x3 tile neighbourhood around the entity, wrapping across the map's left and right
 * edges, and also for any overlapping platform. For each neighbourhood it calls the protected
 * collisionLogic, which fixes speed, position and the canMove/onGround flags before subclasses
 * move in update. reactionLogic tells other overlapping entities which side they were hit from,
 * and prepareNetworkUpdate and getNetworkUpdate carry position and speed between server and
 * clients.
 */
package com.melsalia.entity;

import com.melsalia.Direction;
import com.melsalia.Drawable;
import com.melsalia.GameLogic;
import com.melsalia.Geometry;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.SpriteColorModel;
import com.melsalia.Updatable;
import com.melsalia.leveleditor.LevelEditorScene;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.Map;
import com.melsalia.map.PhysicalTile;
import com.melsalia.map.Platform;
import com.melsalia.map.TileType;
import com.melsalia.net.server.NetplayServer;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * entityX/entityY hold the exact position, while the inherited x/y are kept in step with them by
 * rounding or truncation. Only x/y, width and height take part in intersects and in the boxes
 * built during collision.
 */
public abstract class Entity extends Rectangle implements Serializable, Interactive, Updatable, Drawable {
	
	public enum CollisionType { 
		/**
		 * With this flag a wall hit keeps hspeed and then negates it, playing the bump sound on
		 * most wall checks, instead of zeroing it.
		 */
		HORIZ_BOUNCE, 
		/**
		 * With this flag a side wall hit calls die() after the entity has been pushed out of the
		 * wall.
		 */
		HORIZ_DIE, 
		VERT_BOUNCE, 
		/**
		 * In collisionLogic this flag also makes landing on any ground or slope call die(),
		 * whatever kind of entity is involved.
		 */
		VERT_DIE, // Only harmful to players
		CONTACT_DIE, // Harmful to players and mobs
		NO_KILL, // Will ignore tiles with a kill boolean
		NO_ITILE // Will not react to InteractiveTiles
	}
	
	private static final long serialVersionUID = -5844802055298308040L;
	public int entityID; // This entity's unique entity ID, assigned on construction
	private String spriteFilename; // Have to store this for network change team color
	public transient BufferedImage currentImage; // This entity's current image
	
	protected float baseFrameRate = 30.0F; // Default frame rate to change to on non-moving gameticks
	
	// Mathematical attributes
	public float entityX;
	public float entityY;
	/**
	 * Pixel offsets per tick. collisionLogic adds them to a copy of the box to predict the next
	 * position.
	 */
	public float hspeed;
	public float vspeed;
	public int relX;
	public int relY;
	
	/**
	 * While false, collisionLogic returns at once and update skips updateMovement, lifting the
	 * entity one pixel per tick instead.
	 */
	protected boolean canReact; // For spawning time
	/**
	 * Counts spawning ticks from 0. It is transient, so it reads back as 0 after deserialisation.
	 * canReact turns on at the 33rd tick, when the count first exceeds 32.
	 */
	protected transient int spawning; // Spawn timer
	
	public boolean onGround; // Is this entity on the ground or a platform and is therefore at risk of sliding off an edge
	public boolean canMoveLeft; // Is the immediate area to the left a wall?  Does the entity need to stop, or slide off an edge?
	public boolean canMoveRight; // Is the immediate area to the right a wall?  Does the entity need to stop, or slide off an edge?
	public boolean canMoveUp; // Is there a ceiling immediately?  This really only applies to powered up players
	public boolean facingRight;
	public boolean onSlippery;
	
	// Platform, if applicable
	protected transient Platform ridingPlatform;
	
	protected final int networkBytes = 23; // Update packet size: 1 (instruction byte) + 4 (entity ID) + 4 (float X) + 4 (float Y) + 4 (float hspeed) + 4 (float vspeed), rest unused
	
	protected transient SpriteColorModel teamColors;
	public Team teamColor;
	
	/**
	 * Loaded once when the class is initialised, from the texture pack named at that moment. It is
	 * null if the read fails.
	 */
	public static final BufferedImage ICE_BLOCK = iceBlock();
	
	/**
	 * Set by freeze and cleared by its delayed action.
	 */
	protected boolean frozen;
	
	public int ownedProjectiles = 0;
	
	/**
	 * Empty by default, which means kill tiles kill, walls zero hspeed and interactive tiles
	 * react.
	 */
	public Set<CollisionType> ctypes;
		
	/**
	 * createSprites and setTeamColor are subclass hooks called from this constructor, so they run
	 * before the subclass's own field initialisers. The box and entityID are set first, and the
	 * position only afterwards.
	 */
	public Entity(String spriteFilename, float entityX, float entityY, Team teamColor) {
		super(32, 32);
		entityID = GameLogic.getUniqueEntityID();
		this.spriteFilename = spriteFilename;
		
		ctypes = new HashSet<>();
		
		frozen = false;
		onSlippery = false;
		onGround = false;
		facingRight = true;
		canMoveUp = true;
		canMoveRight = true;
		canMoveLeft = true;
		vspeed = 0;
		hspeed = 0;
		canReact = true;
		
		this.teamColor = teamColor;
		createSprites(spriteFilename);
		setTeamColor(teamColor);
		
		this.entityX = entityX;
		this.entityY = entityY;
		relX = (int) (entityX / 32);
		relY = (int) (entityY / 32);
		// x/y are rounded while relX/relY are truncated: entityX 47.6 gives x 48 and relX 1.
		x = Math.round(entityX);
		y = Math.round(entityY);
		
		// The create update is queued only after the sprites, team and position are set, so the
		// queued entity is fully initialised. Only entities made once the match runs are sent:
		// every client builds the map's own entities itself.
		if (NetplayServer.running && GameLogic.running)
			NetplayServer.queueCreateUpdate(this);
	}
	
	public abstract String getScriptCreateStatement();
	
	/** String concat utility **/
	protected strictfp String buildString(Object... vars) {
		// Each element is appended through StringBuilder.append(Object), so a null element becomes
		// the text "null".
		StringBuilder builder = new StringBuilder();
		for (Object o : vars)
			builder.append(o);
		return builder.toString();
	}
	
	/**
	 * On an IOException the stack trace is printed and null is returned, so ICE_BLOCK can be null.
	 */
	private static strictfp BufferedImage iceBlock() {
		try {
			return ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/eyecandy/iceblock.png"));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	protected abstract void setTeamColor(Team teamColor);
	
	protected abstract void createSprites(String spriteFilename);
	
	/**
	 * Called by update only while canReact is true.
	 */
	protected abstract void updateMovement(long timePassed);
	
	/**
	 * Called every tick, including during the spawning rise.
	 */
	protected abstract void updateImage(long timePassed);
		
	/** Should be called before all entity movement logic **/
	public strictfp void collisionLogic() { // Checks the 3x3 tile neighbourhood of the map, then of any intersecting platforms
		// A spawning entity neither collides, triggers tiles nor gets crushed.
		if (!canReact) return;
		
		// The cell is taken from the box centre, not its top-left corner. A box at x 40 has centre
		// 56, so relX is 1.
		relX = (int) (getCenterX() / 32d);
		relY = (int) (getCenterY() / 32d);
		
		// Both grids are indexed [column][row]: [1][1] is the entity's own cell, [0][*] the column
		// to its left and [*][0] the row above.
		PhysicalTile pTiles[][] = new PhysicalTile[3][3];
		InteractiveTile iTiles[][] = new InteractiveTile[3][3];
		
		int useX = relX - 1;
		int useY = relY - 1;
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 3; y++) {
				// usePTiles[0].length is the map height in tiles. Rows above or below the map are
				// left null, so nothing collides there.
				if (useY + y < 0 || useY + y > GameLogic.usePTiles[0].length - 1) {
					pTiles[x][y] = null;
					iTiles[x][y] = null;
					continue;
				}
				// Columns wrap horizontally: column -1 reads the last column and column == width
				// reads column 0. For example relX 0 gives useX -1, so grid column 0 shows the
				// map's last column.
				if (useX + x < 0) {
					pTiles[x][y] = GameLogic.usePTiles[GameLogic.usePTiles.length - 1][useY + y];
					iTiles[x][y] = GameLogic.currentMap.iTiles[GameLogic.usePTiles.length - 1][useY + y];
				} else if (useX + x >= GameLogic.usePTiles.length) {
					pTiles[x][y] = GameLogic.usePTiles[0][useY + y];
					iTiles[x][y] = GameLogic.currentMap.iTiles[0][useY + y];
				} else {
					pTiles[x][y] = GameLogic.usePTiles[useX + x][useY + y];
					iTiles[x][y] = GameLogic.currentMap.iTiles[useX + x][useY + y];
				}
			}
		}
		// The map pass runs first with platformCollision false. It resets canMoveLeft,
		// canMoveRight and onGround, so the platform passes can only add blocks or ground to its
		// result.
		collisionLogic(pTiles, iTiles, false);
		
		// Cleared every call and then set to a platform whose tiles gave ground. If several do,
		// the last one in the list wins.
		ridingPlatform = null;
		for (int i = 0; i < GameLogic.currentMap.platforms.size(); i++) {
			Platform p = GameLogic.currentMap.platforms.get(i);
			if (intersects(p)) {
				// Platform cells are found from the entity's top-left offset from the platform's
				// current position, minus 2. An entity 64 pixels right of the platform origin
				// gives useX 0, so columns 0 to 2.
				useX = (int) ((entityX - p.getCurrentX()) / 32) - 2;
				useY = (int) ((entityY - p.getCurrentY()) / 32) - 2;
				for (int x = 0; x < 3; x++) {
					for (int y = 0; y < 3; y++) {
						if (useY + y < 0 || useY + y > p.pTiles[0].length - 1) {
							pTiles[x][y] = null;
							iTiles[x][y] = null;
							continue;
						}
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
					}
				}
				// The result is true only when this platform pass found ground under the entity.
				if (collisionLogic(pTiles, iTiles, true))
					ridingPlatform = p;
			}
		}
		// Blocked on both sides after the map and platform passes means the entity is squeezed
		// between walls. It is reported as a kill with a null killer and removed.
		if (!canMoveLeft && !canMoveRight) {
			GameLogic.gamemode.reportKill(null, this);
			die();
		}
	}

	/** Collision logic that both updates the movement (hspeed, vspeed) and collision booleans (canMoveLeft, etc) **/
	protected synchronized strictfp boolean collisionLogic(PhysicalTile pTiles[][], InteractiveTile[][] iTiles, boolean platformCollision) { 
		Rectangle predictingBox = new Rectangle(this);
		// Only the left check uses a box moved by the speeds. Compound assignment truncates the
		// sum: x 100 with hspeed -2.7 gives 97.3, which becomes 97.
		predictingBox.x += hspeed;
		predictingBox.y += vspeed;
		
		Rectangle wrapBox = new Rectangle(predictingBox);
		// Near the right map edge the wrapped columns hold tiles whose masks sit near x 0. A copy
		// shifted left by one map width lets those masks still meet the entity.
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);
		
		// canMoveUp is reset on every pass. The other flags are reset only on the map pass, so
		// platform passes combine with its result.
		canMoveUp = true;
		if (!platformCollision) {
			canMoveLeft = true;
			canMoveRight = true;
			onGround = false;
		}
		boolean foundGround = false;
		
		// Check left side
		{
			PhysicalTile checkTile = pTiles[0][1];
			if (checkTile != null && (checkTile.mask.intersects(predictingBox) || 
					checkTile.mask.intersects(wrapBox))) {
				
				// The unshifted box is preferred; the wrapped copy is used only when just it
				// touches the mask.
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				Direction dir = Direction.LEFT;
				
				// Kill is tested before solidity, and NO_KILL skips the kill so the tile is then
				// handled as solid or not.
				if (checkTile.type.willKill(dir) && !ctypes.contains(CollisionType.NO_KILL)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				} else if (checkTile.type.isSolid(dir)) {
					// A polygon mask on the side is treated as a slope: the entity is set on top
					// of it, one pixel below the computed surface value, and counts as grounded. A
					// rectangular mask is a wall that pushes the entity out sideways.
					if (checkTile.mask instanceof Polygon) {
						entityY = Geometry.calculateVerticalCollision(checkTile.mask, useBBox, false) + 1;
						y = (int) entityY;
						vspeed = 0;
						onGround = true;
						foundGround = true;
						if (ctypes.contains(CollisionType.VERT_DIE) || ctypes.contains(CollisionType.CONTACT_DIE))
							die();
					} else {
						entityX = Geometry.calculateSideCollision(checkTile.mask, useBBox, true);
						if (!ctypes.contains(CollisionType.HORIZ_BOUNCE))
							hspeed = 0;
						canMoveLeft = false;
						if (ctypes.contains(CollisionType.HORIZ_DIE) || ctypes.contains(CollisionType.CONTACT_DIE))
							die();
						else if (ctypes.contains(CollisionType.HORIZ_BOUNCE)) {
							hspeed = -hspeed;
							SoundPlayer.playSound(Sound.BUMP);
						}
					}
				}
				// The tile reaction runs after any solid handling, for INTERACTIVE tiles only, and
				// not with NO_ITILE.
				if (checkTile.type == TileType.INTERACTIVE && !ctypes.contains(CollisionType.NO_ITILE) && iTiles[0][1] != null)
					iTiles[0][1].react(this, dir);
			}
		}
		
		// From here each check uses the current box without the speed offsets.
		predictingBox = new Rectangle(this);
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);
		
		// Check center
		{
			PhysicalTile checkTile = pTiles[1][1];
			if (checkTile != null && (checkTile.mask.intersects(predictingBox) || 
					checkTile.mask.intersects(wrapBox))) {
				
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				Direction dir = Direction.DOWN;
				
				if (checkTile.type.willKill(dir) && !ctypes.contains(CollisionType.NO_KILL)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				} else if (checkTile.type.isSolid(dir) && (checkTile.mask instanceof Polygon)) {
					entityY = Geometry.calculateVerticalCollision(checkTile.mask, useBBox, false) + 1;
					y = (int) entityY;
					vspeed = 0;
					onGround = true;
					foundGround = true;
					if (ctypes.contains(CollisionType.VERT_DIE) || ctypes.contains(CollisionType.CONTACT_DIE))
						die();
				}
				if (checkTile.type == TileType.INTERACTIVE && !ctypes.contains(CollisionType.NO_ITILE) && iTiles[1][1] != null)
					iTiles[1][1].react(this, dir);
			}
		}
		
		predictingBox = new Rectangle(this);
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);
		
		// Check right side
		{
			PhysicalTile checkTile = pTiles[2][1];
			if (checkTile != null && (checkTile.mask.intersects(predictingBox) || 
					checkTile.mask.intersects(wrapBox))) {
				
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				Direction dir = Direction.RIGHT;
				
				if (checkTile.type.willKill(dir) && !ctypes.contains(CollisionType.NO_KILL)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				} else if (checkTile.type.isSolid(dir)) {
					if (checkTile.mask instanceof Polygon) {
						entityY = Geometry.calculateVerticalCollision(checkTile.mask, useBBox, false) + 1;
						y = (int) entityY;
						vspeed = 0;
						onGround = true;
						foundGround = true;
						if (ctypes.contains(CollisionType.VERT_DIE) || ctypes.contains(CollisionType.CONTACT_DIE))
							die();
					} else {
						// The right side passes false to calculateSideCollision and moves the
						// result 4 pixels further left.
						entityX = Geometry.calculateSideCollision(checkTile.mask, useBBox, false) - 4;
						if (!ctypes.contains(CollisionType.HORIZ_BOUNCE))
							hspeed = 0;
						canMoveRight = false;
						if (ctypes.contains(CollisionType.HORIZ_DIE) || ctypes.contains(CollisionType.CONTACT_DIE))
							die();
						else if (ctypes.contains(CollisionType.HORIZ_BOUNCE)) {
							hspeed = -hspeed;
							SoundPlayer.playSound(Sound.BUMP);
						}
					}
				}
				if (checkTile.type == TileType.INTERACTIVE && !ctypes.contains(CollisionType.NO_ITILE) && iTiles[2][1] != null)
					iTiles[2][1].react(this, dir);
			}
		}
		
		predictingBox = new Rectangle(this);
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);
		
		// Check top side
		{
			PhysicalTile checkTile = pTiles[1][0];
			if (checkTile != null && (checkTile.mask.intersects(predictingBox) || 
					checkTile.mask.intersects(wrapBox))) {
				
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				Direction dir = Direction.UP;
				
				if (checkTile.type.willKill(dir) && !ctypes.contains(CollisionType.NO_KILL)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				} else if (checkTile.type.isSolid(dir)) {
					// A solid ceiling stops upward motion and sets canMoveUp false, which also
					// skips both top corner checks below.
					entityY = Geometry.calculateVerticalCollision(checkTile.mask, useBBox, true) + 1;
					vspeed = 0;
					canMoveUp = false;
				}
				if (checkTile.type == TileType.INTERACTIVE && !ctypes.contains(CollisionType.NO_ITILE) && iTiles[1][0] != null)
					iTiles[1][0].react(this, dir);
			}
		}
		
		predictingBox = new Rectangle(this);
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);
		
		// Top-left corner
		{
			PhysicalTile checkTile = pTiles[0][0];
			// The corner is only checked when the left side and the top did not already block the
			// entity.
			if (canMoveLeft && canMoveUp && checkTile != null && (checkTile.mask.intersects(predictingBox) || 
					checkTile.mask.intersects(wrapBox))) {
				
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				boolean fromSide;
				// The approach side comes from the slope between the tile's top-left and the
				// entity. With the tile at (64,64) and the entity at (90,80), (64-80)/(64-90) is
				// about 0.62, which is below 1, so the hit counts as from the LEFT. A negative
				// slope also counts as from the side.
				if (checkTile.mask.getBounds().x == (int) entityX)
					fromSide = false;
				else {
					float slope = (checkTile.mask.getBounds().y - entityY) / (checkTile.mask.getBounds().x - entityX);
					fromSide = slope < 1;
				}
				Direction dir = fromSide ? Direction.LEFT : Direction.UP;
				
				if (checkTile.type.willKill(dir) && !ctypes.contains(CollisionType.NO_KILL)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				} else if (checkTile.type.isSolid(dir)) {
					if (checkTile.mask instanceof Polygon) {
						Polygon p = (Polygon) checkTile.mask;
						// Counts polygon vertices on the mask's top edge. Fewer than two means the
						// top is a point, such as a triangular slope, and the entity is stood on
						// it.
						int matches = 0;
						int checkHeight = p.getBounds().y;
						for (int i = 0; i < p.npoints; i++) {
							if (p.ypoints[i] == checkHeight) {
								matches++;
							}
						}
						if (matches < 2) {
							entityY = Geometry.calculateVerticalCollision(checkTile.mask, useBBox, true);
							vspeed = 0;
							onGround = true;
							foundGround = true;
							if (ctypes.contains(CollisionType.VERT_DIE) || ctypes.contains(CollisionType.CONTACT_DIE))
								die();
						}
					}
					if (fromSide) {
						entityX = Geometry.calculateSideCollision(checkTile.mask, useBBox, true);
						if (!ctypes.contains(CollisionType.HORIZ_BOUNCE))
							hspeed = 0;
						canMoveLeft = false;
						if (ctypes.contains(CollisionType.HORIZ_DIE) || ctypes.contains(CollisionType.CONTACT_DIE))
							die();
						else if (ctypes.contains(CollisionType.HORIZ_BOUNCE)) {
							hspeed = -hspeed;
						}
					} else {
						entityY = Geometry.calculateVerticalCollision(checkTile.mask, useBBox, true);
						vspeed = 0;
						canMoveUp = false;
					}
				}
				if (checkTile.type == TileType.INTERACTIVE && !ctypes.contains(CollisionType.NO_ITILE) && iTiles[0][0] != null)
					iTiles[0][0].react(this, dir);
			}
		}
		
		predictingBox = new Rectangle(this);
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);
		
		// Top-right corner
		{
			PhysicalTile checkTile = pTiles[2][0];
			if (canMoveRight && canMoveUp && checkTile != null && (checkTile.mask.intersects(predictingBox) || 
					checkTile.mask.intersects(wrapBox))) {
				
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				boolean fromSide;
				if (checkTile.mask.getBounds().x == (int) entityX) 
					fromSide = false;
				else {
					float slope = (checkTile.mask.getBounds().y - entityY) / (checkTile.mask.getBounds().x - entityX);
					fromSide = slope < 1;
				}
				Direction dir = fromSide ? Direction.RIGHT : Direction.UP;
				
				if (checkTile.type.willKill(dir) && !ctypes.contains(CollisionType.NO_KILL)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				} else if (checkTile.type.isSolid(dir)) {
					if (checkTile.mask instanceof Polygon) {
						Polygon p = (Polygon) checkTile.mask;
						int matches = 0;
						// This corner counts vertices on the mask's bottom edge instead. With
						// fewer than two, it only corrects Y and stops vertical speed, without
						// marking the entity grounded.
						int checkHeight = p.getBounds().y + p.getBounds().height;
						for (int i = 0; i < p.npoints; i++) {
							if (p.ypoints[i] == checkHeight) {
								matches++;
							}
						}
						if (matches < 2) {
							entityY = Geometry.calculateVerticalCollision(checkTile.mask, useBBox, false);
							vspeed = 0;
						}
					}
					if (fromSide) {
						entityX = Geometry.calculateSideCollision(checkTile.mask, useBBox, false) - 4;
						if (!ctypes.contains(CollisionType.HORIZ_BOUNCE))
							hspeed = 0;
						canMoveRight = false;
						if (ctypes.contains(CollisionType.HORIZ_DIE) || ctypes.contains(CollisionType.CONTACT_DIE))
							die();
						else if (ctypes.contains(CollisionType.HORIZ_BOUNCE)) {
							hspeed = -hspeed;
							SoundPlayer.playSound(Sound.BUMP);
						}
					} else {
						entityY = Geometry.calculateVerticalCollision(checkTile.mask, useBBox, true);
						vspeed = 0;
						canMoveUp = false;
					}
				}
				if (checkTile.type == TileType.INTERACTIVE && !ctypes.contains(CollisionType.NO_ITILE) && iTiles[2][0] != null)
					iTiles[2][0].react(this, dir);
			}
		}
		
		predictingBox = new Rectangle(this);
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);
		
		// Bottom
		{
			PhysicalTile checkTile = pTiles[1][2];
			if (checkTile != null && (checkTile.mask.intersects(predictingBox) || 
					checkTile.mask.intersects(wrapBox))) {
				
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				Direction dir = Direction.DOWN;
				
				if (checkTile.type.willKill(dir) && !ctypes.contains(CollisionType.NO_KILL)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				} else if (checkTile.type.isSolid(dir) && vspeed >= 0) {
					entityY = Geometry.calculateVerticalCollision(checkTile.mask, useBBox, false) + 1;
					vspeed = 0;
					onGround = true;
					foundGround = true;
					if (ctypes.contains(CollisionType.VERT_DIE) || ctypes.contains(CollisionType.CONTACT_DIE))
						die();
				}
				if (checkTile.type == TileType.INTERACTIVE && !ctypes.contains(CollisionType.NO_ITILE) && iTiles[1][2] != null)
					iTiles[1][2].react(this, dir);
			}
		}
		
		predictingBox = new Rectangle(this);
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);
		
		// Bottom-left corner
		{
			PhysicalTile checkTile = pTiles[0][2];
			// The bottom corners are only checked while no earlier check found ground. They always
			// react as DOWN.
			if (canMoveLeft && !onGround && checkTile != null && (checkTile.mask.intersects(predictingBox) || 
					checkTile.mask.intersects(wrapBox))) {
				
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				boolean fromSide;
				if (checkTile.mask.getBounds().x == (int) entityX) 
					fromSide = false;
				else {
					float slope = (checkTile.mask.getBounds().y - entityY) / (checkTile.mask.getBounds().x - entityX);
					fromSide = slope < 1;
				}
				Direction dir = Direction.DOWN;
				
				if (checkTile.type.willKill(dir) && !ctypes.contains(CollisionType.NO_KILL)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				} else if (checkTile.type.isSolid(dir)) {
					if (checkTile.mask instanceof Polygon) {
						Polygon p = (Polygon) checkTile.mask;
						int matches = 0;
						int checkHeight = p.getBounds().y + p.getBounds().height;
						for (int i = 0; i < p.npoints; i++) {
							if (p.ypoints[i] == checkHeight) {
								matches++;
							}
						}
						if (matches < 2 && vspeed >= 0) {
							entityY = Geometry.calculateVerticalCollision(checkTile.mask, useBBox, false) + 1;
							vspeed = 0;
							onGround = true;
							foundGround = true;
							if (ctypes.contains(CollisionType.VERT_DIE) || ctypes.contains(CollisionType.CONTACT_DIE))
								die();
						}
					}
					if (canMoveLeft && vspeed >= 0) {
						entityY = Geometry.calculateVerticalCollision(checkTile.mask, useBBox, false) + 1;
						vspeed = 0;
						onGround = true;
						foundGround = true;
						if (ctypes.contains(CollisionType.VERT_DIE) || ctypes.contains(CollisionType.CONTACT_DIE))
							die();
					}
				}
				if (checkTile.type == TileType.INTERACTIVE && !ctypes.contains(CollisionType.NO_ITILE) && iTiles[0][2] != null)
					iTiles[0][2].react(this, dir);
			}
		}
		
		predictingBox = new Rectangle(this);
		wrapBox = new Rectangle(predictingBox);
		wrapBox.translate(-GameLogic.currentMap.MAP_WIDTH, 0);
		
		// Bottom-right corner
		{
			PhysicalTile checkTile = pTiles[2][2];
			if (canMoveRight && !onGround && checkTile != null && (checkTile.mask.intersects(predictingBox) || 
					checkTile.mask.intersects(wrapBox))) {
				
				Rectangle useBBox = checkTile.mask.intersects(predictingBox) ? predictingBox : wrapBox;
				boolean fromSide;
				if (checkTile.mask.getBounds().x == (int) entityX) 
					fromSide = false;
				else {
					float slope = (checkTile.mask.getBounds().y - entityY) / (checkTile.mask.getBounds().x - entityX);
					fromSide = slope < 0.8 && entityY - checkTile.mask.getBounds().y > 8;
				}
				
				Direction dir = Direction.DOWN;
				
				if (checkTile.type.willKill(dir) && !ctypes.contains(CollisionType.NO_KILL)) {
					GameLogic.gamemode.reportKill(null, this);
					die();
					return false;
				} else if (checkTile.type.isSolid(dir) && vspeed >= 0) {
					entityY = Geometry.calculateVerticalCollision(checkTile.mask, useBBox, false) + 1;
					vspeed = 0;
					onGround = true;
					foundGround = true;
					if (ctypes.contains(CollisionType.VERT_DIE) || ctypes.contains(CollisionType.CONTACT_DIE))
						die();
				}
				if (checkTile.type == TileType.INTERACTIVE && !ctypes.contains(CollisionType.NO_ITILE) && iTiles[2][2] != null)
					iTiles[2][2].react(this, dir);
			}
		}
		
		// A map pass always returns false; only a platform pass that found ground returns true.
		if (platformCollision && foundGround){
			return true;
		} else return false;
	}
	
	/** Checks if this entity has hit another one, and if so, makes the other one react from the matching direction **/
	public strictfp void reactionLogic(Collection<Entity> entities) {
		for (Entity e : entities) {
			if (e != this && intersects(e)) {
				float slope = Math.abs(e.entityY - entityY) / (Math.abs(e.entityX - entityX)); // Use absolute value because slope is relative
				if (slope > 1) { // From top or bottom
					if (e.entityY < entityY) {
						e.react(this, Direction.UP);
					} else {
						e.react(this, Direction.DOWN);
					}
				} else if (slope < 1) { // From a side
					if (e.entityX < entityX) {
						e.react(this, Direction.RIGHT);
					} else {
						e.react(this, Direction.LEFT);
					}
				}
			}
		}
	}
	
	public strictfp void spawn() {
		// Only registers the entity with GameLogic. Clients are told about it by the constructor's
		// create update.
		GameLogic.addEntity(this);
	}
	
	/** Removes this entity from all registers and lists **/
	public strictfp void die() {
		// Removal is local first. The server reports the death only while netplay is running.
		GameLogic.removeEntity(this);
		if (NetplayServer.running)
			NetplayServer.reportDeath(this);
	}
	
	public strictfp BufferedImage getImage() {
		return currentImage;
	}
	
	/** Update the game world on the graphics object, accounting for wrapping **/
	@Override
	public strictfp void drawToScreen(Graphics2D g2D, float xPos, float yPos) {
		// If the image passes the map's right edge, it is drawn again one map width to the left.
		// With width 640 and xPos 620, the second copy is at -20, which ends the recursion. The
		// level editor's map is used while the editor runs.
		g2D.drawImage(getImage(), Math.round(xPos), Math.round(yPos), null);
		Map map = LevelEditorScene.isRunning() ? LevelEditorScene.map : GameLogic.currentMap;
		if (Math.round(xPos) > map.MAP_WIDTH - 32)
			drawToScreen(g2D, xPos - map.MAP_WIDTH, yPos);
	}
	
	/** Generic update method **/
	@Override
	public strictfp void update(long timePassed) {
		// Movement runs only while reacting, but the image always updates. Spawning lifts the
		// entity one pixel per tick and then counts.
		if (canReact)
			updateMovement(timePassed);
		updateImage(timePassed);
		if (!canReact) {
			moveOneNorth();
			spawning++;
			if (spawning > 32)
				canReact = true;
		}
	}
	
	/**
	 * Single-pixel steps truncate into x/y, unlike the rounding in the constructor. Only the
	 * changed axis's cell is recomputed.
	 */
	protected final strictfp void moveOneNorth() {
		entityY--;
		x = (int) entityX;
		y = (int) entityY;
		relY = (int) (entityY / 32);
	}
	
	protected final strictfp void moveOneSouth() {
		entityY++;
		x = (int) entityX;
		y = (int) entityY;
		relY = (int) (entityY / 32);
	}
	
	protected final strictfp void moveOneEast() {
		entityX++;
		x = (int) entityX;
		y = (int) entityY;
		relX = (int) (entityX / 32);
	}
	
	protected final strictfp void moveOneWest() {
		entityX--;
		x = (int) entityX;
		y = (int) entityY;
		relX = (int) (entityX / 32);
	}
	
	/** Packs this entity's position and speed into a network update **/
	public strictfp byte[] prepareNetworkUpdate() {
		// Layout: byte 0 is the tag, bytes 1-4 the ID, 5-8 X, 9-12 Y, 13-16 hspeed and 17-20
		// vspeed, each in ByteBuffer's default big-endian order. Bytes 21-22 stay zero.
		byte[] updateData = new byte[networkBytes];
		updateData[0] = (byte) 0x3C; // "<", indicates an entity
		System.arraycopy(ByteBuffer.allocate(4).putInt(entityID).array(), 0, updateData, 1, 4);
		System.arraycopy(ByteBuffer.allocate(4).putFloat(entityX).array(), 0, updateData, 5, 4);
		System.arraycopy(ByteBuffer.allocate(4).putFloat(entityY).array(), 0, updateData, 9, 4);
		System.arraycopy(ByteBuffer.allocate(4).putFloat(hspeed).array(), 0, updateData, 13, 4);
		System.arraycopy(ByteBuffer.allocate(4).putFloat(vspeed).array(), 0, updateData, 17, 4);
		return updateData;
	}
	
	/**
	 * Applies a received position and speed, rounding into x/y. vspeed is clamped to at most 18
	 * downward and to -18 times speedMultiplier upward, so a multiplier of 1.5 allows -27.
	 */
	public strictfp void getNetworkUpdate(float x, float y, float h, float v, byte[] extra) {
		entityX = x; this.x = Math.round(x);
		entityY = y; this.y = Math.round(y);
		hspeed = h;
		vspeed = v;
		if (vspeed > 18.0F)
			vspeed = 18.0F;
		else if (vspeed < -18.0 * GameLogic.speedMultiplier)
			vspeed = (float) (-18.0 * GameLogic.speedMultiplier);
	}
	
	public strictfp String toString() {
		return "[" + getClass().getName() + ", " + teamColor + ", Rel X: " + relX + ", Rel Y: " + relY + ", X: " + entityX + ", Y: " + entityY + "]";
	}
	
	public strictfp boolean isOnGround() {
		return onGround;
	}
	
	public strictfp boolean isInMotion() {
		// True if either speed is nonzero, even while blocked.
		return hspeed != 0 || vspeed != 0;
	}
	
	public strictfp boolean isOnSlipperyTile() {
		return onSlippery;
	}
	
	public strictfp void freeze() {
		frozen = true;
		SoundPlayer.playSound(Sound.TRANSFORM);
		// Each call starts its own timer, so an earlier call's timer can end a later freeze early.
		GameLogic.startDelayedAction(3000, new Runnable() {
			public void run() {
				frozen = false;
			}
		});
	}
	
	public abstract void iTileBumpTop();
	
	/**
	 * The images and team colour model are transient. After an entity arrives over the network,
	 * they are rebuilt from the serialised sprite filename and team.
	 */
	public strictfp void postNetworkCreate() {
		createSprites(spriteFilename);
		setTeamColor(teamColor);
	}
	
}
