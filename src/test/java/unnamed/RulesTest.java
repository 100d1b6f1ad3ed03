/*
 * Checks two helpers directly: IniFile reading and its defaults, and BitmapText codes, wrapping
 * and painting. Widths are given as multiples of one glyph's width, so the expected line counts do
 * not depend on the font's pixel sizes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void iniFileDefaultsAndLists() {
        // A key that is missing, in a file or in a file that does not exist, returns the default
        // given to getInt; getString returns null.
        IniFile config = new IniFile("config.ini");
        assertEquals(-7, config.getInt("softkey2", 0));
        assertEquals(9, config.getInt("no_such_key", 9));
        assertNull(config.getString("no_such_key"));
        IniFile texts = new IniFile("en.ini");
        assertEquals("New game", texts.getString("0"));
        // Key "0" holds text, so getInt falls back to the default 9.
        assertEquals(9, texts.getInt("0", 9));
        assertEquals(3, new IniFile("no_such_file.ini").getInt("softkey2", 3));
        // splitList trims each item and drops empty ones, and returns null when nothing is left.
        assertArrayEquals(new String[]{"en", "de", "fr"}, IniFile.splitList("en, de,,fr "));
        assertNull(IniFile.splitList(" , "));
    }

    @Test
    public void bitmapTextWrapsAtSpacesAndBreaksAtCarets() {
        int glyph = new BitmapText("a").width;
        BitmapText words = new BitmapText("aaa bbb ccc");
        // A width of seven glyphs holds "aaa bbb" on one line, with "ccc" on a second; a width of
        // three gives each word its own line.
        assertEquals(2, words.layout(7 * glyph, 0));
        assertEquals(3, words.layout(3 * glyph, 0));
        BitmapText wide = new BitmapText("aaaaaa b");
        // A word wider than the box still gets a line of its own, so maxLineWidth can exceed the
        // width asked for.
        assertEquals(2, wide.layout(2 * glyph, 0));
        assertEquals(6 * glyph, wide.maxLineWidth);
        BitmapText lines = new BitmapText("ab^cd");
        // The caret becomes code -2 and forces a break, and a character with no glyph becomes -1.
        assertEquals(-2, lines.codes[2]);
        assertEquals(2, lines.layout(1000, 0));
        assertEquals(-1, new BitmapText("\u00e9").codes[0]);
        // For 300 words at a width of one pixel, the layout is expected to give 301 lines.
        assertEquals(301, new BitmapText(String.join("", Collections.nCopies(300, "a "))).layout(1, 0));
    }

    @Test
    public void bitmapTextLeadingBreakLeavesTheFirstLineEmpty() {
        // A black image two lines tall and 20 pixels wide.
        Image image = Image.createImage(20, 2 * BitmapText.lineAdvance);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 20, 2 * BitmapText.lineAdvance);
        new BitmapText("^a").paintPage(g, 0, 0, 1000);
        int[] pixels = new int[20 * 2 * BitmapText.lineAdvance];
        image.getRGB(pixels, 0, 20, 0, 0, 20, 2 * BitmapText.lineAdvance);
        int lit = 0;
        for (int i = 0; i < pixels.length; i++) {
            // Any lit pixel must fall on the second line, because the leading caret leaves the
            // first line blank.
            if ((pixels[i] & 0xFFFFFF) != 0) {
                assertTrue("pixel " + i + " lit on the empty line", i >= 20 * BitmapText.lineAdvance);
                lit++;
            }
        }
        assertTrue(lit > 0);
    }
}
