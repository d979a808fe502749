/*
 * A power-up built on AbstractLifeMushroom with the "1up" sprite name and an amount of 1; it adds
 * only its script form, display name and clone.
 */
package com.melsalia.entity.powerups;

public strictfp class OneUp extends AbstractLifeMushroom {

	private static final long serialVersionUID = -1776798638964730303L;

	public OneUp(final float x, final float y) {
		super("1up", x, y, 1);
	}

	@Override
	public String getScriptCreateStatement() {
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
	}
	
	public String toString() {
		return "1-Up";
	}
	
	@Override
	public Object clone() {
		return new OneUp(x, y);
	}
	
}
