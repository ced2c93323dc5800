/*
 * Uses the packed player sprite from ImageCache to check sequence timing, drawing mirrored around
 * the anchor, hit boxes placed in the world, and Rect's edge rules. Each test loads the sprite
 * again because the runner gives every method fresh statics.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import game.EmulatorRunner;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The packed player sprite (600001): frame 3 is the strike, a body plus a blade to the right, hit box 8,-12,24,24. */
@RunWith(EmulatorRunner.class)
public class SpriteTest {
    private static Sprite player() {
        ResourceLoader.setForceXdf(true);
        ImageCache.loadSet("/r1", new int[]{600001}, false);
        return ImageCache.getSprite(600001);
    }

    @Test
    public void aSequencePlaysItsFramesForTheirDurationsThenIsFinished() {
        Sprite sprite = player();
        // Trace: setSequence shows frame 2 with ticks 0; tick 1 stays on it (1 < 2); tick 2 moves
        // to step 1, frame 3; tick 3 reaches that step's duration of 1 and moves to step 2, frame
        // 2.
        sprite.setSequence(2); // frame 2 for 2 ticks, 3 for 1, 2 for 1
        StringBuffer played = new StringBuffer().append(sprite.getFrame());
        for (int tick = 0; tick < 3; tick++) {
            sprite.update();
            assertFalse(sprite.isFinished());
            played.append(sprite.getFrame());
        }
        assertEquals("2232", played.toString());
        // The fourth tick passes the last step: step goes back to 0 and finished is set.
        sprite.update();
        assertTrue(sprite.isFinished());

        // setSequence clears finished, while setFrame sets it, because a single frame has nothing
        // left to play.
        sprite.setSequence(0);
        assertFalse(sprite.isFinished());
        sprite.setFrame(1);
        assertTrue(sprite.isFinished());
    }

    @Test
    public void aMirroredFrameLandsMirroredAroundItsAnchor() {
        Sprite sprite = player();
        Image image = Image.createImage(100, 60);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 60);
        sprite.drawFrame(g, 3, 0, 50, 30);
        assertTrue(isDrawn(image, 70, 27)); // blade at 58..77
        assertFalse(isDrawn(image, 30, 27));

        g.fillRect(0, 0, 100, 60);
        // Mirroring turns each cell's dx into -dx - width: the blade's dx 8 and width 20 become
        // -28, so it spans 50 - 28 = 22 to 41.
        sprite.drawFrame(g, 3, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 50, 30);
        assertTrue(isDrawn(image, 30, 27)); // blade at 22..41
        assertFalse(isDrawn(image, 70, 27));
    }

    private static boolean isDrawn(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The background is black, so any pixel with a non-zero RGB once alpha is masked off
        // counts as drawn.
        return (rgb[0] & 0xFFFFFF) != 0;
    }

    @Test
    public void theHitBoxIsInTheWorldAndNullWhereTheFrameHasNone() {
        Sprite sprite = player();
        sprite.setPosition(300, 200);
        sprite.setFrame(3);
        Rect box = sprite.getHitBox(0);
        // The frame's box 8,-12 is moved by the anchor (300, 200) to 308,188.
        assertEquals("308,188,24,24", box.x + "," + box.y + "," + box.width + "," + box.height);

        sprite.setTransform(javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
        // Mirrored, x becomes -8 - 24 = -32 before the move, and 300 - 32 = 268.
        assertEquals(268, sprite.getHitBox(0).x);

        sprite.setFrame(1);
        assertNull(sprite.getHitBox(0));
    }

    @Test
    public void rectsThatOnlyTouchDoNotIntersectAndContainsExcludesTheFarEdges() {
        Rect rect = new Rect(0, 0, 10, 10);
        // intersects uses strict comparisons: x ranges 0..9 and 10..14 share no pixel, so edges
        // that only touch do not count.
        assertFalse(rect.intersects(new Rect(10, 0, 5, 5)));
        assertFalse(rect.intersects(new Rect(0, -5, 5, 5)));
        // Only the corner pixel (9, 9) is shared, and that is enough.
        assertTrue(rect.intersects(new Rect(9, 9, 5, 5)));
        assertTrue(rect.contains(0, 0));
        assertTrue(rect.contains(9, 9));
        // contains keeps x and y below x + width and y + height, so 10 lies outside.
        assertFalse(rect.contains(10, 5));
        assertFalse(rect.contains(5, 10));
    }
}
