/*
 * Drives the title menu through the running MIDlet with Phone, each test starting from menu state
 * 0. The tests cover the full-screen canvas, moving the selection with wrap-around, one move for a
 * held key, starting or continuing a level, turning help pages, the about text, and splitText on
 * its own.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
	@Before
	public void openTheMenu() throws Exception {
		Phone.start();
		Phone.open(0);
	}

	@Test
	public void startShowsTheTitleAndMenuFullScreen() throws Exception {
		assertSame(Phone.canvas, Display.getDisplay(GameCore.midlet).getCurrent());
		assertEquals(320, Phone.canvas.getHeight());
		// The title background is white at 10,10, so the menu is drawn over it.
		assertEquals(0xffffff, Phone.screen()[10 * 240 + 10] & 0xffffff);
		assertTrue(Phone.selected() >= 0);
	}

	@Test
	public void upAndDownMoveTheSelectionAndWrap() throws Exception {
		Phone.select(0);
		Phone.press(Phone.UP);
		// Up from item 0 wraps to item 4, the last of the five.
		assertEquals(4, Phone.selected());
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.selected());
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.selected());
	}

	@Test
	public void aHeldKeyMovesTheSelectionOnce() throws Exception {
		Phone.select(0);
		// Only a press, with no release, across two frame waits; GameCore turns only press events
		// into masks, so the selection must move one row.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Phone.DOWN);
		Phone.frames();
		Phone.frames();
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(Phone.DOWN);
		assertEquals(1, Phone.selected());
	}

	@Test
	public void newGameStartsLevelZeroAndClosesTheMenu() throws Exception {
		// Values the choice has to overwrite, so the asserts below show its effect.
		GameCore.currentLevel = 4;
		GameCore.gameState = 0;
		Phone.choose(0);
		assertEquals(0, GameCore.currentLevel);
		assertEquals(15, GameCore.gameState);
		assertEquals(70L, GameCore.frameDelay);
		// With the menu closed, nothing is drawn over a black screen.
		final int[] pixel = new int[1];
		// Paints on the event thread into an image filled black, so the pixel stays black when
		// nothing is drawn.
		Phone.between(new Runnable() {
			public void run() {
				Image shot = Image.createImage(240, 320);
				Graphics g = shot.getGraphics();
				g.fillRect(0, 0, 240, 320);
				Phone.canvas.paint(g);
				shot.getRGB(pixel, 0, 1, 10, 10, 1, 1);
			}
		});
		assertEquals(0, pixel[0] & 0xffffff);
	}

	@Test
	public void continueEntersTheSavedLevel() throws Exception {
		// loadSaveData reads the first byte of this record as the level.
		RecordStore save = RecordStore.openRecordStore("save", true);
		save.addRecord(new byte[] { 3 }, 0, 1);
		save.closeRecordStore();
		Phone.choose(1);
		assertEquals(3, GameCore.currentLevel);
		assertEquals(15, GameCore.gameState);
		assertEquals(70L, GameCore.frameDelay);

		// Nothing saved: level 0.
		RecordStore.deleteRecordStore("save");
		Phone.open(0);
		GameCore.gameState = 0;
		// readRecord opens the deleted store again with create set, finds no records and gives
		// null, so the level is 0.
		Phone.choose(1);
		assertEquals(0, GameCore.currentLevel);
		assertEquals(15, GameCore.gameState);
	}

	@Test
	public void helpTurnsPagesWithinRangeAndGoesBack() throws Exception {
		Phone.choose(2);
		assertNotNull(GameCore.textLines);
		// The help page holds 10 lines, so pageCount rounds up: 25 lines give (25+9)/10 = 3 pages.
		assertEquals((GameCore.textLines.length + 9) / 10, GameCore.pageCount);
		// the first line of the first page
		assertTrue(Phone.light(Phone.screen(), 0, 50, 240, 17) > 0);
		// One press more than the pages, so pageIndex must stop at the last page rather than run
		// past it.
		for (int i = 0; i < GameCore.pageCount + 1; ++i) {
			Phone.press(Phone.DOWN);
		}
		assertEquals(GameCore.pageCount - 1, GameCore.pageIndex);
		for (int i = 0; i < GameCore.pageCount + 1; ++i) {
			Phone.press(Phone.UP);
		}
		assertEquals(0, GameCore.pageIndex);
		Phone.press(Phone.RIGHT_SOFT);
		// Going back frees the text and shows the help item selected again.
		assertNull(GameCore.textLines);
		assertEquals(2, Phone.selected());
	}

	@Test
	public void aboutShowsItsTextAndGoesBack() throws Exception {
		Phone.choose(3);
		assertArrayEquals(new String[] { "1.0.0" }, GameCore.textLines);
		assertEquals(1, GameCore.pageCount);
		Phone.press(Phone.DOWN);
		assertEquals(0, GameCore.pageIndex);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, Phone.selected());
	}

	@Test
	public void textSplitsAtAmpersandsAndWidthIntoPages() throws Exception {
		Phone.start();
		int w = Font.getDefaultFont().charWidth('W');
		// Four Ws fit in 4w; the fifth starts the next line.
		String[] lines = GameCore.splitText("a&&WWWWW&", 4 * w, 34);
		assertArrayEquals(new String[] { "a", "", "WWWW", "W" }, lines);
		assertEquals(2, GameCore.pageCount);
		assertEquals(0, GameCore.pageIndex);
	}
}
