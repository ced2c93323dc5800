/*
 * Pickup is one class for three map objects, chosen by typeId through its factories: 17 is a trap,
 * 14 is a portal and 55 is a spawn point. The private constructor forces use of the factories, so
 * typeId is set before load, which reads different fields per type. A portal pushes a Shutter with
 * itself when the living player overlaps it and no walkers remain, and onEvent starts the game at
 * the portal's stored map position. Spawn points are never drawn.
 */
package app.actor;

import app.tilemap.Camera;
import app.tilemap.Shutter;
import app.ui.Handler;
import game.GameController;
import game.GameScreen;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Pickup
        extends game.Sprite
        implements Handler {
    protected short typeId;
    public short amount;
    private boolean stacked;
    public byte mapX;
    public byte mapY;
    public short mapZ;

    private Pickup() {
        this.kind = 3;
    }

    /**
     * The byte layout of the level data must match these reads for each type. Types 17 and 14
     * share readCommon and then read their own extra fields.
     */
    public void load(DataInputStream stream) throws Exception {
        switch (typeId) {
            case 17: {
                readCommon(stream);
                stacked = stream.readBoolean();
                break;
            }
            case 14: {
                readCommon(stream);
                mapX = stream.readByte();
                mapY = stream.readByte();
                mapZ = stream.readShort();
                break;
            }
            case 55: {
                id = stream.readShort();
                moveTo(stream.readShort(), stream.readShort());
                this.setFacing(stream.readByte());
                break;
            }
        }
    }

    private void readCommon(DataInputStream stream) throws Exception {
        id = stream.readShort();
        resourceId = stream.readInt();
        amount = stream.readShort();
        setLayer(stream.readByte());
        moveTo(stream.readShort(), stream.readShort());
    }

    public void initialize() {
        switch (typeId) {
            case 17: {
                loadImage();
                snapFrame();
                setAction((byte) 1);
                break;
            }
            case 14: {
                loadImage();
                setBoundsToFrame(0);
                setAction((byte) 1);
                break;
            }
        }
        // The position is stored for every type, including the spawn point, which skips image
        // loading.
        storeXY(x, y);
    }

    public void applyAction(byte action, byte dir) {
        switch (typeId) {
            case 17:
            case 14: {
                // amount picks the sprite sequence. A stacked trap shows frame 2, and any other
                // shows frame 0.
                sprite.setSequence(amount);
                if (stacked) {
                    sprite.setFrame(2);
                    break;
                }
                sprite.setFrame(0);
                break;
            }
        }
    }

    public void update() {
        switch (typeId) {
            case 17: {
                snapFrame();
                break;
            }
            case 14: {
                Player player = GameController.getInstance().cache.player;
                if (!player.isAlive()) {
                    // This early return also skips finishUpdate while the player is dead.
                    return;
                }
                // The portal only opens once the walkers list is empty.
                if (getBounds().intersects(player.getBounds()) && GameController.getInstance().cache.walkers.size() == 0) {
                    GameController.getInstance().screens.push(new Shutter(true, this));
                }
                break;
            }
        }
        finishUpdate();
    }

    public void draw(Graphics g, Camera camera) {
        switch (typeId) {
            case 55: {
                break;
            }
            default: {
                super.draw(g, camera);
            }
        }
    }

    public static Pickup createPortal() {
        Pickup pickup = new Pickup();
        pickup.typeId = 14;
        return pickup;
    }

    public static Pickup createTrap() {
        Pickup pickup = new Pickup();
        pickup.typeId = 17;
        return pickup;
    }

    public static Pickup createSpawnPoint() {
        Pickup pickup = new Pickup();
        pickup.typeId = 55;
        return pickup;
    }

    public void onEvent() {
        GameScreen.getInstance().startGameAt(mapX, mapY, mapZ);
    }

}
