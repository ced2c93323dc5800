/*
 * Plays area 1_1 through Phone, from a new game or from a save written directly, and checks
 * movement against walls, the camera, combat and experience, the portal, the final enemy and the
 * fallen-player dialog. It does this by reading positions, health and levels from the live objects
 * in GameController's cache, and colours from painted frames. Enemies are reached by holding a
 * direction for a set number of frames, so those frame counts depend on the area layout.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.actor.Enemy;
import app.actor.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Play in area 1_1 (tools/packer/area1_1.txt): the player appears at spawn point 1, (56, 248), facing right; enemy 1
 * (type 1, level 2) waits at (232, 232), the portal to area 1_2 at (600, 248). Area 1_2 holds the beast king.
 */
@RunWith(EmulatorRunner.class)
public class PlayTest {
    /**
     * Colour the player is painted in, used to find him on screen.
     */
    private static final int PLAYER_COLOUR = 0x2980B9;
    private Phone phone;

    private static GameController game() {
        return GameController.getInstance();
    }

    /** A new game, by a player who has seen the story. */
    private Player play() throws Exception {
        // Phone.newGame marks the story as seen, so FIRE on 新游戏 goes straight to loading.
        phone = new Phone().toMainMenu();
        return phone.newGame();
    }

    @Test
    public void aNewGameLoadsTheAreaAndShowsThePlayerAtItsSpawnPoint() throws Exception {
        Player player = play();
        assertEquals(56, player.getX());
        assertEquals(248, player.getY());
        assertEquals(PLAYER_COLOUR, phone.pixel(56, 120)); // the camera stops at the map's left edge
        // Four walkers at the start; after one falls, three remain.
        assertEquals(4, game().cache.walkers.size());
        assertTrue(SaveStore.hasRecord);
    }

    @Test
    public void theArrowKeysMoveThePlayerUntilAWallStopsHimAndTheCameraFollows() throws Exception {
        Player player = play();
        // Sixty frames are more than enough to reach the top wall, so Y is where the wall stopped
        // him: 29.
        phone.hold(Phone.UP).frames(60).release(Phone.UP).frame();
        assertEquals(16 + 12 + 1, player.getY()); // just below the top wall
        // Likewise, X is where the left wall stopped him: 25.
        phone.hold(Phone.LEFT).frames(20).release(Phone.LEFT).frame();
        assertEquals(16 + 8 + 1, player.getX());
        phone.hold(Phone.RIGHT).frames(50).release(Phone.RIGHT).frame();
        assertTrue(player.getX() > 200);
        // Screen x 160 is half of the 320-pixel view; the camera is at the map's top edge, so
        // screen y equals the map y of 29.
        assertEquals(PLAYER_COLOUR, phone.pixel(160, 29)); // kept in the middle of the view
    }

    @Test
    public void fireChainsTheComboAndTheFelledEnemysOrbsHealAndRaiseTheLevel() throws Exception {
        final Player player = play();
        final Enemy enemy = (Enemy) game().cache.walkers.elementAt(0);
        final int enemyHealth = enemy.health.getValue();
        // 28 frames of RIGHT bring the player near enemy 1; then up to 40 frames are allowed for
        // it to reach action 14.
        phone.hold(Phone.RIGHT).frames(28).release(Phone.RIGHT).frame();
        assertTrue(phone.framesUntil(() -> enemy.getAction() == 14, 40)); // it came and strikes
        // Indexed by player action, this records which actions the held FIRE reaches; 14, 15 and
        // 16 are asserted as the combo.
        boolean[] actions = new boolean[32];
        boolean hurt = false;
        boolean damageShown = false;
        phone.hold(Phone.FIRE);
        for (int f = 0; f < 400 && enemy.isAlive(); f++) {
            phone.frame();
            actions[player.getAction()] = true;
            hurt |= player.health.getValue() < 100;
            // Red is looked for only on frames where exactly one 20-point hit has landed, when
            // that hit's damage should be on screen.
            if (enemy.health.getValue() == enemyHealth - 20) {
                damageShown |= shows(0xFF0000);
            }
        }
        phone.release(Phone.FIRE);
        assertFalse(enemy.isAlive());
        assertTrue(actions[14] && actions[15] && actions[16]);
        assertTrue("the enemy struck back", hurt);
        assertTrue("the damage is shown", damageShown);

        // Forty frames let the felled enemy leave the list and its orbs take effect.
        phone.frames(40);
        assertEquals(3, game().cache.walkers.size());
        assertEquals(100, Progress.current.score);
        assertEquals(1, player.getLevel()); // 28 experience: 20 for level 1, 8 towards level 2
        assertEquals(8, player.stats.getBarValue());
        assertEquals(110, player.health.getValue());
    }

