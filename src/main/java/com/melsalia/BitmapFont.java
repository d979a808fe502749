package com.melsalia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * <p>
 * BitmapFont does several things for users of the class:
 * </p>
 * <ol>
 * <li>It provides a handler for Bitmap font rendering that is modifyable
 * <li>It provides a simple method for drawing a font to a Graphics2D object
 * </ol>
 */
public final class BitmapFont {
	/**
	 * The default order in which ASCII characters are stored. This can be used
	 * in a constructor.
	 */
	public static final String DEFAULT_ORDER = "!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~";

	/**
	 * The table holding every character and its added image.
	 */
	private Hashtable<Character, BufferedImage> fontTable;

	/**
	 * The amount of space in pixels between each letter
	 */
	private int kerning;

	/** The width of a stub space */
	private int spaceWidth;

	/** The default image used by the font */
	private BufferedImage defaultImage;

	/**
	 * Constructor for BitmapFont loads the images of required fonts. This
	 * constructor defaults to BitmapFont(BufferedImage fontSheet, String order,
	 * 0, 8)
	 * 
	 * @param fontSheet
	 *            The image which contains the image font.
	 * @param order
	 *            An String representing the ascii mappings for the image font.
	 */
	public BitmapFont(BufferedImage fontSheet, String order) {
		// Defaults to no kerning and a space width of 8 pixels.
		this(fontSheet, order, 0, 8);
	}

	/**
	 * BitmapFont constructor loads the images of required fonts. This
	 * constructor defaults to BitmapFont(BufferedImage fontSheet, String order,
	 * kerning, 8)
	 * 
	 * @param fontSheet
	 *            The image which contains the image font.
	 * @param order
	 *            An String representing the ascii mappings for the image font.
	 * @param kerning
	 *            The space between each letter (in pixels).
	 * @see BitmapFont#DEFAULT_ORDER
	 */
	public BitmapFont(BufferedImage fontSheet, String order, int kerning) {
		this(fontSheet, order, kerning, 8);
	}

	/**
	 * BitmapFont constructor sets the kerning (space between each letter given
	 * as a parameter), inserts font images into the
	 * 
	 * @see #fontTable object, and sets the space character to be rendered.
	 * @param fontSheet
	 *            The image which contains the image font.
	 * @param order
	 *            An String representing the ascii mappings for the image font.
	 * @param kerning
	 *            The space between each letter (in pixels).
	 * @param spaceWidth
	 *            The width of a single space character
	 * @see BitmapFont#DEFAULT_ORDER
	 */
	public BitmapFont(BufferedImage fontSheet, String order, int kerning, int spaceWidth) {
		// If the font sheet is null, and the default image has not been
		// initialized...
		if (fontSheet == null) {
			// defaultImage is a per-instance field and is always null at this point, so the
			// default sheet is read from disk on every construction with a null sheet.
			if (defaultImage == null) {
				try {
					defaultImage = ImageIO.read(new File("res/gfx/fonts/font.png"));
				} catch (IOException ex) {
					// On a read failure the error is only logged; fontSheet then stays null and
					// the scan below throws a NullPointerException for any non-empty order.
					Logger.getLogger(BitmapFont.class.getName()).log(Level.SEVERE, null, ex);
				}
			}

			fontSheet = defaultImage;
		}

		this.spaceWidth = spaceWidth;

		// Uses a hashtable to store each character, its ASCII value, and
		// index in the character array called order.
		// This essentially seperates images.
		this.fontTable = new Hashtable<Character, BufferedImage>();

		// Initializes the color on which we are looking to be the delimiter
		// for each font image we're selecting.
		Color delimiter = new Color(255, 0, 255);

		// Set the kerning space.
		this.kerning = kerning;

		// Create and initialize a string and positioning variables in order
		// to determine the width of every character
		int startPos = 0, endPos = 0;
		// Glyphs sit left to right in the order given, separated by runs of opaque magenta pixels
		// in row 0; only that row is scanned. Example: order "AB" on a 10-pixel-wide sheet with
		// magenta at x 4 and 5 gives A columns 0 to 3 and B columns 6 to 9. Every glyph takes the
		// full sheet height. A missing separator makes the scan run off the sheet and getRGB
		// throws. A character listed twice keeps its later image.
		for (int i = 0; i < order.length(); i++) {
			// Unless we are at the very last value of the character list,
			// looks through every pixel to determine a magenta line
			// which marks the end of the character.
			if (i != order.length() - 1)
				for (endPos = startPos; fontSheet.getRGB(endPos, 0) != delimiter.getRGB(); endPos++) {
					// Intentionally left blank
				}
			else
				// Sets the end position of the character at the end
				// of the total image width.
				endPos = fontSheet.getWidth();

			// Enters the character set from the specified starting version
			// of x to the last.
			fontTable.put(order.charAt(i),
					fontSheet.getSubimage(startPos, 0, endPos - startPos, fontSheet.getHeight()));

			// Unless we are at the very last value of the character list (again)
			// search for the new line that now starts.
			if (i != order.length() - 1)
				for (startPos = endPos; fontSheet.getRGB(startPos, 0) == delimiter.getRGB(); startPos++) {
					// Intentionally left blank
				}
		}
	}

