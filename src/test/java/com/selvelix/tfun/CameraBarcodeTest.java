package com.selvelix.tfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.selvelix.barcode.acty.BarCodeMainActivity;
import com.selvelix.barcode.acty.BarCodeScanByCamera;
import com.selvelix.main.MainActivity;
import com.selvelix.nbd.help.SFHCamera;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraBarcodeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BarCodeMainActivity acty;

    @Before
    public void setUp() throws Exception {
        Device.reset(folder.getRoot());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        acty = Device.open(main, R.id.fun_btn_7);
    }

    private static byte[] code(BarcodeFormat format, String text, int width, int height) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(text, format, width, height);
        boolean[][] image = new boolean[m.getHeight()][m.getWidth()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                image[y][x] = m.get(x, y);
        return Device.nv21(image);
    }

    /** Opens the camera screen from the list screen and hands it the frames. */
    private void scan(int button, byte[]... frames) throws Exception {
        ActivityController<BarCodeScanByCamera> c = Device.start(acty, button);
        BarCodeScanByCamera camera = c.get();
        SurfaceView view = camera.findViewById(R.id.preview_view);
        Device.surfaceCreated(view);
        Camera cam = ((SFHCamera) ReflectionHelpers.getField(camera, "m_sfhCamera")).getmCamera();
        for (byte[] frame : frames) {
            Device.advance(500);
            Device.frame(cam, frame);
        }
        assertTrue(camera.isFinishing());
        ShadowActivity shadow = shadowOf(camera);
        ReflectionHelpers.callInstanceMethod(Activity.class, acty, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 0),
                ReflectionHelpers.ClassParameter.from(int.class, shadow.getResultCode()),
                ReflectionHelpers.ClassParameter.from(android.content.Intent.class, shadow.getResultIntent()));
    }

    private String row(int position) {
        ListView lv = acty.findViewById(R.id.barcode_lv);
        return ((TextView) lv.getAdapter().getView(position, null, lv)).getText().toString();
    }

    @Test
    public void scansCodesIntoTheList() throws Exception {
        byte[] blank = Device.nv21(new boolean[][] {{false}});
        scan(R.id.btn_scan_barcode, blank, code(BarcodeFormat.QR_CODE, "TFun-001", 240, 240));
        assertEquals("1    条码值:TFun-001", row(0));

        acty.findViewById(R.id.set_continuous_tv).performClick();
        scan(R.id.btn_scan_barcode, code(BarcodeFormat.EAN_13, "6901234567892", 400, 120));
        assertEquals("2    条码值:6901234567892", row(1));
        Device.advance(1500);
        Activity again = Robolectric.buildActivity(BarCodeScanByCamera.class,
                shadowOf(acty).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.barcode_cansel_tv).performClick();
        assertTrue(again.isFinishing());
        assertFalse(shadowOf(again).getResultCode() == Activity.RESULT_OK);
    }
}
