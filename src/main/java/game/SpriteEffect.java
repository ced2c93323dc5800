/*
 * Short-lived effects in three types, chosen by factory method. Type 1 plays an animation at a
 * fixed world position. Type 2 draws an animation offset from an anchor sprite's screen position.
 * Type 3 is text that rises for a few frames and then removes itself. isVisible always returns
 * true, so drawAll never culls these effects.
 */
package game;

import app.tilemap.Camera;

import javax.microedition.lcdui.Graphics;

public class SpriteEffect extends Sprite {
    private byte type;

    /**
     * For types 1 and 2, a negative value means live until the animation finishes, and otherwise
     * it counts down the remaining updates. For type 3 it indexes riseOffsets.
     */
    private int counter;

    private Sprite anchor;

    private String text;

    private int color;

    public static SpriteEffect createTimed(int resourceId, int action, int x, int y, int counter, byte dir) {
        SpriteEffect effect = new SpriteEffect((byte) 1);
        effect.resourceId = resourceId;
        effect.counter = counter;
        // The image is loaded before storeXY and restartState, so the animation gets the position
        // and applyAction has a sprite to configure.
        effect.loadImage();
        effect.storeXY(x, y);
        effect.restartState((byte) action, dir);
        return effect;
    }

    public static SpriteEffect createFollower(Sprite anchor, int resourceId, int action, int offsetX, int offsetY, int counter) {
        SpriteEffect effect = new SpriteEffect((byte) 2);
        effect.resourceId = resourceId;
        effect.loadImage();
        effect.counter = counter;
        effect.anchor = anchor;
        // x and y hold the offset from the anchor, not a world position. Direction 4 leaves the
        // image unmirrored.
        effect.storeXY(offsetX, offsetY);
        effect.restartState((byte) action, (byte) 4);
        return effect;
    }

    public static SpriteEffect createText(String text, int color, int x, int y) {
        SpriteEffect effect = new SpriteEffect((byte) 3);
        effect.text = text;
        effect.color = color;
        // No image is loaded, so the sprite stays null and moveTo only sets the coordinates.
        effect.counter = 0;
        effect.moveTo(x, y);
        return effect;
    }

    private SpriteEffect(byte type) {
        this.type = type;
    }

    public void update() {
        switch (this.type) {
            case 1:
            case 2:
                if (this.counter < 0) {
                    if (this.sprite.isFinished()) {
                        setRemoved(true);
                    }
                }
                else {
                    // A counter of 3 leaves 2, 1 and then 0, so the effect is removed on its third
                    // update. A counter of 0 or 1 is removed on the first update.
                    this.counter--;
                    if (this.counter <= 0) {
                        setRemoved(true);
                    }
                }
                // The animation still advances on the update that marks the effect removed.
                finishUpdate();
                return;
            case 3:
                advanceFrame();
                return;
        }
    }

    /**
     * Adds up to an 11-pixel rise over seven updates, and the eighth update removes the text.
     */
    private static final byte[] riseOffsets = {-2, -2, -2, -2, -1, -1, -1};

    public void draw(Graphics g, Camera cam) {
        switch (this.type) {
            case 1:
                if (this.sprite != null) {
                    this.sprite.draw(g, screenX(cam), screenY(cam));
                }
                return;
            case 2:
                if (this.sprite != null) {
                    this.sprite.draw(g, this.anchor.screenX(cam) + getX(), this.anchor.screenY(cam) + getY());
                }
                return;
            case 3:
                drawText(g, cam);
                return;
        }
    }

    public boolean isVisible(Camera cam) {
        return true;
    }

    public void applyAction(byte action, byte dir) {
        if (this.sprite != null) {
            this.sprite.setSequence(action);
            mirrorIfFacingLeft(dir);
        }
    }

    private void advanceFrame() {
        if (this.counter >= riseOffsets.length) {
            setRemoved(true);
            return;
        }
        moveY(riseOffsets[this.counter]);
        this.counter++;
    }

    private void drawText(Graphics g, Camera cam) {
        g.setColor(this.color);
        // The text is anchored at its bottom centre on the converted position.
        g.drawString(this.text, screenX(cam), screenY(cam), Graphics.HCENTER | Graphics.BOTTOM);
    }
}
