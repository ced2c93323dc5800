package app.actor;

/** One strike: its owner's attack power (column 0 of its attributes) and the strength it adds. */
public class Attack {
    private int damage;

    public Attack(Walker owner, int strength, int agility, int style) {
        damage = owner.attributes.get(0) + strength;
    }

    public int getDamage() {
        return damage;
    }
}
