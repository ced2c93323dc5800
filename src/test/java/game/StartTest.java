/*
 * Starts the MIDlet without skipping the splash. While the state is 1, it samples a 16-pixel grid
 * of each frame for any non-black pixel, then requires the main menu (state 5) within 15 s.
 */
package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class StartTest {
    @Test
    public void theSplashIsDrawnThenTheMainMenuComesUp() throws Exception {
        final Phone phone = new Phone();
        final boolean[] drawn = {false};
        assertTrue("main menu within 15 s", phone.waitUntil(() -> {
            int state = GameScreen.getInstance().getState();
            for (int x = 8; state == 1 && x < 320; x += 16) {
                for (int y = 8; y < 240; y += 16) {
                    drawn[0] |= phone.pixel(x, y) != 0;
                }
            }
            return state == 5;
        }, 15000));
        assertTrue("something drawn during the splash", drawn[0]);
    }
}
