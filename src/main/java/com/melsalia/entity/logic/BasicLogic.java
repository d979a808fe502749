/*
 * An AI targeting policy that rebuilds the user's priority queue from scratch on each assess call.
 * Every non-null entity, map entity and interactive tile on the current map, except the user
 * itself, is wrapped in an AlertObject with a byte priority. The head of the queue then becomes
 * the current focus. Each priority starts as a distance score, and type and team rules then
 * replace it outright for known threats, items and blocks; anything that matches no rule keeps its
 * distance score.
 */
package com.melsalia.entity.logic;

import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.entity.AI;
import com.melsalia.entity.BulletBillEntity;
import com.melsalia.entity.DroppedBomb;
import com.melsalia.entity.Entity;
import com.melsalia.entity.ExplosionEntity;
import com.melsalia.entity.Flamethrower;
import com.melsalia.entity.PiranhaPlant;
import com.melsalia.entity.Player;
import com.melsalia.entity.RedThrowBlockEntity;
import com.melsalia.entity.Rotodisc;
import com.melsalia.entity.Shell;
import com.melsalia.entity.Spike;
import com.melsalia.entity.SpikeShell;
import com.melsalia.entity.ThrowBlockEntity;
import com.melsalia.entity.powerups.PoisonMushroom;
import com.melsalia.entity.powerups.PowerUp;
import com.melsalia.entity.projectiles.Projectile;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.interactivetiles.BlueThrowBlock;
import com.melsalia.map.interactivetiles.ClearItemBlock;
import com.melsalia.map.interactivetiles.GrayThrowBlock;
import com.melsalia.map.interactivetiles.QuestionBlock;
import com.melsalia.map.interactivetiles.RedThrowBlock;

import java.awt.geom.Point2D;

public class BasicLogic extends Logic {

	public BasicLogic(AI user) {
		super(user);
	}

	@Override
	public void assess() {
		// Entries from the previous assess are dropped so the queue reflects only this scan.
		mapObjects.clear();
		//Offer all objects into queue
			//Get entities
		for(Entity e : GameLogic.entities.values()){
			if(e != null){
				assessHelper(e);
			}
		}
		for(Entity e : GameLogic.mapEntities){
			if(e != null){
				assessHelper(e);
			}
		}
			//Get tiles
		for(InteractiveTile[] array : GameLogic.currentMap.iTiles){
			for(InteractiveTile iTile : array){
				if(iTile != null){
					assessHelper(iTile);
				}
			}
		}
		//Find the first priority
		findFirstPriority();
	}
	
