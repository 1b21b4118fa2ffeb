/*
 * Runs a parachute race for PLAYER_COUNT players on one full-screen MIDP canvas. The constructor
 * loads artwork, chooses layout and physics constants from the screen size, builds bitmap fonts
 * and menu strings, and ends with initCanvas, which starts a worker thread on run. Each pass of
 * run advances the screen selected by the integer mode, steps the falling physics every SIMUL_TIME
 * ms while racing, and requests a repaint. paint switches on the same mode to draw. Key and
 * pointer callbacks change mode and race state through keyPressed_Game, and nearly all of this
 * state sits in static fields shared by both threads.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Serves as both the screen and the worker: initCanvas publishes the instance as gameCanvas and
 * starts mainThread on its run method, while the platform calls paint and the key and pointer
 * callbacks on its own event thread.
 */
class MainCanvas extends Canvas implements Runnable {
    /**
     * Default soft-key codes, copied into iLeftKey and iRightKey. keyPressed and keyReleased skip
     * getGameAction for these two codes, so a soft key is never also read as a game action.
     */
    static int               KEY_FN1               = -6;
    static int               KEY_FN2               = -7;

    /**
     * Values stored in PLAYER_PARACHUTE: START means still waiting on the branch, CLOSED is free
     * fall, OPENED has the canopy out, and LAND means the player has reached the ground. simulate
     * skips START entries entirely.
     */
    public static int        OPENED                = 1;
    public static int        CLOSED                = 0;
    public static int        START                 = 2;
    public static int        LAND                  = 3;

    /**
     * Localized strings for the score screen, stored by the constructor at ScoreCanvas's index
     * constants; the constructor fills all thirteen slots.
     */
    public String[]          scoreStr              = new String[13];

    /**
     * Chooses runLogo's next screen: true shows the p.png image in mode 1 for powDelay before the
     * splash, and false goes straight to the splash in mode 2.
     */
    public boolean           POW                   = false;
    /**
     * Prefix put in front of every resource path this class loads.
     */
    public String            source                = "";
    /**
     * Latches that make showNotify and hideNotify act only once per visibility change: each
     * callback sets its own flag and clears the other's.
     */
    public boolean           showNotify            = false;
    public boolean           hideNotify            = false;
    /**
     * Bonus for jumping soon after the countdown ends, set in keyPressed_Game: 1000 minus the
     * milliseconds of delay, or 0 when the delay exceeds 1000. It is added to totalScore once the
     * round's result is confirmed.
     */
    public static long       startBonus            = 0;
    public static long       openBonus             = 0;

    /**
     * Time the race was paused in mode 14. Resuming adds now() - startPause to levelStartTime, so
     * the countdown and jump timers, which are all measured from levelStartTime, ignore the paused
     * interval.
     */
    public static long       startPause            = 0;
    public static long       endPause              = 0;

    /**
     * Index of the human-controlled player, picked in mode 8. levelStart gives this player -1
     * start and open values, so the automatic jump and parachute logic leaves it alone.
     */
    public static int        activePlayer          = 0;
    /**
     * Requested world height in pixels. calculatePositions rounds it down to whole trunk tiles and
     * stores the usable height in realMapH, which the physics and camera use instead.
     */
    public static int        MAP_HEIGHT            = 2000;
    public static int        PLAYER_COUNT          = 5;
    /**
     * Free-fall speed cap in pixels per physics step; the constructor lowers it on smaller
     * screens.
     */
    public static int        MAX_SPEED             = 50;
    /**
     * Speed an open canopy decays to; it is also the landing speed that costs no health.
     */
    public static int        MAX_PARACHUTE_SPEED   = 10;
    /**
     * Immediate speed cut applied when a canopy opens.
     */
    public static int        OPEN_SLOW             = 15;
    /**
     * Acceleration per physics step while the canopy is closed.
     */
    public static int        PLAYER_VEL            = 8;
    /**
     * Milliseconds of loop time per physics step. run accumulates elapsed time in simulation and
     * calls simulate once each time the total reaches this value.
     */
    public static long       SIMUL_TIME            = 50;
    /**
     * Deceleration per step while the canopy is open, applied until MAX_PARACHUTE_SPEED is
     * reached.
     */
    public static int        SLOW_RATIO            = 2;

    /**
     * Half of the remainder when the branch width does not divide evenly by PLAYER_COUNT, so the
     * lanes computed in calculatePlayerPositions are centred.
     */
    public static int        LEFT_OFFSET;
    /**
     * League and round counters start at 1. targetScore is indexed by league - 1, and a league
     * ends after MAX_ROUND rounds.
     */
    public static int        league                = 1;
    public static int        round                 = 1;
    public static int        MAX_LEAGUE            = 5;
    public static int        MAX_ROUND             = 5;

    /**
     * When true, paint draws only the landscape warning image instead of any mode's screen.
     */
    public static boolean    LANDSCAPE             = false;
    //Main all player variables arrays
    public static int[]      PLAYER_OPEN;
    /**
     * For each computer player, the delay in ms after the countdown ends before it jumps. The
     * human player holds -1, and a player holds INT_NULL once simulateJump has released it.
     */
    public static int[]      PLAYER_START;
    public static int[]      PLAYER_X;
    /**
     * Vertical centre of each player in world pixels, growing downward; the camera in
     * translateScene follows the active player's value.
     */
    public static int[]      PLAYER_Y;
    public static int[]      PLAYER_SPEED;
    public static int[]      PLAYER_COLOR;
    /**
     * Canopy animation frame per player: -1 while no canopy is shown, then 0 to 2 as
     * animateParachutePlayers advances it.
     */
    public static int[]      PLAYER_PARACHUTE_FRAME;
    public static int[]      slowDown;
    public static int[]      slowDownRun;
    public static int[]      playerParachuteH;
    public static int[]      playerH;
    public static int[]      playerParachuteW;
    public static int[]      playerW;
    /**
     * Extra vertical offset added to each player's canopy sprite; all entries start at zero.
     */
    public static int[]      PLAYER_OFFSET;

    /**
     * Sentinel for "no value". It marks unplaced positions, released start timers and the
     * transient mode used during loadGame.
     */
    public final static int  INT_NULL              = -9999;
    public static int        totalScore            = 0;
    public static int        points                = 0;
    /**
     * Distance above realMapH at which players stop and are counted as landed; the constructor
     * sets it per screen size.
     */
    public static int        landOffset            = 0;
    /**
     * Score needed by the end of each league's last round, indexed by league - 1.
     */
    public static int[]      targetScore;

    ////////////////////////////////////
    public static int        stromOffset           = 30;
    /**
     * Margins of the health bar from the screen's right and top edges.
     */
    public static int        barX                  = 0;
    public static int        barY                  = 0;
    /**
     * Screen position of the hand arm that extends toward the active player's lane; handPartY is
     * the top of the hand sprite itself.
     */
    public static int        handX                 = 60;
    public static int        handY                 = 263;
    public static int        handPartY             = 263;

    ///////////////////////////////////////
    public static boolean    music                 = false;
    public static boolean    vibrations            = true;
    /**
     * Latch for simulateJump. It becomes true on the first pass in which no player still has a
     * positive start delay, after which simulateJump does nothing until restartPlayersPositions
     * clears it.
     */
    public static boolean    allStarted            = false;
    /**
     * Same kind of latch for simulateOpenParachute, also cleared by restartPlayersPositions.
     */
    public static boolean    allOpened             = false;
    /**
     * Set when the active player's health reaches zero on landing; it drives animateExplosion and
     * the explosion drawn in paintPlayers.
     */
    public static boolean    explode               = false;
    public static boolean    showRip               = false;
    /**
     * True only after every player has landed, because simulate clears it whenever any player is
     * not yet in the LAND state. It shows the result panel and enables the OK action.
     */
    public static boolean    showResultTable       = false;
    public static boolean    openHand              = false;
    /**
     * Player lanes depend on the branch image, so they are computed on the first paint rather than
     * earlier.
     */
    public static boolean    firstPaint            = true;

    /* Aktualny vybrany hrac */
    public static int        selectedPLayer        = 0;
    public static int        actualPLayer          = INT_NULL;

    /* Zivot hraca */
    public static int        health                = 100;

    /* Textove ostrahody menu */
    public static int        strOffset             = 30;

    /**
     * Index into randomPlayerStart and randomPlayerOpen. It rises by one per league, so with five
     * leagues it stays within 0 to 4.
     */
    public static int        difficulty            = 0;

    /* Startovacie obrazovky */
    public static int        instructionW;
    public static int        instructionH;

    /* Hlavne menu */
    public static String[]   menuItem;
    public static String[]   gameMenuItem;
    public static String[]   optionItem;
    public static String[]   optionValue;

    /**
     * Selected rows in the three menus; the key handlers wrap them from the last row to the first
     * and back.
     */
    public static int        menuSelected          = 0;
    public static int        gameMenuSelected      = 0;
    public static int        menuCount             = 5;
    public static int        gameMenuCount         = 2;

    public static int        optionSelected        = 0;
    public static int        optionCount           = 2;

    /**
     * Panel heights are count + 2 font lines plus half a line between each pair of items. Example
     * with a 16-pixel font and five items: 7 * 16 + 8 * 4 = 144.
     */
    public static int        menuH;
    public static int        optionH;
    public static int        gameMenuH;

    /**
     * Row indices in menuItem. enterMenuItem switches on them, so their order must match the
     * strings built in the constructor.
     */
    public static final int  MI_NEW_GAME           = 0;
    public static final int  MI_OPTIONS            = 1;
    public static final int  MI_INSTRUCTIONS       = 2;
    public static final int  MI_TOP_SCORE          = 3;
    public static final int  MI_QUIT               = 4;

    /**
     * Row indices for optionItem and optionValue, used by enterOptionItem.
     */
    public static final int  OI_MUSIC              = 0;
    public static final int  OI_VIBRATION          = 1;
    public static final int  OI_BACK               = 2;

    /* Hracie polia */
    public static int[]      PLAYER_PARACHUTE;
    /**
     * Finish place per player, 1 for first. levelStart resets each entry to INT_NULL, and simulate
     * fills it in as the player lands.
     */
    public static int[]      positions;


    /* Jednotlive cisla, siporchin */
    public static int[]      BUBBLE_X;
    public static int[]      BUBBLE_Y;

    /**
     * Points for each place, indexed by place - 1 and multiplied by 100 when scored, so second
     * place is worth 800.
     */
    public static int[]      finishPoints;

    /* Jednotlive framy cisiel */
    public static int[]      BUBBLE_FRAME;

    /* Pomocne premenne */
    public static int[]      randomPlayerStart;
    /**
     * Per difficulty, the range R for the extra height at which computer players open. levelStart
     * doubles a draw from 0 to R - 1, giving for example 0 to 138 pixels for R = 70.
     */
    public static int[]      randomPlayerOpen;

    public static Image      font;
    public static Image      font2;

    /**
     * Loop time not yet consumed by physics steps; see run.
     */
    public static long       simulation;
    /**
     * Time at which levelStart began the race; the countdown, the jump delays and the false-start
     * check are all measured from it.
     */
    public static long       levelStartTime;
    public static long       playerStartTime;

    public static int        explosionW;
    public static int        explosionH;
    public static int        tabulkaW;
    public static int        tabulkaH;

    /**
     * Vertical scroll of the instruction text: 0 at the top, down to -(cFontH - instructionH) at
     * the bottom.
     */
    public static int        tableMove             = 0;

    /**
     * Half the screen height and width, refreshed at the start of every paint.
     */
    public static int        HEIGHT2;
    public static int        WIDTH2;
    /**
     * Starting Y of all players, which is their height on the branch before they jump.
     */
    public static int        playerY;

    public static String     notEnoughPoints;
    public static String     notEnoughHealth;
    public static String     strFalseStart;
    public static String     strInstructions;

    /**
     * Wrapped lines of the instruction and game-over texts, as produced by cFont.preprocessText.
     */
    public static Vector     vecInstructions;
    public static Vector     vecGameOver;

    /**
     * Five-frame sheet of place numbers drawn above landed players, using frame positions[i] - 1.
     */
    public static int        cislaW;
    public static int        cislaH;
    public static Image      cisla;
    public static Sprite     sprCisla;

    /**
     * Three countdown frames, plus the image shown when the countdown ends.
     */
    public static int        startCislaW;
    public static int        startCislaH;
    public static Image      startCisla;
    public static Image      go;
    public static Sprite     sprStartCisla;

    /**
     * Image drawn at the top of the tree. Its width also sets the span across which
     * calculatePlayerPositions spreads the lanes.
     */
    public static Image      konar;
    public static Image      img_logo;
    public static Image      img_pow;
    public static Image      img_splash;
    public static Image      img_face;

    public static Image      tabulka;
    public static Sprite     sprTabulka;

    public static Image      arrow;
    public static Image      handPart;
    public static Image      hand;
    public static Sprite     sprHand;

    public static Image      star;
    public static Image      list;
    public static Image      rip;
    public static Image      kmen;

    public static Image      explosion;
    public static Sprite     sprExplosion;

    /**
     * Sheet for each player. loadGame leaves the plain falling sheet here after wrapping the
     * canopy sheet in a sprite, and paintPlayers uses its height.
     */
    public static Image[]    players;
    public static Image      background;
    public static Image      strom;
    public static Image      lava;

    public static Image      sipky;
    public static Sprite     sprSipky;

    public static Sprite     sprStrom;
    public static Sprite[]   sprPlayers;
    public static Sprite[]   sprPlayersParachute;

    public static Image      life;
    public static Sprite     sprLife;

    public static int        lifeH;
    public static int        lifeW;

    public int               tableClip;
    public int               dialogHeight;
    public int               cFontW;
    public int               cFontH;

    public int               iPointerX;
    public int               iPointerY;

    /**
     * Size of one frame of the two-frame scroll-arrow sheet.
     */
    public int               sipkaW;
    public int               sipkaH;

    /**
     * Loaded on first use by paintWarningLAndscape.
     */
    public static Image      landscape;

    /**
     * Position of the text panels used for instructions and game over; the constructor overwrites
     * it per screen size.
     */
    public int               tableX                = 30;
    public int               tableY                = 250;
    public int               instrY                = 0;

    /**
     * How far the face image drawn above a panel overlaps the panel's top edge.
     */
    public static int        tableDecorOff         = 0;

    /**
     * Per-character tables built in the constructor from Fnt's width tables. Each XPos table holds
     * the running sum of widths, giving every character's start offset, while the Outlined width
     * tables add 2 pixels to every width except the last.
     */
    public static short[]    KFontChar;
    public static byte[]     KFontCharWidth;
    public static short[]    KFontCharXPos;
    public static byte[]     KFontCharWidthOutlined;
    public static short[]    KFontCharXPosOutlined;
    /**
     * Running totals used while building the XPos tables; they start at zero.
     */
    public static int        controlLength         = 0;
    public static int        controlLengthOutlined = 0;

