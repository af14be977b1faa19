package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the two hosts the tracking library names and that can't be had here: the Hydra
 * tracking host (tracking.example, POST /h/v2/STREAM) and the matrix host (matrix-config.example,
 * GET of a matrix file). One small HTTPS server on 127.0.0.1:443 with the self-signed certificate
 * in stubs/tls; the JVM's settings (stubs/hosts, the trust store) point both names at it.
 *
 * GET serves the files of a folder with an ETag, and 304 when If-None-Match matches. POST under
 * /h/v2/ takes a batch {"tracks":[...]} (gunzipped when Content-Encoding is gzip), keeps each
 * track with its path, User-Agent and Cookie, and answers 200; a POST without a Cookie gets a
 * Set-Cookie with a new id.
 */
public final class TrackingHost {
    public static final int PORT = 443;
    private static final char[] PASSWORD = "standin".toCharArray();
    private static TrackingHost running;

    /** One track of a batch: its fields as the library encoded them, and how it was sent. */
    public static final class Track {
        public final String path;
        public final String userAgent;
        public final String cookie;
        public final Map<String, String> fields;

        Track(String path, String userAgent, String cookie, Map<String, String> fields) {
            this.path = path;
            this.userAgent = userAgent;
            this.cookie = cookie;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return path + " " + fields;
        }
    }

    /** One GET: the path, the If-None-Match it carried and the status it got. */
    public static final class Get {
        public final String path;
        public final String ifNoneMatch;
        public final int status;

        Get(String path, String ifNoneMatch, int status) {
            this.path = path;
            this.ifNoneMatch = ifNoneMatch;
            this.status = status;
        }
    }

    private final HttpsServer server;
    private File folder;
    private final List<Track> tracks = new ArrayList<>();
    private final List<Get> gets = new ArrayList<>();

    private TrackingHost(File folder) throws Exception {
        this.folder = folder;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/tls/host.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the host serving folder, or points the running one at it. */
    public static synchronized TrackingHost start(File folder) throws Exception {
        if (running == null) {
            running = new TrackingHost(folder);
        } else {
            running.serve(folder);
        }
        return running;
    }

    /** Serves folder from now on, forgetting what was received so far. */
    private synchronized void serve(File folder) {
        this.folder = folder;
        tracks.clear();
        gets.clear();
    }

    private synchronized File folder() {
        return folder;
    }

    public synchronized List<Track> tracks() {
        return new ArrayList<>(tracks);
    }

    public synchronized List<Get> gets() {
        return new ArrayList<>(gets);
    }

    /** Frees the port; a later start makes a new server. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                serveFile(exchange, path);
            } else if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/h/v2/")) {
                takeBatch(exchange, path);
            } else {
                answer(exchange, 404, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        File root = folder();
        File file = new File(root, path.substring(1)).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
            record(new Get(path, ifNoneMatch, 404));
            answer(exchange, 404, new byte[0]);
            return;
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String etag = etag(content);
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(ifNoneMatch)) {
            record(new Get(path, ifNoneMatch, 304));
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        record(new Get(path, ifNoneMatch, 200));
        exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
        answer(exchange, 200, content);
    }

    private void takeBatch(HttpExchange exchange, String path) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        String userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");

        JsonArray batch = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("tracks");
        List<Track> received = new ArrayList<>();
        for (JsonElement track : batch) {
            received.add(new Track(path, userAgent, cookie, fields(track.getAsString())));
        }
        synchronized (this) {
            tracks.addAll(received);
        }

        if (cookie == null || cookie.isEmpty()) {
            exchange.getResponseHeaders().set("Set-Cookie", "onap=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
        }
        answer(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
    }

    /** A track is a form-encoded string, key=value pairs joined by '&'. */
    private static Map<String, String> fields(String track) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : track.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String etag(byte[] content) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(content);
            StringBuilder hex = new StringBuilder("\"");
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.append('"').toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private synchronized void record(Get get) {
        gets.add(get);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
