import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class DialogTest {
	@Before
	public void start() throws Exception {
		Phone.start();
	}

	/**
	 * Draws the dialog type on a black screen and reads the screen back
	 */
	private static int[] dialog(int type) {
		// A new mutable image is white; fillRect in the default black colour gives the black
		// screen.
		Image shot = Image.createImage(240, 320);
		Graphics g = shot.getGraphics();
		g.fillRect(0, 0, 240, 320);
		MenuScreen.drawDialog(g, type, 0, true);
		int[] rgb = new int[240 * 320];
		shot.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		return rgb;
	}

	private static boolean white(int[] rgb, int x, int y) {
		// Only the colour bits are tested; alpha is masked off.
		return (rgb[y * 240 + x] & 0xffffff) == 0xffffff;
	}

	@Test
	public void eachDialogTypeDrawsItsFrame() {
		GameCore.speakerNames = new String[] { "WW" };
		int[] left = dialog(327680);
		int[] right = dialog(327681);
		int[] bar = dialog(327682);
		int[] box = dialog(327683);
		// The bar along the bottom, but for the centred box
		assertTrue(white(left, 120, 300) && white(right, 120, 300) && white(bar, 120, 300));
		assertTrue(!white(box, 120, 300) && white(box, 120, 160) && !white(box, 30, 160));
		// The name plate on the bar's top edge, left or right
		assertTrue(white(left, 60, 240) && !white(left, 180, 240));
		assertTrue(white(right, 180, 240) && !white(right, 60, 240));
		assertTrue(!white(bar, 60, 240) && !white(bar, 180, 240));
		// The speaker's name at the bottom centre of the layout's third rect
		assertTrue(Phone.light(left, 190, 232, 30, 18) > 0);
		assertTrue(Phone.light(right, 20, 232, 30, 18) > 0);
		// The plain bar has no name, so no light pixels appear above it.
		assertEquals(0, Phone.light(bar, 0, 200, 240, 28));
	}

	/**
	 * Takes down the lines drawn, each as text@x,y;
	 */
	private static final class Lines extends Graphics {
		/**
		 * Keeps only the drawString calls; setClip does nothing, so every line is taken down.
		 */
		final StringBuffer drawn = new StringBuffer();

		public Font getFont() {
			return Font.getDefaultFont();
		}

		public void setClip(int x, int y, int w, int h) {
		}

		public void drawString(String s, int x, int y, int anchor) {
			this.drawn.append(s + "@" + x + "," + y + ";");
		}
	}

	@Test
	public void wrappedTextBreaksAtAmpersandAndWidth() {
		int w = Font.getDefaultFont().charWidth('W');
		Lines g = new Lines();
		// x 10, y 20, a width of four Ws and a height of 100.
		int[] rect = { -1, 10, 20, 4 * w, 100 };
		// Lines fall 17 apart at y 20, 37 and 54; 71 = 54 + 17 is the y below the last line.
		assertEquals(71, MenuScreen.drawWrappedText(g, "a&WWWWW", 0, rect, 0));
		assertEquals("a@10,20;WWWW@10,37;W@10,54;", g.drawn.toString());
		// Empty text draws nothing and gives 0.
		assertEquals(0, MenuScreen.drawWrappedText(g, "", 0, rect, 0));
	}
}
