/*
 * Stand-in for the web high score server at www.highscores.example, which can't be had: a small
 * HTTP server that keeps the uploaded scores in memory. Start it with a port as its argument; the
 * game reaches it through the JVM settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 *   /hiscores/upload2.php?game=G&name=N&score=S&...  stores the entry, answers with its rank
 *   /hiscores/download2.php?game=G                   answers "name\nscore\n...", best first
 * Each answer's text stands between `enter">` and `</p>`, where the game cuts it out.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HighScoreServer {
    private static class Entry {
        final String name;
        final int score;

        Entry(String name, int score) {
            this.name = name;
            this.score = score;
        }
    }

    // Entries of each game, in the order they were uploaded. The server's one thread serves all
    // requests, so no locking is needed.
    private final Map<String, List<Entry>> games = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    static HttpServer start(int port) throws IOException {
        HighScoreServer scores = new HighScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/hiscores/upload2.php", ex -> answer(ex, scores.upload(query(ex))));
        server.createContext("/hiscores/download2.php", ex -> answer(ex, scores.download(query(ex))));
        server.start();
        return server;
    }

    private List<Entry> entries(String game) {
        return games.computeIfAbsent(game, g -> new ArrayList<>());
    }

    /** Stores the entry and tells its rank: one more than the number of higher scores stored. */
    private String upload(Map<String, String> q) {
        List<Entry> list = entries(q.get("game"));
        Entry entry = new Entry(q.get("name"), Integer.parseInt(q.get("score")));
        int rank = 1;
        for (Entry other : list) {
            if (other.score > entry.score) {
                rank++;
            }
        }
        list.add(entry);
        return entry.name + " " + entry.score + ": rank " + rank + " of " + list.size();
    }

    /** The game's entries, best first; equal scores in upload order. */
    private String download(Map<String, String> q) {
        List<Entry> sorted = new ArrayList<>(entries(q.get("game")));
        sorted.sort((a, b) -> b.score - a.score);
        StringBuilder text = new StringBuilder();
        for (Entry entry : sorted) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(entry.name).append('\n').append(entry.score);
        }
        return text.toString();
    }

    /** The query's parameters; the game sends spaces as '+'. */
    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), pair.substring(eq + 1).replace('+', ' '));
                }
            }
        }
        return q;
    }

    private static void answer(HttpExchange ex, String text) throws IOException {
        byte[] body = ("<html><body><p align=\"center\">" + text + "</p></body></html>").getBytes("ISO-8859-1");
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
