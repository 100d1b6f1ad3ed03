/*
 * Runs a sliding 15-puzzle as a three-state machine that the caller drives with an update and a
 * paint call each tick. State 0 reveals the shuffled tiles one by one; state 1 reads arrow keys,
 * slides tiles and counts time and moves; state 2 scores the win and shows a result screen. The
 * constructor must run before startGame, because it creates the board, the availability array and
 * the random source that shuffling uses. All state is static. The first board index is drawn
 * horizontally and the second vertically, so cell [r][c] is solved when it holds c*4 + r + 1, and
 * -1 marks the blank. Paint only redraws when GameCanvas.needsRepaint is set, which update and the
 * move helpers raise.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * A 15-puzzle game with animated tile sliding, timer, and move counter.
 * Supports keyboard controls (arrow keys) with tile animation.
 * Includes win detection, scoring, and profile rewards.
 */
public final class PuzzleGame
{
    /** Best completion score (lower is better). */
    public static int bestScore = 100000;

    /** Current game score (moves + seconds). */
    private static int score = 0;

    /** Number of puzzles solved. */
    public static int solvedCount = 0;

    /** Solved puzzles needed for the first unlock (doubled for each further one). */
    private static int unlockStep = 5;

    /** Whether this game set a new best score. */
    private static boolean newBest = false;

    /** Whether this win unlocked a new entry. */
    private static boolean unlocked = false;

    /** Game board (4x4 grid). */
    public static byte[][] board = null;

    /** Current game state. */
    private static byte state = 0;

    /** Tiles revealed so far during the intro animation. */
    private static int revealCount;

    /** Random tile placement. */
    private static Random random = null;

    /** HUD label: elapsed time (MM:SS). */
    private static BitmapText timeLabel = null;

    /** HUD label: move counter. */
    private static BitmapText moveLabel = null;

    /** Win screen phase. */
    private static byte winPhase = 0;

    /** Current blank (empty) tile row. */
    public static int blankRow = 0;

    /** Current blank (empty) tile column. */
    public static int blankCol = 0;

    /** Total moves in this game. */
    public static int moveCount = 0;

    /** Elapsed time in milliseconds. */
    public static long elapsedMs = 0L;

    /** Tiles still free to place while shuffling. */
    private static boolean[] available = null;

    /** Timestamp of the last intro step or the start of the current slide. */
    private static long moveStart = 0L;

    /** Timestamp of the last timer tick or of the win. */
    private static long phaseStart = 0L;

    /** Tile animation coordinates (from/to). */
    private static int animFromRow;
    private static int animFromCol;
    private static int animToRow;
    private static int animToCol;

    /** Whether a tile is currently sliding. */
    private static boolean animating = false;

    /** Board position (top-left). */
    private static short boardY = 0;
    private static short boardX = 0;

    /**
     * Seeds the generator with the current time so each session shuffles differently, and centres
     * a 128 by 116 pixel board; with the default 176 by 208 screen its top-left lands at 24, 46.
     */
    public PuzzleGame()
    {
        random = new Random();
        random.setSeed(Midlet.currentTime);
        board = new byte[4][4];
        available = new boolean[15];
        boardX = (short) (GameConfig.screenWidth - 128 >> 1);
        boardY = (short) (GameConfig.screenHeight - 116 >> 1);
    }

    /**
     * Restores the best score to its 100000 sentinel, which any real score beats, and clears the
     * solved count that drives unlocks.
     */
    public static void resetStats()
    {
        bestScore = 100000;
        solvedCount = 0;
    }

