/*
 * Makes a block that flips when hit from below. The flip swaps its physical tile in
 * GameLogic.usePTiles for the inherited hiddenPTile and plays a spinning animation, and after
 * MAX_FLIP_TIME of accumulated update time a fresh interactive physical tile is put back at the
 * block's cell. react starts the flip, update times it and restores the tile, and getImage picks
 * the animation frame or the normal sprite.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.Utility;
import com.melsalia.map.InteractiveTile;
import com.melsalia.map.PhysicalTile;
import com.melsalia.map.TileType;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Flip Blocks "flip" when hit from below, becoming passable for a while
 * before turning solid again.
 */
public class FlipBlock extends InteractiveTile {

    private static final long serialVersionUID = 6089722759924894278L;
    /**
     * True from a hit from below until the flip time runs out. While true, further hits are
     * ignored.
     */
    private transient boolean flipped;
    private transient Animation flippedAnim;

    private transient long timeSinceFlipped;
    /**
     * The time a flip lasts before the solid tile returns. It is measured by summing the
     * timePassed values given to update.
     */
    private final transient long MAX_FLIP_TIME = 6000;

    public FlipBlock() {
        super(Utility.getSubanimation(tileset, 96, 0, 32, 32), 96, 0);
        flipped = false;
        timeSinceFlipped = 0;
    }

    /**
     * Loads four 32x32 frames lying side by side in the Default pack's flip-block sheet and plays
     * them at 250 per frame. A read failure is printed and leaves flippedAnim as it was.
     */
    private void createFlippedAnim() {
        try {
            BufferedImage flippedAnimSprites = ImageIO.read(new File("res/gfx/packs/Default/blocks/flipblock.png"));
            BufferedImage[] sprites = new BufferedImage[4];
            sprites[0] = flippedAnimSprites.getSubimage(0, 0, 32, 32);
            sprites[1] = flippedAnimSprites.getSubimage(32, 0, 32, 32);
            sprites[2] = flippedAnimSprites.getSubimage(64, 0, 32, 32);
            sprites[3] = flippedAnimSprites.getSubimage(96, 0, 32, 32);
            flippedAnim = new Animation(250, sprites);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any interactive type counts, not only players. The animation is rebuilt on every new flip,
     * so each flip starts from the first frame.
     */
    public void react(Interactive i, Direction direction) {
        if (!flipped && direction == Direction.UP) {
            createFlippedAnim();
            flipped = true;
            GameLogic.usePTiles[mapRelX][mapRelY] = hiddenPTile;
            SoundPlayer.playSound(Sound.BUMP);
        }
    }

    /**
     * The timer only advances while flipped, and it is reset to zero when the block closes, so the
     * next flip gets the full 6000 again.
     */
    public void update(long timePassed) {
        super.update(timePassed);

        if (flipped) {
            flippedAnim.update(timePassed);
            timeSinceFlipped += timePassed;

            if (timeSinceFlipped > MAX_FLIP_TIME) {
                flipped = false;
                timeSinceFlipped = 0;
                // A new tile is built rather than reusing an earlier one, then moved to the cell's
                // pixel position. For example, mapRelX 3 gives x = 96.
                GameLogic.usePTiles[mapRelX][mapRelY] = new PhysicalTile(TileType.INTERACTIVE, PhysicalTile.DEFAULT);
                GameLogic.usePTiles[mapRelX][mapRelY].translate(mapRelX * 32, mapRelY * 32);
            }
        }
    }

    public Object clone() {
        return new FlipBlock();
    }

    /*
     * We need this because we need to keep track of what sprite to draw in
     * case of a flipped block
     */
    public BufferedImage getImage() {
        // The animation frame is shown for exactly as long as the flip lasts.
        return flipped ? flippedAnim.getImage() : super.getImage();
    }
}
