/*
 * Checks how TextBlock lays text out: wrapping at the box width, colour codes, the gap between
 * lines, painting at an offset, and typing while scrolled. Paginator's cursor wrapping is checked
 * too. The tests read the private lines field by reflection and inspect each CharEntry's character
 * and colour. They find where paint landed by scanning a black image for its first drawn pixels.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.EmulatorRunner;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class TextTest {
    @Test
    public void textWrapsAtTheBoxWidthAndColourCodesColourTheCharactersAfterThem() throws Exception {
        Font font = Font.getDefaultFont();
        // Codes are written in the text as a backslash and the code; "\\y2" in Java source is \y2
        // in the string.
        TextBlock.setColorCodes(new String[]{"y1", "y2"}, new int[]{0xFFFFFF, 0xF3EC9B});
        // The third argument is the gap between lines, 2 px here; 0x123456 is the colour of
        // characters that come before any code.
        TextBlock text = new TextBlock(font, 0, 2, 0x123456);
        // The box is three W's wide, so seven W's wrap 3, 3, 1; the newline splits "abc" from "d";
        // and the codes take up no characters.
        text.layout(new String[]{"WWWWWWW", "a\\y2b\\y1c\nd"}, new Rect(0, 0, font.charWidth('W') * 3, 100));

        Vector[] lines = (Vector[]) field(text, "lines");
        assertEquals("WWW|WWW|W|abc|d|", joined(lines));
        // a keeps the default colour, b follows \y2 and c follows \y1.
        assertEquals("123456 F3EC9B FFFFFF ", colours(lines[3]));
        // Five lines but only four gaps: no gap is added after the last line.
        assertEquals(5 * font.getHeight() + 4 * 2, text.totalHeight);
    }

    @Test
    public void textIsDrawnAtTheOffsetOnceAndLinesScrolledAboveTheBoxKeepTheirGapAndCharacters() {
        Font font = Font.getDefaultFont();
        int height = font.getHeight();
        TextBlock text = new TextBlock(font, 0, 0, 0xFFFFFF);
        text.layout(new String[]{"W"}, new Rect(0, 0, 100, 100));
        // finish() shows the whole text, so the paint below is not cut short by typing.
        text.finish();
        int[] atZero = firstDrawn(text, 0, 0);
        int[] moved = firstDrawn(text, 30, 10);
        // Painting at (30, 10) moves every pixel by that offset, so the first pixel moves by it
        // too.
        assertEquals((atZero[0] + 30) + "," + (atZero[1] + 10), moved[0] + "," + moved[1]);

        // Here the gap between lines is a full line height.
        text = new TextBlock(font, 0, 2 * height, 0xFFFFFF);
        text.layout(new String[]{"WWW\nW"}, new Rect(0, 0, 100, 100));
        text.scrollBy(-height - 1); // the first line just above the box
        // Before finish only one character is typed, and it lies in the line scrolled above the
        // box, so nothing is drawn.
        assertEquals(-1, firstDrawn(text, 0, 0)[0]); // one character typed: still in the first line
        text.finish();
        // The second line starts at h + 2h - (h + 1) = 2h - 1, which is at least h; without the
        // gap it would start at h - 1.
        assertTrue(firstDrawn(text, 0, 0)[1] >= height);
    }

    /** Paints into a black image; the least x and y of the drawn pixels, or -1s. */
    private static int[] firstDrawn(TextBlock text, int dx, int dy) {
        Image image = Image.createImage(200, 200);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 200, 200);
        text.paintTyped(g, dx, dy, Graphics.TOP | Graphics.LEFT);
        int[] rgb = new int[200 * 200];
        image.getRGB(rgb, 0, 200, 0, 0, 200, 200);
        int[] first = {-1, -1};
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) != 0) {
                // The least column over every drawn pixel.
                first[0] = first[0] == -1 ? i % 200 : Math.min(first[0], i % 200);
                // The scan goes row by row, so the first drawn pixel found already has the least
                // y; y is set only once.
                first[1] = first[1] == -1 ? i / 200 : first[1];
            }
        }
        return first;
    }

    @Test
    public void thePaginatorWrapsAroundBothWays() {
        Paginator pager = new Paginator();
        // Three items; the trace moves the cursor 0→1→2→0 forward and 0→2→1→0 back, giving
        // "120210".
        pager.setItemCount(3, 1);
        StringBuffer cursors = new StringBuffer();
        for (int i = 0; i < 3; i++) {
            pager.moveNext();
            cursors.append(pager.cursor);
        }
        for (int i = 0; i < 3; i++) {
            pager.movePrev();
            cursors.append(pager.cursor);
        }
        assertEquals("120210", cursors.toString());
    }

    private static Object field(Object owner, String name) throws Exception {
        // setAccessible lets the test read a private field.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String joined(Vector[] lines) {
        StringBuffer all = new StringBuffer();
        for (int l = 0; l < lines.length; l++) {
            for (int c = 0; c < lines[l].size(); c++) {
                // Each line gets a '|' after it, the last line included, so the expected string
                // ends in '|'.
                all.append(((CharEntry) lines[l].elementAt(c)).character);
            }
            all.append('|');
        }
        return all.toString();
    }

    private static String colours(Vector line) {
        StringBuffer all = new StringBuffer();
        for (int c = 0; c < line.size(); c++) {
            all.append(Integer.toHexString(((CharEntry) line.elementAt(c)).color).toUpperCase()).append(' ');
        }
        return all.toString();
    }
}
