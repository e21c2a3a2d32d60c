import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: shows the game canvas full screen and starts its loop.
 */
public final class GameMIDlet extends MIDlet {
	protected void startApp() {
		// startApp comes again after a pause; the game starts once.
		if (GameCore.midlet == null) {
			GameCore core = new GameCore(this);
			Display.getDisplay(this).setCurrent(core);
			// run loops until exitGame, so it gets its own thread and startApp returns.
			new Thread(core).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
