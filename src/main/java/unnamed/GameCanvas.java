/*
 * Runs the game on a thread of its own. Each pass reads the key flags that keyPressed sets,
 * updates the current screen (puzzle, dialog or main menu), draws it into an off-screen image and
 * has paint copy that image to the display. switchScreen changes screens: it drops unread
 * direction, fire and back presses and enables Continue only while a started board is unsolved.
 * The constructor builds the main menu from texts, GameConfig sizes and SmsConfig prices, so those
 * must be loaded before it runs. Scores are kept in a single RMS record read and written through
 * Profile.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

/**
 * The full-screen canvas. Its thread runs the game loop: one update and one frame of the current
 * screen about every 40 ms, drawn into a buffer that paint copies to the display.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * The loop treats any screen value other than SCREEN_GAME or SCREEN_DIALOG as the menu,
     * through the default branches.
     */
    public static final byte SCREEN_MENU = 8;
    public static final byte SCREEN_GAME = 9;
    public static final byte SCREEN_DIALOG = 17;

    /** Set when the game screen must be drawn again. */
    public static boolean needsRepaint = true;

    /**
     * Midlet sets this at startup from the first resource image; it stays null when that image
     * fails to load.
     */
    public static Sprite puzzleSprite = null;

    /** Texts of the current language by index. */
    public static BitmapText[] texts = null;

    /** The main menu. */
    public static ScrollMenu menuData = null;

    /**
     * Midlet creates this before the canvas; every menu fire plays a sound through it.
     */
    public static SoundPlayer soundPlayer = null;

    /** The screen shown: SCREEN_MENU, SCREEN_GAME or SCREEN_DIALOG. */
    public static byte screen = SCREEN_MENU;

    /** The menu shown on SCREEN_MENU. */
    private static ScrollMenu menu = null;

    /** Whether New game was chosen, so a board exists to continue. */
    private static boolean gameStarted = false;

    /**
     * Each frame is drawn here first and then copied whole in paint, so the display never shows a
     * half-drawn frame.
     */
    private Image buffer = null;
    private Thread loop = null;
    /**
     * The loop checks this once per pass, so a frame already begun still finishes after stop.
     */
    private boolean running = true;

    public GameCanvas() {
        setFullScreenMode(true);
        buffer = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
        // Six items whose indices match the cases of updateMenu; a focus of 5 or more reaches its
        // default branch and quits.
        menuData = new ScrollMenu(new BitmapText[]{texts[0], texts[1], texts[2], texts[3], texts[4], texts[5]});
        menuData.setHeader(texts[8]);
        menuData.setFrames(2, new BitmapText[]{texts[6], texts[7]});
        // Item 2 shows frame 0 (texts[6]) while sound is on and frame 1 (texts[7]) while it is
        // off.
        menuData.setFrame(2, GameConfig.sound ? 0 : 1);
        menuData.setFrames(4, new BitmapText[]{new BitmapText(SmsConfig.smsPrices[0])});
        menuData.setOffset(-1, -2);
        loop = new Thread(this);
        loop.start();
    }

    public void run() {
        Graphics g = buffer.getGraphics();
        while (running) {
            long frameStart = System.currentTimeMillis();
            // One shared clock value per frame, so everything a frame updates reads the same time.
            Midlet.currentTime = frameStart;
            switch (screen) {
                case SCREEN_GAME:
                    PuzzleGame.update();
                    break;
                case SCREEN_DIALOG:
                    Profile.shown.update();
                    break;
                default:
                    updateMenu();
                    break;
            }
            // The update may have switched screens, so the frame is drawn for the new one.
            switch (screen) {
                case SCREEN_GAME:
                    PuzzleGame.paint(g);
                    break;
                case SCREEN_DIALOG:
                    Profile.shown.paint(g);
                    break;
                default:
                    g.setColor(0x380000);
                    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    menu.paint(g);
                    drawSoftkeys(g, 11, -1);
                    break;
            }
            // serviceRepaints blocks until paint has copied the buffer, so the next frame is not
            // drawn into the image while it is being copied.
            repaint();
            serviceRepaints();
            try {
                // A pass that took 25 ms sleeps 15 ms, keeping 40 ms frames; one that took 35 ms
                // or more still sleeps 10 ms.
                Thread.sleep(Math.max(10L, 40L - (System.currentTimeMillis() - frameStart)));
            } catch (InterruptedException e) {
                // An interrupt ends the loop the same way stop does.
                running = false;
            }
        }
    }

    /** Ends the game loop. */
    public void stop() {
        running = false;
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Runs on the event thread and only sets flags for the loop to read; code and pending are set
     * for every key so raw key readers see it too.
     */
    protected void keyPressed(int keyCode) {
        KeyState.code = keyCode;
        KeyState.pending = true;
        // Soft keys are tested before game actions, so a soft key code counts only as fire, back
        // or clear.
        if (keyCode == GameConfig.softkey1Code || keyCode == GameConfig.softkey11Code) {
            KeyState.firePressed = true;
        } else if (keyCode == GameConfig.softkey2Code || keyCode == GameConfig.softkey22Code) {
            KeyState.backPressed = true;
        } else if (keyCode == GameConfig.softkey3Code) {
            KeyState.clearDown = true;
        } else if (keyCode == GameConfig.deleteKeyCode) {
            KeyState.deleteDown = true;
        } else {
            switch (getGameAction(keyCode)) {
                case UP:
                    KeyState.upPressed = true;
                    break;
                case DOWN:
                    KeyState.downPressed = true;
                    break;
                case LEFT:
                    KeyState.leftPressed = true;
                    break;
                case RIGHT:
                    KeyState.rightPressed = true;
                    break;
                case FIRE:
                    KeyState.firePressed = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only the held flags are cleared on release; Pressed flags stay until their reader clears
     * them.
     */
    protected void keyReleased(int keyCode) {
        if (keyCode == GameConfig.deleteKeyCode) {
            KeyState.deleteDown = false;
        } else if (keyCode == GameConfig.softkey3Code) {
            KeyState.clearDown = false;
        }
    }

    /** Shows a screen; data is the menu for SCREEN_MENU. Key presses not yet read are dropped. */
    public static void switchScreen(byte newScreen, Object data) {
        // Clearing presses keeps a key read on the old screen from also acting on the new one.
        KeyState.upPressed = false;
        KeyState.downPressed = false;
        KeyState.leftPressed = false;
        KeyState.rightPressed = false;
        KeyState.firePressed = false;
        KeyState.backPressed = false;
        // A null data keeps the menu that was last shown.
        if (data != null) {
            menu = (ScrollMenu) data;
        }
        if (newScreen == SCREEN_MENU) {
            // Continue (item 1) is enabled only after New game was chosen and while that board is
            // unsolved.
            menuData.setEnabled(1, gameStarted && !isSolved());
            menu.focusAt(menu.focus);
        }
        screen = newScreen;
        needsRepaint = true;
    }

    /** Whether every tile of the board is home, by PuzzleGame's rule for cell [row][col]. */
    private static boolean isSolved() {
        for (int row = 0; row < PuzzleGame.board.length; row++) {
            for (int col = 0; col < PuzzleGame.board[0].length; col++) {
                if (PuzzleGame.board[row][col] != -1 && PuzzleGame.board[row][col] != col * PuzzleGame.board.length + (row + 1)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fire is handled once per press because the flag is cleared before acting; without fire only
     * the focus moves.
     */
    private void updateMenu() {
        if (KeyState.upPressed) {
            KeyState.upPressed = false;
            menu.movePrev();
        }
        if (KeyState.downPressed) {
            KeyState.downPressed = false;
            menu.moveNext();
        }
        if (!KeyState.firePressed) {
            return;
        }
        KeyState.firePressed = false;
        soundPlayer.play(2, 1);
        switch (menu.focus) {
            case 0:
                gameStarted = true;
                PuzzleGame.startGame();
                switchScreen(SCREEN_GAME, null);
                break;
            case 1:
                PuzzleGame.resumeGame();
                switchScreen(SCREEN_GAME, null);
                break;
            case 2:
                GameConfig.sound = !GameConfig.sound;
                menu.setFrame(2, GameConfig.sound ? 0 : 1);
                if (GameConfig.sound) {
                    // Sound 0 loops (-1) until the next toggle stops it.
                    soundPlayer.play(0, -1);
                } else {
                    soundPlayer.stop();
                }
                break;
            case 3:
                // The profile dialog always reopens on its name page under title texts[100].
                Profile.dialog.setPage(0);
                Profile.showDialog((byte) 100, Profile.dialog);
                switchScreen(SCREEN_DIALOG, null);
                break;
            case 4:
                // The send moves the address form that worked to the front of smsOrder, which
                // the profile keeps.
                boolean sent = SmsConfig.sendSms();
                // false keeps the stored name, so a name typed but not confirmed in the profile
                // dialog is not saved here.
                Profile.save(false);
                // The result dialog is built anew each time, with title texts[101] and body
                // texts[9] on success or texts[10] on failure.
                Profile.showDialog((byte) 101, new Dialog(new BitmapText[]{texts[sent ? 9 : 10]}, null));
                switchScreen(SCREEN_DIALOG, null);
                break;
            default:
                // The loop is stopped before the MIDlet reports itself destroyed.
                stop();
                Midlet.instance.notifyDestroyed();
                break;
        }
    }

    /** Draws texts[left] and texts[right] in the bottom corners; -1 draws nothing there. */
    public static void drawSoftkeys(Graphics g, int left, int right) {
        // With noSoftkeys set, neither label is drawn.
        if (GameConfig.noSoftkeys) {
            return;
        }
        // Labels sit one line above the bottom edge; the right one ends 2 px from the right edge.
        int y = GameConfig.screenHeight - BitmapText.lineAdvance;
        if (left != -1) {
            texts[left].drawText(g, 2, y);
        }
        if (right != -1) {
            texts[right].drawText(g, GameConfig.screenWidth - 2 - texts[right].width, y);
        }
    }

    /** Writes the best score and the solved count to RMS. */
    public static void saveScores() {
        // Best score then solved count, two ints; loadScores reads them in this order, so both
        // must change together. A failure is only logged.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(PuzzleGame.bestScore);
            out.writeInt(PuzzleGame.solvedCount);
            Profile.writeRecord("scores", bytes.toByteArray());
        } catch (Exception e) {
            Logger.log("error: " + e);
        }
    }

    /** Reads the scores that saveScores wrote, or resets them when there are none. */
    public static void loadScores() {
        DataInputStream in = Profile.readRecord("scores");
        // A store with no record yet starts the stats fresh.
        if (in == null) {
            PuzzleGame.resetStats();
            return;
        }
        // A record too short to read is logged, and only the ints read before the failure are
        // kept.
        try {
            PuzzleGame.bestScore = in.readInt();
            PuzzleGame.solvedCount = in.readInt();
        } catch (Exception e) {
            Logger.log("error: " + e);
        }
    }
}
