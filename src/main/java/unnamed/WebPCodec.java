/*
 * Encodes bitmaps to WebP and decodes WebP bytes to bitmaps through the libwebp bindings, after
 * the static block tries once to load the native library. compress turns the bitmap into RGBA
 * bytes, encodes them and writes the result to the stream. decodeViaLibrary checks the AsyncTask
 * for cancellation between its steps and returns null when cancelled or when decoding yields
 * nothing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.webp.libwebp;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class WebPCodec {

    private static boolean webpLoaded = false;

    static {
        // A failed load is only logged, so later native calls can still throw
        // UnsatisfiedLinkError, which compress catches.
        if (!WebPCodec.webpLoaded) {
            try {
                System.loadLibrary("webp");
                WebPCodec.webpLoaded = true;
            } catch (Exception | UnsatisfiedLinkError e) {
                AppLog.error("failed to load webp library", e);
            }
        }
    }

    /**
     * Returns true only when encoding succeeded and the write did not throw; a null bitmap or
     * stream gives false.
     */
    public static boolean compress(Bitmap bitmap, float quality, OutputStream outStream) {

        boolean compressed = false;
        // Check our tools
        if (bitmap != null && outStream != null) {

            // Bitmap to byte array
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
            bitmap.copyPixelsToBuffer(buffer);
            byte[] input = buffer.array();

            // Compress bitmap
            byte[] encoded = null;
            try {
                // ARGB_8888 pixels are passed as copied, with a stride of four bytes per pixel.
                if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
                    encoded =
                            libwebp.WebPEncodeRGBA(input, bitmap.getWidth(), bitmap.getHeight(),
                                    bitmap.getWidth() * 4, quality);
                } else {

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // Get the pixels from the bitmap and unpack them
                    // into a byte array of four bytes per pixel.
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                    byte[] rgba = new byte[width * height * 4];

                    for (int i = 0, k = 0; i < rgba.length; i += 4, k++) {

                        // Each packed ARGB int is split into R, G, B, A bytes, e.g. 0x80FF2010
                        // gives 0xFF, 0x20, 0x10, 0x80, the cast keeping the low eight bits of
                        // each shift.
                        rgba[i] = (byte) (pixels[k] >> 16);
                        rgba[i + 1] = (byte) (pixels[k] >> 8);
                        rgba[i + 2] = (byte) (pixels[k]);
                        rgba[i + 3] = (byte) (pixels[k] >> 24);
                    }

                    encoded = libwebp.WebPEncodeRGBA(rgba, width, height, width * 4, quality);
                }
            } catch (Exception | UnsatisfiedLinkError e) {
                AppLog.error("An error occurred while compressing the bitmap native: ", e);
                // Returns false when native encoding throws or the library is missing, and nothing
                // is written to the stream.
                return compressed;
            }


            // Write data to the output stream
            try {
                outStream.write(encoded);
                compressed = true;
            } catch (IOException e) {
                AppLog.error("Could not write native bitmap compress data to output stream: ", e);
            }
        }
        return compressed;
    }

    /**
     * The task must be non-null once data is non-empty, because its cancellation state is checked
     * before, during and after decoding.
     */
    public static Bitmap decodeViaLibrary(byte[] data, AsyncTask<?, ?, ?> task) {
        if ((data == null) || (data.length == 0) || task.isCancelled()) {
            return null;
        }

        // One-element arrays let the native call hand back the decoded width and height.
        int[] width = {0};
        int[] height = {0};
        if (!task.isCancelled()) {
            byte[] argb = libwebp.WebPDecodeARGB(data, data.length, width, height);

            if ((width[0] == 0) || (height[0] == 0) || (argb == null) || (argb.length == 0) || task.isCancelled()) {
                return null;
            }

            int[] argbArr = new int[argb.length / 4];
            // ByteBuffer reads big-endian, so each A, R, G, B byte group becomes one 0xAARRGGBB
            // int, the packing the ARGB_8888 bitmap is built from.
            ByteBuffer.wrap(argb).asIntBuffer().get(argbArr);

            Bitmap bitmap = null;
            if (!task.isCancelled()) {
                bitmap = Bitmap.createBitmap(argbArr, width[0], height[0], Bitmap.Config.ARGB_8888);
            }
            return bitmap;
        }
        return null;
    }
}
