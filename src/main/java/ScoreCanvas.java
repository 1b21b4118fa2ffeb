/*
 * Shows high-score tables on a full-screen canvas, lets the player type a name and password with
 * an on-screen key strip, and exchanges scores with a remote score service over HTTP. Each table
 * is a set of parallel arrays indexed by [activeTable][row], kept in descending score order by
 * insertScoreToTable and saved as one record-store record per table by saveRMS and loadRMS. The
 * mode field decides what paintX draws and how keyPressed reacts. setMode also picks the dialog
 * text and starts or drops the thread whose run loop blinks the cursor or scrolls the progress
 * bar. verify, send and synchronize build a comma-separated request, XOR-chain it with
 * encodeString, hex-encode it with chars2Hex and fetch it with doComm. Almost every method works
 * on activeTable, so code that visits other tables must set that field first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ScoreCanvas extends Canvas implements Runnable {

    public static final String RMS_SCORE = "S";
    /**
     * Cap on typed characters: setCharToComponent appends only while activeCharIndex is below 8,
     * and after that it overwrites the last character.
     */
    public static final int MODE_EDIT_LENGTH = 8;
    /**
     * Rows per table; it is the second dimension of every table array and the bound of every row
     * loop.
     */
    public static final int TABLE_COUNT = 9;
    /**
     * Limit on rows flagged local: isScoreForTable accepts any positive score while fewer rows
     * than this are local, and insertScoreToTable uses it to decide whether to drop a non-local
     * row first.
     */
    public static final int TABLE_LOCAL_COUNT = 4;
    public static boolean chod = true;
    public static int mojaWidth;
    public static int scoreMusic = 0;
    public static int scoreNotifyMusic = 0;
    public static boolean scoreMenuMusic = false;
    public static int scoreResumeCounter = 0;
    /**
     * Set by paintX while the canvas is wider than it is tall; while it is true only the warning
     * image is drawn.
     */
    public static boolean WRONG_SIZE = false;
    public static boolean firstPaint = true;

    /**
     * Modes.
     */
    public static final int MODE_NONE = -1;
    /**
     * Each mode selects a branch in paintX, keyPressed and run; setMode is where the dialog text
     * and the background thread are set up for a mode.
     */
    public static final int MODE_GET_NAME = 0;
    public static final int MODE_GET_NAME_PASS = 1;
    public static final int MODE_SHOW_SCORES = 2;
    public static final int MODE_VERIFY_ACCOUNT = 3;
    public static final int MODE_ENTER_PASS_DLG = 4;
    public static final int MODE_SENDING_SCORE = 5;
    public static final int MODE_ERROR_CONNECT = 6;
    public static final int MODE_WRONG_PASS = 7;
    public static final int MODE_SYNCHRO = 8;

    /**
     * Edit component
     */
    private static final int EDIT_NAME = 0;
    private static final int EDIT_PASS = 1;

    public static Thread mojt;

    /**
     * Graphics.
     */
    private Graphics scoreCanvas = null;

    /**
     * Thread for animate cursor.
     */
    private Thread blinkThread = null;

    /**
     * Fonts.
     */
    private Font font = null;

    /**
     * Strings for dialogs.
     */
    private Vector dlgStrings = null;

    /**
     * Interface which score canvas uses for render purposes.
     */
    private ScoreCanvasRendererInterface renderer = null;

    /**
     * Buffers for name and password.
     */
    StringBuffer name = new StringBuffer(), pass = new StringBuffer();

    /**
     * Blink cursor there is in edit.
     */
    private boolean blink = false;

    /**
     * Scroll dialog there is possible.
     */
    private boolean scrollDialog = false;

    /**
     * Chars on current button.
     */
    private String chars = null;

    /**
     * Game name.
     */
    private String gameName = null;

    /**
     * Active edit component.
     */
    public int activeEdit = 0;

    /**
     * Active table
     */
    public int activeTable = 0;
    
    /**
     * Active index for chars in edit component.
     */
    private int activeCharIndex = 0;

    /**
     * Active index item in score table.
     */
    public int activeItem = 0;

    /**
     * Index for chars in one button.
     */
    private int charOffsetIndex = 0;

    /**
     * Count of tables
     */
    private int countOfTables = 0;

    /**
     * Soft-key codes are kept as absolute values, and each comparison applies Math.abs to the
     * incoming code, so negative and positive device codes for the same key match.
     */
    private int fnKeyLeft = 0;
    private int fnKeyRight = 0;
    
    /**
     * Dimensions and position of edit boxes.
     */
    public int editBoxHeight = 0;
    /**
     * Label position of the name field; setNameTextX and setNameTextY derive the box position from
     * it, so set it through those methods.
     */
    public int editNameTextY = 0, editNameTextX = 0;
    public int editNameColor = 0;
    /**
     * Name box rectangle; its height is the shared editBoxHeight, which is one font line plus the
     * renderer's edit border on both sides.
     */
    public int editNameBoxY = 0, editNameBoxX = 0, editNameBoxWidth = 0;
    public int editNameMaxChar = 0;
    /**
     * Password label and box positions, derived the same way as the name ones by setPassTextX and
     * setPassTextY.
     */
    public int editPassTextY = 0, editPassTextX = 0;
    public int editPassColor = 0;
    public int editPassBoxY = 0, editPassBoxX = 0, editPassBoxWidth = 0;
    public int editPassMaxChar = 0;

    /**
     * Current mode (name, pass, synchronize, add...) of score canvas. 
     */
    public int mode = 0;

    /**
     * Canvas dimensions.
     */
    public int screenWidth = 0, screenHeight = 0;

    /**
     * Scroll rectangles.
     */
    private int scrollOffset = 0;
    /**
     * Rectangle of the progress bar drawn in the sending, verifying and synchronizing dialogs;
     * paintX clips to it before drawing squares.
     */
    public int scrollBarX = 0, scrollBarY = 0, scrollBarWidth = 0;
    public int scrollBarColor = 0xFFFFFF;
    /**
     * Side of each progress square, set in the constructor as (width / 50) * 5; a 240-pixel-wide
     * canvas gives 4 * 5 = 20.
     */
    private int sizeScrollBox = 0;

    /**
     * Position in top score table and its dimension.
     */
    private int stringPos = 0, tableOffsetY = 5;
    /**
     * Screen rectangle of the score list; paintScoreTable translates and clips to it, so rows
     * never draw outside it.
     */
    private int tableX = 0, tableY = 0, tableWidth = 0, tableHeight = 0;

    /**
     * String id for left button (BACK, OK)
     */
    private int stringIdLeftKey = 0;

    /**
     * Keyboard char in keyboard.
     */
    private String[] alphabet = {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P",                                        
                                 "A", "S", "D", "F", "G", "H", "J", "K", "L",
                                 "Z", "X", "C", "V", "B", "N", "M", " " };

    /**
     * Drawing variables of keyboard.
     */
    private int boxSize;
    /**
     * On-screen keyboard geometry from the constructor: with a screen width of 240, boxSize is 22,
     * keyboardY is 132 and diffX is (240 - 220) >> 1 = 10.
     */
    private int keyboardY;
    private int row;
    int diffX, diffY;
    /**
     * A value of -99 means no letter is pending; pointerReleased appends alphabet[charCnt] only
     * when it differs from -99 and then resets it.
     */
    int charCnt = -99;

    /**
     * Last time of press key.
     */
    private long lastKeyPressTime = 0;

    /**
     * Arrays for score in all activeTable.
     */
    private int[][] tableId = null;
    /**
     * Displayed 1-based rank for each row, or -1 when the rank is hidden; paintScoreTable uses a
     * -1 or a jump in the next row to draw a "..." row.
     */
    private int[][] tablePos = null;
    /**
     * True for rows entered on this device, false for rows taken from the server by synchronize.
     */
    private boolean[][] tableIsLocal = null;
    /**
     * False only for rows still to be uploaded; prepareForGetNewName inserts new scores unsent,
     * and rows from the server arrive as sent.
     */
    boolean[][] tableIsSent = null;
    /**
     * Player names per row; the constructor fills empty rows with a single space so that drawing
     * and measuring never see null.
     */
    String[][] tableName = null;
    /**
     * Stored passwords per row; an empty string means none is known, and the send path then asks
     * getPasswordForUser or the player.
     */
    String[][] tablePass = null;
    /**
     * Scores per row in descending order, kept so by insertScoreToTable; 0 marks an unused row.
     */
    private int[][] tableScore = null;

    /**
     * Last user name edited in edit component.
     */
    private static String lastEditedName = "";

    /**
     * Indexes into the game's scoreStr array for button labels and dialog texts.
     */
    public static int STRING_ENTER_NAME = 0;
    public static int STRING_ENTER_PASS = 1;
    public static int STRING_OK = 2;
    public static int STRING_CLEAR = 3;
    public static int STRING_SEND = 4;
    public static int STRING_ENTER_PASS_FOR_USERNAME = 5;
    public static int STRING_VERIFYING_USER_PASS = 6;
    public static int STRING_CANNOT_CONNECT_TO_SRV = 7;
    public static int STRING_WRONG_PASSWORD = 8;
    public static int STRING_SENDING_SCORE = 9;
    public static int STRING_BACK = 10;
    public static int STRING_SYNCHRONIZE = 11;
    public static int STRING_SYNCHRONIZING = 12;

    /**
     * Counts the rows flagged local in the active table; the result lies between 0 and
     * TABLE_COUNT.
     */
    private int getLocalCount() {
        int localCount = 0;
        for (int cnt = TABLE_COUNT - 1; cnt >= 0; cnt--) {
            if (tableIsLocal[activeTable][cnt]) {
                localCount++;
            }
        }
        return localCount;
    }

    /**
     * A positive score qualifies if it beats the last row or if fewer than four rows are local.
     * Example: last row 150, three local rows, score 120 gives true because 3 < 4; a score of 0
     * always gives false.
     */
    public boolean isScoreForTable(int sc) {
        return (tableScore[activeTable][TABLE_COUNT - 1] < sc || getLocalCount() < TABLE_LOCAL_COUNT) && sc > 0;
    }

    /**
     * Constructor.
     */
    public ScoreCanvas(String gameName, ScoreCanvasRendererInterface renderer, 
                       Font font, int leftFnKeyCode, int rightFnKeyCode, int countOfTables,
                       int tableX, int tableY, int tableWidth, int tableHeight, 
                       int screenWidth, int screenHeight) {

        // Full-screen mode is set first so that getWidth, read below for the progress-square size,
        // reports the whole screen.
        this.setFullScreenMode(true);
        // Any exception ends setup silently, and the fields not yet assigned keep their defaults.
        try {            
            this.gameName = gameName;
            this.renderer = renderer;
            this.font = font;
            this.mode = MODE_SHOW_SCORES;
            this.countOfTables = countOfTables;
            this.tableX = tableX;
            this.tableY = tableY;
            this.tableWidth = tableWidth;
            this.tableHeight = tableHeight;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
            
            // The key grid is ten boxes wide with a 10-pixel margin; keyboardY sits six box
            // heights down, and diffX centers the grid in what the whole boxes leave over.
            boxSize = (screenWidth - 20) / 10;
            keyboardY = 6*boxSize;
            diffX = (screenWidth - (10*boxSize)) >> 1;
            diffY = Defines.HEIGHT - keyboardY;
            this.stringIdLeftKey = STRING_BACK;

            // An application property, when present, replaces the default score service address
            // for all later requests.
            String serviceUrl = DropplingsMIDlet.singleton.getAppProperty("Score-Service-URL");
            if (serviceUrl != null)
                SERVICE_URL = serviceUrl;

            fnKeyLeft = Math.abs(leftFnKeyCode);
            fnKeyRight = Math.abs(rightFnKeyCode);            

            // chars starts empty and is filled from the on-screen key before any character is
            // typed.
            chars = "";

            this.sizeScrollBox = (this.getWidth() / 50) * 5;

            // RMSId holds one record id per table; -1 means no record exists yet, which tells
            // saveRMS to add a record instead of overwriting one.
            RMSId = new int[countOfTables];            
            tableId = new int[countOfTables][TABLE_COUNT];            
            tablePos = new int[countOfTables][TABLE_COUNT];            
            tableIsLocal = new boolean[countOfTables][TABLE_COUNT];            
            tableIsSent = new boolean[countOfTables][TABLE_COUNT];            
            tableName = new String[countOfTables][TABLE_COUNT];                        
            tablePass = new String[countOfTables][TABLE_COUNT];                        
            tableScore = new int[countOfTables][TABLE_COUNT];            

            for (int j = 0; j < countOfTables; j++) {

                RMSId[j] = -1;
                
                for (int i = 0; i < TABLE_COUNT; i++) {

                    tableId[j][i] = -1;
                    // Empty rows get ranks 1 to 9, a blank name, score 0 and sent set to true, so
                    // an empty row never offers Send.
                    tablePos[j][i] = i + 1;
                    tableName[j][i] = " ";
                    tablePass[j][i] = "";
                    tableScore[j][i] = 0;
                    tableIsLocal[j][i] = false;
                    tableIsSent[j][i] = true;
                    
                }

            }

            // Load RMS.
            loadRMS();
            
            // loadRMS reads only activeTable, so the loop switches it for tables 1 onward, table 0
            // having been loaded above, and then resets it to 0. The static lastEditedName ends up
            // holding the value from the last table loaded.
            for (int j = 1; j < countOfTables; j++) {

                activeTable = j;
                loadRMS();

            }

            activeTable = 0;

            // Dimensions and position of editboxes.
            editBoxHeight = DropplingsMIDlet.game.bmpFont.getHeight() + renderer.getBorderEditSize() * 2;

            // First layout pass: the name label sits at the top and the password label one font
            // line below the name box.
            this.setNameTextX(10);
            this.setNameTextY(0);
            
            this.setPassTextX(10);
            this.setPassTextY(editNameBoxY + editBoxHeight + DropplingsMIDlet.game.bmpFont.getHeight());

            // If both fields end above the bottom of the table area, the free space is split in
            // three. Example: bottom 300 and fields ending at 120 give a gap of 60, so the name
            // label goes to y 60 and the password label to 120 plus the box and font heights.
            // Otherwise only scrollDialog is set.
            int endDialogPix = editPassBoxY + editBoxHeight;
            if (endDialogPix < tableY + tableHeight) {

                int gap = (tableY + tableHeight - endDialogPix) / 3;
                this.setNameTextY(gap);
                this.setPassTextY(2 * gap + editBoxHeight + DropplingsMIDlet.game.bmpFont.getHeight());
                
            } else {

                scrollDialog = true;
                
            }

            // Colors and widths of editboxes.
            editNameColor = 0xFFFFFF;
            // Each edit box is three quarters of the screen width; 240 gives 240 - 60 = 180.
            editNameBoxWidth = screenWidth - (screenWidth >> 2);

            editPassColor = 0xFFFFFF;
            editPassBoxWidth = screenWidth - (screenWidth >> 2);

            // The progress bar is inset one square plus 2 pixels from each side and sits two
            // squares plus 2 pixels above the bottom.
            scrollBarX = sizeScrollBox + 2;
            scrollBarY = screenHeight - (sizeScrollBox << 1) - 2;
            scrollBarWidth = screenWidth - (sizeScrollBox << 1) - 4;
                        
            VKey.initVkey();
            // The on-screen key strip is placed three button heights above the bottom of the
            // screen.
            VKey.setPosition(Defines.HEIGHT - DropplingsMIDlet.game.getBtnH() * 3);
            
        }
        catch (Exception e) {            
        }

    }

    /**
     * A size change goes through paintX again, which rechecks the orientation and switches the
     * wrong-size state.
     */
    protected void sizeChanged(int width, int height) {

        repaintX();

    }

    /**
     * If there is score for some activeTable, prepare canvas for get new username.
     */
    public void prepareForGetNewName(int sc) {

        // setMode runs first so the blink thread starts. insertScoreToTable then places the score
        // as a local, unsent row with id -1 and the last used name, and sets activeItem to that
        // row so the edit buffers load from it.
        if (isScoreForTable(sc)) {

            setMode(MODE_GET_NAME);
            
            // Insert current local score and prepare for entering name.
            insertScoreToTable(-1, lastEditedName, "", sc, true, false);

            // Set last edited name.
            setEditComponents(tableName[activeTable][activeItem], tablePass[activeTable][activeItem], EDIT_NAME);

            // Switch left button to OK.
            stringIdLeftKey = STRING_OK;

        }

    }

    /**
     * Repaint canvas.
     */
    public void repaintX() {

        // Repaint myself and wait canvas to be painted
        this.repaint();
        // serviceRepaints blocks until the pending paint has finished, so callers see the canvas
        // updated when repaintX returns.
        this.serviceRepaints();
        
    }

    public void paint(Graphics g) {

        paintX(g);
        
    }

    /**
     * The warning image is loaded once into the game's landscape field and reused; if loading
     * fails, only the black fill is drawn.
     */
    public void paintWrongSize(Graphics g) {

        // Draw warning for wrong canvas dimensions
        if (DropplingsMIDlet.game.landscape == null) {
            try {
                DropplingsMIDlet.game.landscape = Image.createImage("/warning_landscape.png");
            } catch (IOException e) {DropplingsMIDlet.game.trace("Exception :" + e);}
        }
            
        g.setColor(0x000000);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
            
        g.setColor(0xffffff);
        if (DropplingsMIDlet.game.landscape != null) {
            // The image is centered by halving the free space on each axis.
            g.drawImage(DropplingsMIDlet.game.landscape, (this.getWidth()-DropplingsMIDlet.game.landscape.getWidth()) >> 1, (this.getHeight()-DropplingsMIDlet.game.landscape.getHeight()) >> 1, 0);
        }

    }

    private void paintKeyboard(Graphics g) {

    }

    /**
     * Paint canvas to canvas.
     */
    private void paintX(Graphics g) {

        // Orientation is checked on every paint. On the switch to landscape, hideNotify stops the
        // thread; on the switch back, showNotify restarts it through setMode. The WRONG_SIZE flag
        // makes each call happen only once per switch.
        if (this.getWidth() > this.getHeight()) {
            
            if (!WRONG_SIZE) {
                this.hideNotify();
            }
            WRONG_SIZE = true;
            
        } else {
            
            if (WRONG_SIZE) {
                this.showNotify();
            }
            WRONG_SIZE = false;
            
        }
        
        if (!WRONG_SIZE) {

            // Decide what to draw by mode.
            switch(mode) {

                case MODE_GET_NAME:
                case MODE_GET_NAME_PASS:

                    // Paint background of canvasu.
                    renderer.paintScoreBackground(g, this);

                    g.setFont(font);

                    // Paint enter name component.
                    paintEnterNameComponent(g, activeEdit == EDIT_NAME);

                    // If mode is get name and pass, draw enter pass component.
                    if (mode == MODE_GET_NAME_PASS) {

                        g.setFont(font);

                        // Paint enter password component.
                        paintEnterPassComponent(g, activeEdit == EDIT_PASS);

                    }

                    // Paint keyboard.
                    paintKeyboard(g);  
                                        
                    // Paint left button which is OK.
                    renderer.paintLeftButton(g, DropplingsMIDlet.game.scoreStr[STRING_OK], this);

                    // Paint right button which is BACK or CLEAR.
                    renderer.paintRightButton(g, DropplingsMIDlet.game.scoreStr[activeCharIndex == 0 ? STRING_BACK : STRING_CLEAR], this);

                    VKey.paint(g);
                    
                    break;

                case MODE_SHOW_SCORES:

                    // Paint background.
                    renderer.paintScoreBackground(g, this);                    
                    paintScoreTable(g);

                    break;

                case MODE_VERIFY_ACCOUNT:
                case MODE_SENDING_SCORE:
                case MODE_SYNCHRO:

                    // Paint background.
                    renderer.paintScoreBackground(g, this);

                    paintDlgTextToCenter(g);
                    
                    // Squares alternate filled and empty across the clipped bar and are shifted by
                    // scrollOffset, which run advances. Example: a width of 240 with 20-pixel
                    // squares loops i over 0 to 12 and fills 7 squares.
                    boolean yes = true;

                    g.setClip(scrollBarX, scrollBarY, scrollBarWidth, sizeScrollBox);

                    g.setColor(scrollBarColor);

                    for (int i = 0; i <= screenWidth / sizeScrollBox; i++) {

                        if (yes) {

                            g.fillRect(sizeScrollBox * i + scrollOffset, scrollBarY, sizeScrollBox, sizeScrollBox);

                        }

                        yes = !yes;

                    }

                    break;

                case MODE_ENTER_PASS_DLG:
                case MODE_ERROR_CONNECT:
                case MODE_WRONG_PASS:

                    // Paint background.
                    renderer.paintScoreBackground(g, this);

                    paintDlgTextToCenter(g);
                    // These dialogs only show OK on the right key; keyPressed leaves each of them
                    // on fnKeyRight.
                    renderer.paintRightButton(g, DropplingsMIDlet.game.scoreStr[STRING_OK], this);
                    break;

            }

        }
        else {
            paintWrongSize(g);
        }
        
    }

    /**
     * Paint scores.
     */
    private void paintScoreTable(Graphics g) {

        System.out.println("kreslim score table");
        
        // Variables for paint scores.
        int itemWidth = tableWidth;
        // A row is one font line high plus the renderer's item border above and below; the name
        // column starts after the width of "999" so that ranks up to three digits fit to its left.
        int itemHeight = (renderer.getBorderScoreItemSize() * 2) + DropplingsMIDlet.game.bmpFont.getHeight();
        
        int borderScoreItemSize = renderer.getBorderScoreItemSize();
        int playerNamePosX = borderScoreItemSize + DropplingsMIDlet.game.bmpFont.GetTextWidth("999")+3;
        int y = 0;
        int translateY = 0;
        
        // Scrolls the list so the selected row stays visible. Example: 20-pixel rows, activeItem 8
        // and a 150-pixel table need 180 pixels, so translateY becomes -30.
        if (itemHeight * (activeItem+1) > tableHeight) {
            
            translateY += tableHeight - (itemHeight * (activeItem+1));            
            
        }

        if (translateY > 0) {
            
            System.out.println("sipkaaa");
            
        }
        
        // Translate graphics.
        g.translate(tableX, tableY+translateY);

        g.setFont(font);

        // The clip is shifted by -translateY so that, after the translation, it still covers
        // exactly the table rectangle on screen.
        g.setClip(0, -translateY, tableWidth, tableHeight);
        
         boolean isDots = false;
         boolean noSentButton = false;
         int scoreLength = 0;
         int scorePosX = tableWidth - renderer.getBorderScoreItemSize() - 3;
         String scoreText = null;
        
        // Tables paint.
        for (int index = 0; index < TABLE_COUNT; index++) {            

            y = itemHeight * index;

            // The first row whose next row has a hidden rank, or a rank more than one higher, is
            // drawn as "..." instead of its own content. Example: ranks 1, 2, 3, 4, 5, 12 turn the
            // fifth row into dots. This happens only once, and when that row is selected the Send
            // label is suppressed.
            if (!isDots && (index < TABLE_COUNT - 1) && (tablePos[activeTable][index + 1] == -1 || tablePos[activeTable][index + 1] > tablePos[activeTable][index] + 1)) {

                
                renderer.paintBorderScoreItem(g, 0, y, itemWidth, itemHeight, index, false, index == activeItem, this);
                
                DropplingsMIDlet.game.bmpFont.DrawText(g, playerNamePosX, y + renderer.getBorderScoreItemSize(), "...");                
                isDots = true;
                noSentButton = index == activeItem;
                
            }
            else {

                renderer.paintBorderScoreItem(g, 0, itemHeight*index, itemWidth, itemHeight, index, tableIsLocal[activeTable][index], index == activeItem, this);                                                
                
                scoreText = String.valueOf(tableScore[activeTable][index]);
                scoreLength = DropplingsMIDlet.game.bmpFont.GetTextWidth(scoreText);
                
                // Paint id of score item
                if (tablePos[activeTable][index] != -1) {

                    // Paint position at the table.
                     DropplingsMIDlet.game.bmpFont.DrawText(g, playerNamePosX - 3 - DropplingsMIDlet.game.bmpFont.GetTextWidth(String.valueOf(tablePos[activeTable][index])), y + renderer.getBorderScoreItemSize(), String.valueOf(tablePos[activeTable][index]));                    

                }               
               
                // The name is shortened to fit between the name column and the right-aligned
                // score.
                DropplingsMIDlet.game.bmpFont.DrawText(g, playerNamePosX, y + renderer.getBorderScoreItemSize(), getPlayerName(tableName[activeTable][index], scorePosX - scoreLength - playerNamePosX));
                                
                DropplingsMIDlet.game.bmpFont.DrawText(g, (scorePosX - DropplingsMIDlet.game.bmpFont.GetTextWidth(scoreText)), y + renderer.getBorderScoreItemSize(), scoreText);
                
            }
            
        }

        // The translation is undone and the clip reset to the full screen so that the buttons draw
        // in screen coordinates.
        g.translate(-tableX, -tableY-translateY);
        g.setClip(0, 0, screenWidth, screenHeight);

        renderer.paintLeftButton(g, DropplingsMIDlet.game.scoreStr[stringIdLeftKey], this);

        // The right button exists only when the game's POW flag is set. It reads Send for an
        // unsent row that is not the dots row, and Synchronize otherwise.
        if(DropplingsMIDlet.game.POW){
            renderer.paintRightButton(g, DropplingsMIDlet.game.scoreStr[!tableIsSent[activeTable][activeItem] && !noSentButton ? STRING_SEND : STRING_SYNCHRONIZE], this);        	
        }
        
    }

    /**
     * Shortens the name with "..." until it fits into the given width.
     */
    public String getPlayerName(String name, int maxWidth) {
    	
        // Tries the full name first, then drops one trailing character at a time and appends
        // "...", returning the first candidate whose width is strictly below maxWidth. If none
        // fits, it returns at most the first three characters; an empty name returns an empty
        // string.
        int length = name.length();
        String newName = null;

        for (int i = 0; i < length; i++) {

            newName = name.substring(0, length - i);

            if (i > 0) {

                newName = newName.concat("...");

            }

            int scoreNameLength = DropplingsMIDlet.game.bmpFont.GetTextWidth(newName);

            if (scoreNameLength < maxWidth) {

                return newName;

            }

        }

        return name.substring(0, length < 3 ? length : 3);
    	
    }
    
    /**
     * Paint dialog text centered.
     */
    private void paintDlgTextToCenter(Graphics g) {

        // Lines start at y 20 and are centered. The last two elements of the vector are not drawn,
        // which is why MODE_SYNCHRO appends two "0" elements after its single text line.
        int y = 20;

        g.setColor(DropplingsMIDlet.BG_C);

        for (int i = 0; i < dlgStrings.size() - 2; i++) {

            // Center text on x axis.
            DropplingsMIDlet.game.bmpFont.DrawText(g, (screenWidth - DropplingsMIDlet.game.bmpFont.GetTextWidth((String) dlgStrings.elementAt(i))) >> 1, y, (String) dlgStrings.elementAt(i));
            y += DropplingsMIDlet.game.bmpFont.getHeight();

        }

    }


    /**
     * <i>Function draw UI of enter name component.</i>
     * @param g Drawing graphics.
     * @param active Say me if is component active.
     */
    private void paintEnterNameComponent(Graphics g, boolean active) {

        // Paint label name.
        g.setColor(0xffffff);
        DropplingsMIDlet.game.bmpFont.DrawText(g, editNameTextX, editNameTextY, DropplingsMIDlet.game.scoreStr[STRING_ENTER_NAME]);

        // Paint background of edit component.
        renderer.paintBorderEdit(g, editNameBoxX, editNameBoxY, editNameBoxWidth, editBoxHeight, this);

        // Paint chars.
        DropplingsMIDlet.game.bmpFont.DrawText(g, editNameBoxX + renderer.getBorderEditSize(), editNameBoxY + renderer.getBorderEditSize(), name.toString());
        
        // Draw bliccing cursor.
        if (active && blink) {

            // The cursor is a vertical line one font height tall at the end of the typed text; run
            // toggles blink, so it flashes only while a thread is running.
            int posX = editNameBoxX + renderer.getBorderEditSize() + DropplingsMIDlet.game.bmpFont.GetTextWidth(name.toString());
            g.drawLine(posX, editNameBoxY + renderer.getBorderEditSize(), posX, editNameBoxY + renderer.getBorderEditSize() + DropplingsMIDlet.game.bmpFont.getHeight());
            
        }

    }

    /**
     * <i>Function draw UI of enter pass component.</i>
     * @param g Drawing graphics.
     * @param active Say me if is component active.
     */
    private void paintEnterPassComponent(Graphics g, boolean active) {

        // Paint label pass.
        g.setColor(0xffffff);
        DropplingsMIDlet.game.bmpFont.DrawText(g, editPassTextX, editPassTextY, DropplingsMIDlet.game.scoreStr[STRING_ENTER_PASS]);

        // Paint background of edit component.
        renderer.paintBorderEdit(g, editPassBoxX, editPassBoxY, editPassBoxWidth, editBoxHeight, this);

        // Paint chars.
        DropplingsMIDlet.game.bmpFont.DrawText(g, editPassBoxX + renderer.getBorderEditSize(), editPassBoxY + renderer.getBorderEditSize(), pass.toString());

        // Draw bliccing cursor.
        if (active && blink) {

            int posX = editPassBoxX + renderer.getBorderEditSize() + DropplingsMIDlet.game.bmpFont.GetTextWidth(pass.toString());
            g.drawLine(posX, editPassBoxY + renderer.getBorderEditSize(), posX, editPassBoxY + renderer.getBorderEditSize() + DropplingsMIDlet.game.bmpFont.getHeight());
            
        }

    }

    /**
     * The box is placed one font line below its label, so moving the label moves the box.
     */
    public void setNameTextY(int y) {

        this.editNameTextY = y;
        this.editNameBoxY = editNameTextY + DropplingsMIDlet.game.bmpFont.getHeight();

    }

    /**
     * The label is indented by the edit border so that it lines up with the text inside the box.
     */
    public void setNameTextX(int x) {

        this.editNameBoxX = x;
        this.editNameTextX = editNameBoxX + renderer.getBorderEditSize();

    }

    public void setPassTextY(int y) {
        // On screens 480 pixels wide and taller than 360, the password block moves down by a
        // further 20 pixels.
        if (Defines.WIDTH == 480 && Defines.HEIGHT > 360) y += 20;
        this.editPassTextY = y;
        this.editPassBoxY = editPassTextY + DropplingsMIDlet.game.bmpFont.getHeight();
        
    }

    public void setPassTextX(int x) {

        this.editPassBoxX = x;
        this.editPassTextX = editPassBoxX + renderer.getBorderEditSize();

    }

    /**
     * On key press.
     */
    protected void keyPressed(int keyCode) {

        switch(mode) {

            case MODE_GET_NAME:
            case MODE_GET_NAME_PASS:

                boolean setCh = false;                

                lastKeyPressTime = 0;

                if (lastKeyPressTime + 500 < System.currentTimeMillis()) {
                    
                    if (setCh) {
                        
                        setCharToComponent(activeEdit, true);
                        
                    }
                    else {

                        // 9999 matches no game action, and soft keys skip getGameAction, so a soft
                        // key can never also count as a direction or fire.
                        int gameAction = 9999;
                        
                        if (Math.abs(keyCode) != fnKeyLeft && Math.abs(keyCode) != fnKeyRight) {
                            
                            gameAction = this.getGameAction(keyCode);
                            
                        }

                        // If back.
                        if (activeCharIndex == 0 && Math.abs(keyCode) == fnKeyRight) {

                            setMode(MODE_SHOW_SCORES);
                            repaintX();

                        } // If clear.
                        else if (Math.abs(keyCode) == fnKeyRight) {

                            removeCharFromComponent(activeEdit);
                            
                        }
                        else if (gameAction == Canvas.RIGHT || Math.abs(keyCode) == Canvas.KEY_NUM6) {                                                                           
                            
                            // Left and right steps move the selection on the on-screen key strip.
                            VKey.moveLeft();
                            
                        }
                        else if (gameAction == Canvas.LEFT || Math.abs(keyCode) == Canvas.KEY_NUM4) {                                                                            
                            
                            VKey.moveRight();
                            
                        }
                        else if (gameAction == Canvas.FIRE || Math.abs(keyCode) == Canvas.KEY_NUM5) {
                            
                            // Fire takes the selected key's text and appends its first character,
                            // because charOffsetIndex is reset to 0.
                            chars = VKey.getString();
                            charOffsetIndex = 0;
                            setCharToComponent(activeEdit, true);
                            
                        }
                        else if (gameAction == Canvas.DOWN || Math.abs(keyCode) == Canvas.KEY_NUM8) {
                            
                            // Down and up switch between the two fields only when both are shown;
                            // setEditComponents keeps both texts and moves the cursor index to the
                            // end of the newly active field.
                            if (mode == MODE_GET_NAME_PASS && activeEdit == EDIT_NAME) {
                                setEditComponents(name.toString(), pass.toString(), EDIT_PASS);
                            }

                        }
                        else if (gameAction == Canvas.UP || Math.abs(keyCode) == Canvas.KEY_NUM2) {
                            
                            if (mode == MODE_GET_NAME_PASS && activeEdit == EDIT_PASS) {
                                setEditComponents(name.toString(), pass.toString(), EDIT_NAME);
                            }
                            
                        }
                        else if (Math.abs(keyCode) == fnKeyLeft) {

                            // In the name and password form, OK starts the upload thread and
                            // returns at once; the result arrives through that thread.
                            if (mode == MODE_GET_NAME_PASS) {
                                
                                // Store last edited name.
                                lastEditedName = tableName[activeTable][activeItem];
                                
                                // Try to send score.
                                sendScore();
                                
                            } else {
                                
                                // In the name-only form, the typed name is written into the row
                                // and the table is saved. setMode(MODE_SHOW_SCORES) then clears
                                // blinkThread, which ends the blink loop.
                                mode = MODE_NONE;
                                
                                // Store edited name to score.
                                tableName[activeTable][activeItem] = name.toString();

                                // Store last edited name.
                                lastEditedName = tableName[activeTable][activeItem];

                                // Save high scores.
                                saveRMS();

                                setMode(MODE_SHOW_SCORES);
                                repaintX();
                                
                            }

                        }
                        
                    }

                }
                
                // Repaint score canvas.
                repaintX();

                // Store last time.
                lastKeyPressTime = System.currentTimeMillis();

                repaintX();

                // Store last time.
                lastKeyPressTime = System.currentTimeMillis();

                break;

            case MODE_VERIFY_ACCOUNT:

                break;

            case MODE_SHOW_SCORES:                

                // Same sentinel as in the editing branch: soft keys are never turned into game
                // actions.
                int gameAction = 9999;
                if (Math.abs(keyCode) != fnKeyLeft && Math.abs(keyCode) != fnKeyRight) {
                    gameAction = this.getGameAction(keyCode);
                }                

                // Left or right soft key.
                if (Math.abs(keyCode) == fnKeyRight) {
                	
                	if(DropplingsMIDlet.game.POW){
                         boolean synchronize = false;

                         // A row that shows a rank directly above a row with a hidden rank
                         // triggers a synchronize even if it is unsent.
                         if (activeItem < TABLE_COUNT - 1 && tablePos[activeTable][activeItem] != -1 && tablePos[activeTable][activeItem + 1] == -1) {

                            // Synchronize.
                             synchronize = true;
                             
                         }

                        // If score is already sent or synchronization is needed.
                        if (tableIsSent[activeTable][activeItem] || synchronize) {

                            setMode(MODE_SYNCHRO);

                            Thread t = new ScoreSynchronizeThread(this);

                            t.start();                            
                            
                        }
                        else {

                                // Set activeItem name and pass for .. send.
                                boolean passwordFound = true;

                                // A missing password is taken from other local rows with the same
                                // name; no match or conflicting matches lead to the password
                                // dialog instead.
                                if (tablePass[activeTable][activeItem].equals("")) {
                                    String p;
                                    if ((p = getPasswordForUser(tableName[activeTable][activeItem])) == null || p.equals("")) {
                                        passwordFound = false;
                                    } else {
                                        tablePass[activeTable][activeItem] = p;
                                    }
                                }

                                if (passwordFound) {

                                    // The edit buffers are loaded from the row before sendScore
                                    // starts the upload thread.
                                    name = new StringBuffer(tableName[activeTable][activeItem]);
                                    pass = new StringBuffer(tablePass[activeTable][activeItem]);

                                    sendScore();
                                }
                                else {
                                    // After this dialog, OK opens the name and password form on
                                    // the password field.
                                    setMode(MODE_ENTER_PASS_DLG);
                                    repaintX();
                                }
                                
                        }
                	}
                    
                } else if (Math.abs(keyCode) == fnKeyLeft) {
                	// The left soft key leaves the table by asking the renderer to hide this
                	// canvas.
                	System.out.println("BEHEHEHEHEHEHEHE");
                	mojt = null;
					renderer.hideScoreCanvas();
                } else if(gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {

                    // Up and down move the selection within rows 0 to 8 and repaint only when it
                    // actually moved.
                    if (activeItem < TABLE_COUNT - 1) {

                        activeItem++;
                        repaintX();
                        
                    }
                    
                } else if(gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {

                    if (activeItem > 0) {

                        activeItem--;
                        repaintX();
                        
                    }

                } else if(gameAction == Canvas.LEFT) {

                    // Left and right change the table, clamped to 0 through countOfTables - 1;
                    // only directional game actions do this, not the numeric keys.
                    if (activeTable > 0) {

                        activeTable--;
                        repaintX();
                        
                    }

                } else if(gameAction == Canvas.RIGHT) {

                    if (activeTable < countOfTables - 1) {

                        activeTable++;
                        repaintX();
                        
                    }

                }
                
                break;

            case MODE_SENDING_SCORE:

                break;

            case MODE_ENTER_PASS_DLG:

                if (Math.abs(keyCode) == fnKeyRight) {

                    setMode(MODE_GET_NAME_PASS);
                    // The form opens on the password field with the row's name and stored password
                    // already filled in.
                    setEditComponents(tableName[activeTable][activeItem], tablePass[activeTable][activeItem], EDIT_PASS);

                    repaintX();
                    
                }

                break;

            case MODE_ERROR_CONNECT:

                if (Math.abs(keyCode) == fnKeyRight) {

                    setMode(MODE_SHOW_SCORES);
                    repaintX();
                    
                }

                break;

            case MODE_WRONG_PASS:

                if (Math.abs(keyCode) == fnKeyRight) {

                    setMode(MODE_ENTER_PASS_DLG);
                    repaintX();
                    
                }

                break;

        }

    }

    /**
     * Both buffers are replaced and activeCharIndex is set to the length of the active one. Typing
     * and deleting rely on that index always being the buffer's length.
     */
    private void setEditComponents(String n, String p, int edit) {
        
        name = new StringBuffer(n);
        pass = new StringBuffer(p);

        activeEdit = edit;
        charOffsetIndex = 0;

        if (activeEdit == EDIT_NAME) {

            activeCharIndex = name.length();

        }
        else {

            activeCharIndex = pass.length();
                        
        }                        
            
    }

    public void vlaknoStojVlaknoNeberMiJu() {
        
    }

    public void mojRun() {
        
    }
    
    /**
     * Try to send score to ranking page.
     */
    private void sendScore() {

        // Thread for sending score
        Thread t = new ScoreSendThread(this);

        // The send thread receives this canvas; sendScore itself does not wait for the upload.
        t.start();

    }

    /**
     * Try set char to alphanum text buttons.
     */
    private boolean setChar(int keyCode) {

        // Maps each numeric key to its multi-tap character group, with the digit at the end.
        // Unknown keys return false and reset lastKeyPressTime, and so does switching to a
        // different group.
        boolean result = true;
        String oldChars = chars;

        switch(keyCode) {

            case Canvas.KEY_NUM0:

                chars = "0000";
                break;

            case Canvas.KEY_NUM1:

                chars = "1111";
                break;

            case Canvas.KEY_NUM2:

                chars = "ABC22";
                break;

            case Canvas.KEY_NUM3:

                chars = "DEF33";
                break;

            case Canvas.KEY_NUM4:

                chars = "GHI44";
                break;

            case Canvas.KEY_NUM5:

                chars = "JKL55";
                break;

            case Canvas.KEY_NUM6:

                chars = "MNO66";
                break;

            case Canvas.KEY_NUM7:

                chars = "PQRS7";
                break;

            case Canvas.KEY_NUM8:

                chars = "TUV88";
                break;

            case Canvas.KEY_NUM9:

                chars = "WXYZ9";
                break;

            default:

                result = false;
                lastKeyPressTime = 0;
                
                break;

        }

        if (!oldChars.equals(chars)) {

            lastKeyPressTime = 0;

        }
        
        oldChars = chars;

        return result;

    }
    
    /**
     * Set char to component.
     */
    private void setCharToComponent(int component, boolean append) {
                
        // Example: with "AB" typed, activeCharIndex 2 becomes 3 and the first character of chars
        // is appended. At 8 characters, append turns false and index 7 is overwritten instead.
        if (append && activeCharIndex < MODE_EDIT_LENGTH) {

            activeCharIndex++;
            charOffsetIndex = 0;            
            
        } else {
            
            append = false;
            
        }
        
        switch(component) {

            case EDIT_NAME:

                if (append) {
                    name.append(chars.charAt(charOffsetIndex));
                } else {
                    // If the overwrite position falls outside the buffer, the resulting exception
                    // is caught and only debug output is printed.
                    try{
                        name.setCharAt(activeCharIndex - 1, chars.charAt(charOffsetIndex));
                    }catch (Exception ex){
                       System.out.println("prepisujeme znak");
                       System.out.println("activeCharIndex: "+activeCharIndex);
                       System.out.println("charOffsetIndex: "+charOffsetIndex);
                    }
                }

                break;

            case EDIT_PASS:

                if (append) {                    
                    pass.append(chars.charAt(charOffsetIndex));
                } else {
                    pass.setCharAt(activeCharIndex - 1, chars.charAt(charOffsetIndex));
                }

                break;

        }

    }

    /**
     * Remove char from active component.
     */
    private void removeCharFromComponent(int component) {

        switch(component) {

            case EDIT_NAME:

                // Because activeCharIndex equals the buffer length, decrementing it and deleting
                // at the new index removes the last character; an empty field is left unchanged.
                if (activeCharIndex > 0) {

                    activeCharIndex--;
                    name.deleteCharAt(activeCharIndex);

                }

                break;

            case EDIT_PASS:

                if (activeCharIndex > 0) {

                    activeCharIndex--;
                    pass.deleteCharAt(activeCharIndex);                    

                }

                break;

        }

    }

    /**
     * Return password for given user if is found.
     */
    private String getPasswordForUser(String userName) {

        // Looks only at local rows with this name and a non-empty password. Example: two rows with
        // the same password return that password, while two different passwords return null.
        String foundPass = null;

        for (int i = 0; i < TABLE_COUNT; i++) {
            if (tableIsLocal[activeTable][i] && tableName[activeTable][i].equals(userName) && !tablePass[activeTable][i].equals("")) {
                if (foundPass == null) {
                    foundPass = tablePass[activeTable][i];
                } else if (!foundPass.equals(tablePass[activeTable][i])) {
                    foundPass = null;
                    break;
                }
            }
        }

        return foundPass;
        
    }

    /**
     * Thread function.
     */
    public void run() {

        // The loop runs only while blinkThread still points to this thread, so setMode replacing
        // or clearing that field ends the old loop after its current pass.
        while (blinkThread == Thread.currentThread()) {
        
            Thread.yield();
            repaintX();

            switch(mode) {

                case MODE_GET_NAME:
                case MODE_GET_NAME_PASS:

                    // In the editing modes, the cursor toggles about every 20 ms plus the paint
                    // time.
                    blink = !blink;
 
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {}

                    break;

                case MODE_SENDING_SCORE:
                case MODE_SYNCHRO:
                case MODE_VERIFY_ACCOUNT:

                    // In the progress modes, the bar moves one pixel every 100 ms and wraps at two
                    // squares, the period of the filled and empty pattern, so the motion looks
                    // continuous.
                    scrollOffset++;

                    if (scrollOffset == sizeScrollBox * 2) {
                        
                        scrollOffset = 0;
                        
                    }

                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {}

                    break;

            }

        }

    }

    /**
     * Hide notify.
     */
    protected void hideNotify() {
        
        // While an account is being verified, the thread keeps running when the canvas is hidden;
        // otherwise clearing blinkThread stops the loop.
        if (mode == MODE_VERIFY_ACCOUNT) {
            
            return;
            
        }

        blinkThread = null;
        
    }

    /**
     * Show notify.
     */
    protected void showNotify() {
        
        if (mode == MODE_VERIFY_ACCOUNT) {
            
            return;
            
        }

        // Reapplying the current mode restarts its thread and rebuilds its dialog text after the
        // canvas is shown again.
        setMode(mode);
        
    }

    public void setActiveTable(int tbl) {

        // Out-of-range table indexes are ignored, and the current table stays selected.
        if (tbl >= 0 && tbl < countOfTables) {

            activeTable = tbl;

        }

    }

    public int getActiveTable() {

        return activeTable;

    }
    
    /**
     * Get current mode in which is score canvas.
     */
    public int getMode() {

        return mode;

    }
    
    // ===========================================================================================
    // DIALOGS
    // ===========================================================================================

    /**
     * Set mode of score canvas.
     */
    final void setMode(int newMode) {
        // Each call for a threaded mode starts a new thread. The previous thread exits because
        // blinkThread no longer refers to it, and modes without animation set it to null.
        this.mode = newMode;

        switch(this.mode) {

            case MODE_GET_NAME:
            case MODE_GET_NAME_PASS:

                blinkThread = new Thread(this);
                blinkThread.start();

                break;

            case MODE_VERIFY_ACCOUNT:

                // separateText wraps each dialog message to the screen width once, when the mode
                // is entered, not on every paint.
                dlgStrings = separateText(DropplingsMIDlet.game.scoreStr[STRING_VERIFYING_USER_PASS], font, screenWidth);

                blinkThread = new Thread(this);
                blinkThread.start();

                break;

            case MODE_ENTER_PASS_DLG:

                dlgStrings = separateText(DropplingsMIDlet.game.scoreStr[STRING_ENTER_PASS_FOR_USERNAME], font, screenWidth);
                blinkThread = null;

                break;

            case MODE_SENDING_SCORE:

                dlgStrings = separateText(DropplingsMIDlet.game.scoreStr[STRING_SENDING_SCORE], font, screenWidth);

                blinkThread = new Thread(this);
                blinkThread.start();

                break;

            case MODE_ERROR_CONNECT:

                dlgStrings = separateText(DropplingsMIDlet.game.scoreStr[STRING_CANNOT_CONNECT_TO_SRV], font, screenWidth);

                blinkThread = null;

                break;

            case MODE_WRONG_PASS:

                dlgStrings = separateText(DropplingsMIDlet.game.scoreStr[STRING_WRONG_PASSWORD], font, screenWidth);

                blinkThread = null;

                break;

            case MODE_SYNCHRO:

                dlgStrings = new Vector();

                dlgStrings.addElement(DropplingsMIDlet.game.scoreStr[STRING_SYNCHRONIZING]);
                dlgStrings.addElement("0");
                dlgStrings.addElement("0");

                blinkThread = new Thread(this);
                blinkThread.start();

                break;
                
            default:

                blinkThread = null;

                break;

        }

    }

    public static final Vector separateText(String text, Font textFont, int width) {
        Vector result = new Vector();
    	
        // Sets up the game's shared cFont, with centering on, a reset and this font, before
        // wrapping the text, so each call overwrites that shared state.
        DropplingsMIDlet.game.cFont.bCentering = true; 
        DropplingsMIDlet.game.cFont.reset();
        DropplingsMIDlet.game.cFont.setFont(textFont);
        result = DropplingsMIDlet.game.cFont.preprocessText(text, width);            
        
        return result;
    	   	
    }

    // ===========================================================================================
    // SYNCHRO
    // ===========================================================================================

    /**
     * Constants.
     */
    private static String SERVICE_URL = "http://www.scores.example/scoreservice.php?a=";
    /**
     * Reply prefixes; each one is 5 characters, which matches doComm keeping only 5 characters
     * when acceptAll is false.
     */
    private static String SERVICE_RESULT_OK = "ss:OK";
    private static String SERVICE_RESULT_NO = "ss:NO";
    private static String SERVICE_RESULT_ER = "ss:ER";
    /**
     * Record stores are named with this prefix plus the table index, for example "HS0" and "HS1".
     */
    private static final String HISCORE_STORE = "HS";
    
    /**
     * Verify user.
     */
    final int verify(String user, String password) {
        
        // Sends "valid,user,password". The result is -1 if the connection fails, 0 if the reply is
        // exactly "ss:OK", and 1 for any other reply; doComm truncates the reply to 5 characters
        // here, so longer replies that start with OK still compare equal.
        String url = "";
        url = SERVICE_URL + chars2Hex(encodeString(("valid," + user + "," + password).toCharArray()));
        String res = doComm(url, false);
        
        if (res == null) {
        
            return -1;
        
        }
        else {
            
            if (res.equals(SERVICE_RESULT_OK)) {
            
                return 0;      
                        
            } 
            else {
                return 1;
            }
        
        }
    
    }
        
    /**
     * Send score.
     */
    final int send(int item) {

        // Sends "add,name,password,game,score" for the given row. The result is -1 if the
        // connection fails or the reply starts with the ER prefix, 0 for OK, and 1 otherwise.
        String url = "";
        
        // Compose string add,username,password,gameName,score.
        url = SERVICE_URL + chars2Hex(encodeString(("add,"+tableName[activeTable][item]+","+tablePass[activeTable][item]+","+getGameName()+","+String.valueOf(tableScore[activeTable][item])).toCharArray()));
        String res = doComm(url, true);
    
        if (res == null || res.startsWith(SERVICE_RESULT_ER)) {
        
            return -1;
        
        }
        else {

            if (res.startsWith(SERVICE_RESULT_OK)) {

                try {

                    // The number after the OK prefix becomes tableId of the activeItem row; if
                    // parsing fails, the id stays as it was and 0 is still returned.
                    tableId[activeTable][activeItem] = Integer.parseInt(res.substring(SERVICE_RESULT_OK.length()));

                } catch (Exception e) {}

                return 0;

            } else {
                
                return 1;

            }

        }

    }

    /**
     * Synchronize scores.
     */
    final int synchronize() {
        // Sends "synchronize,,,game"; the reply after the OK prefix is a '|' separated list of
        // "id,name,points" entries. The result is -1 if the connection fails and 1 in every other
        // case.
        String url = "";
        
        // Compose string synchronize,,,gameName.
        url = SERVICE_URL + chars2Hex(encodeString(("synchronize,,,"+getGameName()).toCharArray()));
        String res = doComm(url, true);

        if (res == null) {

            return -1;

        } else {

            if (res.startsWith(SERVICE_RESULT_OK)) {

                // If synchronize was successful, parse table to structure.
                String table = res.substring(SERVICE_RESULT_OK.length());
                Vector strings = parse(table, '|');
                
                if (strings.size() == 0) {

                    return 1;

                }

                // Get count of local scores.
                int localCount = getLocalCount();

                // Remove additional items if are there.
                while (strings.size() > TABLE_COUNT - localCount) {

                    // Server rows are trimmed so that they and the local rows fit in the table.
                    // Example: three local rows leave room for 9 - 3 = 6 server entries.
                    strings.removeElementAt(strings.size() - 1);

                }

                // Parse merged strings.
                int ai = activeItem;

                for (int i = 0; i < strings.size(); i++) {

                    // Parse current string.
                    Vector v = parse((String) strings.elementAt(i), ',');
                    // A malformed id or score throws NumberFormatException, which is not caught in
                    // this method.
                    int db_id = Integer.parseInt((String) v.elementAt(0));
                    String db_name = (String) v.elementAt(1);
                    int db_points = Integer.parseInt((String) v.elementAt(2));
                    /**
                     * Insert item to table if is not already inserted.
                     */
                    if (checkItemById(db_id) == -1) {

                        insertScoreToTable(db_id, db_name, "", db_points, false, true);

                    }

                }
                // insertScoreToTable moves activeItem to each inserted row, so the selection is
                // restored afterwards.
                activeItem = ai;
                /**
                 * Get right positions from server
                 */
                {
                    boolean needGetpos = false;
                    url = SERVICE_URL;
                    String getposUrl = "getpos";
                    Vector ids = new Vector();
                    
                    // Collects the rows with a known server id but a hidden rank, scanning from
                    // the bottom up, and builds "getpos,id,id,..." in that same order.
                    for (int i = TABLE_COUNT - 1; i >= 0 ; i--) {
                        if (tablePos[activeTable][i] == -1 && tableId[activeTable][i] != -1) {
                            getposUrl = getposUrl.concat(","+tableId[activeTable][i]);
                            ids.addElement(new Integer(i));
                            needGetpos = true;
                        }
                    }
                    
                    if (needGetpos) {
                        res = doComm(url + chars2Hex(encodeString(getposUrl.toCharArray())), true);
                        if (res != null) {
                            String positions = res.substring(SERVICE_RESULT_OK.length());
                            strings = parse(positions, ',');

                            int newId = 0;
                            // Returned ranks are matched to the collected rows by order; extra
                            // values are ignored, and only positive ranks are written.
                            for (int i = 0; i < strings.size(); i++) {
                                if (i < ids.size()) {
                                    newId = Integer.parseInt((String)strings.elementAt(i));
                                    if (newId > 0) {
                                        tablePos[activeTable][((Integer)ids.elementAt(i)).intValue()] = newId;
                                    }
                                }
                            } // END for
                        } // END if
                    } // END if
                } 

            }

        }

        return 1;
    }

    /**
     * Checks if score is at table.
     */
    private int checkItemById(int itemId) {

        // Table cycle.
        for (int i = 0; i < TABLE_COUNT; i++) {

            // Try to find id between scores.
            if (tableId[activeTable][i] == itemId) {

                // Returns the first row with this id; -1 means no row has it.
                return i;

            }

        }

        return -1;

    }

    /**
     * Insert score at table.
     */
    private void insertScoreToTable(int id, String user, String pass, int sc, boolean local, boolean sent) {
        // If space must be made first (a local score with fewer than four local rows, or a server
        // score with at most four), the bottom-most non-local row is removed by shifting later
        // rows up and zeroing the last score. At most four local rows means at least five
        // non-local ones, so the upward scan always stops. Example: no local rows, new score 350
        // over 500, 400, 300: row 8 is cleared, pos becomes 3, rows 3 to 7 shift down, and 350
        // goes in at index 3.
        int pos = getPositionForScore(sc);

        // If only if there is no local score for all 4 first position, set sc at last position.
        int localCount = getLocalCount();

        if (local && localCount < TABLE_LOCAL_COUNT || (!local && localCount <= TABLE_LOCAL_COUNT)) {
            /**
             * Find last local score.
             */
            int cnt = TABLE_COUNT - 1;
            while (tableIsLocal[activeTable][cnt]) {
                cnt--;
            }
            /**
             * Shift all scores from begining (score which item was deleted) to end up.
             */
            for (int k = cnt; k < TABLE_COUNT - 1; k++) {
                tableId[activeTable][k] = tableId[activeTable][k + 1];
                // Shifted rows get a hidden rank here; all ranks are recomputed after the insert.
                tablePos[activeTable][k] = -1;
                tableName[activeTable][k] = tableName[activeTable][k + 1];
                tablePass[activeTable][k] = tablePass[activeTable][k + 1];
                tableScore[activeTable][k] = tableScore[activeTable][k + 1];
                tableIsLocal[activeTable][k] = tableIsLocal[activeTable][k + 1];
                tableIsSent[activeTable][k] = tableIsSent[activeTable][k + 1];
            }
            tableScore[activeTable][TABLE_COUNT - 1] = 0;
            pos = getPositionForScore(sc);
        }

        if (pos != -1) {
            
            /**
             * Begin to last index find position to set.
             */

             for (int k = TABLE_COUNT - 2; k >= pos; k--) {
                 // Rows from pos onward move down one, which drops the old last row.
                 tableId[activeTable][k + 1] = tableId[activeTable][k];
                 tablePos[activeTable][k + 1] = tablePos[activeTable][k];
                 tableName[activeTable][k + 1] = tableName[activeTable][k];
                 tablePass[activeTable][k + 1] = tablePass[activeTable][k];
                 tableScore[activeTable][k + 1] = tableScore[activeTable][k];
                 tableIsLocal[activeTable][k + 1] = tableIsLocal[activeTable][k];
                 tableIsSent[activeTable][k + 1] = tableIsSent[activeTable][k];
             }

             tableId[activeTable][pos] = id;
             tablePos[activeTable][pos] = pos + 1;
             tableName[activeTable][pos] = user;
             tablePass[activeTable][pos] = pass;
             tableScore[activeTable][pos] = sc;             
             tableIsLocal[activeTable][pos] = local;
             tableIsSent[activeTable][pos] = sent;

             activeItem = pos;
             
             /**
             * Now clear positions.
             * local positions are hiden, from position 5 are only local
             * scores until one non-local score is found
             */
             
             boolean sawNonLocal = false;
             // Ranks are recomputed from the bottom up: local rows at index 5 or below that lie
             // under every non-local row get -1, and all other rows get index + 1. Example: local
             // rows at indices 6, 7 and 8 are hidden, and the non-local row at 5 shows rank 6.
             for (int cnt = TABLE_COUNT - 1; cnt >= 0 ; cnt--) {
                 if (cnt >= 5 && !sawNonLocal && tableIsLocal[activeTable][cnt]) {
                     tablePos[activeTable][cnt] = -1;
                 } else {
                     tablePos[activeTable][cnt] = cnt + 1;
                 }

                 if (!tableIsLocal[activeTable][cnt]) sawNonLocal = true;

             }

        }

    }
    
    /**
     * Encode string for send to server.
     */
    final static char[] encodeString(char[] input) {

        // Each character is XORed with the previous plain character, the first one with the input
        // length, in place, and the same array is returned. Example: "ab" gives 'a' ^ 2 = 0x63 and
        // 'b' ^ 'a' = 0x03.
        char prev = (char) input.length;

        for (int i = 0; i < input.length; i++) {


            char current = input[i];

            input[i] = (char)(current ^ prev);

            prev = current;
        }

        return input;
    }

    /**
     * Convert chars to hex.
     * "abcde"     -> 5 bytes long byte sequence
     * "0x6162636465" -> 10 bytes long hex string
     */
    final static String chars2Hex(char [] chars)
    {
        // Writes two uppercase hex digits per character from its low 8 bits, so any higher bits
        // are dropped. Example: 0x63 and 0x03 give "0x6303".
        String result = "0x";

        for (int i = 0; i < chars.length; i++)
        {
            byte half = (byte) ((chars[i] >> 4) & 0x0F);
            if (half < 10)
            {
                result += (char) ('0' + half);
            }
            else
            {
                result += (char) ('A' + (half - 10));
            }

            half = (byte) (chars[i] & 0x0F);
            if (half < 10)
            {
                result += (char) ('0' + half);
            }
            else
            {
                result += (char) ('A' + (half - 10));
            }
        }

        return result;
    }

    private String getGameName() {

        // Table 0 uses the plain game name; any other table appends its index plus one, so table 2
        // sends the name followed by "3".
        return gameName + (activeTable > 0 ? String.valueOf(activeTable + 1) : "");

    }

    private int getPositionForScore(int s) {

        // Returns the first row whose score is strictly lower, so a tie goes below the existing
        // score; -1 means the score beats no row. Example: 300 against 500, 300, 300, 0 returns 3.
        for (int i = 0; i < TABLE_COUNT; i++) {

            if (s > tableScore[activeTable][i]) {

                return i;

            }

        }

        return -1;

    }

    /**
     * vysekame z buffra tie vysledky z DB
     */
    public static Vector parse(String text, char delim) {

        // Splits on the delimiter and keeps empty fields between adjacent delimiters, but adds no
        // empty field after a trailing delimiter. Example: "a,,b" gives "a", "", "b", while "x|"
        // gives only "x"; empty text gives an empty vector.
        Vector result = new Vector();
        char[] buf = text.toCharArray();
        int lastIndex = 0;

        for (int i = 0; i < buf.length; i++) {

            if (buf[i] == delim) {

                String s = new String(buf, lastIndex, i - lastIndex);
                lastIndex = i + 1;
                result.addElement(s);

            }

        }

        if (lastIndex < buf.length) {

            String s = new String(buf, lastIndex, buf.length - lastIndex);
            result.addElement(s);

        }

        return result;

    }

    /**
     *
     * @param url
     * @return response text
     */
    private String doComm(String url, boolean acceptAll) {

        // Issues a GET and casts each byte read to a char with no charset decoding. Unless
        // acceptAll is set, only the first 5 characters are kept, although the whole body is still
        // read. Any exception returns null, and the streams are closed in the finally block.
        HttpConnection c = null;
        InputStream is = null;
        StringBuffer result = new StringBuffer();

        try {
            
            c = (HttpConnection) Connector.open(url);

            if (c == null) {

                new Exception();

            }

            c.setRequestMethod(HttpConnection.GET);
            is = c.openInputStream();

            int ch;
            
            while ((ch = is.read()) != -1) {
                
                if (result.length() < 5 || acceptAll) {

                    result.append((char) ch);

                }

            }
            
            Thread.yield();

        }
        catch (Exception e) {

            return null;

        }
        finally {
            try {
                if (is != null) {
                    is.close();
                }

                if (c != null) {
                    c.close();
                }

            } catch (IOException e) {}
        }

        return result.toString();

    }

    // ===========================================================================================
    // RMS
    // ===========================================================================================

    private int [] RMSId = null;
    
    /**
     * Record layout per row: int id, int rank, UTF name, UTF password, int score, boolean local,
     * boolean sent; after all nine rows comes one UTF string holding lastEditedName. This order
     * must match saveRMS exactly.
     */
    private void loadRMS() {
        RecordStore state = null;
        
        try {
            state = RecordStore.openRecordStore(HISCORE_STORE + activeTable, false);

            RecordEnumeration en = state.enumerateRecords(null, null, false);
            RMSId[activeTable] = en.nextRecordId();

            byte[] record = state.getRecord(RMSId[activeTable]);

            DataInputStream data = new DataInputStream(new ByteArrayInputStream(record));
            
            for (int i = 0; i < TABLE_COUNT; i++) {
                tableId[activeTable][i] = data.readInt();
                tablePos[activeTable][i] = data.readInt();
                tableName[activeTable][i] = data.readUTF();
                tablePass[activeTable][i] = data.readUTF();                
                tableScore[activeTable][i] = data.readInt();
                tableIsLocal[activeTable][i] = data.readBoolean();
                tableIsSent[activeTable][i] = data.readBoolean();
            }

            lastEditedName = data.readUTF();
            state.closeRecordStore();
        } catch (Exception e) {
            // If anything fails, for example no store yet or a short record, the current in-memory
            // table is written out, which creates the store and its record.
            saveRMS();
        } finally {
            try {
                state.closeRecordStore();
            } catch (Throwable t) {}
        }

    }
    
    /**
     * Serializes only the active table. A record id of -1 adds a new record and remembers its id;
     * any other id overwrites that record. Failures are ignored.
     */
    public void saveRMS() {
        
        RecordStore state = null;

        try {
            state = RecordStore.openRecordStore(HISCORE_STORE + activeTable, true);

            ByteArrayOutputStream array = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(array);

            for (int i = 0; i < TABLE_COUNT; i++) {
                data.writeInt(tableId[activeTable][i]);
                data.writeInt(tablePos[activeTable][i]);
                data.writeUTF(tableName[activeTable][i]);
                data.writeUTF(tablePass[activeTable][i]);                
                data.writeInt(tableScore[activeTable][i]);
                data.writeBoolean(tableIsLocal[activeTable][i]);
                data.writeBoolean(tableIsSent[activeTable][i]);
            }

            data.writeUTF(lastEditedName);

            if (RMSId[activeTable] == -1) {

                RMSId[activeTable] = state.addRecord(array.toByteArray(), 0, array.toByteArray().length);

            } else {

                state.setRecord(RMSId[activeTable], array.toByteArray(), 0, array.toByteArray().length);

            }            
            state.closeRecordStore();
        } catch (Exception ex) {

        } finally {
            try {
                state.closeRecordStore();
            } catch (Throwable t) {}
        }

    }

    
    protected void keyReleased(int keyCode) {
        
    }

    protected void pointerReleased(int x, int y) {

        y+=55;

        if (charCnt != -99) {

            // A pending letter index is typed on release as a single character through the same
            // append path as the key strip.
            chars = alphabet[charCnt];
            charOffsetIndex = 0;
            setCharToComponent(activeEdit, true);
            charCnt = -99;
            
        }

        keyReleased(Canvas.KEY_NUM1);
        keyReleased(Canvas.KEY_NUM2);
        keyReleased(Canvas.KEY_NUM3);
        keyReleased(Canvas.KEY_NUM4);
        keyReleased(Canvas.KEY_NUM5);
        keyReleased(Canvas.KEY_NUM6);
        keyReleased(Canvas.KEY_NUM7);
        keyReleased(Canvas.KEY_NUM8);
        keyReleased(Canvas.KEY_NUM9);
        keyReleased(Canvas.KEY_NUM0);
        keyReleased(fnKeyLeft);
        keyReleased(fnKeyRight);
        
    }

    protected void pointerPressed(int x, int y) {

        // On the score table, a tap above the button bar acts as up in its top half and as down in
        // its bottom half.
        if (mode == MODE_SHOW_SCORES && y < Defines.HEIGHT - DropplingsMIDlet.game.getBtnH()) {

            if (y < (Defines.HEIGHT - DropplingsMIDlet.game.getBtnH()) >> 1) {
            
                keyPressed(Canvas.KEY_NUM2);
                
            }
            else {
            
                keyPressed(Canvas.KEY_NUM8);
             
            }
            
        }

        if (mode == MODE_GET_NAME_PASS || mode==MODE_GET_NAME) {

            // In the editing modes, a tap on the key strip row acts as left at the left edge,
            // right at the right edge and fire in between, each zone being one button height wide.
            if (y > VKey.getY() && y < VKey.getY() + DropplingsMIDlet.game.getBtnH()) {

                if (x<DropplingsMIDlet.game.getBtnH()) {
                    
                    keyPressed(Canvas.KEY_NUM4);
                    
                }
                else if(x>Defines.WIDTH-DropplingsMIDlet.game.getBtnH()) {
                    
                    keyPressed(Canvas.KEY_NUM6);
                    
                }
                else {
                    
                    keyPressed(Canvas.KEY_NUM5);
                    
                }
                
            }
            
        }

        // Taps on the bottom bar become soft-key presses; the stored absolute codes match because
        // keyPressed compares with Math.abs.
        if (y>Defines.HEIGHT-DropplingsMIDlet.game.getBtnH()) {

            if (x<DropplingsMIDlet.game.leftButtonW) {
                
                keyPressed(fnKeyLeft);

            }
            else if (x>Defines.WIDTH-DropplingsMIDlet.game.rightButtonW) {

                keyPressed(fnKeyRight);

            }

        }
        
    }   
    
}
