/*
 * Stand-in for the ad servers of the three ad SDKs (evnotro, belvovik, braleno): one small HTTP
 * server on 127.0.0.1 that answers every request from the ad data files kept beside this file in
 * stubs/adserver/data. A test or a try starts it itself and points each SDK's server setting at
 * the base address that start() returns.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request path names a data file: /evnotro/banner is answered with data/evnotro/banner, or
 * with the first of banner.json, banner.xml, banner.html and banner.mp4 that exists. Text files
 * have {{base}} replaced with the server's base address, so an ad can point back at the server.
 * A path without a data file is answered 404. Every request is recorded for the caller to check.
 * A request whose path has no data file of its own is also looked up by its body's JSON fields:
 * a POST to /braleno with {"at":1} is answered with data/braleno/at=1 (first field with a file).
 */
public final class AdServer {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        /** Path with its query string, if any. */
        public final String uri;
        public final String body;

        Request(String method, String uri, String body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + uri;
        }
    }

    private static final String[] EXTENSIONS = {"", ".json", ".xml", ".html", ".mp4"};
    private static final File DATA = new File(System.getProperty("adserver.data", "stubs/adserver/data"));
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"?([\\w.-]*)");
    private static final List<Request> requests = new ArrayList<>();
    private static HttpServer server;

    private AdServer() {
    }

    /** Starts the server once, on a free port, and returns its base address (no trailing slash). */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", AdServer::answer);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The requests received so far, oldest first. */
    public static synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** Forgets the requests received so far. */
    public static synchronized void clear() {
        requests.clear();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (AdServer.class) {
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(), body));
        }
        File file = find(exchange.getRequestURI().getPath());
        for (Matcher field = FIELD.matcher(body); file == null && field.find(); ) {
            file = find(exchange.getRequestURI().getPath() + "/" + field.group(1) + "=" + field.group(2));
        }
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = contentType(file.getName());
        if (!type.startsWith("video/")) {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            data = new String(data, StandardCharsets.UTF_8).replace("{{base}}", base).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static File find(String path) {
        if (path.contains("..")) {
            return null;
        }
        for (String extension : EXTENSIONS) {
            File file = new File(DATA, path + extension);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".xml")) return "application/xml";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "text/plain; charset=utf-8";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
