/*
 * Edits a short string with phone-keypad multi-tap. Pressing the same digit key again within 1.5
 * seconds cycles through that key's characters and replaces the last one, while a pause or a
 * different key appends a new character. update must run every tick: it times the cycle and the
 * cursor blink from Midlet.currentTime, reads the pending key from KeyState and rebuilds a
 * BitmapText for the text. paint draws the box, the cursor and the text. With showLastChar each
 * key enters only its digit.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import phone.Midlet;

public final class TextInput {

    public String text = null;
    /**
     * Characters for keys 0 to 9 in cycle order; the last entry of each is the digit itself.
     */
    private char[][] keyChars = {{' ', '0'}, {'.', ',', '-', '?', '@', '1'}, {'a', 'b', 'c', '2'}, {'d', 'e', 'f', '3'}, {'g', 'h', 'i', '4'}, {'j', 'k', 'l', '5'}, {'m', 'n', 'o', '6'}, {'p', 'q', 'r', 's', '7'}, {'t', 'u', 'v', '8'}, {'w', 'x', 'y', 'z', '9'}};
    private boolean showLastChar = false;
    /**
     * Pixel width of the box; lengthLimit -1 means there is no character limit.
     */
    public int maxWidth = 64;
    public int lengthLimit = 10;
    private long lastKeyTime;
    private long cursorBlinkTime;
    private int lastKey;
    private int cycleIndex;
    private boolean keyPending;
    private boolean firstKey;
    private int cursorOffset = 0;
    private BitmapText renderer = null;
    private int textWidth = 0;
    /**
     * One-element code buffer used to measure the width of the last glyph.
     */
    private short[] lastCode = new short[1];
    private boolean cursorOn = true;

    public TextInput(String text, int maxWidth, int charCount, boolean showLastChar) {

        this.text = text;
        this.maxWidth = maxWidth;
        lengthLimit = charCount;
        this.showLastChar = showLastChar;
        lastKey = -1;
        resetCycle();
        keyPending = false;
        lastKeyTime = 0L;
        cursorBlinkTime = 0L;
        firstKey = true;
        rebuildRenderer();
    }

    public final void update() {

        // A pause of more than 1500 ms ends the current cycle, so the next press starts a new
        // character.
        firstKey = (Midlet.currentTime - lastKeyTime) > 1500L;

        if (Midlet.currentTime - cursorBlinkTime > 500L) {

            cursorOn = !cursorOn;
            cursorBlinkTime = Midlet.currentTime;
        }

        if (KeyState.pending) {
            int keyCode = KeyState.code;
            if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                KeyState.consume();
                //a new character must still fit the box width and the length limit
                if (!firstKey || (renderer.width < maxWidth && (lengthLimit == -1 || text.length() < lengthLimit))) {

                    char c = pressKey(keyCode - Canvas.KEY_NUM0);
                    // takePendingKey is true only on the first press of a cycle, which appends; a
                    // repeated press replaces the last character instead.
                    if (takePendingKey() || showLastChar) {

                        // Appending also needs a whole lineAdvance of spare width: with maxWidth
                        // 64 and lineAdvance 13, the text must be narrower than 51 pixels.
                        if (maxWidth != -1 && renderer.width + BitmapText.lineAdvance < maxWidth && (lengthLimit == -1 || text.length() < lengthLimit)) {
                            text = text + c;
                        }
                    } else {
                        //same key again: replace the last character
                        int pos = text.length() - 1;
                        if (pos < 0) {
                            text = "" + c;
                        } else {
                            text = text.substring(0, pos) + c;
                        }
                    }

                    firstKey = false;
                    rebuildRenderer();
                    // In multi-tap mode cursorOffset becomes the width of the character being
                    // cycled, which paint highlights. In digit mode, setting lastKeyTime to 0 ends
                    // the cycle at once, so each press appends.
                    if (!showLastChar) {
                        lastCode[0] = renderer.codes[renderer.codes.length - 1];
                        cursorOffset = BitmapText.measureWidth(lastCode);
                    } else {
                        lastKeyTime = 0;
                    }
                }
            } else {
                if ((KeyState.deleteDown || KeyState.clearDown) && text.length() > 0) {

                    KeyState.deleteDown = false;
                    KeyState.consume();
                    // Deleting ends any cycle: resetCycle clears lastKeyTime, and firstKey makes
                    // the next press start a new character.
                    text = text.substring(0, text.length() - 1);
                    resetCycle();
                    firstKey = true;
                    rebuildRenderer();
                }
            }
        }
    }

    public final void paint(Graphics graphics, int x, int y, boolean showCursor) {

        graphics.setColor(0x00FFFFFF);
        graphics.drawRect(x - 2, y - 2, maxWidth + 3, BitmapText.lineHeight + 3);

        if (showCursor) {
            graphics.setColor(0x00FF0000);
            graphics.drawRect(x - 3, y - 3, maxWidth + 5, BitmapText.lineHeight + 5);
            graphics.setColor(0x00C8C8C8);

            // During a cycle a filled block sits behind the last character; otherwise a caret
            // blinks after the text. The text is drawn last, on top of the highlight.
            if (!firstKey) {
                graphics.fillRect(x + textWidth - cursorOffset, y, cursorOffset, BitmapText.lineHeight);
            } else if (cursorOn) {
                graphics.drawLine(x + textWidth, y, x + textWidth, y + BitmapText.lineHeight - 1);
            }
        }
        renderer.drawText(graphics, x, y);
    }

    private char pressKey(int num) {

        // A different key, or the same key after the timeout, starts a new cycle at its first
        // character; the same key within the timeout advances and wraps. Pressing key 2 five times
        // gives a, b, c, 2, then a again.
        if (lastKey != num) {
            resetCycle();
            lastKey = num;
            keyPending = true;
        } else if (firstKey) {
            resetCycle();
            lastKey = num;
            keyPending = true;
        } else {
            ++cycleIndex;
            if (cycleIndex >= keyChars[num].length) {
                cycleIndex = 0;
            }
        }
        lastKeyTime = Midlet.currentTime;
        if (showLastChar) {
            return keyChars[num][keyChars[num].length - 1];
        } else {
            return keyChars[num][cycleIndex];
        }
    }

    private void resetCycle() {

        cycleIndex = 0;
        lastKeyTime = 0;
    }

    /**
     * Reports whether this press opened a new cycle and clears the flag, so later presses of the
     * same key replace instead of append.
     */
    private boolean takePendingKey() {

        if (lastKey >= 0) {
            boolean result = keyPending;
            keyPending = false;
            return result;
        }
        return false;
    }

    private void rebuildRenderer() {

        renderer = new BitmapText(text);
        textWidth = renderer.width;
    }
}
