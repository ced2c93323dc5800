package app.actor;

import game.GameInfo;

/**
 * The values of a walker of one type (1: the player, 2-5: the enemies' attribute types): the type's row of
 * GameInfo.baseAttributes, plus its row of GameInfo.attributeGrowth for each level. Column 0 is the attack power, 5 the health.
 */
public class Attributes {
    private Walker owner;
    private int type;
    private int[] base;
    private int[] values;

    public Attributes(Walker owner, int type) {
        this.owner = owner;
        this.type = type;
        recalculate();
        refresh();
    }

    /** Works the base values out for the owner's level. */
    public void recalculate() {
        // type is 1-based: type 1 reads row 0.
        int[] start = GameInfo.baseAttributes[type - 1];
        int[] growth = GameInfo.attributeGrowth[type - 1];
        base = new int[start.length];
        for (int i = 0; i < base.length; i++) {
            // Level 0 gives the start values. For example, start 10 with growth 2 gives 16 at
            // level 3.
            base[i] = start[i] + growth[i] * owner.getLevel();
        }
    }

    /** Makes the base values the current ones. */
    public void refresh() {
        // values shares the base array. After recalculate() it keeps the old values until
        // refresh() is called.
        values = base;
    }

    public int get(int i) {
        return values[i];
    }
}
