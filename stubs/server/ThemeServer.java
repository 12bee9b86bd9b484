/*
 * Stand-in for the theme host, which can't be had here: a small static HTTP server that serves
 * the effect files and covers in stubs/server/files, whose urls assets/xqfb.json names
 * (http://localhost:8089/...). Run: java stubs/server/ThemeServer.java [port]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ThemeServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        // Resolved against the working directory, so the server must be started from the project
        // root.
        Path root = Paths.get("stubs", "server", "files").toAbsolutePath().normalize();
        // Binds to loopback only. Backlog 0 leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // Dropping the leading slash makes the path relative to root. A bare "/" resolves to
            // root itself, which is a directory and so gets 404.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            // After normalize, a path using ".." that leaves root fails startsWith and is refused.
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                // A length of -1 sends the status with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Runs on both branches so every exchange is finished.
            exchange.close();
        });
        // start returns at once. The server's threads keep the JVM running.
        server.start();
        System.out.println("Serving " + root + " on http://localhost:" + port + "/");
    }
}
