/*
 * Covers the rank table of six names and scores. The tests enter a three-character name from a
 * grid after a game (state 15), reload the stored table through a new canvas, and check the
 * defaults once the store is deleted. A sort test checks that scores come out highest first with
 * each name kept beside its score.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** Name entry into the rank table kept in RMS "rank", and the rankings screen. */
public class RankingsTest {

	private static GameScene game;

	@BeforeClass
	public static void startPhone() throws Exception {
		game = Phone.startStepped();
	}

	@Test
	public void nameEntryPicksThreeCellsAndSortsScoreIntoTable() {
		game.setState((byte) 15);
		// 25000 lies between the first two default scores, 30000 and 20000, so the entry lands in
		// row 1.
		GameView.score = 25000;
		Phone.frame();
		Phone.tap(-4);
		Phone.tap(-5); // select: B
		Phone.tap(-2);
		Phone.tap(53); // 5: I (one row down)
		Phone.tap(-1);
		Phone.tap(-3);
		Phone.tap(-3);
		Phone.tap(-6); // left soft on the back cell: the cursor returns to the second character
		Phone.tap(-3);
		Phone.tap(-5); // the blank cell
		Phone.tap(-3);
		Phone.tap(-5); // Z
		// The three cells filled are B, the blank shown as _, and Z.
		assertEquals("B_Z", new String(game.nameChars));
		// Right soft confirms the name, stores the table and opens the rankings (14).
		Phone.tap(-7);
		assertEquals(14, game.state);
		assertEquals("B_Z", game.rankNames[1]);
		assertEquals(25000, game.rankScores[1]);
		// A new canvas reads the rank store again, so this shows the entry was written.
		GameScene nextRun = new GameScene(Phone.midlet);
		assertEquals("B_Z", nextRun.rankNames[1]);
		assertEquals(25000, nextRun.rankScores[1]);
	}

	@Test
	public void rankingsShowDefaultsWhenNoneStoredAndKeyGoesBack() {
		// With the store deleted, the constructor falls back to its default table.
		GameView.deleteRecordStore("rank");
		GameScene firstRun = new GameScene(Phone.midlet);
		assertArrayEquals(new int[] { 30000, 20000, 10000, 5000, 2000, 1000 }, firstRun.rankScores);
		assertEquals("AAA", firstRun.rankNames[4]);
		game.setState((byte) 14);
		Phone.frame();
		assertTrue(Phone.shows(0xFFFFFF, 60, 106, 58, 16)); // the fifth row
		Phone.tap(-5);
		assertEquals(4, game.state);
	}

	@Test
	public void sortRanksOrdersAllSixEntriesHighestFirst() {
		GameScene table = new GameScene(Phone.midlet);
		Random random = new Random(7);
		for (int run = 0; run < 200; run++) {
			int[] scores = new int[6];
			for (int i = 0; i < 6; i++) {
				// Drawing from only five values makes ties common, so the test covers equal scores
				// too.
				scores[i] = random.nextInt(5) * 1000;
			}
			table.rankScores = scores.clone();
			table.rankNames = new String[] { "a", "b", "c", "d", "e", "f" };
			// The bounds are inclusive: (0, 5) sorts all six entries.
			table.sortRanks(0, 5);
			int[] expected = scores.clone();
			Arrays.sort(expected);
			for (int i = 0; i < 6; i++) {
				assertEquals(expected[5 - i], table.rankScores[i]);
				// Each name must still sit beside the score it started with.
				assertEquals(scores["abcdef".indexOf(table.rankNames[i])], table.rankScores[i]);
			}
		}
	}
}
