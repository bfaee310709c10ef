/*
 * Defines a unit that is either an enemy, built from a kind and a resource type, or the type-100
 * unit, built from coordinates, which also resets gun and timer values in GameView. Each unit
 * reads its size, speed, damage, hit points, shot origins and gun rows from Sprite's unit data.
 * Each call to update moves an enemy through the script its kind selects, driven by its own tick
 * counter, fires into GameView.enemyBullets and ends with a contact check against GameView.player.
 * The type-100 unit instead fires into GameView.playerBullets through fireGuns, with the pattern
 * set by GameView.gunLevel through upgradeGuns and setupGuns. Positions, sizes and speeds are kept
 * at 100 times screen units and are divided by 100 only when drawn.
 */
import javax.microedition.lcdui.Graphics;

public final class EnemyUnit extends Sprite {

    /**
     * Hit points from the unit record, plus 20 in hardMode for every type but 100; the constructor
     * derives score from this value.
     */
    public short hp;
    /**
     * Always 1 after loadUnitData, and copied into shots as the unit's shot budget.
     */
    public byte maxShots;
    public byte animFrame;
    /**
     * Shot origin offsets, paired by index with offsetY and stored at 100 times screen units; the
     * offsetIndex arguments of the spawn methods index both arrays.
     */
    public short[] offsetX;
    public short[] offsetY;
    /**
     * Step counter for the kind's script. Kinds 10 to 14 and 21 to 23 start it negative for an
     * entry phase, and several kinds reset it to restart a cycle; as a short, a counter that is
     * never reset wraps to -32768 after 32767.
     */
    public short tick = 0;
    /**
     * Chooses the start position in the first constructor and the movement and fire script in
     * update; a kind with no case there neither moves nor fires, but still takes part in the
     * contact check.
     */
    public byte kind;
    /**
     * Set to 40 only by the coordinate constructor; checkPlayerHit reads the player's shield, and
     * any nonzero value there blocks contact damage to the player.
     */
    public byte shield;
    public int score;
    /**
     * One entry per gun table row. The slot index given to a spawn method chooses the gun type,
     * damage and speed of the shot, and a gunType of -1 in slot 0 stops kinds 0 to 14 from firing.
     */
    public Explosion[] gunSlots;
    /**
     * Shots left for kinds 0 to 9, which decrement it per shot; kinds 10 and above never read it.
     */
    public byte shots;

    /**
     * Places a unit of the given kind at its start position; kinds with no case below never set x
     * or y here and keep tick at 0.
     */
    public EnemyUnit(int kind, byte type) {
        this.kind = (byte) kind;
        // type selects the resource record and must be set before loadUnitData reads it.
        this.type = type;
        this.status = 1;
        loadUnitData();
        // Runs after loadUnitData, so the score includes the hardMode bonus: 50 hit points
        // give 500, or 700 with the bonus.
        this.score = this.hp * 10;
        // loadUnitData always sets maxShots to 1, so every unit starts with one shot. Kinds 0 to
        // 9 therefore fire at most once, because their fire checks need shots above zero.
        this.shots = this.maxShots;
        switch (kind) {
            case 0:
            case 1:
                this.y = -2000;
                // x becomes 100 times randomInRange(40, 98). Units right of 6400 take their
                // velocity from the range -300 to 0 and the rest from 0 to 300, so none drifts
                // away from 6400, while velY stays as the record gave it.
                this.x = GameView.randomInRange(40, 98) * 100;
                if (this.x > 6400) {
                    this.velX = (short) GameView.randomInRange(-300, 0);
                    return;
                } else {
                    this.velX = (short) GameView.randomInRange(0, 300);
                    return;
                }
            case 2:
                this.x = 4000;
                // Starting at minus hitHeight puts the unit one full height above y = 0; kinds 5
                // and 6 start a further 1000 higher.
                this.y = -this.hitHeight;
                return;
            case 3:
                this.x = 8800;
                this.y = -this.hitHeight;
                return;
            case 4:
                this.x = 3500;
                this.y = -this.hitHeight;
                return;
            case 5:
                this.x = 6000;
                this.y = -this.hitHeight - 1000;
                return;
            case 6:
                this.x = 8500;
                this.y = -this.hitHeight - 1000;
                return;
            case 7:
                this.x = 11000;
                this.y = -this.hitHeight;
                return;
            case 8:
                this.x = 4400;
                this.y = -this.hitHeight;
                return;
            case 9:
                this.x = 8400;
                this.y = -this.hitHeight;
                return;
            case 10:
                // tick starts at -20 for these kinds, giving 20 ticks of entry movement before
                // the pattern in update begins at 0.
                this.tick = -20;
                this.x = GameView.randomInRange(40, 98) * 100;
                // The random extra lift of up to 20 times 100 gives kind-10 units different start
                // heights even when their x values match.
                this.y = -this.hitHeight - (GameView.randomInRange(0, 20) * 100);
                return;
            case 11:
                this.tick = -20;
                // Kinds 11 to 14 start at a fixed height and enter horizontally during the
                // negative ticks, 11 and 12 from x = -2000 and 13 and 14 from x = 14800.
                this.x = -2000;
                this.y = 4000;
                return;
            case 12:
                this.tick = -20;
                this.x = -2000;
                this.y = 5000;
                return;
            case 13:
                this.tick = -20;
                this.x = 14800;
                this.y = 3000;
                return;
            case 14:
                this.tick = -20;
                this.x = 14800;
                this.y = 5000;
                return;
            case 21:
                // Kinds 21 to 23 drop 300 per tick during the 20 entry ticks, 6000 in total, so
                // kinds 21 and 22 settle at y = 4000 and kind 23 at 3500.
                this.tick = -20;
                this.x = 6400;
                this.y = -2000;
                return;
            case 22:
                this.tick = -20;
                this.x = 6400;
                this.y = -2000;
                return;
            case 23:
                this.tick = -20;
                this.x = 6400;
                this.y = -2500;
                return;
            default:
                return;
        }
    }

