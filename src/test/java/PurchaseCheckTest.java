/*
 * Runs the purchase check that a key on the start screen opens (state 18) in a runtime of at most
 * 6 MiB, and checks where it leads and what it saves in the record store "rmsSuperPatch". The
 * check proceeds on the game thread, so each test starts the thread and waits on state changes
 * with Phone.waitWhile rather than stepping frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The purchase check. The pom runs this class in a JVM whose runtime reports at most 6 MiB,
 * where the start screen takes keys; the billing stand-in answers unpaid unless the test sets it
 * paid.
 */
public class PurchaseCheckTest {

	private static GameScene game;

	@BeforeClass
	public static void startPhone() throws Exception {
		game = Phone.startStepped();
		// Before the tests, the logos are stepped through until the start screen (13).
		for (int i = 0; i < 200 && game.state != 13; i++) {
			Phone.frame();
		}
		assertTrue(Runtime.getRuntime().totalMemory() <= 6291456L);
	}

	private static void keyOnStartScreen() {
		game.setState((byte) 13);
		Phone.frame();
		Phone.tap(-5);
		assertEquals(18, game.state);
		// The thread is started so that state 18 moves on without the test stepping frames.
		game.startThread();
	}

	@Test
	public void unpaidGoesBackToStartScreenKeepingPassedParts() throws Exception {
		ResourceLoader.setPaid(false);
		GameView.saveFlags = new byte[] { 1, 1, 0, 0 };
		keyOnStartScreen();
		// When unpaid, the check passes through a transition (11) back to the start screen, and
		// the two parts already passed stay saved.
		assertEquals(11, Phone.waitWhile(18));
		assertEquals(13, Phone.waitWhile(11));
		Phone.stop();
		assertArrayEquals(new byte[] { 1, 1, 0, 0 }, GameView.readRecord("rmsSuperPatch"));
	}

	@Test
	public void paidOpensMainMenuAndIsRemembered() throws Exception {
		ResourceLoader.setPaid(true);
		Arrays.fill(GameView.saveFlags, (byte) 0);
		keyOnStartScreen();
		assertEquals(4, Phone.waitWhile(18));
		Phone.stop();
		// Reset at once so that the paid answer does not carry over into the other test.
		ResourceLoader.setPaid(false);
		assertArrayEquals(new byte[] { 1, 1, 1, 1 }, GameView.readRecord("rmsSuperPatch"));

		// The next run loads the flags, and a key on its start screen opens the menu directly.
		Arrays.fill(GameView.saveFlags, (byte) 0);
		// Building a canvas reloads the static saveFlags from the record store, so the stepped
		// game then sees all four parts passed.
		new GameScene(Phone.midlet);
		game.setState((byte) 13);
		Phone.frame();
		Phone.tap(-5);
		assertEquals(4, game.state);
	}
}
