/*
 * Stand-in for tess-two's Leptonica binding, whose native library can't load here: the
 * operations that TFun calls, done in plain Java.
 */
package com.googlecode.leptonica.android;

public class Binarize {

    /**
     * Sauvola binarization: a pixel is black when it is under m * (1 + factor * (s / 128 - 1)),
     * m and s the mean and deviation of the (2 * whsize + 1) square around it. The result is the
     * same whatever the tiling (nx, ny).
     */
    public static Pix sauvolaBinarizeTiled(Pix pix, int whsize, float factor, int nx, int ny) {
        // nx and ny are not used: one summed-area table covers the whole image, whereas Leptonica
        // splits the work into nx by ny tiles.
        long[] sum = integral(pix, false);
        long[] sq = integral(pix, true);
        int[] out = new int[pix.pixels.length];
        for (int y = 0; y < pix.height; y++) {
            for (int x = 0; x < pix.width; x++) {
                double mean = windowMean(sum, pix, x, y, whsize);
                double dev = Math.sqrt(Math.max(0, windowMean(sq, pix, x, y, whsize) - mean * mean));
                double threshold = mean * (1 + factor * (dev / 128 - 1));
                // The result is 32-bit ARGB, black or white, where Leptonica's Sauvola
                // binarization gives a 1 bpp image.
                out[y * pix.width + x] = pix.gray(x, y) < threshold ? Pix.argb(0) : Pix.argb(255);
            }
        }
        return new Pix(pix.width, pix.height, out);
    }

    /** The summed-area table of the grey levels (or their squares), (width + 1) x (height + 1). */
    static long[] integral(Pix pix, boolean squares) {
        int w = pix.width + 1;
        long[] s = new long[w * (pix.height + 1)];
        for (int y = 0; y < pix.height; y++) {
            for (int x = 0; x < pix.width; x++) {
                long g = pix.gray(x, y);
                s[(y + 1) * w + x + 1] = (squares ? g * g : g) + s[y * w + x + 1] + s[(y + 1) * w + x] - s[y * w + x];
            }
        }
        return s;
    }

    static double windowMean(long[] s, Pix pix, int x, int y, int half) {
        int w = pix.width + 1;
        int x0 = Math.max(0, x - half), y0 = Math.max(0, y - half);
        int x1 = Math.min(pix.width, x + half + 1), y1 = Math.min(pix.height, y + half + 1);
        long total = s[y1 * w + x1] - s[y0 * w + x1] - s[y1 * w + x0] + s[y0 * w + x0];
        return (double) total / ((x1 - x0) * (y1 - y0));
    }
}
