/**
 * One gun of a unit, built from a row of Sprite.getGunTable: the shot type, the damage each
 * shot carries, and the shot speed, scaled by 100 like every other size and
 * speed read from the tables.
 */
public final class Explosion {

    public byte gunType;
    public byte damage;
    public short speed;

    public Explosion(int gunType, int damage, int speed) {
        // The cast keeps only the low 8 bits, so a table value above 127 is stored as a negative
        // byte.
        this.gunType = (byte) gunType;
        this.damage = (byte) damage;
        // Scaled by 100, so a table speed of 3 becomes 300; a short holds this only up to a table
        // speed of 327.
        this.speed = (short) (speed * 100);
    }
}
