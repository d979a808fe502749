/*
 * Power-up that, when used, plays thunder and kills every grounded entity not on its team. It
 * overrides sprite loading to cut an eight-frame strip into an Animation. updateImage then
 * advances that Animation each update and takes its current image. Its team is set at construction
 * and carried into script text and clones.
 */
package com.melsalia.entity.powerups;

import com.melsalia.Animation;
import com.melsalia.GameLogic;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Team;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * PowerUp version of POW Block
 */
public class PowBlock extends PowerUp implements DirectUsable {
    private static final long serialVersionUID = 8979002192116779969L;
    /**
     * Transient, so deserialization does not restore it. updateImage dereferences it, so
     * createSprites must have built it first.
     */
    private transient Animation spriteAnim;

    public PowBlock(float x, float y, Team teamColor) {
        super("pow", x, y, Sound.COLLECT);
        this.teamColor = teamColor;
    }

    @Override
    public String getScriptCreateStatement() {
        String tc = null;
        if (teamColor != null)
            tc = "Team." + teamColor.name();
        return buildString(this.getClass().getSimpleName(), "(", entityX, ",", entityY, ",", tc, ")");
    }

    @Override
    protected void createSprites(String spriteFileName) {
        // Always reads from the Default pack, unlike PowerUp.createSprites, which uses
        // MapScene.texturePackName.
        File spriteFile = new File("res/gfx/packs/Default/powerups/" + spriteFileName + ".png");
        try {
            BufferedImage allFrames = ImageIO.read(spriteFile);
            // Frame i is the 32x32 tile at x = 32*i on the top row, so the strip must be at least
            // 256 pixels wide and 32 tall.
            BufferedImage[] frames = new BufferedImage[8];
            frames[0] = allFrames.getSubimage(0, 0, 32, 32);
            frames[1] = allFrames.getSubimage(32, 0, 32, 32);
            frames[2] = allFrames.getSubimage(64, 0, 32, 32);
            frames[3] = allFrames.getSubimage(96, 0, 32, 32);
            frames[4] = allFrames.getSubimage(128, 0, 32, 32);
            frames[5] = allFrames.getSubimage(160, 0, 32, 32);
            frames[6] = allFrames.getSubimage(192, 0, 32, 32);
            frames[7] = allFrames.getSubimage(224, 0, 32, 32);

            spriteAnim = new Animation(80, frames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected synchronized void updateImage(long timePassed) {
        spriteAnim.update(timePassed);
        currentImage = spriteAnim.getImage();
    }

    @Override
    public void use() {
        SoundPlayer.playSound(Sound.THUNDER);

        // Kills every grounded entity whose team differs from this block's. Airborne entities
        // survive, and so does anything on the same team.
        // A copy is walked, because die() removes the entity from GameLogic.entities.
        for (Entity e : GameLogic.entities.values().toArray(new Entity[0])) {
            // != compares Team references, so a block with a null team spares only entities whose
            // team is also null.
            if (e.teamColor != teamColor && e.isOnGround())
                e.die();
        }
    }

    @Override
    public String toString() {
        return "POW Block";
    }

    @Override
    public Object clone() {
        return new PowBlock(x, y, teamColor);
    }
}
