/*
 * Steps a new game from the menu through loading (2) and the level intro (7) into play (5),
 * checking a pixel of each screen and that level 1's waves are loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** "新游戏" shows the loading screen with its progress bar and the "第1关" intro, then play. */
public class NewGameTest {

	@Test
	public void newGameLoadsThenIntroThenPlay() throws Exception {
		GameScene game = Phone.startStepped();
		game.setState((byte) 4);
		Phone.frame();
		Phone.tap(-5);
		assertEquals(2, game.state);
		Phone.frames(3);
		// A white pixel at (39, 102) shows the progress bar drawn after three loading frames.
		assertEquals(0xFFFFFF, Phone.pixel(14 + 25, 102));
		for (int i = 0; i < 20 && game.state == 2; i++) {
			Phone.frame();
		}
		assertEquals(7, game.state);
		assertEquals(0, GameView.level);
		Phone.frame();
		assertEquals(0x688070, Phone.pixel(2, 2));
		// The intro lasts 50 frames in all, and play then begins with level 1 and the ship in
		// status 5.
		Phone.frames(49);
		assertEquals(5, game.state);
		assertEquals(1, GameView.level);
		assertEquals(GameData.getLevelData(1).length, GameView.mapData.length);
		assertEquals(5, GameView.player.status);
		assertNotNull(game.backImage);
	}
}
