/*
 * Declarations only; this class itself loads no native library.
 */
package com.google.webp;

/**
 * Stand-in for libwebp's Java binding: the declarations of the native encoder and decoder that
 * WebPCodec calls. No library behind them is built here.
 */
public final class libwebp {
    private libwebp() {
    }

    public static native byte[] WebPEncodeRGBA(byte[] rgba, int width, int height, int stride, float quality);

    public static native byte[] WebPEncodeBGRA(byte[] bgra, int width, int height, int stride, float quality);

    public static native byte[] WebPDecodeARGB(byte[] data, long dataSize, int[] width, int[] height);
}
