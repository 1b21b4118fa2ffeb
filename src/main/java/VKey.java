/*
 * Draws and moves a horizontal letter picker for the letters A to Z, centred on the current letter
 * inside a band at iPosY. initVkey measures the widest letter cell once, and paint uses that width
 * as a fixed step so each letter sits in an equal slot. moveLeft and moveRight step the selected
 * index with wrap-around, and getString returns the selected letter.
 */
import javax.microedition.lcdui.Graphics;

public class VKey {
    static char[] chars = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S',
    'T','U','V','W','X','Y','Z'};

    private static int iPosY = 0;
    
    /**
     * Widest letter followed by a space, in pixels; it stays 0 until initVkey runs, so call that
     * first.
     */
    private static int maxW = 0;
    
    private static int actualChar = 0;

    public static StringBuffer sb = new StringBuffer();

    /**
     * Reads the game's bitmap font, so it must run after that font exists.
     */
    public static void initVkey(){
        for(int i = 0; i < chars.length;i++){
            if(DropplingsMIDlet.game.bmpFont.GetTextWidth(chars[i]+" ") > maxW){
                maxW = DropplingsMIDlet.game.bmpFont.GetTextWidth(chars[i]+" ");
            }
        }
    }

    public static void setPosition(int y) {
        iPosY = y;
    }

    public static int getY(){
        return iPosY;
    }

    /**
     * Reuses one shared buffer, so calls must not overlap across threads.
     */
    public static String getString(){
        sb.setLength(0);
        return sb.append(chars[actualChar]).toString();
    }
    
    public static void paint(Graphics g){
        System.out.println("actual char "+actualChar);
        g.setClip(0,0,Defines.WIDTH,Defines.HEIGHT);
        DropplingsMIDlet.game.paintTable(DropplingsMIDlet.game.getBtnH(),iPosY,Defines.WIDTH-(DropplingsMIDlet.game.getBtnH() << 1),DropplingsMIDlet.game.getBtnH(),false,g);
        g.setColor(DropplingsMIDlet.FONT_C);
        // Highlight box of width maxW, centred horizontally, covering the middle half of the
        // button-height band.
        g.fillRect((Defines.WIDTH-maxW) >> 1,iPosY + (DropplingsMIDlet.game.getBtnH() >> 2),maxW,DropplingsMIDlet.game.getBtnH() >> 1);

        // Clips to the strip between the two arrow cells, so letters scrolled past either side are
        // hidden.
        g.setClip(DropplingsMIDlet.game.getBtnH()+DropplingsMIDlet.game.sprTabulka.getWidth(),0,Defines.WIDTH-(DropplingsMIDlet.game.getBtnH()+DropplingsMIDlet.game.sprTabulka.getWidth())*2,Defines.HEIGHT);
        // each letter is drawn three times so the strip wraps around on both sides
        for(int index = 0; index < chars.length; index++) {
            // Letter index lands (index - actualChar) steps of maxW from the centre, so actualChar
            // itself sits in the highlight.
            DropplingsMIDlet.game.bmpFont.DrawText(g, -maxW*actualChar + maxW*index + (Defines.WIDTH>>1) - (maxW>>2), iPosY+(DropplingsMIDlet.game.getBtnH()>>2), ""+chars[index]+"");
            
            // Copies shifted by 26 steps on either side fill the ends; with actualChar 0, 'Z' from
            // the left copy appears one step left of the centre.
            DropplingsMIDlet.game.bmpFont.DrawText(g, -maxW*actualChar + maxW*(index+chars.length) + (Defines.WIDTH>>1) - (maxW>>2), iPosY+(DropplingsMIDlet.game.getBtnH()>>2), ""+chars[index]+"");
            
            DropplingsMIDlet.game.bmpFont.DrawText(g, -maxW*actualChar + maxW*(index-chars.length) + (Defines.WIDTH>>1) - (maxW>>2), iPosY+(DropplingsMIDlet.game.getBtnH()>>2), ""+chars[index]+"");
        }
        
        // Clip is reset so the arrow cells at both ends can be painted over the strip.
        g.setClip(0,0,Defines.WIDTH,Defines.HEIGHT);
        DropplingsMIDlet.game.paintTable(0,iPosY,DropplingsMIDlet.game.getBtnH(),DropplingsMIDlet.game.getBtnH(),false,g);
        DropplingsMIDlet.game.paintTable(Defines.WIDTH-DropplingsMIDlet.game.getBtnH(),iPosY,DropplingsMIDlet.game.getBtnH(),DropplingsMIDlet.game.getBtnH(),false,g);
        DropplingsMIDlet.game.bmpFont.DrawText(g,(DropplingsMIDlet.game.getBtnH() - DropplingsMIDlet.game.bmpFont.GetTextWidth("<"))>>1, iPosY+(DropplingsMIDlet.game.getBtnH()>>2), "<");
        DropplingsMIDlet.game.bmpFont.DrawText(g, Defines.WIDTH-DropplingsMIDlet.game.getBtnH() + ((DropplingsMIDlet.game.getBtnH() - DropplingsMIDlet.game.bmpFont.GetTextWidth("<"))>>1), iPosY+(DropplingsMIDlet.game.getBtnH()>>2), ">");
    }

    /**
     * Increments the index, wrapping from 25 to 0, so the letters shift one step left.
     */
    public static void moveLeft() {
        if(actualChar < chars.length-1){
            actualChar++;
        }else {
            actualChar = 0;
        }
    }

    /**
     * Decrements the index, wrapping from 0 to 25, so the letters shift one step right.
     */
    public static void moveRight() {
        if(actualChar > 0){
           actualChar--;
        }else {
           actualChar = chars.length-1;
        }
    }
}
