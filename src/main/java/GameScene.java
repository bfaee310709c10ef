/*
 * Runs the game screen as a state machine: paint is called per frame and, by the value of state,
 * draws and advances one screen (loading, level intro, play, win, lose, exit confirmation and
 * others), then clears keysPressed. Loading spreads sprite creation over several frames, after
 * which initNewGame and initLevel set up a run and a level whose enemy waves come from
 * GameData.getLevelData. In play, drawGameFrame updates input, bullets, spawns, the player and
 * items, then draws background, items, enemies, player, bullets and HUD in that order. Units,
 * bullets and items sit in shared arrays with live counts (unitCount, enemyBulletCount,
 * playerBulletCount, itemCount) that the loops use to stop early, so each removal must lower its
 * count. Positions are kept in hundredths of a pixel and divided by 100 for drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the sprites built step by step while loading and the per-wave spawn counters that loadWave
 * fills and updateSpawns consumes.
 */
public final class GameScene extends GameView {
	/** 玩家战机 */
	public SpriteSheet   playerSprite = null;
	/** 无敌状态的玩家战机 */
	public SpriteSheet   superPlayerSprite = null;
	/** 敌人精灵 */
	public SpriteSheet[] enemySprites   = new SpriteSheet[14];
	/** 子弹精灵 */
	public SpriteSheet[] gunSprites     = new SpriteSheet[13];
	/** 道具精灵：加血、炸弹、火力、大分数、小分数 */
	public SpriteSheet[] itemSprites    = new SpriteSheet[5];
	/**
	 * burstSprite is drawn by drawExplosion for status 6 ships; hurtSprite by drawHurt, with its
	 * frame picked from the unit's shield.
	 */
	public SpriteSheet   burstSprite, hurtSprite;
	/** 剩余HP负载栏 */
	public Image         hpFrame,     bombIcon;
	
	/** 关卡地图滚动X坐标 */
	public int  scrollX = 0; 
	/** 关卡地图滚动Y坐标 */
	public int  scrollY = 0;
	
	/** 延迟生成敌人 */
	public short delayTimer = 0;
	/** 当前怪物波次 */
	public byte  waveIndex = 0;
	/** 持续生成直到达到①波怪物数量上限，②最后一波怪物全部死亡 */
	public boolean spawning = true;
	/**  该列计时到 0，且已生产数 < 该列产量，则出怪。<br />
	 *   存储的东西：
	 *   <ul>
	 *     <li>该列->[0]->下次生产倒计时</li>
	 *     <li>该列->[1]->该列出怪间隔</li>
	 *     <li>该列->[2]->该列已经产量</li>
	 *   </ul>
	 */
	public byte[][]   spawnTimers = null;
	/** 当前生成的敌舰数量，达到totalSpawn之后，需要等最后一波怪物全部死亡，才能开始下一波刷怪内容 */
	public byte  spawnedCount = 0;
	/** 该幕应该生成的敌舰总数量 */
	public byte  totalSpawn   = 0;
	/** 该波怪物列数 */
	public byte  columnCount   = 0;
	/**
	 * Set to 15 by initLevel; counts down once every wave is done, and at 0 the controllable
	 * player is switched to status 5 to fly off. While it is nonzero, status 5 instead hands
	 * control back during the fly-in.
	 */
	public byte  phaseTimer   = 30;
	
