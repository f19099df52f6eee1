/*
 * Stand-in for libRskApi, the handheld's native driver behind RskApi, as a Robolectric shadow (the
 * library can't load here). Each call reads the device folder named by the system property
 * tfun.device (default target/device): "absent" lists the modules the handheld lacks (icard,
 * scanner), "card" is the ID card on the reader, "scan" the bytes the scan engine reads next (a
 * read consumes them), and each byte printed is appended to "printer.out".
 */
package com.selvelix.tfun.stubs;

import com.jallelin.api.RskApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@Implements(value = RskApi.class, isInAndroidSdk = false)
public class ShadowRskApi {

    private static volatile boolean sScannerArmed;

    /**
     * Robolectric calls this in place of RskApi's own static initializer, so none of that class's
     * static setup runs under this shadow.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    static File device(String name) {
        return new File(System.getProperty("tfun.device", "target/device"), name);
    }

    private static boolean isAbsent(String module) {
        try {
            return Files.readAllLines(device("absent").toPath()).stream().anyMatch(l -> l.trim().equals(module));
        } catch (IOException e) {
            return false;
        }
    }

    private static int print(byte[] data, int len) {
        device("").mkdirs();
        try (FileOutputStream out = new FileOutputStream(device("printer.out"), true)) {
            out.write(data, 0, len);
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    // power
    @Implementation protected static int FingerOpenPower() { return 0; }
    @Implementation protected static int FingerClosePower() { return 0; }
    @Implementation protected static int ICardOpenPower() { return 0; }
    @Implementation protected static int ICardClosePower() { return 0; }
    @Implementation protected static int ScannerOpenPower() { return 0; }
    @Implementation protected static int ScannerClosePower() { return 0; }
    @Implementation protected static int ZGOpenPower() { return 0; }
    @Implementation protected static int ZGClosePower() { return 0; }

    // ID card reader
    @Implementation protected static int ICardOpen() { return isAbsent("icard") ? 1 : 0; }
    @Implementation protected static int ICardClose() { return 0; }
    @Implementation protected static int ICardSelect() { return 0; }

    @Implementation
    protected static int ICardFind() {
        return !isAbsent("icard") && device("card").isFile() ? 0 : 1;
    }

    @Implementation
    protected static int ICardRead(byte[] ps_Mess, int[] pl_Message) {
        return ICardReadAll(ps_Mess, pl_Message);
    }

    @Implementation
    protected static int ICardReadAll(byte[] ps_Mess, int[] pl_Message) {
        if (ICardFind() != 0)
            return 1;
        try {
            byte[] card = Files.readAllBytes(device("card").toPath());
            if (card.length > ps_Mess.length)
                return 2;
            System.arraycopy(card, 0, ps_Mess, 0, card.length);
            pl_Message[0] = card.length;
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    // scan engine
    @Implementation protected static int ScannerSetPort(int nPort) { return isAbsent("scanner") ? 1 : 0; }

    @Implementation
    protected static int ScannerStart() {
        sScannerArmed = true;
        return 0;
    }

    @Implementation
    protected static int ScannerStop() {
        sScannerArmed = false;
        return 0;
    }

    @Implementation
    protected static synchronized int ScannerRead(byte[] ps_cIC, int pl_IC) {
        File scan = device("scan");
        if (!sScannerArmed || !scan.isFile())
            return 0;
        try {
            byte[] code = Files.readAllBytes(scan.toPath());
            scan.delete();
            int len = Math.min(code.length, pl_IC);
            System.arraycopy(code, 0, ps_cIC, 0, len);
            return len;
        } catch (IOException e) {
            return 0;
        }
    }

    // printer
    @Implementation protected static int PrintOpen() { return 0; }
    @Implementation protected static int PrintSetSpeed(byte speed) { return 0; }
    @Implementation protected static int PrintSetGray(byte isGray) { return 0; }
    @Implementation protected static int PrintSetDotLine(byte isDotLine) { return 0; }
    @Implementation protected static int PrintSetBitmapWH(int width, int height) { return 0; }
    @Implementation protected static int PrintChars(byte[] str, int size) { return print(str, size); }
    @Implementation protected static int PrintSetBitmap(byte[] MapBuf, int buflen) { return print(MapBuf, buflen); }
}
