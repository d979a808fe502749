package com.melsalia.io;

import com.melsalia.map.ImageTile;
import com.melsalia.map.Map;
import com.melsalia.map.PhysicalTile;
import com.melsalia.map.Platform;
import com.melsalia.map.TileType;
import com.melsalia.map.Tilesets;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Reads the values of a legacy 1.8 map file for LegacyMapIO. The file is little-endian, so the
 * stream is wrapped rather than extended: DataInputStream's readInt, readFloat and readBoolean are
 * final and big-endian.
 */
public class LegacyFileIO {
	
	private DataInputStream in;
	
	public LegacyFileIO(DataInputStream in) {
		this.in = in;
	}
	
	/**
	 * Reads the four version ints: major, minor, micro and build.
	 */
	public int[] readVersionNum() throws IOException {
		int[] version = new int[4];
		for (int i = 0; i < 4; i++)
			version[i] = readInt();
		return version;
	}
	
	/**
	 * Reads a little-endian 32-bit int.
	 */
	public int readInt() throws IOException {
		return Integer.reverseBytes(in.readInt());
	}
	
	/**
	 * Reads one signed byte, so 0xFF gives -1.
	 */
	public int readIntByte() throws IOException {
		return in.readByte();
	}
	
	/**
	 * Reads one byte; any value other than 0 is true.
	 */
	public boolean readBoolean() throws IOException {
		return in.readBoolean();
	}
	
	/**
	 * Reads a little-endian 32-bit float.
	 */
	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}
	
	/**
	 * Reads len bytes as text. Names are stored as C strings, so the text ends at the first NUL;
	 * the result is used as a file name.
	 */
	public String readString(int len) throws IOException {
		byte[] bytes = new byte[len];
		in.readFully(bytes);
		String s = new String(bytes, StandardCharsets.ISO_8859_1);
		int end = s.indexOf('\0');
		return end < 0 ? s : s.substring(0, end);
	}
	
	/**
	 * Skips exactly n bytes; a file that ends sooner throws EOFException.
	 */
	public void skipBytes(int n) throws IOException {
		in.skipNBytes(n);
	}
	
	/**
	 * Reads the platform section and appends one Platform per record to map.platforms. The layout
	 * is the same for every 1.8 version:
	 * <pre>
	 * int count
	 * per platform:
	 *   int width, int height              size in tiles
	 *   width*height cells, row by row, each:
	 *     byte tileset ID, byte column, byte row   as in the tile section
	 *     int tile type                    as in the per-tile data; 0 (NONE) leaves no physical tile
	 *   int path type                      0 straight line, 1 ellipse
	 *   float a, b, c, d                   line: x1, y1, x2, y2; ellipse: x, y, width, height
	 *   float speed                        PathFollower speed, as Platform.speed
	 *   float start                        start point as a fraction 0-1 of the path
	 *   boolean reverse
	 * </pre>
	 * Path coordinates are map pixels, and the path point is the platform's centre. Any other path
	 * type throws IOException.
	 */
	public void readPlatforms(Map map, int[] version, HashMap<Integer, String> tilesetNamesById) throws IOException {
		int count = readInt();
		for (int i = 0; i < count; i++) {
			int width = readInt();
			int height = readInt();
			Platform p = new Platform(width, height);
			int tilesetID, col, row;
			String tname;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					tilesetID = readIntByte();
					col = readIntByte();
					row = readIntByte();
					tname = tilesetNamesById.get(tilesetID);
					if (Tilesets.get(tname) != null)
						p.gTiles[x][y] = new ImageTile(Tilesets.get(tname).getSubimage(col * 32, row * 32, 32, 32), tname, col, row);
					TileType type = TileType.getByInt(readInt());
					if (type != TileType.NONE) {
						// Physical tiles sit at the platform's current position plus the cell
						// offset, as the platform editor places them; later moves carry them along.
						p.pTiles[x][y] = new PhysicalTile(type, PhysicalTile.DEFAULT);
						p.pTiles[x][y].translate(p.getCurrentX() + x * 32, p.getCurrentY() + y * 32);
					}
				}
			}
			
			int pathType = readInt();
			float a = readFloat(), b = readFloat(), c = readFloat(), d = readFloat();
			Shape path;
			if (pathType == 0)
				path = new Line2D.Double(a, b, c, d);
			else if (pathType == 1)
				path = new Ellipse2D.Double(a, b, c, d);
			else
				throw new IOException("Unknown platform path type: " + pathType);
			p.speed = readFloat();
			p.startTime = readFloat();
			p.setDirection(readBoolean());
			p.setPath(path);
			p.setPathIterator();
			map.platforms.add(p);
		}
	}
	
	public void close() throws IOException {
		in.close();
	}
}