	/**
	 * 游戏控制场景
	 */
	public GameScene( GameMIDlet parent ) {
		super( parent );
	}
	/**
	 * 绘制主舞台
	 * 
	 * @param g
	 */
	public final void paint(Graphics g) {
		try {
			// The clip is reset to the full 128 × 160 screen before any drawing, since screens
			// below fill the whole area.
			g.setClip(0, 0, 128, 160);
			g.setFont( defaultFont );
			// A state with no case draws nothing this frame.
			switch ( this.state ) {
			  //逻辑框架
			  case 2:   this.drawLoading( g );     break;
			  case 3:   this.drawLogo( g );        break;
			  //游戏进行
			  case 4:   this.drawCover( g );       break;
			  case 5:   this.drawGameFrame( g );   break;
			  case 7:   this.drawLevelIntro( g );  break;
			  case 12:  this.drawWinScreen( g );   break;
			  //菜单选项
			  case 8:   this.drawOptions( g );     break;
			  case 9:   this.drawHelp( g );        break;
			  //状态切换
			  case 11:  this.drawTransition( g );  break;
			  case 13:  this.drawStart( g );       break;
			  case 16:  this.drawLoseScreen( g );  break;
			  case 17:  this.drawExitConfirm( g ); break;
			  //排行榜
			  case 15:  this.drawNameEntry( g );   break;
			  case 14:  this.drawRankTable( g );   break;
			  
			  case 18:
			    g.setColor( 0 );
			    g.fillRect(0, 0, 128, 160);
			    g.setColor( 16777215 );
			    g.setFont( defaultFont );
			    // Counts down one per leading set flag, stopping at the first unset one: flags [0]
			    // and [1] set and [2] unset give 4 - 2 = 2.
			    int remain = 4;
			    if ( saveFlags[0] > 0 ) {
			      remain --;
			      if ( saveFlags[1] > 0 ) {
			        remain --;
			        if ( saveFlags[2] > 0 ) {
			          remain --;
			        }
			      }
			    }
			    String txt = "系统将" + remain + "次发送文字短信，请连续确定后即可开始精彩游戏！要有耐心哦！";
			    // Wrapping to 108 pixels with text drawn at x 10 keeps each line inside the
			    // 128-pixel screen.
			    String lines[] = wrapText( defaultFont, txt, 108 );
			    
			    for ( int i = 0; i < lines.length; i++ ) {
			      g.drawString( lines[i], 10, 10 + i * defaultFont.getHeight(), Graphics.LEFT | Graphics.TOP );
			    }
			    break;
			}
		}
		catch ( Exception e ) {}
		finally {
			// Runs even when drawing throws (the exception is dropped), so a key press is seen by
			// one frame only.
			keysPressed = 0;
		}
	}

	/**
	 * 加载资源中
	 * @param g
	 */
	private void drawLoading(Graphics g) {
		// 预加载完毕，初始化新游戏并进入关卡开始画面
		if ( spritesLoaded ) {
			// The loading steps start again from 0 for the next load.
			loadingStep = 0;
			// Reached on the frame after step 12 set spritesLoaded; stateTimer 50 is the value
			// drawLevelIntro checks to draw its first frame.
			initNewGame();
			stateTimer = 50;
			setState( (byte) 7 );
			return;
		}
		// 加载图片，计数器自增
		loadSprites( loadingStep ++ );
		// 绘制进度
		g.setColor( 0 );
		g.fillRect( 0, 0, 128, 160 );
		g.setColor( 0xFFFFFF );
		g.drawString( ((frameCounter / 2) % 2 == 0) ? "请稍候." : "请稍候...", 14, 55, Graphics.TOP | Graphics.LEFT );
		g.setColor( 0xFFFFFF );
		// 进度条
		int w = ( loadingStep > 10   ) ?  10* 10  : (loadingStep * 10);
		g.fillRect( 14, 100, w, 5 );
	}

	/**
	 * 绘制确认器
	 * @param g
	 */
	private void drawExitConfirm(Graphics g) {
		// 按左软键，进入主菜单
		if( isKeyHeld( (byte) 17 ) ) {
			// Same target as the left soft key in handleInput: cover state with menuIndex 1.
			this.setState( (byte) 4 );
			this.menuIndex = 1;
		}
		// 按右软键，继续游戏
		else if( isKeyHeld( (byte) 18 ) ) {
			this.setState( (byte) 5 );
		}
		// 清除按键缓存
		this.clearKeys();
		// 绘制确认框
		g.setColor( 0 );
		g.fillRect( 0, 65, 128, 30 );
		g.setColor( 0xFFFFFF );
		g.fillRect( 0, 141, 128, 1 );
		g.setColor( 0xBBBBBB );
		g.fillRect( 0, 141+1, 128, 18 );
		g.setColor( 0xFF00 );
		// 文字闪烁
		if ( frameCounter % 2 == 0 ) {
			g.drawString( "是否退出？", 64, 73, Graphics.HCENTER | Graphics.TOP);
		}
		// 底部软键文字
		g.setColor( 0 );
		g.drawString( "退出", 0, 	  160, Graphics.LEFT  | Graphics.BOTTOM);
		g.drawString( "继续", 128, 160, Graphics.RIGHT | Graphics.BOTTOM);
	}
	
