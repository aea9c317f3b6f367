// Stand-in for the theme catalog server, which cannot be had here: serves the files in
// stubs/catalog/files (catalog.json, the themes' GIFs and thumbs) on localhost:8765, the catalog
// address that OtherUntil names. Run from the project root: java stubs/catalog/CatalogServer.java
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class CatalogServer {

    public static void main(String[] args) throws Exception {
        Path root = Paths.get(args.length > 0 ? args[0] : "stubs/catalog/files").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                // The length goes out as Content-Length, which DownloadGif divides by.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Catalog on http://localhost:8765/catalog.json from " + root);
    }
}