    public static short[]    KFontChar2;
    public static byte[]     KFontCharWidth2;
    public static short[]    KFontCharXPos2;
    public static byte[]     KFontCharWidthOutlined2;
    public static short[]    KFontCharXPosOutlined2;
    public static int        controlLength2        = 0;
    public static int        controlLengthOutlined2;

    /**
     * The single instance, set by initCanvas.
     */
    static MainCanvas        gameCanvas;
    public CFont             cFont                 = new CFont();
    public static Texts      texts                 = new Texts();
    public static BmpFont    bmpFont;
    public static BmpFont    bmpFont2;
    public static Font       fontSN                = Font.getFont(Font.FACE_SYSTEM,
                                                           Font.STYLE_PLAIN,
                                                           Font.SIZE_SMALL);

    /**
     * Loads the shared artwork, sets layout and physics constants for the screen size, and builds
     * fonts and menu text. It calls initCanvas last, because initCanvas starts the worker thread
     * and everything that thread reads must already be set up.
     */
    public MainCanvas() {
        // Switches to full screen before the size is read below, so the layout uses the whole
        // display.
        super.setFullScreenMode(true);

        // Per-player arrays that loadGame fills; they must exist before it runs.
        sprPlayers = new Sprite[PLAYER_COUNT];
        sprPlayersParachute = new Sprite[PLAYER_COUNT];
        players = new Image[PLAYER_COUNT];
        playerH = new int[PLAYER_COUNT];
        playerParachuteH = new int[PLAYER_COUNT];
        playerW = new int[PLAYER_COUNT];
        playerParachuteW = new int[PLAYER_COUNT];
        positions = new int[PLAYER_COUNT];
        ///////////////////////////////////

        finishPoints = new int[] { 10, 8, 5, 2, 0 };

        targetScore = new int[] { 4000, 10000, 17000, 25000, 33000 };

        randomPlayerStart = new int[] { 1200, 1000, 800, 600, 400 };

        randomPlayerOpen = new int[] { 70, 60, 50, 35, 20 };

        // offset hrac od ktoreho sa vyska meria
        PLAYER_OFFSET = new int[] { 0, 0, 0, 0, 0 };

        /////////////////////////////////////////////////////////////

        // lokalizacne entry score
        scoreStr[ScoreCanvas.STRING_ENTER_NAME] = texts.getHashedString("ENTER_NAME");
        scoreStr[ScoreCanvas.STRING_ENTER_PASS] = texts.getHashedString("ENTER_PASS");
        scoreStr[ScoreCanvas.STRING_OK] = texts.getHashedString("OK");
        scoreStr[ScoreCanvas.STRING_CLEAR] = texts.getHashedString("CLEAR");
        scoreStr[ScoreCanvas.STRING_SEND] = texts.getHashedString("SEND");
        scoreStr[ScoreCanvas.STRING_ENTER_PASS_FOR_USERNAME] = texts.getHashedString("PASS_FOR_USER");
        scoreStr[ScoreCanvas.STRING_VERIFYING_USER_PASS] = texts.getHashedString("VERIFYING");
        scoreStr[ScoreCanvas.STRING_CANNOT_CONNECT_TO_SRV] = texts.getHashedString("CONNECT_ERR");
        scoreStr[ScoreCanvas.STRING_WRONG_PASSWORD] = texts.getHashedString("WRONG_PASS");
        scoreStr[ScoreCanvas.STRING_SENDING_SCORE] = texts.getHashedString("SENDING");
        scoreStr[ScoreCanvas.STRING_BACK] = texts.getHashedString("BACK");
        scoreStr[ScoreCanvas.STRING_SYNCHRONIZE] = texts.getHashedString("SYNCH");
        scoreStr[ScoreCanvas.STRING_SYNCHRONIZING] = texts.getHashedString("SYNCHRO");

        ///////////////////////////////////////////////////

        Defines.WIDTH = getWidth();
        Defines.HEIGHT = getHeight();

        // All images in this block share one try, so the first failed load leaves every later
        // image in the block null; the failure is only passed to trace.
        try {
            trace("1");
            img_face = Image.createImage(source + "/typek_tabulka.png");
            img_logo = Image.createImage(source + "/l.png");

            sipky = Image.createImage(source + "/sipky.png");
            // Two arrows side by side, one per frame: frame 0 is drawn at the top of the
            // instruction panel and frame 1 at the bottom.
            sprSipky = new Sprite(sipky, sipky.getWidth() / 2, sipky.getHeight());
            sipkaH = sipky.getHeight();
            sipkaW = sipky.getWidth() / 2;
            // Once a sprite wraps a sheet, the static image field is cleared and System.gc is
            // requested, so later code must draw through the sprite.
            sipky = null;
            System.gc();
            trace("2");
            font = Image.createImage(source + "/font.png");
            font2 = Image.createImage(source + "/font2.png");
            trace("3");
            strom = Image.createImage(source + "/kmen.png");
            // Trunk sheet with two frames across; paintStrom alternates them down the tree.
            sprStrom = new Sprite(strom, strom.getWidth() >> 1, strom.getHeight());
            strom = null;
            System.gc();
            arrow = Image.createImage(source + "/sipka.png");
            konar = Image.createImage(source + "/vrch_strom.png");
            lava = Image.createImage(source + "/spodok_lava.png");
            kmen = Image.createImage(source + "/strom_spodok.png");
            handPart = Image.createImage(source + "/natahovaciacast.png");
            hand = Image.createImage(source + "/open_hand.png");
            // Three hand frames, selected by openHandStep from 0 to 2.
            sprHand = new Sprite(hand, hand.getWidth() / 3, hand.getHeight());
            hand = null;
            System.gc();
            cisla = Image.createImage(source + "/cisla.png");
            cislaW = cisla.getWidth() / 5;
            cislaH = cisla.getHeight();
            sprCisla = new Sprite(cisla, cislaW, cislaH);
            cisla = null;
            System.gc();
            tabulka = Image.createImage(source + "/tabulka.png");
            // Panel border sheet cut into a 3 x 3 grid of frames numbered row by row: 0, 2, 6 and
            // 8 are corners, 1 and 7 the top and bottom edges, and 3 and 5 the sides (see
            // paintTable).
            tabulkaW = tabulka.getWidth() / 3;
            tabulkaH = tabulka.getHeight() / 3;
            sprTabulka = new Sprite(tabulka, tabulkaW, tabulkaH);
            tabulka = null;
            System.gc();
            //////////////////////////
            startCisla = Image.createImage(source + "/123.png");
            startCislaW = startCisla.getWidth() / 3;
            startCislaH = startCisla.getHeight();
            sprStartCisla = new Sprite(startCisla, startCislaW, startCislaH);
            startCisla = null;
            System.gc();

            go = Image.createImage(source + "/go.png");

            rip = Image.createImage(source + "/nahrobok.png");

            trace("5");
            trace("6");
        } catch (Exception e) {
            trace("nastala chyba pri nacitani obrazku");
        }

        // The explosion is loaded in its own try, so its failure does not affect the images above.
        // On failure sprExplosion stays null and paintPlayers skips it.
        try {
            explosion = Image.createImage(source + "/vybuch.png");
            // Six frames across; animateExplosion stops after frame 5.
            explosionW = explosion.getWidth() / 6;
            explosionH = explosion.getHeight();

            sprExplosion = new Sprite(explosion, explosionW, explosion
                    .getHeight());
        } catch (Exception e) {
            explosionW = 0;
            explosionH = 0;
            trace("nastala chyba pri nacitani obrazku");
        }

        // Small-screen profile: halves the world height to 1000, lowers the speeds and the random
        // opening heights, and moves the hand, bars and panels. A 320 x 240 screen lands here
        // rather than in the later 320 branch.
        if (Defines.WIDTH == 240
                || (Defines.WIDTH == 320 && Defines.HEIGHT <= 240)
                || (Defines.WIDTH == 480 && Defines.HEIGHT <= 360)
                || (Defines.WIDTH == 480 && Defines.HEIGHT <= 320)) {
            tableDecorOff = 10;

            randomPlayerOpen = null;
            randomPlayerOpen = new int[] { 35, 30, 25, 15, 10 };

            handX = 44;
            handY = 139;
            handPartY = 121;
            barX = 5;
            barY = 5;
            stromOffset = 10;

            tableX = 20;
            tableY = 50;
            playerY = 38;

            // With MAX_SPEED 20 and PLAYER_VEL 4, a faller goes 4, 8, 12, 16 and reaches the cap
            // of 20 on the fifth step.
            MAP_HEIGHT = 1000;
            MAX_SPEED = 20;
            MAX_PARACHUTE_SPEED = 5;
            OPEN_SLOW = 4;

            PLAYER_VEL = 4;
            SIMUL_TIME = 50;

            SLOW_RATIO = 2;
            landOffset = 70;
            openPoint = 144;
        }
        else if (Defines.WIDTH == 176) {
            tableDecorOff = 10;

            randomPlayerOpen = null;
            randomPlayerOpen = new int[] { 35, 30, 25, 15, 10 };

            handX = 31;
            handY = 103;
            handPartY = 90;
            barX = 5;
            barY = 5;
            stromOffset = 10;

            tableX = 20;
            tableY = 50;
            playerY = 30;

            MAP_HEIGHT = 1000;
            MAX_SPEED = 20;
            MAX_PARACHUTE_SPEED = 4;
            OPEN_SLOW = 3;

            PLAYER_VEL = 4;
            SIMUL_TIME = 50;

            SLOW_RATIO = 1;
            landOffset = 53;
            openPoint = 144;
        }

        else if (Defines.WIDTH == 128) {

            // 128-wide screens: same physics as the 176 profile, with smaller hand offsets and
            // panels placed at the left edge.
            tableDecorOff = 10;

            randomPlayerOpen = null;
            randomPlayerOpen = new int[] { 35, 30, 25, 15, 10 };

            handX = 23;
            handY = 75;
            handPartY = 66;
            barX = 2;
            barY = 2;
            stromOffset = 10;

            tableX = 0;
            tableY = 20;
            playerY = 23;

            MAP_HEIGHT = 1000;
            MAX_SPEED = 20;
            MAX_PARACHUTE_SPEED = 4;
            OPEN_SLOW = 3;

            PLAYER_VEL = 4;
            SIMUL_TIME = 50;

            SLOW_RATIO = 1;
            landOffset = 40;
            openPoint = 144;

        }
        else if (Defines.WIDTH == 320) {
            // Only 320-wide screens taller than 240 reach this branch. It keeps the default world
            // height and speeds except for a free-fall cap of 15.
            tableDecorOff = 10;

            handX = 60;
            handY = 263;
            handPartY = 230;
            barX = 10;
            barY = 10;
            stromOffset = 30;

            tableX = 0;
            tableY = 0;
            playerY = 85;

            landOffset = 140;
            openPoint = 288;

            MAX_SPEED = 15;
        }
        else if (Defines.WIDTH == 360) {
            // 360-wide screens keep the default world height and speeds; only layout values are
            // set here.
            tableDecorOff = 15;

            handX = 60;
            handY = 263;
            handPartY = 230;
            barX = 10;
            barY = 10;
            stromOffset = 30;

            tableX = 30;
            tableY = 250;
            playerY = 60;

            landOffset = 140;
            openPoint = 288;

        }
        else {
            // All other sizes use the default constants, with the hand sprite one pixel higher
            // than in the 320 and 360 branches.
            tableDecorOff = 15;

            handX = 60;
            handY = 263;
            handPartY = 229;
            barX = 10;
            barY = 10;
            stromOffset = 30;

            tableX = 30;
            tableY = 250;
            playerY = 70;

            landOffset = 140;
            openPoint = 288;
        }

        // Builds start offsets for the first font table. Example with widths 5, 7, 3: XPos becomes
        // 0, 5, 12, and with outlined widths 7, 9, 3, XPosOutlined becomes 0, 7, 16.
        KFontCharXPos = new short[Fnt.KFontCharWidth.length];
        KFontCharWidthOutlined = new byte[Fnt.KFontCharWidth.length];
        KFontCharXPosOutlined = new short[Fnt.KFontCharWidth.length];

        for (int i = 0; i < Fnt.KFontCharWidth.length; i++) {

            // Every glyph except the last gets 2 extra pixels in the outlined width table.
            if (i != Fnt.KFontCharWidth.length - 1)
                KFontCharWidthOutlined[i] = (byte) (Fnt.KFontCharWidth[i] + 2);
            else
                KFontCharWidthOutlined[i] = Fnt.KFontCharWidth[i];

            KFontCharXPos[i] = (short) controlLength;

            KFontCharXPosOutlined[i] = (short) controlLengthOutlined;

            controlLength += Fnt.KFontCharWidth[i];

            controlLengthOutlined += KFontCharWidthOutlined[i];
        }

        // Same construction, repeated for the second width table.
        KFontCharXPos2 = new short[Fnt.KFontCharWidth2.length];
        KFontCharWidthOutlined2 = new byte[Fnt.KFontCharWidth2.length];
        KFontCharXPosOutlined2 = new short[Fnt.KFontCharWidth2.length];

        for (int i = 0; i < Fnt.KFontCharWidth2.length; i++) {

            if (i != Fnt.KFontCharWidth2.length - 1)
                KFontCharWidthOutlined2[i] = (byte) (Fnt.KFontCharWidth2[i] + 2);
            else
                KFontCharWidthOutlined2[i] = Fnt.KFontCharWidth2[i];

            KFontCharXPos2[i] = (short) controlLength2;

            KFontCharXPosOutlined2[i] = (short) controlLengthOutlined2;

            controlLength2 += Fnt.KFontCharWidth2[i];

            controlLengthOutlined2 += KFontCharWidthOutlined2[i];
        }

        // Small screens, and 480-wide screens of height 320 or 360, use the second character
        // tables; the rest use the first. Both fonts share the same tables, so a text measures the
        // same in either, which the menus rely on when they centre with bmpFont but draw the
        // selected row with bmpFont2.
        if (Defines.WIDTH <= 240
                || (Defines.WIDTH == 320 && Defines.HEIGHT <= 240)
                || (Defines.WIDTH == 480 && (Defines.HEIGHT == 320 || Defines.HEIGHT == 360))) {

            if (Defines.WIDTH == 128) {
                bmpFont = new BmpFont(font, Fnt.KFontChar2, KFontCharXPos2,
                        Fnt.KFontCharWidth2, -1, false);

                bmpFont2 = new BmpFont(font2, Fnt.KFontChar2, KFontCharXPos2,
                        Fnt.KFontCharWidth2, -1, false);
            }
            else {
                bmpFont = new BmpFont(font, Fnt.KFontChar2, KFontCharXPos2,
                        Fnt.KFontCharWidth2, 0, false);

                bmpFont2 = new BmpFont(font2, Fnt.KFontChar2, KFontCharXPos2,
                        Fnt.KFontCharWidth2, 0, false);
            }

        }
        else {
            bmpFont = new BmpFont(font, Fnt.KFontChar, KFontCharXPos, Fnt.KFontCharWidth, 1,
                    false);

            bmpFont2 = new BmpFont(font2, Fnt.KFontChar, KFontCharXPos, Fnt.KFontCharWidth,
                    1, false);
        }

        // Item order must match the pause-menu handling in keyPressed_Game, where 0 continues the
        // race and 1 returns to the main menu.
        gameMenuItem = new String[gameMenuCount];
        gameMenuItem[0] = texts.getHashedString("CONTINUE");
        gameMenuItem[1] = texts.getHashedString("MAIN_MENU");

        // Item order must match MI_NEW_GAME through MI_QUIT.
        menuItem = new String[menuCount];
        menuItem[0] = texts.getHashedString("NEW_GAME");
        menuItem[1] = texts.getHashedString("OPTIONS");
        menuItem[2] = texts.getHashedString("INST");
        menuItem[3] = texts.getHashedString("TOP_SCORE");
        menuItem[4] = texts.getHashedString("QUIT");

        // optionValue starts as " OFF" for sounds and " ON" for vibration, matching the initial
        // music and vibrations flags; enterOptionItem rewrites the same slots when toggling.
        optionItem = new String[] { texts.getHashedString("SOUNDS"),
                texts.getHashedString("VIBRATION") };

        optionValue = new String[] { " " + texts.getHashedString("OFF"),
                " " + texts.getHashedString("ON"), "" };

        // See menuH for the formula and a worked example.
        menuH = (menuCount + 2) * bmpFont.getHeight() + (bmpFont.getHeight() >> 1)
                * (menuCount - 1);
        optionH = (optionCount + 2) * bmpFont.getHeight() + (bmpFont.getHeight() >> 1)
                * (optionCount - 1);
        gameMenuH = (gameMenuCount + 2) * bmpFont.getHeight()
                + (bmpFont.getHeight() >> 1) * (gameMenuCount - 1);

        calculateOpenPoint();

        // The health bar takes a third of the screen width.
        barW = Defines.WIDTH / 3;

        //create graphics font
        cFont.bCentering = true;
        cFont.reset();
        cFont.setFont(fontSN);

        // Text width inside a panel is the screen width minus the panel's side margin and border
        // on both sides. For a 240-pixel screen, tableX 20 and a 10-pixel border: 240 - 60 = 180.
        cFontW = Defines.WIDTH - ((tableX + tabulkaW) << 1);

        if (Defines.WIDTH == 128)
            cFontW = Defines.WIDTH - ((tableX + tabulkaW) << 1);

        notEnoughPoints = texts.getHashedString("GO_1");
        notEnoughHealth = texts.getHashedString("GO_2");
        strFalseStart = texts.getHashedString("GO_3");

        strInstructions = texts.getHashedString("INSTRUCTIONS");
        instrY = 0;
        tableClip = Defines.HEIGHT >> 2;

        // Starts the logo timer.
        logoTime = now();
        initCanvas();
    }

