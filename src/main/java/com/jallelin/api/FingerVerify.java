package com.jallelin.api;

import java.nio.charset.StandardCharsets;

/**
 * Compares a finger image with the fingerprint data of an ID card, through the fingerprint module
 * that Finger opened. The card's data holds the module's feature of the holder's finger.
 */
public class FingerVerify {

    /**
     * Returns 0 with result[0] the score when the image is of the card holder's finger, 3 when the
     * module is closed or the image gives no feature, and Finger.Match's code otherwise.
     */
    public static int Match(byte[] image, byte[] cardFinger, String[] result) {
        if (Finger.mgfp == null || image == null || cardFinger == null)
            return 3;
        String[] feature = Finger.mgfp.getFeature(Finger.encodeBase64(image));
        if (!"0".equals(feature[0]))
            return 3;
        return Finger.Match(feature[1], new String(cardFinger, StandardCharsets.US_ASCII), result);
    }
}
