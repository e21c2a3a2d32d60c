/*
 * Draws AnimatedSprite objects on the event thread into an image filled black and reads one pixel
 * back, with a two-frame action of 4x4 squares, red then blue, each frame one tick. The tests
 * check the frame order and the drop after the set cycles, the camera offset, and that nothing is
 * drawn outside the trigger state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class SpriteTest {
	private static final int RED = 0xff0000, BLUE = 0x0000ff;

	private boolean dropped;

	@Before
	public void start() throws Exception {
		Phone.start();
	}

	private static Image square(int colour) {
		Image image = Image.createImage(4, 4);
		Graphics g = image.getGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 4, 4);
		return image;
	}

	/**
	 * Draws the sprite on a black screen through a two-frame action, red then blue, and gives
	 * the colour drawn at px,py
	 */
	private int draw(final AnimatedSprite sprite, final int x, final int y, final int state,
			final int px, final int py) throws Exception {
		final int[] pixel = new int[1];
		Phone.between(new Runnable() {
			public void run() {
				// The resources are shared by every SpriteSet, so they and the sets are set again
				// before each draw.
				SpriteSet.setResources(new Image[] { square(RED), square(BLUE) });
				GameCore.spriteSets = new SpriteSet[] { new SpriteSet(new short[][][] { {
						{ 0, 0, 0, 1 }, { 1, 0, 0, 1 } } }) };
				Image shot = Image.createImage(240, 320);
				Graphics g = shot.getGraphics();
				g.fillRect(0, 0, 240, 320);
				dropped = sprite.draw(g, x, y, state);
				shot.getRGB(pixel, 0, 1, px, py, 1, 1);
			}
		});
		return pixel[0] & 0xffffff;
	}

	@Test
	public void twoCyclesShowTheFramesInOrderThenDrop() throws Exception {
		AnimatedSprite sprite = new AnimatedSprite((short) 0, (short) 0, 0, 0, 5, 7, false, 2, 3);
		int[] shown = new int[4];
		boolean[] drops = new boolean[4];
		for (int i = 0; i < 4; ++i) {
			// the caller's position plus the offsets
			shown[i] = this.draw(sprite, 20, 30, 3, 25, 37);
			drops[i] = this.dropped;
		}
		assertEquals(RED, shown[0]);
		assertEquals(BLUE, shown[1]);
		assertEquals(RED, shown[2]);
		assertEquals(BLUE, shown[3]);
		assertFalse(drops[0] || drops[1] || drops[2]);
		// Only the draw that finishes the second cycle reports a drop.
		assertTrue(drops[3]);
	}

	@Test
	public void aCameraSpriteIsDrawnAtItsAnchorLessTheCamera() throws Exception {
		GameCore.cameraX = 40;
		GameCore.cameraY = 50;
		AnimatedSprite sprite = new AnimatedSprite((short) 0, (short) 0, 100, 120, 5, 7, true, 1, 3);
		// The anchor 100,120 less the camera 40,50 puts the red square at 60,70.
		assertEquals(RED, this.draw(sprite, 20, 30, 3, 60, 70));
	}

	@Test
	public void aSpriteDrawsOnlyInItsTriggerStateAndNotAtAllFromZero() throws Exception {
		AnimatedSprite sprite = new AnimatedSprite((short) 0, (short) 0, 0, 0, 0, 0, false, 1, 3);
		// State 2 is not the trigger state 3: nothing is drawn and no drop.
		assertEquals(0, this.draw(sprite, 20, 30, 2, 20, 30));
		assertFalse(this.dropped);
		// With 0 in place of 1, the sprite draws nothing and reports a drop at once.
		sprite = new AnimatedSprite((short) 0, (short) 0, 0, 0, 0, 0, false, 0, 3);
		assertEquals(0, this.draw(sprite, 20, 30, 3, 20, 30));
		assertTrue(this.dropped);
	}

	@Test
	public void theHelpImageLoads() {
		MenuScreen.loadHelpImage();
		// A non-null image shows the help picture was read.
		assertNotNull(MenuScreen.helpImage);
	}
}
