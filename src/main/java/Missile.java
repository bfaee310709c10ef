import javax.microedition.lcdui.Graphics;

/**
 * Bullet whose position and velocity are in hundredths of a pixel.
 */
public final class Missile extends Sprite {
	/** true 时检测与敌人的碰撞，否则检测与玩家的碰撞 */
	public boolean fromPlayer;

	/**
	 * 子弹
	 *
	 * @param x
	 * @param y
	 * @param type
	 * @param damage
	 * @param speed
	 * @param angle
	 * @param fromPlayer
	 */
	public Missile( int x, int y, byte type, byte damage, int speed, int angle, boolean fromPlayer ) {
		this.x    = x; // 出膛坐标
		this.y    = y;
		this.fromPlayer = fromPlayer;
		this.status  = 1;
		// 导弹配置
		this.aim( angle, speed );

		this.damage = damage;
		// 子弹精灵类型
		this.type = type;
		// 按子弹精灵设定碰撞尺寸
		switch ( type ) {
			// Hit box in hundredths of a pixel matching the sprite frame; type 0 is 700 × 1000,
			// which is the 7 × 10 pixels of rf0. Other types keep the inherited size.
			case 0:
				hitWidth = 700;
				hitHeight = 1000;
				break;
			case 1:
				hitWidth  = 1200;
				hitHeight = 1600;
				break;
			case 2:
				hitWidth  = 1200;
				hitHeight = 2300;
				break;
			case 10:
			case 11:
				hitWidth  = 500;
				hitHeight = 500;
				break;
		}
	}

	/**
	 * 设定飞行速度
	 *
	 * @param speed
	 * @param angle
	 */
	private void aim( int angle, int speed ) {
		// An angle of -1 aims at the player. Otherwise the division assumes `cos` and `sin` are
		// scaled by 10000, so speed 300 at cos 10000 gives velX 300.
		if ( angle == -1 ) { // find player
			super.aimAt( speed, GameView.player );
		} else {  // 根据角度发射
			this.velX = (short) (speed * GameData.cos( angle ) / 10000);
			this.velY = (short) (speed * GameData.sin( angle ) / 10000);
		}
	}

	/**
	 * 移动并检测碰撞
	 */
	public final void update() {
		this.x += this.velX;
		this.y += this.velY;
		if ( this.fromPlayer ) {
			this.checkEnemyHit();
		} else {
			this.checkPlayerHit();
		}
		// Status 0 marks the bullet for removal by the owning array's update loop.
		if ( this.isOutOfBounds() ) {
			this.status = 0;
		}
	}

	/**
	 * 绘制
	 */
	public final void draw( Graphics g, SpriteSheet sp ) {
		sp.paint( g, this.x / 100, this.y / 100 );
	}

	private boolean checkPlayerHit() {
		// 玩家死亡或爆炸时不检测
		if ( GameView.player.status == 0 || GameView.player.status == 6 ) {
			return false;
		}

		// 判断玩家是否被击中
		if ( super.collidesWith( GameView.player) ) {
			status = 0;
			if (GameView.player.shield == 0) {
				GameView.damagePlayer(damage);
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only active units (status 1) are tested, and the bullet stops at the first hit.
	 */
	private boolean checkEnemyHit() {
		// 匹配已有怪物个数
		byte n = 0;
		for ( int i = 0; i < GameView.units.length; i++ ) {
			if ( GameView.units[i] != null ) {
				// 遍历怪物
				if ( GameView.units[i].status == 1 ) {
					// 撞击
					if ( super.collidesWith( GameView.units[i] ) ) {
						status = 0;
						GameView.damageUnit(GameView.units[i], damage);
						return true;
					}
				}
				n++;
			}
			if ( n >= GameView.unitCount ) {
				break;
			}
		}
		return false;
	}
}
