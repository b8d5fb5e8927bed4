/*
 * Stand-in for the game's score server, for trying the game on this machine: not the real server.
 * It keeps names with their passwords and the scores sent, in memory only, and prints each score
 * it takes. Start: java stubs/ScoreServer.java 8080
 *
 * GET /login?name=N&password=P answers 0 where N and P belong together (a new name is taken with
 * its password) and -1 for a known name with another password. GET /score?name=N&password=P&score=S
 * does the same check and, on 0, keeps the score.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    private static final Map<String, String> passwords = new HashMap<>();
    private static final List<String> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", exchange -> answer(exchange, login(query(exchange))));
        server.createContext("/score", exchange -> {
            Map<String, String> query = query(exchange);
            int r = login(query);
            if (r == 0) {
                synchronized (scores) {
                    scores.add(query.get("name") + " " + query.get("score"));
                }
                System.out.println("score " + query.get("name") + " " + query.get("score"));
            }
            answer(exchange, r);
        });
        server.start();
        System.out.println("score server on port " + port);
    }

    private static int login(Map<String, String> query) {
        synchronized (passwords) {
            String known = passwords.putIfAbsent(query.get("name"), query.get("password"));
            return known == null || known.equals(query.get("password")) ? 0 : -1;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> result = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return result;
    }

    private static void answer(HttpExchange exchange, int r) throws IOException {
        byte[] body = String.valueOf(r).getBytes(StandardCharsets.US_ASCII);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
