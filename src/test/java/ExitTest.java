/*
 * Checks three ways the MIDlet stops: right soft on the start screen, the menu's exit item, and
 * pauseApp. It also checks that startApp restarts the game thread and shows the same canvas again.
 * Where the running thread matters, it is detected through the moving frame counter, since no test
 * steps frames then.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Leaving from the start screen or the menu, and the phone pausing the MIDlet. */
public class ExitTest {

	/**
	 * With no game thread and no Phone.frame call in between, the counter stays the same across
	 * the 350 ms sleep, so false means the loop has stopped.
	 */
	private static boolean threadRuns() throws InterruptedException {
		byte before = GameView.frameCounter;
		Thread.sleep(350);
		return GameView.frameCounter != before;
	}

	@Test
	public void startScreenIgnoresKeysWithMoreMemoryAndRightSoftEnds() throws Exception {
		GameScene game = Phone.startStepped();
		// The start screen takes keys only in a runtime of at most 6 MiB (6291456 bytes), so this
		// test needs more for select and 50 to be ignored.
		assertTrue(Runtime.getRuntime().totalMemory() > 6291456L);
		game.setState((byte) 13);
		Phone.frame();
		Phone.tap(-5);
		Phone.tap(50);
		assertEquals(13, game.state);
		Phone.tap(-7);
		// A current MIDlet other than the one started shows the game's MIDlet has ended.
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void menuExitStopsThreadAndEndsMidlet() throws Exception {
		GameScene game = Phone.startStepped();
		game.setState((byte) 4);
		game.menuIndex = 5;
		assertEquals("退出", GameData.getText(GameData.menuItems[game.menuIndex]));
		// The exit is pressed with the thread running and given 300 ms, so the stop is seen on a
		// live loop rather than a stepped frame.
		game.startThread();
		game.keyPressed(-5);
		game.keyReleased(-5);
		Thread.sleep(300);
		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
		assertTrue(!threadRuns());
	}

	@Test
	public void pauseStopsThreadAndStartAppRestartsIt() throws Exception {
		GameScene game = Phone.start();
		assertTrue(threadRuns());
		Phone.midlet.pauseApp();
		Thread.sleep(200);
		assertTrue(!threadRuns());
		Phone.midlet.startApp();
		assertTrue(threadRuns());
		assertSame(game, Phone.midlet.display.getCurrent());
		Phone.stop();
	}
}
