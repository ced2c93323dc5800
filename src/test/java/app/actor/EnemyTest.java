/*
 * Checks an enemy's movement over ticks: it installs an open map in the controller's ActorCache,
 * loads an enemy from a hand-written record and moves that cache's player near and then far. Each
 * phase reads the enemy's x and action after calls to update(): first a chase, then a turn back,
 * then a rest close to home.
 */
package app.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.tilemap.TileMap;
import app.ui.ImageCache;
import app.ui.ResourceLoader;
import game.EmulatorRunner;
import game.GameController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** An enemy of type 1 (speed 4) at home at (200, 200) on an open map: chase within 50 px, return beyond 100 px. */
@RunWith(EmulatorRunner.class)
public class EnemyTest {
    @Test
    public void anEnemyChasesANearPlayerReturnsHomeWhenHeIsFarAndThenIdles() throws Exception {
        // Each test method starts with fresh statics under EmulatorRunner, so the loader flag must
        // be set again here before any images are loaded.
        ResourceLoader.setForceXdf(true);
        ImageCache.loadSet("/r1", new int[]{700001, 100004}, false);
        TileMap map = new TileMap(16, 16);
        // A single layer with every tile 0, so no tile blocks the enemy anywhere it walks in this
        // test.
        map.load(Image.createImage(16, 16), new short[1][40][30]);
        // The enemy finds its map and its target through the controller's ActorCache, so the map
        // goes there and the player must be that cache's player.
        GameController.getInstance().cache.map = map;
        Player player = GameController.getInstance().cache.player;
        // The record is built by load() below; initialize() must run before the first update().
        Enemy enemy = load(1, 200, 200, 1);
        enemy.initialize();

        player.moveTo(240, 200);
        enemy.update();
        enemy.update();
        // 200 + 4: after the two ticks the enemy has taken one step toward the player, who is 40
        // px away.
        assertEquals(204, enemy.getX()); // GameInfo.stats: type 1 walks 4 px a tick
        assertEquals(2, enemy.getAction());

        player.moveTo(500, 200);
        // One tick is spent before the reference x is read, so the second tick is compared against
        // a position already in the return phase.
        enemy.update();
        int chasedTo = enemy.getX();
        enemy.update();
        assertTrue(enemy.getX() < chasedTo);

        // The 20-tick bound stops the loop even if action 1 never comes, and the assertion below
        // then fails.
        for (int tick = 0; tick < 20 && enemy.getAction() != 1; tick++) {
            enemy.update();
        }
        assertEquals(1, enemy.getAction());
        int restedAt = enemy.getX();
        enemy.update();
        assertEquals(restedAt, enemy.getX());
        // Steps of 4 px need not land exactly on 200, so the test allows a margin of 10 px.
        assertTrue(Math.abs(restedAt - 200) < 10);
    }

    /**
     * Writes the fields in the order Enemy.load reads them: a short 1, the type, the home x and y
     * as shorts, a byte 3 and the level as a byte.
     */
    private static Enemy load(int type, int homeX, int homeY, int level) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(1);
        out.writeShort(type);
        out.writeShort(homeX);
        out.writeShort(homeY);
        out.writeByte(3);
        out.writeByte(level);
        Enemy enemy = new Enemy();
        enemy.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return enemy;
    }
}
