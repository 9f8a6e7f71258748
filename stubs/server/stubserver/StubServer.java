/*
 * Stand-in for the app's backend and object store, written for the tests and the start run; not
 * the real service. This part is the HTTP server: /api/... goes to Backend, every other path is
 * the object store.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small server on 127.0.0.1 in place of the app's backend and its S3-style object store.
 * <ul>
 * <li>{@code /api/v1/<endpoint>}: the API ({@link Backend}). Form bodies, JSON bodies and query
 * strings are all read; the caller is known by the {@code api-auth-id} header; signatures are
 * not checked. Data lives in memory until {@link #stop()}.</li>
 * <li>Any other path is an object: PUT stores the body under the path (query string and auth
 * headers ignored; AWS "aws-chunked" bodies are unwrapped), GET and HEAD return it with its
 * content type (404 if absent, single byte ranges served), DELETE removes it.</li>
 * </ul>
 */
public final class StubServer {

    private static final class StoredObject {
        final byte[] bytes;
        final String type, etag;

        StoredObject(byte[] bytes, String type, String etag) {
            this.bytes = bytes;
            this.type = type;
            this.etag = etag;
        }
    }

    private static HttpServer server;
    private static ExecutorService pool;
    private static Backend backend;
    private static final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

    private StubServer() {
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with empty data; returns the port. */
    public static synchronized int start(int port) {
        if (server != null) return server.getAddress().getPort();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        backend = new Backend();
        objects.clear();
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", StubServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** Port from args[0] (default 8080); prints the base URL and serves until killed. */
    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + port);
    }

    /**
     * The FCM "data" payloads the server has sent to a profile so far, oldest first: chat
     * messages (the "data" object of message_json_str) and fb_notification pushes.
     */
    public static List<String> pushesFor(String profileId) {
        Backend b = backend;
        if (b == null) return new ArrayList<>();
        synchronized (b) {
            return new ArrayList<>(b.pushes.getOrDefault(Integer.valueOf(profileId.trim()), List.of()));
        }
    }

    private static void handle(HttpExchange x) {
        try {
            if (x.getRequestURI().getPath().startsWith("/api/")) api(x);
            else store(x);
        } catch (Exception e) {
            try {
                send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            x.close();
        }
    }

    private static void api(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(x.getRequestURI().getRawQuery(), params);
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        JsonObject json = null;
        if (type.contains("json") || body.startsWith("{")) {
            try {
                json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                sendJson(x, 400, Backend.obj("error", Backend.obj("message", "The body is not a JSON object")));
                return;
            }
            json.entrySet().forEach(e -> {
                if (e.getValue().isJsonPrimitive()) params.putIfAbsent(e.getKey(), e.getValue().getAsString());
            });
        } else {
            parseForm(body, params);
        }
        JsonObject reply = null;
        Backend b = backend;
        if (path.startsWith("/api/v1/")) {
            synchronized (b) {
                reply = b.call(path.substring("/api/v1/".length()), params, json, x.getRequestHeaders().getFirst("api-auth-id"));
            }
        }
        if (reply == null) sendJson(x, 404, Backend.obj("error", Backend.obj("message", "No endpoint " + path)));
        else sendJson(x, 200, reply);
    }

    private static void store(HttpExchange x) throws Exception {
        String key = x.getRequestURI().getPath();
        String method = x.getRequestMethod().toUpperCase(Locale.ROOT);
        if (method.equals("PUT")) {
            byte[] bytes = x.getRequestBody().readAllBytes();
            String sha = x.getRequestHeaders().getFirst("x-amz-content-sha256");
            String encoding = String.valueOf(x.getRequestHeaders().getFirst("Content-Encoding"));
            // Unlike S3, which checks the signature on each chunk of an aws-chunked upload and
            // refuses the upload if one is wrong, this stub only strips the chunk framing and
            // never looks at the signatures.
            if ((sha != null && sha.startsWith("STREAMING-")) || encoding.contains("aws-chunked")) bytes = unchunk(bytes);
            String type = x.getRequestHeaders().getFirst("Content-Type");
            // Unlike S3, which keeps whatever Content-Type the upload sends, this stub swaps a
            // missing, octet-stream or form type for one guessed from the key's file extension, so
            // the type read back can differ from the one sent.
            if (type == null || type.startsWith("application/octet-stream") || type.startsWith("application/x-www-form"))
                type = guessType(key); // also what HttpURLConnection sends when no type was set
            StringBuilder md5 = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) md5.append(String.format("%02x", b));
            StoredObject o = new StoredObject(bytes, type, md5.append('"').toString());
            objects.put(key, o);
            x.getResponseHeaders().set("ETag", o.etag);
            send(x, 200, null, new byte[0]);
        } else if (method.equals("GET") || method.equals("HEAD")) {
            StoredObject o = objects.get(key);
            if (o == null) {
                // This error body holds only Code and Key, while S3's NoSuchKey reply also carries
                // fields such as Message and RequestId.
                send(x, 404, "application/xml", ("<Error><Code>NoSuchKey</Code><Key>" + key + "</Key></Error>")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            int from = 0, to = o.bytes.length - 1, code = 200;
            String range = x.getRequestHeaders().getFirst("Range");
            if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-") && o.bytes.length > 0) {
                String[] r = range.substring(6).split("-", -1);
                if (r[0].isEmpty()) from = Math.max(0, o.bytes.length - Integer.parseInt(r[1]));
                else {
                    from = Integer.parseInt(r[0]);
                    if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
                }
                if (from > to) {
                    x.getResponseHeaders().set("Content-Range", "bytes */" + o.bytes.length);
                    send(x, 416, null, new byte[0]);
                    return;
                }
                code = 206;
                x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + o.bytes.length);
            }
            x.getResponseHeaders().set("ETag", o.etag);
            x.getResponseHeaders().set("Accept-Ranges", "bytes");
            byte[] part = Arrays.copyOfRange(o.bytes, from, to + 1);
            if (method.equals("HEAD")) {
                x.getResponseHeaders().set("Content-Type", o.type);
                x.getResponseHeaders().set("Content-Length", "" + part.length);
                x.sendResponseHeaders(code, -1);
            } else {
                send(x, code, o.type, part);
            }
        } else if (method.equals("DELETE")) {
            objects.remove(key);
            send(x, 204, null, null);
        } else {
            send(x, 405, "application/xml", "<Error><Code>MethodNotAllowed</Code></Error>".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Undoes AWS's chunked upload signing: "size-in-hex;chunk-signature=…\r\n" data "\r\n" …, ending with size 0. */
    private static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String header = new String(in, i, eol - i, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(in, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String guessType(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".webp")) return "image/webp";
        if (k.endsWith(".mp4")) return "video/mp4";
        if (k.endsWith(".3gp")) return "video/3gpp";
        if (k.endsWith(".webm")) return "video/webm";
        return "application/octet-stream";
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void sendJson(HttpExchange x, int code, JsonObject o) throws IOException {
        send(x, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        if (type != null) x.getResponseHeaders().set("Content-Type", type);
        if (body == null || code == 204) {
            x.sendResponseHeaders(code, -1);
            return;
        }
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(body);
        }
    }
}
