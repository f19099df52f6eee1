/*
 * Stand-in for the fingerprint module's SDK, which can't be had here. The finger on the sensor is
 * the image file "finger" in the device folder (system property tfun.device, default
 * target/device). Every call returns a String[] whose [0] is the status, "0" for success. The
 * feature is the image's grey levels on a GRID x GRID raster; quality, template and score are
 * computed from it, so one finger matches itself and another finger scores below 5.
 */
package com.wellcom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.nio.file.Files;

public class GfpUtils {

    private static final int GRID = 16;
    /** Correlation of two features at or under which the score is 0. */
    private static final double MIN_CORRELATION = 0.8;

    public GfpUtils(Context context) {
    }

    public int openWelDevice() {
        return 0;
    }

    public int closeWelDevice() {
        return 0;
    }

    public String[] fingerDetect() {
        return new String[] {"0", fingerFile().isFile() ? "1" : "0"};
    }

    public String[] captureImage(int timeout) {
        try {
            return new String[] {"0", Base64.encodeToString(Files.readAllBytes(fingerFile().toPath()), Base64.NO_WRAP)};
        } catch (Exception e) {
            return new String[] {"1", ""};
        }
    }

    /** The quality is the spread of the feature's grey levels, 0 to 100. */
    public String[] getImageQuality(String image) {
        int[] feature = feature(image);
        if (feature == null)
            return new String[] {"1", "0"};
        int min = 255, max = 0;
        for (int v : feature) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return new String[] {"0", String.valueOf((max - min) * 100 / 255)};
    }

    /** The feature of the finger on the sensor. */
    public String[] getFeature(int timeout) {
        String[] image = captureImage(timeout);
        return "0".equals(image[0]) ? getFeature(image[1]) : image;
    }

    /** The feature of a Base64 image. */
    public String[] getFeature(String image) {
        int[] feature = feature(image);
        if (feature == null)
            return new String[] {"1", ""};
        StringBuilder sb = new StringBuilder();
        for (int v : feature)
            sb.append(String.format("%02X", v));
        return new String[] {"0", sb.toString()};
    }

    /** Succeeds only when the three features are of one finger; the template is their mean. */
    public String[] FeatureToTemplate(String fea1, String fea2, String fea3) {
        int[] a = parse(fea1), b = parse(fea2), c = parse(fea3);
        if (a == null || b == null || c == null || score(a, b) < 5 || score(a, c) < 5 || score(b, c) < 5)
            return new String[] {"1", ""};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length; i++)
            sb.append(String.format("%02X", (a[i] + b[i] + c[i]) / 3));
        return new String[] {"0", sb.toString()};
    }

    public String[] match(String fea1, String fea2, int level) {
        int[] a = parse(fea1), b = parse(fea2);
        if (a == null || b == null)
            return new String[] {"1", "0"};
        return new String[] {"0", String.valueOf(score(a, b))};
    }

    private static File fingerFile() {
        return new File(System.getProperty("tfun.device", "target/device"), "finger");
    }

    private static int[] feature(String image) {
        byte[] data;
        try {
            data = Base64.decode(image, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bmp == null)
            return null;
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        long[] sum = new long[GRID * GRID];
        long[] count = new long[GRID * GRID];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                int cell = (y * GRID / h) * GRID + x * GRID / w;
                sum[cell] += (((p >> 16) & 0xFF) * 30 + ((p >> 8) & 0xFF) * 59 + (p & 0xFF) * 11) / 100;
                count[cell]++;
            }
        }
        int[] feature = new int[GRID * GRID];
        for (int i = 0; i < feature.length; i++)
            feature[i] = count[i] == 0 ? 0 : (int) (sum[i] / count[i]);
        return feature;
    }

    private static int[] parse(String fea) {
        if (fea == null || fea.length() != GRID * GRID * 2)
            return null;
        int[] v = new int[GRID * GRID];
        try {
            for (int i = 0; i < v.length; i++)
                v[i] = Integer.parseInt(fea.substring(2 * i, 2 * i + 2), 16);
        } catch (NumberFormatException e) {
            return null;
        }
        return v;
    }

    /** 0 to 100 from the correlation of the two features; 0 at or under MIN_CORRELATION. */
    private static int score(int[] a, int[] b) {
        double ma = 0, mb = 0;
        for (int i = 0; i < a.length; i++) {
            ma += a[i];
            mb += b[i];
        }
        ma /= a.length;
        mb /= b.length;
        double sab = 0, saa = 0, sbb = 0;
        for (int i = 0; i < a.length; i++) {
            sab += (a[i] - ma) * (b[i] - mb);
            saa += (a[i] - ma) * (a[i] - ma);
            sbb += (b[i] - mb) * (b[i] - mb);
        }
        double corr = (saa == 0 || sbb == 0) ? (saa == sbb ? 1 : 0) : sab / Math.sqrt(saa * sbb);
        return (int) Math.max(0, Math.round(100 * (corr - MIN_CORRELATION) / (1 - MIN_CORRELATION)));
    }
}
