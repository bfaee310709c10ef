/*
 * Checks the main menu (state 4): right and left cycle its six items with wrap, continue needs a
 * game in progress, and the rankings, settings and help items open states 14, 8 and 9. All tests
 * share one stepped canvas and set state and menuIndex themselves, so their order does not matter.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu, and its settings and help items open their own screens. */
public class MenuItemsTest {

	private static GameScene game;

	@BeforeClass
	public static void startPhone() throws Exception {
		game = Phone.startStepped();
	}

	/**
	 * From item 0, right presses step forward and left presses step back with wrap, so (2, 0)
	 * reaches item 2, (3, 0) item 3 and (0, 2) item 4; select then opens it.
	 */
	private static void openMenuItem(int rightPresses, int leftPresses) {
		game.setState((byte) 4);
		game.menuIndex = 0;
		Phone.frame();
		for (int i = 0; i < rightPresses; i++) {
			Phone.tap(-4);
		}
		for (int i = 0; i < leftPresses; i++) {
			Phone.tap(-3);
		}
		Phone.tap(-5);
	}

	@Test
	public void mainMenuCyclesSixItemsAndContinueNeedsAGame() {
		game.setState((byte) 4);
		game.menuIndex = 0;
		Phone.frame();
		for (int i = 0; i < 6; i++) {
			Phone.tap(-4);
		}
		// Six right presses come round to item 0, and one left press from there wraps to the last
		// item, 5.
		assertEquals(0, game.menuIndex);
		Phone.tap(-3);
		assertEquals(5, game.menuIndex);

		game.menuIndex = 1;
		game.gameInProgress = false;
		// Select on continue with no game in progress leaves the menu in place.
		Phone.tap(-5);
		assertEquals(4, game.state);
		game.gameInProgress = true;
		// With a game in progress, left soft also opens continue and returns to play (5).
		Phone.tap(-6);
		assertEquals(5, game.state);

		openMenuItem(2, 0);
		assertEquals(14, game.state);
	}

	@Test
	public void settingsToggleDifficultyForNewEnemies() {
		openMenuItem(3, 0);
		assertEquals("游戏设置", GameData.getText(GameData.menuItems[game.menuIndex]));
		assertEquals(8, game.state);
		assertFalse(GameView.hardMode);
		// Units read hardMode when they are built, so one is made before the toggle and one after;
		// hard mode adds 20 hp and 2 damage to this type 5 unit.
		EnemyUnit easy = new EnemyUnit(0, (byte) 5);
		Phone.tap(-3);
		assertTrue(GameView.hardMode);
		EnemyUnit hard = new EnemyUnit(0, (byte) 5);
		assertEquals(easy.hp + 20, hard.hp);
		assertEquals(easy.damage + 2, hard.damage);
		Phone.tap(-4);
		assertFalse(GameView.hardMode);
		Phone.tap(-7);
		assertEquals(4, game.state);
	}

	@Test
	public void helpScrollsAndGoesBack() {
		openMenuItem(0, 2);
		assertEquals("帮助说明", GameData.getText(GameData.menuItems[game.menuIndex]));
		assertEquals(9, game.state);
		Phone.tap(-2);
		Phone.tap(-2);
		assertEquals(2, GameView.helpScroll);
		Phone.tap(-1);
		assertEquals(1, GameView.helpScroll);
		Phone.tap(-6);
		assertEquals(4, game.state);
		// Leaving help also resets the scroll to 0.
		assertEquals(0, GameView.helpScroll);
	}
}
