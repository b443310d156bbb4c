/*
 * Stand-in for the game's world score server, which is not to be had: a small HTTP server on
 * 127.0.0.1 that keeps the submitted entries in memory. A POST body "COUNTRY SCORE" adds an entry;
 * every answer is the table, best first, one "COUNTRY SCORE" a line.
 * Run: java stubs/ScoreServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ScoreServer {

    record Entry(String country, int score) {}

    private static final List<Entry> table = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ScoreServer::answer);
        server.start();
        System.out.println("Score table on 127.0.0.1:" + port);
    }

    private static synchronized void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String line = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            int space = line.lastIndexOf(' ');
            try {
                table.add(new Entry(line.substring(0, space), Integer.parseInt(line.substring(space + 1))));
                // A stable sort: equal scores keep the order they came in.
                table.sort(Comparator.comparingInt(Entry::score).reversed());
            } catch (RuntimeException e) {
                status = 400;
            }
        }
        StringBuilder text = new StringBuilder();
        for (Entry entry : table) {
            text.append(entry.country()).append(' ').append(entry.score()).append('\n');
        }
        byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
