/*
 * Exposes a native library's functions as static methods that return int codes. The library is
 * loaded once, when the class is first initialized. It also provides Java helpers that send a
 * bitmap to the printer. Each helper first checks the image size and calls PrintSetBitmapWH with
 * the width and height. It then converts the image through PublicMethod and streams the bytes
 * through PrintSetBitmap in chunks of at most 256. It stops at the first nonzero result, so the
 * dimensions are always sent before any pixel data.
 */
package com.jallelin.api;

import android.graphics.Bitmap;

public class RskApi {

    /**
     * The helpers below test for success against the literal 0, which is the same value as this
     * constant.
     */
    public static final int ERR_SUCCESS     = 0;
    public static final int FINGER_BMPSIZE = 93238;

    static {
        // Runs in the static initializer, so the library is loaded before any native method can be
        // called. If it cannot be found, initializing the class throws UnsatisfiedLinkError and
        // every method here becomes unusable.
        System.loadLibrary("RskApi");
    }

    /**
     * 得到设备型号
     */
    public static native int GetDevice();



    // 模块电源
    public static native int FingerOpenPower();
    public static native int FingerClosePower();
    public static native int ICardOpenPower();
    public static native int ICardClosePower();
    public static native int ScannerOpenPower();
    public static native int ScannerClosePower();
    public static native int ICardOpen();
    public static native int ICardFind();
    public static native int ICardSelect();
    public static native int ICardGetSAM();
    public static native int ICardResetSAM();
    public static native int ScannerStart();
    public static native int ScannerStop();
    public static native int ScannerSetPort(int nPort);
    public static native int ScannerRead(byte []ps_cIC, int pl_IC);
    public static native int ICardOpenPort();
    public static native int ICardSetSerial(String strMsg);
    public static native int ZGOpenPower();
    public static native int ZGSetTimeOut(int nSecond);
    public static native int ZGCommanGet(int nCommand);
    public static native int ZGGetVersion(byte []ps_cVersion, int []pl_Version);
    public static native int ZGBeep( byte c_Timeout);
    public static native int ZGClosePower();
    public static native int ICardRead(byte []ps_Mess, int []pl_Message);
    public static native int ICardReadAll(byte []ps_Mess, int []pl_Message);
    public static native int ICardReadAddress(byte []ps_Mess, int []pl_Message);
    public static native int ICardClose();
    public static native int ICardReadSAM(byte []ps_Mess, int []pl_Message);

    // 射频
    public static native int PiccOpen();
    public static native int PiccClose();
    public static native int PiccRemove();
    public static native int PiccReset();
    public static native int PiccHalt();
    public static native int PiccCheck(byte c_RedNo, byte []ps_Pwd, byte []ps_Snr, int []pl_Message);
    public static native int PiccCommand(byte []ps_SendBuf, int pl_Len, byte []ps_RecvBuf, int []pl_RecLen);
    public static native int PiccM1Operate(byte c_Mode, byte c_BlkNo, byte[] ps_Value, byte c_TargetBlock);
    public static native int PiccM1Authority(byte cAuthMode, byte cBlockNo, byte[] pcPwd, byte[] pcSnr, int ClearPwd);
    public static native int PiccM1ReadBlock(byte c_BlkNo, byte[] pcRecvBuf , int[] plRecLen);
    public static native int PiccM1WriteBlock(byte c_BlkNo, byte[]ps_Value, int pl_Len);


    /*CPU卡接口,slot为卡槽号*/
    public static native int IccDetect(int slot);
    public static native int IccReset(int slot, byte[] pReturnCode, int[] pLenReturnCode);
    public static native int IccCommand(int slot, byte[] pRequest, int pLenRequest, byte[] pResponse, int[] pLenResponse);
    public static native int IccClose(int slot);

    // 超高频
    public static native int HeUHFConnect();
    public static native int HeUHFDisconnect();
    public static native int HeUHFInventoryStart();
    public static native int HeUHFInventoryStop();
    public static native int HeUHFInventoryGet(byte pcEpcList[], byte pcEpcNum[]);
    public static native int HeUHFReadData(byte pcTagEpc[], byte pcBankData[]);
    public static native int HeUHFWriteData(byte pcTagEpc[], byte pcBankData[]);
    public static native int HeUHFInventorySingle(byte[] pcEpc, byte[] pcRccState, int iTime_out);
    public static native int HeUHFSetRegion(byte RegionSet);
    public static native int HeUHFGetRegion(byte[] pcData);
    public static native int HeUHFSetPower(byte ControlPower);
    public static native int HeUHFGetPower(byte ControlPower[]);
    public static native int HeUHFSetHopFrequency(int[] p_Status, byte Froquency_Region);
    public static native int HeUHFGetHopFrequency(int[] p_Status, byte[] Region_CHINA);