	/**
	 * 游戏失败
	 * @param g
	 */
	private void drawLoseScreen(Graphics g) {
		// The screen is filled only on the first frame, while stateTimer is still 50.
		if ( stateTimer == 50 ) {
			g.setColor( 0 );
			g.fillRect( 0, 0, 128, 160);
			g.setColor( 0xFFFFFF );
			g.drawString( "失败了", 64, 80, Graphics.HCENTER | Graphics.TOP );
		}
		if ( stateTimer > 0 ) {
			stateTimer--;
		}
		// The timer is lowered before this test, so a key on the frame it reaches 0 already
		// advances; the prompt below shows on the frame it has just reached 1.
		if ( stateTimer == 0 && keysPressed != 0 ) {
			//短暂暂停后，必须按一个键，才开始推进
			level = 0;
			// 游戏状态推进
			setState( score > rankScores[4] ? (byte) 15 : (byte) 4 );
			menuIndex = 0;
			stateTimer = 50;
		}
		// 短暂计时器结束
		else if ( stateTimer == 1 ) {    
			g.setColor( 0xFF0000 );
			// 提示按任意键
			g.drawString( GameData.getText(11), 64, 110, Graphics.HCENTER | Graphics.TOP );
		}
	}
	
	/**
	 * 关卡开始画面
	 * @param g
	 */
	private void drawLevelIntro(Graphics g) {
		// Text is drawn once on the first frame; level + 1 is shown before level is raised below.
		if ( stateTimer == 50 ) {
			// 绘制背景
			clearBackImage();
			g.setColor( 0x688070 );
			g.fillRect( 0, 0, 128, 160);
			// 绘制文字
			g.setColor( 0xFFFFFF );
			g.drawString( "第" + (level + 1) + "关", 64, 80, Graphics.HCENTER | Graphics.TOP );
		}
		// Lowered every frame, so the intro ends after 50 frames or earlier when keysHeld and
		// keysPressed are both nonzero.
		stateTimer--;
		// 停顿计时器结束，或者按下任意键
		if( stateTimer == 0 || (keysHeld != 0 && keysPressed != 0) ) {
			// 进入下一关
			level++;
			initLevel();
			setState( (byte) 5 );
			stateTimer = 50;
		}
	}
	
	/**
	 * 全体通关
	 * @param g
	 */
	private void drawWinScreen(Graphics g) {
		// 首帧绘制胜利画面
		if ( stateTimer == 50 ) {
			g.setColor( 0 );
			g.fillRect( 0, 0, 128, 160);
			g.setColor( 0xFFFFFF );
			g.drawString( "胜利了", 64, 80, Graphics.HCENTER | Graphics.TOP );
		}
		// 停顿计时
		if ( stateTimer > 0 ) {
			stateTimer--;
		}
		// Same exit rule as drawLoseScreen: a key after the pause, then name entry or cover by the
		// fifth rank score.
		if ( stateTimer == 0 && keysPressed != 0 ) {
			level = 0;
			setState( score > rankScores[4] ? (byte) 15 : (byte) 4 );
			menuIndex = 0;
			stateTimer = 50;
		}
		// 逻辑已经停顿的情况下，开始绘制
		else if ( stateTimer == 1 ) {    
			g.setColor( 0xFF0000 );
			g.drawString( GameData.getText(11), 64, 110, Graphics.HCENTER | Graphics.TOP );
		}
	}

	/**
	 * 初始化新游戏
	 */
	private void initNewGame() {
		// Five lives; the HUD shows `lives - 1` as the number of spare lives.
		this.gameInProgress   = true;
		// 创建玩家的游戏数据
		player = new EnemyUnit( 64, 170 );
		// 生命次数
		lives = 5;
		// 玩家当前得分
		score = 0;
		// 起始关卡
		level = (byte) (GameData.firstLevel - 1);
	}
	
	/**
	 * 初始化当前关卡
	 */
	private void initLevel() {

		// 40 frames of shield: updatePlayer lowers it each frame, drawPlayer blinks the ship, and
		// Missile.checkPlayerHit deals no damage while it is nonzero.
		player.shield = 40;
		// 玩家X轴坐标
		player.x = 64 * 100;
		// 玩家Y轴坐标
		player.y = 170 * 100;
		soundOn = false;
		// 清空各类计数
		itemCount = 0;
		unitCount = 0;
		enemyBulletCount  = 0;
		playerBulletCount  = 0;
		// 怪物生成与关卡波次
		waveIndex = 0;
		// After the last wave is cleared the ship waits 15 frames before leaving.
		phaseTimer   = 15;
		// 玩家精灵默认状态
		player.status = 5;
		// Cancels any bomb still running from the previous level.
		bombTimer = 0;

		// Slots are nulled and the counts above zeroed together so the early-exit loops match the
		// arrays.
		for ( int i = 0; i < units.length; i++ ) {
			units[ i ] = null;
		}

		for ( int i = 0; i < enemyBullets.length; i++ ) {
			enemyBullets[i] = null;
		}

		for ( int i = 0; i < playerBullets.length; i++ ) {
			playerBullets[i] = null;
		}

		for( int i = 0; i < items.length; i++ ) {
			items[i] = null;
		}
		// 读取怪物流生产位置
		mapData = GameData.getLevelData( level );

		// 最大怪物列数
		byte maxLen = 0;
		// The widest wave row sets how many column timers exist; row slot 0 is the wave header, so
		// timer slot 0 is unused.
		for ( int i=0; i<mapData.length; i++ ) {
			if ( mapData[i].length > maxLen ) {
				maxLen = (byte)mapData[i].length;
			}
		}

		// 每列出怪计时
		spawnTimers = new byte[maxLen][3];

		// 生成第一波怪物
		loadWave( waveIndex );

		// Reloads the level background that drawLevelIntro released with clearBackImage.
		loadBackImage();

		loadPlayerBulletSprites();
	}

