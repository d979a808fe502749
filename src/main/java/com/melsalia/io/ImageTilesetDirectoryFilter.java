package com.melsalia.io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the image tileset folders in res/gfx/tilesets/: directories holding the tileset.png that
 * Tilesets.get reads.
 */
public class ImageTilesetDirectoryFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return new File(new File(dir, name), "tileset.png").isFile();
    }
}