    /**
     * Loads the background and both sheets of every player. It is called from the soft-key
     * handling in mode 3, which sets mode to INT_NULL first. A failure is only traced and leaves
     * the later players without images.
     */
    public void loadGame() {
        try {
            background = Image.createImage(source + "/back.png");

            for (int i = 0; i < PLAYER_COUNT; i++) {
                players[i] = Image.createImage(source + "/fig" + (i + 1)
                        + "_p.png");
                // The canopy sheet has three frames across, matching the 0 to 2 range of
                // PLAYER_PARACHUTE_FRAME.
                playerParachuteH[i] = players[i].getHeight();
                playerParachuteW[i] = players[i].getWidth() / 3;
                sprPlayersParachute[i] = new Sprite(players[i], players[i].getWidth() / 3, players[i].getHeight());
                // The same array slot is then reused for the plain falling sheet.
                players[i] = Image.createImage(source + "/fig" + (i + 1) + ".png");
                playerH[i] = players[i].getHeight();
                int frameCount;
                // Plain sheets have four frames only on screens wider than 240 and taller than
                // 320, excluding height 360; otherwise they have three. Example: 360 x 640 uses 4
                // frames and 240 x 320 uses 3.
                if (Defines.WIDTH > 240 && Defines.HEIGHT > 320 && Defines.HEIGHT != 320 && Defines.HEIGHT != 360) {
                    frameCount = 4;
                }
                else {
                    frameCount = 3;
                }
                playerW[i] = players[i].getWidth() / frameCount;
                sprPlayers[i] = new Sprite(players[i], players[i].getWidth() / frameCount, players[i].getHeight());
            }
        } catch (Exception e) {
            trace("Error loading game :" + e);
        }
    }

    /**
     * Called when the canvas is hidden. A running race (mode 7) is switched to the pause menu with
     * the pause time stamped, and sound is stopped when music is on.
     */
    protected void hideNotify() {
        if (!hideNotify) {
            if (mode == 7) {
                mode = 14;
                startPause = now();
            }

            if (music)
                DropplingsMIDlet.soundManager.Stop();

            hideNotify = true;
            showNotify = false;
        }
    }

    /**
     * Called when the canvas is shown again; in modes 4, 5 and 6 the looping menu sound is stopped
     * and played again.
     */
    protected void showNotify() {
        if (!showNotify) {
            if (mode == 6 || mode == 4 || mode == 5) {
                DropplingsMIDlet.soundManager.Stop();
                DropplingsMIDlet.soundManager.Play(DropplingsMIDlet.SND_MENU, -1);
            }
            hideNotify = false;
            showNotify = true;
        }
    }

    /**
     * Allocates and resets all per-player race state, computes the map height and the health bar,
     * then starts the worker thread. It needs sprStrom, konar and kmen from the constructor,
     * because calculatePositions reads their sizes.
     */
    public void initCanvas() {
        super.setFullScreenMode(true);

        gameCanvas = this;
        PLAYER_PARACHUTE_FRAME = new int[PLAYER_COUNT];
        PLAYER_X = new int[PLAYER_COUNT];
        PLAYER_Y = new int[PLAYER_COUNT];
        PLAYER_SPEED = new int[PLAYER_COUNT];
        PLAYER_PARACHUTE = new int[PLAYER_COUNT];
        slowDown = new int[PLAYER_COUNT];
        slowDownRun = new int[PLAYER_COUNT];
        PLAYER_COLOR = new int[PLAYER_COUNT];
        PLAYER_START = new int[PLAYER_COUNT];
        PLAYER_OPEN = new int[PLAYER_COUNT];

        PLAYER_COLOR[0] = 65535;
        PLAYER_COLOR[1] = 16711680;
        PLAYER_COLOR[2] = 65280;
        PLAYER_COLOR[3] = 255;
        PLAYER_COLOR[4] = 16776960;

        // Every player starts on the branch at playerY with no speed and no canopy frame.
        for (int i = 0; i < PLAYER_COUNT; i++) {
            PLAYER_Y[i] = playerY;
            PLAYER_SPEED[i] = 0;
            PLAYER_PARACHUTE[i] = START;
            slowDown[i] = 0;
            slowDownRun[i] = 0;
            PLAYER_PARACHUTE_FRAME[i] = -1;
        }

        calculatePositions();

        healthBarW = calculateHealthBarW();

        // Starting the thread after the arrays above are allocated means run sees them. run keeps
        // looping only while mainThread still refers to the thread running it.
        mainThread = new Thread(this);
        mainThread.start();

        System.gc();
    }

    public static void trace(String s) {
    }

    public int     mode = 0;
    long           start;
    long           end;
    static final Random randGenerator     = new Random();
    /**
     * Returns a value strictly between -max and max, because Java's % keeps the sign of the
     * dividend; max must not be zero.
     */
    static final int getRandomInt(int max) {
        return randGenerator.nextInt() % max;
    }

    /**
     * Returns 0 to max - 1. The remainder is taken before Math.abs, so even Integer.MIN_VALUE from
     * nextInt cannot produce a negative result. max must not be zero.
     */
    static final int getRandomUInt(int max) {
        return Math.abs(randGenerator.nextInt() % max);
    }
    /**
     * Height above the landing line at which computer players open their canopy, before their
     * random extra PLAYER_OPEN is added; the constructor sets it per screen size.
     */
    public static int        openPoint;

    public static void calculateOpenPoint() {
    }

    /**
     * One physics step, run every SIMUL_TIME ms while racing. Each airborne player speeds up or
     * slows down according to its canopy, is checked for landing, and then moves by its speed.
     * Example with defaults: a closed player goes 8, 16, ..., 48 and is then capped at 50; opening
     * cuts this by 15 to 35, then 33, 31 and so on down to 10.
     */
    public void simulate() {
        for (int i = 0; i < PLAYER_COUNT; i++) {
            // Players still on the branch neither move nor fall.
            if (PLAYER_PARACHUTE[i] == START)
                continue;
            if (PLAYER_PARACHUTE[i] == CLOSED) {
                // Caps rather than overshoots: since 48 + 8 >= 50, the speed is set to 50.
                if (PLAYER_SPEED[i] + PLAYER_VEL < MAX_SPEED)
                    PLAYER_SPEED[i] += PLAYER_VEL;
                else
                    PLAYER_SPEED[i] = MAX_SPEED;
            }
            else
            if (PLAYER_PARACHUTE[i] == OPENED) {
                if (PLAYER_SPEED[i] - SLOW_RATIO > MAX_PARACHUTE_SPEED)
                    PLAYER_SPEED[i] -= SLOW_RATIO;
                else
                    PLAYER_SPEED[i] = MAX_PARACHUTE_SPEED;
            }
            //vypocitanie poradia a rozbicia sa hraca
            if ((PLAYER_Y[i] + PLAYER_SPEED[i] >= realMapH - landOffset)
                    && (PLAYER_PARACHUTE[i] == CLOSED || PLAYER_PARACHUTE[i] == OPENED)) {
                // Only the human player takes damage: twice the speed above MAX_PARACHUTE_SPEED,
                // or six times on screens 240 wide or less. Example: landing at 35 with a cap of
                // 10 costs 50 health on a large screen, and landing at 20 with a cap of 5 costs 90
                // on a small one.
                if (i == activePlayer) {
                    if (Defines.WIDTH <= 240) {
                        if (((PLAYER_SPEED[i] - MAX_PARACHUTE_SPEED) << 1) * 3 > 0) {
                            vibrate();
                        }
                        health -= ((PLAYER_SPEED[i] - MAX_PARACHUTE_SPEED) << 1) * 3;
                    }
                    else {
                        if (((PLAYER_SPEED[i] - MAX_PARACHUTE_SPEED) << 1) > 0) {

                            vibrate();

                        }
                        health -= ((PLAYER_SPEED[i] - MAX_PARACHUTE_SPEED) << 1);
                    }
                    // Health is clamped at 0 and the explosion animation starts.
                    if (health <= 0) {
                        health = 0;
                        explode = true;
                    }
                    healthBarW = calculateHealthBarW();
                }
                // setPosition counts players already in LAND, so it must run before this player's
                // state changes; with two players already down it returns 3.
                positions[i] = setPosition();
                PLAYER_PARACHUTE[i] = LAND;
                showResultTable = true;

                if (i == activePlayer && positions[i] == 1)
                    DropplingsMIDlet.soundManager.Play(DropplingsMIDlet.SND_WIN, 1);

                // The result table stays on only if all players have now landed.
                for (int w = 0; w < PLAYER_COUNT; w++)
                    if (PLAYER_PARACHUTE[w] != LAND)
                        showResultTable = false;

                // Pins the landed player on the landing line.
                PLAYER_SPEED[i] = 0;
                PLAYER_Y[i] = realMapH - landOffset;
            }

            // This second clamp also covers players that were already in LAND, keeping them on the
            // line.
            if (PLAYER_Y[i] + PLAYER_SPEED[i] >= realMapH - landOffset) {
                trace("pristava :" + i);
                PLAYER_Y[i] = realMapH - landOffset;
            }
            else if ((i == activePlayer) && (falseStart == true) &&
                    (PLAYER_Y[activePlayer] + PLAYER_SPEED[activePlayer] >= (handY - (playerH[i] >> 1)))) {
                // False start: the active player jumped before the countdown ended, so it is
                // stopped at the hand's height instead of falling. run counts ten passes with
                // showFalseStart set and then shows the false-start game over.
                PLAYER_Y[activePlayer] = handY - (playerH[i] >> 1);
                showFalseStart = true;
            }
            else


                PLAYER_Y[i] += PLAYER_SPEED[i];
        }
    }

    /**
     * Wraps the message to the panel's text width, plays the losing sound and switches to the
     * game-over screen (mode 10), where paintGameOver sizes its panel from the number of wrapped
     * lines.
     */
    public void modeGameOver(String string) {
        cFont.bCentering = true;
        cFont.reset();
        cFont.setFont(fontSN);
        vecGameOver = cFont.preprocessText(string, cFontW);

        DropplingsMIDlet.soundManager.Play(DropplingsMIDlet.SND_LOST, 1);
        mode = 10;
    }

    /**
     * Wraps the instruction text and derives the viewport and text heights used for scrolling; the
     * lowest allowed tableMove is -(cFontH - instructionH). Example: 20 wrapped lines at 16 pixels
     * per line give cFontH = 18 * 16 = 288, and with a 200-pixel viewport the text scrolls down to
     * -88.
     */
    public void preprocesInstructions() {

        cFont.bCentering = true;
        cFont.reset();
        cFont.setFont(fontSN);
        vecInstructions = cFont.preprocessText(strInstructions, cFontW);
        instructionW = Defines.WIDTH - ((tableX + tabulkaW) << 1);
        instructionH = Defines.HEIGHT - tableY - (bmpFont.getHeight() * 3)
                - (tabulkaW << 1);
        cFontH = (vecInstructions.size() - 2)
                * (bmpFont.getHeight() + cFont.iLineSpacing);
    }

    /**
     * Runs a main-menu choice. New game goes to the pre-game instructions (mode 11) with the score
     * cleared and sound stopped; options and instructions switch to modes 5 and 6; top score hands
     * control to the score screen.
     */
    public void enterMenuItem(int menuItemSelected) {
        switch (menuItemSelected) {
            case MI_NEW_GAME:
                preprocesInstructions();
                mode = 11;
                totalScore = 0;
                DropplingsMIDlet.soundManager.Stop();
                break;
            case MI_OPTIONS:
                mode = 5;
                break;
            case MI_INSTRUCTIONS:
                preprocesInstructions();
                mode = 6;
                break;
            case MI_TOP_SCORE:
                DropplingsMIDlet.singleton.startScoreCanvas(true);

                break;
            case MI_QUIT:
                DropplingsMIDlet.quitApp();
                break;
        }
    }

