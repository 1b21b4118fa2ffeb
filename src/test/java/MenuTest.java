/*
 * Drives the main menu of one MIDlet through the emulated phone's keys and taps. The MIDlet is
 * started once for the whole class with sounds on. Each test opens a menu item with
 * Phone.openMenuItem and checks the static state of the game as it reacts. It then leaves with the
 * left soft key, so that backInMenu finds mode 4 and the game canvas current again. All tests
 * share that MIDlet and its statics, so the menu selection one test leaves is where the next test
 * starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    /**
     * Shared by all tests: the canvas that DropplingsMIDlet holds once startup has shown it.
     */
    static MainCanvas game;

    @BeforeClass
    public static void startAndEnableSounds() {
        // True answers the sound question with the right soft key, so the music flag must be on
        // afterwards.
        Phone.startToMenu(true);
        game = DropplingsMIDlet.game;
        assertTrue("YES turns the music on", MainCanvas.music);
    }

    @After
    public void backInMenu() {
        // Every test must end back in the main menu, because the next test navigates from there
        // with the same MIDlet.
        assertEquals(4, game.mode);
        assertSame(game, Phone.display().getCurrent());
    }

    /** Top of menu item i, as paintMenu draws it. */
    static int itemY(int i) {
        // Items are spaced one and a half font lines apart below a one-line gap at the top of the
        // vertically centred menu. With h 10, HEIGHT 320 and menuH 100, item 2 gives 110 + 10 + 30
        // + 5 = 155.
        int h = MainCanvas.bmpFont.getHeight();
        return ((Defines.HEIGHT - MainCanvas.menuH) >> 1) + h + i * (h + (h >> 1)) + (h >> 1);
    }

    @Test
    public void menuMovesWithUpDownAndOpensItemsByFireAndTaps() {
        Phone.openMenuItem(MainCanvas.MI_OPTIONS);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        // Leaving options keeps OPTIONS selected, and it sits one below the first item, so the
        // second UP has to wrap.
        assertEquals("up from the first item wraps to QUIT", MainCanvas.MI_QUIT, MainCanvas.menuSelected);
        Phone.press(Phone.DOWN);
        // Two DOWN presses from QUIT wrap to the first item and then reach OPTIONS again.
        Phone.press(Phone.DOWN);
        assertEquals(MainCanvas.MI_OPTIONS, MainCanvas.menuSelected);
        Phone.press(Phone.FIRE);
        assertEquals("options", 5, game.mode);
        Phone.press(Phone.LEFT_SOFT);

        // The first tap on an unselected item only moves the selection; the mode stays at the main
        // menu.
        Phone.tap(Defines.WIDTH / 2, itemY(MainCanvas.MI_INSTRUCTIONS));
        assertEquals("a tap selects", MainCanvas.MI_INSTRUCTIONS, MainCanvas.menuSelected);
        assertEquals(4, game.mode);
        Phone.tap(Defines.WIDTH / 2, itemY(MainCanvas.MI_INSTRUCTIONS));
        assertEquals("a tap on the selected item opens it", 6, game.mode);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void optionsTurnSoundsAndVibrationOffAndOn() {
        Phone.openMenuItem(MainCanvas.MI_OPTIONS);
        assertEquals(5, game.mode);
        assertEquals(MainCanvas.OI_MUSIC, MainCanvas.optionSelected);

        Phone.press(Phone.FIRE);
        assertFalse(MainCanvas.music);
        assertEquals(" OFF", MainCanvas.optionValue[0]);
        Phone.press(Phone.FIRE);
        assertTrue(MainCanvas.music);
        assertEquals(" ON", MainCanvas.optionValue[0]);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertFalse(MainCanvas.vibrations);
        assertEquals(" OFF", MainCanvas.optionValue[1]);
        Phone.press(Phone.FIRE);
        assertTrue(MainCanvas.vibrations);
        Phone.press(Phone.DOWN);
        assertEquals("down from the last option wraps", MainCanvas.OI_MUSIC, MainCanvas.optionSelected);

        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void instructionsAreWrappedAndScrollByKeysAndDragging() {
        Phone.openMenuItem(MainCanvas.MI_INSTRUCTIONS);
        assertEquals(6, game.mode);

        // Joining the wrapped lines with spaces must give back the original text, so the wrapping
        // loses or adds no words; the last two entries of the vector are not text lines.
        assertEquals(MainCanvas.texts.getHashedString("INSTRUCTIONS"), Phone.text(MainCanvas.vecInstructions));
        for (int i = 0; i < MainCanvas.vecInstructions.size() - 2; i++) {
            String line = (String) MainCanvas.vecInstructions.elementAt(i);
            assertTrue(line + " fits", MainCanvas.bmpFont.GetTextWidth(line) <= game.cFontW);
        }
        // The lowest tableMove allowed: the text height minus the visible height, negated. It is
        // negative only when the text is taller than its window.
        int bottom = -(game.cFontH - MainCanvas.instructionH);
        assertTrue("more text than the table shows", bottom < 0);

        // Reset so that the key steps below count from the top of the text.
        MainCanvas.tableMove = 0;
        Phone.press(Phone.UP);
        assertEquals("no scrolling above the top", 0, MainCanvas.tableMove);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Each DOWN scrolls the text up by 10 px, so two presses give -20 and one UP brings it
        // back to -10.
        assertEquals(-20, MainCanvas.tableMove);
        Phone.press(Phone.UP);
        assertEquals(-10, MainCanvas.tableMove);

        // upper text at the centre: the finger's x is not below its y
        int x = Defines.WIDTH / 2, y = Defines.HEIGHT * 2 / 5;
        assertTrue(y - 30 > game.tableY + MainCanvas.tabulkaH && x >= y);
        // Dragging the finger 30 px up moves the text by the same 30 px, from -10 to -40.
        Phone.display().pointerPressed(x, y);
        Phone.display().pointerDragged(x, y - 30);
        Phone.settle();
        assertEquals("the text follows the finger", -40, MainCanvas.tableMove);
        Phone.display().pointerReleased(x, y - 30);
        Phone.settle();
        // Releasing while moving leaves a speed in moveTableAcc that keeps scrolling until it
        // decays to zero.
        Phone.waitFor("the throw to stop", () -> MainCanvas.moveTableAcc == 0, 5000);
        // The slide must stay clamped at bottom and must not pass it.
        assertTrue("the released text slides on", MainCanvas.tableMove < -40 && MainCanvas.tableMove >= bottom);

        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void topScoresShowFiveTablesUntilBack() {
        Phone.openMenuItem(MainCanvas.MI_TOP_SCORE);
        ScoreCanvas scores = DropplingsMIDlet.scoreCanvas;
        assertSame(scores, Phone.display().getCurrent());
        assertEquals(ScoreCanvas.MODE_SHOW_SCORES, scores.mode);

        // LEFT on the first table stays on table 0.
        Phone.press(Phone.LEFT);
        assertEquals(0, scores.activeTable);
        // Five RIGHT presses from table 0 end at 4, so RIGHT stops at the last table instead of
        // wrapping.
        for (int i = 1; i < 6; i++)
            Phone.press(Phone.RIGHT);
        assertEquals("five tables", 4, scores.activeTable);
        Phone.press(Phone.LEFT);
        assertEquals(3, scores.activeTable);

        // Ten DOWN presses stop at the last entry rather than wrapping.
        for (int i = 0; i < 10; i++)
            Phone.press(Phone.DOWN);
        assertEquals("down to the last entry", ScoreCanvas.TABLE_COUNT - 1, scores.activeItem);
        Phone.press(Phone.UP);
        assertEquals(ScoreCanvas.TABLE_COUNT - 2, scores.activeItem);

        Phone.press(Phone.LEFT_SOFT);
        // Back drops the score canvas reference, so the next visit builds a new one.
        assertNull(DropplingsMIDlet.scoreCanvas);
        assertNotSame(scores, Phone.display().getCurrent());
    }
}