	/**
	 * Gets the image which represents a certain character in the font.
	 * 
	 * @param c
	 *            The character which is to be searched for being drawn.
	 * @return The BufferedImage which reflects the character's layout.
	 */
	public BufferedImage getImageFrom(char c) {
		// Returns null for any character not in the order string, such as the space, which
		// DEFAULT_ORDER lacks; drawString draws null as a gap of spaceWidth.
		return fontTable.get(c);
	}

	/**
	 * Returns a freshly created array of images that make the string.
	 * 
	 * @param str
	 *            The string to find the characters in.
	 * @return An array of images that create the string in the font.
	 */
	public BufferedImage[] getImagesFrom(String str) {
		// Creates the BufferedImage array of the appropriate size
		BufferedImage[] toReturn = new BufferedImage[str.length()];

		// Adds each character's image to the array.
		for (int i = 0; i < str.length(); i++) {
			toReturn[i] = getImageFrom(str.charAt(i));
		}

		return toReturn;
	}

	/**
	 * Draws a string of characters using Graphics2D.drawImage(Image) methods.
	 * 
	 * @param g2D
	 *            The Graphics2D canvas to use to render to.
	 * @param str
	 *            The String to be iterated through and the characters drawn
	 *            individually.
	 * @param xPos
	 *            The starting position in terms of X (in pixels).
	 * @param yPos
	 *            The position in terms of Y (in pixels).
	 */
	public void drawString(Graphics2D g2D, String str, float xPos, float yPos) {
		// Creates an array of buffered images to get what to draw to
		// screen.
		BufferedImage[] array = getImagesFrom(str);

		// Draws every character to the screen with appropriate spacing
		// (given by kerning).
		for (int i = 0; i < array.length; i++) {
			if (array[i] != null) {
				// If the image exists, draw it to screen and increase the X
				// position by the width of the image plus the spaces between
				// it and the next character.
				g2D.drawImage(array[i], Math.round(xPos), Math.round(yPos), null);
				// Kerning is added after every character, the last one included.
				xPos += array[i].getWidth() + kerning;
			} else {
				// If the image is null, it is treated as a space. Shift the X
				// position by the space width and continue.
				xPos += spaceWidth + kerning;
			}
		}
	}

	/**
	 * This method returns how large a particular string is in terms of X
	 * position and Y position.
	 * 
	 * @param str
	 *            The text to find X and Y for.
	 * @return dims Where {dims.width, dims.height} = {X, Y}
	 */
	public Dimension getStringDimensions(String str) {
		// Creates temporary integers to return for data.
		int xPos = 0, y = 0;

		// Creates an array of buffered images to get properties
		// of each character.
		BufferedImage[] array = getImagesFrom(str);

		// Sums the width of every character and finds the tallest one.
		for (int i = 0; i < array.length; i++) {
			// Kerning is counted as in drawString: for glyph widths 5 and 6 with kerning 1, this
			// gives 13. A string of only unknown characters has height 0.
			xPos += ((array[i] == null) ? spaceWidth : array[i].getWidth()) + kerning;

			// If the image exists and it has a larger height than the
			// current height, set it to the new height.
			if (array[i] != null && array[i].getHeight() > y)
				y = array[i].getHeight();
		}

		// Return the dimensions found for the string.
		return new Dimension(xPos, y);
	}
}
