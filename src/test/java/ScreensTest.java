/*
 * Opens the records and settings screens directly by state number, with the records store deleted
 * before each test. The records tests store raw records, then check the rows drawn, their order by
 * score and the ten-row limit; the settings test toggles sound with three keys and checks a new
 * GameCore reads the saved value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

public class ScreensTest {
	@Before
	public void openTheMenuWithNoRecords() throws Exception {
		Phone.start();
		Phone.open(0);
		try {
			RecordStore.deleteRecordStore("records");
		} catch (RecordStoreNotFoundException e) {
		}
	}

	/**
	 * Same layout loadRecords reads: a four-byte big-endian score, then the name in UTF.
	 */
	private static void storeRecord(String name, int score) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(score);
		out.writeUTF(name);
		RecordStore rs = RecordStore.openRecordStore("records", true);
		rs.addRecord(bytes.toByteArray(), 0, bytes.size());
		rs.closeRecordStore();
	}

	/**
	 * Counts the white pixels of the ranked row
	 */
	private static int row(int[] screen, int rank) {
		// Ranked rows start at y 42 and lie 20 pixels apart; the name sits within x 30 to 70.
		return Phone.light(screen, 30, 42 + 20 * (rank - 1), 40, 15);
	}

	@Test
	public void recordsShowTheNoRecordsLineOrTheRankedRows() throws Exception {
		Phone.open(1);
		int[] screen = Phone.screen();
		// With no records, the screen shows a line around y 160 and no first row.
		assertTrue(Phone.light(screen, 0, 160, 240, 15) > 0);
		assertEquals(0, row(screen, 1));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, Phone.selected());

		storeRecord("AB", 120);
		storeRecord("CD", 300);
		storeRecord("EF", 7);
		Phone.open(1);
		screen = Phone.screen();
		assertTrue(row(screen, 3) > 0);
		assertEquals(0, row(screen, 4));
		assertEquals(0, Phone.light(screen, 0, 160, 240, 15));
		// Best score first: CD 300, AB 120, EF 7.
		assertEquals("CD", GameCore.records[0][1]);
		assertEquals("120", GameCore.records[1][2]);
		assertEquals("EF", GameCore.records[2][1]);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, Phone.selected());
	}

	@Test
	public void recordsShowTenRowsAtMost() throws Exception {
		// Twelve records with scores 0 to 11; only ten rows show, and 11 ranks first.
		for (int i = 0; i < 12; ++i) {
			storeRecord("N" + i, i);
		}
		Phone.open(1);
		int[] screen = Phone.screen();
		assertTrue(row(screen, 10) > 0);
		assertEquals(0, row(screen, 11));
		assertEquals("11", GameCore.records[0][2]);
	}

	@Test
	public void settingsToggleSoundAndSaveItForTheNextStart() throws Exception {
		GameCore.soundOn = true;
		Phone.open(2);
		// The left soft key, FIRE and key 5 each toggle the sound.
		Phone.press(Phone.LEFT_SOFT);
		assertFalse(GameCore.soundOn);
		Phone.press(Phone.FIRE);
		assertTrue(GameCore.soundOn);
		Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM5);
		assertFalse(GameCore.soundOn);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, Phone.selected());

		// The game reads the saved setting when it starts.
		GameCore.soundOn = true;
		// The constructor reads the settings store, so the saved off value replaces the true set
		// above.
		new GameCore(GameCore.midlet);
		assertFalse(GameCore.soundOn);
	}
}
