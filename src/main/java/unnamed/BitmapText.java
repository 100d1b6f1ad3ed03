/*
 * Renders text with bitmap fonts whose glyphs are horizontal strips cut from one image per font.
 * loadFonts and loadFont fill shared static tables that every instance reads: an image, a
 * character list, and a source x and width per glyph. Fonts must therefore be loaded before any
 * text is built. A constructor turns a string into glyph codes, and layout with computeLineBreaks
 * splits those codes into word-wrapped lines. paintLines and drawWithCursor draw a page of those
 * lines through drawRange, scroll moves the page, and drawWithCursor adds a scroll bar.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

public final class BitmapText {

    /**
     * Number of fonts loaded so far, which is also the slot the next loadFont call fills.
     */
    private static byte loadedFonts = 0;
    private static byte fontCapacity = 0;
    private static Image[] fontImages = null;
    private static String[] fontChars = null;
    /**
     * Per font, two shorts per glyph: the source x in the font image, then the glyph width.
     */
    private static short[][] fontGlyphs = null;
    /**
     * These three are set from the first loaded font only and are used for every font: lineHeight
     * is that image's height, lineAdvance is one pixel more, and spaceWidth is half of it. A 12
     * pixel font gives 13 and 6.
     */
    public static short lineHeight;
    public static short lineAdvance;
    public static short spaceWidth;
    /**
     * One code per input character: -2 for a forced break, -1 for a space or for a character found
     * in no font, otherwise the font number in the high byte and the glyph index in the low byte.
     */
    public short[] codes = null;
    public short width = 0;
    public int viewWidth;
    public int viewHeight;
    public int linesPerPage = 1;
    public int totalLines;
    public int lineCount = 0;
    /**
     * Filled by computeLineBreaks; it stays null until the first layout, which paintLines checks
     * for.
     */
    private short[] lineBreaks = null;
    public int maxLineWidth = 0;
    /** The line shown at the top, counted from 1. */
    public int firstLine = 1;
    public int scrollBarHeight;

    public static void loadFonts(String[] resIDs, int capacity) {

        // Reloading discards the fonts loaded before; fonts loaded later take precedence in the
        // constructor's lookup.
        fontCapacity = (byte) capacity;
        loadedFonts = 0;
        fontImages = new Image[fontCapacity];
        fontChars = new String[fontCapacity];
        fontGlyphs = new short[fontCapacity][];

        for (int i = 0; i < resIDs.length; ++i) {
            if (!loadFont(resIDs[i])) {

                // A font that fails to load marks the language as unset, but the remaining fonts
                // are still loaded.
                GameConfig.langIndex = -1;
                Logger.log("Font " + resIDs[i] + " not inited!");
            }
        }
    }

    public static boolean loadFont(String resName) {

        if (loadedFonts >= fontCapacity) {
            return false;
        }
        DataInputStream in = null;
        try {

            in = new DataInputStream(Midlet.openResource("/res/" + resName));
            // Resource layout: a signed byte count of characters, then that many UTF-16
            // characters, then a source x and width short for each, then a short image byte
            // length, then the image bytes.
            byte charCount = in.readByte();
            StringBuffer charBuffer = new StringBuffer();
            for (int j = 0; j < charCount; ++j) {
                charBuffer.append(in.readChar());
            }
            fontChars[loadedFonts] = charBuffer.toString();

            System.gc();
            fontGlyphs[loadedFonts] = new short[charCount * 2];
            for (int j = 0; j < charCount; ++j) {
                fontGlyphs[loadedFonts][(j << 1)] = in.readShort();
                fontGlyphs[loadedFonts][(j << 1) + 1] = in.readShort();
            }
            byte[] imgData = new byte[in.readShort()];

            in.readFully(imgData);
            fontImages[loadedFonts] = Logger.loadImage(imgData);
            if (loadedFonts == 0) {
                lineHeight = (short) fontImages[0].getHeight();
                lineAdvance = (short) (lineHeight + 1);
                spaceWidth = (short) (lineHeight >> 1);
            }
            in.close();
            System.gc();
            // The counter advances only after a complete read, so a failed font leaves its slot to
            // be overwritten by the next one.
            loadedFonts++;
            return true;
        } catch (Exception ex) {
            Logger.log("error: " + ex);
            try {
                in.close();
            } catch (Exception closeEx) {
            }
            return false;
        }
    }

    /**
     * Each character is looked up from the last loaded font back to the first, so a match in a
     * later font wins. If no font holds it, the labelled continue keeps the -1 set just before,
     * which draws as a space. With two fonts, a character at index 5 of font 1 gets code 5 + 256 =
     * 261.
     */
    public BitmapText(String s) {

        codes = new short[s.length()];
        chars:
        for (int i = 0; i < codes.length; i++) {
            char c = s.charAt(i);
            // '^' is the in-text marker for a forced line break.
            if (c != '^') {

                codes[i] = -1;
                int font = loadedFonts;
                int index;
                do {

                    if (--font < 0) {
                        continue chars;//use space
                    }
                } while ((index = fontChars[font].indexOf(c)) == -1);
                codes[i] = (short) (index + (font << 8));
            } else {
                codes[i] = -2;//line break
            }
        }
        width = measureWidth(codes);
    }

    public BitmapText(short[] codes) {
        this.codes = codes;
        width = measureWidth(codes);
    }

    /**
     * Sets the page geometry, recomputes the wrap and resets the view to the first line. A 100
     * pixel high view with lineAdvance 13 holds 7 lines; with 20 lines of text the scroll thumb is
     * 7 * 100 / 20 - 1 = 34 pixels high.
     */
    public final int layout(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        linesPerPage = this.viewHeight / lineAdvance;
        firstLine = 1;
        totalLines = computeLineBreaks(this.viewWidth);
        // A text with zero lines would divide by zero here.
        scrollBarHeight = linesPerPage * this.viewHeight / totalLines - 1;
        return totalLines;
    }

    /**
     * Appends the other text's codes after this one's and measures the result again. The stored
     * line breaks still describe the old codes, so call layout again before drawing pages.
     */
    public final void appendText(BitmapText other) {
        short[] old = this.codes;
        this.codes = new short[old.length + other.codes.length];
        for (int i = old.length; --i >= 0; this.codes[i] = old[i]);
        for (int i = other.codes.length; --i >= 0; this.codes[old.length + i] = other.codes[i]);
        this.width = measureWidth(this.codes);
    }

    /**
     * Sums glyph widths from the shared table. Both a space and a forced break count as spaceWidth
     * here, although drawRange advances zero for a break.
     */
    public static short measureWidth(short[] codes) {

        short sum = 0;
        short w;
        for (short c : codes) {
            if (c == -1 || c == -2) {
                w = spaceWidth;
            } else {
                w = fontGlyphs[(byte) (c >> 8)][((c & 0xFF) << 1) + 1];
            }
            sum += w;
        }

        return sum;
    }

    /**
     * Greedy word wrap. lineBreaks[k] is the start code of line k, counted from 1. Returns the
     * number of lines. The array holds a line for each code, with room for the first, the last and
     * the terminator.
     */
    private int computeLineBreaks(int maxWidth) {
        int index = 0;
        int codesLength = codes.length;
        short pos = 0;
        // Start of the word after the last space that still fit on the current line, or -1 while
        // the line has no such space.
        short lastBreakPos = -1;
        short w;
        int lineIdx = 1;
        lineBreaks = new short[codesLength + 4];
        lineBreaks[0] = 0;
        lineBreaks[1] = 0;
        maxLineWidth = 0;
        boolean cont = true;
        while (cont) {

            //go to next marker
            while (pos < codesLength && codes[pos] != -2 && codes[pos] != -1) {
                pos++;
            }

            if (pos < codesLength) {

                //forced line break
                if (codes[pos] == -2) {

                    // A forced break opens the new line at the break code itself, so that line's
                    // measured width includes one spaceWidth for it.
                    lineBreaks[++lineIdx] = pos++;
                    lastBreakPos = -1;
                    continue;
                }

                //space: wrap here or at the last space that still fit
                if (codes[pos] == -1) {
                    // Measures from the current line start up to, but not including, this space.
                    w = new BitmapText(sliceCodes(lineBreaks[lineIdx], pos)).width;

                    if (w <= maxWidth) {
                        ++pos;
                        lastBreakPos = pos;
                        if (w > maxLineWidth) {
                            maxLineWidth = w;
                        }
                    } else {
                        if (lastBreakPos == -1) {

                            // No earlier space fits on this line, so the overlong word keeps a
                            // line of its own and the next line starts after this space.
                            lineBreaks[++lineIdx] = ++pos;
                            if (w > maxLineWidth) {
                                maxLineWidth = w;
                            }
                        } else {
                            pos = lastBreakPos;
                            lineBreaks[++lineIdx] = pos;
                        }
                        lastBreakPos = -1;
                    }
                    continue;
                }
            } else {
                // The final segment is measured the same way, but the loop ends afterwards, so a
                // word moved to a new line here is not measured again. When it overflows with no
                // earlier space, the new start lies one past the end and that line draws nothing.
                w = new BitmapText(sliceCodes(lineBreaks[lineIdx], pos)).width;
                if (w <= maxWidth) {
                    ++pos;
                    lastBreakPos = pos;
                    if (w > maxLineWidth) {
                        maxLineWidth = w;
                    }
                } else {
                    if (lastBreakPos == -1) {

                        lineBreaks[++lineIdx] = ++pos;
                        if (w > maxLineWidth) {
                            maxLineWidth = w;
                        }
                    } else {
                        pos = lastBreakPos;

                        lineBreaks[++lineIdx] = pos;
                    }
                }
                cont = false;
            }
        }
        if (maxLineWidth == 0) {
            maxLineWidth = width;
        }

        lineCount = lineIdx;
        // The terminating 0 after the last start makes the last line's count in paintLines zero or
        // negative, which drawRange reads as running to the end.
        lineBreaks[lineCount + 1] = 0;
        return lineCount;
    }

    public final void paintPage(Graphics graphics, int x, int y, int viewWidth) {

        // Lays out again only when there are no breaks yet or the width changed; that relayout
        // also resets firstLine to 1. viewHeight 0 makes linesPerPage 0, and the call below passes
        // 0 for all lines.
        if (lineBreaks == null || viewWidth != this.viewWidth) {
            layout(viewWidth, 0);
        }
        paintLines(graphics, x, y, 0, 0);
    }

    private void paintLines(Graphics graphics, int x, int y, int firstLine, int maxLines) {
        if (lineBreaks == null) {

            return;
        }

        int i = firstLine == 0 ? 1 : firstLine;
        int limit = (maxLines == 0 || i + maxLines >= lineCount + 1) ? lineCount + 1 : i + maxLines;
        for (int index = i; index < limit; index++) {
            // Equal entries are an empty line before a forced break; only the last line runs to the end.
            if (index == lineCount || lineBreaks[index + 1] != lineBreaks[index]) {
                drawRange(graphics, x, y, 0, false, lineBreaks[index], lineBreaks[index + 1] - lineBreaks[index]);
            }
            // y advances for skipped empty lines too, so a blank line still takes a row.
            y += lineAdvance;
        }
    }

    public final int drawText(Graphics graphics, int x, int y) {

        return drawRange(graphics, x, y, 0, false, 0, 0);
    }

    /**
     * A count of zero or less, or a range past the end, draws to the end of codes. Returns x after
     * the last glyph, so drawText yields the right edge. With checkWidth set, the glyph that
     * reaches maxWidth is still drawn before the loop stops.
     */
    private int drawRange(Graphics graphics, int x, int y, int maxWidth, boolean checkWidth, int start, int count) {

        int startX = x;
        int end = (count <= 0 || start + count > codes.length) ? codes.length : start + count;
        short w;
        for (int j = start; j < end; j++) {

            short s = codes[j];
            if (s == -1) {
                w = spaceWidth;
            } else if (s == -2) {
                w = 0;
            } else {
                short idx = (short) (s & 0xFF);
                byte font = (byte) (s >> 8);
                short srcX = fontGlyphs[font][idx << 1];
                w = fontGlyphs[font][(idx << 1) + 1];//width

                // Each glyph is cut from the top of its font image at height lineHeight.
                Blitter.drawRegion(graphics, fontImages[font], srcX, 0, w, lineHeight, 0, x, y, 0);
            }
            x += w;

            if (checkWidth && (x - startX) >= maxWidth) {
                break;
            }
        }

        return x;
    }

    /**
     * Parses the string anew on each call.
     */
    public static int drawString(Graphics graphics, String s, int x, int y) {
        return new BitmapText(s).drawText(graphics, x, y);
    }

    public final void drawWithCursor(Graphics graphics, int x, int y) {

        paintLines(graphics, x, y, firstLine, linesPerPage);
        // The bar appears only when the text is longer than a page: a one-pixel track just right
        // of the view and a 3 pixel thumb whose top moves with firstLine. With viewHeight 100, 20
        // lines and firstLine 5, the thumb sits 1 + 4 * 100 / 20 = 21 pixels down.
        if (linesPerPage < totalLines) {
            x += spaceWidth;
            graphics.setColor(0x00FFD943);
            graphics.drawLine(x + viewWidth, y, x + viewWidth, y + viewHeight);
            graphics.fillRect(x + viewWidth - 1, y + 1 + (firstLine - 1) * viewHeight / totalLines, 3, scrollBarHeight);
        }
    }

    public final void scroll(boolean up) {
        // Scrolling moves by one line until the last page is full.
        if (up && firstLine + linesPerPage <= totalLines) {
            firstLine++;
        } else {
            if (!up && firstLine > 1) {
                firstLine--;
            }
        }
    }

    /**
     * Copies codes from start up to, but not including, end.
     */
    private short[] sliceCodes(int start, int end) {

        short[] slice = new short[end - start];
        System.arraycopy(codes, start, slice, 0, end - start);
        return slice;
    }
}