	/**
	 * 加载玩家子弹精灵
	 */
	private void loadPlayerBulletSprites() {
		// The old sheets are unreferenced before the new ones are built.
		gunSprites[ 0 ] = gunSprites[ 1 ] = gunSprites[ 2 ] = null;
		gunSprites[ 0 ] = new SpriteSheet( "/rf0.png", 1, 7, 10 );
		gunSprites[ 1 ] = new SpriteSheet( "/rf1.png", 1, 12, 16 );
		gunSprites[ 2 ] = new SpriteSheet( "/rf2.png", 1, 12, 23 );
	}

	/**
	 * 读取一波怪物的各列生产设定
	 * 
	 * @param wave
	 */
	private void loadWave(byte wave) {
		// 刷怪中：持续填充
		spawning = true;
		// 已生成数量清零
		spawnedCount = 0;
		// 怪物列数
		columnCount = (byte) mapData[ wave ].length;
		// 统计本波怪物生成总数
		totalSpawn   = 0;
		// Columns start at 1 because entry 0 only holds the start delay; counts 3 and 5 give
		// totalSpawn 8, which as a byte must stay within 127.
		for ( int k = 1; k < columnCount; k++ ) {
			totalSpawn += mapData[wave][k][1];
		}

		//初始化，只设定第一次生成时间
		delayTimer = mapData[wave][0][0];

		// An optional fourth value delays a column by ten frames per unit: 3 gives 30; otherwise
		// it fires as soon as delayTimer ends.
		for ( int k = 1; k < columnCount; k++ ) {
			// 此列出怪--设定好怪物列生成时间
			spawnTimers[k][0] = (mapData[wave][k].length == 4) ? (byte)(mapData[wave][k][3] * 10) : 0;

			// 设定该列出怪间隔
			spawnTimers[k][1] = spawnInterval(mapData[wave][k][0]);

			// 该列已生产数量
			spawnTimers[k][2] = 0;
		}
	}

	/**
	 * 填充预加载精灵图片
	 * @param index
	 */
	private void loadSprites( int index ) {
		// Steps 8 to 11 and anything past 12 fall through without loading, only advancing the bar.
		switch ( index ) {
			// 玩家与敌人1
			case 0:
				// 玩家飞机
				this.playerSprite = new SpriteSheet( "/role.png", 2, 11, 16 );
				this.superPlayerSprite = new SpriteSheet( "/superrole.png", 2, 11, 16 );
				this.enemySprites[1] = new SpriteSheet( "/enemy1.png", 1, 15, 15 );
				break;
			// 敌人5
			case 1:
				this.enemySprites[5] = new SpriteSheet( "/enemy5.png", 1, 11, 16);
				break;
			// 敌人7
			case 2:
				this.enemySprites[7] = new SpriteSheet( "/enemy7.png", 1, 15, 17);
				break;
			// 敌人13
			case 3:
				this.enemySprites[13] = new SpriteSheet( "/enemy13.png", 1, 15, 17);
				break;
			// 子弹与加血道具
			case 4:
				this.gunSprites[10] = new SpriteSheet( "/gun2.png", 2, 5, 5);
				this.gunSprites[11] = new SpriteSheet( "/gun3.png", 2, 5, 5);
				itemSprites[0] = new SpriteSheet( "/addhp.png", 1, 5, 5);
				break;
			// 其余道具
			case 5:
				itemSprites[ 1 ] = new SpriteSheet( "/addbomb.png", 1, 5, 10 );
				itemSprites[ 2 ] = new SpriteSheet( "/addfire.png", 1, 8, 9 );
				itemSprites[ 3 ] = new SpriteSheet( "/addbigscore.png", 2, 9, 4 );
				itemSprites[ 4 ] = new SpriteSheet( "/addsmallscore.png", 4, 5, 5 );
				break;
			// 受伤与爆炸
			case 6:
				this.hurtSprite = new SpriteSheet( "/hurt.png", 2, 12, 11 );
				this.burstSprite = new SpriteSheet( "/burst.png", 2, 20, 11 );
				break;
			case 7:
				hpFrame = loadImage( "/hpframe.png" );
				bombIcon = loadImage( "/havebomb.png" );
				break;
			// 加载完成
			case 12:
				spritesLoaded   = true;
				break;
		}
	}

