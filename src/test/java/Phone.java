import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts the real MIDlet once in this JVM and works it as a person would: keys go through the
 * emulator, and the screen is read on the event thread, between two frames' drawing.
 */
final class Phone {
	/**
	 * Emulator key codes; -6 and -7 are the soft keys GameCore.keyPressed tests for.
	 */
	static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static GameCore canvas;

	static void start() throws Exception {
		// Started once per JVM; later calls return at once, so game state carries from test to
		// test.
		if (canvas == null) {
			// Records live in memory and are gone when the JVM ends.
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
					"--device", "org/microemu/device/large/device.xml", "GameMIDlet" });
			// startApp sets midlet before it sets the canvas current, so both are awaited.
			while (GameCore.midlet == null
					|| Display.getDisplay(GameCore.midlet).getCurrent() == null) {
				Thread.sleep(20);
			}
			canvas = (GameCore) Display.getDisplay(GameCore.midlet).getCurrent();
			frames();
		}
	}

	/**
	 * Waits long enough for the loop to take a key and draw the result
	 */
	static void frames() throws InterruptedException {
		// 450 ms at 100 ms frames, 330 ms at 70; a frame may be mid-sleep when the key comes.
		Thread.sleep(4 * GameCore.frameDelay + 50);
	}

	/**
	 * Presses and releases a key on the phone, then waits for the loop
	 */
	static void press(int keyCode) throws Exception {
		// Pressed and released before the next frame; KeyInput keeps the press until update, so
		// the loop still sees it.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		frames();
	}

	static void between(Runnable r) throws Exception {
		FutureTask task = new FutureTask(r, null);
		Display.getDisplay(GameCore.midlet).callSerially(task);
		// Blocks until the event thread has run r, throwing after 5 seconds.
		task.get(5, TimeUnit.SECONDS);
	}

	/**
	 * Opens a menu state as MenuScreen.pushState does for the game
	 */
	static void open(final int state) throws Exception {
		between(new Runnable() {
			public void run() {
				MenuScreen.pushState(state);
			}
		});
		frames();
	}

	/**
	 * The screen as the loop last drew it, one int a pixel, 240 a row
	 */
	static int[] screen() throws Exception {
		final int[] rgb = new int[240 * 320];
		between(new Runnable() {
			public void run() {
				Image s = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay())
						.getDisplayImage();
				s.getRGB(rgb, 0, 240, 0, 0, 240, 320);
			}
		});
		return rgb;
	}

	/**
	 * Counts the light pixels, as of white text, in a part of an image read by screen()
	 */
	static int light(int[] rgb, int x, int y, int w, int h) {
		int n = 0;
		for (int j = y; j < y + h; ++j) {
			for (int i = x; i < x + w; ++i) {
				// Light means each colour channel is at least 0xc0.
				n += (rgb[j * 240 + i] & 0xc0c0c0) == 0xc0c0c0 ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * The menu item whose row of the menu strip the screen shows, or -1; waits up to 5 s for the
	 * title's intro, which plays without the strip
	 */
	static int selected() throws Exception {
		// titleAction stays 0 through the intro; 250 waits of 20 ms make 5 seconds.
		for (int t = 0; t < 250 && GameCore.titleAction == 0; ++t) {
			Thread.sleep(20);
		}
		// The strip's pixel at (120,290) tells which row is shown.
		int shown = screen()[290 * 240 + 120];
		int[] row = new int[1];
		for (int k = 0; k < 5; ++k) {
			// The strip is drawn centred at x 120 and shifted up 28 a row.
			GameCore.menuImage.getRGB(row, 0, 1, 65, k * 28 + 5, 1, 1);
			if (row[0] == shown) {
				return k;
			}
		}
		return -1;
	}

	/**
	 * Moves the selection down to the item
	 */
	static void select(int item) throws Exception {
		// At most five presses, one full turn of the five-item menu.
		for (int i = 0; i < 5 && selected() != item; ++i) {
			press(DOWN);
		}
	}

	/**
	 * Selects the item and confirms it with the left soft key
	 */
	static void choose(int item) throws Exception {
		select(item);
		press(LEFT_SOFT);
	}
}
