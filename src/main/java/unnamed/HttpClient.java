/*
 * Sends HTTP requests on the calling thread through HttpURLConnection and hands each outcome to a
 * ResponseHandler before returning. The get, getRaw and post overloads only build the URL and the
 * body bytes; all of them end in execute. execute opens the connection, applies the pinned socket
 * factory and the ConnectionConfig settings, sends the body, and reads the status, headers and
 * body. parseBody then chooses between JSON, text and bytes, which picks the handler overload.
 * Failures before any status is known, such as a bad URL, an unbuildable body or an IOException,
 * reach the handler with status code 0. The pinned socket factory is built once in the constructor
 * and shared by every request.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An HTTP client on {@link HttpURLConnection}. Each request runs on the calling thread and its
 * {@link ResponseHandler} is called before the request method returns.
 */
public class HttpClient {

    /**
     * Joined to the api method path by plain concatenation, with no separator added; getRaw does
     * not use it.
     */
    private final String baseUrl;
    /**
     * Queried on every request in execute.
     */
    private final ConnectionConfig config;
    /** Trusts only the pinned certificates; null when none are given. */
    private final SSLSocketFactory pinnedSocketFactory;

    /**
     * @param baseUrl      prefix of every api method path
     * @param config       timeout, cache and redirect settings
     * @param certificates if not empty, https connections trust only these certificates
     */
    public HttpClient(String baseUrl, ConnectionConfig config, List<Certificate> certificates) {
        this.baseUrl = baseUrl;
        this.config = config;
        // An empty list keeps the platform's default trust, and a null list throws
        // NullPointerException here. If the pinned factory cannot be built, the constructor throws
        // IllegalStateException, so no client exists without its pinning.
        this.pinnedSocketFactory = certificates.isEmpty() ? null : pinnedSocketFactory(certificates);
    }

