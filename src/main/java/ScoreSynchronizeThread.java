/**
 * Calls synchronize and then saveRMS on the canvas, switches it to the score table mode and
 * repaints it.
 */
class ScoreSynchronizeThread extends Thread {

    private final ScoreCanvas canvas;

    ScoreSynchronizeThread(ScoreCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void run()
    {
    	canvas.synchronize();
    	canvas.saveRMS();
        canvas.setMode(ScoreCanvas.MODE_SHOW_SCORES);
        canvas.repaintX();
    }
}
