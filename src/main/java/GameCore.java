import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen game canvas and the game's shared state. Its loop turns key events into
 * KeyInput's masks, runs MenuScreen's input and draws MenuScreen every frameDelay ms.
 */
public final class GameCore extends Canvas implements Runnable {
	static MIDlet midlet;
	static boolean running = true;
	static long frameDelay = 100L;
	/**
	 * 15 is play; the play of a level is not part of this source
	 */
	static byte gameState;
	static int currentLevel;
	static boolean soundOn = true;
	/**
	 * The Graphics of the frame being drawn, for drawSoftKeys
	 */
	private static Graphics graphics;

	static int titleAction;
	static SpriteSet[] titleSprites;
	static short[] titleFrameState = new short[2];
	static Image[] titleResources;
	static Image titleBackground;
	static Image menuImage;

	static SpriteSet[] spriteSets;
	static Image[] gameResources;
	static int cameraX;
	static int cameraY;

	static String[] textLines;
	static int pageIndex;
	static int pageCount;
	private static int pageLines;

	/**
	 * Rows of {rank, name, score}, best score first
	 */
	static String[][] records;
	static RecordTable recordTable;
	static Image digitImage;
	static Image fontImage;

	/**
	 * [0] the name plate and speaker name, [1] the dialog bar
	 */
	static boolean[] dialogVisible = { true, true };
	static int dialogOffsetY;
	static int nameOffsetX;
	/**
	 * The speakers' names, set by the story scenes
	 */
	static String[] speakerNames = {};

	GameCore(MIDlet midlet) {
		GameCore.midlet = midlet;
		this.setFullScreenMode(true);
		titleBackground = ResourceLoader.loadImage("title");
		menuImage = ResourceLoader.loadImage("menu");
		titleResources = new Image[] { ResourceLoader.loadImage("logo") };
		// Actions 0 and 1 of the title: the logo above the centre, 8 frames a cycle.
		titleSprites = new SpriteSet[] { new SpriteSet(new short[][][] {
				{ { 0, 0, -60, 8 } }, { { 0, 0, -60, 8 } } }) };
		gameResources = new Image[] { ResourceLoader.loadImage("sprite") };
		spriteSets = new SpriteSet[] { new SpriteSet(new short[][][] { { { 0, 0, 0, 1 } } }) };
		byte[] settings = readRecord("settings");
		if (settings != null) {
			soundOn = settings[0] != 0;
		}
		MenuScreen.pushState(0);
	}

	public void run() {
		while (running) {
			KeyInput.update();
			MenuScreen.handleInput();
			this.repaint();
			this.serviceRepaints();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		graphics = g;
		MenuScreen.render(g);
	}

	protected void keyPressed(int keyCode) {
		int mask = 0;
		if (keyCode == -6) {
			mask = 65536;
		} else if (keyCode == -7) {
			mask = 131072;
		} else if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// Key 5 gives 1 << 9 = 512; digits are tested before getGameAction, so they never
			// count as directions.
			mask = 1 << (keyCode - KEY_NUM0 + 4);
		} else {
			// A key with no game action here leaves mask 0, which adds nothing to KeyInput.
			switch (this.getGameAction(keyCode)) {
			case LEFT:
				mask = 1;
				break;
			case RIGHT:
				mask = 2;
				break;
			case UP:
				mask = 4;
				break;
			case DOWN:
				mask = 8;
				break;
			case FIRE:
				mask = 262144;
				break;
			}
		}
		KeyInput.keyPressed(mask);
	}

	static void exitGame() {
		running = false;
		midlet.notifyDestroyed();
	}

	static void setState(byte state) {
		gameState = state;
	}

	/**
	 * Makes the level the current one and starts its play
	 */
	static void enterLevel(int level) {
		currentLevel = level;
		setState((byte) 15);
	}

	/**
	 * Reads the saved level, 0 when nothing is saved
	 */
	static void loadSaveData() {
		byte[] save = readRecord("save");
		// save[0] is a signed byte, so a stored level above 127 reads back negative.
		currentLevel = save == null ? 0 : save[0];
	}

