/*
 * Stands in for the catalogue of the app's HTTP backend: reads the seed data file seed.json (partner apps
 * with their level tables and videos, categories, payout types and options, gift-card products, user levels,
 * one promotion video) and draws its images as solid-colour PNGs.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The seed catalogue, read once from the class path resource backend/seed.json.
 */
final class Seed {

    final JSONObject data;

    /**
     * Image file name to its colour (0xRRGGBB), for every image the catalogue names.
     */
    private final Map<String, Integer> colours = new HashMap<>();

    Seed() throws IOException, JSONException {
        try (InputStream in = Seed.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("backend/seed.json is not on the class path");
            }
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        collectColours(data);
        for (JSONObject app : list("apps")) {
            int colour = parseColour(app.getString("color"));
            colours.put(smallImage(app), colour);
            colours.put(bigImage(app), colour);
        }
    }

    /** Walks the seed and remembers the colour of each object that has an "image" and a "color". */
    private void collectColours(Object node) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            if (o.has("image") && o.has("color")) {
                colours.put(o.getString("image"), parseColour(o.getString("color")));
            }
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                collectColours(o.get(it.next()));
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                collectColours(a.get(i));
            }
        }
    }

    private static int parseColour(String hex) {
        return Integer.parseInt(hex.substring(1), 16);
    }

    static String smallImage(JSONObject app) throws JSONException {
        return app.getString("app_id") + "-small.png";
    }

    static String bigImage(JSONObject app) throws JSONException {
        return app.getString("app_id") + "-big.png";
    }

    /** The objects of one top-level array of the seed. */
    List<JSONObject> list(String key) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray array = data.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }

    /** The object of a top-level array whose field has the given value (compared as text), or null. */
    JSONObject find(String key, String field, Object value) throws JSONException {
        for (JSONObject o : list(key)) {
            if (String.valueOf(o.opt(field)).equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** The colour of a named catalogue image, or null if the catalogue names no such image. */
    Integer colour(String imageName) {
        return colours.get(imageName);
    }

    /**
     * A solid-colour PNG (8-bit RGB, no interlace) of the given size.
     */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + 3 * width];
                for (int x = 0; x < width; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) {
                    deflater.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
            putInt(header, 0, width);
            putInt(header, 4, height);
            chunk(out, "IHDR", header);
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] length = new byte[4];
        putInt(length, 0, body.length);
        out.write(length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        byte[] crcBytes = new byte[4];
        putInt(crcBytes, 0, (int) crc.getValue());
        out.write(crcBytes);
    }

    private static void putInt(byte[] target, int offset, int value) {
        target[offset] = (byte) (value >>> 24);
        target[offset + 1] = (byte) (value >>> 16);
        target[offset + 2] = (byte) (value >>> 8);
        target[offset + 3] = (byte) value;
    }
}