	private void assessHelper(Interactive focus){
		byte priorityLevel = 0;
		
		// The user is excluded by reference, so the AI never scores itself.
		if(focus == null || focus == user){
			return;
		}
		
		if(focus instanceof Entity){
			//Determine distance from user to focus
			Point2D.Float userPos = new Point2D.Float(user.entityX, user.entityY);
			Point2D.Float focusPos = new Point2D.Float(((Entity) focus).entityX, ((Entity) focus).entityY);
			// Base score is ceil(17 / ln d) - 1. For d=20 this is 5, for d=100 it is 3, and for
			// d=1000 it is 2. Scores are capped at 5, so closer objects, including d=1, score 5.
			// Distances below 1 give negative scores.
			double add = Math.min(Math.ceil((1/Math.log(userPos.distance(focusPos)))*17)-1, 5);
			priorityLevel += (byte) add;
			
		} else if(focus instanceof InteractiveTile){
			//Determine distance from user to focus
			Point2D.Float userPos = new Point2D.Float(user.entityX, user.entityY);
			// Tiles are measured from their mapX/mapY to the user's entity position, with the same
			// formula as entities.
			Point2D.Float focusPos = new Point2D.Float(((InteractiveTile) focus).mapX, ((InteractiveTile) focus).mapY);
			double add = Math.min(Math.ceil((1/Math.log(userPos.distance(focusPos)))*17)-1, 5);
			priorityLevel += (byte) add;
		}
		
		// The rules below assign with = rather than +=, so a matching case discards the distance
		// score: an enemy Player at distance 1000 still gets 5 or 6, not 2.
		if(focus instanceof Player){
			Player p = (Player) focus;
			// Teammates and dead players fall through with only their distance score. A warping
			// enemy drops to 1, an enemy that is invincible, attacking or holding something gets
			// 6, and any other enemy gets 5.
			if(p.teamColor != user.teamColor && p.isAlive()){
				if(p.isInWarp()){
					priorityLevel = 1;
				} else if(p.isInvincible() || p.isAttackingCape() || p.isAttackingLeaf() || p.hasAttackItem() || p.isHoldingItem()){
					priorityLevel = 6;
				} else {
					priorityLevel = 5;
				}
			}
		} 
		else if(focus instanceof Shell){
			if(!((Shell)focus).isInMotion()){
				//Don't care about standing shells
				priorityLevel = 1;
			} else {
				priorityLevel = (focus instanceof SpikeShell) ? PRIORITY_LEVEL_MEDIUM_HIGH : PRIORITY_LEVEL_MEDIUM;
			}
		} 
		else if(focus instanceof ThrowBlockEntity){
			priorityLevel = (focus instanceof RedThrowBlockEntity) ? PRIORITY_LEVEL_MEDIUM_HIGH : PRIORITY_LEVEL_MEDIUM;
		} 
		else if(focus instanceof BulletBillEntity){
			// For Bullet Bills, bombs, explosions and projectiles, a same-team object is not
			// skipped but keeps its distance score; shells, thrown blocks, flamethrowers, plants,
			// discs and spikes get no team check at all.
			if(((BulletBillEntity)focus).teamColor != user.teamColor){
				priorityLevel = PRIORITY_LEVEL_MEDIUM_HIGH;
			}
		} 
		else if(focus instanceof DroppedBomb){
			if(((DroppedBomb)focus).teamColor != user.teamColor){
				priorityLevel = 6;
			}
		} 
		else if(focus instanceof ExplosionEntity){
			if(((ExplosionEntity)focus).teamColor != user.teamColor){
				priorityLevel = 6;
			}
		} else if(focus instanceof Flamethrower){
			priorityLevel = PRIORITY_LEVEL_LOW_MEDIUM;
		} else if(focus instanceof PiranhaPlant){
			// Unlisted plant types fall to the default and score the same as GREEN and RED.
			switch(((PiranhaPlant)focus).getType()){
			case GREEN:
			case RED: priorityLevel = PRIORITY_LEVEL_MEDIUM;
			break;
			case SHORT:
			case TALL: priorityLevel = PRIORITY_LEVEL_LOW_MEDIUM;
			break;
			default: priorityLevel = PRIORITY_LEVEL_MEDIUM;
			}
		} else if(focus instanceof PowerUp){
			// A poison mushroom ranks 5, as a hazard; every other power-up gets 1.
			priorityLevel = (focus instanceof PoisonMushroom) ? PRIORITY_LEVEL_HIGH : PRIORITY_LEVEL_LOW;
		} 
		else if(focus instanceof Projectile){
			if(((Projectile)focus).teamColor != user.teamColor){
				priorityLevel = PRIORITY_LEVEL_VERY_HIGH;
			}
		} 
		else if(focus instanceof Rotodisc.Disc){
			priorityLevel = PRIORITY_LEVEL_MEDIUM_HIGH;
		} 
		else if(focus instanceof Spike){
			priorityLevel = PRIORITY_LEVEL_LOW_MEDIUM;
		} else if(focus instanceof InteractiveTile){
			if(focus instanceof QuestionBlock){
				//If it is active, give higher priority
				priorityLevel = ( ((QuestionBlock)focus).disabled) ? PRIORITY_LEVEL_LOW : PRIORITY_LEVEL_MEDIUM_HIGH;
			} else if(focus instanceof ClearItemBlock){
				priorityLevel = ( ((ClearItemBlock)focus).disabled) ? PRIORITY_LEVEL_LOW : PRIORITY_LEVEL_MEDIUM_HIGH;
			} else if(focus instanceof BlueThrowBlock || focus instanceof RedThrowBlock || focus instanceof GrayThrowBlock){
				priorityLevel = PRIORITY_LEVEL_MEDIUM;
			}
			//Other tiles keep their distance-based priority
		}
		
		// The AlertObject records the target's position and team at this moment; objects with
		// equal priority come out of the queue in no guaranteed order.
		AlertObject temp = new AlertObject(focus, priorityLevel);
		mapObjects.offer(temp);
	}
	
	@Override
	protected void findFirstPriority() {
		//The highest priority object is at the head of the queue
		currentFocus = mapObjects.peek();
	}

}
