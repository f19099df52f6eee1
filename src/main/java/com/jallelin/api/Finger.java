/*
 * Drives a fingerprint reader through static calls that return int codes, where 0 means success
 * and 3 means no open device or no result. Open or OpenExt creates the shared GfpUtils in mgfp.
 * The capture, feature, template and match calls read it, and Close clears it, so those device
 * calls return 3 until an open has run. Open retries synchronously by spinning a nested message
 * loop, while OpenExt retries on a worker thread and reports through myHandler to the stored
 * FingerResult. Outputs come back in caller-supplied arrays, written at index 0 only on success.
 */
package com.jallelin.api;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.wellcom.GfpUtils;

public class Finger {

    /**
     * Receives OpenExt's final open code, which is 0 when the device opened.
     */
    public static interface FingerResult {
        public void onGetResult(int result);
    }

    /**
     * Shared device handle. It is null before an open and after Close, and the device calls check
     * it first.
     */
    static GfpUtils mgfp;
    /**
     * Set by OpenExt and kept afterwards; myHandler passes the what of each message that is not a
     * wake-up to it.
     */
    static FingerResult mOnFingerResult;
    /** Marks Open's wake-up message, the only one that ends its nested loop. */
    private static final Object OPEN_WAKE_UP = new Object();


    public static int OpenPower() {
        return RskApi.FingerOpenPower();
    }

    public static int ClosePower() {
        return RskApi.FingerClosePower();
    }


    /**
     * Only fires the broadcast. The return is 0 whether or not any receiver handles it.
     */
    public static int SetPacket(Context context, String str) {

        Intent testIntent = new Intent("com.android.USB.CANCEL_DIALOG_ACTION");

        testIntent.putExtra("AuthoryPackageName", str);

        context.sendBroadcast(testIntent);

        return 0;

    }

