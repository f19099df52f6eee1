/*
 * Stand-in for tess-two's Leptonica binding, whose native library can't load here: the
 * operations that TFun calls, done in plain Java.
 */
package com.googlecode.leptonica.android;

/**
 * An image: ARGB pixels, row by row.
 */
public class Pix {
    final int width;
    final int height;
    final int[] pixels;

    Pix(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    /** The pixels are plain Java memory, which the garbage collector frees: nothing to release. */
    public void recycle() {
    }

    int gray(int x, int y) {
        int p = pixels[y * width + x];
        return (((p >> 16) & 0xFF) * 30 + ((p >> 8) & 0xFF) * 59 + (p & 0xFF) * 11) / 100;
    }

    static int argb(int gray) {
        return 0xFF000000 | gray << 16 | gray << 8 | gray;
    }

    /**
     * The part of pix at x, y of the given size, cut to the image.
     */
    public static Pix clipPix(Pix pix, int x, int y, int width, int height) {
        int x0 = Math.max(0, x), y0 = Math.max(0, y);
        int w = Math.max(0, Math.min(pix.width, x + width) - x0);
        int h = Math.max(0, Math.min(pix.height, y + height) - y0);
        int[] out = new int[w * h];
        for (int row = 0; row < h; row++)
            System.arraycopy(pix.pixels, (y0 + row) * pix.width + x0, out, row * w, w);
        return new Pix(w, h, out);
    }
}
