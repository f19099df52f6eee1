/*
 * Runs SearchByID's number reading through OCRActivity with a simulated camera. Setup reaches
 * SearchByID from MainActivity with the card module absent, then waits for the recognition model
 * file. frameWith paints a number into an NV21 preview frame laid out where centerView sits. The
 * test feeds such frames and follows the accepted number back into SearchByID's list.
 */
package com.selvelix.tfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.main.MainActivity;
import com.selvelix.nbd.acty.OCRActivity;
import com.selvelix.nbd.acty.SearchByID;
import com.selvelix.nbd.help.SFHCamera;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h853dp-xxhdpi")
public class OcrTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<SearchByID> controller;
    private SearchByID search;

    @Before
    public void setUp() throws Exception {
        Device.reset(folder.getRoot());
        // the scan line's animation runs for ever: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        Device.write("absent", "icard\n".getBytes());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With icard absent, p2_btn_01 opens SearchByID, as MainActivityTest also shows.
        controller = Device.start(main, R.id.p2_btn_01);
        search = controller.get();
        File model = new File(search.getAssetsPathFromSD(), "tessdata/sfz.traineddata");
        // No read is attempted until the model file exists under the path from
        // getAssetsPathFromSD.
        Device.waitUntil(model::isFile);
    }

    /**
     * A preview frame that shows text inside centerView: the camera's image is the screen turned a
     * quarter to the left, and scaled by the preview's scale.
     */
    private static byte[] frameWith(OCRActivity ocr, String text) {
        SFHCamera cam = ReflectionHelpers.getField(ocr, "sfhCamera");
        // scale is preview pixels per camera pixel, taking the camera frame as 640 wide;
        // scaleWidth 960 gives 1.5, so a 600 by 150 centerView becomes a 400 by 100 bitmap.
        float scale = cam.scaleWidth / 640f;
        View center = ocr.findViewById(R.id.centerView);
        int w = Math.round(center.getWidth() / scale), h = Math.round(center.getHeight() / scale);
        Bitmap upright = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        upright.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // The text height is 28% of the box, with its baseline at 62% and centred across.
        paint.setTextSize(h * 0.28f);
        paint.setTextAlign(Paint.Align.CENTER);
        new Canvas(upright).drawText(text, w / 2f, h * 0.62f, paint);
        // The frame is 480 rows by 640 columns; true marks a dark pixel.
        boolean[][] image = new boolean[480][640];
        // The quarter turn swaps axes: centerView's top gives the column offset and its left the
        // row offset.
        int x0 = Math.round(center.getTop() / scale), y0 = Math.round(center.getLeft() / scale);
        for (int y = 0; y < w; y++)
            for (int x = 0; x < h; x++)
                image[y0 + y][x0 + x] = Color.red(upright.getPixel(w - 1 - y, x)) < 128;
        return Device.nv21(image);
    }

    @Test
    public void readsTheIdNumberIntoTheList() throws Exception {
        search.findViewById(R.id.set_continuous_tv).performClick();
        search.findViewById(R.id.sfzh_read).performClick();
        OCRActivity ocr = Robolectric.buildActivity(OCRActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // Creating the surface opens the camera; after 2 s autofocus must have been requested.
        Device.surfaceCreated(ocr.findViewById(R.id.sfvCamera));
        Camera camera = ((SFHCamera) ReflectionHelpers.getField(ocr, "sfhCamera")).getmCamera();
        Device.advance(2000);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());

        ocr.findViewById(R.id.orc_light_tv).performClick();
        // The first tap sets the flash to torch and relabels the button; the second tap restores
        // the label.
        assertEquals("关  闭", ((TextView) ocr.findViewById(R.id.orc_light_tv)).getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        ocr.findViewById(R.id.orc_light_tv).performClick();
        assertEquals("照  明", ((TextView) ocr.findViewById(R.id.orc_light_tv)).getText().toString());

        // a number that fails its check digit: the preview restarts, another capture 2 s later
        Device.frame(camera, frameWith(ocr, "110105194912310021"));
        Device.waitUntil(() -> shadowOf(camera).isPreviewing());
        assertFalse(ocr.isFinishing());
        Device.advance(2000);
        Device.frame(camera, frameWith(ocr, "11010519491231002X"));
        Device.waitUntil(ocr::isFinishing);
        // 10 ms lets SearchByID take the result and add its row, numbered from 1.
        Device.advance(10);
        ListView lv = search.findViewById(R.id.ic_scan_lv);
        assertEquals("1    身份号:11010519491231002X",
                ((TextView) lv.getAdapter().getView(0, null, lv)).getText().toString());

        // continuous mode: leaving before the next read is due starts nothing
        controller.pause().stop().destroy();
        Device.advance(1500);
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
