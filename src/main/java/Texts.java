/*
 * Loads KEY=TEXT pairs from a UTF-8 resource into a table in the constructor; getHashedString then
 * looks keys up and returns null for keys not loaded.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The game's texts, read once from /texts.txt: a line KEY=TEXT for each key.
 */
public class Texts {
    private Hashtable texts = new Hashtable();

    public Texts() {
        try {
            InputStream is = getClass().getResourceAsStream("/texts.txt");
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            StringBuffer line = new StringBuffer();
            int ch;
            do {
                ch = reader.read();
                // End of stream also ends a line, so a last line without a newline is still
                // stored.
                if (ch == '\n' || ch == -1) {
                    String s = line.toString();
                    int eq = s.indexOf('=');
                    // Lines without '=' or starting with '=' are dropped, and a repeated key keeps
                    // its later value.
                    if (eq > 0)
                        texts.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
                    line.setLength(0);
                }
                else if (ch != '\r')
                    line.append((char) ch);
            } while (ch != -1);
            reader.close();
        } catch (Exception e) {
            MainCanvas.trace("texts not loaded: " + e);
        }
    }

    public String getHashedString(String key) {
        return (String) texts.get(key);
    }
}
