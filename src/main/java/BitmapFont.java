import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class to encapsulate loading and usage of a bitmap font file. The file
 * starts with the cell height, followed by 4-byte glyph entries (character,
 * x offset, width, row) and then an embedded PNG sprite sheet.
 */
public final class BitmapFont extends LayoutUtil {

	/**
	 * Maps characters to integer arrays of 3 values - x offset, width, and
	 * row.
	 */
	private final int[][] glyphInfo;

	/** Palettes, one for each frame */
	private int[][] frameMap;

	/** An array of frames for the font */
	private Image[] images;

	/** The height of one cell of the font */
	private final int cellHeight;

	/** Used to determine which frame of the sprite sheet to draw */
	private int frame;

	/**
	 * Construct a new font from a resource file.
	 * 
	 * @param fileName
	 *            the filename of the font file
	 * @param frameMap
	 *            the palettes of the frames, or null for a single frame
	 * 
	 * @throws IOException
	 *             if the resource cannot be found
	 */
	private BitmapFont(String fileName, int[][] frameMap)
			throws IOException {

		// getResourceAsStream gives null for a missing resource; the check below turns that into
		// the IOException callers declare.
		InputStream is =
				this.getClass().getResourceAsStream(fileName);
		if (is == null) {
			throw new IOException();
		}
		int fileLength = 0;

		// Read to the end of the stream: available() may tell less than the
		// file holds, and one read may return only a part of it
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];

