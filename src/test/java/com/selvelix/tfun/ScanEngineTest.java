/*
 * Drives UiSbcActy's scanner. A code written through Device under the name "scan" is what the next
 * read returns. scan writes one code and waits until the list holds the expected number of rows.
 * Tests cover a tapped scan, the F4 key, stopping, and continuous mode, including a screen closed
 * while a rescan is pending.
 */
package com.selvelix.tfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.main.MainActivity;
import com.selvelix.sbc.UiSbcActy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ScanEngineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<UiSbcActy> controller;
    private UiSbcActy acty;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Device.reset(folder.getRoot());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        controller = Device.start(main, R.id.fun_btn_2);
        acty = controller.get();
        list = acty.findViewById(R.id.ic_sbc_lv);
    }

    private String row(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private void scan(String code, int rows) throws Exception {
        Device.write("scan", code.getBytes(StandardCharsets.UTF_8));
        // Waiting on an exact count also ties the newest row to the code just written.
        Device.waitUntil(() -> list.getAdapter().getCount() == rows);
    }

    @Test
    public void scansAndListsCodes() throws Exception {
        acty.findViewById(R.id.start_scan_btn).performClick();
        scan("6901234567892", 1);
        // Rows are numbered from 1, followed by four spaces.
        assertEquals("1    条码值:6901234567892", row(0));
        assertEquals("6901234567892", ((TextView) acty.findViewById(R.id.show_scan_content_tv)).getText().toString());
        // m_SBCApi, m_scanSucc and m_soundPool are all read by name through reflection.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(acty, "m_SBCApi"), "m_scanSucc"), "m_soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.soud));

        // F4 starts the next scan by itself, without a tap on start; the UTF-8 text with a space
        // is listed as written.
        acty.onKeyDown(KeyEvent.KEYCODE_F4, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F4));
        scan("条码 TFun", 2);
        assertEquals("2    条码值:条码 TFun", row(1));

        acty.findViewById(R.id.start_scan_btn).performClick();
        acty.findViewById(R.id.stop_scan_btn).performClick();
        Device.write("scan", "123".getBytes());
        // After stop, both real time and clock time pass while a code waits, and the list must
        // stay at 2.
        Thread.sleep(300);
        Device.advance(100);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void continuousModeScansAgain() throws Exception {
        acty.findViewById(R.id.set_continuous_tv).performClick();
        acty.findViewById(R.id.start_scan_btn).performClick();
        scan("A-1", 1);
        // One start tap yields both reads in continuous mode.
        scan("A-2", 2);
        assertEquals("2    条码值:A-2", row(1));

        // closed with the system back key before the next scan is due: nothing scans any more
        acty.onBackPressed();
        controller.pause().stop().destroy();
        Device.write("scan", "A-4".getBytes());
        Device.advance(1500);
        Thread.sleep(300);
        // Checked only after 1.5 s on the clock and 300 ms of real time; the A-4 file must still
        // be in place.
        assertTrue(new File(Device.dir, "scan").isFile());
    }
}
