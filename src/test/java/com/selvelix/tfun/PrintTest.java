/*
 * Checks the bytes that reach the printer output file read back with Device.read: text typed in
 * UiPrintOutActy, queued text and QR data through Printer, and bitmaps through RskApi. The file
 * keeps growing across prints within one test.
 */
package com.selvelix.tfun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.jallelin.api.Printer;
import com.jallelin.api.RskApi;
import com.selvelix.main.MainActivity;
import com.selvelix.printout.UiPrintOutActy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.reset(folder.getRoot());
    }

    @Test
    public void printsTheTypedText() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UiPrintOutActy acty = Device.open(main, R.id.fun_btn_1);
        assertFalse(acty.findViewById(R.id.print_out_btn).isClickable());
        // The print button becomes usable only after 1500 ms.
        Device.advance(1500);
        assertTrue(acty.findViewById(R.id.print_out_btn).isClickable());
        ((EditText) acty.findViewById(R.id.content_tv)).setText("你好 TFun");
        acty.findViewById(R.id.print_out_btn).performClick();
        // Typed text goes out GBK-encoded with a newline added.
        byte[] once = "你好 TFun\n".getBytes(Charset.forName("GBK"));
        assertArrayEquals(once, Device.read("printer.out"));
        acty.findViewById(R.id.print_out_btn).performClick();
        ByteArrayOutputStream twice = new ByteArrayOutputStream();
        twice.write(once);
        twice.write(once);
        assertArrayEquals(twice.toByteArray(), Device.read("printer.out"));
    }

    @Test
    public void queuedTextAndQrGoOutInOrder() throws Exception {
        Printer.PrintChars("AB".getBytes(), 2);
        Printer.PrintQR("QR".getBytes(), 2);
        assertEquals(0, Printer.StartPrint());
        // StartPrint returns 0 and sends the queue in call order: the text, then five header bytes
        // ending in the length 0, 2, then the QR data.
        assertArrayEquals(new byte[] {'A', 'B', 0x1D, 0x6B, 0x04, 0, 2, 'Q', 'R'}, Device.read("printer.out"));
    }

    @Test
    public void bitmapGoesOutAsColumnsOfEightDots() throws Exception {
        // 300 x 20: padded to 24 rows, 3 bands of 300 bytes, sent as 256-byte chunks
        Bitmap bmp = Bitmap.createBitmap(300, 20, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        bmp.setPixel(0, 0, Color.BLACK);
        bmp.setPixel(1, 19, Color.BLACK);
        assertEquals(0, RskApi.PrintBitmap(bmp));
        byte[] out = Device.read("printer.out");
        // 300 by 20, padded to 24 rows, gives 3 bands of 8 rows, each column one byte: 3 × 300 =
        // 900.
        assertEquals(900, out.length);
        // A band's top row is the high bit, so black pixel (0,0) gives 0x80 in byte 0.
        assertEquals((byte) 0x80, out[0]);
        // Pixel (1,19) sits in band 2 (rows 16 to 23) on its fourth row, so bit 0x10 is set in
        // byte 600 + 1.
        assertEquals((byte) 0x10, out[600 + 1]);
        // A 301-wide bitmap returns 1 and adds nothing to the output.
        assertEquals(1, RskApi.PrintBitmap(Bitmap.createBitmap(301, 8, Bitmap.Config.ARGB_8888)));
        assertEquals(900, Device.read("printer.out").length);
    }
}