	/**
	 * 绘制游戏主桢
	 * @param g
	 */
	private void drawGameFrame(Graphics g) {
		// 处理按键，切换状态时返回
		if ( this.handleInput() ) {
			// A state change ends the frame before any update or drawing.
			return;
		}
		// 更新玩家子弹场
		updateBullets();
		// 更新怪物流
		updateSpawns();
		// 更新玩家，切换状态时返回
		if ( this.updatePlayer() ) {
			// The player left play (lose screen or level end), so nothing is drawn this frame.
			return;
		}
		// 更新道具
		updateItems();
		// 绘制地图背景
		drawBackground( g );
		// 绘制道具
		drawItems( g );
		// 绘制怪物
		drawEnemies( g );
		// 绘制主精灵
		drawPlayer( g );
		// 绘制子弹
		drawBullets( g );
		// 绘制HUD
		drawHud( g );
	}

	/**
	 * Returns true only for the two soft keys that change state. A bomb needs status 4, the key,
	 * no bomb running and a bomb in stock; the key is consumed only when status is 4, and the
	 * frame goes on.
	 */
	private boolean handleInput() {
		boolean   result = false;
		if ( keysPressed == 0 ) {
			return false;
		}

		// 左软键退出
		if ( consumeKey( (byte) 17 ) ) {
			setState( (byte) 4 );
			this.menuIndex = 1;
			result = true;
		}
		// 右软键中断
		else if ( this.consumeKey( (byte) 18 ) ) {
			setState( (byte) 17 );
			result = true;
		}
		// 放爆弹
		else if ( player.status == 4             // 可操作状态
			&& consumeKey( (byte) 9 )                     // 确定键
			&& bombTimer==0                 // 停顿
			&& bombs>0
		   ) {
			// 立刻进入清理步骤
			bombTimer = 10;
			// 放了Boom减一个限定点数
			bombs--;
		}

		// 匹配玩家操作结束
		return result;
	}

	/**
	 * 刷新主精灵状态机
	 * @return
	 */
	private boolean updatePlayer() {
		// Runs the ship's state machine once per frame after lowering the fire cooldown and the
		// shield; returns true when it changed the game state.
		boolean result = false;
		if( fireCooldown > 0 ) {
			fireCooldown --;
		}

		if( player.shield> 0 ) {
			player.shield --;
		}


		// 根据精灵主状态
		switch ( player.status ) {
			// Dead ship: respawnTimer counts down and each expiry costs one life.
			case 0:
				// 死亡状态，倒计时
				respawnTimer--;
				if ( respawnTimer == 0 ) {
					// 剩余命数
					lives--;

					// Losing the last life goes to the lose screen (state 16).
					if ( lives  == 0) {
						setState( (byte) 16 );
						this.menuIndex = 0;
						result = true;
						break;
					}

					// 重置主精灵状态 (64,170)
					player = null;
					// Only the constructor's values apply to the new ship.
					player = new EnemyUnit( 64, 170 );
				}
				break;
			case 4:
				// 可操作状态
				if ( isKeyHeld( (byte) 11 ) || isKeyHeld( (byte) 2 ) ) {
					// The bound is tested before moving, so the ship may pass it by up to one
					// velocity step; up wins over down when both are held.
					if ( player.y > 2500 ) {
						player.y -= player.velY;
					}
				}
				else if ( isKeyHeld( (byte) 13 ) || isKeyHeld( (byte) 8 ) ) {
					if (player.y<13500) {
						player.y += player.velY;
					}
				}

				// Left is tested before right, so left wins when both are held.
				if ( isKeyHeld( (byte) 10 ) || isKeyHeld( (byte) 4 ) ) {
					if (player.x > 2300) {
						player.x -= player.velX;
					}
				}
				else if ( isKeyHeld( (byte) 12 ) || isKeyHeld( (byte) 6 ) ) {
					if (player.x < 11600) {
						player.x += player.velX;
					}
				}

				// 开火逻辑
				if( fireCooldown <= 0 ) {
					// 发射子弹
					player.fireGuns();
					// Fire cooldown: a shot every `fireInterval` frames while controllable.
					fireCooldown = fireInterval;
				}

				// While bombTimer is nonzero the blast repeats each frame: 10 frames at 5 damage
				// is 50 to a unit that stays active.
				if ( bombTimer > 0 ) {
					bombBlast();
				}
				break;
			// 过关状态
			case 5:
				// During fly-in or exit the bomb only counts down and deals no damage.
				if ( bombTimer > 0 ) {
					bombTimer--;
				}
				if ( soundOn ) {
					soundOn = false;
				}
				// Status 5 serves both the fly-in and the exit. Once `phaseTimer` is 0, the ship
				// keeps rising until it is 20 pixels above the screen.
				player.y -= 500;
				// Exit: after phaseTimer ends the ship climbs 5 pixels a frame until above -20
				// pixels, then goes to the next intro or, past GameData.lastLevel, the win screen.
				if ( phaseTimer == 0 ) {
					if ( player.y < -2000 ) {
						// 已经通关
						setState( level < GameData.lastLevel ? (byte) 7 : (byte) 12 );
						result = true;
					}
				} else {
					// 主精灵继续可操作
					if ( player.y < 12000 ) {
						// Fly-in from 17000 at 500 per frame passes below 12000 after 11 frames
						// (11500), then control returns.
						player.status = 4;
					}
				}
				break;
		}
		return result;
	}

