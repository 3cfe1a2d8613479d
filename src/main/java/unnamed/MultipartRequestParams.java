/*
 * Extends RequestParams with file parts and builds a multipart/form-data body in memory. The
 * inherited values become text parts, and each file then becomes a part with a guessed type, all
 * separated by one random boundary. HttpClient.post takes the content type and body from it as
 * from any other params.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Request params sent as multipart/form-data, one file part per name. The content type header
 * carrying the boundary is added to the request headers by {@link #addMultipartHeader(HttpHeaders)}.
 */
public final class MultipartRequestParams extends RequestParams {

    /**
     * Random per instance and fixed for its lifetime, so the content type and every body built
     * from this object use the same boundary.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final Map<String, File> files = new LinkedHashMap<>();

    /**
     * A null key or file is ignored. Putting a key again replaces its file but keeps the key's
     * first position.
     */
    public void put(String key, File file) {
        if (key != null && file != null) {
            files.put(key, file);
        }
    }

    /** Adds the multipart content type with this body's boundary to the given headers. */
    public void addMultipartHeader(HttpHeaders headers) {
        headers.add("Content-Type", getContentType());
    }

    @Override
    String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    byte[] getBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> entry : getList().entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            File file = entry.getValue();
            // The type is guessed from the file name only; an unknown extension falls back to
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
            // The whole file is read into memory. A missing file throws here, which post reports
            // with status 0 before anything is sent.
            out.write(HttpClient.readFully(new FileInputStream(file)));
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing boundary ends in two dashes; with no parts at all, the body is this line
        // alone.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }
}
