/*
 * Follows start-up with stepped frames: a transition (11), the logos (3), another transition and
 * the start screen (13). It then checks that the start screen's corner image follows the fourth
 * saved flag, and that select skips the first logo and then ends them.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A transition, the two logos, another transition, then the start screen. */
public class StartTest {

	@Test
	public void startLeadsThroughLogosToStartScreen() throws Exception {
		GameScene game = Phone.startStepped();
		List<Integer> states = new ArrayList<Integer>();
		states.add(Integer.valueOf(game.state));
		for (int i = 0; i < 200 && game.state != 13; i++) {
			Phone.frame();
			if (game.state != states.get(states.size() - 1).intValue()) {
				states.add(Integer.valueOf(game.state));
			}
		}
		assertEquals("[11, 3, 11, 13]", states.toString());

		Phone.frames(2);
		// The pixel at (2, 158) comes from money0.png while the fourth flag is 0, and from
		// money1.png once it is 1.
		assertEquals(Phone.pixelOf("/money0.png"), Phone.pixel(2, 158));
		GameView.saveFlags[3] = 1;
		Phone.frame();
		assertEquals(Phone.pixelOf("/money1.png"), Phone.pixel(2, 158));
	}

	@Test
	public void aKeySkipsToTheSecondLogoAndAnotherEndsThem() throws Exception {
		GameScene game = Phone.startStepped();
		game.setState((byte) 3);
		Phone.frame();
		assertEquals(Phone.pixelOf("/logo_0.png"), Phone.pixel(64, 80));
		// The first select moves from the first logo to the second, and the second ends the logos
		// with a transition (11).
		Phone.tap(-5);
		assertEquals(Phone.pixelOf("/logo_1.png"), Phone.pixel(64, 80));
		Phone.tap(-5);
		assertEquals(11, game.state);
	}
}
