import javax.microedition.lcdui.Graphics;

/**
 * This class is an animated sprite.
 * 
 */
public final class AnimatedSprite {
	/**
	 * The id of the sprite set which the sprite belongs to
	 */
	short spriteIndex = 0;
	/**
	 * The animation state of the current frame
	 */
	private short[] frameState = new short[2];
	/**
	 * The id of the action to be rendered
	 */
	short action = 0;
	/**
	 * The X coordinate of the sprite
	 */
	int anchorX = -100;
	/**
	 * THe Y coordinate of the sprite
	 */
	int anchorY = -100;
	/**
	 * The flag to indicate whether the x and y coordinates are relative to the
	 * camera
	 */
	boolean followCamera;
	/**
	 * The state when the frame must drawn
	 */
	private int triggerState = 0;
	/**
	 * The X offset of the frame
	 */
	private int offsetX = 0;
	/**
	 * The Y offset of the frame
	 */
	private int offsetY = 0;
	/**
	 * The remaining cycles to render the frame
	 */
	public int remainingCycles;

	/**
	 * Constructs an animation sprite with the specified parameters
	 * 
	 * @param spriteId
	 *            The id the sprite belongs to
	 * @param actionId
	 *            The id of the action to be rendered
	 * @param x
	 *            The x coordinate of the frame
	 * @param y
	 *            THe y coordinate of the frame
	 * @param offsetX
	 *            The x offset of the frame
	 * @param offsetY
	 *            THe y offset of the frame
	 * @param followCamera
	 *            Flag to indicate whether the x and y coordinates are relative
	 *            to the camera
	 * @param cycles
	 *            The times to render the frame
	 * @param state
	 *            The state which the frame must be rendered
	 */
	public AnimatedSprite(short spriteId, short actionId, int x, int y,
			int offsetX, int offsetY, boolean followCamera, int cycles,
			int state) {
		this.spriteIndex = spriteId;
		this.action = actionId;
		this.reset();
		this.anchorX = x;
		this.anchorY = y;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.followCamera = followCamera;
		this.remainingCycles = cycles;
		this.triggerState = state;
	}

	/**
	 * Returns true when the sprite can be dropped: at once if no ticks remain, or when this call
	 * ends its last cycle. Draws only when state equals the trigger state.
	 */
	public final boolean draw(Graphics g, int x, int y, int state) {
		if (this.remainingCycles == 0) {
			return true;
		}
		boolean removeFromList = false;
		if (this.triggerState == state) {
			try {
				final SpriteSet s = GameCore.spriteSets[this.spriteIndex];
				if (this.followCamera) {
					// Camera-following sprites use their own world anchor minus the camera; others
					// use the caller's position plus the offsets.
					s.drawFrame(g, this.action, this.frameState[0], this.anchorX
							- GameCore.cameraX, this.anchorY - GameCore.cameraY, false);
				} else {
					s.drawFrame(g, this.action, this.frameState[0], x + this.offsetX, y
							+ this.offsetY, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The current frame is drawn first, then the state advances.
			GameCore.spriteSets[this.spriteIndex].updateFrame(this.action, this.frameState);

			if (this.isFinished()) {
				// A cycle is counted when it finishes, not per call. A start of 0 means never drawn;
				// a negative start never reaches 0, so it loops.
				--this.remainingCycles;
				if (this.remainingCycles == 0) {
					removeFromList = true;
				}
			}
		}
		return removeFromList;
	}

	/**
	 * Resets the frame back to the beginning
	 */
	public final void reset() {
		this.frameState[1] = (this.frameState[0] = 0);
	}

	/**
	 * Gets whether the frame finished rendering a cycle
	 * 
	 * @return <code>true</code> if the frame finished a cycle, <code>
	 * false</code> otherwise
	 */
	public final boolean isFinished() {
		// Both counters at 0 mean the state was reset or the animation wrapped back to its start.
		return this.frameState[0] == 0 && this.frameState[1] == 0;
	}
}