	/**
	 * 更新道具
	 */
	private static void updateItems(){
		// 已遍历的存活数量
		byte checkCount = 0;
		// Removes items whose status reached 0 after their update, keeping itemCount in step.
		for ( int i=0; i<items.length; i++ ) {
			if ( items[i] != null ) {
				items[i].update();
				if ( items[i].status == 0 ) {
					items[i] = null;
					itemCount--;
				} else {
					checkCount++;
				}
			}
			// Stops once as many live items have been seen as `itemCount` records. With
			// `itemCount` at 0, only the first slot is checked.
			if ( checkCount >= itemCount ) {
				break;
			}
		}
	}

	/**
	 * 更新怪物数据
	 */
	private void updateSpawns(){
		// Units are updated and dead ones removed first, so a cleared wave can load the next
		// before spawning runs.
		byte   n     = 0;

		// 筛选器
		for ( int i=0; i<units.length; i++ ) {
			if ( units[i] != null ) {
				units[i].update();
				if ( units[i].status == 0 ) {
					units[i] = null;
					// 匹配已有的怪物个数
					unitCount --;


					// The next wave loads only after spawning has finished and the last unit is
					// removed. `waveIndex` equal to `mapData.length` marks all waves done.
					if ( unitCount == 0 && spawning==false ) {
						// 本波怪物全部消灭，进入下一波
						waveIndex++;

						// Past the last wave nothing loads; waveIndex then equals mapData.length,
						// which starts the phaseTimer countdown below.
						if (waveIndex<mapData.length){
							loadWave(waveIndex);
						}
					}
				} else {
					n++;
				}
			}
			// 已遍历全部存活怪物
			if( n >= unitCount ) {
				break;
			}
		}

		//wave stuff
		if ( spawning ) {
			// delayTimer holds off the whole wave; after it, each column counts down alone and,
			// when at 0 with quota left, spawns one unit and restarts at its interval.
			if ( delayTimer == 0 ) {
				for ( int i = 1; i < columnCount; i++ ) {
					// 该列计时到
					if ( spawnTimers[i][0] == 0 ) {
						// 怪物出现数量未达指定数量
						if ( spawnTimers[i][2] < mapData[waveIndex][i][1] ) {
							// 重置该列出怪计时
							spawnTimers[i][0] = spawnTimers[i][1];
							// 统计该生产列怪物总量
							spawnTimers[i][2]++;
							// 本波已生成数加一
							spawnedCount++;
							// 生成怪物
							spawnUnit( mapData[waveIndex][i][0], mapData[waveIndex][i][2]);
						}
					} else {
						// 倒计时
						spawnTimers[i][0]--;
					}
				}

				// Spawning stops once the wave's total is reached, which lets the removal above
				// move to the next wave.
				if ( spawnedCount >= totalSpawn ) {
					spawning = false;
				}
			} else {
				delayTimer--;
			}
		}

		// 所有波次结束
		if (waveIndex==this.mapData.length){
			// Only a controllable ship (status 4) is sent off; a dead or exploding one is left to
			// its own state.
			if (phaseTimer==0){
				if(player.status==4){
					player.status=5;
				}
			}
			else{
				phaseTimer--;
			}
		}
	}

