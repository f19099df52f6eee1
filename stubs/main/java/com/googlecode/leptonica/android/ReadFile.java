/*
 * Stand-in for tess-two's Leptonica binding, whose native library can't load here: the
 * operations that TFun calls, done in plain Java.
 */
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ReadFile {

    /** Decodes an encoded image (JPEG, PNG, BMP); null when the bytes are no image. */
    public static Pix readMem(byte[] encodedData) {
        Bitmap bmp = BitmapFactory.decodeByteArray(encodedData, 0, encodedData.length);
        if (bmp == null)
            return null;
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        return new Pix(w, h, pixels);
    }
}
