/*
 * A computer-controlled player that steers by pressing and releasing the inherited Player key
 * codes itself instead of reading a keyboard. A BasicLogic instance picks a focus object. It is
 * assessed once in the constructor and then again every ASSESS_FREQUENCY from a GameLogic
 * repeating action, and each assessment replaces currentFocus. Every movement update runs the
 * normal Player movement and then movementHelper. movementHelper branches on the focus target's
 * type and decides whether to approach, flee or press turbo. moveToward and moveAway turn a target
 * point into left, right, up and down key states.
 */
package com.melsalia.entity;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.entity.logic.BasicLogic;
import com.melsalia.entity.logic.Logic;
import com.melsalia.entity.powerups.PoisonMushroom;
import com.melsalia.entity.powerups.PowerUp;
import com.melsalia.entity.projectiles.Projectile;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.interactivetiles.BlueThrowBlock;
import com.melsalia.map.interactivetiles.GrayThrowBlock;
import com.melsalia.map.interactivetiles.RedThrowBlock;

import java.awt.geom.Point2D;

public class AI extends Player {

	private static final long serialVersionUID = -4312694387269068890L;

	private Logic logic;
	/**
	 * Focus chosen by the latest assessment; while it is null, movementHelper does nothing.
	 */
	private Logic.AlertObject currentFocus;
	/**
	 * Interval passed to GameLogic.startDelayedRepeatingAction between reassessments.
	 */
	public static final long ASSESS_FREQUENCY = 250;
	
	public AI(String skinName, float entityX, float entityY, Team teamColor, int score) {
		super(skinName, entityX, entityY, null, teamColor, score);
		// This class presses and releases these six codes itself through keyPressed and
		// keyReleased, using the keyCode fields.
		this.setKeyCodes(new int[] { -1, -2, -3, -4, -5, -6 });
		logic = new BasicLogic(this);
		
		// Assessing here means the focus is set before the first movement update, rather than
		// staying null until the repeating action first fires.
		logic.assess();
		currentFocus = logic.getCurrentFocus();

		GameLogic.startDelayedRepeatingAction(ASSESS_FREQUENCY, new Runnable() {

			@Override
			public void run() {
				logic.assess();
				currentFocus = logic.getCurrentFocus();
			}

		});

	}
	
	
	@Override
	protected void updateMovement(long timePassed) {
		// Player movement runs first with the keys already held; movementHelper then changes them,
		// and pressed keys stay held until a later call releases them.
		super.updateMovement(timePassed);
		movementHelper();
	}

	protected void movementHelper() {
		if (currentFocus == null) {
			return;
		}
		// The branches form one if/else chain, so a target matching several types takes only the
		// first. An AI is itself a Player, so an AI focus takes the Player branch.
		if (currentFocus.getTarget() instanceof InteractiveTile) {
			if (currentFocus.getTarget() instanceof BlueThrowBlock
					|| currentFocus.getTarget() instanceof RedThrowBlock
					|| currentFocus.getTarget() instanceof GrayThrowBlock) {
				float dist = (float) new Point2D.Float(entityX, entityY).distance(
						new Point2D.Float(currentFocus.getTargetX(), currentFocus.getTargetY()));
				// With width 32, a block 40 px away is approached, while one 20 px away gets turbo
				// pressed and the method returns.
				if (dist >= this.width) {
					this.moveToward(currentFocus.getTargetX(), currentFocus.getTargetY());
				} else {
					this.keyPressed(this.keyCodeTurbo);
					return;
				}
			} 
			else { //other interactive tiles
				// moveTowardInteractiveTile aims height pixels below the tile's y, where larger y
				// is lower on screen.
				this.moveTowardInteractiveTile(currentFocus.getTargetX(), currentFocus.getTargetY());
			}
		} else if (currentFocus.getTarget() instanceof PowerUp) {
			if(currentFocus.getTarget() instanceof PoisonMushroom){
				this.moveAway(currentFocus.getTargetX(), currentFocus.getTargetY());
			}
			else{
				this.moveToward(currentFocus.getTargetX(), currentFocus.getTargetY());
			}
		} else if (currentFocus.getTarget() instanceof Projectile) {
			// Projectiles from the AI's own team are ignored.
			if (currentFocus.getTeamColor() != this.teamColor) {
				this.moveAway(currentFocus.getTargetX(), currentFocus.getTargetY());
			}
		} else if (currentFocus.getTarget() instanceof Player) {
			Player e = (Player) currentFocus.getTarget();
			if (e.teamColor != this.teamColor) {
				// Turbo is kept held only while an item is held.
				if(!isHoldingItem()){
					this.keyReleased(this.keyCodeTurbo);
				}
				// Reacts only within 64 px horizontally. Example: enemy at (100,200), AI at
				// (150,100), height 32; the gap is 50 and the enemy is lower, so the AI aims at
				// (100,168), one height above the enemy.
				if(Math.abs(e.entityX - this.entityX) <= 64){
					if(e.entityY < this.entityY){
						this.moveAway(currentFocus.getTargetX(), currentFocus.getTargetY());
					}
					else{
						this.moveTowardEntity(Direction.DOWN, currentFocus.getTargetX(), currentFocus.getTargetY());
					}
				}
			}
		} else if (currentFocus.getTarget() instanceof Shell) {
			Shell e = (Shell) currentFocus.getTarget();
			// A moving shell is fled; a still one is approached from above until it is closer than
			// one width, and then turbo is pressed.
			if (e.isInMotion()) {
				this.moveAway(currentFocus.getTargetX(), currentFocus.getTargetY());
			} else {
				float dist = (float) new Point2D.Float(entityX, entityY).distance(new Point2D.Float(e.entityX, e.entityY));
				if (dist >= this.width) {
					this.moveTowardEntity(Direction.DOWN, currentFocus.getTargetX(), currentFocus.getTargetY());
				} else {
					this.keyPressed(this.keyCodeTurbo);
				}
			}
		}
		else if(currentFocus.getTarget() instanceof ThrowBlockEntity){
			this.moveAway(currentFocus.getTargetX(), currentFocus.getTargetY());
		}
		else if(currentFocus.getTarget() instanceof DroppedBomb){
			// Bombs and explosions are fled only when they belong to another team.
			if (currentFocus.getTeamColor() != this.teamColor) {
				this.moveAway(currentFocus.getTargetX(), currentFocus.getTargetY());
			}
		}
		else if(currentFocus.getTarget() instanceof ExplosionEntity){
			if (currentFocus.getTeamColor() != this.teamColor) {
				this.moveAway(currentFocus.getTargetX(), currentFocus.getTargetY());
			}
		}
		else if(currentFocus.getTarget() instanceof Flamethrower){
			// Flamethrowers, piranha plants, rotodisc discs and spikes are always fled, whatever
			// their team.
			this.moveAway(currentFocus.getTargetX(), currentFocus.getTargetY());
		}
		else if(currentFocus.getTarget() instanceof PiranhaPlant){
			this.moveAway(currentFocus.getTargetX(), currentFocus.getTargetY());
		}
		else if(currentFocus.getTarget() instanceof Rotodisc.Disc){
			this.moveAway(currentFocus.getTargetX(), currentFocus.getTargetY());
		}
		else if(currentFocus.getTarget() instanceof Spike){
			this.moveAway(currentFocus.getTargetX(), currentFocus.getTargetY());
		}
	}
	

