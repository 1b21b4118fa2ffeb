/*
 * Checks name entry after game over and the score table saved in record stores on disk. The MIDlet
 * runs with the file record store under a temporary home directory. The tests run in name order,
 * and test2 restarts the MIDlet to read back the entry test1 saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Name entry after a game over, and the saved table after a restart: the second test reads what the first saved. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest {
    @BeforeClass
    public static void startWithRecordStoresOnDisk() throws IOException {
        // A fresh temporary home gives the file record stores an empty start that no other run
        // shares.
        System.setProperty("user.home", Files.createTempDirectory("dropplings-home").toString());
        Phone.startToMenu(false, "--rms", "file");
    }

    @Test
    public void test1NameIsEnteredOnTheLetterStripAndSavedAtItsPlace() {
        Phone.gameOverWithAScore();
        ScoreCanvas scores = DropplingsMIDlet.scoreCanvas;
        assertTrue(MainCanvas.totalScore > 0);
        // Game over comes after one good round, so the score is the best in the table and takes
        // row 0.
        assertEquals("the best score goes on top", 0, scores.activeItem);
        assertEquals("", scores.name.toString());

        Phone.type("AB");
        assertEquals("AB", scores.name.toString());
        // On name entry the right soft key removes one letter, as CLEAR.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("CLEAR takes the last letter", "A", scores.name.toString());
        Phone.type("X");
        // The left soft key confirms the name, saves the table and shows it.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(ScoreCanvas.MODE_SHOW_SCORES, scores.mode);
        assertEquals("AX", scores.tableName[0][0]);

        Phone.press(Phone.LEFT_SOFT);
        assertEquals(4, DropplingsMIDlet.game.mode);
    }

    @Test
    public void test2SavedScoresSurviveARestart() {
        // Quitting ends the MIDlet, so its record stores are closed before the restart reads them.
        Phone.quitFromMenu();

        // a new start of the phone's VM holds none of the old MIDlet's statics
        DropplingsMIDlet.game = null;
        DropplingsMIDlet.scoreCanvas = null;
        // The same file record store option must be given again, or the saved table would not be
        // read.
        Phone.startToMenu(false, "--rms", "file");
        Phone.openMenuItem(MainCanvas.MI_TOP_SCORE);
        assertEquals("AX", DropplingsMIDlet.scoreCanvas.tableName[0][0]);
    }
}