    /**
     * True if any pixel of the last frame has the colour, with alpha ignored.
     */
    private boolean shows(int colour) {
        int[] pixels = phone.snapshot();
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == colour) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withEveryEnemyFelledThePortalLeadsToTheNextAreaAndTheGameIsSavedThere() throws Exception {
        play();
        // Each enemy is flagged as removed; the next frame drops all of them from the list.
        for (int i = 0; i < game().cache.walkers.size(); i++) {
            ((Enemy) game().cache.walkers.elementAt(i)).setRemoved(true);
        }
        phone.frame();
        assertEquals(0, game().cache.walkers.size());
        phone.hold(Phone.RIGHT);
        // With no enemy left, the portal works; holding RIGHT reaches it within 200 frames, and
        // areaY becomes 2.
        assertTrue(phone.framesUntil(() -> game().cache.areaY == 2, 200));
        phone.release(Phone.RIGHT);
        Player player = phone.enterArea();
        assertEquals(56, player.getX());
        // Reloads the record to check the save written on entering area 1_2 at spawn 1,2,1.
        SaveStore.getInstance().loadRecord();
        assertEquals("1,2,1", SaveStore.getInstance().spawnX + "," + SaveStore.getInstance().spawnY + ","
                + SaveStore.getInstance().spawnZ);
    }

    @Test
    public void fellingTheBeastKingShowsTheBannerThenTheMainMenu() throws Exception {
        phone = new Phone().toMainMenu();
        // 20 + 40 + 80 + 140 + 220 = 500 experience, enough for level 5.
        game().cache.player.stats.addExp(20 + 40 + 80 + 140 + 220, -1); // level 5
        game().cache.setPosition(1, 2, 1);
        SaveStore.getInstance().saveRecord();
        // RIGHT selects 继续游戏, which loads the save in area 1_2.
        phone.press(Phone.RIGHT).press(Phone.FIRE); // continue
        final Player player = phone.enterArea();
        assertEquals(5, player.getLevel());
        final Enemy king = (Enemy) game().cache.walkers.elementAt(0);
        phone.hold(Phone.RIGHT);
        // Walks until the horizontal gap to the king is under 45 before striking.
        assertTrue(phone.framesUntil(() -> king.getX() - player.getX() < 45, 60));
        phone.release(Phone.RIGHT).hold(Phone.FIRE);
        assertTrue(phone.framesUntil(() -> !king.isAlive(), 600));
        phone.release(Phone.FIRE);
        assertTrue(phone.framesUntil(() -> shows(0xFFD700), 40)); // 祝您游戏愉快!
        assertTrue(phone.framesUntil(() -> GameScreen.getInstance().getState() == 5, 200));
    }

    @Test
    public void aFallenPlayerMayContinueFromTheSaveOrGoToTheMainMenu() throws Exception {
        // After the first fall, FIRE continues from the save at spawn x 56 with health back to
        // 100.
        Player player = fallen(play());
        phone.press(Phone.FIRE);
        player = phone.enterArea();
        assertEquals(56, player.getX());
        assertEquals(100, player.health.getValue());

        fallen(player);
        // After the second fall, the right soft key leads to the main menu instead.
        phone.press(Phone.SOFT_RIGHT);
        assertTrue(phone.framesUntil(() -> GameScreen.getInstance().getState() == 5, 20));
    }

    /** Walks up to enemy 1 and lets it strike until the player falls and "是否继续游戏" shows. */
    private Player fallen(final Player player) throws Exception {
        // The same 28 frames as in the combo test bring the player to enemy 1, which then has up
        // to 1000 frames to fell him.
        phone.hold(Phone.RIGHT).frames(28).release(Phone.RIGHT);
        assertTrue(phone.framesUntil(() -> !player.isAlive(), 1000));
        // The dialog appears as a busy panel stack on GameController.
        assertTrue(phone.framesUntil(() -> game().screens.isBusy(), 30));
        phone.frame();
        assertEquals(0, phone.pixel(5, 5)); // the dialog clears the screen
        return player;
    }
}
