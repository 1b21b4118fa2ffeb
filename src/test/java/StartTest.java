/*
 * Starts the MIDlet and follows its startup modes: logo 0, splash 2 and the sound question 3. It
 * then checks that NO leads to the main menu with the music left off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenSplashThenSoundQuestionThenMenu() {
        Phone.start();
        MainCanvas game = DropplingsMIDlet.game;
        assertEquals("logo", 0, game.mode);
        Phone.waitFor("the splash", () -> game.mode == 2, 5000);
        long splashShown = System.currentTimeMillis();
        Phone.waitFor("the sound question", () -> game.mode == 3, 5000);
        // The splash must stay on screen for more than 2.5 s before the sound question replaces
        // it.
        assertTrue("the splash stays for its delay", System.currentTimeMillis() - splashShown > 2500);

        Phone.press(Phone.LEFT_SOFT);
        assertEquals("NO leads to the main menu", 4, game.mode);
        assertFalse("NO leaves the sounds off", MainCanvas.music);
    }
}