    /**
     * Builds the type-100 unit at the given coordinates scaled by 100, and resets the GameView
     * gun and timer values. gunLevel is 0 before setupGuns runs, so slot 0 is the one configured.
     */
    public EnemyUnit(int sx, int sy) {
        // Coordinates arrive in screen units and are stored times 100, so (64, 150) becomes (6400,
        // 15000).
        this.x = sx * 100;
        this.y = sy * 100;
        // kind stays at its default of 0 in this constructor, and type has to be set before
        // loadUnitData reads the record.
        this.type = 100;
        GameView.gunLevel = 0;
        loadUnitData();
        // Status 5 is not 1, so checkPlayerHit does nothing for this unit.
        this.status = 5;
        // The product is cut to a byte, so hp above 63 wraps: 70 gives 140, which is stored as
        // -116.
        GameView.hpTrail = (byte) (hp * 2);
        GameView.bombs = 3;
        GameView.respawnTimer = 20;
        this.shield = 40;
        GameView.fireCooldown = 0;
        // setupGuns below replaces this with 6, because gunLevel 0 selects its first case.
        GameView.fireInterval = 3;
        this.setupGuns();
    }

    public final void draw(Graphics g, SpriteSheet sheet) {
        // Dividing by 100 turns stored positions into screen units, so x = 6400 paints at 64.
        sheet.paint(g, this.x / 100, this.y / 100);
        switch (this.type) {
            case 100:
            default:
                break;
        }
    }

    /* 从资源数据中读取各种参数 */
    private void loadUnitData() {
        try {
            // Set before the record is read, so the constructor always copies 1 into shots.
            this.maxShots = 1;
            this.animFrame = 0;

            // Record layout for this type: width, height, x and y speed, damage, hit points,
            // then x,y offset pairs for shot origins. Sizes, speeds and offsets are scaled by 100
            // to match positions, while damage and hit points are not. An odd trailing value is
            // dropped by the integer division below.
            int[] data = Sprite.getUnitData(this.type);
            this.hitWidth = (short) (data[0] * 100);
            this.hitHeight = (short) (data[1] * 100);
            this.velX = (short) (data[2] * 100);
            this.velY = (short) (data[3] * 100);
            // With hardMode every unit's damage is raised by 2, and hit points by 20 except for
            // type 100.
            if (GameView.hardMode) {
                this.damage = (byte) (data[4] + 2);
                if (this.type == 100) {
                    this.hp = (short) data[5];
                } else {
                    this.hp = (short) (data[5] + 20);
                }
            } else {
                this.damage = (byte) data[4];
                this.hp = (short) data[5];
            }
            // Ten values give (10 - 6) / 2 = 2 offset pairs. A record of exactly six values gives
            // empty offset arrays, and any spawn call would then throw on offset index 0.
            int len = (data.length - 6) / 2;
            this.offsetX = new short[len];
            this.offsetY = new short[len];
            for (int i = 0; i < len; i++) {
                // Pair i reads data[6 + 2i] and data[7 + 2i], so pair 1 comes from data[8] and
                // data[9].
                this.offsetX[i] = (short) (data[6 + (i * 2)] * 100);
                this.offsetY[i] = (short) (data[7 + (i * 2)] * 100);
            }
            // Runs inside the try, so a failure while building gun slots is caught and reported as
            // well.
            this.loadGunSlots();
        } catch (Exception e) {
            System.out.println("Load unit data error.");
        }
    }