    /**
     * Shuffles a new board and starts the reveal intro. Every tile 1 to 15 is first marked free,
     * then cells are filled in loop order. The sixteenth cell, board[3][3], finds nothing free and
     * gets -1, which is why the blank starts at 3,3.
     */
    public static void startGame()
    {
        int tileCount = available.length;

        while (--tileCount >= 0)
        {
            available[tileCount] = true;
        }

        for (int row = 0; row < board.length; row++)
        {
            for (int col = 0; col < board[0].length; col++)
            {
                board[row][col] = randomTile();
            }
        }

        blankCol = 3;
        blankRow = 3;
        // Parity correction must come after the fill and relies on the blank being in the
        // bottom-right corner, where an even inversion count means the board can be solved.
        fixParity();
        moveCount = 0;
        elapsedMs = 0L;
        timeLabel = new BitmapText("00:00");
        moveLabel = new BitmapText("0");
        revealCount = 0;
        // Backdating by 50 ms lets the first reveal step fire on the next update that sees any
        // time pass.
        moveStart = Midlet.currentTime - 50L;
        state = 0;
        GameCanvas.soundPlayer.play(4, 1);
        GameCanvas.needsRepaint = true;
    }

    /**
     * Returns to play without reshuffling. Resetting phaseStart keeps time spent away off the
     * clock, and missing labels are rebuilt from the saved counts. It jumps straight to state 1
     * and skips the intro.
     */
    public static void resumeGame()
    {
        phaseStart = Midlet.currentTime;

        if (timeLabel == null)
        {
            updateTimeLabel();
        }

        if (moveLabel == null)
        {
            moveLabel = new BitmapText("" + moveCount);
        }

        state = 1;
        GameCanvas.needsRepaint = true;
    }

    /**
     * Picks a random start index and walks forward, wrapping at the end, to the first free tile,
     * then marks it used and returns its 1-based value. The counter allows one pass over all 15
     * slots, and if every tile is taken it returns -1, the blank marker. Example: with only slot 0
     * free and a start of 1, the walk takes 14 steps and returns tile 1.
     */
    private static byte randomTile()
    {
        int attemptsLeft = available.length;
        byte tile = (byte) (Math.abs(random.nextInt()) % available.length);

        while (!available[tile])
        {
            tile++;

            if (tile >= available.length)
            {
                tile = 0;
            }

            attemptsLeft--;

            if (attemptsLeft == 0)
            {
                break;
            }
        }

        if (attemptsLeft == 0)
        {
            return -1;
        }
        else
        {
            available[tile] = false;
            return (byte) (tile + 1);
        }
    }

    /**
     * Counts inversions in reading order: the outer loop runs down the screen (second index) and
     * the inner loop across it (first index). For each tile it counts the smaller tiles at or
     * after its position, skipping blanks. An odd total cannot be solved with the blank in the
     * corner. Swapping the first two cells, which are never the blank, changes the count by
     * exactly one and makes it even.
     */
    private static void fixParity()
    {
        int inversions = 0;

        for (int x = 0; x < board.length; x++)
        {
            for (int y = 0; y < board[0].length; y++)
            {
                if (board[y][x] != -1)
                {
                    byte tile = board[y][x];
                    int inverted = 0;

                    for (int j = x; j < board.length; j++)
                    {
                        for (int i = j == x ? y : 0; i < board[0].length; i++)
                        {
                            if (board[i][j] != -1 && board[i][j] < tile)
                            {
                                inverted++;
                            }
                        }
                    }

                    inversions += inverted;
                }
            }
        }

        if (inversions % 2 != 0)
        {
            byte temp = board[0][0];
            board[0][0] = board[1][0];
            board[1][0] = temp;
        }
    }

