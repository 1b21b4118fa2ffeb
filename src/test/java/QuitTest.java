import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class QuitTest {
    @Test
    public void quitFromTheMenuEndsTheMIDlet() {
        Phone.startToMenu(false);
        DropplingsMIDlet midlet = DropplingsMIDlet.singleton;
        Phone.press(Phone.UP);
        assertEquals("up from the first item", MainCanvas.MI_QUIT, MainCanvas.menuSelected);
        DisplayAccess display = Phone.display();
        display.keyPressed(Phone.FIRE);
        display.keyReleased(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertTrue("the phone is back in its launcher", MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
