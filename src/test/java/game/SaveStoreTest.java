/*
 * Checks SaveStore directly against GameController's cache, without keys: a save round-trips the
 * player's level, experience bar and health, the position and flag 999, and deleting forgets both
 * the stored and the in-memory values.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.actor.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class SaveStoreTest {
    @Test
    public void theRecordKeepsTheValuesThePlayerAndTheArea() {
        SaveStore store = SaveStore.getInstance();
        // The store starts with no record.
        store.loadRecord();
        assertFalse(SaveStore.hasRecord);

        GameController game = GameController.getInstance();
        Player player = game.cache.player;
        player.stats.addExp(25, -1); // level 1 and 5 of 40
        player.health.setValue(50);
        game.cache.setPosition(1, 2, 3);
        store.markSeen(999);
        store.saveRecord();

        // Resets the cache and clears 999 in memory, so the asserts can pass only from stored
        // data.
        game.resetCache();
        store.putValue(999, 0);
        store.loadRecord();
        player = game.cache.player;
        assertTrue(SaveStore.hasRecord);
        assertTrue(store.isSet(999));
        assertEquals(1, player.getLevel());
        assertEquals(5, player.stats.getBarValue());
        assertEquals(50, player.health.getValue());
        assertEquals("1,2,3", store.spawnX + "," + store.spawnY + "," + store.spawnZ);

        store.deleteRecord();
        store.loadRecord();
        assertFalse(SaveStore.hasRecord);
    }

    @Test
    public void deletingWhenNoStoreExistsStillForgetsTheValues() {
        SaveStore store = SaveStore.getInstance();
        store.markSeen(999);
        store.deleteRecord();
        assertFalse(store.isSet(999));
    }
}
