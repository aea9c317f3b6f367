package com.seltania.callscreen.flash;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.seltania.callscreen.flash.until.OtherUntil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared by the tests: a server on the catalog address, a tiny GIF, the theme folder, a wait. */
final class TestSupport {

    /** A 1x1 red GIF. */
    static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP8AAAAAACH5BAAAAAAALAAAAAABAAEAAAICRAEAOw==");

    static final String HOST = "http://localhost:" + port();

    private static int port() {
        try {
            return new URL(OtherUntil.URL_CATALOG).getPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Serves each path's bytes with Content-Length, and 404 for any other path. */
    static HttpServer serve(Map<String, byte[]> files) throws IOException {
        return serve(files, true);
    }

    /** As above; without withLength the bodies are sent chunked, with no Content-Length. */
    static HttpServer serve(Map<String, byte[]> files, boolean withLength) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port()), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, withLength ? body.length : 0);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    static File themeDir() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.seltania.callscreen.flash/.theme");
    }

    static File putGif(String name) throws IOException {
        File file = new File(themeDir(), name + ".gif");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), GIF);
        return file;
    }

    /** Runs the main looper, letting other threads work, until done holds or 10 s pass. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
