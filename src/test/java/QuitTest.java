/*
 * Starts the MIDlet with sounds off and quits through the menu's QUIT item. It then checks that
 * the emulator's current MIDlet is its launcher, not the game.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class QuitTest {
    @Test
    public void quitFromTheMenuEndsTheMIDlet() {
        Phone.startToMenu(false);
        DropplingsMIDlet midlet = DropplingsMIDlet.singleton;
        Phone.quitFromMenu();
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertTrue("the phone is back in its launcher", MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
