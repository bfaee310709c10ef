/*
 * Tests the small rules the rest of the game rests on, calling canvas and helper methods directly
 * on a stepped canvas. It covers key codes mapped to bits, hit boxes and screen limits, integer
 * sine, cosine and aiming, isqrt, text wrapping, and the purchase check keeping parts already
 * passed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules the game rests on: key bits, hit boxes, aiming, the maths helpers, text wrapping. */
public class RulesTest {

	private static GameScene game;

	@BeforeClass
	public static void startPhone() throws Exception {
		game = Phone.startStepped();
	}

	@Test
	public void keyBitsHeldKeysAndKeysActedOnOnce() {
		// Each pair is a key code and its bit; select (-5) sets both bit 14 and bit 19, and number
		// key k (48 to 57) sets bit k.
		int[][] bits = { { -3, 10 }, { -1, 11 }, { -4, 12 }, { -2, 13 }, { -5, 14 }, { -5, 19 },
				{ -6, 17 }, { -7, 18 }, { 48, 0 }, { 53, 5 }, { 57, 9 }, { 42, 15 }, { 35, 16 } };
		for (int i = 0; i < bits.length; i++) {
			game.clearKeys();
			game.keyPressed(bits[i][0]);
			assertTrue(game.isKeyHeld((byte) bits[i][1]));
			// A held key reads true on every call until it is released.
			assertTrue(game.isKeyHeld((byte) bits[i][1]));
			game.keyReleased(bits[i][0]);
			assertFalse(game.isKeyHeld((byte) bits[i][1]));
		}
		game.keyPressed(-1);
		game.keyReleased(-1);
		// A key pressed and released before any read is still reported once and then cleared, so a
		// quick tap between frames is not lost.
		assertTrue(game.isKeyHeld((byte) 11));
		assertFalse(game.isKeyHeld((byte) 11));
		game.keyPressed(57);
		// consumeKey reports a key once and clears it, even while the key is still held down.
		assertTrue(game.consumeKey((byte) 9));
		assertFalse(game.consumeKey((byte) 9));
		assertFalse(game.isKeyHeld((byte) 9));
		game.clearKeys();
	}

	private static Missile at(int x, int y) {
		return new Missile(x, y, (byte) 10, (byte) 0, 0, 0, true);
	}

	@Test
	public void hitBoxesAndScreenSides() {
		// These two shots overlap only when both offsets are below 1000 (10 pixels): 999 hits,
		// while 1000 on either axis misses.
		assertFalse(at(0, 0).collidesWith(at(1000, 0)));
		assertTrue(at(0, 0).collidesWith(at(999, 999)));
		assertFalse(at(0, 0).collidesWith(at(0, -1000)));
		// The limits are -500 on the left and top, 16500 at the bottom and 12800 on the right; one
		// past a limit is outside only for that side's bit (1, 2, 4 or 8).
		int[][] outside = { { -501, 8000, 1 }, { 6400, -501, 2 }, { 6400, 16501, 4 }, { 12801, 8000, 8 } };
		for (int i = 0; i < outside.length; i++) {
			Missile m = at(outside[i][0], outside[i][1]);
			assertTrue(m.isOutside(outside[i][2]));
			assertFalse(m.isOutside(15 - outside[i][2]));
		}
		// Points exactly on the limits count as inside on every side.
		assertFalse(at(-500, -500).isOutside(15));
		assertFalse(at(12800, 16500).isOutside(15));
	}

	@Test
	public void aimingAndSineCosineInAllQuadrants() {
		// Angles are in degrees and wrap above 360, and the results are scaled by 10000.
		int[][] sin = { { 0, 0 }, { 30, 5000 }, { 90, 10000 }, { 150, 5000 }, { 180, 0 }, { 210, -5000 },
				{ 270, -10000 }, { 330, -5000 }, { 360, 0 }, { 390, 5000 } };
		int[][] cos = { { 0, 10000 }, { 60, 5000 }, { 90, 0 }, { 120, -5000 }, { 180, -10000 },
				{ 240, -5000 }, { 270, 0 }, { 300, 5000 }, { 420, 5000 } };
		for (int i = 0; i < sin.length; i++) {
			assertEquals("sin " + sin[i][0], sin[i][1], GameData.sin(sin[i][0]));
		}
		for (int i = 0; i < cos.length; i++) {
			assertEquals("cos " + cos[i][0], cos[i][1], GameData.cos(cos[i][0]));
		}
		Missile shooter = at(0, 0);
		// The target lies 30 pixels left and 40 below, so speed 10 splits along the 3-4-5 triangle
		// into -6 and 8.
		shooter.aimAt(10, at(-3000, 4000));
		assertEquals(-6, shooter.velX);
		assertEquals(8, shooter.velY);
		// Aiming at itself, at zero distance, sends the whole speed along negative x.
		shooter.aimAt(10, shooter);
		assertEquals(-10, shooter.velX);
		assertEquals(0, shooter.velY);
		// Speed 300 at 90 degrees points straight down, in positive y.
		Missile down = new Missile(0, 0, (byte) 10, (byte) 0, 300, 90, false);
		assertEquals(0, down.velX);
		assertEquals(300, down.velY);
	}

	@Test
	public void isqrtIsTheFloorOfTheRoot() {
		// Squared distances in hundredths of a pixel stay below 2^30 on and around the screen.
		int[] values = { 0, 1, 2, 3, 4, 15, 16, 17, 99, 100, 2500, 12800 * 12800 + 16000 * 16000, (1 << 30) - 1 };
		for (int i = 0; i < values.length; i++) {
			long root = GameView.isqrt(values[i]);
			assertTrue(root * root <= values[i] && (root + 1) * (root + 1) > values[i]);
		}
	}

	@Test
	public void wrapTextKeepsLinesWithinWidthAndBreaksAtBars() {
		// A bar forces a line break and is dropped from the output.
		assertArrayEquals(new String[] { "ab", "cd" }, GameView.wrapText(GameView.defaultFont, "ab|cd", 200));
		String text = GameData.getText(7);
		String[] lines = GameView.wrapText(GameView.defaultFont, text, 118);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(GameView.defaultFont.stringWidth(lines[i]) <= 118);
			joined.append(lines[i]);
		}
		// The wrapped lines joined back equal the text, so breaking drops no characters.
		assertEquals(text, joined.toString());
	}

	@Test
	public void purchaseCheckKeepsThePartsAlreadyPassed() {
		GameView.saveFlags = new byte[] { 1, 1, 0, 0 };
		// With billing unpaid the check fails, but the two parts already passed stay at 1.
		assertFalse(GameView.checkAllFlags());
		assertArrayEquals(new byte[] { 1, 1, 0, 0 }, GameView.saveFlags);
		ResourceLoader.setPaid(true);
		try {
			assertTrue(GameView.checkAllFlags());
		} finally {
			// The finally block resets billing even when the assertion fails, so later tests see
			// it unpaid.
			ResourceLoader.setPaid(false);
		}
		assertArrayEquals(new byte[] { 1, 1, 1, 1 }, GameView.saveFlags);
	}
}