    // 打印机
    public static native int PrintOpen();
    public static native int PrintClose();
    public static native int PrintInit();
    public static native int PrintSetColor(byte isBlack);
    public static native int PrintBackLines(byte backDist);
    public static native int PrintSetBarcode(byte barcodeHeight);
    public static native int PrintBarcode(byte[] buf, byte len);
    public static native int PrintSetDotLine(byte isDotLine);
    public static native int PrintLines(byte distance);
    public static native int PrintQRWidth(int width);
    public static native int PrintQR(byte[] data, int width);
    public static native int PrintChars(byte[] str, int size);
    public static native int PrintDotImage(byte[] graphic_data, int len);
    public static native int PrintDotLines(byte lines);
    public static native int PrintSetBitmapWH(int width, int height);
    public static native int PrintSetBitmap(byte[] MapBuf, int buflen);
    public static native int PrintSetGray(byte isGray);
    public static native int PrintSetSpeed(byte speed);
    public static native int PrintSetLayout(byte layout);
    public static native int PrintLine();
    public static native int PrintSetMarginLeft(byte l_index);
    public static native int PrintSetMarginRight(byte r_index);
    public static native int PrintSetCharMode(byte unicode, byte bold);

    // 分块（每块256字节）发送位图数据
    public static int PrintBitmap(Bitmap img) {
        int nResult, width, height;
        // Images wider or taller than 300 are rejected with result 1 before any native call, so
        // the printer receives nothing for them.
        width = img.getWidth();
        height = img.getHeight();
        if (width > 300 || height > 300)
            return 1;

        // The dimensions must go first because the chunk loop below sends only raw bytes, with no
        // size information.
        nResult = PrintSetBitmapWH(width, height);
        if (nResult != 0)
            return nResult;

        // The loop is bounded by the length of the converted array, not by width or height, so it
        // sends whatever length getPrintImg produces.
        byte[] bmpArr = PublicMethod.getPrintImg(img);
        // The index advances by each chunk's length rather than by a fixed step. For example, 700
        // bytes are sent as chunks of 256, 256 and 188, after which i equals 700 and the loop
        // ends.
        for (int i = 0; i < bmpArr.length; ) {
            int len = 256;
            // This trims only the final chunk so that arraycopy never reads past the end of
            // bmpArr.
            if (len + i> bmpArr.length)
                len = bmpArr.length - i;
            byte[] byteArr = new byte[len];
            System.arraycopy(bmpArr, i, byteArr, 0, len);
            nResult = PrintSetBitmap(byteArr, byteArr.length);
            // An error partway through leaves the earlier chunks already sent and returns the
            // native code unchanged.
            if (nResult != 0)
                return nResult;
            i += len;
        }

        return 0;
    }

    /**
     * Returns null instead of an image when the width is not a multiple of 8. It also returns null
     * when the buffer holds fewer than height times width/8 bytes. For example, width 16 and
     * height 10 need at least 20 bytes, so a 19-byte buffer yields null.
     */
    public static Bitmap GetHexBitmap(byte []buffer, int width, int height) {
        Bitmap img = null;
        if (width % 8 != 0)         // 宽度不是8的整数倍
            return img;
        // Each row is counted as width/8 bytes, which is exact only because the check above
        // ensures that width divides by 8.
        int line = width / 8;
        if (height * line > buffer.length)
            return img;
        img = PublicMethod.HexToImg(buffer, width, height);
        return img;
    }

    /**
     * Applies the same checks as GetHexBitmap plus the 300 limit, returning 1 for any failure.
     * Because the width must divide by 8, the widest accepted width is 296; a width of 300 fails
     * because 300 % 8 is 4. The method has package access, so it can only be called from within
     * com.jallelin.api.
     */
    static int PrintHexBitmap(byte []buffer, int width, int height) {
        int nResult;
        if (width > 300 || height > 300)
            return 1;
        if (width % 8 != 0)          // 宽度不是8的整数倍
            return 1;
        int line = width / 8;
        if (height * line > buffer.length)
            return 1;

        nResult = PrintSetBitmapWH(width, height);
        if (nResult != 0)
            return nResult;

        // The chunks come from the output of getHexImg rather than from the input buffer. Any
        // extra bytes in buffer beyond height*line are therefore handled only by that conversion.
        byte[] bmpArr = PublicMethod.getHexImg(buffer, width, height);
        for (int i = 0; i < bmpArr.length; ) {
            int len = 256;
            if (len + i > bmpArr.length)
                len = bmpArr.length - i;
            byte[] byteArr = new byte[len];
            System.arraycopy(bmpArr, i, byteArr, 0, len);
            // This is the same 256-byte chunking as PrintBitmap: the last chunk is shorter when
            // the length is not a multiple of 256, and the method returns on the first nonzero
            // code.
            nResult = PrintSetBitmap(byteArr, byteArr.length);
            if (nResult != 0)
                return nResult;
            i += len;
        }

        return 0;
    }
}
