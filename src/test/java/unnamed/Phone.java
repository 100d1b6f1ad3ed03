package unnamed;

import java.io.File;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import phone.Midlet;

/**
 * Starts phone.Midlet once in headless MicroEmulator, with the test application properties, and
 * presses its keys.
 */
final class Phone {

    /**
     * Key codes of the emulated device. DELETE matches the configured deleteKeyCode.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT2 = -7;
    static final int DELETE = -8;

    private static GameCanvas canvas = null;

    static synchronized void start() throws Exception {
        if (canvas == null) {
            // Memory RMS starts every run with empty stores. The system class loader lets the
            // tests read the same static fields the MIDlet writes.
            Headless.main(new String[]{"--appclassloader", "system", "--rms", "memory", "--propertiesjad",
                    new File("src/test/resources/phone.jad").getAbsolutePath(), "phone.Midlet"});
            // The MIDlet starts on another thread, so the test waits until its canvas is shown.
            waitFor("the canvas", () -> Midlet.instance != null && Display.getDisplay(Midlet.instance).getCurrent() instanceof GameCanvas);
            canvas = (GameCanvas) Display.getDisplay(Midlet.instance).getCurrent();
        }
    }

    /** Presses a key, waits until the game loop has handled it, then releases it. */
    static void press(int code) throws Exception {
        canvas.keyPressed(code);
        // Waits until the loop has cleared the flags. A key that sets none passes at once.
        waitFor("key " + code + " read", () -> !KeyState.upPressed && !KeyState.downPressed && !KeyState.leftPressed
                && !KeyState.rightPressed && !KeyState.firePressed && !KeyState.backPressed);
        Thread.sleep(100);
        canvas.keyReleased(code);
    }

    /** Chooses a main-menu item. */
    static void choose(int item) throws Exception {
        // switchScreen shows the main menu from any screen and drops unread presses.
        GameCanvas.switchScreen(GameCanvas.SCREEN_MENU, GameCanvas.menuData);
        GameCanvas.menuData.focusAt(item);
        press(FIRE);
    }

    /** Starts a new game and waits until its tiles take keys. */
    static void newGame() throws Exception {
        choose(0);
        Thread.sleep(1000);
    }

    /** Lays out the board one slide from solved, slides the last tile home and waits for the result. */
    static void win() throws Exception {
        int solved = PuzzleGame.solvedCount;
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                // Fills the solved layout. Then tile 15 moves from its home [2][3] to [3][3],
                // leaving the blank at [2][3].
                PuzzleGame.board[row][col] = (byte) (col * 4 + row + 1);
            }
        }
        PuzzleGame.board[2][3] = -1;
        PuzzleGame.board[3][3] = 15;
        PuzzleGame.blankRow = 2;
        PuzzleGame.blankCol = 3;
        press(LEFT);
        waitFor("the win", () -> PuzzleGame.solvedCount == solved + 1);
        // Gives the loop time to finish the win before the test goes on.
        Thread.sleep(200);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and gives up after 5 seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