    /**
     * Toggles sound or vibration and rewrites the matching label. Turning sound on sets the volume
     * and starts the looping menu sound, and turning vibration on vibrates once as feedback.
     */
    public void enterOptionItem(int menuItemSelected) {
        switch (menuItemSelected) {
            case OI_MUSIC:
                if (music) {
                    music = false;
                    optionValue[0] = " " + texts.getHashedString("OFF");
                    DropplingsMIDlet.soundManager.Stop();
                }
                else {
                    music = true;
                    optionValue[0] = " " + texts.getHashedString("ON");
                    DropplingsMIDlet.soundManager.SetVolume(0, 50);
                    DropplingsMIDlet.soundManager.Play(DropplingsMIDlet.SND_MENU, -1);
                }
                break;
            case OI_VIBRATION:
                if (vibrations) {
                    vibrations = false;
                    optionValue[1] = " " + texts.getHashedString("OFF");
                }
                else {
                    vibrations = true;
                    optionValue[1] = " " + texts.getHashedString("ON");
                    vibrate();


                }
                break;
            case OI_BACK:
                mode = 4;
                break;
        }
    }

    /**
     * Place for a player about to land: 1 plus the number of players already in LAND. Calling it
     * after the player itself is marked LAND would count that player twice.
     */
    public static int setPosition() {
        int position = 1;

        for (int i = 0; i < PLAYER_COUNT; i++)
            if (PLAYER_PARACHUTE[i] == LAND)
                position++;

        return position;
    }

    /**
     * Opens the canopies of computer players automatically. A player with PLAYER_OPEN >= 0 opens
     * once its Y passes realMapH - landOffset - openPoint - PLAYER_OPEN, after which its
     * PLAYER_OPEN becomes -1. Example: realMapH 1950, landOffset 140, openPoint 288 and
     * PLAYER_OPEN 40 give a threshold of 1482. The human player's -1 keeps it out of this check.
     */
    public static void simulateOpenParachute() {
        if (!allOpened) {
            allOpened = true;

            for (int i = 0; i < PLAYER_COUNT; i++)
                if (PLAYER_OPEN[i] >= 0) {
                    allOpened = false;
                    if (PLAYER_START[i] != -1
                            && PLAYER_Y[i] > realMapH - landOffset - openPoint - PLAYER_OPEN[i]) {
                        PLAYER_OPEN[i] = -1;
                        PLAYER_PARACHUTE[i] = OPENED;
                        PLAYER_PARACHUTE_FRAME[i] = 0;
                        PLAYER_SPEED[i] -= OPEN_SLOW;
                    }
                }
        }
    }

    /**
     * Single action for the human player: the first press moves it from START to CLOSED, which is
     * the jump, and the next press opens the canopy with the OPEN_SLOW speed cut. Further presses
     * once the canopy is open or the player has landed change nothing.
     */
    public static void openParachute() {
        if (PLAYER_PARACHUTE[activePlayer] == CLOSED) {
            PLAYER_PARACHUTE[activePlayer] = OPENED;
            PLAYER_PARACHUTE_FRAME[activePlayer] = 0;
            PLAYER_SPEED[activePlayer] -= OPEN_SLOW;
        }
        else if (PLAYER_PARACHUTE[activePlayer] == START)
            PLAYER_PARACHUTE[activePlayer] = CLOSED;
    }

    /**
     * Spreads the lanes evenly across the branch image, each lane centred in its slice. Example: a
     * width of 240 gives 48-pixel slices and X values 24, 72, 120, 168 and 216; a width of 243
     * gives LEFT_OFFSET 1, shifting every lane by one pixel.
     */
    public static void calculatePlayerPositions() {
        int iSize = konar.getWidth();
        PLAYER_X = new int[PLAYER_COUNT];
        LEFT_OFFSET = (iSize % PLAYER_COUNT) >> 1;

        for (int i = 0; i < PLAYER_COUNT; i++)
            PLAYER_X[i] = ((iSize / PLAYER_COUNT) * (i + 1)) + LEFT_OFFSET
                    - (iSize / (PLAYER_COUNT << 1));
    }

    /**
     * Black screen with the logo centred, if the logo loaded.
     */
    public void paintLogo(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Defines.WIDTH, Defines.HEIGHT);

        if (img_logo != null)
            g.drawImage(img_logo, Defines.WIDTH / 2, Defines.HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Black screen with the p.png image centred, if it loaded.
     */
    public void paintPow(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Defines.WIDTH, Defines.HEIGHT);

        if (img_pow != null)
            g.drawImage(img_pow, Defines.WIDTH / 2, Defines.HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Black screen with the splash drawn at the top-left corner, if it loaded.
     */
    public void paintSplash(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Defines.WIDTH, Defines.HEIGHT);

        if (img_splash != null) {
            g.drawImage(img_splash, 0, 0, 0);
        }
    }

    /**
     * Yes sits on the right soft key and No on the left, matching mode 3's touch mapping and the
     * soft-key actions in keyPressed_Game.
     */
    public static void paintYes(Graphics g) {
        paintButton(texts.getHashedString("YES"), false, g);
    }

    public static void paintNo(Graphics g) {
        paintButton(texts.getHashedString("NO"), true, g);
    }

    /**
     * Most recently drawn widths of the left and right soft-key panels.
     */
    public static int        leftButtonW           = 0;
    public static int        rightButtonW          = 0;
    /**
     * Number of trunk tiles, the height of one tile and the resulting usable world height; all set
     * by calculatePositions.
     */
    public static int        stromCount;
    public static int        stromH;
    public static int        realMapH;

    /**
     * Draws a soft-key label in a panel at the bottom left or right. Subtracting translate cancels
     * the scene scrolling applied by translateScene, so the button stays at the bottom of the
     * screen. Example: a 40-pixel label with strOffset 30 gets a 70-pixel panel, and its text
     * starts 15 pixels in.
     */
    public static void paintButton(String strButtonTitle, boolean left, Graphics g) {
        trace("paint button " + strButtonTitle);
        int strLen = 0;
        strLen = bmpFont.GetTextWidth(strButtonTitle);

        // 128-wide screens use a tight panel with 3 pixels of padding around the text.
        if (Defines.WIDTH == 128) {
            if (left) {

                paintTable(0, Defines.HEIGHT - (bmpFont.getHeight() + 6)
                        - translate, strLen + 6, bmpFont.getHeight() + 6, false, g);

                bmpFont.DrawText(g, 3, Defines.HEIGHT - bmpFont.getHeight() - 3
                        - translate, strButtonTitle);
            }
            else {
                paintTable(Defines.WIDTH - (strLen + 6),
                        Defines.HEIGHT - (bmpFont.getHeight() + 6) - translate, strLen + 6, bmpFont.getHeight() + 6, false, g);

                bmpFont.DrawText(g, Defines.WIDTH - strLen - 3,
                        Defines.HEIGHT - bmpFont.getHeight() - 3 - translate,
                        strButtonTitle);
            }
        }
        else if (left) {
            trace("LEFT W " + (strLen + strOffset));
            leftButtonW = strLen + strOffset;

            paintTable(0, Defines.HEIGHT - (bmpFont.getHeight() << 1) - translate,
                    leftButtonW, bmpFont.getHeight() << 1, false, g);

            bmpFont.DrawText(
                    g,
                    strOffset >> 1,
                    Defines.HEIGHT - bmpFont.getHeight()
                            - (bmpFont.getHeight() >> 1) - translate, strButtonTitle);
        }
        else {
            rightButtonW = strLen + strOffset;

            paintTable(Defines.WIDTH - (strLen + strOffset),
                    Defines.HEIGHT - (bmpFont.getHeight() << 1) - translate,
                    rightButtonW, bmpFont.getHeight() << 1, false, g);

            bmpFont.DrawText(
                    g,
                    Defines.WIDTH - strLen - (strOffset >> 1),
                    Defines.HEIGHT - bmpFont.getHeight()
                            - (bmpFont.getHeight() >> 1) - translate, strButtonTitle);
        }
    }

    /**
     * Height of a soft-key panel on screens other than 128 wide.
     */
    public int getBtnH() {
        return (bmpFont.getHeight() << 1);
    }

    /**
     * Sound prompt: a centred panel with the question, plus No and Yes buttons. Unlike the in-game
     * banners, the panel does not subtract translate.
     */
    public static void paintEnableSound(Graphics g) {
        String str = texts.getHashedString("ENABLE_SOUNDS");
        int strLen = bmpFont.GetTextWidth(str);

        paintTable(
                ((Defines.WIDTH - (strLen + strOffset)) >> 1),
                (Defines.HEIGHT - (bmpFont.getHeight() << 1)) >> 1,
                strLen + strOffset, bmpFont.getHeight() << 1, true, g);

        bmpFont.DrawText(g, (Defines.WIDTH - strLen) >> 1,
                (Defines.HEIGHT - bmpFont.getHeight()) >> 1, str);
        paintYes(g);
        paintNo(g);
    }

    /**
     * Centred banner naming the league, drawn over the game scene, so it subtracts translate like
     * the buttons do.
     */
    public static void paintCompetition(Graphics g) {
        int strLen = bmpFont.GetTextWidth(texts.getHashedString("COMPETITION")
                + " " + league);

        paintTable(
                ((Defines.WIDTH - (strLen + strOffset)) >> 1),
                ((Defines.HEIGHT - (bmpFont.getHeight() << 1)) >> 1) - translate,
                strLen + strOffset, bmpFont.getHeight() << 1, true, g);

        bmpFont.DrawText(g, (Defines.WIDTH - strLen) >> 1,
                ((Defines.HEIGHT - bmpFont.getHeight()) >> 1) - translate,
                texts.getHashedString("COMPETITION") + " " + league);

        paintButton(texts.getHashedString("OK"), false, g);
    }

    /**
     * Same banner layout as paintCompetition, showing the round number.
     */
    public static void paintRound(Graphics g) {
        int strLen = bmpFont.GetTextWidth(texts.getHashedString("ROUND") + " "
                + round);

        paintTable(
                ((Defines.WIDTH - (strLen + strOffset)) >> 1),
                ((Defines.HEIGHT - (bmpFont.getHeight() << 1)) >> 1) - translate,
                strLen + strOffset, bmpFont.getHeight() << 1, true, g);

        bmpFont.DrawText(g, (Defines.WIDTH - strLen) >> 1,
                ((Defines.HEIGHT - bmpFont.getHeight()) >> 1) - translate,
                texts.getHashedString("ROUND") + " " + round);

        paintButton(texts.getHashedString("OK"), false, g);
    }

    /**
     * Loads the warning image on first use and centres it on black, using the screen size reported
     * by DropplingsMIDlet.game.
     */
    public void paintWarningLAndscape(Graphics g) {
        if (landscape == null) {
            try {
                landscape = Image.createImage(source + "/warning_landscape.png");
            } catch (IOException e) {
                trace("Exception :" + e);
            }
        }

        g.setColor(0);
        g.fillRect(0, 0, DropplingsMIDlet.game.getWidth(), DropplingsMIDlet.game.getHeight());
        g.setColor(0xffffff);

        if (landscape != null)
            g.drawImage(landscape,
                    (DropplingsMIDlet.game.getWidth() - landscape.getWidth()) >> 1,
                    (DropplingsMIDlet.game.getHeight() - landscape.getHeight()) >> 1, 0);
    }

    /**
     * Fits whole trunk tiles between the top and bottom images. Example: MAP_HEIGHT 2000, a
     * 200-pixel top, a 100-pixel bottom and a 150-pixel tile give 11 tiles and realMapH = 11 * 150
     * + 300 = 1950.
     */
    public static void calculatePositions() {
        stromH = sprStrom.getHeight();
        stromCount = (MAP_HEIGHT - konar.getHeight() - kmen.getHeight()) / stromH;
        realMapH = (stromCount * stromH) + konar.getHeight() + kmen.getHeight();
    }

    /**
     * Draws a framed panel from the 3 x 3 border sheet. It fills a solid interior, tiles the top
     * and bottom edges under a clip between the corner columns, stacks the side edges downward,
     * then paints the four corners over the edge ends, optionally adding the face image above.
     */
    public static void paintTable(int x, int y, int width, int height, boolean face, Graphics g) {
        g.setColor(0x1e0d03);
        g.fillRect(
                x + tabulkaW,
                y + tabulkaH,
                width - (tabulkaW << 1),
                height - (tabulkaH << 1));

        // The clip keeps the tiled top and bottom edges out of the corner cells, since the width
        // is not necessarily a multiple of the tile width.
        g.setClip(
                x + sprTabulka.getWidth(),
                y,
                width - (sprTabulka.getWidth() << 1),
                height);

        // width / tile + 1 tiles are enough to cover the clipped strip.
        for (int i = 0; i < (width / sprTabulka.getWidth() + 1); i++) {
            sprTabulka.setFrame(1);
            sprTabulka.setPosition(x + (tabulkaW * i), y);
            sprTabulka.paint(g);

            sprTabulka.setFrame(7);
            sprTabulka.setPosition(x + (tabulkaW * i), y + height
                    - tabulkaH);
            sprTabulka.paint(g);
        }

        // Restores a clip covering the screen; its height is extended by -translate so that it
        // still reaches the bottom of the screen when the scene is shifted up.
        g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT - translate);

        // Side tiles start one tile down and stop before the bottom, and one more is placed at
        // height - 2 tiles to cover any remainder. Example with 10-pixel tiles and a height of 45:
        // tiles at 10 and 20, then one at 25, with the bottom corners at 35.
        if (height > tabulkaH * 2) {
            for (int i = 3; (i * tabulkaH) < height; i++) {

                sprTabulka.setFrame(3);
                sprTabulka.setPosition(x, y + tabulkaH * (i - 2));
                sprTabulka.paint(g);

                sprTabulka.setFrame(5);
                sprTabulka.setPosition(x + width - tabulkaW, y + tabulkaH
                        * (i - 2));
                sprTabulka.paint(g);
            }

            sprTabulka.setFrame(3);
            sprTabulka.setPosition(x, y + height - (tabulkaH << 1));
            sprTabulka.paint(g);

            sprTabulka.setFrame(5);
            sprTabulka.setPosition(x + width - tabulkaW, y + height
                    - (tabulkaH << 1));
            sprTabulka.paint(g);
        }

        // Corners are drawn last so they cover the ends of the edge tiles.
        sprTabulka.setFrame(0);
        sprTabulka.setPosition(x, y);
        sprTabulka.paint(g);

        sprTabulka.setFrame(2);
        sprTabulka.setPosition(x + width - tabulkaW, y);
        sprTabulka.paint(g);

        sprTabulka.setFrame(6);
        sprTabulka.setPosition(x, y + height - tabulkaH);
        sprTabulka.paint(g);

        sprTabulka.setFrame(8);
        sprTabulka.setPosition(x + width - tabulkaW, y + height
                - tabulkaH);
        sprTabulka.paint(g);

        // The face image is centred above the panel and overlaps it by tableDecorOff pixels.
        if (face) {
            g.drawImage(img_face, x + ((width - img_face.getWidth()) >> 1), y
                    - img_face.getHeight() + tableDecorOff, 0);
        }
    }

    public static void paintSounds(Graphics g) {
    }

