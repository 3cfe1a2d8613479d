package unnamed;

/**
 * Stand-in for libwebp's Java binding (renamed WebPNative in this tree): the declarations of the
 * native encoder and decoder that WebPCodec calls. No library behind them is built here.
 */
public final class WebPNative {
    private WebPNative() {
    }

    public static native byte[] WebPEncodeRGBA(byte[] rgba, int width, int height, int stride, float quality);

    public static native byte[] WebPEncodeBGRA(byte[] bgra, int width, int height, int stride, float quality);

    public static native byte[] WebPDecodeARGB(byte[] data, long dataSize, int[] width, int[] height);
}