	static void saveSettings() {
		byte[] data = { (byte) (soundOn ? 1 : 0) };
		try {
			RecordStore rs = RecordStore.openRecordStore("settings", true);
			// The store only ever holds one record here, and in a new store the first record added
			// gets id 1.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, 1);
			} else {
				rs.setRecord(1, data, 0, 1);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the first record of the store, or null when it has none
	 */
	private static byte[] readRecord(String store) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, true);
			// Record id 1 is the first record added to a new store, as saveSettings and the tests
			// write it.
			byte[] data = rs.getNumRecords() == 0 ? null : rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the records store, each record an int score followed by a UTF name, best first
	 */
	static void loadRecords() {
		// If the store can't be opened, records stays empty rather than null.
		records = new String[0][];
		try {
			RecordStore rs = RecordStore.openRecordStore("records", true);
			// Higher score sorts first; equal scores keep no set order.
			RecordEnumeration e = rs.enumerateRecords(null, new RecordComparator() {
				public int compare(byte[] a, byte[] b) {
					return score(a) > score(b) ? PRECEDES : score(a) < score(b) ? FOLLOWS
							: EQUIVALENT;
				}
			}, false);
			records = new String[e.numRecords()][];
			for (int i = 0; i < records.length; ++i) {
				byte[] record = e.nextRecord();
				records[i] = new String[] { String.valueOf(i + 1),
						new DataInputStream(new ByteArrayInputStream(record, 4,
								record.length - 4)).readUTF(), String.valueOf(score(record)) };
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int score(byte[] record) {
		// Big-endian, as DataOutputStream.writeInt writes it; only the top byte keeps its sign,
		// e.g. {0,0,1,44} is 300.
		return record[0] << 24 | (record[1] & 255) << 16 | (record[2] & 255) << 8
				| record[3] & 255;
	}

	/**
	 * Draws the name's letters and digits from the glyph strip of fontImage
	 */
	static void drawRecordName(Graphics g, String name, int[] rect, int anchor) {
		// Radix 36 maps '0' to '9' and 'A' to 'Z' onto glyphs 0 to 35, each 8 wide; 'A' sits at x
		// 80 of the strip.
		ResourceLoader.drawNumber(g, fontImage, name, rect, 8, 36);
	}

	static boolean isActionFinished(short[] state) {
		// {0,0} also holds before the first tick, so a caller can't tell "not started" from "just
		// wrapped".
		return state[0] == 0 && state[1] == 0;
	}

	static void resetTitleAnimation() {
		titleFrameState[0] = titleFrameState[1] = 0;
	}

	/**
	 * Darkens the whole screen; 0 is the only style used
	 */
	static void drawShade(Graphics g, int style) {
		g.setClip(0, 0, 240, 320);
		// Alpha 0x99 lays black over the screen at about 60% cover.
		ResourceLoader.fillTranslucentRect(g, 0, 0, 240, 320, 0x99000000);
	}

	/**
	 * Draws the soft key labels in the bottom corners in the current colour
	 */
	static void drawSoftKeys(String left, String right) {
		// graphics is only set inside paint, so call this only while MenuScreen.render runs.
		graphics.setClip(0, 0, 240, 320);
		graphics.drawString(left, 2, 318, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString(right, 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * Breaks the text at '&' and where a line outgrows the width, sets pageCount to the pages
	 * of height pixels, one line every FONT_HEIGHT+2, and turns to the first page.
	 */
	static String[] splitText(String text, int width, int height) {
		Font font = Font.getDefaultFont();
		Vector lines = new Vector();
		int start = 0;
		int lineWidth = 0;
		for (int i = 0; i < text.length(); ++i) {
			char c = text.charAt(i);
			// The width includes the character just read, so the check is for the line with that
			// character added.
			lineWidth += font.charWidth(c);
			if (c == '&' || lineWidth > width) {
				lines.addElement(text.substring(start, i));
				// An '&' is dropped and starts an empty line; a character that overflows starts
				// the next line and counts its own width.
				start = c == '&' ? i + 1 : i;
				lineWidth = c == '&' ? 0 : font.charWidth(c);
			}
		}
		// A trailing '&' adds no empty line, since start then equals the length; "a&&WWWWW&" at 4
		// W-widths gives a, "", WWWW, W.
		if (start < text.length()) {
			lines.addElement(text.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		// height must be at least 17, or pageLines is 0 and the next line divides by zero; height
		// 34 gives 2 lines a page.
		pageLines = height / (Constants.FONT_HEIGHT + 2);
		// Rounds up: 4 lines at 2 a page is 2 pages; empty text gives 0 pages.
		pageCount = (result.length + pageLines - 1) / pageLines;
		pageIndex = 0;
		return result;
	}

	/**
	 * Draws the title and the lines of the current page
	 */
	static void drawTextPage(Graphics g, String title) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xffffff);
		g.drawString(title, 120, 20, Graphics.HCENTER | Graphics.TOP);
		// The last page may be short; the bound on textLines stops the loop there.
		for (int i = 0; i < pageLines && pageIndex * pageLines + i < textLines.length; ++i) {
			g.drawString(textLines[pageIndex * pageLines + i], 0, 50 + i
					* (Constants.FONT_HEIGHT + 2), Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Draws speaker from's name with its bottom centre at x,y
	 */
	static void drawSpeakerName(Graphics g, byte kind, int from, int x, int y) {
		g.setColor(0xffffff);
		// from must index speakerNames, which starts out empty.
		g.drawString(speakerNames[from], x, y, Graphics.HCENTER | Graphics.BOTTOM);
	}
}
