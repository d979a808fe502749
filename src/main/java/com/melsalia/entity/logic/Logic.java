/*
 * Base for AI targeting logic. A subclass fills mapObjects with AlertObjects in assess and sets
 * currentFocus in findFirstPriority, and callers read both through the final getters. The queue
 * orders entries from highest to lowest priority level, using the constants 0 to 6.
 */
package com.melsalia.entity.logic;

import com.melsalia.Interactive;
import com.melsalia.entity.AI;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Team;
import com.melsalia.map.InteractiveTile;

import java.util.concurrent.PriorityBlockingQueue;

public abstract class Logic {

	public static final byte PRIORITY_LEVEL_VERY_LOW		= 0;
	public static final byte PRIORITY_LEVEL_LOW				= 1;
	public static final byte PRIORITY_LEVEL_LOW_MEDIUM		= 2;
	public static final byte PRIORITY_LEVEL_MEDIUM			= 3;
	public static final byte PRIORITY_LEVEL_MEDIUM_HIGH		= 4;
	public static final byte PRIORITY_LEVEL_HIGH			= 5;
	public static final byte PRIORITY_LEVEL_VERY_HIGH		= 6;
	
	/**
	 * Shared with subclasses and handed out as-is by getPriorities, so callers see the live queue.
	 */
	protected PriorityBlockingQueue<AlertObject> mapObjects;
	protected AI user;
	protected AlertObject currentFocus;
	
	public Logic(AI user){
		this.user = user;
		mapObjects = new PriorityBlockingQueue<AlertObject>();
	}
	
	public abstract void assess();
	protected abstract void findFirstPriority();
	
	public final AlertObject getCurrentFocus(){
		return currentFocus;
	}
	
	public final PriorityBlockingQueue<AlertObject> getPriorities(){
		return mapObjects;
	}
	
	/**
	 * An inner class, so each instance is tied to the Logic instance that created it.
	 */
	public class AlertObject implements Comparable<AlertObject>{
		
		private Interactive target;
		private float targetX;
		private float targetY;
		private byte priorityLevel;
		private Team teamColor;
		
		public AlertObject(Interactive target, byte priorityLevel){
			this.target = target;
			this.priorityLevel = priorityLevel;
			// Only Entity and InteractiveTile targets get coordinates and a team; any other
			// Interactive keeps 0, 0 and a null team. Tiles are always UNALLIED.
			if(target instanceof Entity){
				targetX = ((Entity) target).entityX;
				targetY = ((Entity) target).entityY;
				teamColor = ((Entity) target).teamColor;
			} else if(target instanceof InteractiveTile){
				targetX = ((InteractiveTile) target).mapX;
				targetY = ((InteractiveTile) target).mapY;
				teamColor = Team.UNALLIED;
			}
		}
		
		/**
		 * @return the x coordinate associated with the {@link Interactive} object
		 */
		public float getTargetX(){
			// The coordinate is re-read on each call, so a moving target's current position is
			// returned, and the stored field is updated for toString.
			if(target instanceof Entity){
				targetX = ((Entity) target).entityX;
			} else if(target instanceof InteractiveTile){
				targetX = ((InteractiveTile) target).mapX;
			}
			return targetX;
		}
		
		/**
		 * @return the y coordinate associated with the {@link Interactive} object
		 */
		public float getTargetY(){
			if(target instanceof Entity){
				targetY = ((Entity) target).entityY;
			} else if(target instanceof InteractiveTile){
				targetY = ((InteractiveTile) target).mapY;
			}
			return targetY;
		}
		/**
		 * @return the target of this AlertObject
		 */
		public Interactive getTarget(){
			return target;
		}
		
		public byte getPriorityLevel(){
			return this.priorityLevel;
		}
		
		public Team getTeamColor(){
			return teamColor;
		}
		
		//Higher priority levels come first in the queue
		@Override
		public int compareTo(AlertObject other){
			// The order is reversed against plain byte order because the queue's head is its
			// smallest element: levels 6 and 2 compare as -1, so 6 is served first.
			if(this.priorityLevel < other.getPriorityLevel()){
				return 1;
			} else if(this.priorityLevel > other.getPriorityLevel()){
				return -1;
			} else {
				return 0;
			}
		}
		
		@Override
		public String toString(){
			// Prints the coordinates last stored, which are the values from construction unless
			// getTargetX or getTargetY has refreshed them.
			return ("[" + target.getClass().getSimpleName() + ", Priority: " + priorityLevel + ", " + "X: " + targetX + ", Y: " + targetY + "]");
		}
	}

}
