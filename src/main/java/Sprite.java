public abstract class Sprite {

	public int x; // position
	public int y;

	public short hitWidth; // hit area in world coord
	public short hitHeight;

	public short velX; // velocity
	public short velY;

	public byte type;
	public byte status;
	public byte damage;

	public final boolean isOutOfBounds() {
		return (x + hitWidth < 0  
				|| x > 12800
				|| y + hitHeight < 0 || y - hitHeight > 16000);
	}

	// right => 8
	// bottom => 4
	// top => 2
	// left =>1
	public final boolean isOutside(int sides) {
		// Bit 1 tests the left edge, 2 the top, 4 the bottom and 8 the right; the first set bit
		// that matches returns true.
		if ((sides & 1) == 1 && x + hitWidth < 0)
			return true;
		if ((sides >>> 1 & 1) == 1 && y + hitHeight < 0)
			return true;
		if ((sides >>> 2 & 1) == 1 && y - hitHeight > 16000)
			return true;
		if ((sides >>> 3 & 1) == 1
				&& x > 12800)
			return true;
		return false;
	}

	public final boolean collidesWith(Sprite sprite) {
		final int dx = Math.abs(this.x - sprite.x);
		final int dy = Math.abs(this.y - sprite.y);
		final int xd = this.hitWidth + sprite.hitWidth;
		final int yd = (this.hitHeight + sprite.hitHeight);
		// Positions act as centres and hit sizes as half-extents; touching edges do not count, so
		// widths 5 and 3 with dx 8 miss.
		return (dx < xd && dy < yd);
	}

	public final void aimAt(int missileSpeed, Sprite target) {

		int dx = target.x - x;
		int dy = target.y - y;
		int d = GameView.isqrt(dx * dx + dy * dy);

		// A target on the same point gets a leftward shot instead of a divide by zero.
		if (d == 0) {
			velX = (short) -missileSpeed;
			velY = 0;
		} else {
			// Scales the direction to missileSpeed: dx 30 and dy 40 give d 50, so speed 10 yields
			// velX 6 and velY 8.
			velX = (short) (missileSpeed * dx / d);
			velY = (short) (missileSpeed * dy / d);
		}
	}

	// Unit data record for a sprite type (laid out as EnemyUnit.loadUnitData reads it), or null
	// for unknown types
	public static int[] getUnitData(byte type) {

		int[] data = null;

		if (type == 1) {
			data = new int[] { 9, 17, 4, 4, 4,
					20, 0, 17, };
		}

		if (type == 5) {
			data = new int[] { 9, 20, 4, 4, 4,
					30, 11, 12, };
		}

		if (type == 7) {
			data = new int[] { 10, 15, 3, 3, 5,
					80, 14, -5, -14, -5, 14, 15, -14, 15, };
		}

		if (type == 13) {
			data = new int[] { 12, 17, 3, 3, 5,
					100, 0, 17, };
		}

		if (type == 100) {
			data = new int[] { 8, 17, 10, 10, 5,
					20, 0, -20, -20, 5, 21, 5, };
		}

		return data;
	}

	// Gun rows (shot type, damage, speed) for a sprite type; unknown types get a single row
	// with no gun (-1)
	public static byte[][] getGunTable(byte type) {

		byte[][] table;

		switch (type) {
		case 5:
			table = new byte[][] { { 10, 5, 10 } };
			break;
		case 7:
			table = new byte[][] { { 11, 3, 10 }, { 10, 3, 10 },
					{ 10, 3, 10 }, { 11, 3, 10 } };
			break;
		case 13:
			table = new byte[][] { { 11, 3, 10 }, { 10, 3, 10 } };
			break;
		case 100:
			table = new byte[][] { { 0, 20, 12 }, { 1, 20, 12 },
					{ 2, 30, 12 } };
			break;
		default:
			table = new byte[][] { { -1, 0, 0 } };
			break;
		}
		return table;
	}

	// Vertical distance between a gun and a new shot of this type; unknown types give 0
	public static int getShotOffset(int shotType) {

		int offset = 0;

		switch (shotType) {

		case 0:
		case 1:
			offset = 7;
			break;
		case 2:
			offset = 13;
			break;
		case 10:
		case 11:
			offset = 5;
			break;
		}

		// Type 2 gives 1300.
		return (offset * 100);
	}
}