    /**
     * Builds a key store holding only the given certificates under the aliases "pinned0",
     * "pinned1" and so on. Its trust managers go into a TLS context, so only chains leading to
     * those certificates are accepted.
     */
    private static SSLSocketFactory pinnedSocketFactory(List<Certificate> certificates) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty in-memory store; a KeyStore refuses entries until
            // it has been loaded.
            keyStore.load(null, null);
            for (int i = 0; i < certificates.size(); i++) {
                keyStore.setCertificateEntry("pinned" + i, certificates.get(i));
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException | IOException e) {
            // Without the pinned trust no https request may be sent.
            throw new IllegalStateException("Could not set up certificate pinning", e);
        }
    }

    public RequestHandle get(Context context, String apiMethod, RequestParams params, HttpHeaders headers,
                             boolean useGzip, ResponseHandler handler) {
        return getRaw(context, baseUrl + apiMethod, params, headers, useGzip, handler);
    }

    public RequestHandle get(Context context, String apiMethod, RequestParams params, boolean useGzip, ResponseHandler handler) {
        return get(context, apiMethod, params, null, useGzip, handler);
    }

    public RequestHandle get(Context context, String apiMethod, boolean useGzip, ResponseHandler handler) {
        return get(context, apiMethod, null, null, useGzip, handler);
    }

    /**
     * GET on an absolute URL; the params become the query string.
     */
    public RequestHandle getRaw(Context context, String url, RequestParams params, HttpHeaders headers,
                                boolean useGzip, ResponseHandler handler) {
        // Null params mean no query.
        String query = params == null ? "" : params.toQueryString();
        if (!query.isEmpty()) {
            // For example, a url ending "/items?a=1" with the query "b=2" becomes
            // "/items?a=1&b=2", while "/items" becomes "/items?b=2". An empty query leaves the URL
            // untouched.
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return execute(url, "GET", headers, null, null, useGzip, handler);
    }

    /**
     * POST of the params, form-urlencoded or, for {@link MultipartRequestParams}, as multipart.
     */
    public RequestHandle post(Context context, String apiMethod, RequestParams params, HttpHeaders headers,
                              boolean useGzip, ResponseHandler handler) {
        // Null params are replaced by empty ones, so the body and content type still come from
        // RequestParams.
        if (params == null) {
            params = new RequestParams();
        }
        byte[] body;
        try {
            body = params.getBody();
        } catch (IOException e) {
            // A body that cannot be built, such as an unreadable multipart file, is reported with
            // status 0. No request is sent, and the returned handle holds no connection.
            handler.onFailure(0, new HttpHeaders(), String.valueOf(e), e);
            return new RequestHandle(null);
        }
        return execute(baseUrl + apiMethod, "POST", headers, params.getContentType(), body, useGzip, handler);
    }

    public RequestHandle post(Context context, String apiMethod, RequestParams params, boolean useGzip, ResponseHandler handler) {
        return post(context, apiMethod, params, null, useGzip, handler);
    }

    /**
     * POST of a JSON body.
     */
    public RequestHandle post(Context context, String apiMethod, JsonEntity entity, HttpHeaders headers, boolean useGzip,
                              ResponseHandler handler) {
        byte[] body;
        try {
            body = entity.getBody();
        } catch (IOException e) {
            // A charset name the platform does not know fails here with status 0, before any
            // connection is opened.
            handler.onFailure(0, new HttpHeaders(), String.valueOf(e), e);
            return new RequestHandle(null);
        }
        return execute(baseUrl + apiMethod, "POST", headers, entity.getContentType(), body, useGzip, handler);
    }

    /**
     * Sends one request and hands its outcome to the handler. A content type in the given headers
     * wins over the body's own.
     */
    private RequestHandle execute(String url, String method, HttpHeaders headers, String contentType, byte[] body,
                                  boolean useGzip, ResponseHandler handler) {
        HttpURLConnection connection = null;
        try {
            // A URL that cannot be parsed goes to onMalformedURLFailure with the URL itself in
            // place of a message. Other IOExceptions from opening go to onFailure.
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (MalformedURLException | IllegalArgumentException e) {
            handler.onMalformedURLFailure(0, new HttpHeaders(), url, e);
            return new RequestHandle(null);
        } catch (IOException e) {
            handler.onFailure(0, new HttpHeaders(), String.valueOf(e), e);
            return new RequestHandle(null);
        }
        int statusCode;
        HttpHeaders responseHeaders = new HttpHeaders();
        byte[] responseBody;
        try {
            // The pinned factory is set only on https connections, and before anything is sent;
            // plain http requests go out without it.
            if (pinnedSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(pinnedSocketFactory);
            }
            connection.setRequestMethod(method);
            connection.setConnectTimeout(config.getConnectionTimeout());
            // Both timeouts take the same config value.
            connection.setReadTimeout(config.getConnectionTimeout());
            connection.setUseCaches(config.isUseCaches());
            connection.setInstanceFollowRedirects(config.isInstanceFollowRedirects());
            // This only adds the request header. Decompression below depends on the response's
            // Content-Encoding, not on this flag.
            if (useGzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            // These are set after the body's Content-Type, and setRequestProperty replaces an
            // earlier value of the same name. So a Content-Type given here overrides the body's
            // own, and among duplicate names the last one wins. Entries with a null value are
            // skipped.
            if (headers != null) {
                for (String[] header : headers.entries) {
                    if (header[1] != null) {
                        connection.setRequestProperty(header[0], header[1]);
                    }
                }
            }
            if (body != null) {
                // Not streamed: a streamed POST answered with 401 would end in an exception
                // instead of the status.
                connection.setDoOutput(true);
                // getOutputStream connects and sends the request line and headers, so every
                // request property must be set before this point.
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            // Statuses arrive as they are: when redirects are not followed, a 3xx reaches the
            // failure branch below.
            statusCode = connection.getResponseCode();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // The status line is listed under a null name.
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        responseHeaders.add(field.getKey(), value);
                    }
                }
            }
            // Bodies of 4xx and 5xx come from the error stream, which may be null when the server
            // sent none. For example, a 404 with no body gives byte[0], parseBody returns null,
            // and onFailure receives "".
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // Decompression follows the response's Content-Encoding, whether or not gzip was asked
            // for.
            if (in != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            responseBody = in == null ? new byte[0] : readFully(in);
        } catch (IOException e) {
            // An IOException during the exchange, such as a timeout, a TLS failure against the
            // pinned certificates or a broken stream, reports status 0. It carries whatever
            // response headers were read so far, and the handle still holds the connection.
            handler.onFailure(0, responseHeaders, String.valueOf(e), e);
            return new RequestHandle(connection);
        }

        Object content = parseBody(responseBody, connection.getContentType());
        // Only 2xx counts as success. onSuccess(statusCode) is always called first, then at most
        // one typed overload; an empty body gets only the first call.
        if (statusCode >= 200 && statusCode < 300) {
            handler.onSuccess(statusCode);
            if (content instanceof JSONObject) {
                handler.onSuccess(statusCode, responseHeaders, (JSONObject) content);
            } else if (content instanceof JSONArray) {
                handler.onSuccess(statusCode, (JSONArray) content);
            } else if (content instanceof byte[]) {
                handler.onSuccess(statusCode, (byte[]) content);
            } else if (content != null) {
                handler.onSuccess(statusCode, (String) content);
            }
        } else {
            // The throwable passed with a non-2xx status is built here and names the status,
            // method and URL, for example "HTTP 500 for POST " followed by the URL.
            Throwable error = new IOException("HTTP " + statusCode + " for " + method + " " + url);
            if (content instanceof JSONObject) {
                handler.onFailure(statusCode, responseHeaders, (JSONObject) content, error);
            } else if (content instanceof JSONArray) {
                handler.onFailure(statusCode, responseHeaders, (JSONArray) content, error);
            } else if (content instanceof byte[]) {
                handler.onFailure(statusCode, responseHeaders, (byte[]) content, error);
            } else {
                // Every non-2xx status reaches exactly one typed onFailure; an empty error body
                // arrives as an empty string.
                handler.onFailure(statusCode, responseHeaders, content == null ? "" : (String) content, error);
            }
        }
        return new RequestHandle(connection);
    }

    /**
     * Returns the body as JSONObject or JSONArray if it is JSON, as String if the content type is
     * text (or missing), else as the bytes; null for an empty body.
     */
    private static Object parseBody(byte[] body, String contentType) {
        // An empty body yields null, which the success branch treats as no typed callback.
        if (body.length == 0) {
            return null;
        }
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.US);
        if (!type.isEmpty() && !type.startsWith("text/") && !type.contains("json")) {
            return body;
        }
        Charset charset = Charset.forName("UTF-8");
        int charsetIndex = type.indexOf("charset=");
        if (charsetIndex >= 0) {
            try {
                // For example, "text/plain; charset=\"ISO-8859-1\"; format=flowed" has already
                // been lowercased. The part after "charset=" is cut at the first ";", trimmed and
                // unquoted to "iso-8859-1". Names that Charset.forName rejects leave UTF-8 in
                // place.
                charset = Charset.forName(type.substring(charsetIndex + 8).split(";")[0].trim().replace("\"", ""));
            } catch (IllegalArgumentException e) {
                // unknown charset: keep UTF-8
            }
        }
        String text = new String(body, charset);
        String trimmed = text.trim();
        // Only text whose trimmed form starts with a brace or bracket is tried as JSON. A text
        // such as "42" or "true" stays a String even under a json content type.
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                Object json = new JSONTokener(trimmed).nextValue();
                if (json instanceof JSONObject || json instanceof JSONArray) {
                    return json;
                }
            } catch (JSONException e) {
                // not JSON: handed on as text
            }
        }
        // Falls back to the decoded text without trimming.
        return text;
    }

    /** Reads the stream to its end and closes it. */
    static byte[] readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Reads in 8 KB chunks until the end of the stream and holds the whole body in memory;
            // MultipartRequestParams uses this for entire files too.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }
}
