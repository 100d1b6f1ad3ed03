/*
 * Lays out and draws a vertical list of text items, optionally under a wrapped header, with a
 * highlight bar that slides between rows. The caller builds it from an item array and adjusts
 * items, frames and enabled flags. It calls setOffset once the header is set, so the centring sees
 * the full height, then moves focus with moveNext or movePrev and calls paint every frame.
 * lastMoveTime links focus changes to painting: a move to an adjacent row stamps it, and paint and
 * isAnimating time the slide from that stamp. Disabled items keep their row but are not drawn and
 * are skipped by focusAt, moveNext and movePrev.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * A scrollable menu widget with optional header text, per-item cycling text frames,
 * enable/disable states, and a sliding selection bar.
 */
public final class ScrollMenu {

    /** Menu item text labels. */
    private BitmapText[] items = null;

    /** Whether each item is enabled for selection. */
    private boolean[] enabled = null;

    /** Whether each item draws one of its frames after its label. */
    private boolean[] framed = null;

    /** Frames for items that are framed. */
    private BitmapText[][] frames = null;

    /** Current frame index per item. */
    private byte[] itemFrame = null;

    /** Horizontal position per item. */
    private short[] itemX = null;

    /** Current focused item index. */
    public short focus;

    /** Previous focused item index (for slide animation). */
    private short lastFocus;

    /** Horizontal offset added to each item's position. */
    public short offsetX = -1;

    /** Vertical position of the menu. */
    public short offsetY = -2;

    /** Optional header text above the menu items. */
    private BitmapText header = null;

    /** Header height in pixels (0 if no header). */
    public int headerHeight = 0;

    /** Menu width for layout calculations. */
    public int menuWidth = 0;

    /** Widest item width. */
    private int maxWidth = 0;

    /** Total height of all items. */
    private int itemsHeight = 0;

    /** Header span in pixels (lines * lineAdvance). */
    private int headerSpan = 0;

    /** Static cursor sprite (animated selection indicator). */
    private static Sprite cursor = null;

    /** Timestamp of last item movement (for animation timing). */
    private long lastMoveTime;

    /**
     * Keeps a reference to the caller's array, so setItem writes into it. Each item is centred on
     * the screen and starts enabled with no frames. A null item counts as zero width and is
     * skipped when painting.
     */
    public ScrollMenu(BitmapText[] items)
    {
        this.items = items;
        this.enabled = new boolean[this.items.length];
        this.framed = new boolean[this.items.length];
        this.frames = new BitmapText[this.items.length][];
        this.itemFrame = new byte[this.items.length];
        this.itemX = new short[this.items.length];
        this.focus = 0;
        this.itemsHeight = this.items.length * BitmapText.lineAdvance;
        int itemIndex = this.items.length;

        while (--itemIndex >= 0)
        {
            short itemWidth = this.items[itemIndex] == null ? 0 : this.items[itemIndex].width;
            this.itemX[itemIndex] = (short) (GameConfig.screenWidth - itemWidth >> 1);
            this.enabled[itemIndex] = true;
            this.framed[itemIndex] = false;
            this.frames[itemIndex] = null;
            this.itemFrame[itemIndex] = 0;

            if (this.maxWidth < itemWidth)
            {
                this.maxWidth = itemWidth;
            }
        }

        this.lastMoveTime = 0L;
    }

    /**
     * Sets up the header block: headerHeight is one spare line between header and items, and
     * menuWidth leaves a spaceWidth margin on both sides. The header is laid out to that width and
     * then again to its own widest line, and its line count sets headerSpan.
     */
    public final void setHeader(BitmapText header)
    {
        this.header = header;
        this.headerHeight = BitmapText.lineAdvance;
        this.menuWidth = GameConfig.screenWidth - (BitmapText.spaceWidth << 1);
        header.layout(this.menuWidth, 0);
        header.layout(header.maxLineWidth, 0);
        this.headerSpan = header.lineCount * BitmapText.lineAdvance;
    }