		try {
			for (int n; (n = is.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
		} catch (IOException ioe) {
			// A read error keeps the bytes read so far, and the parsing below works on those.
			ioe.printStackTrace();
		}

		byte[] file = bytes.toByteArray();
		fileLength = file.length;

		if (is != null) {
			try {
				is.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		// Read the height of one glyph - the first byte
		this.cellHeight = file[0];

		// Skip the height byte
		int delta = 1;

		// Indexed by the character code itself. A character the file doesn't define keeps a null
		// entry, which drawGlyphs and measureText catch as a NullPointerException.
		glyphInfo = new int[255][];

		// Read glyph entries until the PNG signature is reached
		while (((file[delta] & 0xFF) != 137)
				|| ((file[delta + 1] & 0xFF) != 'P')
				|| ((file[delta + 2] & 0xFF) != 'N')
				|| ((file[delta + 3] & 0xFF) != 'G')) {

			// delta steps 4 bytes at a time from 1, so the PNG must start at an offset of 1 + 4n
			// or its signature is never seen. A later entry for the same character overwrites the
			// earlier one.
			glyphInfo[file[delta]] = new int[3];
			glyphInfo[file[delta]][0] = file[delta + 1] & 0xFF;
			glyphInfo[file[delta]][1] = file[delta + 2] & 0xFF;
			glyphInfo[file[delta]][2] = file[delta + 3] & 0xFF;
			delta += 4;
		}

		// Read the rest of the file as the PNG image
		byte[] png = new byte[fileLength - delta];
		// The PNG runs from the signature to the end of the file. For example, a 1000-byte file
		// with 20 entries gives delta 81 and a 919-byte PNG.
		System.arraycopy(file, delta, png, 0, (fileLength - delta));

		// Build one image per palette if palettes are given
		if (frameMap != null) {

			// Prepare the container for each frame
			this.images = new Image[frameMap.length];
			// Kept so setFrame can bound the frame index.
			this.frameMap = frameMap;

			for (int i = 0; i < this.images.length; i++) {
				// Every frame is decoded from the same png array, each with its own palette.
				images[i] = decodeImage(png, frameMap[i]);
			}

		} else {
			images = new Image[1];
			// Without palettes there is one frame, and frame stays 0.
			images[0] = Image.createImage(png, 0, png.length);
		}
	}

	/**
	 * Attempt to read a font file.
	 * 
	 * @see Image.createImage().
	 * 
	 * @param fileName
	 *            the filename of the font file
	 * @param frameMap
	 *            the palettes of the frames, or null for a single frame
	 * 
	 * @return an instance of this font from a file
	 * 
	 * @throws IOException
	 *             if the resource cannot be found
	 */
	public static BitmapFont load(String fileName, int[][] frameMap)
			throws IOException {
		return new BitmapFont(fileName, frameMap);
	}

	/**
	 * Apply a palette to the PNG data and decode it.
	 * 
	 * @param data
	 *            the data to decode
	 * @param frameMap
	 *            the palette to apply
	 * 
	 * @return the decoded image
	 */
	private static Image decodeImage(byte[] data, int[] frameMap) {
		try {
			PngCrc.applyPalette(data, frameMap);
		} catch (IndexOutOfBoundsException eIOOBE) {
			;
		}

		return Image.createImage(data, 0, data.length);
	}

	/**
	 * Select the frame to draw.
	 * 
	 * @param frame
	 *            the value of the frame to select
	 */
	public final void setFrame(int frame) {

		// frame indexes images, which has frameMap.length entries when palettes were given.
		if (frame >= this.frameMap.length || frame < 0) {
			throw new IndexOutOfBoundsException();
		}
		this.frame = frame;
	}

	/**
	 * Draw text to the Graphics object.
	 * 
	 * @param g
	 *            the graphics to draw the font to
	 * @param string
	 *            the string to be drawn
	 * @param x
	 *            the x position of the text
	 * @param y
	 *            the y position of the text
	 * @param align
	 *            an align flag class from Graphics.
	 */
	public final void drawText(Graphics g, String string, int x, int y,
			int align) {
		// Plain drawing leaves one pixel between glyphs.
		this.drawTextSpaced(g, string, x, y, align, 1);
	}

	/**
	 * Draw text to the Graphics object.
	 * 
	 * @param g
	 *            the graphics to draw the font to
	 * @param string
	 *            the string to be drawn
	 * @param x
	 *            the x position of the text
	 * @param y
	 *            the y position of the text
	 * @param align
	 *            an align flag class from Graphics.
	 * @param margin
	 *            the kerning amount
	 */
	public final void drawTextSpaced(Graphics g, String string, int x, int y,
			int align, int margin) {

		checkAlignFlags(align);

		// Alignment needs the width of the whole text before any glyph is drawn.
		int width = measureText(string, margin);

		x += horizontalOffset(width, align);
		y += verticalOffset(cellHeight, align);

		drawGlyphs(g, string, x, y, margin);
	}

	private void drawGlyphs(Graphics g, String string, int x, int y, int margin)
			throws NullPointerException {
		// save the old clip
		int[] oldClip = new int[4];

		// Saved so each glyph's clip is built from the caller's clip, and restored after the loop.
		oldClip[0] = g.getClipX();
		oldClip[1] = g.getClipY();
		oldClip[2] = g.getClipWidth();
		oldClip[3] = g.getClipHeight();

		// analyze each character in the string
		int delta = 0;
		for (int i = 0; i < string.length(); i++) {

			try {
				// The whole sheet is drawn for every glyph, and this clip lets only the glyph's
				// cell show.
				this.setClipRect(g, intersect(oldClip[0], oldClip[1],
						oldClip[2], oldClip[3], x + delta, y,
						glyphInfo[string.charAt(i) & 0x7FFFFFFF][1],
						cellHeight));

				// Shifts the sheet so the glyph's x offset and row land at (x + delta, y). For
				// example, x offset 30, row 2 and cellHeight 12 draw the sheet at (x + delta - 30,
				// y - 24).
				g.drawImage(this.images[frame], (x + delta)
						- glyphInfo[string.charAt(i) & 0x7FFFFFFF][0], y
						- (cellHeight * glyphInfo[string.charAt(i) & 0x7FFFFFFF][2]),
						Graphics.LEFT | Graphics.TOP);
				// A glyph missing from the font throws before delta grows, so it takes no space.
				delta += (glyphInfo[string.charAt(i) & 0x7FFFFFFF][1]) + margin;
			} catch (NullPointerException e) {
				System.out.println("'" + string.charAt(i) + "'" + "("
						+ i + ")"
						+ " cannot be found in the font.");
			}
		}

		// revert to the old clip rectangle before exiting this method
		g.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
	}

	/**
	 * Measure the given string.
	 * 
	 * @param string
	 *            the string to measure
	 * @param margin
	 *            (kerning) pixels of space between characters
	 * 
	 * @return the width of a particular string
	 */
	public final int measureText(String string, int margin) {

		int xOfs = 0;
		// analyze each character in the string
		for (int i = 0; i < string.length(); i++) {
			try {
				xOfs += (glyphInfo[string.charAt(i) & 0x7FFFFFFF][1] + margin);
			} catch (NullPointerException e) {
				System.out.println("'" + string.charAt(i)
						+ "' cannot be found in the font.");
			}
		}
		// The loop adds a margin after every glyph found, so taking one off leaves margins only
		// between glyphs. Widths 5 and 6 with margin 1 give 12.
		xOfs -= margin;

		return xOfs;
	}

	/**
	 * Obtain the cell height of the font.
	 * 
	 * @return the cell height
	 */
	public final int getCellHeight() {
		return this.cellHeight;
	}
}
