/*
 * Walker is the base for creatures. It holds health, level and attributes, tile-collision
 * movement, melee strike helpers, and a busy timer that can flicker the sprite. walkX and walkY
 * check the tiles the moved bounds would enter and, if one is blocked, snap next to it instead.
 * moveX and moveY keep the centre inside the map. Subclasses override canAct, onHit and onLevelUp.
 */
package app.actor;

import app.tilemap.BoundedValue;
import app.tilemap.TileMap;
import app.ui.Rect;
import game.GameController;

import java.util.Vector;

public abstract class Walker
        extends game.Sprite {
    private boolean busy;
    private byte busyTicks;
    private int level;
    public BoundedValue health = new BoundedValue();
    public Attributes attributes;

    public boolean isAlive() {
        return health.getValue() > 0;
    }

    public Attack createAttack(int style) {
        int strength = attributes.get(1);
        int agility = attributes.get(2);
        return new Attack(this, strength, agility, style);
    }

    public void face(game.Sprite target) {
        // Direction 3 faces toward smaller x and 4 toward larger x. An equal x faces 3.
        setFacing(x >= target.x ? (byte) 3 : (byte) 4);
    }

    /** Moves along x, stopping next to the first blocked tile column. */
    public boolean walkX(int dx) {
        if (dx == 0) {
            return false;
        }
        Rect rect = getBounds();
        rect.translate(dx, 0);
        TileMap map = GameController.getInstance().cache.map;
        Rect bounds = getRect();
        int col;
        int row;
        // This covers the rows spanned by the moved bounds, first and last included.
        int firstRow = map.rowAt(rect.y);
        int lastRow = map.rowAt(rect.y + rect.height);
        if (dx > 0) {
            // Only the leading-edge column is tested, so a step wider than one tile can pass over
            // a blocked column.
            col = map.colAt(rect.x + rect.width);
            boolean clear = true;
            row = firstRow;
            while (row <= lastRow) {
                if (!isClear(col, row, map)) {
                    clear = false;
                    break;
                }
                ++row;
            }
            if (clear) {
                return moveX(dx);
            }
            // A blocked move snaps the right edge to 1 before the blocked column's left pixel and
            // returns true.
            moveX(map.colX(col) - (bounds.x + bounds.width) - 1 - getX());
        } else {
            col = map.colAt(rect.x);
            boolean clear = true;
            row = firstRow;
            while (row <= lastRow) {
                if (!isClear(col, row, map)) {
                    clear = false;
                    break;
                }
                ++row;
            }
            if (clear) {
                return moveX(dx);
            }
            // When moving left, the snap puts the left edge just past the blocked column's right
            // side.
            moveX(map.colX(col + 1) - bounds.x + 1 - getX());
        }
        return true;
    }

    /** Moves along y, stopping next to the first blocked tile row. */
    public boolean walkY(int dy) {
        if (dy == 0) {
            return false;
        }
        TileMap map = GameController.getInstance().cache.map;
        Rect rect = getBounds();
        rect.translate(0, dy);
        Rect bounds = getRect();
        int firstCol = map.colAt(rect.x);
        int lastCol = map.colAt(rect.x + rect.width);
        int row;
        if (dy > 0) {
            row = map.rowAt(rect.y + rect.height);
            boolean clear = true;
            int col = firstCol;
            while (col <= lastCol) {
                if (!isClear(col, row, map)) {
                    clear = false;
                    break;
                }
                ++col;
            }
            if (clear) {
                return moveY(dy);
            }
            // When moving down, the bottom edge snaps to 1 above the blocked row.
            moveY(map.rowY(row) - (bounds.y + bounds.height) - 1 - getY());
        } else {
            row = map.rowAt(rect.y);
            boolean clear = true;
            int col = firstCol;
            while (col <= lastCol) {
                if (!isClear(col, row, map)) {
                    clear = false;
                    break;
                }
                ++col;
            }
            if (clear) {
                return moveY(dy);
            }
            moveY(map.rowY(row + 1) - bounds.y + 1 - getY());
        }
        return true;
    }

    private boolean isClear(int col, int row, TileMap map) {
        // Only tile value 0 is passable.
        return map.tileAt(col, row) == 0;
    }

    public boolean moveX(int dx) {
        return dx == 0 ? false : clampX(dx, 0, GameController.getInstance().cache.map.pixelWidth);
    }

    public boolean moveY(int dy) {
        if (dy == 0) {
            return false;
        }
        return clampY(dy, 0, GameController.getInstance().cache.map.pixelHeight);
    }

    protected boolean clampX(int dx, int min, int max) {
        boolean clamped = false;
        // The centre is kept at least half the size inside the range. For example, width 20 on a
        // 320-wide map allows 10 to 310, so x 305 moved by +10 becomes 310 and returns true. A
        // position already outside the range is moved without clamping.
        int halfRange = getBounds().width >> 1;
        min += halfRange;
        max -= halfRange;
        int oldX = getX();
        int newX = oldX + dx;
        if (oldX >= min && oldX <= max) {
            if (newX < min) {
                newX = min;
                clamped = true;
            } else if (newX > max) {
                newX = max;
                clamped = true;
            }
        }
        setX(newX);
        return clamped;
    }

    protected boolean clampY(int dy, int min, int max) {
        boolean clamped = false;
        int halfRange = getBounds().height >> 1;
        min += halfRange;
        max -= halfRange;
        int oldY = getY();
        int newY = oldY + dy;
        if (oldY >= min && oldY <= max) {
            if (newY < min) {
                newY = min;
                clamped = true;
            } else if (newY > max) {
                newY = max;
                clamped = true;
            }
        }
        setY(newY);
        return clamped;
    }

    /**
     * Nothing happens until the current animation finishes.
     */
    protected void afterAnimation(byte alive, byte dead) {
        if (sprite.isFinished()) {
            if (isAlive()) {
                setAction(alive);
                return;
            }
            setAction(dead);
        }
    }

    public boolean tryStrike(Walker target, Rect rect, Attack attack) {
        if (!target.canAct() || !rect.intersects(target.getBounds())) {
            return false;
        }
        target.onHit(attack);
        return true;
    }

    public boolean canAct() {
        return true;
    }

    /**
     * The size is read once, so targets added during the loop are not tested. Every element is
     * cast to Walker.
     */
    public boolean strikeAll(Vector targets, Rect rect, Attack attack, boolean firstOnly) {
        boolean hit = false;
        int count = targets.size();
        int index = 0;
        while (index < count) {
            Walker target = (Walker) targets.elementAt(index);
            if (tryStrike(target, rect, attack)) {
                hit = true;
                if (firstOnly) break;
            }
            ++index;
        }
        return hit;
    }

    public void onHit(Attack attack) {
    }

    public void startBusy(int ticks) {
        busy = true;
        busyTicks = (byte) ticks;
    }

    public void clearBusy() {
        busy = false;
        busyTicks = 0;
        if (sprite != null) {
            sprite.visible = true;
        }
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * While busy, the sprite shows on even ticks. The count runs down to -1 before busy is
     * cleared, so startBusy(20) lasts 21 ticks.
     */
    protected void tickBusy(boolean flicker) {
        if (busy) {
            if (flicker) {
                boolean visible = busyTicks % 2 == 0;
                if (sprite != null) {
                    sprite.visible = visible;
                }
            }
            --busyTicks;
            if (busyTicks < 0) {
                clearBusy();
            }
        }
    }

    public int[] getFrames() {
        return null;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void onLevelUp(int levels) {
    }

}
