/*
 * Breaks a string into lines that fit a pixel width using the game's bitmap font, then draws a run
 * of those lines into a box. preprocessText appends two trailing entries, the widest line width
 * and the total height, both as strings, and drawLineSeparatedText skips the final two entries, so
 * it expects a vector built by preprocessText. iLineSpacing is read by both, so the height
 * reported matches the drawn spacing only if it is not changed in between.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Word-wrapped text drawn with the game's bitmap font.
 * preprocessText gives the lines, then two more elements: the width of the
 * widest line and the height of the whole text.
 */
public class CFont {
    private static final int KDefLineSpacing = 2;

    public boolean bCentering;
    public int iLineSpacing = KDefLineSpacing;
    private Font iFont;

    public void reset() {
        iLineSpacing = KDefLineSpacing;
        iFont = null;
    }

    public void setFont(Font aFont) {
        iFont = aFont;
    }

    public Vector preprocessText(String aText, int aWidth) {
        BmpFont font = DropplingsMIDlet.game.bmpFont;
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int maxWidth = 0;
        int pos = 0;
        while (pos < aText.length()) {
            int end = aText.indexOf(' ', pos);
            if (end < 0)
                end = aText.length();
            String word = aText.substring(pos, end);
            pos = end + 1;
            // Consecutive, leading or trailing spaces produce empty words, which are skipped so no
            // blank gaps are added.
            if (word.length() == 0)
                continue;
            // A line is flushed only when it already holds a word, so a single word wider than
            // aWidth still gets its own line and is never split.
            if (line.length() > 0 && font.GetTextWidth(line + " " + word) > aWidth) {
                maxWidth = Math.max(maxWidth, font.GetTextWidth(line.toString()));
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0)
                line.append(' ');
            line.append(word);
        }
        if (line.length() > 0) {
            maxWidth = Math.max(maxWidth, font.GetTextWidth(line.toString()));
            lines.addElement(line.toString());
        }
        // Spacing is counted after every line, including the last: 3 lines, font height 10,
        // spacing 2 give 3 * 12 = 36.
        int height = lines.size() * (font.getHeight() + iLineSpacing);
        lines.addElement(String.valueOf(maxWidth));
        lines.addElement(String.valueOf(height));
        return lines;
    }

    public void drawLineSeparatedText(Vector aLines, int aFirst, int aX, int aY, int aWidth, int aHeight, Graphics aG) {
        BmpFont font = DropplingsMIDlet.game.bmpFont;
        if (iFont != null)
            aG.setFont(iFont);
        int y = aY;
        // Stops before the two trailing entries, or once y reaches aY + aHeight, so a line
        // starting just inside the box may extend below it.
        for (int i = aFirst; i < aLines.size() - 2 && y < aY + aHeight; i++) {
            String line = (String) aLines.elementAt(i);
            // With aWidth 100 and a 60-pixel line, centering gives x = aX + 20.
            int x = bCentering ? aX + ((aWidth - font.GetTextWidth(line)) >> 1) : aX;
            font.DrawText(aG, x, y, line);
            y += font.getHeight() + iLineSpacing;
        }
    }
}
