/**
 * One gun of a unit, built from a row of Sprite.getAnimationTable: the shot type, the damage each
 * shot carries as its Missile type, and the shot speed, scaled by 100 like every other size and
 * speed read from the tables.
 */
public final class Explosion {

    public byte gunType;
    public byte cooldown;
    public short speed;

    public Explosion(int gunType, int cooldown, int speed) {
        this.gunType = (byte) gunType;
        this.cooldown = (byte) cooldown;
        this.speed = (short) (speed * 100);
    }
}
