class ScoreCanvasClosure extends Thread {

    private final ScoreCanvas canvas;

    ScoreCanvasClosure(ScoreCanvas scorecanvas)
    {
        canvas = scorecanvas;
    }

    public void run()
    {
    	canvas.synchronize();
    	canvas.saveRMS();
        canvas.setMode(2);
        canvas.repaintX();
    }
}
