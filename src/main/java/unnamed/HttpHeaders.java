/*
 * Keeps name and value pairs in insertion order, so a repeated name stays as separate entries.
 * HttpClient fills it from responses and copies its non-null values onto requests.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * HTTP headers of a request or a response, in the order they were added. Names are matched
 * ignoring case.
 */
public final class HttpHeaders {

    /** Each element holds a name and its value. */
    final List<String[]> entries = new ArrayList<>();

    public void add(String name, String value) {
        entries.add(new String[]{name, value});
    }

    /**
     * Returns the value of the first header with the given name, ignoring case, or null.
     */
    public String get(String name) {
        for (String[] entry : entries) {
            // The first match wins: after adding "Set-Cookie" with "a" and "set-cookie" with "b",
            // get("SET-COOKIE") returns "a". A null value reads the same as a missing header.
            if (entry[0].equalsIgnoreCase(name)) {
                return entry[1];
            }
        }
        return null;
    }
}