    /**
     * Main menu: a centred panel whose X and width depend on the screen size, with rows spaced 1.5
     * font lines apart starting one line below the panel top. Example on a 176-wide screen: menuX
     * of 44 halves to 22 and the width becomes 132. pointerPressed uses the same row formula for
     * hit testing.
     */
    public static void paintMenu(Graphics g) {
        int menuX = Defines.WIDTH >> 2;
        int menuW = Defines.WIDTH >> 1;

        if (Defines.WIDTH == 320 && Defines.HEIGHT == 480) {
            menuX = 0;
            menuW = Defines.WIDTH;
        }
        else if (Defines.WIDTH == 360) {
            menuX = Defines.WIDTH >> 3;
            menuW = (Defines.WIDTH >> 2) * 3;
        }
        else if (Defines.WIDTH == 240) {
            menuX -= 10;
            menuW += 20;
        }

        if (Defines.WIDTH == 176) {
            menuX >>= 1;
            menuW = menuX * 6;
        }
        else if (Defines.WIDTH == 320 && Defines.HEIGHT == 240) {
            menuX >>= 1;
            menuW = menuX * 6;
        }
        else if (Defines.WIDTH == 128) {
            menuX = 0;
            menuW = Defines.WIDTH;
        }

        // Screens 128 wide or less get no face image above the panel.
        if (Defines.WIDTH <= 128)
            paintTable(menuX, ((Defines.HEIGHT - menuH) >> 1) - translate, menuW,
                    menuH, false, g);
        else
            paintTable(menuX, ((Defines.HEIGHT - menuH) >> 1) - translate, menuW,
                    menuH, true, g);

        // The selected row is drawn with bmpFont2; both fonts share width tables, so centring
        // measured with bmpFont holds for either.
        for (int i = 0; i < menuCount; i++) {
            (menuSelected == i ? bmpFont2 : bmpFont).DrawText(g, (Defines.WIDTH
                    - bmpFont.GetTextWidth(menuItem[i])) >> 1, ((Defines.HEIGHT - menuH) >> 1)
                    + bmpFont.getHeight() + (i * (bmpFont.getHeight() + (bmpFont.getHeight() >> 1)))
                    - translate, menuItem[i]);
        }
    }

    /* menu pocas hry */
    public static void paintGameMenu(Graphics g) {
        // Pause-menu layout, like paintMenu but without the 240-wide and 320 x 240 adjustments and
        // always with the face image.
        int menuX = Defines.WIDTH >> 2;
        int menuW = Defines.WIDTH >> 1;

        if (Defines.WIDTH == 320 && Defines.HEIGHT == 480) {
            menuX = 0;
            menuW = Defines.WIDTH;
        }
        else if (Defines.WIDTH == 360) {
            menuX = Defines.WIDTH >> 3;
            menuW = (Defines.WIDTH >> 2) * 3;
        }

        if (Defines.WIDTH == 176) {
            menuX >>= 1;
            menuW = menuX * 6;
        }
        else if (Defines.WIDTH == 128) {
            menuX = 0;
            menuW = Defines.WIDTH;
        }

        paintTable(menuX, ((Defines.HEIGHT - gameMenuH) >> 1) - translate, menuW,
                gameMenuH, true, g);

        for (int i = 0; i < gameMenuCount; i++) {
            (gameMenuSelected == i ? bmpFont2 : bmpFont).DrawText(
                    g,
                    (Defines.WIDTH - bmpFont.GetTextWidth(gameMenuItem[i])) >> 1,
                    ((Defines.HEIGHT - gameMenuH) >> 1) + bmpFont.getHeight()
                            + (i * (bmpFont.getHeight() + (bmpFont.getHeight() >> 1)))
                            - translate, gameMenuItem[i]);
        }
    }

