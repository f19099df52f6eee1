/*
 * Stand-in for tess-two's Leptonica binding, whose native library can't load here: the
 * operations that TFun calls, done in plain Java.
 */
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class WriteFile {

    public static Bitmap writeBitmap(Pix pix) {
        return Bitmap.createBitmap(pix.pixels, pix.width, pix.height, Bitmap.Config.ARGB_8888);
    }
}
