/*
 * Starts the game and switches the display between the main canvas and a lazily built score
 * canvas. The constructor stores the instance in a static field, creates a SoundManager and loads
 * a six-entry playlist, so the SND_ indices must follow the order of GAME_SOUND_FILES. startApp
 * builds MainCanvas only once and later just calls showNotify on it. startScoreCanvas sizes
 * ScoreCanvas from the screen, and hideScoreCanvas returns to the game and drops it. The paint
 * callbacks let ScoreCanvas draw using the game's background, table and buttons.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class DropplingsMIDlet extends MIDlet implements ScoreCanvasRendererInterface {

	/**
	 * The key codes are negative; ScoreCanvas receives their absolute values, 6 and 7.
	 */
	static int FN_KEY_LEFT = -6;
	static int FN_KEY_RIGHT = -7;

	private static final String[] GAME_SOUND_FILES = { "/menu1.mid", "/win1.mid", "/lost1.mid", "/countdown1.mid",
			"/countdown-end1.mid", "/death1.wav" };

	/**
	 * Indices shared by the three sound arrays; for example SND_DEATH 5 selects "/death1.wav" with
	 * type 1 and flags 5.
	 */
	public static final int SND_MENU = 0;
	public static final int SND_WIN = 1;
	public static final int SND_LOST = 2;
	public static final int SND_COUNTDOWN = 3;
	public static final int SND_COUNTDOWN_END = 4;
	public static final int SND_DEATH = 5;

	public static int BG_C = 15988160;
	public static int LINE_C = 6435840;
	public static int FONT_C = 16777215;

	// sound type per entry of GAME_SOUND_FILES
	private static final byte[] GAME_SOUND_TYPES = { 0, 0, 0, 0, 0, 1 };

	// playback flags per entry of GAME_SOUND_FILES
	private static final byte[] GAME_SOUND_FLAGS = { 4, 4, 4, 4, 4, 5 };

	public static DropplingsMIDlet singleton;

	static MainCanvas game = null;

	public static SoundManager soundManager = null;

	public static ScoreCanvas scoreCanvas = null;

	public static final String POW_GAME_NAME = "dropplings";

	public static Font defaultFont;

	public DropplingsMIDlet() {
		singleton = this;
		soundManager = new SoundManager(1);
		soundManager.LoadPlayList(GAME_SOUND_FILES, GAME_SOUND_TYPES, GAME_SOUND_FLAGS);

		defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	}

	public void startApp() {
		if (game == null) {
			game = new MainCanvas();
			// POW is true only if the POW property is exactly "true"; a missing property gives
			// null and so false.
			game.POW = "true".equals(getAppProperty("POW"));
		} else {
			// On resume the existing canvas is kept, and showNotify pairs with the hideNotify call
			// in pauseApp.
			game.showNotify();
		}
		Display.getDisplay(getInstance()).setCurrent(game);
	}

	public static DropplingsMIDlet getInstance() {
		return singleton;
	}

	public void pauseApp() {
		game.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
	}

	public void requestLink(String link) {
		try {
			platformRequest(link);
		} catch (Exception e) {
		}
	}

	static void quitApp() {
		singleton.destroyApp(true);
		singleton.notifyDestroyed();
		// Music is stopped only when the game's music flag is set.
		if (game.music)
			soundManager.Stop();
	}

	public void startScoreCanvas(boolean run) {
		game.translate = 0;
		if (scoreCanvas == null) {
			int spacing = 10;
			int border = 10;
			// Worked example with HEIGHT 320 and a font height of 10: menuH is 160, startY is
			// 320-160-20=140, then (140-20)/2=60.
			int menuH = Defines.HEIGHT / 2;
			int startY = Defines.HEIGHT - menuH - border * 2;
			startY = (startY - game.bmpFont.getHeight() * 2) / 2;
			int len = Defines.WIDTH - (border << 1);
			int textXOffset = 28;

			// small screens
			if (Defines.WIDTH == 128) {
				spacing = 5;
				border = 0;
				menuH = Defines.HEIGHT - game.bmpFont.getHeight() * 2;
				startY = 0;
				len = Defines.WIDTH;
				textXOffset = 0;
			}
			// The box is inset by border+spacing on each side; with WIDTH 240, len is 220, x is 20
			// and the width is 200.
			scoreCanvas = new ScoreCanvas(POW_GAME_NAME, this, defaultFont, Math.abs(FN_KEY_LEFT),
					Math.abs(FN_KEY_RIGHT), 5, border + spacing, startY + spacing, len - (spacing << 1),
					menuH - (spacing << 1), Defines.WIDTH, Defines.HEIGHT);
			scoreCanvas.setNameTextX(textXOffset + 9);
			scoreCanvas.setNameTextY(scoreCanvas.editNameTextY);
			scoreCanvas.setPassTextX(textXOffset + 9);
			// Places the password text below the name box, skipping two edge borders of 3, one
			// font height and 2 pixels.
			scoreCanvas.setPassTextY(
					scoreCanvas.editNameBoxY + getBorderEditSize() * 2 + game.fontSN.getHeight() + 1 + 1);
			scoreCanvas.editNameColor = FONT_C;
			scoreCanvas.editPassColor = FONT_C;
		}
		game.repaint();
		Display.getDisplay(singleton).setCurrent(scoreCanvas);
		scoreCanvas.repaintX();
	}

	public void hideScoreCanvas() {
		singleton.game.mode = 4;
		game.lastRun = System.currentTimeMillis();
		game.runLen = System.currentTimeMillis();
		Display.getDisplay(singleton).setCurrent(game);
		stopScoreCanvas();
	}

	public void stopScoreCanvas() {
		// Clearing the reference makes the next startScoreCanvas rebuild the canvas and its
		// layout.
		scoreCanvas = null;
		System.gc();
	}

	public int getBorderEditSize() {
		return 3;
	}

	public int getBorderScoreItemSize() {
		return 3;
	}

	public void paintScoreBackground(Graphics g, ScoreCanvas canvas) {
		g.setClip(0, 0, Defines.WIDTH, Defines.HEIGHT);

		// -- paint menu BG
		singleton.game.paintBackground(g);
		// Repeats the border, menuH and startY computation in startScoreCanvas, so the table lines
		// up with the score box.
		int border = 10;
		int menuH = Defines.HEIGHT / 2;
		int startY = Defines.HEIGHT - menuH - border * 2;
		startY = (startY - game.bmpFont.getHeight() * 2) / 2;
		int borderTable = border;

		// small screens
		if (Defines.WIDTH == 128) {
			border = 0;
			menuH = Defines.HEIGHT - game.bmpFont.getHeight() * 2;
			startY = 0;
			borderTable = 0;
		}
		// paint the table.
		if (scoreCanvas.mode == ScoreCanvas.MODE_SHOW_SCORES)
			game.paintTable(border, startY, Defines.WIDTH - (borderTable << 1), menuH, false, g);
	}

	public void paintRightButton(Graphics g, String text, ScoreCanvas canvas) {
		game.paintButton(text, false, g);
	}

	public void paintLeftButton(Graphics g, String text, ScoreCanvas canvas) {
		game.paintButton(text, true, g);
	}

	public void paintBorderEdit(Graphics g, int tx, int ty, int tw, int th, ScoreCanvas canvas) {
		// paint the borders ( outside )
		g.setColor(0x0);
		// The black fill sits one pixel inside the outline drawn below, and both stop short of the
		// right edge.
		g.fillRect(tx + 1, ty + 2, tw - 16, th - 3);
		g.setColor(LINE_C);
		g.drawRect(tx, ty + 1, tw - 15, th - 2);
		g.setColor(FONT_C);
	}

	public void paintBorderScoreItem(Graphics g, int tx, int ty, int tw, int th, int index, boolean local, boolean selected,
			ScoreCanvas canvas) {
		if (selected) {
			g.setColor(BG_C);
			g.fillRect(tx + 1, ty + 2, tw - 1, th - 4);
		}

		// Leaves the color black for a selected item drawn on its BG_C highlight, and BG_C
		// otherwise.
		if (selected)
			g.setColor(0x0);
		else
			g.setColor(BG_C);
	}
}