    /**
     * Vibrates for 70 ms when vibration is enabled; any error from the device call is ignored.
     */
    static void vibrate() {
        if (vibrations) {
            try {
                Display.getDisplay(DropplingsMIDlet.singleton).vibrate(70);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Options screen: same sizing as paintMenu, a Back button on the left soft key, and rows
     * showing each option name followed by its current value. Rows are placed without subtracting
     * translate, matching the hit test in pointerPressed.
     */
    public static void paintOptions(Graphics g) {
        int menuX = Defines.WIDTH >> 2;
        int menuW = Defines.WIDTH >> 1;

        if (Defines.WIDTH == 320 && Defines.HEIGHT == 480) {
            menuX = 0;
            menuW = Defines.WIDTH;
        }
        else if (Defines.WIDTH == 360) {
            menuX = Defines.WIDTH >> 3;
            menuW = (Defines.WIDTH >> 2) * 3;
        }
        else if (Defines.WIDTH == 240) {
            menuX -= 10;
            menuW += 20;
        }

        if (Defines.WIDTH == 176) {
            menuX >>= 1;
            menuW = menuX * 6;
        }
        else if (Defines.WIDTH == 320 && Defines.HEIGHT == 240) {
            menuX >>= 1;
            menuW = menuX * 6;
        }
        else if (Defines.WIDTH == 128) {
            menuX = 0;
            menuW = Defines.WIDTH;
        }

        paintTable(menuX, ((Defines.HEIGHT - optionH) >> 1), menuW, optionH, true, g);

        paintButton(texts.getHashedString("BACK"), true, g);

        for (int i = 0; i < optionCount; i++) {
            String item = optionItem[i] + optionValue[i];
            (optionSelected == i ? bmpFont2 : bmpFont).DrawText(
                    g,
                    (Defines.WIDTH - bmpFont.GetTextWidth(item)) >> 1,
                    ((Defines.HEIGHT - optionH) >> 1) + bmpFont.getHeight()
                            + (i * (bmpFont.getHeight() + (bmpFont.getHeight() >> 1))),
                    item);

        }
    }

    /**
     * Draws the tree in world coordinates: trunk tiles alternating frames 0 and 1 between the top
     * and bottom images, then the top piece, the lava strip at the bottom (not shifted by
     * stromOffset) and the trunk base over it.
     */
    public static void paintStrom(Graphics g) {

        for (int i = 0; i < stromCount; i++) {

            sprStrom.setFrame(i % 2);
            sprStrom.setPosition(0 - stromOffset,
                    konar.getHeight() + (stromH * i));
            sprStrom.paint(g);
        }

        g.drawImage(konar, 0 - stromOffset, 0, 0);
        g.drawImage(lava, 0, (realMapH - lava.getHeight()), 0);
        g.drawImage(kmen, 0 - stromOffset, (realMapH - kmen.getHeight()), 0);
    }

    /**
     * The background is drawn before translateScene, so it stays fixed while the tree scrolls.
     */
    public static void paintBackground(Graphics g) {
        if (background != null) {
            g.drawImage(background, 0, 0, 0);
        }
    }

    /**
     * Random extra countdown length in tenths of a second (0 to 49), drawn in levelStart; the
     * countdown ends (60 + randomStart) * 100 ms after levelStartTime.
     */
    public static int        randomStart           = 0;
    public static int        healthBarW;
    public static int        barW;

    /**
     * Prepares a race. It clears places and canopy frames, gives each computer player a random
     * jump delay and opening height for the current difficulty, marks the human player with -1 for
     * both, and stamps levelStartTime. randomStart is drawn again for every player, and only the
     * last draw is kept.
     */
    public void levelStart() {
        for (int i = 0; i < PLAYER_COUNT; i++) {
            positions[i] = INT_NULL;
            PLAYER_PARACHUTE_FRAME[i] = -1;
            randomStart = getRandomUInt(50);
            PLAYER_START[i] = (getRandomUInt(randomPlayerStart[difficulty]) + (randomPlayerStart[difficulty] >> 1));
            PLAYER_OPEN[i] = (getRandomUInt(randomPlayerOpen[difficulty])) << 1;
        }

        PLAYER_START[activePlayer] = -1;
        PLAYER_OPEN[activePlayer] = -1;

        levelStartTime = System.currentTimeMillis();
    }

    /**
     * Health bar width in pixels is barW * health / 100, for example 80 * 55 / 100 = 44.
     */
    public static int calculateHealthBarW() {
        return (barW * health) / 100;
    }

    /**
     * The bar is fixed to the screen by subtracting translate; the dark background spans barW and
     * the filled part spans healthBarW.
     */
    public static void paintHealth(Graphics g) {
        // pozadie barky
        g.setColor(0x1c0c02);
        g.fillRect(Defines.WIDTH - barW - barX, barY - translate, barW, 10);
        g.setColor(0xfacd20);
        g.fillRect(Defines.WIDTH - barW - barX, barY - translate, healthBarW, 10);
    }

    /**
     * Draws each player according to its state: the canopy sprite, the falling or standing sprite,
     * or the grave for the exploded human. It then draws place numbers above landed players and
     * the explosion over the human player.
     */
    public static void paintPlayers(Graphics g) {
        for (int i = 0; i < PLAYER_COUNT; i++) {

            if (PLAYER_PARACHUTE[i] == OPENED) {
                sprPlayersParachute[i].setFrame(PLAYER_PARACHUTE_FRAME[i]);
                // The canopy sheet is taller than the plain one, so the extra height is subtracted
                // to line the body up with where the plain sprite would be, and PLAYER_OFFSET is
                // added.
                sprPlayersParachute[i].setPosition(
                        PLAYER_X[i] - (playerParachuteW[i] >> 1),
                        PLAYER_Y[i] - (players[i].getHeight() >> 1) - (playerParachuteH[i] - playerH[i]) + PLAYER_OFFSET[i]);
                sprPlayersParachute[i].paint(g);
            }
            else if ((i == activePlayer && !showRip)
                    || (i != activePlayer)) {
                // Only the one player picked by animatePlayers shows the moving frames; the others
                // stay on frame 0.
                if (i == currentPlayer)
                    sprPlayers[i].setFrame(playerFrame);
                else
                    sprPlayers[i].setFrame(0);

                sprPlayers[i].setPosition(
                        PLAYER_X[i] - (playerW[i] >> 1), PLAYER_Y[i]
                                - (players[i].getHeight() >> 1));
                sprPlayers[i].paint(g);

            }
            else if (i == activePlayer && showRip)
                g.drawImage(rip, PLAYER_X[activePlayer]
                        - (rip.getWidth() >> 1), realMapH - lava.getHeight(), 0);

            // The place digit is drawn 5 pixels above the head, using frame positions[i] - 1.
            if (PLAYER_PARACHUTE[i] == LAND) {
                sprCisla.setFrame(positions[i] - 1);
                sprCisla.setPosition(PLAYER_X[i] - (cislaW >> 1),
                        (PLAYER_Y[i] - (playerH[i] >> 1) - cislaH - 5));
                sprCisla.paint(g);
            }
        }

        if (sprExplosion != null && explode) {
            sprExplosion.setFrame(explosionFrame);
            sprExplosion.setPosition(PLAYER_X[activePlayer]
                    - (explosionW >> 1),
                    PLAYER_Y[activePlayer] - (explosionH >> 1));
            sprExplosion.paint(g);
        }

    }

    public static int        translate             = 0;

    /**
     * Camera: keeps the active player centred vertically, clamped to the top and bottom of the
     * world. Example with a 320-pixel screen and realMapH 1950: Y 100 gives 0, Y 1000 gives -840,
     * and Y 1850 hits the bottom clamp -(1950 - 320) = -1630.
     */
    public static void translateScene(Graphics g) {
        if (PLAYER_Y[activePlayer] <= HEIGHT2) {
            translate = 0;
        }
        else if ((PLAYER_Y[activePlayer] + HEIGHT2) > realMapH) {
            translate = -(realMapH - Defines.HEIGHT);
        }
        else {
            translate = -(PLAYER_Y[activePlayer] - HEIGHT2);
        }

        g.translate(0, translate);
    }

    /**
     * Releases computer players whose delay has passed. The test amounts to now > levelStartTime +
     * 6000 + randomStart * 100 + PLAYER_START, which is PLAYER_START ms after the countdown ends;
     * released players switch to CLOSED and start falling. Players with zero or negative values,
     * such as the human's -1 or INT_NULL after release, are skipped.
     */
    public static void simulateJump() {
        if (!allStarted) {
            allStarted = true;

            for (int i = 0; i < PLAYER_COUNT; i++) {
                if (PLAYER_START[i] > 0) {
                    allStarted = false;
                    if (levelStartTime + PLAYER_START[i] < System
                            .currentTimeMillis() - (60000 / 10) - (randomStart * 100)) {
                        PLAYER_START[i] = INT_NULL;
                        PLAYER_PARACHUTE[i] = CLOSED;
                    }
                }
            }
        }
    }

    /**
     * Countdown state: startSequenceTime is in tenths of a second since levelStartTime, and
     * lastRunSequence holds the previous pass's value.
     */
    public static int        startSequenceDelay    = 0;
    public static int        startSequenceStep     = 0;
    public static long       startSequenceTime     = 0;
    public static boolean    runSequence           = true;
    public static int        lastRunSequence       = 0;

    /**
     * Plays a countdown sound as the time crosses 1.0, 3.0 and 5.0 seconds, and the end sound at
     * (60 + randomStart) tenths. Comparing the previous value with the current one fires each
     * sound once: going from 9 to 11, 9 <= 10 and 11 > 10 so it plays, and on the next pass the
     * previous value 11 no longer matches.
     */
    public static void runStartSequence() {
        if (runSequence) {
            startSequenceTime = (runStart - levelStartTime) / 100;

            if (lastRunSequence <= 10 && startSequenceTime > 10) {
                DropplingsMIDlet.soundManager.Stop();
                DropplingsMIDlet.soundManager.Play(DropplingsMIDlet.SND_COUNTDOWN, 1);
            }
            else if (lastRunSequence <= 30 && startSequenceTime > 30) {
                DropplingsMIDlet.soundManager.Stop();
                DropplingsMIDlet.soundManager.Play(DropplingsMIDlet.SND_COUNTDOWN, 1);
            }
            else if (lastRunSequence <= 50 && startSequenceTime > 50) {
                DropplingsMIDlet.soundManager.Stop();
                DropplingsMIDlet.soundManager.Play(DropplingsMIDlet.SND_COUNTDOWN, 1);
            }
            else if (lastRunSequence <= 60 + randomStart && startSequenceTime > 60 + randomStart) {
                DropplingsMIDlet.soundManager.Stop();
                DropplingsMIDlet.soundManager.Play(DropplingsMIDlet.SND_COUNTDOWN_END, 1);
            }

            lastRunSequence = (int) startSequenceTime;
        }
    }

    /**
     * Hand animation state: openHandStep selects the hand frame and openHandX sets how far the arm
     * reaches.
     */
    public static int        openHandDelay         = 0;
    public static int        openHandStep          = 0;
    public static int        openHandX             = 0;
    public static long       openHandTime          = 0;
    /**
     * Counts run passes during a false start; when it reaches 10 the game-over screen appears.
     */
    public int                falseStartCounter     = 0;
    public static boolean    falseStart            = false;
    public boolean            showFalseStart        = false;

    /**
     * Extends the hand in two steps toward the active player's lane, taking one step each time
     * openHandTime reaches openHandDelay. Example with lanes at 24 and 216 and the active player
     * in lane 4: (216 - 24) / 3 = 64, so openHandX becomes 128 and then 192, after which openHand
     * is cleared.
     */
    public static void runOpenHand() {
        if (openHand) {
            openHandTime += runStart - runEnd;
            //openHand animate
            if (openHandTime >= openHandDelay) {
                openHandStep++;
                openHandX = ((PLAYER_X[activePlayer] - PLAYER_X[0]) / 3)
                        * (openHandStep + 1);

                if (openHandStep == 2) {
                    openHand = false;
                }
                openHandTime = 0;
            }
        }
    }

    /**
     * Shows countdown frames 2, 1 and 0 in the windows between 1 and 2, 3 and 4, and 5 and 6
     * seconds after levelStartTime, then the end image for one second from (60 + randomStart)
     * tenths. The shift binds more loosely than the minus, so each position is (size - frame size)
     * / 2.
     */
    public static void paintStartSequence(Graphics g) {
        if (startSequenceTime > 10 && startSequenceTime < 20) {
            sprStartCisla.setFrame(2);
            sprStartCisla.setPosition(Defines.WIDTH - startCislaW >> 1, Defines.HEIGHT - startCislaH >> 1);
            sprStartCisla.paint(g);
        }
        else if (startSequenceTime > 30 && startSequenceTime < 40) {
            sprStartCisla.setFrame(1);
            sprStartCisla.setPosition(Defines.WIDTH - startCislaW >> 1, Defines.HEIGHT - startCislaH >> 1);
            sprStartCisla.paint(g);
        }
        else if (startSequenceTime > 50 && startSequenceTime < 60) {
            sprStartCisla.setFrame(0);
            sprStartCisla.setPosition(Defines.WIDTH - startCislaW >> 1, Defines.HEIGHT - startCislaH >> 1);
            sprStartCisla.paint(g);
        }
        else if (startSequenceTime > 60 + randomStart && startSequenceTime < 70 + randomStart) {
            g.drawImage(go, Defines.WIDTH - go.getWidth() >> 1, Defines.HEIGHT - go.getHeight() >> 1, 0);
        }
    }

    public static int        playerFrame           = 0;
    public static int        currentPlayer         = 0;
    public static int        animationDelay        = 100;
    public static long       animationTime         = 0;

    /**
     * Every animationDelay ms of loop time, advances the shown player's frame through 0, 1 and 2,
     * then picks a new random player and returns to 0.
     */
    public static void animatePlayers() {
        animationTime += runStart - runEnd;

        if (animationTime >= animationDelay) {
            if (playerFrame == 2) {
                playerFrame = 0;
                currentPlayer = getRandomUInt(PLAYER_COUNT);
            }
            else
                playerFrame++;

            animationTime = 0;
        }
    }

    public static boolean    increaseArrow         = true;
    public static int        arrowInc              = 0;

    /**
     * Bounces arrowInc between 0 and 5; mode 8 draws the selection arrow at this Y.
     */
    public static void animateArrow() {
        if (selectedPLayer != INT_NULL) {
            if (increaseArrow) {
                arrowInc++;
                if (arrowInc >= 5)
                    increaseArrow = false;
            }
            else {
                arrowInc--;
                if (arrowInc <= 0)
                    increaseArrow = true;
            }
        }
    }

    /**
     * Puts all players back on the branch and clears the race latches, the hand and the
     * false-start state; place numbers and canopy frames are reset in levelStart instead.
     */
    public void restartPlayersPositions() {
        for (int i = 0; i < PLAYER_COUNT; i++) {
            PLAYER_Y[i] = playerY;
            PLAYER_SPEED[i] = 0;
            PLAYER_PARACHUTE[i] = START;
            slowDown[i] = 0;
        }

        falseStartCounter = 0;
        showFalseStart = false;
        allStarted = false;
        allOpened = false;
        explode = false;
        showRip = false;
        openHandStep = 0;
        openHandX = 0;
        openHand = false;
        falseStart = false;
    }

    /**
     * Full reset for a new round: positions and latches are cleared, levelStart draws the random
     * timings and stamps the start time, and the health bar and result panel are refreshed.
     */
    public void resetAndStart() {
        restartPlayersPositions();
        levelStart();
        healthBarW = calculateHealthBarW();
        showResultTable = false;
        restartPlayersPositions();
    }

    public static int        explosionFrame        = 0;
    public static int        explosionDelay        = 0;
    public static long       explosionTime         = 0;

    /**
     * Advances the explosion one frame each time explosionTime reaches explosionDelay. From frame
     * 2 the grave replaces the human player, and after frame 5 the animation ends.
     */
    public static void animateExplosion() {
        if (explode) {
            explosionTime += runStart - runEnd;

            if (explosionTime >= explosionDelay) {
                explosionFrame++;
                if (explosionFrame > 5) {
                    explode = false;
                    explosionFrame = 0;
                }
                else if (explosionFrame == 2)
                    showRip = true;

                explosionTime = 0;
            }
        }
    }

    public static int        playerParachuteFrame  = 0;
    public static int        animationParachuteDelay = 10;
    public static long       animationParachuteTime = 0;
    Thread                   mainThread;
    public static long       lastRun;
    public static long       runLen;

    boolean                  playerLeft;
    boolean                  playerRight;
    boolean                  playerUp;
    boolean                  playerDown;
    int                      mainCounter;
    public static long       runEnd;

    /**
     * Advances every open canopy through frames 0, 1 and 2; once on frame 2, players 0, 2 and 3
     * loop back to 1 while the others stay on 2.
     */
    public static void animateParachutePlayers() {
        animationParachuteTime += runStart - runEnd;

        if (animationParachuteTime >= animationParachuteDelay) {

            for (int i = 0; i < PLAYER_COUNT; i++)
                if (PLAYER_PARACHUTE_FRAME[i] != -1) {
                    if (PLAYER_PARACHUTE_FRAME[i] == 2) {
                        if (i == 0 || i == 2 || i == 3) {
                            PLAYER_PARACHUTE_FRAME[i] = 1;
                        }
                    }
                    else
                        PLAYER_PARACHUTE_FRAME[i]++;
                }

            animationParachuteTime = 0;
        }
    }

    /**
     * Draws the scene with the wrapped game-over text in a panel whose height is the line height
     * times (lines - 2) plus two font lines, shifted by -translate to stay on screen.
     */
    public void paintGameOver(Graphics g) {
        paintGame(g);
        paintButton(texts.getHashedString("OK"), false, g);
        paintTable(tableX, tableY - translate, Defines.WIDTH - (tableX << 1),
                (bmpFont.getHeight() + cFont.iLineSpacing) * (vecGameOver.size() - 2) + (bmpFont.getHeight() << 1),
                true, g);
        cFont.drawLineSeparatedText(vecGameOver, 0, tableX + tabulkaW, tableY + (tabulkaH) - translate, cFontW, 10000, g);
    }

    /**
     * Instructions opened from the main menu: the text is clipped to the viewport and shifted by
     * tableMove. The up arrow appears when text is hidden above (tableMove < 0), and the down
     * arrow while more text remains below.
     */
    public void paintInstructions(Graphics g) {

        paintGame(g);
        paintButton(texts.getHashedString("BACK"), true, g);
        paintTable(tableX, tableY, Defines.WIDTH - (tableX << 1),
                Defines.HEIGHT - tableY - (bmpFont.getHeight() * 3), true, g);

        g.setClip(tableX + tabulkaW, tableY + tabulkaH, instructionW, instructionH);

        cFont.drawLineSeparatedText(vecInstructions, 0, tableX + tabulkaW,
                tableY + (tabulkaH) + tableMove, cFontW, 10000, g);

        g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);

        if (tableMove < 0) {
            sprSipky.setFrame(0);

            sprSipky.setPosition((Defines.WIDTH - sipkaW) >> 1,
                    tableY + ((tabulkaH - sipkaH) >> 1));

            sprSipky.paint(g);
        }

        if (tableMove > -(cFontH - instructionH)) {
            sprSipky.setFrame(1);

            sprSipky.setPosition((Defines.WIDTH - sipkaW) >> 1,
                    (Defines.HEIGHT - (bmpFont.getHeight() * 3) - tabulkaH)
                            + ((tabulkaH - sipkaH) >> 1));

            sprSipky.paint(g);

        }
    }

    /**
     * Same as paintInstructions but with an OK button; shown before a new game.
     */
    public void paintGameInstructions(Graphics g) {
        paintGame(g);
        paintButton(texts.getHashedString("OK"), false, g);
        paintTable(tableX, tableY, Defines.WIDTH - (tableX << 1),
                Defines.HEIGHT - tableY - (bmpFont.getHeight() * 3), true, g);

        g.setClip(tableX + tabulkaW, tableY + tabulkaH, instructionW, instructionH);

        cFont.drawLineSeparatedText(vecInstructions, 0, tableX + tabulkaW,
                tableY + (tabulkaH) + tableMove, cFontW, 10000, g);

        g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);

        if (tableMove < 0) {
            sprSipky.setFrame(0);

            sprSipky.setPosition((Defines.WIDTH - sipkaW) >> 1,
                    tableY + ((tabulkaH - sipkaH) >> 1));

            sprSipky.paint(g);
        }

        if (tableMove > -(cFontH - instructionH)) {
            sprSipky.setFrame(1);

            sprSipky.setPosition((Defines.WIDTH - sipkaW) >> 1,
                    (Defines.HEIGHT - (bmpFont.getHeight() * 3) - tabulkaH)
                            + ((tabulkaH - sipkaH) >> 1));

            sprSipky.paint(g);
        }

    }

    /**
     * Result panel shown once everyone has landed: the start bonus, the score including this round
     * (totalScore + place points * 100 + bonus) and the league target. The three lines sit 2 lines
     * above, half a line above and 1 line below the screen centre inside a five-line panel.
     * positions[activePlayer] is valid here because the panel only appears after every player has
     * landed.
     */
    public void paintResultTable(Graphics g) {
        String strBonus = texts.getHashedString("START_BONUS") + ":" + startBonus;
        int strBonusLen = bmpFont.GetTextWidth(strBonus);

        String strPoints = texts.getHashedString("SCORE") + ":"
                + (totalScore + ((finishPoints[positions[activePlayer] - 1]
                * 100
                + startBonus)));

        int strPointsLen = bmpFont.GetTextWidth(strPoints);

        String strScore = texts.getHashedString("TARGET_SCORE") + ":" + targetScore[(league - 1)];


        int strScoreLen = bmpFont.GetTextWidth(strScore);
        int strLen;

        if (strBonusLen > strPointsLen && strBonusLen > strScoreLen)
            strLen = strBonusLen;
        else if (strPointsLen > strBonusLen && strPointsLen > strScoreLen)
            strLen = strPointsLen;
        else
            strLen = strScoreLen;

        paintTable(((Defines.WIDTH - (strLen + strOffset)) >> 1),
                ((Defines.HEIGHT - (bmpFont.getHeight() * 5)) >> 1) - translate,
                strLen + strOffset, bmpFont.getHeight() * 5, true, g);

        bmpFont.DrawText(g, (Defines.WIDTH - strBonusLen) >> 1,
                ((Defines.HEIGHT - (bmpFont.getHeight() << 2)) >> 1) - translate,
                strBonus);

        bmpFont.DrawText(g, (Defines.WIDTH - strPointsLen) >> 1,
                ((Defines.HEIGHT - bmpFont.getHeight()) >> 1) - translate, strPoints);

        bmpFont.DrawText(g, (Defines.WIDTH - strScoreLen) >> 1,
                ((Defines.HEIGHT + (bmpFont.getHeight() << 1)) >> 1) - translate,
                strScore);

        paintButton("OK", false, g);
    }

    /**
     * Draws the scene: the fixed background, then, under the camera translation, the tree, the
     * players, the hand arm and sprite, and the countdown. The arm is tiled from handX up to
     * openHandX, with one piece ending at openHandX and one placed before the start.
     */
    public static void paintGame(Graphics g) {
        paintBackground(g);
        translateScene(g);
        paintStrom(g);

        paintPlayers(g);

        // handPart tiles repeat until the next one would pass openHandX.
        for (int x = 0; (x + handPart.getWidth() < openHandX); x += handPart.getWidth())
            g.drawImage(handPart, handX - stromOffset + x, handY, 0);

        g.drawImage(handPart, handX - stromOffset + openHandX - handPart.getWidth(),
                handY, 0);

        g.drawImage(handPart, handX - stromOffset - handPart.getWidth(), handY, 0);

        sprHand.setFrame(openHandStep);
        sprHand.setPosition(handX - stromOffset + openHandX, handPartY);
        sprHand.paint(g);

        paintStartSequence(g);
    }

    /**
     * Entry point for each frame: refreshes the screen size and its halves, computes the lanes on
     * the first call, resets the clip, then draws the screen for the current mode.
     */
    public void paint(Graphics g) {
        start = now();
        Defines.WIDTH = getWidth();
        Defines.HEIGHT = getHeight();

        WIDTH2 = Defines.WIDTH >> 1;
        HEIGHT2 = Defines.HEIGHT >> 1;

        if (firstPaint) {
            calculatePlayerPositions();
            firstPaint = false;
        }

        g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);

        if (!LANDSCAPE) {
            int strLen;
            switch (mode) {
                case 0:
                    paintLogo(g);
                    break;
                case 1:
                    paintPow(g);
                    break;
                case 2:
                    paintSplash(g);
                    break;
                case 3:
                    paintSplash(g);
                    paintEnableSound(g);
                    break;
                case 4:
                    paintGame(g);
                    paintMenu(g);
                    break;
                case 5:
                    paintGame(g);
                    paintOptions(g);
                    break;
                case 6:
                    paintInstructions(g);
                    break;
                case 7:
                    paintGame(g);
                    paintHealth(g);

                    if (showResultTable)
                        paintResultTable(g);

                    paintButton(texts.getHashedString("MENU"), true, g);
                    break;
                // Player choice: the OK button, the bouncing arrow over the selected lane and a
                // centred prompt.
                case 8:
                    paintGame(g);
                    paintButton("OK", false, g);
                    g.drawImage(arrow,
                            PLAYER_X[activePlayer] - (arrow.getWidth() >> 1),
                            arrowInc, 0);
                    String str = texts.getHashedString("CHOOSE");
                    strLen = bmpFont.GetTextWidth(str);

                    paintTable(((Defines.WIDTH - (strLen + strOffset)) >> 1),
                            (Defines.HEIGHT - (bmpFont.getHeight() << 1)) >> 1,
                            strLen + strOffset, bmpFont.getHeight() << 1, true, g);

                    bmpFont.DrawText(g, (Defines.WIDTH - strLen) >> 1,
                            (Defines.HEIGHT - bmpFont.getHeight()) >> 1, str);
                    break;
                // Overview before a round: league, round and target lines, laid out like the
                // result panel.
                case 9:
                    paintGame(g);
                    paintButton(texts.getHashedString("OK"), false, g);

                    String c = texts.getHashedString("COMPETITION") + " " + league;
                    String r = texts.getHashedString("ROUND") + " " + round;
                    String target = texts.getHashedString("TARGET_SCORE") + " " + points + ":"
                            + targetScore[(league - 1)];

                    int cLen = bmpFont.GetTextWidth(c);
                    int rLen = bmpFont.GetTextWidth(r);
                    int tLen = bmpFont.GetTextWidth(target);
                    strLen = (cLen > rLen) ? cLen : rLen;

                    if (cLen > rLen && cLen > tLen)
                        strLen = cLen;
                    else if (rLen > cLen && rLen > tLen)
                        strLen = rLen;
                    else
                        strLen = tLen;

                    paintTable(((Defines.WIDTH - (strLen + strOffset)) >> 1),
                            ((Defines.HEIGHT - (bmpFont.getHeight() * 5)) >> 1) - translate,
                            strLen + strOffset, bmpFont.getHeight() * 5, true, g);

                    bmpFont.DrawText(g, (Defines.WIDTH - cLen) >> 1,
                            ((Defines.HEIGHT - (bmpFont.getHeight() << 2)) >> 1) - translate,
                            c);

                    bmpFont.DrawText(g, (Defines.WIDTH - rLen) >> 1,
                            ((Defines.HEIGHT - bmpFont.getHeight()) >> 1) - translate, r);

                    bmpFont.DrawText(g, (Defines.WIDTH - tLen) >> 1,
                            ((Defines.HEIGHT + (bmpFont.getHeight() << 1)) >> 1) - translate,
                            target);

                    break;
                case 10:
                    paintGameOver(g);
                    break;
                case 11:
                    paintGameInstructions(g);
                    break;
                case 12:
                    paintGame(g);
                    paintCompetition(g);
                    break;
                case 13:
                    paintGame(g);
                    paintRound(g);
                    break;
                case 14:
                    paintGame(g);
                    paintGameMenu(g);
                    break;
            }
        }

        else {
            paintWarningLAndscape(g);
        }
    }

