import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The phone of the tests: runs the MIDlet in MicroEmulator's Headless host and presses its keys. */
class Phone {
    /**
     * Raw key codes handed to keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the MIDlet as the emulator does, with the given emulator arguments. */
    static void start(String... args) {
        // Two more slots: the class loader flag goes first and the MIDlet class last, with the
        // caller's arguments in between.
        String[] all = new String[args.length + 2];
        all[0] = "--usesystemclassloader";
        System.arraycopy(args, 0, all, 1, args.length);
        all[all.length - 1] = "DropplingsMIDlet";
        Headless.main(all);
        // The game must exist and also be the current displayable; until then a key would go
        // nowhere.
        waitFor("the game on the screen", () -> DropplingsMIDlet.game != null && display().getCurrent() == DropplingsMIDlet.game, 10000);
    }

    /** Starts the MIDlet and answers the sound question: the main menu is then shown. */
    static void startToMenu(boolean sounds, String... args) {
        start(args);
        waitFor("the sound question", () -> DropplingsMIDlet.game.mode == 3, 15000);
        // RIGHT_SOFT answers YES to the sounds, LEFT_SOFT answers NO.
        press(sounds ? RIGHT_SOFT : LEFT_SOFT);
        assertEquals("main menu", 4, DropplingsMIDlet.game.mode);
    }

    /** Selects a main menu item with the down key and opens it with fire. */
    static void openMenuItem(int item) {
        // At most menuCount presses, so an item that is never reached fails the assert instead of
        // looping forever.
        for (int i = 0; i < MainCanvas.menuCount && MainCanvas.menuSelected != item; i++)
            press(DOWN);
        assertEquals("menu item", item, MainCanvas.menuSelected);
        press(FIRE);
    }

    /** QUIT from the first main menu item (up wraps to it); waits until the MIDlet has ended. */
    static void quitFromMenu() {
        DropplingsMIDlet midlet = DropplingsMIDlet.singleton;
        press(UP);
        assertEquals("up from the first item", MainCanvas.MI_QUIT, MainCanvas.menuSelected);
        // no settle(): the MIDlet's display goes away with it
        DisplayAccess display = display();
        display.keyPressed(FIRE);
        display.keyReleased(FIRE);
        // The MIDlet has ended once the emulator's current MIDlet is another one.
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet, 5000);
    }

    /** From the main menu: NEW GAME, the instructions, the jumper, the competition and round screens, to the countdown. */
    static void newGame() {
        MainCanvas game = DropplingsMIDlet.game;
        openMenuItem(MainCanvas.MI_NEW_GAME);
        assertEquals("instructions", 11, game.mode);
        press(FIRE);
        assertEquals("choose the jumper", 8, game.mode);
        press(FIRE);
        assertEquals("competition", 12, game.mode);
        press(FIRE);
        assertEquals("round", 13, game.mode);
        press(FIRE);
        assertEquals("race", 7, game.mode);
    }

    /** The moment the countdown shows GO in the running round. */
    static long go() {
        // GO comes 60 + randomStart tenths of a second after levelStartTime; a randomStart of 5
        // gives 6500 ms.
        return MainCanvas.levelStartTime + (60 + MainCanvas.randomStart) * 100;
    }

    /**
     * Plays the running round: jumps jumpDelay ms after GO, opens the parachute once the jumper
     * is openAt px down (never when openAt is -1), and waits for the result table.
     */
    static void playRound(long jumpDelay, int openAt) {
        // 100 ms after GO, so a jump with no delay never counts as a false start.
        long jumpAt = go() + 100 + jumpDelay;
        waitFor("GO", () -> System.currentTimeMillis() >= jumpAt, 15000);
        press(FIRE);
        // Read after the jump, with the round running.
        int me = MainCanvas.activePlayer;
        assertEquals("jumped", MainCanvas.CLOSED, MainCanvas.PLAYER_PARACHUTE[me]);
        if (openAt >= 0) {
            waitFor("the height to open at", () -> MainCanvas.PLAYER_Y[me] >= openAt, 10000);
            press(FIRE);
            assertEquals("parachute open", MainCanvas.OPENED, MainCanvas.PLAYER_PARACHUTE[me]);
        }
        waitFor("the result table", () -> MainCanvas.showResultTable, 30000);
    }

    /** Plays a round well, then jumps before GO in the next: game over, and the score goes to name entry. */
    static void gameOverWithAScore() {
        newGame();
        playRound(0, 650);
        // This FIRE takes the result and the next one opens the next round; the third jumps before
        // GO, a false start.
        press(FIRE);
        press(FIRE);
        press(FIRE);
        waitFor("game over", () -> DropplingsMIDlet.game.mode == 10, 10000);
        press(FIRE);
        assertEquals("name entry", ScoreCanvas.MODE_GET_NAME, DropplingsMIDlet.scoreCanvas.mode);
    }

    /** Types letters on the letter strip (VKey): right moves it on, fire adds the letter shown. */
    static void type(String letters) {
        for (char c : letters.toCharArray()) {
            // At most one full turn of the strip, so a letter that isn't on it fails the assert.
            for (int i = 0; i < VKey.chars.length && VKey.getString().charAt(0) != c; i++)
                press(RIGHT);
            assertEquals(String.valueOf(c), VKey.getString());
            press(FIRE);
        }
    }

    /** The lines that CFont wrapped, joined again. */
    static String text(java.util.Vector lines) {
        StringBuilder text = new StringBuilder();
        // The last two lines of the vector are not part of the joined text.
        for (int i = 0; i < lines.size() - 2; i++)
            text.append(i == 0 ? "" : " ").append(lines.elementAt(i));
        return text.toString();
    }

    static DisplayAccess display() {
        // Only valid while DropplingsMIDlet.singleton is the running MIDlet.
        return MIDletBridge.getMIDletAccess(DropplingsMIDlet.singleton).getDisplayAccess();
    }

    /** Presses and releases a key as the phone does, and waits until the MIDlet has handled it. */
    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        settle();
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    /** Waits until the events queued so far, and those that they queue, have been handled. */
    static void settle() {
        // The first round waits for the events queued so far, and the second for the callSerially
        // work that they queued.
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(DropplingsMIDlet.singleton).callSerially(done::countDown);
            try {
                // A queue that hasn't moved in 5 s fails the test instead of hanging.
                if (!done.await(5, TimeUnit.SECONDS))
                    fail("the phone's event queue did not move");
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Polls every 10 ms; the condition is checked before the deadline, so one that holds at
        // the end still passes.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            sleep(10);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
