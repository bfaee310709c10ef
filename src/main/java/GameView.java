/*
 * Drives a game canvas as a set of numbered screen states. A thread from startThread ticks about
 * ten times a second and repaints, and screen changes go through setState, which loads or frees
 * images and always drops pending input. keyPressed and keyReleased fold key events into two bit
 * masks, and the draw methods read these through isKeyHeld and clearKeys, so each draw method both
 * consumes input and paints. Static fields hold the shared play state (unit, bullet and item
 * slots, score, lives, timers), with helpers that spawn units and items, apply damage and roll
 * drops. The rest stores four flag bytes and a five-entry rank table in the record store, and
 * wraps the help text into lines.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class GameView extends Canvas implements Runnable
{
    /**
     * Counts frames from 0 to 119 and wraps; run advances it once per tick, and the draw methods
     * use its parity to blink text.
     */
    public static byte frameCounter = 0;
    public static byte respawnTimer;
    public static byte spawnTimerB;
    public static byte fireInterval;
    public static byte fireCooldown;
    public static byte comboCount = 0;
    public static byte level = 0;
    public static byte bombTimer = 0;
    public static boolean soundOn = false;
    public static byte lives;
    public static byte[][][] mapData;
    public static EnemyUnit player;
    /**
     * Fixed slot arrays: a null entry is a free slot, and spawns fill the lowest free index.
     */
    public static EnemyUnit[] units = new EnemyUnit[20];
    public static Missile[] playerBullets = new Missile[30];
    public static Missile[] enemyBullets = new Missile[40];
    public static Projectile[] items = new Projectile[10];
    public static byte itemCount = 0;
    public static byte unitCount = 0;
    public static byte enemyBulletCount = 0;
    public static byte playerBulletCount = 0;
    public static byte bombs = 3;
    public static int score = 0;
    public static byte hpTrail;
    public static byte gunLevel;
    public static boolean hardMode = false;
    public byte stateTimer;
    public Image backImage = null;
    /**
     * Frames left in the fade; setState(11) sets it to 10, and drawTransition counts it down to 0
     * and then switches to fadeNext.
     */
    public byte fadeStep = 0;
    /**
     * Bit 0 draws sliding vertical bars and bit 1 draws sliding horizontal bars; the default of 1
     * gives vertical bars only.
     */
    public byte fadePattern = 1;
    /**
     * State entered when the fade ends; drawLogo changes it from 3 to 13.
     */
    public byte fadeNext = 3;
    public boolean gameInProgress = false;
    public GameMIDlet midlet = null;
    public static Font defaultFont;
    /**
     * Current screen number; change it only through setState so that images and keys are handled.
     */
    public byte state = 0;
    /**
     * Holds the tick's start time, then the time the tick took, so run can sleep for the rest of
     * the 100 ms.
     */
    public long lastTickTime;
    /**
     * run keeps looping only while this still refers to its own thread, so replacing it or setting
     * it to null ends the loop.
     */
    private volatile Thread gameThread;
    // Bit masks of keys currently held and keys pressed since the last check
    public int keysHeld = 0;
    public int keysPressed = 0;
    private Image logoImage = null;
    /**
     * Frame index of the logo sequence, 0 to 49; the first image shows at 0, the second at 25, and
     * 50 leaves.
     */
    private byte logoStep = 0;
    public byte menuIndex = 0;
    public Image coverImage = null;
    public Image moneyImage0 = null;
    public Image moneyImage1 = null;
    public Image msgImage = null;
    public byte loadingStep = 0;
    /**
     * Three name letters, '_' when empty; set up by setState(15) and set back to null once the
     * name is confirmed.
     */
    public char[] nameChars;
    /**
     * Which of the three letters the next pick writes, 0 to 2.
     */
    public byte nameCursor;
    /**
     * Selected cell of the 7 by 4 on-screen keyboard, 0 to 27: 0 to 25 are A to Z, 26 is '_' and
     * 27 moves back.
     */
    public byte keyboardCursor;
    /**
     * Six slots, while only five are stored and shown; the last slot holds the new entry until
     * saveRanks sorts it into place.
     */
    public String[] rankNames = null;
    public int[] rankScores = null;
    public boolean spritesLoaded = false;
    public static ResourceLoader loader;
    private static Random random;
    /**
     * Four bytes kept in the record store: indices 0 to 2 mark parts already passed by
     * checkAllFlags, and index 3 is set once all passed.
     */
    public static byte[] saveFlags;
    /**
     * Index of the first help line shown; handleHelpInput keeps it between 0 and helpLines.length
     * - helpLinesPerPage.
     */
    public static int helpScroll;
    public static int helpLinesPerPage;
    public static String[] helpLines;
    
    static {
        GameView.defaultFont = Font.getDefaultFont();
        GameView.random = new Random();
        GameView.saveFlags = new byte[4];
        GameView.helpScroll = 0;
        // One font height is kept free for the labels at the bottom of the help screen; with a 16
        // px font this is (160 - 16) / 16 = 9 lines.
        GameView.helpLinesPerPage = (160 - GameView.defaultFont.getHeight()) / GameView.defaultFont.getHeight();
        GameView.helpLines = wrapText(GameView.defaultFont, GameData.getText(7), 118);
    }
    
    /**
     * Flags load before any state is set, so drawStart sees the stored saveFlags[3]. setState(11)
     * starts a fade that leads to state 3 with the default fadeNext. If the rank record is missing
     * or can't be read, both arrays are filled with six default entries.
     */
    public GameView(final GameMIDlet midlet) {
        loader = new ResourceLoader(midlet, "/game.png");
        loadFlags();
        this.midlet = midlet;
        this.setFullScreenMode(true);
        this.spritesLoaded = false;
        this.setState((byte)11);
        if (!this.loadRanks()) {
            this.rankNames = new String[] { "AAA", "AAA", "AAA", "AAA", "AAA", "AAA" };
            this.rankScores = new int[] { 30000, 20000, 10000, 5000, 2000, 1000 };
        }
    }
    
    public final void clearBackImage() {
        this.backImage = null;
    }
    
    public final void loadBackImage() {
        // Other values of level leave backImage as it was.
        switch (GameView.level) {
            case 1: {
                this.backImage = loadImage("/back1.png");
                break;
            }
            case 2: {
                this.backImage = loadImage("/back2.png");
                break;
            }
            case 3: {
                this.backImage = loadImage("/back3.png");
                break;
            }
        }
    }
    
    /**
     * Returns null when the image can't be created, so callers that draw the result must allow for
     * null.
     */
    public static final Image loadImage(final String name) {
        Image image = null;
        try {
            image = Image.createImage(name);
        }
        catch (Exception obj) {}
        return image;
    }
    
    /**
     * The shift pair clears the sign bit, so the result is never negative: -1 becomes 0x7FFFFFFF
     * and 5 stays 5. Callers can take % of it without getting a negative remainder.
     */
    public static int nextRandom() {
        return GameView.random.nextInt() << 1 >>> 1;
    }
    
    public static int randomInRange(final int min, final int max) {
        // Both ends are inclusive. For example, (3, 5) gives nextRandom() % 3 + 3, which is 3, 4
        // or 5. max must be at least min.
        return nextRandom() % (max - min + 1) + min;
    }
    
    // Integer square root, computed one bit at a time
    public static int isqrt(final int n) {
        // Each step tries to set one bit of the root, from 2^15 down. trial is (root + bit)^2
        // built from the running square, since 2*root*bit is root << (i+1) and bit*bit is bit <<
        // i. Example for n = 10: at i = 1 the trial is 4, so root = 2 and square = 4. At i = 0 the
        // trial is 4 + 4 + 1 = 9, so root = 3. A negative n gives 0.
        int bit = 32768;
        int root = 0;
        int square = 0;
        for (int i = 15; i >= 0; --i, bit >>= 1) {
            final int trial = square + (root << i + 1) + (bit << i);
            if (trial <= n) {
                root |= bit;
                square = trial;
            }
        }
        return root;
    }
    
    /**
     * Frames between two units of a wave column: 15 for kinds 0 and 1, 9 for every other kind.
     */
    public static byte spawnInterval(final int kind) {
        switch (kind) {
            case 0: {
                return 15;
            }
            case 1: {
                return 15;
            }
            default: {
                return 9;
            }
        }
    }
    
    /**
     * A type of -1 picks type 1 or 5 with even odds. When all 20 slots are taken the unit is
     * dropped and unitCount is not changed.
     */
    public static void spawnUnit(final int kind, byte type) {
        if (type == -1) {
            switch (randomInRange(0, 1)) {
                case 0: {
                    type = 1;
                    break;
                }
                case 1: {
                    type = 5;
                    break;
                }
            }
        }
        for (int i = 0; i < GameView.units.length; ++i) {
            if (GameView.units[i] == null) {
                GameView.units[i] = new EnemyUnit(kind, type);
                ++GameView.unitCount;
                break;
            }
        }
    }
    
    public static void damagePlayer(final byte damage) {
        // Damage is ignored entirely while bombTimer is running.
        if (GameView.bombTimer > 0) {
            return;
        }
        // A surviving hit sets shield to 9; a fatal one clamps hp to 0, sets status 6 and turns
        // sound off.
        GameView.player.hp -= damage;
        if (GameView.player.hp > 0) {
            GameView.player.shield = 9;
        }
        else {
            GameView.player.hp = 0;
            GameView.player.status = 6;
            GameView.soundOn = false;
        }
    }
    
    /**
     * On death, score is added and status set to 6 before killUnit rolls the drop; the unit stays
     * in its slot here. A surviving hit restarts shield at 4 only when it has already run out, so
     * quick repeated hits don't extend it.
     */
    public static void damageUnit(final EnemyUnit enemyUnit, final byte damage) {
        enemyUnit.hp -= damage;
        if (enemyUnit.hp <= 0) {
            addScore(enemyUnit.score);
            enemyUnit.status = 6;
            killUnit(enemyUnit);
        }
        else if (enemyUnit.shield == 0) {
            enemyUnit.shield = 4;
        }
    }
    
    public static void killUnit(final EnemyUnit enemyUnit) {
        // Type 1 spawns a type 3 item on about two rolls in three and returns. The other third
        // gets the type 0 item at the bottom. Type 7 always spawns one random item and then
        // the type 0 one as well. Any other type spawns nothing.
        switch (enemyUnit.type) {
            case 1: {
                if (nextRandom() % 3 != 0) {
                    // For type 1 this value is 500 + 1 * 200 = 700. For type 5 it is 1500, and
                    // for type 7 it is 1900.
                    spawnItem(enemyUnit.x, enemyUnit.y, 3, 500 + enemyUnit.type * 200);
                    return;
                }
                break;
            }
            case 5: {
                // Only the listed rolls out of 0..99 get a single item. A roll of 99 breaks out
                // and gets the common item at the end of the method. Other rolls from 0 to 49
                // fall into the cascade below. Rolls from 50 to 98 that match no case spawn
                // nothing.
                final int roll = nextRandom() % 100;
                switch (roll) {
                    case 60: {
                        spawnItem(enemyUnit.x, enemyUnit.y, 3, 500 + enemyUnit.type * 200);
                        return;
                    }
                    case 70:
                    case 80:
                    case 90: {
                        spawnItem(enemyUnit.x, enemyUnit.y, 3, 500 + enemyUnit.type * 200);
                        return;
                    }
                    case 79: {
                        spawnItem(enemyUnit.x, enemyUnit.y, 2, 0);
                        return;
                    }
                    case 89: {
                        spawnItem(enemyUnit.x, enemyUnit.y, 1, 1);
                        return;
                    }
                    case 99: {
                        break;
                    }
                    default: {
                        // Deliberate fall-through: higher rolls spawn more items
                        switch (roll / 10) {
                            case 4: {
                                spawnItem(enemyUnit.x - 900, enemyUnit.y - 900, 4, 50 + enemyUnit.type * 10);
                            }
                            case 3: {
                                spawnItem(enemyUnit.x + 900, enemyUnit.y - 900, 4, 50 + enemyUnit.type * 10);
                            }
                            case 2: {
                                spawnItem(enemyUnit.x - 900, enemyUnit.y + 900, 4, 50 + enemyUnit.type * 10);
                            }
                            case 1: {
                                spawnItem(enemyUnit.x + 900, enemyUnit.y + 900, 4, 50 + enemyUnit.type * 10);
                            }
                            case 0: {
                                spawnItem(enemyUnit.x, enemyUnit.y, 4, 50 + enemyUnit.type * 10);
                                break;
                            }
                        }
                        return;
                    }
                }
                break;
            }
            case 7: {
                // n is 0, 1 or 2 with about equal odds, giving item type 2, type 1 or type 3
                // (1900); break then also reaches the type 0 item below.
                final int n = nextRandom() % 3;
                if (n == 0) {
                    spawnItem(enemyUnit.x, enemyUnit.y, 2, 0);
                    break;
                }
                if (n == 1) {
                    spawnItem(enemyUnit.x, enemyUnit.y, 1, 1);
                    break;
                }
                spawnItem(enemyUnit.x, enemyUnit.y, 3, 500 + enemyUnit.type * 200);
                break;
            }
            default: {
                return;
            }
        }
        // Reached only by break: for type 1 on a roll divisible by 3, for type 5 on a roll of 99,
        // and after each type 7 drop.
        spawnItem(enemyUnit.x, enemyUnit.y, 0, 10);
    }
    
    public static void spawnItem(final int x, final int y, final int type, final int amount) {
        // As with units, a spawn is dropped when all 10 item slots are full.
        for (int i = 0; i < GameView.items.length; ++i) {
            if (GameView.items[i] == null) {
                GameView.items[i] = new Projectile(x, y, type, amount);
                ++GameView.itemCount;
                break;
            }
        }
    }
    
    public static void addScore(final int points) {
        GameView.score += points;
    }
    
    /**
     * Some states prepare resources on entry: 5 loads the level background, 4 drops it and loads
     * the cover, 11 starts a 10-frame fade, and 15 resets name entry. State 16 falls into the 12
     * case, and both drop the background and mark no game in progress. Keys are cleared last for
     * every state, so the press that caused the change is not seen again by the next screen.
     */
    public final void setState(final byte state) {
        this.state = state;
        switch (this.state) {
            case 5: {
                this.loadBackImage();
                break;
            }
            case 16:
                
            case 12: {
                this.clearBackImage();
                this.gameInProgress = false;
                break;
            }
            case 4: {
                this.clearBackImage();
                this.preloadCover();
                break;
            }
            case 11: {
                this.fadeStep = 10;
                break;
            }
            case 15: {
                this.nameChars = new char[] { '_', '_', '_' };
                this.nameCursor = 0;
                this.keyboardCursor = 0;
                break;
            }
        }
        this.clearKeys();
    }
    
    /**
     * Starting a new thread replaces gameThread, so any older loop ends after its current tick.
     */
    public final synchronized void startThread() {
        (this.gameThread = new Thread(this)).start();
    }
    
    public final synchronized void stopThread() {
        // The loop's wait gets no notify, so the thread may run up to one more 100 ms tick before
        // it exits.
        this.gameThread = null;
    }
    
    // Main loop, aiming for about one frame every 100 ms
    @Override
    public void run() {
        final Thread currentThread = Thread.currentThread();
        while (currentThread == this.gameThread) {
            try {
                // Wraps at 120, so the counter's parity alternates each tick. Example: 119 becomes
                // 120, which is reset to 0.
                GameView.frameCounter = ((++GameView.frameCounter >= 120) ? 0 : GameView.frameCounter);
                this.lastTickTime = System.currentTimeMillis();
                if (this.isShown()) {
                    // State 18 is handled here rather than in a draw method. One repaint shows the
                    // screen before checkAllFlags runs. The flags are saved whether the check
                    // passes or fails, so parts already passed are kept. Success goes to the cover
                    // menu (4) and failure to the fade (11).
                    if (this.state == 18) {
                        this.repaint();
                        this.serviceRepaints();
                        if (checkAllFlags()) {
                            saveFlags();
                            this.clearKeys();
                            this.setState((byte)4);
                        }
                        else {
                            saveFlags();
                            this.clearKeys();
                            this.setState((byte)11);
                        }
                    }
                    this.repaint();
                    this.serviceRepaints();
                }
                this.lastTickTime = System.currentTimeMillis() - this.lastTickTime;
                // Example: a tick that took 30 ms waits 70 ms; a tick of 100 ms or more only
                // yields.
                if (this.lastTickTime < 100L) {
                    synchronized (this) {
                        this.wait(100L - this.lastTickTime);
                    }
                }
                else {
                    Thread.yield();
                }
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Bits 0 to 9 are number keys 0 to 9, bit 10 is LEFT, 11 UP, 12 RIGHT, 13 DOWN, 14 FIRE, 15
     * '*', 16 '#', and bits 17, 18 and 19 are key codes -6, -7 and -5. One key can set two bits,
     * one from its code and one from its game action. keysPressed is then copied from all bits
     * held, so a press is seen even if it is released before the next tick.
     */
    public void keyPressed(final int keyCode) {
        switch (keyCode) {
            case -7: {
                this.keysHeld |= 0x40000;
                break;
            }
            case -6: {
                this.keysHeld |= 0x20000;
                break;
            }
            case -5: {
                this.keysHeld |= 0x80000;
                break;
            }
            case Canvas.KEY_NUM0: {
                this.keysHeld |= 0x1;
                break;
            }
            case Canvas.KEY_NUM1: {
                this.keysHeld |= 0x2;
                break;
            }
            case Canvas.KEY_NUM2: {
                this.keysHeld |= 0x4;
                break;
            }
            case Canvas.KEY_NUM3: {
                this.keysHeld |= 0x8;
                break;
            }
            case Canvas.KEY_NUM4: {
                this.keysHeld |= 0x10;
                break;
            }
            case Canvas.KEY_NUM5: {
                this.keysHeld |= 0x20;
                break;
            }
            case Canvas.KEY_NUM6: {
                this.keysHeld |= 0x40;
                break;
            }
            case Canvas.KEY_NUM7: {
                this.keysHeld |= 0x80;
                break;
            }
            case Canvas.KEY_NUM8: {
                this.keysHeld |= 0x100;
                break;
            }
            case Canvas.KEY_NUM9: {
                this.keysHeld |= 0x200;
                break;
            }
            case Canvas.KEY_STAR: {
                this.keysHeld |= 0x8000;
                break;
            }
            case Canvas.KEY_POUND: {
                this.keysHeld |= 0x10000;
                break;
            }
        }
        switch (this.getGameAction(keyCode)) {
            case Canvas.UP: {
                this.keysHeld |= 0x800;
                break;
            }
            case Canvas.LEFT: {
                this.keysHeld |= 0x400;
                break;
            }
            case Canvas.RIGHT: {
                this.keysHeld |= 0x1000;
                break;
            }
            case Canvas.DOWN: {
                this.keysHeld |= 0x2000;
                break;
            }
            case Canvas.FIRE: {
                this.keysHeld |= 0x4000;
                break;
            }
        }
        this.keysPressed = this.keysHeld;
    }
    
    /**
     * Release only clears keysHeld; a bit still set in keysPressed stays until a check consumes it
     * or clearKeys runs.
     */
    public void keyReleased(final int keyCode) {
        switch (keyCode) {
            case -7: {
                this.keysHeld &= 0xFFFBFFFF;
                break;
            }
            case -6: {
                this.keysHeld &= 0xFFFDFFFF;
                break;
            }
            case -5: {
                this.keysHeld &= 0xFFF7FFFF;
                break;
            }
            case Canvas.KEY_NUM0: {
                this.keysHeld &= 0xFFFFFFFE;
                break;
            }
            case Canvas.KEY_NUM1: {
                this.keysHeld &= 0xFFFFFFFD;
                break;
            }
            case Canvas.KEY_NUM2: {
                this.keysHeld &= 0xFFFFFFFB;
                break;
            }
            case Canvas.KEY_NUM3: {
                this.keysHeld &= 0xFFFFFFF7;
                break;
            }
            case Canvas.KEY_NUM4: {
                this.keysHeld &= 0xFFFFFFEF;
                break;
            }
            case Canvas.KEY_NUM5: {
                this.keysHeld &= 0xFFFFFFDF;
                break;
            }
            case Canvas.KEY_NUM6: {
                this.keysHeld &= 0xFFFFFFBF;
                break;
            }
            case Canvas.KEY_NUM7: {
                this.keysHeld &= 0xFFFFFF7F;
                break;
            }
            case Canvas.KEY_NUM8: {
                this.keysHeld &= 0xFFFFFEFF;
                break;
            }
            case Canvas.KEY_NUM9: {
                this.keysHeld &= 0xFFFFFDFF;
                break;
            }
            case Canvas.KEY_STAR: {
                this.keysHeld &= 0xFFFF7FFF;
                break;
            }
            case Canvas.KEY_POUND: {
                this.keysHeld &= 0xFFFEFFFF;
                break;
            }
        }
        switch (this.getGameAction(keyCode)) {
            case Canvas.UP: {
                this.keysHeld &= 0xFFFFF7FF;
                break;
            }
            case Canvas.LEFT: {
                this.keysHeld &= 0xFFFFFBFF;
                break;
            }
            case Canvas.RIGHT: {
                this.keysHeld &= 0xFFFFEFFF;
                break;
            }
            case Canvas.DOWN: {
                this.keysHeld &= 0xFFFFDFFF;
                break;
            }
            case Canvas.FIRE: {
                this.keysHeld &= 0xFFFFBFFF;
                break;
            }
        }
    }
    
    // True if the key bit was freshly pressed (consuming it) or is still held
    public final boolean isKeyHeld(final byte bit) {
        // A fresh press counts once and is then cleared, but the key still reads as held while
        // keysHeld has its bit. Menus here call clearKeys after handling, so a held key acts only
        // once per press.
        if ((this.keysPressed >>> bit & 0x1) == 0x1) {
            this.keysPressed &= ~(1 << bit);
            return true;
        }
        return (this.keysHeld >>> bit & 0x1) != 0x0;
    }
    
    /**
     * Unlike isKeyHeld, this ignores a key that is merely held and clears its held bit as well.
     */
    public final boolean consumeKey(final byte bit) {
        if ((this.keysPressed >>> bit & 0x1) == 0x1) {
            this.keysPressed &= ~(1 << bit);
            this.keysHeld &= ~(1 << bit);
            return true;
        }
        return false;
    }
    
    public final void clearKeys() {
        this.keysPressed = 0;
        this.keysHeld = 0;
    }
    
    /**
     * Hiding the canvas while in state 5 moves to state 17. Any other state goes to the cover menu
     * and ends the game in progress.
     */
    @Override
    public void hideNotify() {
        if (this.state == 5) {
            this.setState((byte)17);
        }
        else {
            this.setState((byte)4);
            this.gameInProgress = false;
        }
    }
    
    public final void drawLogo(final Graphics graphics) {
        // A key before frame 25 jumps to the second image; a key after that ends the sequence at
        // once.
        if (this.keysPressed != 0 || this.keysHeld != 0) {
            this.logoStep = (byte)((this.logoStep < 25) ? 25 : 50);
            this.clearKeys();
        }
        if (this.logoStep >= 50) {
            if (this.logoImage != null) {
                this.logoImage = null;
                System.gc();
            }
            this.logoStep = 0;
            this.fadeNext = 13;
            this.setState((byte)11);
            return;
        }
        // Images load only on frames 0 and 25 and are released right after drawing, so frames in
        // between draw nothing here.
        switch (this.logoStep) {
            case 0: {
                this.logoImage = loadImage("/logo_0.png");
                break;
            }
            case 25: {
                this.logoImage = loadImage("/logo_1.png");
                break;
            }
        }
        if (this.logoImage != null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 128, 160);
            graphics.drawImage(this.logoImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
            this.logoImage = null;
        }
        ++this.logoStep;
    }
    
    public final void drawCover(final Graphics graphics) {
        if (this.coverImage == null) {
            this.coverImage = loadImage("/cover.png");
        }
        graphics.drawImage(this.coverImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        // The cover is drawn before the menu input is read; a true result means a screen change,
        // so the menu text is skipped.
        if (this.handleCoverInput()) {
            return;
        }
        graphics.setColor(4210752);
        graphics.fillRect(50, 128, 78, 19);
        graphics.setColor(16776960);
        // Item 1 is shown greyed out and does nothing unless gameInProgress is set.
        if (!this.gameInProgress && this.menuIndex == 1) {
            graphics.setColor(9671571);
        }
        graphics.drawString(GameData.getText(GameData.menuItems[this.menuIndex]), 89, 131, Graphics.HCENTER | Graphics.TOP);
    }
    
    private boolean handleCoverInput() {
        if (this.keysPressed == 0) {
            return false;
        }
        boolean changed = false;
        // FIRE or key code -6 activates the item, while LEFT and RIGHT (bits 10 and 12) step
        // through the items with wraparound.
        if (this.isKeyHeld((byte)14) || this.isKeyHeld((byte)17)) {
            this.activateCoverItem();
            // Item 1 never reports a change, so the menu label is still drawn on that frame even
            // when it resumes a game.
            if (this.menuIndex != 1) {
                changed = true;
            }
        }
        else if (this.isKeyHeld((byte)10)) {
            --this.menuIndex;
            if (this.menuIndex < 0) {
                this.menuIndex = (byte)(GameData.menuItems.length - 1);
            }
        }
        else if (this.isKeyHeld((byte)12)) {
            ++this.menuIndex;
            if (this.menuIndex == GameData.menuItems.length) {
                this.menuIndex = 0;
            }
        }
        this.clearKeys();
        return changed;
    }
    
    private void activateCoverItem() {
        switch (this.menuIndex) {
            case 0: {
                // A new game starts from level 0 and goes to state 2.
                GameView.level = 0;
                this.setState((byte)2);
                break;
            }
            case 1: {
                if (this.gameInProgress) {
                    this.setState((byte)5);
                    break;
                }
                break;
            }
            case 2: {
                this.setState((byte)14);
                break;
            }
            case 3: {
                this.setState((byte)8);
                break;
            }
            case 4: {
                this.setState((byte)9);
                break;
            }
            case 5: {
                // The thread is released before the MIDlet quits, so the loop stops ticking.
                this.stopThread();
                this.midlet.quit();
                break;
            }
        }
    }
    
    private void preloadCover() {
        loadImage("/cover.png");
    }
    
    public final void drawOptions(final Graphics graphics) {
        // Key code -6, key code -7 or FIRE returns to the cover menu. Because of the ||
        // short-circuit, only the first matching key has its pressed bit consumed.
        if (this.isKeyHeld((byte)17) || this.isKeyHeld((byte)18) || this.isKeyHeld((byte)14)) {
            this.setState((byte)4);
            return;
        }
        // LEFT and RIGHT both just toggle the mode, since there are only two choices.
        if (this.isKeyHeld((byte)10)) {
            GameView.hardMode = !GameView.hardMode;
        }
        else if (this.isKeyHeld((byte)12)) {
            GameView.hardMode = !GameView.hardMode;
        }
        this.clearKeys();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setColor(16776960);
        graphics.drawString(GameData.getText(22), 64, 40, Graphics.HCENTER | Graphics.TOP);
        // The chosen mode is drawn in white and the other in grey: text 23 on the left is white
        // when hardMode is off, and text 24 on the right when it is on.
        graphics.setColor(GameView.hardMode ? 16777215 : 8947848);
        graphics.drawString(GameData.getText(24), 84, 60, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(GameView.hardMode ? 8947848 : 16777215);
        graphics.drawString(GameData.getText(23), 44, 60, Graphics.HCENTER | Graphics.TOP);
    }
    
    // Splits text into lines no wider than the given width; '|' forces a line break
    public static String[] wrapText(final Font font, final String text, final int width) {
        final Vector vector = new Vector();
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            // A line is closed before the character that would make it too wide, or at a '|',
            // which is then dropped. Consecutive '|' give empty lines. A first character wider
            // than width alone gives an empty first line.
            if (font.stringWidth(sb.toString() + text.charAt(i)) > width || text.charAt(i) == '|') {
                vector.addElement(sb.toString());
                sb.delete(0, sb.toString().length());
                if (text.charAt(i) == '|') {
                    continue;
                }
            }
            sb.append(text.charAt(i));
        }
        // The last, possibly empty, buffer is always added, so empty text gives one empty line and
        // text ending in '|' ends with an empty line.
        vector.addElement(sb.toString());
        final String[] array = new String[vector.size()];
        vector.copyInto(array);
        return array;
    }
    
    public static void deleteRecordStore(final String name) {
        // listRecordStores returns null when the MIDlet has no stores, so there is nothing to
        // delete; other failures, such as a missing store, are printed and ignored.
        if (RecordStore.listRecordStores() == null) {
            return;
        }
        try {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception ex) {
            System.out.println("deleteRMS: " + name + ex);
        }
    }
    
    public static RecordStore openRecordStore(final String name) {
        RecordStore recordStore = null;
        try {
            // Passing true creates the store if it does not exist; any failure is printed and
            // gives null.
            recordStore = RecordStore.openRecordStore(name, true);
        }
        catch (Exception ex) {
            System.out.println("openRMS: " + name + ex);
        }
        return recordStore;
    }
    
    public static void closeRecordStore(final RecordStore recordStore) {
        try {
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            System.out.println("closeRMS: " + ex);
        }
    }
    
    public static void writeRecord(final String name, final byte[] data) {
        // The store is deleted first, so the data becomes the only record of a fresh store and
        // gets ID 1, the ID that readRecord reads.
        deleteRecordStore(name);
        final RecordStore store;
        if ((store = openRecordStore(name)) == null) {
            return;
        }
        try {
            store.addRecord(data, 0, data.length);
        }
        catch (Exception ex) {}
        closeRecordStore(store);
    }
    
    public static byte[] readRecord(final String name) {
        final RecordStore store = openRecordStore(name);
        RecordStore recordStore = null;
        if (store != null) {
            try {
                // Only record 1 is read, matching writeRecord; null comes back when the store
                // can't be opened or has no such record.
                final byte[] record = store.getRecord(1);
                recordStore = store;
                closeRecordStore(store);
                return record;
            }
            catch (Exception ex) {
                recordStore = store;
                closeRecordStore(store);
            }
        }
        closeRecordStore(recordStore);
        return null;
    }
    
    public static void saveFlags() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // The four flag bytes are the whole record of the store "rmsSuperPatch".
            dataOutputStream.write(GameView.saveFlags);
            writeRecord("rmsSuperPatch", byteArrayOutputStream.toByteArray());
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception ex) {}
    }
    
    public static void loadFlags() {
        final byte[] record;
        if ((record = readRecord("rmsSuperPatch")) == null) {
            return;
        }
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            // Reads up to four bytes into saveFlags; with no record the flags keep their defaults
            // of zero, and a shorter record leaves the later flags as they were.
            dataInputStream.read(GameView.saveFlags);
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception ex) {}
    }
    
    public final void drawStart(final Graphics graphics) {
        // Input is handled before drawing. Key code -7 releases the images and ends the MIDlet.
        // Any other key goes to state 18 for the check in run if saveFlags[3] is still 0, or
        // straight to the cover menu (state 4) otherwise. The images are released and System.gc
        // runs either way.
        if (this.keysPressed != 0) {
            if (this.isKeyHeld((byte)18)) {
                this.coverImage = null;
                this.moneyImage1 = null;
                this.moneyImage0 = null;
                this.msgImage = null;
                this.midlet.notifyDestroyed();
                return;
            }
            // While the runtime reports more than 6291456 bytes (6 MiB) in total, the key press
            // changes nothing and the method returns.
            if (Runtime.getRuntime().totalMemory() > 6291456L) {
                return;
            }
            if (GameView.saveFlags[3] == 0) {
                this.setState((byte)18);
                this.clearKeys();
                this.coverImage = null;
                this.moneyImage1 = null;
                this.moneyImage0 = null;
                this.msgImage = null;
                System.gc();
                this.repaint();
                this.serviceRepaints();
            }
            else {
                this.clearKeys();
                this.setState((byte)4);
                this.coverImage = null;
                this.moneyImage1 = null;
                this.moneyImage0 = null;
                this.msgImage = null;
                System.gc();
            }
            return;
        }
        if (this.coverImage == null) {
            this.coverImage = loadImage("/cover.png");
        }
        if (this.coverImage != null) {
            graphics.drawImage(this.coverImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        if (this.moneyImage0 == null) {
            this.moneyImage0 = loadImage("/money0.png");
            this.moneyImage1 = loadImage("/money1.png");
            this.msgImage = loadImage("/msg.png");
        }
        // The message blinks because it is drawn only on even frames. Its position is centred:
        // (128 - width) >> 1, so a 100 px wide image sits at x = 14.
        if (GameView.frameCounter % 2 == 0) {
            graphics.drawImage(this.msgImage, 128 - this.msgImage.getWidth() >> 1, 160 - this.msgImage.getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
        }
        // The picture at the bottom left shows whether saveFlags[3] has been set.
        if (GameView.saveFlags[3] > 0) {
            graphics.drawImage(this.moneyImage1, 0, 160 - this.moneyImage1.getHeight(), 0);
        }
        else {
            graphics.drawImage(this.moneyImage0, 0, 160 - this.moneyImage0.getHeight(), 0);
        }
    }
    
    // Checks the four parts in order, remembering each one already passed
    public static boolean checkAllFlags() {
        // Parts 1 to 3 are passed to loader.checkPart only while their flag is 0 or less, and a
        // flag is set to 1 once its part passes. A later call therefore resumes at the first part
        // that failed. Part 4 is checked on every call, and only its success sets saveFlags[3]. A
        // failure returns false at once but keeps the flags of parts that passed before it.
        if (GameView.saveFlags[0] <= 0 && !GameView.loader.checkPart(1, true)) {
            return false;
        }
        GameView.saveFlags[0] = 1;
        if (GameView.saveFlags[1] <= 0 && !GameView.loader.checkPart(2, true)) {
            return false;
        }
        GameView.saveFlags[1] = 1;
        if (GameView.saveFlags[2] <= 0 && !GameView.loader.checkPart(3, true)) {
            return false;
        }
        GameView.saveFlags[2] = 1;
        if (GameView.loader.checkPart(4, true)) {
            GameView.saveFlags[0] = 1;
            GameView.saveFlags[1] = 1;
            GameView.saveFlags[2] = 1;
            GameView.saveFlags[3] = 1;
            return true;
        }
        return false;
    }
    
    public final void drawTransition(final Graphics graphics) {
        // The state changes on the frame after the last bars are drawn, so a fade from 10 draws 10
        // frames.
        if (this.fadeStep == 0) {
            this.setState(this.fadeNext);
            return;
        }
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0);
        if ((this.fadePattern & 0x1) == 0x1) {
            for (int i = 0; i < 6; ++i) {
                // Bars are 20 px wide on a 30 px spacing and move 2 px per frame: at fadeStep 10
                // they start at x = 0, 30, ..., 150, and at fadeStep 1 each is 18 px further on.
                graphics.fillRect(30 * i + (10 - this.fadeStep) * 2, 0, 20, 160);
            }
        }
        if ((this.fadePattern >> 1 & 0x1) == 0x1) {
            for (int j = 0; j < 8; ++j) {
                graphics.fillRect(0, 30 * j + (10 - this.fadeStep) * 2, 128, 20);
            }
        }
        --this.fadeStep;
    }
    
    public final void drawRankTable(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        // Key code -7, key code -6 or FIRE returns to the cover menu.
        if (this.isKeyHeld((byte)18) || this.isKeyHeld((byte)17) || this.isKeyHeld((byte)14)) {
            this.setState((byte)4);
            return;
        }
        graphics.setColor(16777215);
        graphics.drawString("\u6e38\u620f\u6392\u884c", 64, 5, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("  \u540d\u6b21   \u59d3\u540d        \u5206\u6570", 0, 17, 0);
        // Only the first five of the six slots are shown, in rows 18 px apart starting at y = 34.
        for (int i = 0; i < 5; ++i) {
            graphics.drawString(String.valueOf(i + 1), 10, 34 + i * 18, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(this.rankNames[i], 35, 34 + i * 18, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(String.valueOf(this.rankScores[i]), 118, 34 + i * 18, Graphics.RIGHT | Graphics.TOP);
        }
    }
    
    // Quicksort of the rank table by score, highest first
    public final void sortRanks(final int low, final int high) {
        // Sorts rankScores[low..high], both ends inclusive, into descending order. Names are
        // swapped together with scores so each pair stays together. The pivot is the score at low,
        // and low must not be greater than high.
        final int pivot = this.rankScores[low];
        int i = low;
        int j = high;
        while (i < j) {
            while (this.rankScores[i] > pivot) {
                ++i;
            }
            while (this.rankScores[j] < pivot) {
                --j;
            }
            if (i <= j) {
                final int swapScore = this.rankScores[i];
                this.rankScores[i] = this.rankScores[j];
                this.rankScores[j] = swapScore;
                final String swapName = this.rankNames[i];
                this.rankNames[i] = this.rankNames[j];
                this.rankNames[j] = swapName;
                ++i;
                --j;
            }
        }
        if (j > low) {
            this.sortRanks(low, j);
        }
        if (i < high) {
            this.sortRanks(i, high);
        }
    }
    
    public final boolean loadRanks() {
        final byte[] record;
        if ((record = GameData.accessRecord(true, null, "rank")) != null) {
            this.rankNames = new String[6];
            this.rankScores = new int[6];
            try {
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                // Only five pairs are read, so the sixth slot stays null and 0, ready for a new
                // entry. A read error returns false, and the constructor then puts in the
                // defaults.
                for (int i = 0; i < this.rankNames.length - 1; ++i) {
                    this.rankNames[i] = dataInputStream.readUTF();
                    this.rankScores[i] = dataInputStream.readInt();
                }
                byteArrayInputStream.close();
                dataInputStream.close();
                return true;
            }
            catch (Exception ex) {
                return false;
            }
        }
        return false;
    }
    
    public final void saveRanks() {
        // Sorting all six and storing the first five drops the lowest score from storage. Example:
        // stored 30000, 20000, 10000, 5000, 2000 plus a new 8000 gives 30000, 20000, 10000, 8000,
        // 5000, and 2000 is dropped. The in-memory arrays still hold all six.
        this.sortRanks(0, this.rankNames.length - 1);
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < this.rankNames.length - 1; ++i) {
                dataOutputStream.writeUTF(this.rankNames[i]);
                dataOutputStream.writeInt(this.rankScores[i]);
            }
            GameData.accessRecord(false, byteArrayOutputStream.toByteArray(), "rank");
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception ex) {}
    }
    
    public final void drawNameEntry(final Graphics graphics) {
        // Input comes first; once the name is confirmed, nameChars is null, so drawing is skipped.
        if (this.handleNameEntry()) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setColor(255, 157, 17);
        graphics.drawString(GameData.getText(21), 0, 5, Graphics.LEFT | Graphics.TOP);
        for (int i = 0; i < 3; ++i) {
            // The letter under nameCursor blinks because it is drawn only on even frames.
            if (i != this.nameCursor || GameView.frameCounter % 2 == 0) {
                graphics.drawChar(this.nameChars[i], 75 + i * 15, 7, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Cell j sits at column j % 7 and row j / 7, at x = 6 + col * 18 and y = 32 + row * 20.
        // Example: j = 9 ('J') is column 2, row 1, drawn at (42, 52).
        for (int j = 0; j < 28; ++j) {
            if (j == this.keyboardCursor) {
                graphics.setColor(16777215);
            }
            switch (j) {
                case 26: {
                    graphics.drawChar('_', 6 + j % 7 * 18, 32 + j / 7 * 20, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                case 27: {
                    graphics.drawString("\u9000\u51fa", -3 + j % 7 * 18, 32 + j / 7 * 20, Graphics.LEFT | Graphics.TOP);
                    break;
                }
                default: {
                    graphics.drawChar((char)(65 + j), 6 + j % 7 * 18, 32 + j / 7 * 20, Graphics.LEFT | Graphics.TOP);
                    break;
                }
            }
            if (j == this.keyboardCursor) {
                graphics.setColor(255, 157, 17);
            }
        }
        graphics.setColor(16776960);
        graphics.drawString("\u9009\u62e9", 12, 152, Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString("\u786e\u5b9a", 116, 152, Graphics.RIGHT | Graphics.BOTTOM);
    }
    
    public final boolean handleNameEntry() {
        if (this.keysPressed == 0) {
            return false;
        }
        boolean changed = false;
        // Key code -6, key code -5 or the 5 key picks the selected cell. A letter or '_' is
        // written at nameCursor, which then moves on but stops at 2, so later picks overwrite the
        // last letter. Cell 27 only moves the cursor back, without erasing.
        if (this.isKeyHeld((byte)17) || this.isKeyHeld((byte)19) || this.isKeyHeld((byte)5)) {
            switch (this.keyboardCursor) {
                case 26: {
                    this.nameChars[this.nameCursor] = '_';
                    if (this.nameCursor < 2) {
                        ++this.nameCursor;
                        break;
                    }
                    break;
                }
                case 27: {
                    if (this.nameCursor > 0) {
                        --this.nameCursor;
                        break;
                    }
                    break;
                }
                default: {
                    this.nameChars[this.nameCursor] = (char)(this.keyboardCursor + 65);
                    if (this.nameCursor < 2) {
                        ++this.nameCursor;
                        break;
                    }
                    break;
                }
            }
        }
        else if (this.isKeyHeld((byte)18)) {
            this.setState((byte)14);
            this.rankNames[this.rankNames.length - 1] = String.valueOf(this.nameChars);
            this.rankScores[this.rankScores.length - 1] = GameView.score;
            this.saveRanks();
            this.nameChars = null;
            changed = true;
        }
        else if (this.isKeyHeld((byte)10)) {
            --this.keyboardCursor;
            if (this.keyboardCursor < 0) {
                this.keyboardCursor = 27;
            }
        }
        else if (this.isKeyHeld((byte)12)) {
            ++this.keyboardCursor;
            if (this.keyboardCursor >= 28) {
                this.keyboardCursor = 0;
            }
        }
        else if (this.isKeyHeld((byte)11)) {
            // UP and DOWN move a whole row of 7 and wrap modulo 28. Example: cell 3 up gives -4 +
            // 28 = 24, and cell 24 down gives 31 - 28 = 3.
            this.keyboardCursor -= 7;
            if (this.keyboardCursor < 0) {
                this.keyboardCursor += 28;
            }
        }
        else if (this.isKeyHeld((byte)13)) {
            this.keyboardCursor += 7;
            if (this.keyboardCursor >= 28) {
                this.keyboardCursor -= 28;
            }
        }
        this.clearKeys();
        return changed;
    }
    
    public final void drawHelp(final Graphics graphics) {
        if (this.handleHelpInput()) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setColor(16777215);
        graphics.drawString("\u786e\u5b9a", 0, 160 - GameView.defaultFont.getHeight(), 0);
        graphics.drawString("\u8fd4\u56de", 96, 160 - GameView.defaultFont.getHeight(), 0);
        graphics.setColor(2817792);
        graphics.setFont(GameView.defaultFont);
        // Draws up to one page of lines from helpScroll, each one font height lower, and stops
        // early at the end of the text.
        for (int i = 0; i < GameView.helpLinesPerPage && i + GameView.helpScroll >= 0; ++i) {
            if (i + GameView.helpScroll >= GameView.helpLines.length) {
                return;
            }
            graphics.drawString(GameView.helpLines[i + GameView.helpScroll], 5, i * GameView.defaultFont.getHeight(), 0);
        }
    }
    
    public final boolean handleHelpInput() {
        if (this.keysPressed == 0) {
            return false;
        }
        boolean changed = false;
        // FIRE, key code -6 or key code -7 leave to the cover menu and reset the scroll, so help
        // opens at the top next time.
        if (this.isKeyHeld((byte)14) || this.isKeyHeld((byte)17) || this.isKeyHeld((byte)18)) {
            this.setState((byte)4);
            changed = true;
            GameView.helpScroll = 0;
        }
        else if (this.isKeyHeld((byte)11)) {
            if (GameView.helpScroll > 0) {
                --GameView.helpScroll;
            }
        }
        else if (this.isKeyHeld((byte)13) && GameView.helpScroll < GameView.helpLines.length - GameView.helpLinesPerPage) {
            ++GameView.helpScroll;
        }
        this.clearKeys();
        return changed;
    }
}