	/**
	 * Player and enemy bullets use the same remove-and-count loop, each stopped by its own count.
	 */
	private static void updateBullets(){
		// 已遍历的存活数量
		byte checkCount = 0;
		for ( int i=0; i<playerBullets.length; i++ ) {
			if ( playerBullets[i] != null ) {
				playerBullets[i].update();

				if ( playerBullets [i].status == 0 ) {
					playerBullets[i] = null;
					playerBulletCount--;
				} else {
					checkCount++;
				}
			}
			if ( checkCount >= playerBulletCount ) {
				break;
			}
		}

		checkCount = 0;
		for ( int i=0; i<enemyBullets.length; i++ ) {
			if ( enemyBullets[i] != null ) {
				enemyBullets[i].update();

				if ( enemyBullets[i].status == 0 ) {
					// 筛选并清空无效子弹
					enemyBullets[i] = null;
                    enemyBulletCount --;
				} else {
					checkCount++;
				}
			}
			if ( checkCount >= enemyBulletCount ) {
				break;
			}
		}
	}
	
	/**
	 * 绘制主地图背景
	 * 
	 * @param g
	 */
	private void drawBackground( Graphics g ) {
		// With no background the map does not scroll either.
		if ( backImage == null ) {
			return;
		}

		// 更新地图滚动
		// - 纵向滚动，X轴固定，Y轴增长
		scrollY +=  2;
		// Scrolls 2 pixels a frame and wraps at the screen height.
		if ( scrollY >= 160 ) {
			scrollY = 0;
		}
		g.drawImage( backImage, scrollX, scrollY, Graphics.LEFT | Graphics.TOP );
		// Fills the gap above the first copy: a 160-pixel image at scrollY 10 gets a second copy
		// at -150 covering the top 10 rows.
		if ( scrollY > 160 - backImage.getHeight() ) {
			g.drawImage( backImage, scrollX, scrollY - backImage.getHeight(), Graphics.LEFT | Graphics.TOP );
		}
	}
	
	/**
	 * 绘制怪物
	 * 
	 * @param g
	 */
	private void drawEnemies( Graphics g ) {
		// 已绘制的存活数量
		byte n = 0;
		// Every non-null unit counts toward unitCount, exploding ones too, so the loop stops after
		// the last live slot.
		for ( int i=0; i<units.length; i++ ) {
			if ( units[i] != null ) {
				// Status 6 plays the explosion; `drawExplosion` sets status 0 at its end, and the
				// unit is removed on the next update.
				if ( units[i].status == 6 ) {
					this.drawExplosion( g, units[i] );
				} else {
					units[i].draw( g, enemySprites[units[i].type] );
					// shield on an enemy is a hurt-flash countdown that drawHurt lowers each time
					// it draws.
					if ( units[i].shield > 0 ) {
						this.drawHurt( g, units[i] );
					}
				}
				n++;
			}
			if ( n >= unitCount ) {
				break;
			}
		}
	}

	private void drawPlayer( Graphics g) {
		// Bomb flash: the screen goes yellow on even frames, covering everything drawn earlier
		// this frame.
		if (bombTimer>0 && frameCounter%2==0){
			g.setClip(0, 0, 128, 160);
			g.setColor(0xFFFF00);
			g.fillRect(0, 0, 128, 160);
		}
		if (player.status==0){
			return ;
		}

		// Explosions show only when the shield is 0; while shielded the ship alternates normal and
		// shielded sprites.
		if (player.shield==0){
			if ( player.status == 6 ) {
				drawExplosion( g, player );
			}
			else {
				player.draw( g, this.playerSprite );
			}
		}
		else if (player.shield%2==0){
			player.draw( g, this.playerSprite );
		}
		else{
			player.draw( g, this.superPlayerSprite );
		}
	}

	private void drawBullets( Graphics g ) {
		byte n = 0;
		// Each bullet picks its sheet from gunSprites by its type.
		for ( int i=0; i<playerBullets.length; i++ ) {
			if ( playerBullets[i] != null ) {

				playerBullets[i].draw(g,gunSprites[playerBullets[i].type]);
				n++;
			}

			if ( n >= playerBulletCount ) {
				break;
			}
		}

		n = 0;
		for ( int i=0; i<enemyBullets.length; i++ ) {
			if ( enemyBullets[i] != null ) {
				// 绘制子弹
				enemyBullets[i].draw( g, gunSprites[enemyBullets[i].type]);
				n++;
			}

			if ( n >= enemyBulletCount ) {
				break;
			}
		}
	}

