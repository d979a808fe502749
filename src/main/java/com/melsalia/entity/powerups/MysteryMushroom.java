/*
 * A power-up that rises into place, then falls under gravity, rides platforms and wraps around the
 * map edges, and that offers swap() to exchange the positions of living players in pairs. It
 * passes null as its collect sound to the base class. Movement state such as counter, canReact,
 * onGround and ridingPlatform comes from inherited fields.
 */
package com.melsalia.entity.powerups;

import com.melsalia.GameLogic;

public strictfp class MysteryMushroom extends PowerUp {

	private static final long serialVersionUID = 904378057207513424L;
	
	public MysteryMushroom(final float x, final float y) {
		super("mysterymushroom", x, y, null);
	}

	@Override
	public String getScriptCreateStatement() {
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
	}

	/**
	 * While canReact is false each call moves the mushroom up one step with moveOneNorth and
	 * counts it; the first call that finds counter above 32 sets canReact and returns at once. The
	 * physics below also runs on each rising call. If counter starts at 0, the rise takes 33
	 * steps.
	 */
	@Override
	protected synchronized void updateMovement(final long timePassed) {
		
		if (!canReact) {
			if (counter > 32) {
				canReact = true;
				return;
			}
			
			moveOneNorth();
			counter++;
		}
		
		// Gravity adds 0.4 only off the ground, but the cap of 18 applies either way.
		if (!onGround) {
			vspeed += 0.4f;
		}
		if (vspeed > 18) {
			vspeed = 18;
		}

		entityX += hspeed;
		entityY += vspeed;
		
		// Platform speeds are added after the mushroom's own move, so it travels with the platform
		// it rides.
		if (ridingPlatform != null) {
			entityX += ridingPlatform.hspeed;
			entityY += ridingPlatform.vspeed;
		}
		
		// Truncated and set before the wrap below, so for one step they can hold an off-map
		// position.
		x = (int) entityX;
		y = (int) entityY;
		
		if (entityX < 0) {
			entityX += GameLogic.currentMap.MAP_WIDTH;
		} else if (entityX > GameLogic.currentMap.MAP_WIDTH) {
			entityX -= GameLogic.currentMap.MAP_WIDTH;
		}
		
		// Falling below the map returns the mushroom to just above the top edge instead of
		// removing it; entityX is kept.
		if (entityY > GameLogic.currentMap.MAP_HEIGHT) {
			entityY = -32f;
		}
	}
	
	/**
	 * Swaps entityX and entityY between living players so that each moves at most once. Players
	 * are taken in order 1 to 4; each one not yet moved swaps with the first unmoved living
	 * partner in its own rotating order (1 tries 2, 3, 4; 2 tries 3, 4, 1; 3 tries 4, 1, 2; 4
	 * tries 1, 2, 3). With all four alive, 1 swaps with 2 and 3 with 4; with only 1, 2 and 3
	 * alive, 1 swaps with 2 and 3 stays put. x, y and speeds are not touched.
	 */
	public void swap() {
		boolean p4Swapped = false;
		boolean p3Swapped = false;
		boolean p2Swapped = false;
		boolean p1Swapped = false;
		float temp;
		if (GameLogic.playerOne != null && GameLogic.playerOne.isAlive() && !p1Swapped) {
			temp = GameLogic.playerOne.entityX;
			if (GameLogic.playerTwo != null && GameLogic.playerTwo.isAlive() && !p2Swapped) {
				GameLogic.playerOne.entityX = GameLogic.playerTwo.entityX;
				GameLogic.playerTwo.entityX = temp;
				temp = GameLogic.playerOne.entityY;
				GameLogic.playerOne.entityY = GameLogic.playerTwo.entityY;
				GameLogic.playerTwo.entityY = temp;
				p2Swapped = true;
				p1Swapped = true;
			} else if (GameLogic.playerThree != null && GameLogic.playerThree.isAlive() && !p3Swapped) {
				GameLogic.playerOne.entityX = GameLogic.playerThree.entityX;
				GameLogic.playerThree.entityX = temp;
				temp = GameLogic.playerOne.entityY;
				GameLogic.playerOne.entityY = GameLogic.playerThree.entityY;
				GameLogic.playerThree.entityY = temp;
				p3Swapped = true;
				p1Swapped = true;
			} else if (GameLogic.playerFour != null && GameLogic.playerFour.isAlive() && !p4Swapped) {
				GameLogic.playerOne.entityX = GameLogic.playerFour.entityX;
				GameLogic.playerFour.entityX = temp;
				temp = GameLogic.playerOne.entityY;
				GameLogic.playerOne.entityY = GameLogic.playerFour.entityY;
				GameLogic.playerFour.entityY = temp;
				p4Swapped = true;
				p1Swapped = true;
			}
		}
		if (GameLogic.playerTwo != null && GameLogic.playerTwo.isAlive() && !p2Swapped) {
			temp = GameLogic.playerTwo.entityX;
			if (GameLogic.playerThree != null && GameLogic.playerThree.isAlive() && !p3Swapped) {
				GameLogic.playerTwo.entityX = GameLogic.playerThree.entityX;
				GameLogic.playerThree.entityX = temp;
				temp = GameLogic.playerTwo.entityY;
				GameLogic.playerTwo.entityY = GameLogic.playerThree.entityY;
				GameLogic.playerThree.entityY = temp;
				p3Swapped = true;
				p2Swapped = true;
			} else if (GameLogic.playerFour != null && GameLogic.playerFour.isAlive() && !p4Swapped) {
				GameLogic.playerTwo.entityX = GameLogic.playerFour.entityX;
				GameLogic.playerFour.entityX = temp;
				temp = GameLogic.playerTwo.entityY;
				GameLogic.playerTwo.entityY = GameLogic.playerFour.entityY;
				GameLogic.playerFour.entityY = temp;
				p4Swapped = true;
				p2Swapped = true;
			} else if (GameLogic.playerOne != null && GameLogic.playerOne.isAlive() && !p1Swapped) {
				GameLogic.playerTwo.entityX = GameLogic.playerOne.entityX;
				GameLogic.playerOne.entityX = temp;
				temp = GameLogic.playerTwo.entityY;
				GameLogic.playerTwo.entityY = GameLogic.playerOne.entityY;
				GameLogic.playerOne.entityY = temp;
				p1Swapped = true;
				p2Swapped = true;
			}	
		}
		if (GameLogic.playerThree != null && GameLogic.playerThree.isAlive() && !p3Swapped) {
			temp = GameLogic.playerThree.entityX;
			if (GameLogic.playerFour != null && GameLogic.playerFour.isAlive() && !p4Swapped) {
				GameLogic.playerThree.entityX = GameLogic.playerFour.entityX;
				GameLogic.playerFour.entityX = temp;
				temp = GameLogic.playerThree.entityY;
				GameLogic.playerThree.entityY = GameLogic.playerFour.entityY;
				GameLogic.playerFour.entityY = temp;
				p4Swapped = true;
				p3Swapped = true;
			} else if (GameLogic.playerOne != null && GameLogic.playerOne.isAlive() && !p1Swapped) {
				GameLogic.playerThree.entityX = GameLogic.playerOne.entityX;
				GameLogic.playerOne.entityX = temp;
				temp = GameLogic.playerThree.entityY;
				GameLogic.playerThree.entityY = GameLogic.playerOne.entityY;
				GameLogic.playerOne.entityY = temp;
				p1Swapped = true;
				p3Swapped = true;
			} else if (GameLogic.playerTwo != null && GameLogic.playerTwo.isAlive() && !p2Swapped) {
				GameLogic.playerThree.entityX = GameLogic.playerTwo.entityX;
				GameLogic.playerTwo.entityX = temp;
				temp = GameLogic.playerThree.entityY;
				GameLogic.playerThree.entityY = GameLogic.playerTwo.entityY;
				GameLogic.playerTwo.entityY = temp;
				p2Swapped = true;
				p3Swapped = true;
			}
		}
		if (GameLogic.playerFour != null && GameLogic.playerFour.isAlive() && !p4Swapped) {
			temp = GameLogic.playerFour.entityX;
			if (GameLogic.playerOne != null && GameLogic.playerOne.isAlive() && !p1Swapped) {
				GameLogic.playerFour.entityX = GameLogic.playerOne.entityX;
				GameLogic.playerOne.entityX = temp;
				temp = GameLogic.playerFour.entityY;
				GameLogic.playerFour.entityY = GameLogic.playerOne.entityY;
				GameLogic.playerOne.entityY = temp;
				p1Swapped = true;
				p4Swapped = true;
			} else if (GameLogic.playerTwo != null && GameLogic.playerTwo.isAlive() && !p2Swapped) {
				GameLogic.playerFour.entityX = GameLogic.playerTwo.entityX;
				GameLogic.playerTwo.entityX = temp;
				temp = GameLogic.playerFour.entityY;
				GameLogic.playerFour.entityY = GameLogic.playerTwo.entityY;
				GameLogic.playerTwo.entityY = temp;
				p2Swapped = true;
				p4Swapped = true;
			} else if (GameLogic.playerThree != null && GameLogic.playerThree.isAlive() && !p3Swapped) {
				GameLogic.playerFour.entityX = GameLogic.playerThree.entityX;
				GameLogic.playerThree.entityX = temp;
				temp = GameLogic.playerFour.entityY;
				GameLogic.playerFour.entityY = GameLogic.playerThree.entityY;
				GameLogic.playerThree.entityY = temp;
				p3Swapped = true;
				p4Swapped = true;
			}
		}
	}
	
	public String toString() {
		return "Mystery Mushroom";
	}
	
	@Override
	public Object clone() {
		// The copy starts fresh from whole-number x and y.
		return new MysteryMushroom(x, y);
	}
	
}
