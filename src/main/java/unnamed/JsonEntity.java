/*
 * Holds JSON text and one charset name, which is used both to encode the text and in the
 * Content-Type, so the two always agree.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * A JSON request body.
 */
public final class JsonEntity {

    private final String content;
    private final String charset;

    /** A body encoded as UTF-8. */
    public JsonEntity(String content) {
        this(content, "UTF-8");
    }

    public JsonEntity(String content, String charset) {
        this.content = content;
        this.charset = charset;
    }

    String getContentType() {
        return "application/json; charset=" + charset;
    }

    byte[] getBody() throws UnsupportedEncodingException {
        // A charset name the platform does not know throws here.
        return content.getBytes(charset);
    }
}
