/*
 * Stand-in for the POW online score server, a game's server that can't be had here.
 * It answers the four commands that ScoreCanvas sends (valid, add, synchronize, getpos)
 * from what it was sent, and keeps accounts and scores in memory while it runs.
 * Start it before the game: java stubs/ScoreServer.java 8080 (listens on localhost only).
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
    private static final String OK = "ss:OK", NO = "ss:NO", ER = "ss:ER";

    /** A stored score: its id, the player's name, the game and the points. */
    private static class Score {
        final int id;
        final String name, game;
        final int points;

        Score(int id, String name, String game, int points) {
            this.id = id;
            this.name = name;
            this.game = game;
            this.points = points;
        }
    }

    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<>();
    private final List<Score> scores = new ArrayList<>();

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String text = query != null && query.startsWith("a=") ? decode(query.substring(2)) : null;
            byte[] body = (text == null ? ER : answer(text)).getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Undoes ScoreCanvas.chars2Hex and ScoreCanvas.encodeString; null for what isn't such a text. */
    static String decode(String hex) {
        if (!hex.startsWith("0x") || hex.length() % 2 != 0)
            return null;
        char[] text = new char[(hex.length() - 2) / 2];
        char prev = (char) text.length;
        for (int i = 0; i < text.length; i++) {
            int b;
            try {
                b = Integer.parseInt(hex.substring(2 + i * 2, 4 + i * 2), 16);
            } catch (NumberFormatException e) {
                return null;
            }
            text[i] = (char) ((b ^ prev) & 0xFF);
            prev = text[i];
        }
        return new String(text);
    }

    synchronized String answer(String text) {
        String[] f = text.split(",", -1);
        switch (f[0]) {
            case "valid":
                return f.length == 3 && authorized(f[1], f[2]) ? OK : NO;
            case "add":
                int points;
                try {
                    points = Integer.parseInt(f[4]);
                } catch (RuntimeException e) {
                    return ER;
                }
                if (!authorized(f[1], f[2]))
                    return NO;
                Score score = new Score(scores.size() + 1, f[1], f[3], points);
                scores.add(score);
                return OK + score.id;
            case "synchronize":
                if (f.length != 4)
                    return ER;
                StringBuilder table = new StringBuilder();
                for (Score s : ranking(f[3]))
                    table.append(table.length() == 0 ? "" : "|").append(s.id).append(',').append(s.name).append(',').append(s.points);
                return OK + table;
            case "getpos":
                StringBuilder places = new StringBuilder();
                for (int i = 1; i < f.length; i++) {
                    int place = 0;
                    for (Score s : scores)
                        if (String.valueOf(s.id).equals(f[i]))
                            place = ranking(s.game).indexOf(s) + 1;
                    places.append(i == 1 ? "" : ",").append(place);
                }
                return OK + places;
            default:
                return ER;
        }
    }

    /** A name not seen before is taken on with the password it brings. */
    private boolean authorized(String name, String password) {
        String known = passwords.putIfAbsent(name, password);
        return known == null || known.equals(password);
    }

    /** The game's scores, best first; of equal ones, the earlier first. */
    private List<Score> ranking(String game) {
        List<Score> result = new ArrayList<>();
        for (Score s : scores)
            if (s.game.equals(game))
                result.add(s);
        result.sort((a, b) -> a.points != b.points ? b.points - a.points : a.id - b.id);
        return result;
    }

    public static void main(String[] args) throws IOException {
        ScoreServer server = new ScoreServer(Integer.parseInt(args[0]));
        System.out.println("Score server stand-in on http://localhost:" + server.port() + "/scoreservice.php?a=");
    }
}
