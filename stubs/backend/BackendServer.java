/*
 * Stands in for the app's HTTP backend, which cannot be had: a small server on loopback (JDK's
 * com.sun.net.httpserver) that answers the paths the app calls, computing each answer from its in-memory
 * state (Store) and the seed catalogue (Seed). The app reaches it through the system property
 * applike.backend.url.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The backend replacement. {@link #start(int)} runs it in-process; {@link #main(String[])} runs it alone.
 */
public final class BackendServer {

    /**
     * Secret shared with the native library "ed": the register token of a challenge is the lower-case hex
     * SHA-256 of REGISTER_SECRET + ":" + challenge (see src/main/jni/ed.c).
     */
    static final String REGISTER_SECRET = "ed-register-secret-1";

    /** Lifetime of an issued JWT, in seconds. */
    static final long TOKEN_SECONDS = 3600;

    private final HttpServer http;
    private final ExecutorService executor;
    final Store store;
    private final Api api;
    private final byte[] jwtKey;

    private BackendServer(int port) throws IOException, JSONException {
        store = new Store(new Seed());
        jwtKey = store.randomHex(32).getBytes(StandardCharsets.US_ASCII);
        api = new Api(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts a server on loopback.
     *
     * @param port the port, 0 for a free one
     * @return the running server
     */
    public static BackendServer start(int port) throws IOException {
        try {
            return new BackendServer(port);
        } catch (JSONException e) {
            throw new IOException("Could not read the seed catalogue", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL, e.g. http://127.0.0.1:8080; the app's paths are appended to it. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Starts the server on the port given as the first argument, else by the system property
     * applike.backend.port, else 8080, and prints its URL.
     */
    public static void main(String[] args) throws IOException {
        String port = args.length > 0 ? args[0] : System.getProperty("applike.backend.port", "8080");
        BackendServer server = start(Integer.parseInt(port));
        System.out.println("Backend replacement listening on " + server.url());
    }

    /** The register token the native registerToken makes for a challenge. */
    static String registerToken(String challenge) {
        return Store.sha256Hex(REGISTER_SECRET + ":" + challenge);
    }

    /** A JWT (HS256) with the given payload, signed with this server's key. */
    String sign(JSONObject payload) {
        String head = b64(new JSONObject(Map.of("alg", "HS256", "typ", "JWT")).toString());
        String body = b64(payload.toString());
        return head + "." + body + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(head + "." + body));
    }

    /**
     * Checks a JWT's signature and expiry and returns its payload, or null if it is not valid.
     */
    JSONObject verify(String jwt) {
        String[] parts = jwt.split("\\.");
        try {
            if (parts.length != 3 || !MessageDigest.isEqual(hmac(parts[0] + "." + parts[1]),
                    Base64.getUrlDecoder().decode(parts[2]))) {
                return null;
            }
            JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            return payload.optLong("exp") > System.currentTimeMillis() / 1000 ? payload : null;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static String b64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An error answer: the HTTP status and, for 400, the backend code and details. */
    static final class ApiError extends RuntimeException {
        final int status;
        final int code;
        final JSONObject details;

        ApiError(int status, int code, String message, JSONObject details) {
            super(message);
            this.status = status;
            this.code = code;
            this.details = details;
        }

        ApiError(int status, int code, String message) {
            this(status, code, message, null);
        }
    }

    /** A non-JSON answer: bytes with a content type, a redirect, or no content. */
    static final class Raw {
        final int status;
        final String contentType;
        final byte[] body;
        final String location;

        Raw(int status, String contentType, byte[] body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }
    }

    static final Raw NO_CONTENT = new Raw(204, null, null, null);

    /** One parsed request. */
    static final class Request {
        String method;
        String path;
        String base;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        com.sun.net.httpserver.Headers headers;
        /** The JSON body (JSONObject or JSONArray), or null. */
        Object json;
        boolean badJson;

        String param(String key) {
            return params.get(key);
        }

        /** A non-empty parameter; a missing one is a 400 FORM error. */
        String required(String key) {
            String value = params.get(key);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(400, 100, "Missing parameter " + key, details("field", key));
            }
            return value;
        }
    }

    static JSONObject details(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        String location = null;
        try {
            Request request = parse(exchange);
            Object result;
            synchronized (store) {
                result = api.route(request);
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                status = raw.status;
                body = raw.body;
                contentType = raw.contentType;
                location = raw.location;
            } else {
                status = 200;
                body = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            JSONObject error = new JSONObject();
            try {
                error.put("code", e.code).put("message", e.getMessage());
                if (e.details != null) {
                    error.put("details", e.details);
                }
            } catch (JSONException ignored) {
                // the keys and values are plain
            }
            body = error.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = ("{\"code\":-1,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        request.path = exchange.getRequestURI().getRawPath();
        request.headers = exchange.getRequestHeaders();
        String host = request.headers.getFirst("Host");
        request.base = host != null ? "http://" + host : url();
        decodeForm(exchange.getRequestURI().getRawQuery(), request.params);

        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(request.headers.getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type, request);
        } else if (type.contains("json") || text.startsWith("{") || text.startsWith("[")) {
            if (!text.isEmpty()) {
                try {
                    request.json = new JSONTokener(text).nextValue();
                } catch (JSONException e) {
                    request.badJson = true;
                }
                request.badJson |= !(request.json instanceof JSONObject || request.json instanceof JSONArray);
            }
        } else {
            decodeForm(text, request.params);
        }
        return request;
    }

    private static void decodeForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    /** Splits a multipart/form-data body: file parts (a filename or a non-text type) go to files, the others to params. */
    private static void parseMultipart(byte[] body, String contentType, Request request) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            throw new ApiError(400, 101, "Multipart body without boundary");
        }
        String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the bytes
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int headerStart = start + delimiter.length();
            if (text.startsWith("--", headerStart)) {
                break;
            }
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            int next = text.indexOf("\r\n" + delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(headerStart, headerEnd);
            String name = attribute(headers, "name");
            byte[] content = new byte[next - headerEnd - 4];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            if (name != null) {
                String lower = headers.toLowerCase(Locale.ROOT);
                if (attribute(headers, "filename") != null
                        || (lower.contains("content-type:") && !lower.contains("content-type: text/"))) {
                    request.files.put(name, content);
                } else {
                    request.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