    /**
     * Only starts a slide when the target cell is the blank; the board itself is not changed until
     * applyMove runs after the 500 ms animation. The return value reports whether a slide began.
     */
    private static boolean startMove(int fromRow, int fromCol, int toRow, int toCol)
    {
        if (board[toRow][toCol] == -1)
        {
            animFromRow = fromRow;
            animFromCol = fromCol;
            animToRow = toRow;
            animToCol = toCol;
            moveStart = Midlet.currentTime;
            animating = true;
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Commits a finished slide: the tile takes the blank's cell, the source cell becomes the new
     * blank, and the move label is rebuilt. A tile landing on its solved cell triggers a 500 ms
     * vibration, e.g. tile 6 moving into [1][1], since 1*4 + 1 + 1 = 6.
     */
    private static void applyMove(int fromRow, int fromCol, int toRow, int toCol)
    {
        board[toRow][toCol] = board[fromRow][fromCol];
        board[fromRow][fromCol] = -1;
        blankRow = fromRow;
        blankCol = fromCol;
        moveCount++;
        moveLabel = new BitmapText("" + moveCount);
        GameCanvas.needsRepaint = true;

        if (board[toRow][toCol] == toCol * board.length + (toRow + 1))
        {
            Midlet.vibrate(500);
        }

        // Recounts every cell after each move. Only when all 15 tiles sit in place does the game
        // enter the win state, with phaseStart marking the start of the one-second pause before
        // scoring. Cell [3][3] would need 16, so it never counts.
        int solvedTiles = 0;

        for (int row = 0; row < board.length; row++)
        {
            for (int col = 0; col < board[0].length; col++)
            {
                if (board[row][col] == col * board.length + (row + 1))
                {
                    solvedTiles++;
                }
            }
        }

        if (solvedTiles == available.length)
        {
            phaseStart = Midlet.currentTime;
            winPhase = 0;
            state = 2;
            GameCanvas.needsRepaint = true;
        }
    }

    public static void update()
    {
        switch (state)
        {
            // Intro: every 50 ms one more tile value becomes visible. When the counter reaches 15
            // the clock starts and play begins, so the intro lasts at least about 750 ms.
            case 0:
                if (Midlet.currentTime - moveStart > 50L)
                {
                    moveStart = Midlet.currentTime;
                    revealCount++;

                    if (revealCount >= available.length)
                    {
                        phaseStart = Midlet.currentTime;
                        state = 1;
                    }

                    GameCanvas.needsRepaint = true;
                }
                break;
            case 1:
                // Back leaves to the menu and restarts looping background music, but the rest of
                // this tick still runs.
                if (KeyState.backPressed)
                {
                    KeyState.backPressed = false;
                    GameCanvas.switchScreen(GameCanvas.SCREEN_MENU, GameCanvas.menuData);

                    if (GameConfig.sound)
                    {
                        GameCanvas.soundPlayer.play(0, -1);
                    }
                }

                // Once more than a second has passed, the clock advances by the real gap rather
                // than a fixed second, so late ticks are not lost. Example: a gap of 1016 ms adds
                // 1016 to elapsedMs.
                long elapsedTime = Midlet.currentTime - phaseStart;

                if (elapsedTime > 1000L)
                {
                    elapsedMs += elapsedTime;
                    phaseStart = Midlet.currentTime;
                    updateTimeLabel();
                    GameCanvas.needsRepaint = true;
                }

                // While a tile slides, the board is repainted every tick and key input is skipped.
                // After 500 ms the move is committed, and input is read again on this same tick.
                if (animating)
                {
                    if (Midlet.currentTime - moveStart > 500L)
                    {
                        applyMove(animFromRow, animFromCol, animToRow, animToCol);
                        animating = false;
                        GameCanvas.needsRepaint = true;
                    }
                    else
                    {
                        GameCanvas.needsRepaint = true;
                        return;
                    }
                }

                // Each arrow moves the neighbouring tile on that side into the blank, so Left
                // pulls the tile at blankRow + 1 leftwards, and the edge check stops moves from
                // outside the grid. Only one key is handled per tick, and its flag is cleared even
                // when no move is possible.
                if (KeyState.leftPressed)
                {
                    KeyState.leftPressed = false;

                    if (blankRow < board.length - 1)
                    {
                        GameCanvas.soundPlayer.play(1, 1);
                        startMove(blankRow + 1, blankCol, blankRow, blankCol);
                    }
                }
                else if (KeyState.rightPressed)
                {
                    KeyState.rightPressed = false;

                    if (blankRow > 0)
                    {
                        GameCanvas.soundPlayer.play(1, 1);
                        startMove(blankRow - 1, blankCol, blankRow, blankCol);
                    }
                }
                else if (KeyState.upPressed)
                {
                    KeyState.upPressed = false;

                    if (blankCol < board[0].length - 1)
                    {
                        GameCanvas.soundPlayer.play(1, 1);
                        startMove(blankRow, blankCol + 1, blankRow, blankCol);
                    }
                }
                else if (KeyState.downPressed)
                {
                    KeyState.downPressed = false;

                    if (blankCol > 0)
                    {
                        GameCanvas.soundPlayer.play(1, 1);
                        startMove(blankRow, blankCol - 1, blankRow, blankCol);
                    }
                }
                break;
            // Win state: after a one-second pause it counts the solve, checks unlocks and computes
            // the score once, then waits for fire or back.
            case 2:
                if (winPhase == 0 && Midlet.currentTime - phaseStart > 1000L)
                {
                    solvedCount++;
                    GameCanvas.soundPlayer.play(3, 1);
                    unlocked = false;
                    // An unlock happens when the solve count equals one of eight thresholds: 5,
                    // 10, 20 and so on, doubling up to 640. At such a count, the lowest Profile
                    // slot below 8 that is still locked becomes unlocked.
                    int step = 0;
                    int unlockAt = unlockStep;

                    while (step < 8)
                    {
                        if (solvedCount == unlockAt)
                        {
                            unlocked = true;
                            break;
                        }

                        step++;
                        unlockAt *= 2;
                    }

                    if (unlocked)
                    {
                        int scoreIndex;

                        for (scoreIndex = 0; Profile.isUnlocked(scoreIndex) && scoreIndex < 8; scoreIndex++);

                        if (scoreIndex < 8)
                        {
                            Profile.setUnlocked(scoreIndex, true);
                        }
                    }

                    // The score is whole seconds plus moves, lower being better. Example: 95,400
                    // ms and 60 moves give 95 + 60 = 155.
                    score = (int) (elapsedMs / 1000L + moveCount);
                    newBest = false;

                    if (score < bestScore)
                    {
                        bestScore = score;
                        newBest = true;
                    }

                    GameCanvas.saveScores();
                    Profile.save(false);

                    winPhase = 1;
                    GameCanvas.needsRepaint = true;
                    // Clearing the keys here stops a press made during the pause from dismissing
                    // the result screen at once.
                    KeyState.firePressed = false;
                    KeyState.backPressed = false;
                }

                if (winPhase == 1 && (KeyState.firePressed || KeyState.backPressed))
                {
                    KeyState.firePressed = false;
                    KeyState.backPressed = false;

                    // A new best or an unlock shows page 2 of the profile dialog; otherwise the
                    // game goes straight to the menu. Either way the win sound is stopped, and
                    // looping music resumes if sound is on.
                    if (newBest || unlocked)
                    {
                        Profile.dialog.setPage(2);
                        Profile.showDialog((byte) 100, Profile.dialog);
                        GameCanvas.switchScreen(GameCanvas.SCREEN_DIALOG, null);
                    }
                    else
                    {
                        GameCanvas.switchScreen(GameCanvas.SCREEN_MENU, GameCanvas.menuData);
                    }

                    GameCanvas.soundPlayer.stop();

                    if (GameConfig.sound)
                    {
                        GameCanvas.soundPlayer.play(0, -1);
                    }
                }
        }
    }

    /**
     * Draws the current state only when a repaint was requested, then clears the request; update
     * decides when that happens.
     */
    public static void paint(Graphics g)
    {
        switch (state)
        {
            case 0:
                if (GameCanvas.needsRepaint)
                {
                    drawBackground(g, false);
                    int ty = boardY + 4;
                    int tx = boardX + 24;

                    // Cells are 20 pixels apart, starting 24 and 4 pixels inside the board sprite.
                    // A tile shows once revealCount exceeds its value, so tiles appear in numeric
                    // order; unrevealed cells and the blank use sequence 0, the empty cell.
                    for (int row = board.length - 1; row >= 0; row--)
                    {
                        for (int col = board[0].length - 1; col >= 0; col--)
                        {
                            if (board[row][col] > 0 && board[row][col] < revealCount)
                            {
                                GameCanvas.puzzleSprite.selectSequence(board[row][col]);
                                GameCanvas.puzzleSprite.setPosition((short) (tx + row * 20), (short) (ty + col * 20));
                                GameCanvas.puzzleSprite.paint(g);
                            }
                            else
                            {
                                GameCanvas.puzzleSprite.selectSequence(0);
                                GameCanvas.puzzleSprite.setPosition((short) (tx + row * 20), (short) (ty + col * 20));
                                GameCanvas.puzzleSprite.paint(g);
                            }
                        }
                    }

                    GameCanvas.needsRepaint = false;
                }
                break;
            case 1:
                if (GameCanvas.needsRepaint)
                {
                    drawBackground(g, false);
                    drawTiles(g, true);
                    drawHud(g);
                    GameCanvas.puzzleSprite.selectSequence(23);
                    GameCanvas.puzzleSprite.setPosition(GameConfig.screenWidth, GameConfig.screenHeight);
                    GameCanvas.puzzleSprite.paint(g);
                    GameCanvas.needsRepaint = false;
                }
                break;
            case 2:
                if (GameCanvas.needsRepaint)
                {
                    // Phase 0 shows the frozen solved board during the one-second pause; phase 1
                    // is the result screen with the score and the message lines.
                    if (winPhase == 0)
                    {
                        drawBackground(g, false);
                        drawTiles(g, false);
                        drawHud(g);
                    }
                    else
                    {
                        drawBackground(g, true);
                        drawHud(g);
                        GameCanvas.texts[83].drawText(g, GameConfig.screenWidth - GameCanvas.texts[83].width >> 1, boardY + 57);
                        BitmapText.drawString(g, "" + score, boardX + 42 + BitmapText.spaceWidth, boardY + 69);
                        // Message lines stack downward from a header centred near boardY + 27.
                        // Each extra line that is shown (new best, unlock) moves down by one line
                        // advance, so whichever lines appear are packed without gaps.
                        int headerY = boardY + 27 - (BitmapText.lineHeight >> 1);
                        GameCanvas.texts[84].paintPage(g, GameConfig.screenWidth - GameCanvas.texts[84].width >> 1, headerY, GameConfig.screenWidth);
                        int lineY = headerY;

                        if (newBest)
                        {
                            lineY += BitmapText.lineAdvance;
                            GameCanvas.texts[80].paintPage(g, GameConfig.screenWidth - GameCanvas.texts[80].width >> 1, lineY, GameConfig.screenWidth);
                        }

                        if (unlocked)
                        {
                            lineY += BitmapText.lineAdvance;
                            GameCanvas.texts[86].paintPage(g, GameConfig.screenWidth - GameCanvas.texts[86].width >> 1, lineY, GameConfig.screenWidth);
                        }

                        GameCanvas.drawSoftkeys(g, -1, 13);
                    }

                    GameCanvas.needsRepaint = false;
                }
        }
    }

    /**
     * Fills the top half of the screen dark red and the bottom half tan, then draws board sprite
     * 25 on the result screen, or 24 otherwise, at the board's top-left.
     */
    private static void drawBackground(Graphics g, boolean isEnd)
    {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0x380000);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight >> 1);
        g.setColor(0xE5B26E);
        g.fillRect(0, GameConfig.screenHeight >> 1, GameConfig.screenWidth, GameConfig.screenHeight >> 1);
        GameCanvas.puzzleSprite.selectSequence(isEnd ? 25 : 24);
        GameCanvas.puzzleSprite.setPosition(boardX, boardY);
        GameCanvas.puzzleSprite.paint(g);
    }

