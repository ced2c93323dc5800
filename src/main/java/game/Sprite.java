package game;

import engine.Animation;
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

    public byte previousAction;

    public Animation sprite;

    public int resourceId;

    public short x;

    public short y;

    public short width;

    public byte frame;

    private boolean hidden;

    private boolean dirty;

    private byte layer = 1;

    protected Rect bounds = new Rect();

    private Rect cachedBounds = new Rect();

    private boolean boundsChanged;

    private int frameOffset;

    public void onUpdate() {}

    public byte getLayer() {
        return this.layer;
    }

    public void setKeyMode(byte layer) {
        this.layer = layer;
    }

    public void loadImage() {
        this.sprite = ImageCache.getCell(this.resourceId);
    }

    public void setBounds(int left, int top, int boundsWidth, int boundsHeight) {
        this.bounds.set(left, top, boundsWidth, boundsHeight);
        this.boundsChanged = true;
    }

    public void setBoundsRect(Rect rect) {
        setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    public void alignX(int idx) {
        if (idx >= 0) {
            setBoundsRect(this.sprite.frameRect.rectAt(idx, 0));
        } else {
            setBoundsRect(this.sprite.frameRect.rectAt(this.sprite.getX(), 0));
        }
    }

    public void snapFrame() {
        Rect frameBounds = this.sprite.frameRect.rectAt(this.sprite.getX());
        frameBounds.inflate(this.sprite.getFrame());
        setBoundsRect(frameBounds);
    }

    public abstract void update();

    public abstract void applyAction(byte m, byte d);

    protected void onStart() {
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

    public void setDirection(byte newAction) {
        setActionAndDirection(newAction, this.direction);
    }

    public void setAction(byte newDirection) {
        setActionAndDirection(this.action, newDirection);
    }

    public byte updateKeyState() {
        return this.direction;
    }

    public void setActionAndDirection(byte newAction, byte newDirection) {
        if ((this.action != newAction) || (this.direction != newDirection)) {
            changeState(newAction, newDirection);
        }
    }

    public void changeState(byte newAction, byte newDirection) {
        this.dirty = true;
        this.previousAction = this.action;
        this.direction = newDirection;
        this.action = newAction;
        applyAction(newAction, newDirection);
    }

    public void onPointerReleased(int newX, int newY) {
        keyMaskAt(newX);
        registerKey(newY);
    }

    public int anyKeyPressed() {
        return this.x;
    }

    public int onStop() {
        return this.y;
    }

    public void keyMaskAt(int newX) {
        if (this.x != newX) {
            storeX(newX);
        }
    }

    public void registerKey(int newY) {
        if (this.y != newY) {
            isActionKey(newY);
        }
    }

    protected void storeX(int newX) {
        this.x = (short) newX;
        if (this.sprite != null) {
            this.sprite.x = newX;
        }
        this.boundsChanged = true;
    }

    protected void isActionKey(int newY) {
        this.y = (short) newY;
        if (this.sprite != null) {
            this.sprite.y = newY;
        }
        this.boundsChanged = true;
    }

    protected void storeXY(int newX, int newY) {
        storeX(newX);
        isActionKey(newY);
    }

    public void advanceIfReady(byte nextAction) {
        if (this.sprite.isFinished()) {
            setDirection(nextAction);
        }
    }

    public boolean isVisible(Camera camera) {
        return init().intersects(camera.toRect());
    }

    public int screenX(Camera camera) {
        return camera.toScreenX(anyKeyPressed());
    }

    public int screenY(Camera camera) {
        return camera.toScreenY(onStop());
    }

    public void moveBy(int dx, int dy) {
        moveX(dx);
        moveY(dy);
    }

    public boolean moveX(int dx) {
        if (dx != 0) {
            keyMaskAt(this.x + dx);
        }
        return false;
    }

    public boolean moveY(int dy) {
        if (dy != 0) {
            registerKey(this.y + dy);
        }
        return false;
    }

    public Rect init() {
        if (this.boundsChanged) {
            this.cachedBounds = new Rect(this.bounds);
            this.cachedBounds.inflate(this.frameOffset);
            this.cachedBounds.moveTo(this.x, this.y);
            this.boundsChanged = false;
        }
        return new Rect(this.cachedBounds);
    }

    public Rect abortLoop() {
        return new Rect(this.bounds);
    }

    public void load(DataInputStream in)
            throws Exception {}

    public void draw(Graphics g, Camera camera) {
        if (this.hidden) {
            return;
        }
        if (this.sprite != null) {
            int i = camera.toScreenX(anyKeyPressed());
            int j = camera.toScreenY(onStop());
            this.sprite.draw(g, i, j);
        }
    }

    public static void updateAll(Vector items) {
        for (int i = items.size() - 1; i >= 0; i--) {
            Sprite current = (Sprite) items.elementAt(i);
            current.update();
            if (current.hidden) {
                items.removeElementAt(i);
            }
        }
    }

    public static void drawAll(Graphics g, Vector items, Camera camera) {
        int i = items.size();
        for (int j = 0; j < i; j++) {
            Sprite current = (Sprite) items.elementAt(j);
            if (current.isVisible(camera)) {
                current.draw(g, camera);
            }
        }
    }

    public void setMirrorA(byte dir) {
        this.frameOffset = (dir == 3 ? 2 : 0);
        this.sprite.setFrameOffset(this.frameOffset);
    }

    public void setMirrorB(byte dir) {
        this.frameOffset = (dir == 4 ? 2 : 0);
        this.sprite.setFrameOffset(this.frameOffset);
    }

    public void setViewTranslated(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean startLoop() {
        return this.hidden;
    }
}
