/**
 * Screen and font sizes of the 240x320 phone and its default font.
 */
public final class Constants {
	public static final int SCREEN_WIDTH = 240;
	/**
	 * Text rows in splitText and drawTextPage are FONT_HEIGHT+2 = 17 pixels apart.
	 */
	public static final int FONT_HEIGHT = 15;
	/**
	 * From a line's vertical centre down to its baseline
	 */
	public static final int BASELINE_OFFSET = 5;
}
