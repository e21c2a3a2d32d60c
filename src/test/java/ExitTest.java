/*
 * Drives the exit item of the menu through the running MIDlet with Phone: the prompt must darken
 * the title and show white text, the right soft key must go back to the menu, and confirming must
 * stop the loop and end the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitAsksThenGoesBackOrEndsTheMidlet() throws Exception {
		Phone.start();
		Phone.choose(4);
		int[] screen = Phone.screen();
		// The shade darkens the white title; the prompt and both soft-key labels are white.
		assertTrue((screen[10 * 240 + 10] & 0xffffff) < 0xffffff);
		assertTrue(Phone.light(screen, 60, 145, 120, 17) > 0);
		assertTrue(Phone.light(screen, 0, 300, 40, 20) > 0);
		assertTrue(Phone.light(screen, 200, 300, 40, 20) > 0);

		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0xffffff, Phone.screen()[10 * 240 + 10] & 0xffffff);
		assertEquals(4, Phone.selected());

		// The selection is still item 4, so the left soft key opens the prompt again and FIRE
		// confirms it.
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.FIRE);
		assertFalse(GameCore.running);
		assertNotSame(GameCore.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
