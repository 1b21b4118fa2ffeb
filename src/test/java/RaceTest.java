/*
 * Plays races through the emulated phone's keys with one MIDlet, started once with sounds off and
 * shared by every test. The tests cover a full competition, a missed target score, health loss, a
 * false start and the pause menu. Phone.newGame or the menu takes each test to the race mode,
 * Phone.playRound times the jump and the parachute, and takeResult checks the score each round
 * adds. Every test returns to the main menu, which backInMenu checks before the next test starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class RaceTest {
    /**
     * The canvas that every test drives and reads the mode of.
     */
    static MainCanvas game;

    @BeforeClass
    public static void startToMenu() {
        Phone.startToMenu(false);
        game = DropplingsMIDlet.game;
    }

    @After
    public void backInMenu() {
        assertEquals(4, game.mode);
        assertSame(game, Phone.display().getCurrent());
    }

    /** The result table's FIRE: the round's points and start bonus are added to the score. */
    static void takeResult() {
        // The expected score is computed before FIRE, because FIRE adds to totalScore. For
        // example, with totalScore 0, first place, finishPoints[0] of 10 and a start bonus of 600,
        // the expected score is 1000 + 600 = 1600.
        int me = MainCanvas.activePlayer;
        for (int i = 0; i < MainCanvas.PLAYER_COUNT; i++)
            assertEquals("everyone landed", MainCanvas.LAND, MainCanvas.PLAYER_PARACHUTE[i]);
        int expected = MainCanvas.totalScore + MainCanvas.finishPoints[MainCanvas.positions[me] - 1] * 100
                + (int) MainCanvas.startBonus;
        Phone.press(Phone.FIRE);
        assertEquals(expected, MainCanvas.totalScore);
    }

    @Test
    public void fiveRoundsReachingTheTargetLeadToTheNextCompetition() {
        Phone.openMenuItem(MainCanvas.MI_NEW_GAME);
        assertEquals("instructions", 11, game.mode);
        Phone.press(Phone.FIRE);
        assertEquals("choose the jumper", 8, game.mode);
        int first = MainCanvas.activePlayer;
        Phone.press(Phone.RIGHT);
        // Jumper selection wraps both ways: RIGHT from the first jumper goes one on, and two LEFT
        // presses from there go one back past it modulo PLAYER_COUNT.
        assertEquals((first + 1) % MainCanvas.PLAYER_COUNT, MainCanvas.activePlayer);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals((first + MainCanvas.PLAYER_COUNT - 1) % MainCanvas.PLAYER_COUNT, MainCanvas.activePlayer);
        Phone.press(Phone.FIRE);
        assertEquals("competition 1", 12, game.mode);
        assertEquals(1, MainCanvas.league);
        Phone.press(Phone.FIRE);
        assertEquals("round 1", 13, game.mode);
        Phone.press(Phone.FIRE);

        // The loop relies on the game going from the result table to the next round screen until
        // MAX_ROUND, and then to the competition screen.
        for (int round = 1; round <= MainCanvas.MAX_ROUND; round++) {
            assertEquals(7, game.mode);
            assertEquals(round, MainCanvas.round);
            int opponent = (MainCanvas.activePlayer + 1) % MainCanvas.PLAYER_COUNT;
            // Set after the round has started and before the jump, so that the opponent's
            // parachute opens and the frame check after the round holds.
            MainCanvas.PLAYER_OPEN[opponent] = 0; // its random open offset came out as zero
            // Jumps right at GO and opens the parachute 650 px down, which gives a start bonus and
            // a landing with no health lost.
            Phone.playRound(0, 650);
            assertTrue("that opponent opened its parachute too", MainCanvas.PLAYER_PARACHUTE_FRAME[opponent] >= 0);
            assertTrue("a jump right at GO earns a start bonus", MainCanvas.startBonus > 500);
            assertEquals("a soft landing costs no health", 100, MainCanvas.health);
            takeResult();
            if (round < MainCanvas.MAX_ROUND) {
                assertEquals("next round", 13, game.mode);
                Phone.press(Phone.FIRE);
            }
        }
        // Reaching the first target score is what moves the game on to league 2, with the round
        // count reset to 1.
        assertTrue(MainCanvas.totalScore >= MainCanvas.targetScore[0]);
        assertEquals("next competition", 12, game.mode);
        assertEquals(2, MainCanvas.league);
        assertEquals(1, MainCanvas.round);

        // These presses leave the new competition through its pause menu and the main menu for
        // backInMenu.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void missingTheTargetScoreEndsTheGame() {
        Phone.newGame();
        for (int round = 1; round <= MainCanvas.MAX_ROUND; round++) {
            // Jumping 1100 ms after GO is late enough for no bonus, and opening at 0 px opens the
            // parachute right after the jump, so the jumper falls slowest and lands last.
            Phone.playRound(1100, 0);
            assertEquals("no bonus for a late jump", 0, MainCanvas.startBonus);
            assertEquals("the slow one lands last", MainCanvas.PLAYER_COUNT, MainCanvas.positions[MainCanvas.activePlayer]);
            takeResult();
            if (round < MainCanvas.MAX_ROUND)
                Phone.press(Phone.FIRE);
        }
        assertEquals("game over", 10, game.mode);
        assertEquals(MainCanvas.texts.getHashedString("GO_1"), Phone.text(MainCanvas.vecGameOver));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void landingWithoutParachuteCostsHealthUntilTheGameIsOver() {
        Phone.newGame();
        Phone.playRound(0, -1);
        // A landing without parachute costs the speed excess doubled and times 3. For example,
        // with MAX_SPEED 12 and MAX_PARACHUTE_SPEED 4, (8 << 1) * 3 = 48 leaves 52.
        assertEquals(100 - ((MainCanvas.MAX_SPEED - MainCanvas.MAX_PARACHUTE_SPEED) << 1) * 3, MainCanvas.health);
        takeResult();
        Phone.press(Phone.FIRE);
        Phone.playRound(0, -1);
        // The second hard landing takes the rest, and health stops at 0.
        assertEquals(0, MainCanvas.health);
        Phone.press(Phone.FIRE);
        assertEquals("game over", 10, game.mode);
        assertEquals(MainCanvas.texts.getHashedString("GO_2"), Phone.text(MainCanvas.vecGameOver));
        Phone.press(Phone.FIRE);
        assertSame("the score makes the table: name entry", DropplingsMIDlet.scoreCanvas, Phone.display().getCurrent());
        assertEquals(ScoreCanvas.MODE_GET_NAME, DropplingsMIDlet.scoreCanvas.mode);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void jumpingBeforeGoIsAFalseStartAndGameOver() {
        Phone.newGame();
        // FIRE right after the countdown starts comes before GO, which sets falseStart.
        Phone.press(Phone.FIRE);
        assertTrue(MainCanvas.falseStart);
        Phone.waitFor("game over", () -> game.mode == 10, 10000);
        // Game over comes while the countdown still runs, so the false start ends the round at
        // once.
        assertTrue("the jumper is still before GO", System.currentTimeMillis() < Phone.go());
        assertEquals(MainCanvas.texts.getHashedString("GO_3"), Phone.text(MainCanvas.vecGameOver));

        Phone.press(Phone.FIRE);
        ScoreCanvas scores = DropplingsMIDlet.scoreCanvas;
        // A false start gives no table entry, so the score canvas opens on the table instead of on
        // name entry.
        assertSame("no score: the table only", scores, Phone.display().getCurrent());
        assertEquals(ScoreCanvas.MODE_SHOW_SCORES, scores.mode);
        Phone.press(Phone.LEFT_SOFT);
    }

    @Test
    public void pauseMenuContinuesOrLeavesTheRace() {
        Phone.newGame();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("pause menu", 14, game.mode);
        long go = Phone.go();
        // The pause lasts 500 ms while the countdown should stand still.
        Phone.sleep(500);
        // UP is pressed only when the selection is not on item 0, the item that continues the
        // race.
        if (MainCanvas.gameMenuSelected != 0)
            Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("continue", 7, game.mode);
        // Continuing moves levelStartTime on by the pause, so GO comes at least 500 ms later than
        // before.
        assertTrue("the countdown waited", Phone.go() >= go + 500);

        // Pausing again, DOWN selects the item that leaves the race for the main menu.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("main menu", 4, game.mode);
    }
}
