package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the page that publishes the cape list and for the players' realtime database:
 * HTTP on loopback. GET of any file in the folder (query strings ignored); /players/UUID.json:
 * GET gives the stored JSON value or null, PUT stores the body as sent, DELETE removes it.
 * Usage: CapesServer PORT FOLDER (port 0 takes a free one).
 */
public class CapesServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Capes server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, Path folder) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        Map<String, String> players = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[0];
            int status = 200;
            if (path.startsWith("/players/") && path.endsWith(".json")) {
                String player = path.substring("/players/".length(), path.length() - ".json".length());
                switch (exchange.getRequestMethod()) {
                    case "PUT" -> players.put(player, new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                    case "DELETE" -> players.remove(player);
                }
                body = players.getOrDefault(player, "null").getBytes(UTF_8);
            } else {
                Path file = root.resolve(path.substring(1)).normalize();
                if (file.startsWith(root) && Files.isRegularFile(file)) body = Files.readAllBytes(file);
                else status = 404;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