	private void drawItems( Graphics g ) {
		byte n = 0;
		// Each item draws with the itemSprites sheet for its type.
		for ( int i=0; i<items.length; i++ ) {
			if ( items[i] != null ) {
				items[i].render( g, itemSprites[items[i].type]);
				n++;
			}
			if ( n >= itemCount ) {
				break;
			}
		}
	}

	private void drawHud( Graphics g) {
		// 2 pixels of bar per point of `hp`.
		int len=player.hp * 2;
		// The bomb flash may have changed the clip, so it is reset before the HUD.
		g.setClip(0, 0, 128, 160);
		g.setColor(9293812);
		// Three colour stripes 2, 2 and 3 pixels high make a 7-pixel bar from x 17.
		g.fillRect(17, 149, len, 2);
		g.setColor(43244);
		g.fillRect(17, 149+2, len, 2);
		g.setColor(420274);
		g.fillRect(17, 149+4, len, 3);

		g.setColor(0xFF0000);
		// Drawn twice one pixel apart for a shadow effect; lives and bombs below do the same.
		g.drawString( score + "" , 10, 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFF00);
		g.drawString( score + "" , 11, 2, Graphics.TOP | Graphics.LEFT);

		// hpTrail shrinks toward the bar 1 pixel a frame: hp falling from 30 to 25 leaves a
		// 10-pixel red tail (60 - 50).
		if (hpTrail>len){
			g.setColor(0xFF0000);
			g.fillRect(17+len, 149, hpTrail-len, 7);
			hpTrail--;
		}

		g.drawImage(bombIcon, 89, 141, Graphics.TOP | Graphics.LEFT);
		g.setColor(255);
		g.drawString(" X "+bombs, 99, 146, Graphics.TOP | Graphics.LEFT);
		// Shows spare lives, lives - 1, never below 0.
		g.drawString(" X "+(lives>0?(lives-1):0), 62, 146, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xFFFFFF);
		g.drawString(" X "+bombs, 100, 146, Graphics.TOP | Graphics.LEFT);
		g.drawString(" X "+(lives>0?(lives-1):0), 63, 146, Graphics.TOP | Graphics.LEFT);
		g.drawImage(hpFrame, 0, 141+1, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * One burst frame per call; at the sheet's last frame status becomes 0 so the ship is removed
	 * or, for the player, counts down to respawn.
	 */
	private void drawExplosion(Graphics g,EnemyUnit ship){
		// 100 -> 2D
		int x1=ship.x/100;
		int y1=ship.y/100;
		// 爆炸帧
		burstSprite.drawFrame(ship.animFrame, g, x1,y1);
		ship.animFrame++;
		if (ship.animFrame==burstSprite.frameCount){
			ship.status=0;
		}
	}

	private void drawHurt(Graphics g,EnemyUnit ship){
		int x1=ship.x/100;
		int y1=ship.y/100;
		// Frame index is 4 - shield: shield 4 shows frame 0 and shield 1 frame 3.
		hurtSprite.drawFrame(4 - ship.shield, g, x1,y1);
		ship.shield--;
	}

    /**
     * 触发爆炸弹爆炸
     */
    private static void bombBlast() {
		// 停顿时间
        bombTimer--;
		// bombTimer is lowered first, so the caller's bombTimer > 0 check ends the blast after as
		// many frames as it was set to.
		byte n = 0;
		for ( int i=0; i<units.length; i++ ) {
			// Only active units (status 1) take damage; exploding ones are skipped but still
			// counted.
			if ( units[i] != null ) {
				if ( units[i].status == 1 ) {
					// Each bomb frame deals 5 damage to every active unit and clears all
					// `enemyBullets`, so `enemyBulletCount` is then 0.
					damageUnit( units[i], (byte) 5 );
				}
				n++;
			}
			if ( n >= unitCount ) {
				break;
			}
		}

		n = 0;
		for ( int i=0; i<enemyBullets.length; i++ ) {
			if ( enemyBullets[i] != null ) {
				enemyBullets[i] = null;
				n++;
			}
			if ( n >= enemyBulletCount ) {
				break;
			}
		}
		// Every enemy bullet slot was just cleared, so the count is set straight to 0.
		enemyBulletCount = 0;
	}
	

}