    /**
     * Created with the no-argument Handler constructor, so it delivers on the Looper of the thread
     * that first loads this class. Open's nested loop can only be ended by this handler when Open
     * runs on that same thread.
     */
    static Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != OPEN_WAKE_UP) {
                // From OpenExt: msg.what is the final open result, with 0 meaning opened. No
                // nested loop waits for it, so nothing is thrown.
                if (mOnFingerResult != null) {
                    mOnFingerResult.onGetResult(msg.what);
                }
                return;
            }
            super.handleMessage(msg);
            // 抛出异常以退出 Open 中的 Looper.loop()
            throw new RuntimeException();
        }
    };


    /**
     * Tries to open once. On failure it waits about 200 ms while still running the thread's
     * message queue, then tries exactly once more and returns the second code.
     */
    public static int Open(Context context) {
        mgfp = new GfpUtils(context.getApplicationContext());
        int nOpen = mgfp.openWelDevice();
        if (nOpen != 0) {
            // The worker only posts the wake-up; both open attempts run on the calling thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    myHandler.sendMessage(myHandler.obtainMessage(0, OPEN_WAKE_UP));

                }
            }.start();
            try {
                // Runs queued messages, including OpenExt results, until the wake-up's
                // RuntimeException propagates out here and is swallowed. Any other exception
                // thrown by a message in this window also ends the wait.
                Looper.loop();
            }

            catch (Exception e) {
            }
            nOpen = mgfp.openWelDevice();
        }

        return nOpen;
    }

    /**
     * Returns 0 at once, before any open attempt. The real outcome arrives later via
     * OnFingerResult on myHandler's thread; if the first attempt fails, one retry runs 800 ms
     * later.
     */
    public static int OpenExt(Context context, FingerResult OnFingerResult) {
        mgfp = new GfpUtils(context.getApplicationContext());
        mOnFingerResult = OnFingerResult;
        new Thread() {
            @Override
            public void run() {
                int nOpen = mgfp.openWelDevice();
                if (nOpen != 0) {
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    nOpen = mgfp.openWelDevice();
                }
                // obj stays null here, so handleMessage treats this as a result rather than a
                // wake-up.
                myHandler.sendEmptyMessage(nOpen);

            }
        }.start();

        return 0;
    }

    /**
     * Calling it again with no device open does nothing and still returns 0.
     */
    public static int Close() {
        if (mgfp != null) {
            mgfp.closeWelDevice();
            mgfp = null;
        }
        return 0;
    }

    public static int Detect() {
        int res = 3;
        if (mgfp != null) {
            String[] Str = mgfp.fingerDetect();
            // Both fields must match. For example, {"0","1"} gives 0, while {"0","0"} or any
            // non-zero status gives 3.
            if (Str[0].equals("0") && Str[1].equals("1")) {
                res = 0;
            }
        }
        return res;
    }

    public static int CaptureImage(Bitmap[] bitmap, String[] info) {
        int res = 3;//没有找到手指
        if (mgfp != null) {
            // Str[1] holds the image as Base64 text, which getImageQuality scores and getFpBitmap
            // decodes; info[0] receives the quality call's second field.
            String[] Str = mgfp.captureImage(3);
            if (Str[0].equals("0")) {
                String[] StrGet = mgfp.getImageQuality(Str[1]);
                bitmap[0] = getFpBitmap(Str[1]);
                info[0] = StrGet[1];

                res = 0;
            }
        }
        return res;
    }

    /**
     * Same as CaptureImage, but hands back the Base64 image text unchanged instead of decoding it
     * to a Bitmap.
     */
    public static int CaptureImageBase64(String[] strBase, String[] info) {
        int res = 3;//没有找到手指
        if (mgfp != null) {
            String[] Str = mgfp.captureImage(3);
            if (Str[0].equals("0")) {
                String[] StrGet = mgfp.getImageQuality(Str[1]);
                strBase[0] = Str[1];
                info[0] = StrGet[1];

                res = 0;
            }
        }
        return res;
    }


    /**
     * Puts the feature string in str[0] when the library status is "0"; otherwise returns 3 and
     * leaves str untouched.
     */
    public static int GetFeature(String[] str) {

        int res = 3;
        if (mgfp != null) {

            String[] StrGet = mgfp.getFeature(3);

            if (StrGet[0].equals("0")) {
                str[0] = StrGet[1];
                res = 0;
            }

        }
        return res;
    }

    /**
     * Builds one template from up to three features. mfea1 and mfea2 are required and a null mfea3
     * reuses mfea2, so two captures suffice. Returns 0 with str1[0] set, 5 when the library
     * rejects the features, or 3 when no device is open or a required feature is null.
     */
    public static int FeatureToTemplate(String mfea1, String mfea2, String mfea3, String[] str1) {
        int res = 3;

        if (mgfp != null && mfea1 != null && mfea2 != null) {
            if (mfea3 == null) {
                mfea3 = mfea2;
            }
            String[] StrGet = mgfp.FeatureToTemplate(mfea1, mfea2, mfea3);
            if (StrGet[0].equals("0")) {
                str1[0] = StrGet[1];
                res = 0;
            } else {
                res = 5;
            }
        }
        return res;
    }


    /**
     * Passes the library's status through unchanged unless it is 0, and a 0 status with a score
     * below 5 becomes 5. For example, {"0","30"} returns 0 with score[0] = "30", {"0","4"} returns
     * 5 and leaves score unset, and {"2", ...} returns 2.
     */
    public static int Match(String temp1, String temp2, String[] score) {
        int res = 3;
        if (mgfp != null && temp1 != null && temp2 != null) {
            String[] Str = mgfp.match(temp1, temp2, 3);

            res = Integer.parseInt(Str[0]);
            if (res == 0) {
                int sValue = Integer.parseInt(Str[1]);
                if (sValue < 5) {
                    res = 5;
                } else {
                    score[0] = Str[1];
                }
            }

        }
        return res;
    }




    /**
     * BitmapFactory returns null when the decoded bytes are not an image format it can read, and
     * that null reaches the caller of CaptureImage.
     */
    private static Bitmap getFpBitmap(String imageStr) {

        byte[] charBmp = decoderBase64(imageStr);//base64格式图片数据

        return BitmapFactory.decodeByteArray(charBmp, 0, charBmp.length);

    }


    /**
     * Base64.DEFAULT output contains line breaks, and decoderBase64 with the same flag reads them
     * back.
     */
    public static String encodeBase64(byte[] decodedBuffer) {

        return Base64.encodeToString(decodedBuffer, Base64.DEFAULT);

    }

    /****

     * 解码base64格式字节,返回普通字节

     ****/

    public static byte[] decoderBase64(String base64Code) {

        return Base64.decode(base64Code, Base64.DEFAULT);

    }



}
