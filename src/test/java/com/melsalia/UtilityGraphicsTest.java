/*
 * Checks that Utility writes a thumbnail for each map in res/maps and that its image and animation
 * transforms move pixels where expected. The first test deletes the cached PNGs, regenerates them
 * all and reads each one back. The second builds a 3x2 image whose pixels all differ, then traces
 * each pixel through three quarter turns and two flips, checks that a zero turn yields an
 * independent ARGB copy, and checks that animation transforms keep frame count and duration.
 */
package com.melsalia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Utility's map thumbnails and the image transforms the game builds its sprites with.
 */
class UtilityGraphicsTest {

    /** Every shipped map gets a 256x192 thumbnail in res/maps/cache, as MapChooserPanel and MapViewAccessory expect. */
    @Test
    void cacheAllMapsWritesQuarterScaleThumbnails() throws Exception {
        File[] maps = new File("res/maps").listFiles((d, n) -> n.endsWith(".map"));
        // Deleting first means the reads below can only pass on files written by this run, not on
        // stale ones.
        for (File map : maps)
            new File("res/maps/cache", map.getName().replace(".map", ".png")).delete();

        Utility.cacheAllMaps();

        // At least two maps are required, so the check loop cannot pass by running zero times.
        assertTrue(maps.length >= 2);
        for (File map : maps) {
            BufferedImage thumb = ImageIO.read(new File("res/maps/cache", map.getName().replace(".map", ".png")));
            assertEquals(List.of(256, 192), List.of(thumb.getWidth(), thumb.getHeight()), map.getName());
        }
    }

    /** Sprite rules: quarter turns run clockwise, flips mirror, results are ARGB copies, and animations keep frames and timing. */
    @Test
    void imageTransformsTurnClockwiseAndMirror() throws Exception {
        int w = 3, h = 2;
        BufferedImage src = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Red is x*40 and green is y*90, so each of the six pixels is distinct; for example, pixel
        // (2,1) is 0xFF505A00.
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                src.setRGB(x, y, 0xFF000000 | (x * 40) << 16 | (y * 90) << 8);

        BufferedImage r1 = Utility.rotateImage90(src, (byte) 1), r2 = Utility.rotateImage90(src, (byte) 2);
        BufferedImage r3 = Utility.rotateImage90(src, (byte) 3);
        BufferedImage fh = Utility.getHorizontalFlippedCopy(src), fv = Utility.getVerticalFlippedCopy(src);
        // A quarter turn swaps the dimensions, so the 3x2 source becomes 2x3.
        assertEquals(List.of(h, w, h, w), List.of(r1.getWidth(), r1.getHeight(), r3.getWidth(), r3.getHeight()));
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int p = src.getRGB(x, y);
                // A clockwise turn sends (x, y) to (h-1-y, x); for example, (0,0) lands at (1,0),
                // the top-right of the 2-wide result.
                assertEquals(p, r1.getRGB(h - 1 - y, x));
                assertEquals(p, r2.getRGB(w - 1 - x, h - 1 - y));
                assertEquals(p, r3.getRGB(y, w - 1 - x));
                assertEquals(p, fh.getRGB(w - 1 - x, y));
                assertEquals(p, fv.getRGB(x, h - 1 - y));
            }
        }
        BufferedImage copy = Utility.rotateImage90(src, (byte) 0);
        assertEquals(BufferedImage.TYPE_INT_ARGB, copy.getType());
        // Pixel (0,0) of the source is opaque black, because x and y are both 0, and it must stay
        // that way after the copy is written.
        copy.setRGB(0, 0, 0);
        assertEquals(0xFF000000, src.getRGB(0, 0));

        // Two frames, the source and its horizontal flip, each lasting 120 ms.
        Animation anim = new Animation(120, src, fh);
        for (Animation a : new Animation[] {Utility.rotateAnimation90(anim, (byte) 1), Utility.getHorizontalFlippedCopy(anim),
                Utility.getVerticalFlippedCopy(anim), Utility.getSubanimation(anim, 1, 0, 2, 2)})
            assertEquals(List.of(2, 120L), List.of(a.size(), a.getFrameDuration()));
        // Frame 1 is the 3-wide flip turned a quarter, so its height is 3.
        assertEquals(w, Utility.rotateAnimation90(anim, (byte) 1).getImageAt(1).getHeight());
        // The 2x2 subimage starts at source column 1, so its first pixel is source pixel (1,0).
        assertEquals(src.getRGB(1, 0), Utility.getSubanimation(anim, 1, 0, 2, 2).getImageAt(0).getRGB(0, 0));
    }
}
