/*
 * LevelCurve tracks experience toward the owner's next level. The bar's maximum for level L is
 * quadCoef*L*L + linearCoef*L + constCoef. Surplus experience carries over into the next bars
 * until the level cap, and the owner is told the number of levels gained once. Only the bar value
 * is saved; readState rebuilds the maximum from the owner's level, so that level must be restored
 * first.
 */
package app.actor;

import app.tilemap.BoundedValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class LevelCurve {
    private Walker owner;
    private BoundedValue bar;
    private int quadCoef;
    private int linearCoef;
    private int constCoef;
    private int levelCap;

    public void setCap(int cap) {
        this.levelCap = cap;
    }

    public LevelCurve(Walker owner) {
        this.quadCoef = 1;
        this.linearCoef = 1;
        this.constCoef = 1;
        this.owner = owner;
        this.bar = new BoundedValue();
        this.resetBar();
    }

    public int getBarMax() {
        return this.bar.getMax();
    }

    public int getBarValue() {
        return this.bar.getValue();
    }

    /**
     * A levelBias of -1 means the experience is used unscaled.
     */
    public void addExp(int exp, int levelBias) {
        if (levelBias != -1) {
            exp = LevelCurve.scaleByLevelDiff(exp, levelBias, this.owner.getLevel());
        }
        this.applyExp(exp);
    }

    private void applyExp(int exp) {
        if (this.owner.getLevel() >= this.levelCap) {
            return;
        }
        int remaining = exp;
        int gains = 0;
        // For example, with curve 10, 10, 20 at level 1 the cap is 40. With the bar at 30 and 25
        // gained, space 10 is not more than 25, so the owner reaches level 2 with 15 left. The new
        // cap is 80, so the bar ends at 15. Filling the bar exactly also levels up.
        while (remaining > 0 && this.owner.getLevel() < this.levelCap) {
            int space = this.getBarMax() - this.getBarValue();
            if (space > remaining) {
                this.bar.add(remaining);
                remaining = 0;
                continue;
            }
            ++gains;
            remaining -= space;
            this.levelUp();
        }
        if (gains > 0) {
            this.owner.onLevelUp(gains);
        }
    }

    private void levelUp() {
        this.owner.setLevel(this.owner.getLevel() + 1);
        this.resetBar();
    }

    private void resetBar() {
        int expCap = this.expForLevel(this.owner.getLevel());
        this.bar.setMax(expCap);
        this.bar.setValue(0);
    }

    /**
     * diff is capped at +10, so the gain is at most doubled. At -10 or below the gain is exactly
     * 1. For example, base 50 with monster level 5 and player level 3 gives 50 * 120 / 100 = 60.
     */
    public static final int scaleByLevelDiff(int base, int monsterLevel, int playerLevel) {
        int diff = monsterLevel - playerLevel;
        if (diff <= -10) {
            return 1;
        }
        if (diff >= 10) {
            diff = 10;
        }
        return base * (100 + diff * 10) / 100;
    }

    public void setCurve(int quad, int linear, int constTerm) {
        this.quadCoef = quad;
        this.linearCoef = linear;
        this.constCoef = constTerm;
        // Only the maximum is rebuilt here, and the bar's value is kept.
        int cap = this.expForLevel(this.owner.getLevel());
        this.bar.setMax(cap);
    }

    private final int expForLevel(int level) {
        return this.quadCoef * level * level + this.linearCoef * level + this.constCoef;
    }

    public void writeState(DataOutputStream s) throws Exception {
        s.writeInt(this.bar.getValue());
    }

    public void readState(DataInputStream s) throws Exception {
        this.resetBar();
        int val = s.readInt();
        this.bar.setValue(val);
    }

}
