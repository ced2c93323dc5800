/*
 * Orbiter is a reward orb with two phases. In phase 1 it drifts by a fixed offset for countdown
 * ticks. In phase 2 it flies in a straight line from where it stood to 18 above the player's
 * position over 8 to 10 ticks. On arrival it removes itself, heals the player and adds unscaled
 * experience.
 */
package app.actor;

import app.tilemap.Camera;
import app.ui.GameUtil;
import app.ui.ImageCache;
import game.GameController;

public class Orbiter
        extends game.Sprite {
    /**
     * This table has 17 offsets, and the last one repeats the first. orbitIndex must be in the
     * range 0 to 16. It is never advanced here, so phase 1 applies the same offset on every tick.
     */
    private static final int[][] ORBIT_OFFSETS = new int[][]{{3, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 3}, {-1, 2}, {-2, 2}, {-2, 1}, {-3, 0}, {-2, -1}, {-2, -2}, {-1, -2}, {0, -3}, {1, -2}, {2, -2}, {2, -1}, {3, 0}};
    private int countdown;
    private int orbitIndex;
    private int stepsTotal;
    private int healAmount;
    private int expAmount;
    private int startX;
    private int startY;

    public Orbiter(int index, int countdown, int sequence) {
        this.orbitIndex = index;
        this.countdown = countdown;
        this.sprite = ImageCache.getSprite(1000002);
        this.sprite.setSequence(sequence);
        this.setAction((byte) 1);
    }

    public void setRewards(int heal, int exp) {
        this.healAmount = heal;
        this.expAmount = exp;
    }

    public void update() {
        Player player = GameController.getInstance().cache.player;
        switch (this.getAction()) {
            case 1: {
                --this.countdown;
                if (this.countdown <= 0) {
                    this.setAction((byte) 2);
                    this.startX = this.getX();
                    this.startY = this.getY();
                    this.stepsTotal = GameUtil.randomInt(8, 10);
                    this.countdown = 0;
                }
                // The offset is applied even on the tick that starts phase 2, after startX and
                // startY were taken.
                this.moveBy(ORBIT_OFFSETS[this.orbitIndex][0], ORBIT_OFFSETS[this.orbitIndex][1]);
                break;
            }
            case 2: {
                // fly from the start point to the player over stepsTotal ticks
                ++this.countdown;
                // The target is read again on every tick, so the orb follows a moving player.
                int targetX = player.getX();
                int targetY = player.getY() - 18;
                int deltaX = targetX - this.startX;
                int deltaY = targetY - this.startY;
                if (this.countdown < this.stepsTotal) {
                    // The path is interpolated from the start point. For example, with deltaX 90,
                    // stepsTotal 9 and countdown 3, it moves 90 * 3 / 9 = 30.
                    int stepX = deltaX * this.countdown / this.stepsTotal;
                    int stepY = deltaY * this.countdown / this.stepsTotal;
                    this.setX(this.startX + stepX);
                    this.setY(this.startY + stepY);
                } else {
                    this.moveTo(targetX, targetY);
                }
                if (this.countdown >= this.stepsTotal) {
                    this.setRemoved(true);
                    player.health.add(this.healAmount);
                    player.stats.addExp(this.expAmount, -1);
                }
                break;
            }
        }
    }

    @Override
    public void applyAction(byte action, byte dir) {
    }

    /**
     * Always visible, so the orb is drawn even off camera.
     */
    @Override
    public boolean isVisible(Camera board) {
        return true;
    }
}
