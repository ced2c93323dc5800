/*
 * Player is steered by key masks through action codes: 1 is idle, 2 is moving, 14 to 16 are a
 * three-step attack combo, 24 is a hit and 25 is death. Each update runs the handler for the
 * current action, runs the hit-flicker timer while alive, then calls finishUpdate. Levels come
 * from a LevelCurve with curve 10, 10, 20 and a cap of 10. writeState and resumeState use the same
 * order: level byte, bar int, health short. loadKeyMasks must run before input is read, because
 * the masks start at 0.
 */
package app.actor;

import app.ui.GameScreen;
import app.ui.Rect;
import game.GameController;
import game.MenuScreen;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Player
        extends Walker {
    /**
     * These masks are static, so they are shared by every Player.
     */
    public static long keyLeft;
    public static long keyRight;
    public static long keyUp;
    public static long keyDown;
    public static long keyAttack;
    public static long keyAction;
    public LevelCurve stats;
    private int spawnIndex;
    private boolean attackFlag;
    /**
     * runStep is used once the action is 2. walkStep is used for the first step taken from idle.
     */
    private int runStep = 5;
    private int walkStep = 3;
    private boolean attackHeld;

    public void load(DataInputStream stream) throws Exception {
        spawnIndex = stream.readShort();
    }

    public Player() {
        kind = 1;
        attributes = new Attributes(this, 1);
        stats = new LevelCurve(this);
        // The constructor's reset used curve 1, 1, 1. This call rebuilds the maximum with the real
        // curve, giving 20 at the default level 0.
        stats.setCurve(10, 10, 20);
        stats.setCap(10);
        health.setMax(attributes.get(5));
        health.fill();
    }

    public void initialize() {
        resourceId = 600001;
        loadImage();
        setBoundsToFrame(0);
        setAction((byte) 1);
        // respawnAt treats -1 as a request for the spawnIndex read in load.
        respawnAt(GameController.getInstance().cache.spawnPoint);
        attributes.refresh();
        health.setMax(attributes.get(5));
        health.fill();
    }

    public void applyAction(byte action, byte dir) {
        switch (action) {
            case 1:
                sprite.setSequence(0);
                break;
            case 2:
                sprite.setSequence(1);
                break;
            case 7:
                sprite.setSequence(9);
                break;
            case 14:
                // Each combo step clears the flags, so chaining needs the key held again during
                // that step.
                resetFlags();
                sprite.setSequence(2);
                break;
            case 15:
                resetFlags();
                sprite.setSequence(3);
                break;
            case 16:
                resetFlags();
                sprite.setSequence(4);
                break;
            case 24:
                sprite.setSequence(5);
                break;
            case 25:
                sprite.setSequence(6);
                // Clearing busy on death restores sprite visibility if the hit flicker left it
                // hidden.
                clearBusy();
                break;
            case 27:
                sprite.setSequence(8);
                break;
        }
        mirrorIfFacingLeft(dir);
    }

    public void update() {
        switch (action) {
            case 1: {
                handleIdleKeys();
                break;
            }
            case 2: {
                handleMoveKeys();
                break;
            }
            case 14:
            case 15:
            case 16: {
                handleAttackKeys();
                break;
            }
            case 24: {
                afterAnimation((byte) 1, (byte) 25);
                break;
            }
            case 25: {
                if (sprite.isFinished()) {
                    setRemoved(true);
                    GameController.getInstance().screens.push(new MenuScreen(MenuScreen.MODE_CONTINUE));
                }
                break;
            }
        }
        if (isAlive()) {
            tickBusy(true);
        }
        finishUpdate();
    }

    /**
     * Attack takes priority over movement. Vertical keys set action 2 without changing direction.
     * A horizontal press moves by walkStep here and by runStep on later ticks, since the action
     * becomes 2.
     */
    private void handleIdleKeys() {
        if (GameScreen.isKeyHeld(keyAttack)) {
            setAction((byte) 14);
            return;
        }
        if (GameScreen.isKeyHeld(keyLeft)) {
            setState((byte) 2, (byte) 3);
            walkX(-walkStep);
        } else if (GameScreen.isKeyHeld(keyRight)) {
            setState((byte) 2, (byte) 4);
            walkX(walkStep);
        }
        if (GameScreen.isKeyHeld(keyUp)) {
            setAction((byte) 2);
            walkY(-walkStep);
        } else if (GameScreen.isKeyHeld(keyDown)) {
            setAction((byte) 2);
            walkY(walkStep);
        }
    }

    /**
     * Only one axis moves per tick, checked in the order left, right, down, up. With no key held
     * the player returns to idle.
     */
    private void handleMoveKeys() {
        if (GameScreen.isKeyHeld(keyAttack)) {
            setAction((byte) 14);
            return;
        }
        if (GameScreen.isKeyHeld(keyLeft)) {
            setState((byte) 2, (byte) 3);
            walkX(-runStep);
        } else if (GameScreen.isKeyHeld(keyRight)) {
            setState((byte) 2, (byte) 4);
            walkX(runStep);
        } else if (GameScreen.isKeyHeld(keyDown)) {
            walkY(runStep);
            setAction((byte) 2);
        } else if (GameScreen.isKeyHeld(keyUp)) {
            walkY(-runStep);
            setAction((byte) 2);
        } else {
            setState((byte) 1, direction);
        }
    }

    private void resetFlags() {
        attackFlag = false;
        attackHeld = false;
    }

    /**
     * attackFlag latches if the key is held on any tick of the step. When the animation ends, 14
     * chains to 15 and 15 to 16, while 16 or an unlatched step returns to idle.
     */
    private void handleAttackKeys() {
        boolean struck = checkAttack();
        if (struck) {
            attackHeld = true;
        }
        if (GameScreen.isKeyHeld(keyAttack)) {
            attackFlag = true;
        }
        if (sprite.isFinished()) {
            // a held attack key chains the next step of the combo
            if (attackFlag) {
                if (action == 14) {
                    setState((byte) 15, direction);
                    return;
                }
                if (action == 15) {
                    setState((byte) 16, direction);
                    return;
                }
            }
            setState((byte) 1, direction);
        }
    }

    /**
     * Only actions 7 and 14 to 16 strike. Every walker in range is tested, since firstOnly is
     * false.
     */
    private boolean checkAttack() {
        switch (action) {
            case 7:
            case 14:
            case 15:
            case 16: {
                Rect bounds = sprite.getHitBox(0);
                if (bounds != null) {
                    return strikeAll(GameController.getInstance().cache.walkers, bounds, createAttack(0), false);
                }
                return false;
            }
        }
        return false;
    }

    public boolean canAct() {
        // canAct is false while busy, so tryStrike skips the player during the 20-tick recovery
        // after a hit.
        if (isAlive() && !isBusy() && action != 7) {
            return true;
        }
        return false;
    }

    public void onHit(Attack attack) {
        int damage = attack.getDamage();
        health.subtract(damage);
        if (isAlive()) {
            startBusy(20);
            GameController.vibrate(500);
            restartState((byte) 24, direction);
        } else {
            setAction((byte) 25);
        }
    }

    public void respawnAt(int index) {
        int target = index;
        if (index == -1) {
            target = spawnIndex;
        }
        // The entity found with code 55 supplies both the position and the facing.
        game.Sprite pos = GameController.getInstance().cache.findEntity((byte) 55, target);
        moveTo(pos.x, pos.y);
        setState((byte) 1, pos.direction);
    }

    public void onLevelUp(int levels) {
        GameController.getInstance().cache.attachEffect(this, 1000003, 0, 0, 0, -1, (byte) 3);
        attributes.recalculate();
        attributes.refresh();
        health.setMax(attributes.get(5));
        health.fill();
    }

    public void writeState(DataOutputStream stream) throws Exception {
        stream.writeByte(getLevel());
        stats.writeState(stream);
        // A dead player is saved with full health, and the live health is refilled as well.
        if (health.getValue() == 0) {
            health.fill();
        }
        stream.writeShort(health.getValue());
    }

    public void resumeState(DataInputStream stream) throws Exception {
        setLevel(stream.readByte());
        // The level is set first, so readState builds the bar maximum for the restored level.
        stats.readState(stream);
        attributes.recalculate();
        attributes.refresh();
        health.setMax(attributes.get(5));
        short savedHealth = stream.readShort();
        health.setValue(savedHealth);
    }

    public static void loadKeyMasks() {
        keyLeft   = GameScreen.leftCombo;
        keyRight  = GameScreen.rightCombo;
        keyUp     = GameScreen.upCombo;
        keyDown   = GameScreen.downCombo;
        // Attack fires from either the fire combo or the action-fire mask.
        keyAttack = GameScreen.fireCombo | GameScreen.actionFire;
        keyAction = GameScreen.actionFire;
    }
}
