package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws image regions.
 */
public final class Blitter {

    /** A region of width or height 0 draws nothing. */
    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        // Negative sizes are skipped as well as zero.
        if (w > 0 && h > 0) {
            g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
        }
    }
}
