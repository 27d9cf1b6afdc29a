// Stand-in for the app's servers (the JSON API at /do with its uploads, the file host, the pages
// that appConfig links to, and the mall server): an in-memory replacement on a loopback port,
// started by the start and by the tests. Seed data: serverdata/*.json on the class path.
package com.velbevan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Pattern PART_NAME = Pattern.compile("(?<![a-z])name=\"?([^\";\\s]+)");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";\\r\\n]+)");

    private final HttpServer http;
    private final String base;
    /** The API's state; tests may read it (and mark a pay order paid, from test code alone). */
    public final Api api;
    private final Map<String, byte[]> files = new HashMap<>();
    private int fileSeq;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        api = new Api(base);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        System.out.println("[server] listening on " + base);
    }

    /** Starts a replacement on a free loopback port. */
    public static StubServer start() throws IOException {
        return new StubServer();
    }

    /** The value for ApiConstants.API_BASE. */
    public String apiBase() {
        return base + "/do";
    }

    /** The value for the mall's base URL (its paths start right after the host). */
    public String mallBase() {
        return base + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            if ("/do".equals(path) && "POST".equals(method)) {
                String action = ex.getRequestHeaders().getFirst("action");
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/")) {
                    reply(ex, 200, "application/json;charset=UTF-8", upload(action, type, body).toString());
                } else {
                    JsonObject req;
                    try {
                        req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                    } catch (RuntimeException e) {
                        req = new JsonObject();
                    }
                    reply(ex, 200, "application/json;charset=UTF-8", api.handle(action, req).toString());
                }
            } else if (path.startsWith("/files/") && "GET".equals(method)) {
                byte[] data = file(path.substring(7));
                if (data == null) {
                    reply(ex, 404, "text/plain", "not found");
                } else {
                    reply(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", data);
                }
            } else if (path.startsWith("/pages/")) {
                String name = path.substring(7).replace(".html", "");
                reply(ex, 200, "text/html;charset=UTF-8", "<html><head><meta charset=\"utf-8\"><title>" + name
                        + "</title></head><body><h1>" + name + "</h1><p>本页由本地服务提供。</p></body></html>");
            } else {
                JsonElement mall = api.mall(method, path, query(ex.getRequestURI().getRawQuery()),
                        new String(body, StandardCharsets.UTF_8));
                if (mall == null) {
                    reply(ex, 404, "text/plain", "not found");
                } else {
                    reply(ex, 200, "application/json;charset=UTF-8", mall.toString());
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** uploadFile (one part "file") and uploadFiles (parts "files"): stored, answered with their URLs. */
    private synchronized JsonObject upload(String action, String type, byte[] body) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        JsonArray urls = new JsonArray();
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            Matcher n = PART_NAME.matcher(head);
            Matcher f = FILE_NAME.matcher(head);
            if (n.find() && f.find()) {
                String fn = f.group(1).trim();
                String ext = fn.lastIndexOf('.') >= 0 ? fn.substring(fn.lastIndexOf('.')) : "";
                String stored = "up" + (++fileSeq) + ext;
                byte[] data = new byte[Math.max(0, end - headEnd - 4)];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                files.put(stored, data);
                urls.add(base + "/files/" + stored);
            }
            at = next;
        }
        if (urls.size() == 0) {
            return Api.result(2000, "没有收到文件", null);
        }
        JsonObject data = new JsonObject();
        if ("uploadFiles".equals(action)) {
            data.add("downloadUrls", urls);
        } else {
            data.add("downloadUrl", urls.get(0));
        }
        return Api.result(1, "", data);
    }

    private synchronized byte[] file(String name) throws IOException {
        byte[] data = files.get(name);
        if (data == null && name.matches("[A-Za-z0-9_-]+\\.(png|apk)")) {
            InputStream in = StubServer.class.getResourceAsStream("/serverdata/" + (name.endsWith(".png") ? "img/" : "files/") + name);
            if (in != null) {
                data = readAll(in);
            }
        }
        return data;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    map.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        reply(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Reads a seed file from the class path, with $BASE replaced by this server's base URL. */
    static JsonObject seed(String name, String base) {
        try (InputStream in = StubServer.class.getResourceAsStream("/serverdata/" + name)) {
            String text = new String(readAll(in), StandardCharsets.UTF_8).replace("$BASE", base);
            JsonObject data = JsonParser.parseString(text).getAsJsonObject();
            data.remove("_about");
            return data;
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("missing seed file serverdata/" + name, e);
        }
    }

    static List<JsonObject> list(JsonElement array) {
        List<JsonObject> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }
}
