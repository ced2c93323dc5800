package app.actor;

import app.tilemap.Camera;
import app.tilemap.TileMap;
import app.ui.GameUtil;
import app.ui.ImageCache;
import app.ui.ImageData;
import app.ui.ResourceLoader;
import game.Sprite;
import game.SpriteEffect;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world of one area: its map, the player, the enemies (walkers), the pickups and the effects, updated and
 * drawn layer by layer (0: pickups, 1: the player, 2: enemies, 3: effects; see game.Sprite.getLayer).
 * The area's data are area&lt;x&gt;_&lt;y&gt;.map (TileMap.parseLayers) and area&lt;x&gt;_&lt;y&gt;.act in /r1:
 * an int count, then per actor its type (1 player, 2 enemy, 14 portal, 17 trap, 55 spawn point) and the record
 * that the actor's own load() reads.
 */
public class ActorCache {
    private static final int TILE_SHEET = 200001;
    public Player player = new Player();
    public Vector walkers = new Vector();
    public TileMap map;
    public int spawnPoint;
    public int areaX;
    public int areaY;
    public int areaZ;
    private Vector pickups = new Vector();
    /**
     * Indexed by Sprite.getLayer(), so every added actor needs a layer from 0 to 3. Layers update
     * and draw in index order, so effects are drawn over enemies, enemies over the player, and the
     * player over pickups.
     */
    private Vector[] layers = new Vector[]{new Vector(), new Vector(), new Vector(), new Vector()};
    private Camera camera = new Camera();

    public ActorCache() {
        Player.loadKeyMasks();
    }

    /** Names the area (x, y) and the spawn point z where the player appears. */
    public void setPosition(int x, int y, int z) {
        areaX = x;
        areaY = y;
        areaZ = z;
        spawnPoint = z;
    }

    /** Reads the area's map and actors, loads their images and readies them. */
    public void loadActors() {
        String area = "area" + areaX + "_" + areaY;
        ImageData[] data = new ResourceLoader("/r1").loadAll(new String[]{area + ".map", area + ".act"});
        // The tile sheet must be in the cache before map.load fetches it with getImage below.
        ImageCache.loadBatch("/r1", new int[]{TILE_SHEET}, (byte) 1, false);
        ImageCache.loadSet("/r1", new int[]{600001, 1000001, 1000002, 1000003}, false);
        map = new TileMap(16, 16);
        map.load(ImageCache.getImage(TILE_SHEET), TileMap.parseLayers(data[0].getBytes()));
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data[1].getBytes()));
            for (int count = in.readInt(); count > 0; count--) {
                byte type = in.readByte();
                if (type == 1) {
                    // The player keeps its one instance and its record overwrites its fields. It
                    // joins the layers only once, after the loop.
                    player.load(in);
                } else if (type == 2) {
                    Enemy enemy = new Enemy();
                    enemy.load(in);
                    // loadImage needs the resourceId that load() has just read, so the order is
                    // load, image, initialize.
                    loadImage(enemy.resourceId);
                    enemy.initialize();
                    walkers.addElement(enemy);
                    add(enemy);
                } else {
                    // Any type other than 1 and 2 is a pickup, and any pickup type other than 14
                    // and 17 becomes a spawn point.
                    Pickup pickup = type == 14 ? Pickup.createPortal() : type == 17 ? Pickup.createTrap() : Pickup.createSpawnPoint();
                    pickup.load(in);
                    loadImage(pickup.resourceId);
                    pickup.initialize();
                    pickups.addElement(pickup);
                    add(pickup);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.initialize();
        add(player);
    }

    private void loadImage(int resourceId) {
        // Resource id 0 loads nothing, and an image already cached is not loaded again.
        if (resourceId != 0 && ImageCache.getImage(resourceId) == null) {
            ImageCache.loadSet("/r1", new int[]{resourceId}, false);
        }
    }

    private void add(Sprite actor) {
        layers[actor.getLayer()].addElement(actor);
    }

    /** Drops the effects. */
    public void clear() {
        // Only layer 3 is emptied. Effects given another layer through spawnEffect or attachEffect
        // stay, along with pickups, enemies and the player.
        layers[3].removeAllElements();
    }

    /** Starts play: the camera follows the player. */
    public void reset() {
        camera.follow(player);
        camera.clampToWorld();
    }

    public void update() {
        for (int layer = 0; layer < layers.length; layer++) {
            Sprite.updateAll(layers[layer]);
        }
        // Walks backwards so a removal does not skip the next element. Only walkers is pruned
        // here; the layers are not touched.
        for (int i = walkers.size() - 1; i >= 0; i--) {
            if (((Sprite) walkers.elementAt(i)).isRemoved()) {
                walkers.removeElementAt(i);
            }
        }
        // Clamped again after everyone has moved this tick.
        camera.clampToWorld();
    }

    public void draw(Graphics g) {
        GameUtil.clearScreen(g);
        map.paintCamera(g, camera);
        for (int layer = 0; layer < layers.length; layer++) {
            Sprite.drawAll(g, layers[layer], camera);
        }
    }

    /** The pickup of the given type (55: a spawn point) and id. */
    public Sprite findEntity(byte type, int id) {
        // Only pickups are searched. Enemies and the player are never found, and no match gives
        // null.
        for (int i = 0; i < pickups.size(); i++) {
            Pickup pickup = (Pickup) pickups.elementAt(i);
            if (pickup.typeId == type && pickup.id == id) {
                return pickup;
            }
        }
        return null;
    }

    public void showNumber(int value, int color, int x, int y) {
        addEffect(SpriteEffect.createText(String.valueOf(value), color, x, y), (byte) 3);
    }

    /** Two orbs drift out of (x, y) and fly to the player: one heals, one gives experience. */
    public void spawnRewards(int heal, int exp, int x, int y) {
        // The heal orb carries no experience, and the experience orb no healing.
        addOrb(0, 0, heal, 0, x, y);
        addOrb(8, 1, 0, exp, x, y);
    }

    private void addOrb(int orbitIndex, int sequence, int heal, int exp, int x, int y) {
        Orbiter orb = new Orbiter(orbitIndex, 10, sequence);
        orb.setRewards(heal, exp);
        orb.moveTo(x, y);
        addEffect(orb, (byte) 3);
    }

    public void spawnEffect(int resourceId, int action, int x, int y, int counter, byte dir, byte layer) {
        addEffect(SpriteEffect.createTimed(resourceId, action, x, y, counter, dir), layer);
    }

    public void attachEffect(Sprite anchor, int resourceId, int action, int offsetX, int offsetY, int counter, byte layer) {
        addEffect(SpriteEffect.createFollower(anchor, resourceId, action, offsetX, offsetY, counter), layer);
    }

    private void addEffect(Sprite effect, byte layer) {
        // The layer must be 0 to 3, since add() indexes layers with it.
        effect.setLayer(layer);
        add(effect);
    }
}
