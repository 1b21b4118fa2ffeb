import javax.microedition.lcdui.Graphics;

public class VKey {
    static char[] chars = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S',
    'T','U','V','W','X','Y','Z'};

    private static int iPosY = 0;
    
    private static int maxW = 0;
    
    private static int actualChar = 0;

    public static StringBuffer sb = new StringBuffer();

    public static void initVkey(){
        for(int i = 0; i < chars.length;i++){
            if(X.game.bmpFont.GetTextWidth(chars[i]+" ") > maxW){
                maxW = X.game.bmpFont.GetTextWidth(chars[i]+" ");
            }
        }
    }

    public static void setPosition(int y) {
        iPosY = y;
    }

    public static int getY(){
        return iPosY;
    }

    public static String getString(){
        sb.setLength(0);
        return sb.append(chars[actualChar]).toString();
    }
    
    public static void paint(Graphics g){
        System.out.println("actual char "+actualChar);
        g.setClip(0,0,Defines.WIDTH,Defines.HEIGHT);
        X.game.paintTable(X.game.getBtnH(),iPosY,Defines.WIDTH-(X.game.getBtnH() << 1),X.game.getBtnH(),false,g);
        g.setColor(X.FONT_C);
        g.fillRect((Defines.WIDTH-maxW) >> 1,iPosY + (X.game.getBtnH() >> 2),maxW,X.game.getBtnH() >> 1);

        g.setClip(X.game.getBtnH()+X.game.sprTabulka.getWidth(),0,Defines.WIDTH-(X.game.getBtnH()+X.game.sprTabulka.getWidth())*2,Defines.HEIGHT);
        // each letter is drawn three times so the strip wraps around on both sides
        for(int index = 0; index < chars.length; index++) {
            X.game.bmpFont.DrawText(g, -maxW*actualChar + maxW*index + (Defines.WIDTH>>1) - (maxW>>2), iPosY+(X.game.getBtnH()>>2), ""+chars[index]+"");
            
            X.game.bmpFont.DrawText(g, -maxW*actualChar + maxW*(index+chars.length) + (Defines.WIDTH>>1) - (maxW>>2), iPosY+(X.game.getBtnH()>>2), ""+chars[index]+"");
            
            X.game.bmpFont.DrawText(g, -maxW*actualChar + maxW*(index-chars.length) + (Defines.WIDTH>>1) - (maxW>>2), iPosY+(X.game.getBtnH()>>2), ""+chars[index]+"");
        }
        
        g.setClip(0,0,Defines.WIDTH,Defines.HEIGHT);
        X.game.paintTable(0,iPosY,X.game.getBtnH(),X.game.getBtnH(),false,g);
        X.game.paintTable(Defines.WIDTH-X.game.getBtnH(),iPosY,X.game.getBtnH(),X.game.getBtnH(),false,g);
        X.game.bmpFont.DrawText(g,(X.game.getBtnH() - X.game.bmpFont.GetTextWidth("<"))>>1, iPosY+(X.game.getBtnH()>>2), "<");
        X.game.bmpFont.DrawText(g, Defines.WIDTH-X.game.getBtnH() + ((X.game.getBtnH() - X.game.bmpFont.GetTextWidth("<"))>>1), iPosY+(X.game.getBtnH()>>2), ">");
    }

    public static void moveLeft() {
        if(actualChar < chars.length-1){
            actualChar++;
        }else {
            actualChar = 0;
        }
    }

    public static void moveRight() {
        if(actualChar > 0){
           actualChar--;
        }else {
           actualChar = chars.length-1;
        }
    }
}
