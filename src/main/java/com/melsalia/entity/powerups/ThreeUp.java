/*
 * Life mushroom that passes 3 to AbstractLifeMushroom, uses the 3up sprite, and writes a script
 * statement of its class name and position.
 */
package com.melsalia.entity.powerups;

public strictfp class ThreeUp extends AbstractLifeMushroom {
    private static final long serialVersionUID = -8639503478781122444L;

    public ThreeUp(float x, float y) {
        super("3up", x, y, 3);
    }

    @Override
    public String getScriptCreateStatement() {
        return buildString(this.getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
    }

    @Override
    public String toString() {
        return "3-Up";
    }

    @Override
    public Object clone() {
        return new ThreeUp(x, y);
    }
}
