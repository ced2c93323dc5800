/*
 * Reads entries from the packs /r0, /r1 and /r5 through ResourceLoader, once through load() and
 * once through loadAll(). An image entry comes back as an Image and a raw entry as its bytes, and
 * a missing name in a batch gives null.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import game.EmulatorRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Reads the packs that tools/packer wrote, as the game does (XDF forced on). */
@RunWith(EmulatorRunner.class)
public class ResourceLoaderTest {
    @Before
    public void forceXdf() {
        // EmulatorRunner gives each method new statics, so the flag is set before every test and
        // not once per class.
        ResourceLoader.setForceXdf(true);
    }

    @Test
    public void readsAPngEntryAsAnImageAndARawEntryAsItsBytes() throws Exception {
        ImageData logo = new ResourceLoader("/r0").load("GLogo.png");
        assertEquals(120, logo.getImage().getWidth());
        assertEquals(40, logo.getImage().getHeight());

        ImageData texts = new ResourceLoader("/r5").load("dialog.std");
        // The entry is not of type GFX_PNG, so getImage() gives null and only the bytes are
        // usable.
        assertNull(texts.getImage());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(texts.getBytes()));
        // Read as the test expects: two shorts, then a UTF string.
        assertEquals(4, in.readShort());
        assertEquals(1, in.readShort());
        assertEquals("欢迎来到封印之地。", in.readUTF());
    }

    @Test
    public void loadAllReadsSeveralEntriesInTheirOrderAndNullForAMissingName() {
        String[] names = {"area1_1.map", "600001.sprite", "missing.png", "100003.png", "100001.sprite"};
        ImageData[] all = new ResourceLoader("/r1").loadAll(names);
        // The missing name yields null at its own index and does not stop the later entries from
        // loading.
        assertNull(all[2]);
        for (int i = 0; i < names.length; i++) {
            if (i != 2) {
                // Each entry is compared with a separate load() of the same name, so loadAll must
                // return the entries in the order of the names.
                assertArrayEquals(names[i], new ResourceLoader("/r1").load(names[i]).getBytes(), all[i].getBytes());
            }
        }
        assertEquals(6, new SpriteData(all[1]).frameCount);
        assertEquals(8, all[3].getImage().getWidth());
    }
}
