/*
 * Tests online score sending of the POW build against a ScoreServer on a free local port, which
 * the game reaches through the URL in a temporary JAD. The setup plays to game over and enters
 * ANNA's score once. The tests then run in name order on that one table entry: connection error,
 * wrong password, successful send, and synchronize. Each test relies on the server state and the
 * entry state the one before left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Online scores of the POW build against the stand-in score server; the tests go on from each other's table. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PowTest {
    /**
     * Restarted on the same port by test1, so the URL the game already holds stays valid.
     */
    static ScoreServer server;
    static ScoreCanvas scores;
    /**
     * Row of ANNA's entry in table 0, where name entry placed it.
     */
    static int item;

    @BeforeClass
    public static void startServerAndPowBuild() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = new ScoreServer(0);
        File jad = File.createTempFile("pow", ".jad");
        // The JAD properties switch the POW build on and give the score service URL that
        // ScoreCanvas sends its commands to.
        Files.write(jad.toPath(), ("POW: true\nScore-Service-URL: " + url() + "\n").getBytes(StandardCharsets.ISO_8859_1));
        Phone.start("--propertiesjad", jad.getPath());
        assertTrue(DropplingsMIDlet.game.POW);
        // The POW build shows mode 1 before the sound question, so the setup waits for both and
        // answers NO with the left soft key.
        Phone.waitFor("the POW screen", () -> DropplingsMIDlet.game.mode == 1, 5000);
        Phone.waitFor("the sound question", () -> DropplingsMIDlet.game.mode == 3, 10000);
        Phone.press(Phone.LEFT_SOFT);

        Phone.gameOverWithAScore();
        Phone.type("ANNA");
        // Left soft key confirms the typed name and shows the table with the new entry selected.
        Phone.press(Phone.LEFT_SOFT);
        scores = DropplingsMIDlet.scoreCanvas;
        item = scores.activeItem;
        assertEquals("ANNA", scores.tableName[0][item]);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static String url() {
        return "http://localhost:" + server.port() + "/scoreservice.php?a=";
    }

    /** What another client of the server gets for a command, sent as ScoreCanvas sends it. */
    static String ask(String command) throws IOException {
        // The command is encoded with encodeString and then hex-written with chars2Hex, exactly as
        // the game does, and ScoreServer.decode reverses both steps.
        try (InputStream in = new URL(url() + ScoreCanvas.chars2Hex(ScoreCanvas.encodeString(command.toCharArray()))).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /** SEND on ANNA's entry: the password dialog, the password typed, OK; waits for the answer. */
    static void send(String password) {
        assertEquals(ScoreCanvas.MODE_SHOW_SCORES, scores.mode);
        assertEquals(item, scores.activeItem);
        // From the table, the right soft key starts sending the selected entry, and the one in the
        // dialog leads to password entry.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("password dialog", ScoreCanvas.MODE_ENTER_PASS_DLG, scores.mode);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(ScoreCanvas.MODE_GET_NAME_PASS, scores.mode);
        Phone.type(password);
        assertEquals(password, scores.pass.toString());
        Phone.press(Phone.LEFT_SOFT);
        // Sending runs off the key thread, so the test polls until the mode shows one of the three
        // outcomes.
        Phone.waitFor("the server's answer", () -> scores.mode == ScoreCanvas.MODE_SHOW_SCORES
                || scores.mode == ScoreCanvas.MODE_ERROR_CONNECT || scores.mode == ScoreCanvas.MODE_WRONG_PASS, 10000);
    }

    @Test
    public void test1ServerDownShowsCannotConnect() throws IOException {
        // The port is kept before stopping so that the restart at the end serves the same URL.
        int port = server.port();
        server.stop();
        send("PW");
        assertEquals(ScoreCanvas.MODE_ERROR_CONNECT, scores.mode);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(ScoreCanvas.MODE_SHOW_SCORES, scores.mode);
        assertFalse(scores.tableIsSent[0][item]);
        server = new ScoreServer(port);
    }

    @Test
    public void test2WrongPasswordShowsItsDialogThenAsksAgain() throws IOException {
        // A name the server has not seen yet is registered with the password it brings, so ANNA's
        // password becomes RIGHT and WRONG then fails.
        assertEquals("ss:OK", ask("valid,ANNA,RIGHT"));
        send("WRONG");
        assertEquals(ScoreCanvas.MODE_WRONG_PASS, scores.mode);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("back to the password dialog", ScoreCanvas.MODE_ENTER_PASS_DLG, scores.mode);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(ScoreCanvas.MODE_SHOW_SCORES, scores.mode);
        assertFalse(scores.tableIsSent[0][item]);
    }

    @Test
    public void test3SendMarksTheEntrySent() throws IOException {
        send("RIGHT");
        assertEquals(ScoreCanvas.MODE_SHOW_SCORES, scores.mode);
        assertTrue(scores.tableIsSent[0][item]);
        assertEquals("RIGHT", scores.tablePass[0][item]);
        // Server ids start at 1 and ANNA's entry is the first score stored, so synchronize lists
        // it as id 1 with the game's total score.
        assertEquals("ss:OK1,ANNA," + MainCanvas.totalScore, ask("synchronize,,,dropplings"));
    }

    @Test
    public void test4SynchronizeBringsAnotherPlayersScoreToItsPlaceAndSavesIt() throws IOException {
        // BOB is given 500 more points so that the server ranks him above ANNA.
        assertTrue(ask("add,BOB,B,dropplings," + (MainCanvas.totalScore + 500)).startsWith("ss:OK"));
        // The right soft key on the table starts synchronizing, which changes the mode until the
        // table is shown again.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the synchronized table", () -> scores.mode == ScoreCanvas.MODE_SHOW_SCORES, 10000);
        assertEquals("BOB", scores.tableName[0][0]);
        assertEquals("ANNA", scores.tableName[0][1]);
        assertEquals("ANNA's sent entry is known by its id", " ", scores.tableName[0][2]);

        // Going back and reopening top scores builds a new ScoreCanvas, so BOB's name there must
        // come from the saved table.
        Phone.press(Phone.LEFT_SOFT);
        Phone.openMenuItem(MainCanvas.MI_TOP_SCORE);
        assertEquals("the table was saved", "BOB", DropplingsMIDlet.scoreCanvas.tableName[0][0]);
    }
}
