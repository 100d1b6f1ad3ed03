package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A boxed, paged text view under a title. Up and down scroll a page longer than the box, left and
 * right change the page, fire or back closes it to the main menu. Page 0 may hold a text input.
 */
public final class Dialog {

    private static final int BOX_X = 8;
    private static final int MARGIN = 4;

    public BitmapText title = null;
    public BitmapText[] pages = null;

    /** Edits a line below the text of page 0, or null. */
    public TextInput input = null;

    public int page = 0;

    public Dialog(BitmapText[] pages, TextInput input) {
        this.pages = pages;
        this.input = input;
    }

    /** The width text is laid out to inside the box, leaving room for the scroll bar. */
    public static int textWidth() {
        // + binds before <<, so the side margins take (8 + 4) * 2 = 24. A 176-wide screen with
        // spaceWidth 4 leaves 176 - 24 - 4 - 3 = 145.
        return GameConfig.screenWidth - (BOX_X + MARGIN << 1) - BitmapText.spaceWidth - 3;
    }

    private static int boxY() {
        // The box starts two lines down, below the title drawn half a line from the top.
        return BitmapText.lineAdvance << 1;
    }

    private static int boxHeight() {
        // Half the screen, e.g. 110 on a 220-high screen.
        return GameConfig.screenHeight >> 1;
    }

    /** Picks the page shown and lays it out in the box from its first line. */
    public void setPage(int page) {
        this.page = page;
        if (pages[page] != null) {
            // The layout height leaves MARGIN free at the top and the bottom of the box.
            pages[page].layout(textWidth(), boxHeight() - (MARGIN << 1));
        }
    }

    public void update() {
        if (input != null && page == 0) {
            input.update();
        }
        if (KeyState.upPressed) {
            KeyState.upPressed = false;
            pages[page].scroll(false);
        }
        if (KeyState.downPressed) {
            KeyState.downPressed = false;
            pages[page].scroll(true);
        }
        if (KeyState.leftPressed) {
            KeyState.leftPressed = false;
            if (page > 0) {
                setPage(page - 1);
            }
        }
        if (KeyState.rightPressed) {
            KeyState.rightPressed = false;
            if (page < pages.length - 1) {
                setPage(page + 1);
            }
        }
        // These flags are not cleared here. switchScreen clears them, so the press does not carry
        // over to the menu.
        if (KeyState.firePressed || KeyState.backPressed) {
            // Only the profile dialog takes the typed name. Other dialogs save the profile as it
            // is.
            Profile.save(this == Profile.dialog);
            GameCanvas.switchScreen(GameCanvas.SCREEN_MENU, GameCanvas.menuData);
        }
    }

    public void paint(Graphics g) {
        g.setColor(0x380000);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        title.drawText(g, GameConfig.screenWidth - title.width >> 1, BitmapText.lineAdvance >> 1);
        g.setColor(0xE5B26E);
        g.drawRect(BOX_X, boxY(), GameConfig.screenWidth - (BOX_X << 1), boxHeight());
        pages[page].drawWithCursor(g, BOX_X + MARGIN, boxY() + MARGIN);
        if (input != null && page == 0) {
            // The input sits one empty line below the last laid-out line of page 0.
            input.paint(g, BOX_X + MARGIN, boxY() + MARGIN + (pages[0].lineCount + 1) * BitmapText.lineAdvance, true);
        }
        if (pages.length > 1) {
            // The page counter appears under the box only when there is more than one page.
            BitmapText.drawString(g, (page + 1) + "/" + pages.length, BOX_X, boxY() + boxHeight() + MARGIN);
        }
        GameCanvas.drawSoftkeys(g, 12, 13);
    }
}
