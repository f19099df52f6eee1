/*
 * Stand-in for tess-two's Leptonica binding, whose native library can't load here: the
 * operations that TFun calls, done in plain Java.
 */
package com.googlecode.leptonica.android;

public class Convert {

    /** To 8 bpp grey. */
    public static Pix convertTo8(Pix pix) {
        int[] out = new int[pix.pixels.length];
        // The pixels stay 32-bit ARGB with equal channels, not 8 bpp.
        for (int y = 0; y < pix.height; y++)
            for (int x = 0; x < pix.width; x++)
                out[y * pix.width + x] = Pix.argb(pix.gray(x, y));
        return new Pix(pix.width, pix.height, out);
    }
}
