/**
 * Keys pressed since the last frame, as masks: 1 left, 2 right, 4 up, 8 down, keys 0 to 9 on
 * bits 4 to 13, 65536 left soft key, 131072 right soft key, 262144 centre key.
 */
public final class KeyInput {
	private static int pending;
	private static int pressed;

	/**
	 * Called from the key event thread; a held key counts once
	 */
	static synchronized void keyPressed(int mask) {
		// OR gathers every key pressed between two frames; only presses set bits, so holding a key
		// adds nothing more.
		pending |= mask;
	}

	/**
	 * Starts a frame with the keys pressed since the last one
	 */
	static synchronized void update() {
		// Under the same lock as keyPressed, so a press during the swap lands in this frame or the
		// next, never neither.
		pressed = pending;
		pending = 0;
	}

	/**
	 * Gets whether a key in the mask was pressed since the last frame
	 */
	public static boolean isPressed(int mask) {
		return (pressed & mask) != 0;
	}
}
