/*
 * Exercises play on one stepped canvas, with each test starting a fresh game through Phone.play or
 * Phone.newGame. Where waiting for a case to happen in play would be slow, the tests call
 * GameView's spawn and damage code, shots and pickups directly. Units are placed in hundredths of
 * a pixel, and shield, bombTimer and hp are set first to pick the branch under test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play, the bomb, lives and defeat, pause and continue, and the damage, pickup and wave rules
 * play rests on.
 */
public class PlayTest {

	private static GameScene game;

	@BeforeClass
	public static void startPhone() throws Exception {
		game = Phone.startStepped();
	}

	/**
	 * The units array can have gaps, so the first non-null slot is returned, or null when no unit
	 * is present.
	 */
	private static EnemyUnit firstUnit() {
		for (int i = 0; i < GameView.units.length; i++) {
			if (GameView.units[i] != null) {
				return GameView.units[i];
			}
		}
		return null;
	}

	@Test
	public void shipMovesFiresByItselfAndShootsDownAWaveUnit() {
		Phone.play();
		EnemyUnit ship = GameView.player;
		int x = ship.x;
		int y = ship.y;
		// The expected positions are counted from the start, so each move undoes or repeats the
		// one before: -4 and 54 step right, 52 and -3 step left, -1 and 50 step up, and 56 and -2
		// step down.
		int[][] moves = { { -4, 1, 0 }, { 52, 0, 0 }, { 54, 1, 0 }, { -3, 0, 0 },
				{ -1, 0, -1 }, { 56, 0, 0 }, { 50, 0, -1 }, { -2, 0, 0 } };
		for (int i = 0; i < moves.length; i++) {
			Phone.tap(moves[i][0]);
			assertEquals(x + moves[i][1] * ship.velX, ship.x);
			assertEquals(y + moves[i][2] * ship.velY, ship.y);
		}
		assertTrue(GameView.playerBulletCount > 0);
		assertEquals(0x8DCFF4, Phone.pixel(17, 149)); // the health bar

		for (int i = 0; i < 40 && GameView.unitCount == 0; i++) {
			Phone.frame();
		}
		EnemyUnit unit = firstUnit();
		assertEquals(GameData.getLevelData(1)[0][1][0], unit.kind);
		// The unit is put 50 pixels straight above the ship with no velocity, so the ship's own
		// fire reaches it.
		unit.x = ship.x;
		unit.y = ship.y - 5000;
		unit.velX = 0;
		unit.velY = 0;
		int score = GameView.score;
		for (int i = 0; i < 40 && unit.status == 1; i++) {
			Phone.frame();
		}
		// Status 6 is what a destroyed unit takes, as the lost ship and the killed boss below also
		// show.
		assertEquals(6, unit.status);
		assertEquals(score + unit.score, GameView.score);
	}

	@Test
	public void bombFlashesDamagesEveryEnemyAndClearsEnemyShots() {
		Phone.play();
		GameView.spawnUnit(0, (byte) 1);
		EnemyUnit unit = firstUnit();
		// An enemy shot at (64, 30) pixels that the bomb must remove from the array.
		GameView.enemyBullets[0] = new Missile(6400, 3000, (byte) 10, (byte) 3, 0, 90, false);
		GameView.enemyBulletCount = 1;
		int bombs = GameView.bombs;
		Phone.tap(57);
		assertEquals(bombs - 1, GameView.bombs);
		// The bomb takes 5 hp from the type 1 unit, leaving 15 of 20.
		assertEquals(20 - 5, unit.hp);
		assertNull(GameView.enemyBullets[0]);
		// The yellow flash may be drawn in the tap's frame or the next one, so either frame
		// passes.
		boolean flashed = Phone.shows(0xFFFF00, 110, 40, 18, 60);
		Phone.frame();
		assertTrue(flashed || Phone.shows(0xFFFF00, 110, 40, 18, 60));
	}

	@Test
	public void lostShipIsReplacedWhileLivesRemainThenDefeat() {
		Phone.play();
		assertEquals(5, GameView.lives);
		EnemyUnit lost = GameView.player;
		// The shield is zeroed first, because the later test shows damage is ignored while it is
		// above 0.
		lost.shield = 0;
		GameView.damagePlayer((byte) 20);
		assertEquals(6, lost.status);
		// Within 60 frames the lost ship is replaced at the cost of one life, and the new ship
		// starts flying in (status 5).
		for (int i = 0; i < 60 && GameView.player == lost; i++) {
			Phone.frame();
		}
		assertEquals(4, GameView.lives);
		assertEquals(5, GameView.player.status);

		GameView.lives = 1;
		// A score above the fifth rank score makes defeat lead on to name entry (15) rather than
		// the menu.
		GameView.score = game.rankScores[4] + 1;
		GameView.player.shield = 0;
		GameView.damagePlayer((byte) 20);
		for (int i = 0; i < 60 && game.state == 5; i++) {
			Phone.frame();
		}
		assertEquals(16, game.state);
		Phone.frame();
		assertEquals(0, Phone.pixel(2, 2)); // the "失败了" screen is black
		Phone.frames(49);
		Phone.tap(-5);
		assertEquals(15, game.state);
	}

