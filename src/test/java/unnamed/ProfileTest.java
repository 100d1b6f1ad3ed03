/*
 * Drives the game through the emulated phone to check what the player profile keeps: unlocked
 * slots, the typed name and scrolling in the profile dialog. Each test changes profile state in
 * memory, then calls Profile.load so that only what was saved can restore it. The tests share
 * static state, and the later ones start from whatever screen the earlier ones left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProfileTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void theFifthSolvedPuzzleUnlocksSlotZeroAndItIsSaved() throws Exception {
        // Locks slots 0 to 7 so the unlock below starts from a known state; slot 8 is checked
        // without being cleared here.
        for (int slot = 0; slot < 8; slot++) {
            Profile.setUnlocked(slot, false);
        }
        assertFalse(Profile.isUnlocked(8));
        Phone.newGame();
        // With four puzzles already counted, the win below is the fifth.
        PuzzleGame.solvedCount = 4;
        Phone.win();
        assertTrue(Profile.isUnlocked(0));
        assertFalse(Profile.isUnlocked(1));
        // Confirming after the win opens the profile dialog on page 2 rather than on page 0.
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.SCREEN_DIALOG, GameCanvas.screen);
        assertEquals(2, Profile.dialog.page);

        // The slot is cleared only in memory, so it comes back as unlocked only if the win had
        // saved it.
        Profile.setUnlocked(0, false);
        Profile.load();
        assertTrue(Profile.isUnlocked(0));
    }

    @Test
    public void aNameTypedOnTheKeypadSurvivesASave() throws Exception {
        Phone.choose(3);
        assertEquals(GameCanvas.SCREEN_DIALOG, GameCanvas.screen);
        assertEquals(0, Profile.dialog.page);
        // The test expects two presses of 2, a 1.6 second pause and one press of 3 to give "bd".
        Phone.press('2');
        Phone.press('2');
        Thread.sleep(1600);
        Phone.press('3');
        assertEquals("bd", Profile.dialog.input.text);
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.screen);

        // The name is blanked in memory so that the load alone has to bring back "bd".
        Profile.name = "";
        Profile.load();
        assertEquals("bd", Profile.name);
        Phone.choose(3);
        // One delete leaves "b", which shows the dialog opens with the saved name already in its
        // input.
        Phone.press(Phone.DELETE);
        assertEquals("b", Profile.dialog.input.text);
    }

    @Test
    public void aPageLongerThanTheBoxScrollsToItsEnd() throws Exception {
        Phone.choose(3);
        // After three presses of RIGHT the dialog is on page 2.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals(2, Profile.dialog.page);
        BitmapText slots = Profile.dialog.pages[2];
        assertTrue(slots.linesPerPage < slots.totalLines);
        // Pressing DOWN as many times as there are lines is more than enough to reach the end of
        // the page.
        for (int i = 0; i < slots.totalLines; i++) {
            Phone.press(Phone.DOWN);
        }
        // Scrolling stops one line past the point where the last line reaches the bottom: with 10
        // lines and 4 per page, firstLine ends at 7, and one UP brings it to 6.
        assertEquals(slots.totalLines - slots.linesPerPage + 1, slots.firstLine);
        Phone.press(Phone.UP);
        assertEquals(slots.totalLines - slots.linesPerPage, slots.firstLine);
        Phone.press(Phone.SOFT2);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.screen);
    }
}
