/**
 * Runs account verification and score upload off the UI thread against a shared ScoreCanvas. A
 * verify result of 0 leads to storing the name and password, sending, marking the entry sent and
 * saving; a positive result shows a wrong-password mode and a negative one a connection error. The
 * canvas is repainted at the end.
 */
class ScoreSendThread extends Thread {

    private final ScoreCanvas canvas;

    ScoreSendThread(ScoreCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void run()
    {
    	canvas.setMode(ScoreCanvas.MODE_VERIFY_ACCOUNT);
    	int res = canvas.verify(canvas.name.toString(), canvas.pass.toString());
        if(res == 0) {
        	canvas.setMode(ScoreCanvas.MODE_SENDING_SCORE);
        	canvas.tableName[canvas.activeTable][canvas.activeItem] = canvas.name.toString();
        	canvas.tablePass[canvas.activeTable][canvas.activeItem] = canvas.pass.toString();
        	res = canvas.send(canvas.activeItem);
        	if(res == 0) {
        		canvas.tableIsSent[canvas.activeTable][canvas.activeItem] = true;
        	}
        	canvas.saveRMS();
        	if(res == 0) {
        		canvas.setMode(ScoreCanvas.MODE_SHOW_SCORES);
        	}
        }
        if(res > 0)
        	canvas.setMode(ScoreCanvas.MODE_WRONG_PASS);
        else if(res < 0)
        	canvas.setMode(ScoreCanvas.MODE_ERROR_CONNECT);
        canvas.repaintX();
    }
}
