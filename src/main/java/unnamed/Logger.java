/*
 * Prints log lines to standard output and decodes a whole byte array as one image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Log output and image decoding.
 */
public final class Logger {

    public static void log(String message) {
        System.out.println(message);
    }

    public static Image loadImage(byte[] data) {
        return Image.createImage(data, 0, data.length);
    }
}
