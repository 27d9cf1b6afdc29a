package com.velbevan.httpmanagerv2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * A one-route HTTP exchange on 127.0.0.1 for the tests: answers every request with the set
 * status, headers and body, and keeps what it received.
 */
class LocalHttp {
    static class Received {
        String path;
        String action;
        String version;
        String body;
    }

    /**
     * Filled on the server's handler threads and read by the test thread, so a copy-on-write list
     * is used.
     */
    final List<Received> received = new CopyOnWriteArrayList<>();
    volatile int status = 200;
    volatile byte[] reply = "{}".getBytes(StandardCharsets.UTF_8);
    volatile String contentEncoding;
    private final HttpServer server;

    LocalHttp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Received r = new Received();
            r.path = exchange.getRequestURI().getPath();
            r.action = exchange.getRequestHeaders().getFirst("action");
            r.version = exchange.getRequestHeaders().getFirst("version");
            r.body = readAll(exchange.getRequestBody());
            received.add(r);
            if (contentEncoding != null) {
                exchange.getResponseHeaders().add("Content-Encoding", contentEncoding);
            }
            byte[] bytes = reply;
            // With HttpServer a length of 0 would mean a chunked body, so an empty reply is sent
            // as -1, meaning no body at all.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }

    /** A loopback URL on which nothing listens. */
    static String closedUrl() throws Exception {
        int port;
        // Binding to port 0 takes a free port, which is released again on leaving the block, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        return "http://127.0.0.1:" + port + "/do";
    }

    /** Waits for work of other threads, running what they post to the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails after 10 seconds; the looper is idled once before the first check so
        // already-posted work can satisfy done without any sleep.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