	@Test
	public void pauseAsksToQuitAndContinueResumesTheSameGame() {
		Phone.play();
		EnemyUnit ship = GameView.player;
		// Right soft pauses (17) and resumes (5); hideNotify, which MIDP calls when the canvas
		// leaves the screen, pauses as well.
		Phone.tap(-7);
		assertEquals(17, game.state);
		Phone.tap(-7);
		assertEquals(5, game.state);
		game.hideNotify();
		assertEquals(17, game.state);
		Phone.tap(-6);
		assertEquals(4, game.state);
		// Leaving the pause puts the menu on continue (item 1), so select goes back to play with
		// the same ship.
		assertEquals(1, game.menuIndex);
		Phone.tap(-5);
		assertEquals(5, game.state);
		assertSame(ship, GameView.player);
		Phone.tap(-6);
		assertEquals(4, game.state);
	}

	@Test
	public void damageIsIgnoredWhileShieldOrBombRunsAndAKillScoresWithPickups() {
		Phone.play();
		EnemyUnit ship = GameView.player;
		ship.shield = 5;
		Missile shot = new Missile(ship.x, ship.y, (byte) 10, (byte) 3, 0, 90, false);
		shot.update();
		// With the shield up the shot still ends (status 0), but hp stays at 20.
		assertEquals(0, shot.status);
		assertEquals(20, ship.hp);
		ship.shield = 0;
		new Missile(ship.x, ship.y, (byte) 10, (byte) 3, 0, 90, false).update();
		assertEquals(17, ship.hp);
		// Without a shield the hit costs the shot's 3 damage and sets the shield to 9.
		assertEquals(9, ship.shield);
		// While bombTimer is above 0, damagePlayer changes nothing.
		GameView.bombTimer = 5;
		GameView.damagePlayer((byte) 3);
		assertEquals(17, ship.hp);
		GameView.bombTimer = 0;
		GameView.damagePlayer((byte) 30);
		assertEquals(0, ship.hp);
		assertEquals(6, ship.status);

		EnemyUnit boss = new EnemyUnit(10, (byte) 7);
		GameView.damageUnit(boss, (byte) 20);
		// This kind 10, type 7 unit is left at 60 hp with shield 4 after 20 damage; the next 60
		// destroy it for 800 points and two pickups.
		assertEquals(60, boss.hp);
		assertEquals(4, boss.shield);
		int score = GameView.score;
		int pickups = GameView.itemCount;
		GameView.damageUnit(boss, (byte) 60);
		assertEquals(6, boss.status);
		assertEquals(score + 800, GameView.score);
		assertEquals(pickups + 2, GameView.itemCount);
	}

	private static Projectile take(int type, int amount) {
		// The pickup is made on the ship's own position, so its first update collects it.
		Projectile pickup = new Projectile(GameView.player.x, GameView.player.y, type, amount);
		pickup.update();
		return pickup;
	}

	@Test
	public void pickupsCapHealthAddBombsRaiseFirePowerAndScore() {
		Phone.play();
		GameView.player.hp = 15;
		take(0, 10);
		// Health is capped at 20: 15 plus 10 gives 20, not 25.
		assertEquals(20, GameView.player.hp);
		GameView.bombs = 3;
		take(1, 1);
		assertEquals(4, GameView.bombs);
		GameView.bombs = 6;
		take(1, 1);
		// Bombs are capped at 6.
		assertEquals(6, GameView.bombs);
		assertEquals(0, take(2, 0).status);
		// One fire-power pickup raises gunLevel to 1 and three raise it to 2, so the level does
		// not rise with every pickup.
		assertEquals(1, GameView.gunLevel);
		take(2, 0);
		take(2, 0);
		assertEquals(2, GameView.gunLevel);
		int score = GameView.score;
		Projectile bonus = take(3, 700);
		assertEquals(score + 700, GameView.score);
		// A collected score pickup stays in status 2 rather than freeing its slot at once.
		assertEquals(2, bonus.status);

		// A score pickup nobody takes falls off the bottom and frees its slot.
		Projectile missed = new Projectile(1000, 15000, 3, 700);
		// Thirty updates bound its fall from 150 pixels down until it leaves the screen.
		for (int i = 0; i < 30 && missed.status == 1; i++) {
			missed.update();
		}
		assertEquals(0, missed.status);
	}

	@Test
	public void wavesSpawnAfterTheirDelayAndTheNextLoadsWhenAllAreGone() {
		Phone.newGame();
		assertEquals(0, game.waveIndex);
		// The first wave of level 1 holds 20 units, and the first one appears on the 31st frame.
		assertEquals(20, game.totalSpawn);
		Phone.frames(30);
		assertEquals(0, GameView.unitCount);
		Phone.frame();
		assertEquals(1, GameView.unitCount);
		for (int i = 0; i < 400 && game.spawning; i++) {
			// hp is refilled each frame so the ship lives until all 20 units have spawned.
			GameView.player.hp = 20;
			Phone.frame();
		}
		assertEquals(20, game.spawnedCount);
		for (int i = 0; i < GameView.units.length; i++) {
			if (GameView.units[i] != null) {
				// Status 0 frees every slot; with no unit left, the next frame loads wave 1, which
				// holds 4 units.
				GameView.units[i].status = 0;
			}
		}
		Phone.frame();
		assertEquals(1, game.waveIndex);
		assertEquals(4, game.totalSpawn);
		assertTrue(game.spawning);
	}
}
