package com.melsalia.map;

import com.melsalia.Updatable;

import java.io.Serializable;

/**
 * Pairs a visual tile with its collision tile. Either part may be null.
 */
public class OrderedTile implements Cloneable, Serializable, Updatable {

	/**
	 * Serial ID
	 */
	private static final long serialVersionUID = 2568267930787852178L;
	
	private GraphicTile gTile; //tiles on top (viewed closer to user)
	private PhysicalTile pTile; //tiles at bottom (viewed further from user)

	public OrderedTile(GraphicTile gTile, PhysicalTile pTile) {
		this.gTile = gTile;
		this.pTile = pTile;
	}
	
	public OrderedTile() {
		this(null, null);
	}
	
	/**
	 * Obtains a reference to the (uncloned) GraphicTile in this OrderedTile.
	 * @return The GraphicTile inside this OrderedTile; may also be null.
	 */
	public GraphicTile getUnclonedGraphicTile() {
		return gTile;
	}
	
	public PhysicalTile getPhysicalTile() {
		return pTile;
	}
	
	public void setGraphicTile(GraphicTile gTile) {
		this.gTile = gTile;
	}
	
	public void setPhysicalTile(PhysicalTile pTile) {
		this.pTile = pTile;
	}
	
	public void nullify() {
		gTile = null;
		pTile = null;
	}

	@Override
	public void update(long timePassed) {
		// Only animated graphics advance. The physical part has no time-based state.
		if (gTile != null && gTile instanceof AnimatedTile)
			((AnimatedTile) gTile).update(timePassed);
	}
	
	@Override
	public Object clone() {
		// Deep copy: each non-null part is cloned, and a null part stays null in the copy.
		OrderedTile clone = new OrderedTile();
		if (gTile != null)
			clone.setGraphicTile((GraphicTile) gTile.clone());
		if (pTile != null)
			clone.setPhysicalTile((PhysicalTile) pTile.clone());
		
		return clone;
	}
	
	@Override
	public String toString() {
		return "[" + gTile + ", " + pTile + "]";
	}
}
