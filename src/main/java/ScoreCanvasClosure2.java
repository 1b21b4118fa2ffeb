class ScoreCanvasClosure2 extends Thread {

    private final ScoreCanvas canvas;

    ScoreCanvasClosure2(ScoreCanvas scorecanvas)
    {
        canvas = scorecanvas;
    }

    public void run()
    {
    	canvas.setMode(3);
    	int res = canvas.verify(canvas.name.toString(), canvas.pass.toString());
        if(res == 0) {
        	canvas.setMode(5);
        	canvas.tableName[canvas.activeTable][canvas.activeItem] = canvas.name.toString();
        	canvas.tablePass[canvas.activeTable][canvas.activeItem] = canvas.pass.toString();
        	res = canvas.send(canvas.activeItem);
        	if(res == 0) {
        		canvas.tableIsSent[canvas.activeTable][canvas.activeItem] = true;
        	}
        	canvas.saveRMS();
        	if(res == 0) {
        		canvas.setMode(2);
        	}
        }
        if(res > 0)
        	canvas.setMode(7);
        else if(res < 0)
        	canvas.setMode(6);
        canvas.repaintX();
    }
}