    /**
     * Example: 4 items, a 2-line header and a line advance of 14 give 56 + 28 + 14 = 98 pixels.
     */
    public final int getTotalHeight()
    {
        return this.itemsHeight + this.headerSpan + (this.header != null ? this.headerHeight : 0);
    }

    public final void setEnabled(int index, boolean enabled)
    {
        this.enabled[index] = enabled;
    }

    public final void setFrames(int index, BitmapText[] frames)
    {
        this.framed[index] = true;
        this.frames[index] = frames;
        this.itemFrame[index] = 0;
    }

    public final void setItem(int index, BitmapText item)
    {
        this.items[index] = item;
        this.itemX[index] = (short) (GameConfig.screenWidth - item.width >> 1);
    }

    /**
     * Advances a framed item to its next frame, wrapping to 0 after the last, so with 3 frames it
     * cycles 0, 1, 2, 0. Unframed items are left untouched and return -1.
     */
    public final byte nextFrame(int index)
    {
        if (this.framed[index])
        {
            if (this.itemFrame[index] + 1 >= this.frames[index].length)
            {
                this.itemFrame[index] = 0;
            }
            else
            {
                this.itemFrame[index]++;
            }

            return this.itemFrame[index];
        }
        else
        {
            return -1;
        }
    }

    /**
     * Frames at or past the end, and items without frames, are ignored.
     */
    public final void setFrame(int index, int frame)
    {
        if (this.framed[index] && frame < this.frames[index].length)
        {
            this.itemFrame[index] = (byte) frame;
        }
    }

    /**
     * Wraps an out-of-range index to the other end, then scans forward, wrapping, to the first
     * enabled item. At least one item must be enabled, or the scan never ends. It always returns
     * true.
     */
    public final boolean focusAt(int index)
    {
        if (index < 0)
        {
            index = this.items.length - 1;
        }
        else if (index >= this.items.length)
        {
            index = 0;
        }

        while (!this.enabled[index])
        {
            index++;

            if (index >= this.items.length)
            {
                index = 0;
            }
        }

        this.focus = (short) index;
        return true;
    }

    /** Moves the focus; returns false only when it lands in range on an enabled item. */
    private boolean tryFocus(int index)
    {
        // A wrapped index returns true even when the item it wraps to is enabled; moveNext and
        // movePrev rely on this to suppress the slide on a wrap.
        this.focus = (short) index;

        if (this.focus < 0)
        {
            this.focus = (short) (this.items.length - 1);
        }
        else if (this.focus >= this.items.length)
        {
            this.focus = 0;
        }
        else if (this.enabled[this.focus])
        {
            return false;
        }

        return true;
    }

    /**
     * Steps forward past disabled items, wrapping at the end, and needs at least one enabled item,
     * as focusAt does. The slide is stamped only when the final step did not wrap and landed next
     * to the old focus; skipping a disabled item or wrapping makes the bar jump instead. Example:
     * from 2 with item 3 disabled, focus ends at 4 and no slide starts.
     */
    public final void moveNext()
    {
        this.lastFocus = this.focus;

        boolean focusWrapped;

        do
        {
            focusWrapped = this.tryFocus(this.focus + 1);
        }
        while (!this.enabled[this.focus]);

        if (!focusWrapped && (this.focus == this.lastFocus + 1 || this.focus == this.lastFocus - 1))
        {
            this.lastMoveTime = Midlet.currentTime;
        }
    }

    /**
     * Mirror of moveNext going backwards; stepping back from 0 wraps to the last item.
     */
    public final void movePrev()
    {
        this.lastFocus = this.focus;

        boolean focusWrapped;

        do
        {
            focusWrapped = this.tryFocus(this.focus - 1);
        }
        while (!this.enabled[this.focus]);

        if (!focusWrapped && (this.focus == this.lastFocus + 1 || this.focus == this.lastFocus - 1))
        {
            this.lastMoveTime = Midlet.currentTime;
        }
    }

