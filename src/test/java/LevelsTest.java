/*
 * Drives a whole game with stepped frames, recording each change of canvas state to check the
 * order of play (5), level intro (7) and victory (12). A second test builds every unit row of
 * every level and runs it for 300 updates and draws, so each unit's code paths run at least once.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Every level plays to its end, bosses included, then the victory screen. */
public class LevelsTest {

	private static GameScene game;

	@BeforeClass
	public static void startPhone() throws Exception {
		game = Phone.startStepped();
	}

	@Test
	public void levelsPlayThroughToVictory() {
		Phone.newGame();
		List<Integer> states = new ArrayList<Integer>();
		states.add(Integer.valueOf(game.state));
		// The 30000-frame bound makes a stuck level fail the assertion instead of hanging the
		// build.
		for (int i = 0; i < 30000 && game.state != 12; i++) {
			if (game.state == 5) {
				// The ship is kept alive and drops a bomb whenever the last one has ended.
				GameView.player.hp = 20;
				GameView.bombs = 3;
				game.keyPressed(57);
				game.keyReleased(57);
			}
			Phone.frame();
			if (game.state != states.get(states.size() - 1).intValue()) {
				states.add(Integer.valueOf(game.state));
			}
		}
		// Three play phases with two intros between them end in victory, leaving GameView.level at
		// 3.
		assertEquals("[5, 7, 5, 7, 5, 12]", states.toString());
		assertEquals(3, GameView.level);
		Phone.frames(50);
		Phone.tap(-5);
		// After victory, select leads to name entry (15) only when the score beats the fifth rank
		// score, and otherwise back to the menu (4).
		assertEquals(GameView.score > game.rankScores[4] ? 15 : 4, game.state);
	}

	@Test
	public void everyUnitOfTheLevelDataUpdatesAndDraws() {
		Phone.newGame();
		for (int level = 1; level <= GameData.lastLevel; level++) {
			byte[][][] waves = GameData.getLevelData(level);
			for (int w = 0; w < waves.length; w++) {
				for (int k = 1; k < waves[w].length; k++) {
					byte[] row = waves[w][k];
					// A row whose type byte is -1 is run once as type 1 and once as type 5.
					byte[] types = row[2] == -1 ? new byte[] { 1, 5 } : new byte[] { row[2] };
					for (int t = 0; t < types.length; t++) {
						EnemyUnit unit = new EnemyUnit(row[0], types[t]);
						for (int tick = 0; tick < 300; tick++) {
							// Clearing the shared enemy shots each tick keeps 300 ticks of firing
							// from filling the array.
							Arrays.fill(GameView.enemyBullets, null);
							GameView.enemyBulletCount = 0;
							unit.update();
							unit.draw(Phone.graphics, game.enemySprites[unit.type]);
						}
					}
				}
			}
		}
	}
}
