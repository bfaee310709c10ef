/*
 * A sprite that moves in hundredths of a pixel, reflects off the play-area edges for a limited
 * number of hits, and applies its effect to the player on contact. Types 0 to 2 vanish on pickup,
 * while types 3 and 4 switch to status 2 and flash their amount for ten updates before status 0
 * ends them.
 */
import javax.microedition.lcdui.Graphics;

public final class Projectile extends Sprite {

	public Projectile(int x, int y, int type, int amount) {
		this.x = x;
		this.y = y;
		exitSides = 15;
		status = 1;
		// 300 hundredths is 3 pixels per update; a start below y 8000 moves up, otherwise down.
		velX = (GameView.nextRandom() % 2 == 0) ? (short) -300 : (short) 300;
		velY = (y > 8000) ? (short) -300 : (short) 300;
		bounces = 6;
		this.amount = amount;
		this.type = (byte) type;
		switch (type) {
		case 0:
			hitWidth = 650;
			hitHeight = 800;
			break;
		case 1:
			hitWidth = 550;
			hitHeight = 950;
			break;
		case 2:
			hitWidth = 800;
			hitHeight = 900;
			break;
		case 3:
			hitWidth = 800;
			hitHeight = 700;
			// Types 3 and 4 fall straight down, never reflect, and leave only below the screen
			// (exitSides 4).
			velX = 0;
			velY = 200;
			bounces = 0;
			exitSides = 4;
			break;
		case 4:
			hitWidth = 550;
			hitHeight = 550;
			velX = 0;
			velY = 200;
			bounces = 0;
			exitSides = 4;
			break;
		}
	}

	public final void render(Graphics g, SpriteSheet s) {
		if (status == 2) {
			// Status 2 shows the collected amount in a 40x26 box above the hitbox, flashing red and
			// yellow on alternate frames.
			g.setClip(x / 100, (y - hitHeight) / 100, 40, 26);
			g.setColor((GameView.frameCounter % 2 == 0) ? 0xff0000 : 0xffff00);
			g.drawString(String.valueOf(amount),
					x / 100, (y - hitHeight) / 100,
					Graphics.LEFT | Graphics.TOP);
		} else {
			s.paint(g, x / 100, y / 100);
		}
	}

	public final void update() {
		if (status == 2) {
			// In status 2, bounces counts down display updates instead of reflections.
			bounces--;
			if (bounces == 0) {
				status = 0;
			}
			return;
		}
		x += velX;
		y += velY;
		// bounces starts at 6, so six edge hits are reflected; after that the projectile keeps its
		// heading and leaves through an exit side.
		if (bounces > 0) {
			if (y - hitHeight <= 0) {
				velY = (short) Math.abs(velY);
				bounces--;
			}
			// The bottom edge is at 16000, i.e. 160 pixels; the side limits 2000 and 12800 are
			// tested against x with fixed margins rather than the hitbox.
			if (y + hitHeight >= 16000) {
				velY = (short) -Math.abs(velY);
				bounces--;
			}
			if (x - 2000 <= 0) {
				velX = (short) Math.abs(velX);
				bounces--;
			}
			if (x + 1000 >= 12800) {
				velX = (short) -Math.abs(velX);
				bounces--;
			}
		}
		if (collidePlayer()) {
			if (type == 3 || type == 4) {
				status = 2;
				bounces = 10;
			} else {
				status = 0;
			}
		}
		if (isOutside(exitSides)) {
			status = 0;
		}
	}

	private boolean collidePlayer() {
		// No pickup is taken while the player is in status 0 or 6.
		if (GameView.player.status == 0 || GameView.player.status == 6) {
			return false;
		}
		// Returning true tells update to end this projectile or, for types 3 and 4, switch it to
		// the amount display.
		if (super.collidesWith(GameView.player)) {
			switch (type) {
			case 0:
				GameView.player.hp += amount;
				// Capped at 20; hpTrail follows at twice hp, e.g. 20 gives 40.
				if (GameView.player.hp > 20)
					GameView.player.hp = 20;
				GameView.hpTrail = (byte) (GameView.player.hp * 2);
				break;
			case 1:
				if (GameView.bombs < 6) {
					GameView.bombs += amount;
				}
				break;
			case 2:
				GameView.player.upgradeGuns();
				break;
			case 3:
			case 4:
				GameView.score += amount;
				break;
			default:
				break;
			}
			return true;
		}
		return false;
	}

	public byte bounces;

	public int amount;

	public int exitSides;

}
