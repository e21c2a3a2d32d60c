import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the images under /bin and draws with them.
 */
public final class ResourceLoader {
	/**
	 * Loads /bin/name.png, or returns null when it can't be read
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage("/bin/" + name + ".png");
		} catch (IOException e) {
			System.out.println("ResourceLoader:loadImage(" + name + "):ERROR!");
			return null;
		}
	}

	/**
	 * Fills the rect with the colour, blended by its alpha byte.
	 */
	public static void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int argb) {
		// One int per pixel: a full 240x320 shade builds 76,800 ints on every call.
		int[] rgb = new int[w * h];
		for (int i = rgb.length - 1; i >= 0; --i) {
			rgb[i] = argb;
		}
		// processAlpha true makes the alpha byte blend with what is drawn below.
		g.drawImage(Image.createRGBImage(rgb, w, h, true), x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws each character of value, read as a digit in the radix, from the strip of glyphs
	 * digitWidth wide in image, left to right from the rect's top left; the clip is left set.
	 */
	public static void drawNumber(Graphics g, Image image, String value, int[] rect,
			int digitWidth, int radix) {
		for (int i = 0; i < value.length(); ++i) {
			int x = rect[1] + i * digitWidth;
			// rect[1] and rect[2] are the left and top and rect[4] the height; the clip shows only
			// this glyph's cell of the strip.
			g.setClip(x, rect[2], digitWidth, rect[4]);
			// Digit 3 at width 8 shifts the strip left 24; a character outside the radix gives -1,
			// which puts the strip right of the cell, so nothing shows.
			g.drawImage(image, x - Character.digit(value.charAt(i), radix) * digitWidth, rect[2],
					Graphics.LEFT | Graphics.TOP);
		}
	}
}