    /**
     * Draws every cell, showing both the blank and the source of a sliding tile as empty cells so
     * the moving tile is not drawn twice.
     */
    private static void drawTiles(Graphics g, boolean showCursor)
    {
        int tileY = boardY + 4;
        int tileX = boardX + 24;
        int row = board.length;

        while (--row >= 0)
        {
            for (int col = board[0].length - 1; col >= 0; col--)
            {
                if (board[row][col] <= 0 || (animating && row == animFromRow && col == animFromCol))
                {
                    GameCanvas.puzzleSprite.selectSequence(0);
                    GameCanvas.puzzleSprite.setPosition((short) (tileX + row * 20), (short) (tileY + col * 20));
                    GameCanvas.puzzleSprite.paint(g);
                }
                else
                {
                    GameCanvas.puzzleSprite.selectSequence(board[row][col]);
                    GameCanvas.puzzleSprite.setPosition((short) (tileX + row * 20), (short) (tileY + col * 20));
                    GameCanvas.puzzleSprite.paint(g);
                }

                // The sliding tile moves linearly over 500 ms: going from row 3 to row 2, at 250
                // ms it sits at tileX + 60 - 20*250/500 = tileX + 50. It is painted after each
                // cell, so its last paint lies over every cell.
                if (animating)
                {
                    long animElapsed = Midlet.currentTime - moveStart;
                    short slideX = (short) (tileX + animFromRow * 20 + (animToRow - animFromRow) * 20 * animElapsed / 500L);
                    short slideY = (short) (tileY + animFromCol * 20 + (animToCol - animFromCol) * 20 * animElapsed / 500L);
                    GameCanvas.puzzleSprite.selectSequence(board[animFromRow][animFromCol]);
                    GameCanvas.puzzleSprite.setPosition(slideX, slideY);
                    GameCanvas.puzzleSprite.paint(g);
                }
            }
        }

        // When play is idle, an arrow marker is drawn at the middle of each edge of the blank that
        // has a neighbouring tile: 16 below, 17 above, 18 to the right and 19 to the left.
        if (!animating && showCursor)
        {
            int tileLeft = tileX + blankRow * 20;
            int colTop = tileY + blankCol * 20;

            if (blankCol < board[0].length - 1)
            {
                GameCanvas.puzzleSprite.selectSequence(16);
                GameCanvas.puzzleSprite.setPosition((short) (tileLeft + 10), (short) (colTop + 20));
                GameCanvas.puzzleSprite.paint(g);
            }

            if (blankCol > 0)
            {
                GameCanvas.puzzleSprite.selectSequence(17);
                GameCanvas.puzzleSprite.setPosition((short) (tileLeft + 10), (short) colTop);
                GameCanvas.puzzleSprite.paint(g);
            }

            if (blankRow < board.length - 1)
            {
                GameCanvas.puzzleSprite.selectSequence(18);
                GameCanvas.puzzleSprite.setPosition((short) (tileLeft + 20), (short) (colTop + 10));
                GameCanvas.puzzleSprite.paint(g);
            }

            if (blankRow > 0)
            {
                GameCanvas.puzzleSprite.selectSequence(19);
                GameCanvas.puzzleSprite.setPosition((short) tileLeft, (short) (colTop + 10));
                GameCanvas.puzzleSprite.paint(g);
            }
        }
    }

    /**
     * Draws the time and move counters at the board's left, each followed by its label text 48
     * pixels in. timeLabel and moveLabel must already exist, which startGame and resumeGame
     * ensure.
     */
    private static void drawHud(Graphics g)
    {
        timeLabel.drawText(g, boardX + 5, boardY + 89);
        GameCanvas.texts[81].drawText(g, boardX + 48, boardY + 89);
        moveLabel.drawText(g, boardX + 5, boardY + 104);
        GameCanvas.texts[82].drawText(g, boardX + 48, boardY + 104);
    }

    /**
     * Formats elapsedMs as zero-padded minutes and seconds: 754,000 ms is 754 s, giving "12:34".
     * Minutes past 99 simply add digits.
     */
    private static void updateTimeLabel()
    {
        long seconds = elapsedMs / 1000L % 60L;
        long minutes = elapsedMs / 1000L / 60L;
        String timeText = "";
        timeText += minutes < 10L ? "0" + minutes : "" + minutes;
        timeText += seconds < 10L ? ":0" + seconds : ":" + seconds;
        timeLabel = new BitmapText(timeText);
    }
}
