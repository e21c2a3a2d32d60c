import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A set of animated actions. Each frame of an action is {image, x, y, ticks}: the image of the
 * current resources drawn centred at x,y from the sprite's position, shown for ticks frames.
 */
public final class SpriteSet {
	/**
	 * The images the frames draw
	 */
	private static Image[] resources;

	private final short[][][] actions;

	public SpriteSet(short[][][] actions) {
		this.actions = actions;
	}

	/**
	 * Picks the images the frames of every set draw
	 */
	public static void setResources(Image[] images) {
		resources = images;
	}

	/**
	 * Advances state {frame, tick} by one tick; after the last tick of the last frame it wraps
	 * to {0,0}.
	 */
	public void updateFrame(int action, short[] state) {
		// A frame shows for max(ticks, 1) ticks, since the count is raised before the test.
		if (++state[1] >= this.actions[action][state[0]][3]) {
			state[1] = 0;
			if (++state[0] >= this.actions[action].length) {
				state[0] = 0;
			}
		}
	}

	/**
	 * Draws one frame of the action at x,y, mirrored when flip is set.
	 */
	public void drawFrame(Graphics g, int action, int frame, int x, int y, boolean flip) {
		short[] f = this.actions[action][frame];
		// f[0] indexes resources, which must be set by setResources before the first draw.
		Image image = resources[f[0]];
		// When flipped, the x offset is negated to mirror the frame about x: offset 5 at x 20
		// draws at 25, or at 15 flipped.
		g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
				flip ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, flip ? x - f[1] : x + f[1],
				y + f[2], Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Draws the current frame of the action, then advances the state.
	 */
	public void drawAction(Graphics g, int action, short[] state, int x, int y, boolean flip) {
		// Drawing before advancing makes the first call show frame 0.
		this.drawFrame(g, action, state[0], x, y, flip);
		this.updateFrame(action, state);
	}
}
