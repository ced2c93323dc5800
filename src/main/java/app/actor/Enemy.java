/*
 * Enemy runs a small mode machine with four modes. Mode 1 waits at home until the living player
 * comes close, mode 2 chases and attacks, mode 3 walks back to the home point, and mode 4 is set
 * on death. Each update first advances the mode and then resolves the current action: a strike,
 * recovery from a hit, or the death animation. It then counts down the attack cooldown and calls
 * finishUpdate. Per-type numbers come from row type - 1 of GameInfo.stats, so load must run before
 * initialize, which needs type and the home point.
 */
package app.actor;

import app.tilemap.Banner;
import app.tilemap.Camera;
import app.ui.Sprite;
import app.ui.GameUtil;
import app.ui.Handler;
import app.ui.ImageCache;
import app.ui.Rect;
import game.GameController;
import game.GameInfo;
import game.Progress;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Enemy
        extends Walker
        implements Handler {

    /**
     * Squared limits are compared with dx*dx + dy*dy, so no square root is needed. A chase starts
     * only under distance 50 and is dropped only beyond 100, so between the two the current mode
     * holds.
     */
    private static final int MAX_CHASE_DIST_SQ = 50 * 50;
    private static final int MAX_GUARD_DIST_SQ = 100 * 100;

    private short homeX;
    private short homeY;
    private byte mode;
    private byte stance;
    /**
     * Ticks left before the next attack is allowed; it is set from stat column 4 and lowered once
     * per update by cooldownTick.
     */
    private int cooldown;

    public short type;
    public Sprite healthBar;

    /** Reads the id, enemy type, home position, facing and level from the level data. */
    @Override
    public void load(DataInputStream stream) throws Exception {
        id = stream.readShort();
        type = stream.readShort();
        homeX = stream.readShort();
        homeY = stream.readShort();
        stance = stream.readByte();
        setLevel(stream.readByte());
        resourceId = getStat(1);
    }

    public Enemy() {
        kind = 2;
        healthBar = ImageCache.getSprite(100004);
    }

    public void initialize() {
        // Attributes are built from stat column 0, which is why type must already be loaded.
        attributes = new Attributes(this, getStat(0));
        loadImage();
        moveTo(homeX, homeY);
        health.setMax(attributes.get(5));
        health.fill();
        setFacing(stance);
        setMode((byte) 1);
    }

    private int getStat(int column) {
        // type is 1-based. A type of 0 would index row -1 and throw
        // ArrayIndexOutOfBoundsException.
        return GameInfo.stats[type - 1][column];
    }

    /**
     * Action codes not listed here leave the sprite's sequence as it is, but the mirroring for
     * direction is applied in every case.
     */
    public void applyAction(byte action, byte dir) {
        switch (action) {
            case 1:
                this.sprite.setSequence(0);
                break;
            case 2:
                this.sprite.setSequence(1);
                break;
            case 14:
                this.sprite.setSequence(2);
                break;
            case 24:
                this.sprite.setSequence(3);
                break;
            case 25:
                this.sprite.setSequence(4);
                break;
        }
        mirrorIfFacingLeft(dir);
    }

    public void update() {
        if (isRemoved()) {
            return;
        }
        Player player = GameController.getInstance().cache.player;
        switch (mode) {
            case 1: {
                if (canChase()) {
                    setMode((byte) 2);
                }
                break;
            }
            case 2: {
                // The distance check comes first, so a player who has moved away is neither faced
                // nor attacked on this tick.
                if (isPlayerFar()) {
                    setMode((byte) 3);
                    break;
                }
                face(player);
                // An attack needs the player within 25 on x and 10 on y. While the cooldown is
                // still running, the break skips chooseMove, so the enemy waits in place instead
                // of moving.
                if (isInRange(player) && isAligned(player)) {
                    if (cooldown <= 0) {
                        cooldown = getStat(4);
                        setAction((byte) 14);
                    }
                    break;
                }
                chooseMove();
                break;
            }
            case 3: {
                // moveTowards returns true once both axes are within 10 of home, which puts the
                // enemy back to waiting.
                if (moveTowards(homeX, homeY)) {
                    setMode((byte) 1);
                }
                break;
            }
        }
        // This switch runs after the mode switch, so an attack started above is resolved in the
        // same update.
        switch (action) {
            case 14: {
                // Hitbox 0 of the current frame may be null, in which case no strike is made on
                // this tick.
                Rect bounds = sprite.getHitBox(0);
                if (bounds != null) {
                    tryStrike(GameController.getInstance().cache.player, bounds, createAttack(0));
                }
                setNextAction((byte) 1);
                break;
            }
            case 24: {
                // Once the hit animation ends, a living enemy returns to action 1 and is set to
                // chase, even if it was waiting at home before.
                afterAnimation((byte) 1, (byte) 25);
                if (getAction() == 1) {
                    setMode((byte) 2);
                }
                break;
            }
            case 25: {
                // The death animation must finish before the score is added and the enemy is
                // removed. Type 5 also pushes a Banner built with this enemy, whose onEvent
                // restarts the game.
                if (sprite.isFinished()) {
                    Progress.current.score += 100;
                    setRemoved(true);
                    if (type == 5) {
                        GameController.getInstance().screens.push(new Banner(this));
                    }
                }
                break;
            }
        }
        cooldownTick();
        finishUpdate();
    }

    private boolean isAligned(Player player) {
        return Math.abs(y - player.y) <= 10;
    }

    private boolean isInRange(Player player) {
        return Math.abs(x - player.x) <= 25;
    }

    private boolean canChase() {
        return isPlayerNear();
    }

    /**
     * A dead player never triggers a chase. At exactly distance 50, for example dx 30 and dy 40
     * giving 900 + 1600 = 2500, the result is false.
     */
    private boolean isPlayerNear() {
        Player player = GameController.getInstance().cache.player;
        if (player.isAlive()) {
            int dx = Math.abs(player.x - x);
            int dy = Math.abs(player.y - y);
            return dx * dx + dy * dy < MAX_CHASE_DIST_SQ;
        }
        return false;
    }

    private boolean isPlayerFar() {
        Player player = GameController.getInstance().cache.player;
        if (player.isAlive()) {
            int dx = Math.abs(player.x - x);
            int dy = Math.abs(player.y - y);
            return dx * dx + dy * dy > MAX_GUARD_DIST_SQ;
        }
        // A dead player counts as far, so a chasing enemy heads home.
        return true;
    }

    private void cooldownTick() {
        if (cooldown > 0) {
            cooldown--;
        }
    }

    /**
     * y is fixed first, then x. dir changes only on a horizontal step, so a purely vertical step
     * keeps the old facing. The walk state is set when the enemy moved and the idle state when it
     * did not.
     */
    public void chooseMove() {
        int speed = getStat(2);
        Player player = GameController.getInstance().cache.player;
        boolean moved = false;
        byte dir = getDirection();
        if (!isAligned(player)) {
            walkY(getY() <= player.getY() ? speed : -speed);
            moved = true;
        }
        if (!isInRange(player)) {
            if (getX() > player.getX()) {
                walkX(-speed);
                dir = 3;
            } else {
                walkX(speed);
                dir = 4;
            }
            moved = true;
        }
        if (moved) {
            setState((byte) 2, dir);
        } else {
            setState((byte) 1, dir);
        }
    }

    /**
     * Both axes take a step on every call, even when the enemy is already level with the target,
     * so the position can swing by up to speed around home; the 10-unit tolerance lets the trip
     * still end.
     */
    private boolean moveTowards(int tx, int ty) {
        int dir;
        boolean atDestination;
        int speed = getStat(2);
        if (getY() > ty) {
            walkY(-speed);
        } else {
            walkY(speed);
        }
        if (getX() > tx) {
            walkX(-speed);
            dir = 3;
        } else {
            walkX(speed);
            dir = 4;
        }
        setState((byte) 2, (byte) dir);
        atDestination = Math.abs(getX() - tx) < 10 && Math.abs(getY() - ty) < 10;
        return atDestination;
    }

    /**
     * tryStrike checks canAct, so a dead enemy no longer takes hits.
     */
    public boolean canAct() {
        return isAlive();
    }

    public void onHit(Attack attack) {
        int damage = attack.getDamage();
        health.subtract(damage);
        GameController.getInstance().cache.showNumber(-damage, 16711680, getX(), getY() - 40);
        if (isAlive()) {
            restartState((byte) 24, direction);
        } else {
            setAction((byte) 25);
            // Rewards grow with level. For example, level 3 passes 16 and 37 to spawnRewards.
            GameController.getInstance().cache.spawnRewards(getLevel() * 4 + 4, getLevel() * 9 + 10, getX(), getY() - 18);
            // Mode 4 has no case in update, so from here on only the death action is processed.
            setMode((byte) 4);
        }
        GameController.getInstance().cache.spawnEffect(1000001, 0, getX(), getY() - 24, -1, getDirection(), (byte) 3);
    }

    /**
     * Only mode 1 resets the action to idle. Other modes leave the current action running.
     */
    public void setMode(byte mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                setAction((byte) 1);
                break;
        }
    }

    @Override
    public byte getLayer() {
        return 2;
    }

    public boolean isVisible(Camera camera) {
        return sprite.getArea().intersects(camera.toRect());
    }

    /**
     * The bar frame is drawn first and then the fill frame over it, 6 below the sprite's screen
     * origin.
     */
    public void draw(Graphics graphics, Camera camera) {
        super.draw(graphics, camera);
        int cx = screenX(camera);
        int cy = screenY(camera) + 6;
        healthBar.setPosition(cx, cy);
        healthBar.drawFrame(graphics, 3, 0, cx, cy);
        // the health bar fill is clipped to the remaining health
        Rect cell = healthBar.getFrameRect(4);
        // Multiplying before dividing keeps precision. For example, a width of 30 with health 15
        // of 60 gives 450 / 60 = 7 after truncation.
        cell.width = cell.width * health.getValue() / health.getMax();
        // The clip is pushed and popped so the clip used for later drawing is restored.
        GameUtil.pushClip(graphics);
        GameUtil.setClipRect(graphics, cell);
        healthBar.drawFrame(graphics, 4, 0, cx, cy);
        GameUtil.popClip(graphics);
        String name = GameInfo.names[type - 1];
        // Names ending in "null" are not drawn.
        if (!name.endsWith("null")) {
            graphics.setColor(GameInfo.colors[type - 1]);
            graphics.drawString(name, cx, cy + 3, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public void onEvent() {
        GameController.getInstance().restart();
    }

}
