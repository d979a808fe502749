/*
 * Life mushroom that passes 2 to AbstractLifeMushroom, uses the 2up sprite, and writes a script
 * statement of its class name and position.
 */
package com.melsalia.entity.powerups;

public strictfp class TwoUp extends AbstractLifeMushroom {
    private static final long serialVersionUID = 8616038089914393201L;

    public TwoUp(float x, float y) {
        super("2up", x, y, 2);
    }

    @Override
    public String getScriptCreateStatement() {
        return buildString(this.getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
    }

    @Override
    public String toString() {
        return "2-Up";
    }

    @Override
    public Object clone() {
        return new TwoUp(x, y);
    }
}
