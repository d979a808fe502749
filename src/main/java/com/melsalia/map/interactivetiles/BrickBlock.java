/*
 * Turns this tile into a breakable brick: a player striking it from below bumps it and removes it
 * from the map, while an entity standing on it during a bump is told through iTileBumpTop. It also
 * keeps a deprecated helper that scatters four falling debris particles from the block's corners.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Player;
import com.melsalia.map.InteractiveTile;
import com.melsalia.particle.AnimatedParticle;
import com.melsalia.particle.GravityParticleLogic;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * (re)Implementation of a Super Mario Bros. Brick Block. When a player hits one
 * from below, it disappears.
 */
public class BrickBlock extends InteractiveTile {

    private static final long serialVersionUID = -8592336010112278520L;

    public BrickBlock() {
        super(Utility.getSubanimation(tileset, 0, 0, 32, 32), 0, 0);
    }

    /**
     * The Player check only applies to hits from below. Any other Entity, a player landing on top
     * included, falls through to the second branch, which fires only while bumpedUp is still set
     * from an earlier hit.
     */
    public void react(Interactive i, Direction direction) {
        if (i instanceof Player && direction == Direction.UP) {
            reactBump(direction, true, 0);
            removeSelfFromMap();
        } else if(i instanceof Entity && direction == Direction.DOWN && bumpedUp) {
            ((Entity)i).iTileBumpTop();
        }
    }

    /**
     * Adds nothing to the inherited per-frame update.
     */
    public void update(long timePassed) {
        super.update(timePassed);
    }

    public Object clone() {
        return new BrickBlock();
    }

    /**
     * Cuts the broken-brick sheet into four equal frames and launches one animated particle from
     * each corner of the tile.
     */
    @Deprecated
    private void createParticles() {
        try {
            BufferedImage brokeBlock = ImageIO.read(new File("res/gfx/packs/"+MapScene.texturePackName+"/particles/brokenbrickblock.png"));
            // The sheet is read as four frames in a row, so a 128-pixel-wide sheet gives 32-pixel
            // frames.
            int width = brokeBlock.getWidth()/4;
            int height = brokeBlock.getHeight();
            Animation ani = new Animation(90, brokeBlock.getSubimage(0, 0, width, height), brokeBlock.getSubimage(width*1, 0, width, height), brokeBlock.getSubimage(width*2, 0, width, height), brokeBlock.getSubimage(width*3, 0, width, height));
            // Each particle gets its own clone of the animation, so the four do not share frame
            // state. The top pair is given a vertical value of -8 and the bottom pair 0, with
            // horizontal values of -3 or 3 to split them left and right.
            AnimatedParticle p = new AnimatedParticle((Animation)ani.clone(), new GravityParticleLogic(-3, -8), (int)mapX, (int)mapY);
            p.addToMap();
            p = new AnimatedParticle((Animation)ani.clone(), new GravityParticleLogic(3, -8), (int)mapX + getImage().getWidth() - width, (int)mapY);
            p.addToMap();
            // The right-hand and bottom particles are placed at the tile size minus one frame, so
            // a 32-pixel tile with 32-pixel frames puts them back at mapX and mapY.
            p = new AnimatedParticle((Animation)ani.clone(), new GravityParticleLogic(3, 0), (int)mapX + getImage().getWidth() - width, (int)mapY + getImage().getHeight() - height);
            p.addToMap();
            p = new AnimatedParticle((Animation)ani.clone(), new GravityParticleLogic(-3, 0), (int)mapX, (int)mapY + getImage().getHeight() - height);
            p.addToMap();
        }catch(Exception ex) {ex.printStackTrace();}
        
    }
}
