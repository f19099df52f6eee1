/*
 * Stand-in for tess-two's Leptonica binding, whose native library can't load here: the
 * operations that TFun calls, done in plain Java.
 */
package com.googlecode.leptonica.android;

public class Scale {

    public enum ScaleType {
        /** Keep the aspect ratio, the image inside the given size. */
        FIT
    }

    /** Bilinear scaling into the given size, keeping the aspect ratio (FIT). */
    public static Pix scaleToSize(Pix pix, int width, int height, ScaleType type) {
        // The type argument is ignored and FIT is always applied; tess-two's ScaleType also offers
        // FILL and FIT_SHRINK.
        float f = Math.min((float) width / pix.width, (float) height / pix.height);
        int w = Math.max(1, Math.round(pix.width * f));
        int h = Math.max(1, Math.round(pix.height * f));
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            float sy = Math.max(0, (y + 0.5f) * pix.height / h - 0.5f);
            int y0 = Math.min((int) sy, pix.height - 1), y1 = Math.min(y0 + 1, pix.height - 1);
            float fy = sy - y0;
            for (int x = 0; x < w; x++) {
                float sx = Math.max(0, (x + 0.5f) * pix.width / w - 0.5f);
                int x0 = Math.min((int) sx, pix.width - 1), x1 = Math.min(x0 + 1, pix.width - 1);
                float fx = sx - x0;
                int p = 0xFF000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    float top = channel(pix, x0, y0, shift) * (1 - fx) + channel(pix, x1, y0, shift) * fx;
                    float bottom = channel(pix, x0, y1, shift) * (1 - fx) + channel(pix, x1, y1, shift) * fx;
                    p |= Math.round(top * (1 - fy) + bottom * fy) << shift;
                }
                out[y * w + x] = p;
            }
        }
        return new Pix(w, h, out);
    }

    private static int channel(Pix pix, int x, int y, int shift) {
        return (pix.pixels[y * pix.width + x] >> shift) & 0xFF;
    }
}
