package com.jallelin.api;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.Charset;

/**
 * The barcode scan engine. Start arms it and polls ScannerRead in its own thread until a code is
 * read or Stop is called; the code reaches the listener on the main thread, decoded by the code
 * mode (0 UTF-8, 1 GB2312).
 */
public class Scanner {

    public interface ScannerResult {
        void onGetResult(String result);
    }

    private static final int PORT = 1;
    private static final int POLL_MS = 50;

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private ScannerResult m_listener;
    private int m_codeMode;
    private volatile Thread m_thread;

    public int Open() {
        int nResult = RskApi.ScannerOpenPower();
        if (nResult != 0)
            return nResult;
        return RskApi.ScannerSetPort(PORT);
    }

    public int Close() {
        Stop();
        return RskApi.ScannerClosePower();
    }

    public void SetCodeMode(int nCodeMode) {
        m_codeMode = nCodeMode;
    }

    public void SetOnScanResultListener(ScannerResult listener) {
        m_listener = listener;
    }

    public int Start() {
        Stop();
        int nResult = RskApi.ScannerStart();
        if (nResult != 0)
            return nResult;
        Thread thread = new Thread() {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                while (m_thread == this) {
                    int len = RskApi.ScannerRead(buf, buf.length);
                    if (len > 0) {
                        RskApi.ScannerStop();
                        m_thread = null;
                        final String code = new String(buf, 0, len,
                                Charset.forName(m_codeMode == 1 ? "GB2312" : "UTF-8"));
                        m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (m_listener != null)
                                    m_listener.onGetResult(code);
                            }
                        });
                        return;
                    }
                    try {
                        Thread.sleep(POLL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        m_thread = thread;
        thread.start();
        return 0;
    }

    public int Stop() {
        Thread thread = m_thread;
        m_thread = null;
        if (thread != null)
            thread.interrupt();
        return RskApi.ScannerStop();
    }
}
