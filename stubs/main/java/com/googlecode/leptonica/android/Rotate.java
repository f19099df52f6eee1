/*
 * Stand-in for tess-two's Leptonica binding, whose native library can't load here: the
 * operations that TFun calls, done in plain Java.
 */
package com.googlecode.leptonica.android;

public class Rotate {

    /** Rotates by quads quarter turns clockwise. */
    public static Pix rotateOrth(Pix pix, int quads) {
        Pix out = pix;
        // Any quads is taken modulo 4 here, while Leptonica accepts only 0 to 3.
        for (int q = 0; q < ((quads % 4) + 4) % 4; q++) {
            int w = out.height, h = out.width;
            int[] rotated = new int[w * h];
            for (int y = 0; y < out.height; y++)
                for (int x = 0; x < out.width; x++)
                    rotated[x * w + (w - 1 - y)] = out.pixels[y * out.width + x];
            out = new Pix(w, h, rotated);
        }
        return out;
    }
}
