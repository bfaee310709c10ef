import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

	public Display display = null;

	private GameScene canvas = null;

	public void startApp() {

		display = Display.getDisplay(this);

		try {
			// startApp runs again after pauseApp, so the existing canvas is kept and only its
			// thread is restarted.
			if (canvas == null) {
				canvas = new GameScene(this);
			}

			canvas.startThread(); // start the game thread
			display.setCurrent(canvas);// show canvas
		} catch (Exception ex) {
			// startup failures are ignored
		}

	}

	public void pauseApp() {
		canvas.stopThread(); // stop the game thread
	}

	public void destroyApp(boolean unconditional) {
		// exit immediately.
		quit();
	}

	// Exit MIDlet
	public final void quit() {
		notifyDestroyed();
	}
}
