package app.ui;

import static org.junit.Assert.assertEquals;

import game.EmulatorRunner;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
public class TextTest {
    @Test
    public void textWrapsAtTheBoxWidthAndColourCodesColourTheCharactersAfterThem() throws Exception {
        Font font = Font.getDefaultFont();
        TextBlock.setColorCodes(new String[]{"y1", "y2"}, new int[]{0xFFFFFF, 0xF3EC9B});
        TextBlock text = new TextBlock(font, 0, 2, 0x123456);
        text.layout(new String[]{"WWWWWWW", "a\\y2b\\y1c\nd"}, new Rect(0, 0, font.charWidth('W') * 3, 100));

        Vector[] lines = (Vector[]) field(text, "lines");
        assertEquals("WWW|WWW|W|abc|d|", joined(lines));
        assertEquals("123456 F3EC9B FFFFFF ", colours(lines[3]));
        assertEquals(5 * font.getHeight() + 4 * 2, text.totalHeight);
    }

    @Test
    public void thePaginatorWrapsAroundBothWays() {
        Paginator pager = new Paginator();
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
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String joined(Vector[] lines) {
        StringBuffer all = new StringBuffer();
        for (int l = 0; l < lines.length; l++) {
            for (int c = 0; c < lines[l].size(); c++) {
                all.append(((CharEntry) lines[l].elementAt(c)).character);
            }
            all.append('|');
        }
        return all.toString();
    }

    private static String colours(Vector line) {
        StringBuffer all = new StringBuffer();
        for (int c = 0; c < line.size(); c++) {
            all.append(Integer.toHexString(((CharEntry) line.elementAt(c)).index).toUpperCase()).append(' ');
        }
        return all.toString();
    }
}
