package com.melsalia.mod;

import com.melsalia.entity.Player;
import com.melsalia.entity.powerups.PowerUp;
import com.melsalia.sound.Sound;

/**
 * The base class for mod power-ups.
 *
 */
public abstract class ModPowerUp extends PowerUp {

    private static final long serialVersionUID = 4225646266484459888L;

    public ModPowerUp(String spriteFilename, float x, float y) {
        super(spriteFilename, x, y, Sound.COLLECT); //TODO: come up with a way to give the appearance sound programmatically
    }

    public abstract boolean collisionEffect(Player acted);

    public abstract boolean itemEffect(Player picked);
}
