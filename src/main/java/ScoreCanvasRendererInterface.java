import javax.microedition.lcdui.Graphics;

public interface ScoreCanvasRendererInterface
{
    public void paintScoreBackground(Graphics g, ScoreCanvas scorecanvas);

    public int getBorderEditSize();

    public int getBorderScoreItemSize();

    public void paintBorderEdit(Graphics g, int x, int y, int w, int h, ScoreCanvas scorecanvas);

    public void paintBorderScoreItem(Graphics g, int x, int y, int w, int h, int i, boolean flag, boolean flag1, ScoreCanvas scorecanvas);

    public void hideScoreCanvas();

    public void paintLeftButton(Graphics g, String s, ScoreCanvas scorecanvas);

    public void paintRightButton(Graphics g, String s, ScoreCanvas scorecanvas);
}
