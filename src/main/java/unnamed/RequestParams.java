/*
 * Keeps name–value pairs in insertion order and renders them one way for both uses. toQueryString
 * encodes them, getBody turns that text into UTF-8 bytes, and getContentType names the matching
 * header, so body and type belong together.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a request: sent form-urlencoded in the body of a POST and as the query string of a
 * GET. A null name or value is not stored.
 */
public class RequestParams {

    /**
     * LinkedHashMap keeps the first insertion position, so putting a name again replaces its value
     * but not its place.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    public RequestParams() {
    }

    /** Copies the parameters of the given params. */
    public RequestParams(RequestParams other) {
        if (other != null) {
            // Copies the entries into this new map; the values can only be strings and boxed ints.
            params.putAll(other.params);
        }
    }

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    public void put(String key, int value) {
        if (key != null) {
            params.put(key, value);
        }
    }

    /** Returns the value as a string, or null if the key is not set. */
    public String get(String key) {
        Object value = params.get(key);
        return value == null ? null : value.toString();
    }

    public boolean has(String key) {
        return params.containsKey(key);
    }

    public void remove(String key) {
        params.remove(key);
    }

    /** Returns the parameters in the order they were put; int values stay numbers. */
    public Map<String, Object> getList() {
        // This is the live map: changes made through it change these params.
        return params;
    }

    /** Returns the parameters form-urlencoded, e.g. "a=1&b=x+y". */
    public String toQueryString() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // URLEncoder turns a space into + and escapes & and =, so put("b", "x y") gives
                // b=x+y. With no params the result is an empty string.
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    /** The content type of the body written by {@link #getBody()}. */
    String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** The request body of a POST. */
    byte[] getBody() throws IOException {
        return toQueryString().getBytes("UTF-8");
    }
}
