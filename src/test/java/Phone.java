/*
 * Runs the MIDlet headless in MicroEmulator with an in-memory record store, and gives tests ways
 * to drive it. start leaves the game thread running, while startStepped stops it so that frames
 * happen only through frame, which moves the counter and paints onto a 128 by 160 image. The key
 * helpers press and release a key between frames, and the pixel helpers read that image back. The
 * static fields always hold the last started MIDlet and canvas, so every helper acts on the most
 * recent start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator with no window, as the phone does, and steps its canvas.
 * Each test class runs in a JVM of its own (see the pom), so every class gets a fresh start.
 */
public final class Phone {

	public static GameMIDlet midlet;
	public static GameScene game;
	public static Image screen;
	public static Graphics graphics;

	private Phone() {
	}

	/** Starts the MIDlet and waits until its canvas is shown; the game thread keeps running. */
	public static GameScene start() throws Exception {
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "GameMIDlet" });
		// Polls at most 500 times, 10 ms apart, about five seconds, until the current displayable
		// is the game canvas.
		for (int i = 0; i < 500 && !(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameScene); i++) {
			Thread.sleep(10);
		}
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		game = (GameScene) midlet.display.getCurrent();
		// Frames paint into this image rather than the emulator's display, so the pixel checks
		// read exactly what the last stepped frame drew.
		screen = Image.createImage(128, 160);
		graphics = screen.getGraphics();
		return game;
	}

	/** Starts the MIDlet and stops its game thread, so that the test steps the frames itself. */
	public static GameScene startStepped() throws Exception {
		start();
		stop();
		return game;
	}

	/** Stops the game thread and waits for its last frame to end. */
	public static void stop() throws InterruptedException {
		game.stopThread();
		// The 300 ms let a frame already under way on the thread finish, so it cannot overlap
		// frames the test steps.
		Thread.sleep(300);
	}

	/** Waits, with the game thread running, until the canvas leaves the given state. */
	public static int waitWhile(int state) throws InterruptedException {
		for (int i = 0; i < 1000 && game.state == state; i++) {
			Thread.sleep(5);
		}
		return game.state;
	}

	/** One frame of the run loop: the frame counter moves on and the canvas paints. */
	public static void frame() {
		// Adding 1 modulo 120 keeps the byte counter in 0 to 119, so it never passes 127 and turns
		// negative.
		GameView.frameCounter = (byte) ((GameView.frameCounter + 1) % 120);
		game.paint(graphics);
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** A key pressed and released between two frames, then the frame that reads it. */
	public static void tap(int keyCode) {
		game.keyPressed(keyCode);
		// The key is already released when the frame runs; the canvas still reports it once, so
		// that frame acts on it.
		game.keyReleased(keyCode);
		frame();
	}

	/** From the main menu, "新游戏" through the loading screen and the level intro into play. */
	public static void newGame() {
		game.setState((byte) 4);
		game.menuIndex = 0;
		frame();
		tap(-5);
		// Bounded at 200 frames; if play is never reached, the caller sees a state other than 5.
		for (int i = 0; i < 200 && game.state != 5; i++) {
			frame();
		}
	}

	/** A new game, stepped until the ship has flown in and takes keys (player status 4). */
	public static void play() {
		newGame();
		for (int i = 0; i < 50 && GameView.player.status != 4; i++) {
			frame();
		}
	}

	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Masking off the alpha byte lets callers compare plain 0xRRGGBB values.
		return rgb[0] & 0xFFFFFF;
	}

	/** True when some pixel of the given screen area has the colour. */
	public static boolean shows(int rgb, int x, int y, int w, int h) {
		int[] area = new int[w * h];
		screen.getRGB(area, 0, w, x, y, w, h);
		for (int i = 0; i < area.length; i++) {
			if ((area[i] & 0xFFFFFF) == rgb) {
				return true;
			}
		}
		return false;
	}

	public static int pixelOf(String image) throws Exception {
		int[] rgb = new int[1];
		// Reads the top-left pixel of an image resource, for comparing against what the screen
		// shows.
		Image.createImage(image).getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}
}