    private void loadGunSlots() {
        // One gun slot per gun table row, each built from the row's first three bytes.
        byte[][] gunTable = Sprite.getGunTable(this.type);
        this.gunSlots = new Explosion[gunTable.length];
        for (int i = 0; i < gunTable.length; i++) {
            // The fire checks in update read gunType from these slots and treat -1 in slot 0 as no
            // gun.
            this.gunSlots[i] = new Explosion(gunTable[i][0], gunTable[i][1], gunTable[i][2]);
        }
    }

    public final void update() {
        // Statuses 0 and 6 mark a unit that neither moves, fires nor collides. Leaving the bounds
        // below sets status 0.
        if (!(this.status == 6 || this.status == 0)) {
            switch (this.kind) {
                case 0:
                case 1:
                    this.x = this.x + this.velX;
                    this.y = this.y + this.velY;
                    // Fires only when nextRandom is a multiple of 10, slot 0 has a gun and shots
                    // remain. Kind 1 passes facing -1 and kind 0 passes 90, and the same
                    // three-part gate recurs for kinds 2 to 9 with their own facings.
                    if (GameView.nextRandom() % 10 == 0 && this.gunSlots[0].gunType != -1 && this.shots > 0) {
                        fireAt(this.kind == 1 ? -1 : 90);
                        this.shots--;
                    }
                    if (isOutside(13)) {
                        this.status = 0;
                    }
                    this.tick++;
                    break;
                case 2:
                case 3:
                    // Descends by velY for ticks 0 to 14. At tick 15 aimAt runs once with 600 and
                    // the player, and from then on each tick adds velX to x and velY plus 200 to
                    // y. tick is never reset for these kinds.
                    if (this.tick < 15) {
                        this.y = this.y + this.velY;
                    } else if (this.tick >= 15) {
                        if (this.tick == 15) {
                            aimAt(600, GameView.player);
                        }
                        this.y = (this.velY + 200) + this.y;
                        this.x = this.x + this.velX;
                    }
                    if (GameView.nextRandom() % 10 == 0 && this.gunSlots[0].gunType != -1 && this.shots > 0) {
                        fireAt(-1);
                        this.shots--;
                    }
                    if (isOutside(13)) {
                        this.status = 0;
                    }
                    this.tick++;
                    break;
                case 4:
                    // Descends for 30 ticks and holds until 50, then moves 10 ticks out and 10
                    // back, so each cycle returns to the same x and y. Past 80 tick resets and
                    // the descent repeats.
                    if (this.tick < 30) {
                        this.y = this.y + this.velY;
                    } else if (this.tick >= 50 && this.tick < 60) {
                        this.x = this.x + this.velX;
                        this.y = this.y - 100;
                    } else if (this.tick >= 60 && this.tick < 70) {
                        this.x = this.x - this.velX;
                        this.y = this.y + 100;
                    } else if (this.tick > 80) {
                        // Tick 81 is set to 0 and the increment below makes it 1, so each later
                        // descent lasts 29 ticks, 1 to 29, rather than 30.
                        this.tick = 0;
                    }
                    if (GameView.nextRandom() % 10 == 0 && this.gunSlots[0].gunType != -1 && this.shots > 0) {
                        fireAt(-1);
                        this.shots--;
                    }
                    if (isOutside(13)) {
                        this.status = 0;
                    }
                    this.tick++;
                    break;
                case 5:
                    // Same shape as kind 4 with y moving 200 per tick, and with a hold at ticks 60
                    // to 69 between the outward and return legs. Tick 91 resets to 0 and then
                    // becomes 1.
                    if (this.tick < 30) {
                        this.y = this.y + this.velY;
                    } else if (this.tick >= 50 && this.tick < 60) {
                        this.x = this.x + this.velX;
                        this.y = this.y - 200;
                    } else if (this.tick >= 70 && this.tick < 80) {
                        this.x = this.x - this.velX;
                        this.y = this.y + 200;
                    } else if (this.tick > 90) {
                        this.tick = 0;
                    }
                    if (GameView.nextRandom() % 10 == 0 && this.gunSlots[0].gunType != -1 && this.shots > 0) {
                        fireAt(90);
                        this.shots--;
                    }
                    if (isOutside(13)) {
                        this.status = 0;
                    }
                    this.tick++;
                    break;
                case 6:
                    // Mirror of kind 5: x moves by minus velX with y plus 200 during ticks 50 to
                    // 59 and back during 70 to 79, so the unit returns to its held position.
                    if (this.tick < 30) {
                        this.y = this.y + this.velY;
                    } else if (this.tick >= 50 && this.tick < 60) {
                        this.x = this.x - this.velX;
                        this.y = this.y + 200;
                    } else if (this.tick >= 70 && this.tick < 80) {
                        this.x = this.x + this.velX;
                        this.y = this.y - 200;
                    }
                    if (this.tick > 90) {
                        this.tick = 0;
                    }
                    if (GameView.nextRandom() % 10 == 0 && this.gunSlots[0].gunType != -1 && this.shots > 0) {
                        fireAt(90);
                        this.shots--;
                    }
                    if (isOutside(13)) {
                        this.status = 0;
                    }
                    this.tick++;
                    break;
                case 7:
                    // Mirror of kind 4 with no hold between the legs: minus velX and y plus 100
                    // during ticks 50 to 59, then reversed during 60 to 69, with a reset after
                    // tick 80.
                    if (this.tick < 30) {
                        this.y = this.y + this.velY;
                    } else if (this.tick >= 50 && this.tick < 60) {
                        this.x = this.x - this.velX;
                        this.y = this.y + 100;
                    } else if (this.tick >= 60 && this.tick < 70) {
                        this.x = this.x + this.velX;
                        this.y = this.y - 100;
                    }
                    if (this.tick > 80) {
                        this.tick = 0;
                    }
                    if (GameView.nextRandom() % 10 == 0 && this.gunSlots[0].gunType != -1 && this.shots > 0) {
                        fireAt(-1);
                        this.shots--;
                    }
                    if (isOutside(13)) {
                        this.status = 0;
                    }
                    this.tick++;
                    break;
                case 8:
                    // Ignores the record speeds. For 50 ticks x gains 200 and y gains 300 per
                    // tick, 10000 and 15000 in total, and afterwards x loses 300 and y gains 200
                    // per tick until isOutside ends the unit.
                    if (this.tick < 50) {
                        this.x = this.x + 200;
                        this.y = this.y + 300;
                    } else {
                        this.x = this.x - 300;
                        this.y = this.y + 200;
                    }
                    if (GameView.nextRandom() % 10 == 0 && this.gunSlots[0].gunType != -1 && this.shots > 0) {
                        fireAt(-1);
                        this.shots--;
                    }
                    // Kinds 8 and 9 pass 4 to isOutside where the other kinds pass 13.
                    if (isOutside(4)) {
                        this.status = 0;
                    }
                    this.tick++;
                    break;
                case 9:
                    // Mirror of kind 8 in x, with the same y movement.
                    if (this.tick < 50) {
                        this.x = this.x - 200;
                        this.y = this.y + 300;
                    } else {
                        this.x = this.x + 300;
                        this.y = this.y + 200;
                    }
                    if (GameView.nextRandom() % 10 == 0 && this.gunSlots[0].gunType != -1 && this.shots > 0) {
                        fireAt(-1);
                        this.shots--;
                    }
                    if (isOutside(4)) {
                        this.status = 0;
                    }
                    this.tick++;
                    break;
                case 10:
                    // During the 20 entry ticks the unit only descends by the record's velY.
                    if (this.tick < 0) {
                        this.y = this.y + this.velY;
                    } else {
                        // Every 10 ticks velX is chosen to head toward the player's x, so the unit
                        // follows the player in 200-per-tick steps and can pass the player by up
                        // to 2000 before it turns.
                        if (this.tick % 10 == 0) {
                            if (this.x < GameView.player.x) {
                                this.velX = 200;
                            } else {
                                this.velX = -200;
                            }
                        }
                        this.x = this.x + this.velX;
                        // Ticks 30–49 and 78–99 fire every 6 ticks. The rest of the 120-tick cycle
                        // fires every 12 ticks, tick 0 included. Only type 7 fires in either
                        // case.
                        if ((this.tick >= 30 && this.tick < 50) || (this.tick >= 78 && this.tick < 100)) {
                            // These checks ignore shots, so kinds 10 to 14 keep firing for as long
                            // as they are active.
                            if (this.tick % 6 == 0 && this.gunSlots[0].gunType != -1) {
                                switch (this.type) {
                                    case 7:
                                        aimShot(0, 1, -1);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (this.tick % 12 == 0 && this.gunSlots[0].gunType != -1) {
                            switch (this.type) {
                                case 7:
                                    // Five shots from offset 0 and slot 0, each slot search
                                    // carrying on from where the previous one stopped.
                                    fireVolley(0, 0, new int[]{120, 60, 30, 90, 150});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // tick wraps to 0 when the increment reaches 120, which gives a 120-tick
                    // cycle after entry.
                    this.tick++;
                    if (this.tick == 120) {
                        this.tick = 0;
                    }
                    break;
                case 11:
                case 12:
                    if (this.tick < 0) {
                        // Entry moves x by velX for 20 ticks, starting from x = -2000.
                        this.x = this.x + this.velX;
                    } else {
                        if (this.tick % 10 == 0) {
                            // Turning is checked only every 10 ticks, so the unit swings past its
                            // limits. Turning left at x = 3400 brings it to 1400 ten ticks later,
                            // which is at most 3000, so it turns right and reaches 3400 again
                            // after ten more ticks. Between the limits velX is left as it was.
                            if (this.x >= 3400) {
                                this.velX = -200;
                            } else if (this.x <= 3000) {
                                this.velX = 200;
                            }
                        }
                        this.x = this.x + this.velX;
                        if ((this.tick >= 30 && this.tick < 50) || (this.tick >= 78 && this.tick < 100)) {
                            if (this.tick % 6 == 0 && this.gunSlots[0].gunType != -1) {
                                switch (this.type) {
                                    case 7:
                                        aimShot(0, 1, -1);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (this.tick % 12 == 0 && this.gunSlots[0].gunType != -1) {
                            switch (this.type) {
                                case 7:
                                    // Same cycle as kind 10, except that the fifth volley angle is
                                    // 0 instead of 150.
                                    fireVolley(0, 0, new int[]{120, 60, 30, 90, 0});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    this.tick++;
                    if (this.tick == 120) {
                        this.tick = 0;
                    }
                    break;
                case 13:
                case 14:
                    if (this.tick < 0) {
                        // Entry subtracts velX for 20 ticks, starting from x = 14800.
                        this.x = this.x - this.velX;
                    } else {
                        if (this.tick % 10 == 0) {
                            // Mirror of the kind 11 and 12 patrol: turning left at 9800 brings the
                            // unit to 7800 ten ticks later, which is at most 9400, so it turns
                            // right and reaches 9800 again.
                            if (this.x <= 9400) {
                                this.velX = 200;
                            } else if (this.x >= 9800) {
                                this.velX = -200;
                            }
                        }
                        this.x = this.x + this.velX;
                        if ((this.tick >= 30 && this.tick < 50) || (this.tick >= 78 && this.tick < 100)) {
                            if (this.tick % 6 == 0 && this.gunSlots[0].gunType != -1) {
                            }
                        } else if (this.tick % 12 == 0 && this.gunSlots[0].gunType != -1) {
                            switch (this.type) {
                                case 7:
                                    // On a multiple of 12 outside the fast windows, type 7 fires a
                                    // single shot at 90 when nextRandom is even and a three-shot
                                    // volley otherwise. The break inside the if leaves the switch,
                                    // so a tick never fires both.
                                    if (GameView.nextRandom() % 2 == 0) {
                                        fireAt(90);
                                        break;
                                    }
                                    fireVolley(0, 0, new int[]{90, 120, 150});
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    this.tick++;
                    if (this.tick == 120) {
                        this.tick = 0;
                    }
                    break;
                case 21:
                    if (this.tick < 0) {
                        this.y = this.y + 300;
                    } else {
                        // The four 20-tick windows starting at 35, 90, 145 and 200 are pauses with
                        // their own fire pattern. Outside them the unit moves 150 per tick right
                        // during 10–34 and 175–199 and left during 65–89 and 120–144. That is 50
                        // ticks each way, 7500 in each direction, so x is back at its start when
                        // tick reaches 220 and resets.
                        if ((this.tick < 35 || this.tick >= 55) && ((this.tick < 90 || this.tick >= 110) && ((this.tick < 145 || this.tick >= 165) && (this.tick < 200 || this.tick >= 220)))) {
                            // While moving, every 12 ticks one angled shot leaves from offset 2 or
                            // offset 3, and every 15 ticks two three-shot volleys leave from
                            // offsets 0 and 1 using slots 3 and 0. Ticks that are multiples of 60,
                            // such as 60 and 180, get both.
                            if (this.tick % 12 == 0) {
                                if (GameView.nextRandom() % 2 == 0) {
                                    aimShot(2, 1, 45);
                                } else {
                                    aimShot(3, 2, 135);
                                }
                            }
                            if (this.tick % 15 == 0) {
                                fireVolley(0, 3, new int[]{120, 150, 180});
                                fireVolley(1, 0, new int[]{60, 30, 0});
                            }
                            if ((this.tick >= 10 && this.tick < 35) || (this.tick >= 175 && this.tick < 200)) {
                                this.x = this.x + 150;
                            } else if ((this.tick >= 65 && this.tick < 90) || (this.tick >= 120 && this.tick < 145)) {
                                this.x = this.x - 150;
                            } else if (this.tick >= 220) {
                                this.tick = 0;
                            }
                        } else if (this.tick % 5 == 0) {
                            aimShot(0, 3, 90);
                            aimShot(1, 0, 90);
                        } else if (this.tick % 12 == 0) {
                            if (GameView.nextRandom() % 2 == 0) {
                                aimShot(2, 1, 45);
                                aimShot(3, 2, 135);
                            } else {
                                aimShot(2, 1, 60);
                                aimShot(3, 2, 120);
                            }
                        }
                    }
                    this.tick++;
                    break;
                case 22:
                    if (this.tick < 0) {
                        this.y = this.y + 300;
                    } else {
                        if ((this.tick < 35 || this.tick >= 55) && ((this.tick < 90 || this.tick >= 110) && ((this.tick < 145 || this.tick >= 165) && (this.tick < 200 || this.tick >= 220)))) {
                            // Six-way volleys come every 20 ticks from offset 0 and every 13 ticks
                            // from offset 1, each using a gun slot drawn from randomInRange(4, 5).
                            if (this.tick % 20 == 0) {
                                fireVolley(0, GameView.randomInRange(4, 5), new int[]{0, 60, 120, 180, 240, 300});
                            }
                            if (this.tick % 13 == 0) {
                                fireVolley(1, GameView.randomInRange(4, 5), new int[]{0, 60, 120, 180, 240, 300});
                            }
                            if ((this.tick >= 10 && this.tick < 35) || (this.tick >= 175 && this.tick < 200)) {
                                this.x = this.x + 150;
                            } else if ((this.tick >= 65 && this.tick < 90) || (this.tick >= 120 && this.tick < 145)) {
                                this.x = this.x - 150;
                            } else if (this.tick >= 240) {
                                this.tick = 0;
                            }
                        } else if (this.tick % 8 == 0) {
                            aimShot(0, 1, 90);
                            aimShot(1, 2, 90);
                        }
                    }
                    this.tick++;
                    break;
                case 23:
                    if (this.tick < 0) {
                        this.y = this.y + 300;
                    } else if ((this.tick >= 35 && this.tick < 55) || ((this.tick >= 90 && this.tick < 110) || ((this.tick >= 145 && this.tick < 165) || (this.tick >= 200 && this.tick < 220)))) {
                        if (this.tick % 8 == 0) {
                            // The innermost call runs first, so shots go out at 60, then 120, then
                            // 90, all from offset 0 and slot 1, and each search starts from the
                            // index the previous one filled.
                            spawnShot(0, 1, 90, spawnShot(0, 1, 120, aimShot(0, 1, 60)));
                        } else if (this.tick % 15 == 0) {
                            // The multiples of 15 inside the windows (45, 90, 105, 150 and 210)
                            // are none of them multiples of 8, so each of them fires this single
                            // slot-0 shot with facing -1.
                            aimShot(0, 0, -1);
                        }
                    } else {
                        if (this.tick % 13 == 0) {
                            fireVolley(0, 1, new int[]{0, 60, 120, 180, 240, 300});
                        }
                        // Outside the windows a shot at 90 goes out every third tick, on top of a
                        // six-way slot-1 volley every 13 ticks.
                        if (this.tick % 3 == 0) {
                            aimShot(0, 0, 90);
                        }
                        if ((this.tick >= 10 && this.tick < 35) || (this.tick >= 175 && this.tick < 200)) {
                            this.x = this.x + 150;
                        } else if ((this.tick >= 65 && this.tick < 90) || (this.tick >= 120 && this.tick < 145)) {
                            this.x = this.x - 150;
                        } else if (this.tick >= 220) {
                            this.tick = 0;
                        }
                    }
                    this.tick++;
                    break;
            }
            // Runs after the move for every active kind, including kinds with no case, so the
            // contact test uses the new position.
            checkPlayerHit();
        }
    }

    // Without angles, shots go out in all eight directions.
    private void fireVolley(int offsetIndex, int slotIndex, int[] angles) {
        // Carries the slot index from one search to the next; a null angles array skips to the
        // fixed eight directions.
        int attempts = 0;
        if (angles != null) {
            for (int i : angles) {
                // Once enemyBullets is full, spawnShot returns its length, and the loop for each
                // later angle does nothing.
                attempts = spawnShot(offsetIndex, slotIndex, i, attempts);
            }
            return;
        }
        // The innermost call runs first, so the eight shots are placed in the order 0, 45, 90 and
        // so on up to 315, each search starting where the previous one stopped.
        spawnShot(offsetIndex, slotIndex, 315, spawnShot(offsetIndex, slotIndex, 270, spawnShot(offsetIndex, slotIndex, 225, spawnShot(offsetIndex, slotIndex, 180, spawnShot(offsetIndex, slotIndex, 135, spawnShot(offsetIndex, slotIndex, 90, spawnShot(offsetIndex, slotIndex, 45, spawnShot(offsetIndex, slotIndex, 0, 0))))))));
    }

    /**
     * Only status 1 units collide, and never against a player in status 0 or 6. One contact can
     * hurt both: the player takes this unit's damage when its shield is 0, and this unit takes
     * the player's damage when bombTimer is 0.
     */
    private void checkPlayerHit() {
        if (this.status == 1) {
            if (GameView.player.status == 0 || GameView.player.status == 6) {
                return;
            }
            if (collidesWith(GameView.player)) {
                if (GameView.player.shield == 0) {
                    GameView.damagePlayer(this.damage);
                }
                if (GameView.bombTimer == 0) {
                    GameView.damageUnit(this, GameView.player.damage);
                }
            }
        }
    }

    /**
     * Raises the ones digit of gunLevel to at most 2 and leaves the tens intact: 0 becomes 1, 11
     * becomes 12, and 12 stays 12.
     */
    public final void upgradeGuns() {
        if (GameView.gunLevel % 10 < 2) {
            GameView.gunLevel++;
        }
        setupGuns();
    }

    private void setupGuns() {
        byte b;

        // Only gunLevel%10 matters. Gun level 1 configures slot 1 and leaves slot 0 as gun level 0
        // set it. Each case also sets fireInterval, and values outside 0–2 return before touching
        // it.
        switch (GameView.gunLevel % 10) {
            case 0:
                this.gunSlots[0].gunType = 0;
                this.gunSlots[0].damage = 20;
                this.gunSlots[0].speed = 1200;
                b = 6;
                break;
            case 1:
                this.gunSlots[1].gunType = 1;
                this.gunSlots[1].damage = 20;
                this.gunSlots[1].speed = 1200;
                b = 7;
                break;
            case 2:
                this.gunSlots[0].gunType = 2;
                this.gunSlots[0].damage = 30;
                this.gunSlots[0].speed = 1200;
                b = 7;
                break;
            default:
                return;
        }
        // Reached only from cases 0 to 2: gun level 0 gives 6, and gun levels 1 and 2 give 7.
        GameView.fireInterval = b;
    }

    public final void fireGuns() {
        // comboCount cycles through 0 to 11: starting from 0, the twelfth call reaches 12 and sets
        // it back to 0.
        GameView.comboCount++;
        if (GameView.comboCount == 12) {
            GameView.comboCount = 0;
        }
        // Level 0 fires one bullet from offset 0 with gun slot 1. Levels 1 and 2 fire two bullets,
        // from offset 2 and then offset 1, with slot 1 or slot 2, so the type-100 record needs at
        // least three offset pairs and three gun rows. Every bullet faces 270.
        switch (GameView.gunLevel % 10) {
            case 0:
                spawnBullet(0, 1, 270, 0);
                return;
            case 1:
                spawnBullet(1, 1, 270, spawnBullet(2, 1, 270, 0));
                return;
            case 2:
                spawnBullet(1, 2, 270, spawnBullet(2, 2, 270, 0));
                return;
            default:
                return;
        }
    }

    /**
     * Same slot search as spawnShot but on GameView.playerBullets, and the returned index lets
     * fireGuns chain a second bullet without rescanning. These missiles get the last flag true and the
     * shot offset subtracted from y, where spawnShot passes false and adds it.
     */
    private int spawnBullet(int offsetIndex, int slotIndex, int facing, int startIndex) {
        int i;
        for (i = startIndex; i < GameView.playerBullets.length; i++) {
            if (GameView.playerBullets[i] == null) {
                GameView.playerBullets[i] = new Missile((this.x + this.offsetX[offsetIndex]), (this.y + this.offsetY[offsetIndex]) - Sprite.getShotOffset(this.gunSlots[slotIndex].gunType), this.gunSlots[slotIndex].gunType, this.gunSlots[slotIndex].damage, this.gunSlots[slotIndex].speed, facing, true);
                // The count rises only when a slot was filled; a full array leaves both the array
                // and the count unchanged and returns playerBullets.length.
                GameView.playerBulletCount++;
                break;
            }
        }
        return i;
    }

    /**
     * Fires from offset 0 with gun slot 0 and searches from index 0; kinds 0 to 9 discard the
     * returned index.
     */
    private int fireAt(int facing) {
        return spawnShot(0, 0, facing, 0);
    }

    /**
     * Like fireAt but with any offset and slot; kind 23 passes its result into spawnShot to chain
     * shots.
     */
    private int aimShot(int offsetIndex, int slotIndex, int facing) {
        return spawnShot(offsetIndex, slotIndex, facing, 0);
    }

    /**
     * Takes the first free slot at or after startIndex in GameView.enemyBullets and returns its
     * index, or enemyBullets.length when none is free. Chained calls pass that result back in, so each search
     * resumes where the last one stopped and a full array is scanned only once per volley.
     */
    private int spawnShot(int offsetIndex, int slotIndex, int facing, int startIndex) {
        int i;
        for (i = startIndex; i < GameView.enemyBullets.length; i++) {
            // A chained search starts at the index the previous call just filled. That entry is
            // now non-null, so it is skipped and the next free entry is taken.
            if (GameView.enemyBullets[i] == null) {
                GameView.enemyBullets[i] = new Missile((this.x + this.offsetX[offsetIndex]), (this.y + this.offsetY[offsetIndex]) + Sprite.getShotOffset(this.gunSlots[slotIndex].gunType), this.gunSlots[slotIndex].gunType, this.gunSlots[slotIndex].damage, this.gunSlots[slotIndex].speed, facing, false);
                // Counted only when a shot was actually placed.
                GameView.enemyBulletCount++;
                break;
            }
        }
        return i;
    }
}
