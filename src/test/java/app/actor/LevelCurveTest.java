package app.actor;

import static org.junit.Assert.assertEquals;

import game.EmulatorRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The player's curve: 10 l^2 + 10 l + 20 experience a level (20 at level 0, 40 at 1), capped at level 10. */
@RunWith(EmulatorRunner.class)
public class LevelCurveTest {
    @Test
    public void experienceRaisesSeveralLevelsAtOnceAndStopsAtTheCap() {
        Player player = new Player();
        // 20 reaches level 1, 40 more reaches level 2, and 5 remain on the bar.
        player.stats.addExp(20 + 40 + 5, -1);
        assertEquals(2, player.getLevel());
        assertEquals(5, player.stats.getBarValue());
        assertEquals(120, player.health.getMax()); // 100 + 10 a level, full again
        assertEquals(120, player.health.getValue());

        // At the cap, experience is not added and the bar stays at 5.
        player.stats.setCap(2);
        player.stats.addExp(500, -1);
        assertEquals(2, player.getLevel());
        assertEquals(5, player.stats.getBarValue());

        player.stats.setCap(3); // one level below the cap, enough for several
        player.stats.addExp(500, -1);
        // Level 3 needs 80 and level 4 another 140, both within 500, yet the cap stops the player
        // at 3.
        assertEquals(3, player.getLevel());
    }
}