	public void moveToward(float xLoc, float yLoc) {
		// When the target's x equals the AI's x, the horizontal keys are left as they are. When
		// movement toward the target is blocked, up is pressed as well.
		if (xLoc > this.entityX) {
			this.keyReleased(this.keyCodeLeft);
			this.keyPressed(this.keyCodeRight);
			if (!this.canMoveRight) {
				this.keyPressed(this.keyCodeUp);
			}
		} else if (xLoc < this.entityX) {
			this.keyReleased(this.keyCodeRight);
			this.keyPressed(this.keyCodeLeft);
			if (!this.canMoveLeft) {
				this.keyPressed(this.keyCodeUp);
			}
		}
		// This vertical step runs after the horizontal one, so a target lower than the AI releases
		// any up key pressed above. Down is pressed only on a fallthrough tile.
		if (yLoc > this.entityY) {
			this.keyReleased(this.keyCodeUp);
			if (isOnFallthroughTile()) {
				this.keyPressed(this.keyCodeDown);
			}
		} else if (yLoc < this.entityY) {
			this.keyReleased(this.keyCodeDown);
			this.keyPressed(this.keyCodeUp);
		}
	}

	/**
	 * Offsets the aim point by one height on the given side; LEFT and RIGHT also use height, not
	 * width. Example: DOWN at (100,200) with height 32 aims at (100,168).
	 */
	public void moveTowardEntity(Direction dir, float xLoc, float yLoc) {
		switch (dir) {
		case UP:
			this.moveToward(xLoc, yLoc + this.height);
			break;
		case DOWN:
			this.moveToward(xLoc, yLoc - this.height);
			break;
		case LEFT:
			this.moveToward(xLoc - this.height, yLoc);
			break;
		case RIGHT:
			this.moveToward(xLoc + this.height, yLoc);
			break;
		default:
			this.moveToward(xLoc, yLoc);
			break;
		}
	}
	
	public void moveTowardInteractiveTile(float xLoc, float yLoc){
		this.moveToward(xLoc, yLoc + this.height);
	}

	/**
	 * Mirrors moveToward: a target to the left makes the AI go right. A target below makes it
	 * press up, and a target above makes it drop through a fallthrough tile.
	 */
	public void moveAway(float xLoc, float yLoc) {
		if (xLoc < this.entityX) {
			this.keyReleased(this.keyCodeLeft);
			this.keyPressed(this.keyCodeRight);
			if (!this.canMoveRight) {
				this.keyPressed(this.keyCodeUp);
			}
		} else if (xLoc > this.entityX) {
			this.keyReleased(this.keyCodeRight);
			this.keyPressed(this.keyCodeLeft);
			if (!this.canMoveLeft) {
				this.keyPressed(this.keyCodeUp);
			}
		}
		if (yLoc > this.entityY) {
			this.keyReleased(this.keyCodeDown);
			this.keyPressed(this.keyCodeUp);
		} else if (yLoc < this.entityY) {
			this.keyReleased(this.keyCodeUp);
			if (isOnFallthroughTile()) {
				this.keyPressed(this.keyCodeDown);
			}
		}
	}

	/**
	 * May return null before any focus is found.
	 */
	public Logic.AlertObject getCurrentFocus() {
		return currentFocus;
	}

}
