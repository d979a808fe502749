package com.melsalia.io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the animated tileset folders in res/gfx/tilesets/anim/: directories holding at least the
 * first frame, 1.png, that Tilesets.getAnimated reads.
 */
public class AnimatedTilesetDirectoryFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return new File(new File(dir, name), "1.png").isFile();
    }
}
