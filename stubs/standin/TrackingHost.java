package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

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

    private final SSLServerSocket server;
    private final ExecutorService connections = Executors.newCachedThreadPool();
    private File folder;
    private final List<Track> tracks = new ArrayList<>();
    private final List<Get> gets = new ArrayList<>();

    /** What one request is answered with; headers keep the case they are given in. */
    private static final class Response {
        final int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Response(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }
    }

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

        server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", PORT));
        Thread acceptor = new Thread(this::accept, "tracking-host");
        acceptor.setDaemon(true);
        acceptor.start();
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
    public static synchronized void stop() throws IOException {
        if (running != null) {
            running.server.close();
            running.connections.shutdownNow();
            running = null;
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.execute(() -> serve(socket));
            } catch (IOException | RejectedExecutionException closed) {
                return;
            }
        }
    }

    /** One request a connection: request line, headers, a body of Content-Length bytes. */
    private void serve(Socket socket) {
        try (Socket connection = socket) {
            connection.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            String length = headers.get("Content-Length");
            byte[] body = length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length));
            String path = request[1].split("\\?")[0];

            Response response;
            if ("GET".equals(request[0])) {
                response = serveFile(path, headers.get("If-None-Match"));
            } else if ("POST".equals(request[0]) && path.startsWith("/h/v2/")) {
                response = takeBatch(path, headers, body);
            } else {
                response = new Response(404, new byte[0]);
            }
            write(connection.getOutputStream(), response);
        } catch (Exception e) {
            // A broken request or connection ends that connection only.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) throw new IOException("connection closed");
            if (b != '\r') line.append((char) b);
        }
        return line.toString();
    }

    private static void write(OutputStream out, Response response) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status)
                .append(response.status == 200 ? " OK" : response.status == 304 ? " Not Modified" : " Not Found").append("\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        if (response.status != 304) {
            head.append("Content-Length: ").append(response.body.length).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    private Response serveFile(String path, String ifNoneMatch) throws IOException {
        File root = folder();
        File file = new File(root, path.substring(1)).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
            record(new Get(path, ifNoneMatch, 404));
            return new Response(404, new byte[0]);
        }
        byte[] content = Files.readAllBytes(file.toPath());
        String etag = etag(content);
        Response response = etag.equals(ifNoneMatch) ? new Response(304, new byte[0]) : new Response(200, content);
        response.headers.put("ETag", etag);
        if (response.status == 200) {
            response.headers.put("Content-Type", file.getName().endsWith(".json") ? "application/json" : "application/octet-stream");
        }
        record(new Get(path, ifNoneMatch, response.status));
        return response;
    }

    private Response takeBatch(String path, Map<String, String> headers, byte[] body) throws IOException {
        InputStream in = new ByteArrayInputStream(body);
        if ("gzip".equals(headers.get("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String batch = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        String userAgent = headers.get("User-Agent");
        String cookie = headers.get("Cookie");

        List<Track> received = new ArrayList<>();
        for (JsonElement track : JsonParser.parseString(batch).getAsJsonObject().getAsJsonArray("tracks")) {
            received.add(new Track(path, userAgent, cookie, fields(track.getAsString())));
        }
        synchronized (this) {
            tracks.addAll(received);
        }

        Response response = new Response(200, "OK".getBytes(StandardCharsets.UTF_8));
        if (cookie == null || cookie.isEmpty()) {
            response.headers.put("Set-Cookie", "onap=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
        }
        return response;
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
}