    /**
     * An x of -1 means no horizontal shift, and a y of -2 centres the full menu height: a 98-pixel
     * menu on a 208-pixel screen gets offsetY 55. Call it after setHeader so the header is
     * included.
     */
    public final void setOffset(int x, int y)
    {
        if (x == -1)
        {
            this.offsetX = 0;
        }
        else
        {
            this.offsetX = (short) x;
        }

        if (y == -2)
        {
            this.offsetY = (short) (GameConfig.screenHeight - this.getTotalHeight() >> 1);
        }
        else
        {
            this.offsetY = (short) y;
        }
    }

    /**
     * Draws the header, then the highlight bar, then the items, so the text lies over the bar.
     */
    public final void paint(Graphics graphics)
    {
        int headerOffset = 0;
        int drawY = 0;
        int cursorX = 0;

        if (this.header != null)
        {
            this.header.paintPage(graphics, GameConfig.screenWidth - this.header.maxLineWidth >> 1, this.offsetY, this.header.maxLineWidth);
            headerOffset = this.headerHeight + this.headerSpan;
        }

        if (cursor != null)
        {
            drawY = this.offsetY + this.focus * BitmapText.lineAdvance + headerOffset;
            cursor.setPosition((short) -5, (short) (drawY + (BitmapText.lineHeight - cursor.frameHeight >> 1)));
            cursor.paint(graphics);

            if (Midlet.currentTime - this.lastMoveTime > 200L)
            {
                this.lastMoveTime = Midlet.currentTime;
                cursor.nextFrame();
            }
        }
        else
        {
            // For 200 ms after a stamped move, the bar slides from the old row toward the new one.
            // With a line advance of 14, moving from row 1 to row 2 at 100 ms puts it 14 + 7 = 21
            // pixels below the start of the items.
            long slideElapsed = Midlet.currentTime - this.lastMoveTime;
            int slideDir = this.lastFocus < this.focus ? 1 : -1;

            if (slideElapsed > 200L)
            {
                drawY = this.offsetY + this.focus * BitmapText.lineAdvance + headerOffset;
            }
            else
            {
                int fromY = this.lastFocus * BitmapText.lineAdvance;
                long slideOffset = slideDir * BitmapText.lineAdvance * slideElapsed / 200L;
                drawY = (int) (this.offsetY + headerOffset + fromY + slideOffset);
            }

            // The bar is one line advance tall: one colour fills the width between the spaceWidth
            // margins, and a darker colour fills the two margins.
            graphics.setColor(0xECC013);
            graphics.fillRect(BitmapText.spaceWidth, drawY, GameConfig.screenWidth - (BitmapText.spaceWidth << 1), BitmapText.lineAdvance);
            graphics.setColor(0xBD9A0F);
            graphics.fillRect(0, drawY, BitmapText.spaceWidth, BitmapText.lineAdvance);
            graphics.fillRect(GameConfig.screenWidth - BitmapText.spaceWidth, drawY, BitmapText.spaceWidth, BitmapText.lineAdvance);
        }

        int i = this.items.length;

        while (--i >= 0)
        {
            if (this.enabled[i])
            {
                drawY = this.offsetY + i * BitmapText.lineAdvance + headerOffset;

                if (this.items[i] != null)
                {
                    // Framed items end at the screen centre, and their current frame follows one
                    // space later, starting at the x returned by drawing the label; they ignore
                    // offsetX. Other items use their centred x plus offsetX.
                    if (this.framed[i])
                    {
                        cursorX = (GameConfig.screenWidth >> 1) - this.items[i].width;
                        cursorX = this.items[i].drawText(graphics, cursorX, drawY);
                        this.frames[i][this.itemFrame[i]].drawText(graphics, cursorX + BitmapText.spaceWidth, drawY);
                    }
                    else
                    {
                        cursorX = this.offsetX + this.itemX[i];
                        this.items[i].drawText(graphics, cursorX, drawY);
                    }
                }
            }
        }
    }

    /**
     * Stays true for 400 ms after the last stamp, twice the slide time.
     */
    public final boolean isAnimating()
    {
        return Midlet.currentTime - this.lastMoveTime < 400L;
    }
}
