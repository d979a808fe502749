/*
 * Power-up that bounces across the map once it can react. Each landing sets an upward speed, and
 * gravity of 0.4 per update brings it back down. Before it can react, it only rides platforms
 * through the base movement. It animates four frames from the Default pack and plays no pickup
 * sound.
 */
package com.melsalia.entity.powerups;

import com.melsalia.Animation;
import com.melsalia.GameLogic;
import com.melsalia.sound.Sound;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public strictfp class Starman extends PowerUp {
    private static final long serialVersionUID = 325577101454647077L;
    private transient Animation spriteAnim;

    public Starman(float x, float y) {
        super("starman", x, y, Sound.COLLECT);
        // Starts with a small upward speed, which the clamp in updateMovement bounds only once
        // canReact is true.
        vspeed = -2.0f;
    }

    @Override
    public String getScriptCreateStatement() {
        return buildString(this.getClass().getSimpleName(), "(", entityX, ",", entityY, ")");
    }

    @Override
    protected void createSprites(String spriteFileName) {
        // Uses the fixed Default pack, with four 32x32 frames from the top row at x = 0, 32, 64
        // and 96.
        File spriteFile = new File("res/gfx/packs/Default/powerups/" + spriteFileName + ".png");
        try {
            BufferedImage allFrames = ImageIO.read(spriteFile);
            BufferedImage frameOne = allFrames.getSubimage(0, 0, 32, 32);
            BufferedImage frameTwo = allFrames.getSubimage(32, 0, 32, 32);
            BufferedImage frameThree = allFrames.getSubimage(64, 0, 32, 32);
            BufferedImage frameFour = allFrames.getSubimage(96, 0, 32, 32);

            spriteAnim = new Animation(100, frameOne, frameTwo, frameThree, frameFour);
        } catch (Exception e) {
            // A failure is only printed and leaves spriteAnim null, while updateImage dereferences
            // spriteAnim.
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void updateMovement(long timePassed) {
        if (!canReact) {
            super.updateMovement(timePassed);
            return;
        }

        // A landing sets -10, and the clamp below lowers it to -9, since speed is bounded to 9 in
        // both directions. From -9, adding 0.4 per update turns the speed downward after 23
        // updates.
        if (!onGround)
            vspeed += 0.4f;
        else
            vspeed = -10.0f;

        if (vspeed > 9.0f)
            vspeed = 9.0f;
        else if (vspeed  < -9.0f)
            vspeed = -9.0f;

        // x and y are set before the wrap. Leaving a side adds or subtracts MAP_WIDTH, and falling
        // past MAP_HEIGHT re-enters at -32.
        entityX += hspeed;
        entityY += vspeed;
        x = (int)entityX;
        y = (int)entityY;

        if (entityX < 0)
            entityX += GameLogic.currentMap.MAP_WIDTH;
        else if (entityX > GameLogic.currentMap.MAP_WIDTH)
            entityX -= GameLogic.currentMap.MAP_WIDTH;
        if (entityY > GameLogic.currentMap.MAP_HEIGHT)
            entityY = -32.0f;
    }

    @Override
    public synchronized void updateImage(long timePassed) {
        spriteAnim.update(timePassed);
        currentImage = spriteAnim.getImage();
    }

    /**
     * Overridden to do nothing, so collecting a Starman makes no sound even though COLLECT is
     * passed to the base.
     */
    @Override
    public void playItemGetSound() {
    }

    @Override
    public String toString() {
        return "Starman";
    }

    @Override
    public Object clone() {
        return new Starman(x, y);
    }
}
