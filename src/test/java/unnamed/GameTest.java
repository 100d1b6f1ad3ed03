/*
 * Drives the running game through Phone in an emulator started once for the class, so every test
 * shares one game thread, key state and memory RMS. The tests that play start a board with
 * Phone.newGame.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void startShowsTheMenuWithTheConfigValues() {
        // These expect the values of the test application properties that Phone starts the MIDlet
        // with.
        assertEquals(220, GameConfig.screenHeight);
        assertEquals(-8, GameConfig.deleteKeyCode);
        assertEquals(1, Profile.seriesId);
        assertEquals("en", GameConfig.currentLanguage());
        assertNotNull(GameCanvas.texts[84]);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.screen);
    }

    @Test
    public void menuFocusSkipsTheDisabledContinue() throws Exception {
        Phone.newGame();
        // A win leaves the board solved, so Continue is disabled and DOWN from item 0 lands on
        // item 2.
        Phone.win();
        GameCanvas.switchScreen(GameCanvas.SCREEN_MENU, GameCanvas.menuData);
        GameCanvas.menuData.focusAt(0);
        Phone.press(Phone.DOWN);
        assertEquals(2, GameCanvas.menuData.focus);
        Phone.press(Phone.UP);
        assertEquals(0, GameCanvas.menuData.focus);
    }

    @Test
    public void newBoardIsSolvableAndAKeySlidesTheRightTile() throws Exception {
        Phone.newGame();
        assertEquals(GameCanvas.SCREEN_GAME, GameCanvas.screen);
        assertEquals(-1, PuzzleGame.board[3][3]);
        boolean[] seen = new boolean[16];
        int[] order = new int[15];
        int n = 0;
        // Tiles are read down each column, the order isSolved numbers them in.
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                byte tile = PuzzleGame.board[row][col];
                if (tile != -1) {
                    seen[tile] = true;
                    order[n++] = tile;
                }
            }
        }
        int inversions = 0;
        for (int i = 0; i < 15; i++) {
            assertTrue("tile " + (i + 1), seen[i + 1]);
            for (int j = i + 1; j < 15; j++) {
                inversions += order[j] < order[i] ? 1 : 0;
            }
        }
        // The blank is on its home cell, last in this order, so a board is reachable only with an
        // even inversion count; swapping two tiles of a solved board gives one inversion and fails
        // here.
        assertEquals("solvable parity", 0, inversions % 2);

        // RIGHT slides the tile above the blank, at [2][3], into [3][3], which moves the blank to
        // row 2.
        byte tile = PuzzleGame.board[2][3];
        Phone.press(Phone.RIGHT);
        Phone.waitFor("the slide", () -> PuzzleGame.moveCount == 1);
        assertEquals(tile, PuzzleGame.board[3][3]);
        assertEquals(-1, PuzzleGame.board[2][3]);
        assertEquals(2, PuzzleGame.blankRow);
    }

    @Test
    public void backThenContinueKeepsTheBoard() throws Exception {
        Phone.newGame();
        Phone.press(Phone.DOWN);
        Phone.waitFor("the slide", () -> PuzzleGame.moveCount == 1);
        // Rows are copied because the game thread keeps writing the live board.
        byte[][] board = new byte[4][];
        for (int row = 0; row < 4; row++) {
            board[row] = PuzzleGame.board[row].clone();
        }
        Phone.press(Phone.SOFT2);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.screen);
        GameCanvas.menuData.focusAt(0);
        Phone.press(Phone.DOWN);
        assertEquals(1, GameCanvas.menuData.focus);
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.SCREEN_GAME, GameCanvas.screen);
        assertArrayEquals(board, PuzzleGame.board);
        assertEquals(1, PuzzleGame.moveCount);
    }

    @Test
    public void aWinCountsScoresAndKeepsANewBestAfterReload() throws Exception {
        Phone.newGame();
        // Set at the value showDialog prints as "-", so any score from this win becomes the new
        // best.
        PuzzleGame.bestScore = 100000;
        int solved = PuzzleGame.solvedCount;
        Phone.win();
        assertEquals(solved + 1, PuzzleGame.solvedCount);
        int best = PuzzleGame.bestScore;
        assertTrue("score " + best, best >= 1 && best <= 3);
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.SCREEN_DIALOG, GameCanvas.screen);
        assertEquals(Profile.dialog, Profile.shown);
        assertEquals(2, Profile.dialog.page);

        // Resetting before loadScores proves that the values came back from the RMS record and not
        // from memory.
        PuzzleGame.resetStats();
        GameCanvas.loadScores();
        assertEquals(best, PuzzleGame.bestScore);
        assertEquals(solved + 1, PuzzleGame.solvedCount);
    }
}
