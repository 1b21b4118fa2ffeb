/*
 * Callbacks through which a ScoreCanvas delegates painting its background, borders and soft
 * buttons, reports border sizes for layout, and learns that it is being hidden.
 */
import javax.microedition.lcdui.Graphics;

public interface ScoreCanvasRendererInterface
{
    public void paintScoreBackground(Graphics g, ScoreCanvas canvas);

    public int getBorderEditSize();

    public int getBorderScoreItemSize();

    public void paintBorderEdit(Graphics g, int x, int y, int w, int h, ScoreCanvas canvas);

    public void paintBorderScoreItem(Graphics g, int x, int y, int w, int h, int index, boolean local, boolean selected, ScoreCanvas canvas);

    public void hideScoreCanvas();

    public void paintLeftButton(Graphics g, String text, ScoreCanvas canvas);

    public void paintRightButton(Graphics g, String text, ScoreCanvas canvas);
}
