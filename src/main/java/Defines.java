/**
 * Screen size: MainCanvas sets it from the canvas, the layout code reads it.
 */
public class Defines {
    public static int WIDTH;
    public static int HEIGHT;
}