    // bity keyStates: 2 hore, 4 vlavo, 0x20 vpravo, 0x40 dole, 0x100 fire, 0x200/0x400 soft klavesy
    public void updateKeysForRun() {
        // Snapshot of the direction bits for this pass of run.
        playerLeft = (keyStates & 4) != 0;
        playerRight = (keyStates & 0x20) != 0;
        playerUp = (keyStates & 2) != 0;
        playerDown = (keyStates & 0x40) != 0;
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    int                      iSleep                = 10;
    public static long       logoTime              = 0;
    public static long       logoDelay             = 3000;

    /**
     * After logoDelay ms, frees the logo and moves either to the optional p.png screen or straight
     * to the splash, loading that screen's image and starting its timer.
     */
    public void runLogo() {
        if (now() - logoTime >= logoDelay) {
            img_logo = null;
            System.gc();
            if (POW) {
                powTime = now();
                mode = 1;

                try {
                    img_pow = Image.createImage((source + "/p.png"));
                }
                catch (Exception e) {
                    trace("Nastala chyba pri nacitani splashu :" + e);
                }
            }
            else {
                splashTime = now();
                mode = 2;

                try {
                    img_splash = Image.createImage((source + "/splash.png"));
                }
                catch (Exception e) {
                    trace("Nastala chyba pri nacitani splashu :" + e);
                }
            }
        }
    }

    public static int        tableAccDec           = 2;
    public static boolean    instructionReleased   = false;

    /**
     * Scroll inertia after the finger lifts, in mode 6 only. Each pass moves the text by
     * moveTableAcc and reduces it by 2 toward zero, then clamps at the ends. Example: a speed of 9
     * gives moves of 9, 7, 5, 3 and 1, 25 pixels in total.
     */
    public void runInstruction() {
        if (instructionReleased) {
            if (moveTableAcc > 0) {
                tableMove += moveTableAcc;
                moveTableAcc -= tableAccDec;

                if (moveTableAcc < 0)
                    moveTableAcc = 0;

                if (tableMove > 0) {
                    tableMove = 0;
                    moveTableAcc = 0;
                }
            }
            else if (moveTableAcc < 0) {
                tableMove += moveTableAcc;
                moveTableAcc += tableAccDec;

                if (moveTableAcc > 0)
                    moveTableAcc = 0;

                if (tableMove < -(cFontH - instructionH)) {
                    tableMove = -(cFontH - instructionH);
                    moveTableAcc = 0;
                }
            }
        }
    }

    public static long       powTime               = 0;
    public static long       powDelay              = 3000;
    public static long       runStart;

    /**
     * After powDelay ms, frees the p.png image and shows the splash.
     */
    public void runPow() {
        if (now() - powTime >= powDelay) {
            img_pow = null;
            System.gc();
            splashTime = now();
            mode = 2;

            try {
                img_splash = Image.createImage((source + "/splash.png"));
            }
            catch (Exception e) {
                trace("Nastala chyba pri nacitani splashu :" + e);
            }
        }
    }

    public static long       splashTime            = 0;
    public static long       splashDelay           = 3000;
    public String            keyText;

    /**
     * After splashDelay ms, moves to the sound prompt (mode 3).
     */
    public void runSplash() {
        if (now() - splashTime >= splashDelay) {
            mode = 3;
        }
    }

    /**
     * Worker loop, running while this thread is still mainThread. A pass proceeds only once 40 ms
     * have passed since the previous pass ended. It then sleeps 35 ms, runs the current mode's
     * logic and the animations, steps the physics when racing, requests a repaint and sleeps 10
     * ms. runStart - runEnd is the time step the animation methods add up.
     */
    public void run() {
        while (Thread.currentThread() == mainThread) {
            runStart = now();

            // The loop retries immediately until the gap is at least 40 ms.
            if (runStart - runEnd < 40)
                continue;
            Thread.yield();

            updateKeysForRun();

            try {
                Thread.sleep(35);
            } catch (Throwable e) {
            }

            //logicka
            switch (mode) {
                case 0:
                    runLogo();
                    break;
                case 1:
                    runPow();
                    break;
                case 2:
                    runSplash();
                    break;
                case 6:
                    runInstruction();
                    break;
            }

            // Race logic: countdown sounds, the false-start timeout and the release of computer
            // players.
            switch (mode) {
                case 7:
                    runStartSequence();

                    if (showFalseStart) {
                        falseStartCounter++;

                        if (falseStartCounter >= 10) {
                            modeGameOver(strFalseStart);
                            falseStartCounter = 0;
                            showFalseStart = false;
                        }
                    }

                    simulateJump();
                    break;
                case 8:
                    animateArrow();
                    break;
            }

            // Animations and automatic canopies are frozen only in the pause menu.
            if (mode != 14) {
                runOpenHand();
                animatePlayers();
                animateParachutePlayers();
                simulateOpenParachute();
                animateExplosion();
            }

            // At most one physics step runs per pass, and the leftover time carries over. With
            // passes about 40 ms apart and SIMUL_TIME 50: a total of 40 gives no step, 80 gives a
            // step and leaves 30, and 70 gives a step and leaves 20.
            if (mode == 7) {
                simulation += runStart - runEnd;

                if (simulation >= SIMUL_TIME) {
                    simulate();
                    simulation -= SIMUL_TIME;
                }
            }

            repaint();

            try {
                Thread.sleep(iSleep);
            } catch (Throwable e) {
            }

            // Marks the end of the pass; the next pass measures its step from here.
            runEnd = now();
        }
    }

    /**
     * Key state shared by the handlers: gameKey and actualKeyCode use 9999 for "none", and
     * keyStates holds the direction and action bits.
     */
    static int               gameKey               = 9999;
    static int               keyStates             = 0;
    static int               lastKeyStates         = 0;
    static boolean           keyDown               = false;

    static int               actualKeyCode         = 0;

    static long              startTimer;
    static long              endTimer;

    static boolean           key_fn1;
    static boolean           key_fn2;
    static boolean           key_fire;
    static boolean           key_left;
    static boolean           key_right;
    static boolean           key_up;
    static boolean           key_down;
    static boolean           key_num0;
    static boolean           key_num1;
    static boolean           key_num2;
    static boolean           key_num3;
    static boolean           key_num4;
    static boolean           key_num5;
    static boolean           key_num6;
    static boolean           key_num7;
    static boolean           key_num8;
    static boolean           key_num9;

    static int               iLeftKey              = KEY_FN1;
    static int               iRightKey             = KEY_FN2;

    /**
     * Recomputes the key flags from the given code. Every flag is false unless keyDown is set, so
     * calling this after a release, or through invalidateKeys, clears them all.
     */
    static final void updateKeys(int keyCode) {
        key_fn1 = keyDown && iLeftKey == keyCode;
        key_fn2 = keyDown && iRightKey == keyCode;
        key_fire = keyDown
                && (keyCode == Canvas.KEY_NUM5 || gameKey == Canvas.FIRE);
        key_left = keyDown
                && (keyCode == Canvas.KEY_NUM4 || gameKey == Canvas.LEFT);
        key_right = keyDown
                && (keyCode == Canvas.KEY_NUM6 || gameKey == Canvas.RIGHT);
        key_up = keyDown
                && (keyCode == Canvas.KEY_NUM2 || gameKey == Canvas.UP);
        key_down = keyDown
                && (keyCode == Canvas.KEY_NUM8 || gameKey == Canvas.DOWN);
        key_num0 = keyDown && keyCode == Canvas.KEY_NUM0;
        key_num1 = keyDown && keyCode == Canvas.KEY_NUM1;
        key_num2 = keyDown && keyCode == Canvas.KEY_NUM2;
        key_num3 = keyDown && keyCode == Canvas.KEY_NUM3;
        key_num4 = keyDown && keyCode == Canvas.KEY_NUM4;
        key_num5 = keyDown && keyCode == Canvas.KEY_NUM5;
        key_num6 = keyDown && keyCode == Canvas.KEY_NUM6;
        key_num7 = keyDown && keyCode == Canvas.KEY_NUM7;
        key_num8 = keyDown && keyCode == Canvas.KEY_NUM8;
        key_num9 = keyDown && keyCode == Canvas.KEY_NUM9;
    }

    /**
     * Finger lifted: in the two instruction screens this starts inertia and clamps the scroll to
     * its range; in every mode the key flags are then cleared.
     */
    protected void pointerReleased(int x, int y) {
        switch (mode) {
            case 6:
                instructionReleased = true;

                if (tableMove > 0) {
                    tableMove = 0;
                    moveTableAcc = 0;
                }

                if (tableMove < -(cFontH - instructionH)) {
                    tableMove = -(cFontH - instructionH);
                    moveTableAcc = 0;
                }

                break;
            case 11:
                instructionReleased = true;

                if (tableMove > 0) {
                    tableMove = 0;
                    moveTableAcc = 0;
                }

                if (tableMove < -(cFontH - instructionH)) {
                    tableMove = -(cFontH - instructionH);
                    moveTableAcc = 0;
                }

                break;
        }

        invalidateKeys();
    }

    public static int        moveTableY            = 0;
    public static int        moveTableAcc          = 0;

    /**
     * Dragging inside the text viewport scrolls by the vertical distance since the last event, and
     * that distance is also kept as the inertia speed.
     */
    protected void pointerDragged(int x, int y) {
        switch (mode) {
            case 6:
                if (x > tableX + tabulkaW
                        && x < Defines.WIDTH - (tableX + tabulkaW)
                        && y > tableY + tabulkaH
                        && y < Defines.HEIGHT - (bmpFont.getHeight() * 3)
                        - tabulkaW) {
                    moveTableAcc = y - moveTableY;

                    tableMove += moveTableAcc;

                    moveTableY = y;

                    instructionReleased = false;
                }

                break;
            case 11:
                if (x > tableX + tabulkaW
                        && x < Defines.WIDTH - (tableX + tabulkaW)
                        && y > tableY + tabulkaH
                        && y < Defines.HEIGHT - (bmpFont.getHeight() * 3)
                        - tabulkaW) {
                    moveTableAcc = y - moveTableY;

                    tableMove += moveTableAcc;

                    moveTableY = y;

                    instructionReleased = false;
                }

                break;
        }
    }

    /**
     * Maps a touch in the bottom three font lines to a soft key: the left key when the touch is
     * within the label width plus padding from the left edge, and the right key when it is that
     * close to the right edge. A null label disables that side.
     */
    public void fnKeyPressed(int touchX, int touchY, String leftStr, String rightStr) {
        if (leftStr != null
                && touchY > Defines.HEIGHT - (bmpFont.getHeight() * 3)
                && touchX < bmpFont.GetTextWidth(leftStr) + strOffset)
            keyPressed_Game(iLeftKey);

        if (rightStr != null
                && touchY > Defines.HEIGHT - (bmpFont.getHeight() * 3)
                && touchX > Defines.WIDTH
                - (bmpFont.GetTextWidth(rightStr) + strOffset))
            keyPressed_Game(iRightKey);
    }

    /**
     * Touch handling per mode. In menus, a tap on a row selects it and a tap on the already
     * selected row activates it through KEY_NUM5. Rows use paintMenu's formula: with a 16-pixel
     * font, menuH 144 and a 320-pixel screen, row 0 spans Y 104 to 128 and row 1 spans 128 to 152.
     */
    protected void pointerPressed(int x, int y) {
        switch (mode) {
            case 3:
                fnKeyPressed(x, y, texts.getHashedString("NO"), texts.getHashedString("YES"));
                break;
            case 4:
                for (int i = 0; i < menuCount; i++) {
                    if (y > (((Defines.HEIGHT - menuH) >> 1) + bmpFont.getHeight())
                            + (i * (bmpFont.getHeight() + (bmpFont.getHeight() >> 1)))
                            && y < ((((Defines.HEIGHT - menuH) >> 1) + bmpFont.getHeight())
                            + ((i + 1) * ((bmpFont.getHeight() + (bmpFont.getHeight() >> 1)))))) {
                        if (menuSelected == i)
                            keyPressed_Game(KEY_NUM5);
                        else
                            menuSelected = i;
                    }
                }

                break;
            case 5:
                fnKeyPressed(x, y, texts.getHashedString("BACK"), null);

                for (int i = 0; i < optionCount; i++) {
                    if (y > (((Defines.HEIGHT - optionH) >> 1) + bmpFont.getHeight())
                            + (i * (bmpFont.getHeight() + (bmpFont.getHeight() >> 1)))
                            && y < ((((Defines.HEIGHT - optionH) >> 1) + bmpFont.getHeight())
                            + ((i + 1) * ((bmpFont.getHeight() + (bmpFont.getHeight() >> 1)))))) {
                        if (optionSelected == i)
                            keyPressed_Game(KEY_NUM5);
                        else
                            optionSelected = i;
                    }
                }

                break;
            case 6:

                fnKeyPressed(x, y, texts.getHashedString("BACK"), null);

                if (x > tableX + tabulkaW
                        && x < Defines.WIDTH - (tableX + tabulkaW)
                        && y > tableY + tabulkaH
                        && y < Defines.HEIGHT - (bmpFont.getHeight() * 3)
                        - tabulkaW) {
                    moveTableY = y;
                    instructionReleased = false;
                }

                break;
            // During a race, taps in the bottom two font lines go to the soft-key test (MENU, plus
            // OK once results are up); taps anywhere else act as the action key.
            case 7:
                if (y > Defines.HEIGHT - (bmpFont.getHeight() << 1)) {
                    if (showResultTable)
                        fnKeyPressed(x, y, texts.getHashedString("MENU"), texts.getHashedString("OK"));
                    else
                        fnKeyPressed(x, y, texts.getHashedString("MENU"), null);
                }
                else
                    keyPressed_Game(KEY_NUM5);

                break;
            // A tap on a lane in the upper half picks that player; tapping the player already
            // picked confirms it.
            case 8:
                fnKeyPressed(x, y, null, texts.getHashedString("OK"));

                for (int i = 0; i < PLAYER_COUNT; i++)
                    if (x > PLAYER_X[i] - (playerParachuteW[i] >> 1)
                            && x < PLAYER_X[i] + (playerParachuteW[i] >> 1)
                            && y < Defines.HEIGHT >> 1) {
                        if (activePlayer == i)
                            keyPressed_Game(KEY_NUM5);
                        else
                            activePlayer = i;
                    }

                break;
            case 9:
                fnKeyPressed(x, y, null, texts.getHashedString("OK"));

                break;
            case 10:
                fnKeyPressed(x, y, null, texts.getHashedString("OK"));
                break;
            case 11:
                fnKeyPressed(x, y, null, texts.getHashedString("OK"));

                if (x > tableX + tabulkaW
                        && x < Defines.WIDTH - (tableX + tabulkaW)
                        && y > tableY + tabulkaH
                        && y < Defines.HEIGHT - (bmpFont.getHeight() * 3)
                        - tabulkaW) {
                    moveTableY = y;
                    instructionReleased = false;
                }

                break;
            case 12:
                fnKeyPressed(x, y, null, texts.getHashedString("OK"));
                break;
            case 13:
                fnKeyPressed(x, y, null, texts.getHashedString("OK"));
                break;
            case 14:
                for (int i = 0; i < gameMenuCount; i++) {
                    if ((y > (((Defines.HEIGHT - gameMenuH) >> 1) + bmpFont.getHeight())
                            + (i * (bmpFont.getHeight() + (bmpFont.getHeight() >> 1)))
                            && y < ((((Defines.HEIGHT - gameMenuH) >> 1) + bmpFont.getHeight())
                            + ((i + 1) * ((bmpFont.getHeight() + (bmpFont.getHeight() >> 1))))))) {
                        if (gameMenuSelected == i)
                            keyPressed_Game(KEY_NUM5);
                        else
                            gameMenuSelected = i;
                    }
                }

                break;
        }
    }

    /**
     * Records the pressed code and, except for soft keys, its game action, then dispatches.
     */
    protected void keyPressed(int keyCode) {
        keyDown = true;
        actualKeyCode = keyCode;

        gameKey = 9999;

        if ((actualKeyCode != iLeftKey) && (actualKeyCode != iRightKey)){
          gameKey = getGameAction(actualKeyCode);
		}

        keyPressed_Game(keyCode);
    }

    /**
     * Main input dispatcher, also called by the touch handlers with synthetic codes. Keys 1, 3, 7
     * and 9 set two direction bits at once; the other branches update keyStates and act on the
     * current mode.
     */
    void keyPressed_Game(int keyCode) {
        updateKeys(keyCode);

        if (keyCode == KEY_NUM9) {
            keyStates |= (0x40 | 0x20);
            keyStates &= ~(2 | 4);
        }
        else if (keyCode == KEY_NUM3) {
            keyStates |= (2 | 0x20);
            keyStates &= ~(0x40 | 4);
        }
        else if (keyCode == KEY_NUM7) {
            keyStates |= (0x40 | 4);
            keyStates &= ~(2 | 0x20);
        }
        else if (keyCode == KEY_NUM1) {
            keyStates |= (2 | 4);
            keyStates &= ~(0x40 | 0x20);
        }
        else if ((keyCode == KEY_NUM8) || (gameKey == DOWN)) {
            keyStates |= 0x40;

            switch (mode) {
                case 4:
                    // Wraps from the last item back to the first.
                    menuSelected = (menuSelected == (menuCount - 1)) ? 0 : ++menuSelected;
                    break;
                case 5:
                    optionSelected = (optionSelected == (optionCount - 1)) ? 0 : ++optionSelected;
                    break;
                case 6:
                    // Scrolls the text 10 pixels while the bottom has not been reached.
                    if (tableMove > -(cFontH - instructionH))
                        tableMove -= 10;

                    break;
                case 11:
                    if (tableMove > -(cFontH - instructionH))
                        tableMove -= 10;

                    break;
                case 14:
                    gameMenuSelected = (gameMenuSelected == (gameMenuCount - 1)) ? 0 : ++gameMenuSelected;
                    break;
            }
        }
        else if ((keyCode == KEY_NUM2) || (gameKey == UP)) {
            keyStates |= 2;

            switch (mode) {
                case 4:
                    menuSelected = (menuSelected == 0) ? (menuCount - 1) : --menuSelected;
                    break;
                case 5:
                    optionSelected = (optionSelected == 0) ? (optionCount - 1) : --optionSelected;
                    break;
                case 6:
                    if (tableMove < 0)
                        tableMove += 10;

                    break;
                case 11:
                    if (tableMove < 0)
                        tableMove += 10;

                    break;
                case 14:
                    gameMenuSelected = (gameMenuSelected == 0) ? (gameMenuCount - 1) : --gameMenuSelected;
                    break;
            }
        }
        else if ((keyCode == KEY_NUM4) || (gameKey == LEFT)) {
            keyStates |= 4;
            keyStates &= ~0x20;

            switch (mode) {
                case 8:
                    // In mode 8, left and right cycle the chosen player around all lanes.
                    activePlayer = (activePlayer == 0) ? (PLAYER_COUNT - 1) : --activePlayer;
                    break;
            }
        }
        else if ((keyCode == KEY_NUM6) || (gameKey == RIGHT)) {
            keyStates |= 0x20;
            keyStates &= ~4;

            switch (mode) {
                case 8:
                    activePlayer = ((activePlayer == (PLAYER_COUNT - 1))
                            ? 0
                            : ++activePlayer);
                    break;
            }
        }
        else if ((keyCode == KEY_NUM5) || (gameKey == FIRE)) {
            keyStates |= 0x100;

            switch (mode) {
                case 4:
                    enterMenuItem(menuSelected);
                    break;
                case 5:
                    enterOptionItem(optionSelected);
                    break;
                // The action key has two roles in a race: once the result table is up it confirms
                // the round; otherwise it jumps or opens the canopy.
                case 7:
                    if (showResultTable) {
                        if (health <= 0)
                            modeGameOver(notEnoughHealth);
                        else {
                            // Round score is place points * 100 plus the start bonus; for example,
                            // second place with a 400 bonus adds 1200.
                            totalScore += finishPoints[positions[activePlayer] - 1]
                                    * 100 + ((int) startBonus);

                            // After the last round, the league's target decides the outcome.
                            // Reaching it in the last league ends the game through the score
                            // screen; reaching it earlier starts the next league at full health
                            // and higher difficulty (mode 12); missing it ends the game.
                            if (round == MAX_ROUND) {
                                if (totalScore >= targetScore[(league - 1)]) {

                                    if (league == MAX_LEAGUE) {
                                        System.out.println("MAX LEAGUE");
                                        DropplingsMIDlet.singleton.startScoreCanvas(false);
                                        DropplingsMIDlet.scoreCanvas.activeTable = 0;

                                        if (DropplingsMIDlet.scoreCanvas.isScoreForTable(totalScore)) {
                                            DropplingsMIDlet.scoreCanvas.prepareForGetNewName(totalScore);
                                            DropplingsMIDlet.singleton.startScoreCanvas(true);
                                        }
                                        else
                                            mode = 4;

                                        System.out.println("MAX LEAGUE");

                                        restartPlayersPositions();
                                        mode = 4;
                                    }
                                    else {
                                        health = 100;
                                        healthBarW = calculateHealthBarW();
                                        difficulty += 1;
                                        league += 1;
                                        round = 1;
                                        mode = 12;
                                    }

                                    points = 0;

                                }
                                else {
                                    modeGameOver(notEnoughPoints);
                                }
                            }
                            else {
                                // Otherwise, announces the next round (mode 13).
                                round += 1;
                                mode = 13;
                            }
                        }
                    }
                    else {
                        // A press before the countdown ends is a false start: the player jumps,
                        // the hand animation starts, and simulate later stops the player at the
                        // hand.
                        playerStartTime = now();

                        if (playerStartTime < levelStartTime
                                + ((60 + randomStart) * 100))
                        {
                            openParachute();
                            openHandStep = 0;
                            openHand = true;
                            falseStart = true;
                        }
                        else {
                            if (PLAYER_PARACHUTE[activePlayer] == START) {

                                // First press after the countdown: the bonus is 1000 minus the
                                // delay in ms, or 0 past one second. Example: 250 ms late gives
                                // 750.
                                startBonus = (playerStartTime
                                        - (levelStartTime + ((60 + randomStart) * 100)) > 1000)
                                        ? 0
                                        : 1000 - (playerStartTime - (levelStartTime + ((60 + randomStart) * 100)));

                                trace("START");

                            }
                            else if (PLAYER_PARACHUTE[activePlayer] == CLOSED)
                                trace("OPEN");

                            openParachute();
                        }
                    }

                    break;
                // Player chosen: shows the league banner.
                case 8:
                    mode = 12;
                    break;
                case 9:
                    resetAndStart();
                    mode = 7;
                    break;
                // Game over confirmed: the score screen is started, and if totalScore qualifies,
                // name entry is opened. The canvas then returns to the main-menu state with the
                // menu sound.
                case 10:
                    DropplingsMIDlet.singleton.startScoreCanvas(false);
                    DropplingsMIDlet.scoreCanvas.activeTable = 0;

                    if (DropplingsMIDlet.scoreCanvas.isScoreForTable(totalScore)) {
                        DropplingsMIDlet.scoreCanvas.prepareForGetNewName(totalScore);
                        DropplingsMIDlet.singleton.startScoreCanvas(true);
                    }
                    else
                        mode = 4;

                    mode = 4;

                    restartPlayersPositions();
                    DropplingsMIDlet.soundManager.Play(DropplingsMIDlet.SND_MENU, -1);
                    break;
                // Starts a new game from the instructions: full health, difficulty 0, league 1 and
                // round 1, then the player choice.
                case 11:
                    health = 100;
                    healthBarW = calculateHealthBarW();
                    difficulty = 0;
                    totalScore = 0;
                    league = 1;
                    round = 1;
                    mode = 8;
                    break;
                case 12:
                    mode = 13;
                    break;
                case 13:
                    resetAndStart();
                    mode = 7;
                    break;
                // Pause menu: continue shifts levelStartTime by the pause length so the timings
                // resume where they stopped; main menu abandons the race.
                case 14:
                    if(gameMenuSelected == 0){
                        mode = 7;
                        levelStartTime += now() - startPause;
                    }else if(gameMenuSelected == 1){
                        mode = 4;
                        restartPlayersPositions();
                        DropplingsMIDlet.soundManager.Play(DropplingsMIDlet.SND_MENU, -1);
                    }
                    break;
            }
        }
        else if ((keyCode == iLeftKey)) {
            // Left soft key: declines sound and loads the game, leaves options or instructions, or
            // pauses a race.
            keyStates |= 0x200;

            switch (mode) {
                case 3:
                    // mode is INT_NULL while loadGame runs, so paint's switch draws nothing during
                    // loading.
                    mode = INT_NULL;
                    img_splash = null;
                    System.gc();
                    loadGame();
                    mode = 4;

                    break;
                case 5:
                    mode = 4;
                    break;
                case 6:
                    mode = 4;
                    break;
                case 7:
                        mode = 14;
                        startPause = now();
                    break;
            }
        }
        else if (keyCode == iRightKey) {
            // Right soft key: accepts sound and loads the game, confirms results, or acts as the
            // action key on the confirmation screens.
            keyStates |= 0x400;

            switch (mode) {
                case 3:
                    enterOptionItem(OI_MUSIC);
                    mode = INT_NULL;
                    img_splash = null;
                    System.gc();
                    loadGame();
                    mode = 4;

                    break;
                case 7:
                    if(showResultTable)
                        keyPressed_Game(KEY_NUM5);
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                    keyPressed_Game(KEY_NUM5);
                    break;

            }
        }
    }

    /**
     * Clears the stored codes and then every key flag, since updateKeys with 9999 matches no key.
     */
    static final void invalidateKeys() {
        actualKeyCode = 9999;
        gameKey = 9999;

        updateKeys(9999);
    }

    void keyReleasedHandled() {
        invalidateKeys();
        repaint();
    }

    /**
     * Release: clears the bits set by the matching press (both bits for the diagonal keys), sets
     * keyDown to false in every case and recomputes the flags, which all become false.
     * lastKeyStates keeps the bits from before the release.
     */
    protected void keyReleased(int keyCode) {
        try {
            gameKey = 9999;
            lastKeyStates = keyStates;

            if (((iLeftKey != keyCode) && (iRightKey != keyCode)))
                gameKey = getGameAction(keyCode);

            if (keyCode == KEY_NUM9) {
                keyStates &= ~(0x40 | 0x20);
                keyDown = false;
            }
            else if (keyCode == KEY_NUM3) {
                keyStates &= ~(2 | 0x20);
                keyDown = false;
            }
            else if (keyCode == KEY_NUM7) {
                keyStates &= ~(0x40 | 4);
                keyDown = false;
            }
            else if (keyCode == KEY_NUM1) {
                keyStates &= ~(2 | 4);
                keyDown = false;
            }
            else if ((keyCode == KEY_NUM8) || (gameKey == DOWN)) {
                keyStates &= ~0x40;
                keyDown = false;
            }
            else if ((keyCode == KEY_NUM2) || (gameKey == UP)) {
                keyStates &= ~2;
                keyDown = false;
            }
            else if ((keyCode == KEY_NUM4) || (gameKey == LEFT)) {
                keyStates &= ~4;
                keyDown = false;
            }
            else if ((keyCode == KEY_NUM6) || (gameKey == RIGHT)) {
                keyStates &= ~0x20;
                keyDown = false;
            }
            else if ((keyCode == KEY_NUM0)) {
                keyDown = false;
            }
            else if ((keyCode == KEY_NUM5) || (gameKey == FIRE)) {
                keyStates &= ~0x100;
                keyDown = false;
            }
            else if ((keyCode == KEY_POUND)) {
                keyDown = false;
            }
            else if (keyCode == KEY_STAR) {
                keyDown = false;
            }
            else if (keyCode == iLeftKey) {
                keyDown = false;
            }
            else if (keyCode == iRightKey) {
                keyDown = false;
            }
            else
                keyDown = false;

            updateKeys(keyCode);
        } catch (Exception e) {
            trace("keys released error: " + e);
        }
    }
}
