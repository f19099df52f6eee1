/*
 * Stand-in for tess-two's Leptonica binding, whose native library can't load here: the
 * operations that TFun calls, done in plain Java.
 */
package com.googlecode.leptonica.android;

public class Enhance {

    /**
     * Unsharp masking of a grey image: each pixel plus fract times its difference from the mean of
     * the (2 * halfwidth + 1) square around it.
     */
    public static Pix unsharpMasking(Pix pix, int halfwidth, float fract) {
        long[] sum = Binarize.integral(pix, false);
        int[] out = new int[pix.pixels.length];
        for (int y = 0; y < pix.height; y++) {
            for (int x = 0; x < pix.width; x++) {
                double mean = Binarize.windowMean(sum, pix, x, y, halfwidth);
                int g = pix.gray(x, y);
                out[y * pix.width + x] = Pix.argb((int) Math.max(0, Math.min(255, Math.round(g + fract * (g - mean)))));
            }
        }
        return new Pix(pix.width, pix.height, out);
    }
}
