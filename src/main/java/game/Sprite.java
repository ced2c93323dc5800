/*
 * Abstract base for map objects, each wrapping an app.ui.Sprite animation. Subclasses supply
 * update and applyAction. setState and restartState record the action and direction, call
 * applyAction, and mark the sprite dirty so the next finishUpdate skips one animation step. Moves
 * and setBounds flag boundsChanged, and getBounds rebuilds the world-space rectangle lazily.
 * updateAll and drawAll walk a Vector, removing sprites flagged as removed right after their
 * update.
 */
package game;

import app.ui.ImageCache;
import app.ui.Rect;
import app.tilemap.Camera;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public static byte defaultKind = 2;

    public byte action;

    public byte direction;

    /**
     * Holds the action that was current before the last restartState.
     */
    public byte previousAction;

    public app.ui.Sprite sprite;

    public int resourceId;

    /**
     * x and y are shorts, so the setters truncate any value to 16 bits.
     */
    public short x;

    public short y;

    public short id;

    public byte kind;

    /**
     * Hides the sprite in draw and makes updateAll drop it from its Vector.
     */
    private boolean removed;

    /**
     * Set by restartState and consumed by finishUpdate, which then skips exactly one animation
     * advance.
     */
    private boolean dirty;

    private byte layer = 1;

    /**
     * Collision rectangle relative to the sprite's position, kept untransformed.
     */
    protected Rect bounds = new Rect();

    /**
     * World-space copy of bounds, rebuilt only when boundsChanged is set.
     */
    private Rect cachedBounds = new Rect();

    private boolean boundsChanged;

    /**
     * The lcdui Sprite transform currently applied to the animation and to the bounds.
     */
    private int transform;

    public void onUpdate() {}

    public byte getLayer() {
        return this.layer;
    }

    public void setLayer(byte layer) {
        this.layer = layer;
    }

    public void loadImage() {
        this.sprite = ImageCache.getSprite(this.resourceId);
    }

    public void setBounds(int left, int top, int boundsWidth, int boundsHeight) {
        this.bounds.set(left, top, boundsWidth, boundsHeight);
        this.boundsChanged = true;
    }

    public void setBoundsRect(Rect rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * A negative index means the frame currently shown. Sub-frame 0 of the chosen frame supplies
     * the rectangle.
     */
    public void setBoundsToFrame(int idx) {
        if (idx >= 0) {
            setBoundsRect(this.sprite.data.getSubFrame(idx, 0));
        } else {
            setBoundsRect(this.sprite.data.getSubFrame(this.sprite.getFrame(), 0));
        }
    }

    public void snapFrame() {
        // The frame's rectangle gets the current transform before it becomes the bounds.
        Rect frameBounds = this.sprite.data.getBounds(this.sprite.getFrame());
        frameBounds.applyTransform(this.transform);
        setBoundsRect(frameBounds);
    }

    public abstract void update();

    public abstract void applyAction(byte action, byte dir);

    /**
     * Subclasses call this at the end of update. It advances the animation unless the action
     * changed since the last call.
     */
    protected void finishUpdate() {
        if (this.dirty) {
            this.dirty = false;
            return;
        }
        if (this.sprite != null) {
            this.sprite.update();
        }
    }

    public byte getAction() {
        return this.action;
    }

    public void setAction(byte newAction) {
        setState(newAction, this.direction);
    }

    public void setFacing(byte newDirection) {
        setState(this.action, newDirection);
    }

    public byte getDirection() {
        return this.direction;
    }

    /**
     * Does nothing when both values are unchanged. restartState applies them even when they are
     * equal.
     */
    public void setState(byte newAction, byte newDirection) {
        if ((this.action != newAction) || (this.direction != newDirection)) {
            restartState(newAction, newDirection);
        }
    }

    public void restartState(byte newAction, byte newDirection) {
        this.dirty = true;
        this.previousAction = this.action;
        this.direction = newDirection;
        this.action = newAction;
        applyAction(newAction, newDirection);
    }

    public void moveTo(int newX, int newY) {
        setX(newX);
        setY(newY);
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public void setX(int newX) {
        // A position is stored only when it changes, so an unchanged value does not invalidate the
        // cached bounds.
        if (this.x != newX) {
            storeX(newX);
        }
    }

    public void setY(int newY) {
        if (this.y != newY) {
            storeY(newY);
        }
    }

    /**
     * Keeps the animation sprite's position in step with this object and invalidates the cached
     * bounds.
     */
    protected void storeX(int newX) {
        this.x = (short) newX;
        if (this.sprite != null) {
            this.sprite.x = newX;
        }
        this.boundsChanged = true;
    }

    protected void storeY(int newY) {
        this.y = (short) newY;
        if (this.sprite != null) {
            this.sprite.y = newY;
        }
        this.boundsChanged = true;
    }

    protected void storeXY(int newX, int newY) {
        storeX(newX);
        storeY(newY);
    }

    /**
     * Switches action only once the current animation reports it has finished.
     */
    public void setNextAction(byte nextAction) {
        if (this.sprite.isFinished()) {
            setAction(nextAction);
        }
    }

    /**
     * Compares the world-space bounds with the camera's rectangle.
     */
    public boolean isVisible(Camera camera) {
        return getBounds().intersects(camera.toRect());
    }

    public int screenX(Camera camera) {
        return camera.toScreenX(getX());
    }

    public int screenY(Camera camera) {
        return camera.toScreenY(getY());
    }

    public void moveBy(int dx, int dy) {
        moveX(dx);
        moveY(dy);
    }

    /**
     * In this class it returns false whatever the move.
     */
    public boolean moveX(int dx) {
        if (dx != 0) {
            setX(this.x + dx);
        }
        return false;
    }

    public boolean moveY(int dy) {
        if (dy != 0) {
            setY(this.y + dy);
        }
        return false;
    }

    /**
     * Hands back a copy, so callers can change it without touching the cache.
     */
    public Rect getBounds() {
        if (this.boundsChanged) {
            this.cachedBounds = new Rect(this.bounds);
            this.cachedBounds.applyTransform(this.transform);
            this.cachedBounds.moveTo(this.x, this.y);
            this.boundsChanged = false;
        }
        return new Rect(this.cachedBounds);
    }

    public Rect getRect() {
        return new Rect(this.bounds);
    }

    public void load(DataInputStream in)
            throws Exception {}

    /**
     * Removed sprites are skipped. Otherwise the animation is drawn at the camera-converted
     * position.
     */
    public void draw(Graphics g, Camera camera) {
        if (this.removed) {
            return;
        }
        if (this.sprite != null) {
            int i = camera.toScreenX(getX());
            int j = camera.toScreenY(getY());
            this.sprite.draw(g, i, j);
        }
    }

    public static void updateAll(Vector items) {
        // Walks from the end so removing index i never shifts an element that has not been visited
        // yet.
        for (int i = items.size() - 1; i >= 0; i--) {
            Sprite current = (Sprite) items.elementAt(i);
            current.update();
            if (current.removed) {
                items.removeElementAt(i);
            }
        }
    }

    public static void drawAll(Graphics g, Vector items, Camera camera) {
        int i = items.size();
        // Later elements are drawn over earlier ones, and sprites outside the camera are skipped.
        for (int j = 0; j < i; j++) {
            Sprite current = (Sprite) items.elementAt(j);
            if (current.isVisible(camera)) {
                current.draw(g, camera);
            }
        }
    }

    /**
     * Mirrors only for direction 3, and needs a non-null sprite. mirrorIfFacingRight below does
     * the same for direction 4.
     */
    public void mirrorIfFacingLeft(byte dir) {
        this.transform = (dir == 3 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE);
        this.sprite.setTransform(this.transform);
    }

    public void mirrorIfFacingRight(byte dir) {
        this.transform = (dir == 4 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE);
        this.sprite.setTransform(this.transform);
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isRemoved() {
        return this.removed;
    }
}
