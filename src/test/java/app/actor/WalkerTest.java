/*
 * Checks Walker's tile collision on a small map held in the controller's cache. The @Before builds
 * the map and puts an enemy with a 16x24 box on it, and each test then walks the enemy into
 * blocked tiles or off the map's edges.
 */
package app.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.tilemap.TileMap;
import game.EmulatorRunner;
import game.GameController;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Walking on a 10x10 map of 16 px tiles whose column 5 and row 7 are blocked. */
@RunWith(EmulatorRunner.class)
public class WalkerTest {
    private Enemy walker = new Enemy();

    @Before
    public void placeOnAMap() {
        // The first index after the layer picks the tile column and the second the row, so [5][i]
        // blocks column 5 and [i][7] blocks row 7.
        short[][][] layers = new short[1][10][10];
        for (int i = 0; i < 10; i++) {
            layers[0][5][i] = 1;
            layers[0][i][7] = 1;
        }
        TileMap map = new TileMap(16, 16);
        map.load(Image.createImage(16, 16), layers);
        GameController.getInstance().cache.map = map;
        // The box sits 8 px left of and 12 px above the anchor, so at (40, 40) it covers x 32..47
        // and y 28..51.
        walker.setBounds(-8, -12, 16, 24);
        walker.moveTo(40, 40);
    }

    @Test
    public void walkingStopsNextToABlockedTile() {
        for (int step = 0; step < 20; step++) {
            walker.walkX(5);
        }
        assertEquals(80 - 1 - 8, walker.getX()); // the right edge just before column 5
        for (int step = 0; step < 20; step++) {
            walker.walkY(5);
        }
        assertEquals(112 - 1 - 12, walker.getY()); // the bottom edge just above row 7
    }

    @Test
    public void walkingStopsAtTheMapsEdges() {
        // A 100 px step is cut short at the map's left edge, where the box's left side reaches 0
        // (anchor x 8); walkX returns true for it.
        assertTrue(walker.walkX(-100));
        assertEquals(8, walker.getX());
        assertTrue(walker.walkY(-100));
        assertEquals(12, walker.getY());
    }
}
