package com.melsalia.io;

import com.melsalia.SMWException;
import com.melsalia.map.PhysicalTile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class TilesetIO {

    public static String HEADER = "TILESET";
    
    /**
     * Writes physical tile data to a file for use within the game. This data
     * should always be stored on regular (rectangular) tiles with no anomalies.
     *
     * @param pTiles An array of physical tiles, each pertaining to a specific
     * tile (i.e. rock tile or pipe).
     * @param tileSet The path of the tileset
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void savePhysicalTiles(PhysicalTile[][] pTiles, String tileSet) throws FileNotFoundException, IOException {
        ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(tileSet));
        try {
            output.writeObject(HEADER);
            output.writeObject(pTiles);
        } finally {
            output.close();
        }
    }

    public static PhysicalTile[][] loadPhysicalTiles(File tileData) throws FileNotFoundException, IOException, ClassNotFoundException, SMWException {
        PhysicalTile[][] pTiles = null;

        ObjectInputStream input = new ObjectInputStream(new FileInputStream(tileData.toString()));
        
        try {
        Object o = input.readObject();
        if (o instanceof String){
            String s = (String) o;
            if(!s.contains(HEADER)){
                input.close();
                throw new SMWException("Could not load tile collision data.");
            } else {
                
                pTiles = (PhysicalTile[][]) input.readObject();
                
            }
        }
        
        } finally {
            input.close();
        }
        return pTiles;
    }
}
