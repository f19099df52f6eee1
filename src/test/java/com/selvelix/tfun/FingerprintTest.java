package com.selvelix.tfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvelix.fingerprint.FPrintActy;
import com.selvelix.main.MainActivity;
import com.selvelix.simulfingerprint.SimulFPrintActy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerprintTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;

    @Before
    public void setUp() {
        Device.reset(folder.getRoot());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void waitTip(Activity acty, String tip) throws InterruptedException {
        TextView tv = acty.findViewById(R.id.tip_tv);
        Device.waitUntil(() -> tip.equals(tv.getText().toString()));
    }

    /** Enrols the finger on the sensor from FPrintActy's input button. */
    private static void enrol(FPrintActy acty) throws Exception {
        acty.findViewById(R.id.fp_input_btn).performClick();
        waitTip(acty, "采集成功");
        assertNotNull(((ImageView) acty.findViewById(R.id.show_finger_iv)).getDrawable());
    }

    @Test
    public void enrolThenVerify() throws Exception {
        FPrintActy acty = Device.open(main, R.id.fun_btn_3);
        waitTip(acty, "初始化完成");
        Device.write("finger", Device.finger(1));
        enrol(acty);
        assertTrue(acty.findViewById(R.id.fp_check_btn).isClickable());

        acty.findViewById(R.id.fp_check_btn).performClick();
        waitTip(acty, "对比成功");
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(acty, "m_scanSucc"), "m_soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.soud));

        Device.write("finger", Device.finger(2));
        acty.findViewById(R.id.fp_check_btn).performClick();
        waitTip(acty, "对比失败");
    }

    private static int slotColor(Activity acty) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) acty.findViewById(R.id.show_finger1_iv)).getDrawable();
        return d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2);
    }

    @Test
    public void simulatedUnlock() throws Exception {
        ActivityController<SimulFPrintActy> simul = Device.start(main, R.id.fun_btn_simul);
        SimulFPrintActy acty = simul.get();
        Device.advance(300);
        int empty = slotColor(acty);
        assertFalse(acty.findViewById(R.id.simiul_fp_gather_btn).isClickable());

        // an empty slot offers enrolment, which runs in FPrintActy
        acty.findViewById(R.id.simul_1_layt).performClick();
        assertEquals(View.VISIBLE, acty.findViewById(R.id.un_simul_layt).getVisibility());
        Device.write("finger", Device.finger(1));
        simul.pause();
        FPrintActy enrolActy = Device.open(acty, R.id.show_simul_tv);
        enrol(enrolActy);
        Device.advance(1500);
        assertTrue(enrolActy.isFinishing());
        simul.stop().restart().start().resume();
        assertTrue(empty != slotColor(acty));
        assertTrue(acty.findViewById(R.id.simiul_fp_gather_btn).isClickable());

        Device.write("finger", Device.finger(2));
        acty.findViewById(R.id.simiul_fp_gather_btn).performClick();
        waitTip(acty, "指纹识别失败");
        Device.write("finger", Device.finger(1));
        waitTip(acty, "指纹识别成功");
        Device.advance(1500);
        assertTrue(acty.isFinishing());
        assertTrue(main.isFinishing());

        // delete empties the slot; with all five empty the gather button is off
        acty.findViewById(R.id.simul_1_layt).performClick();
        acty.findViewById(R.id.show_del_tv).performClick();
        assertEquals(empty, slotColor(acty));
        assertFalse(acty.findViewById(R.id.simiul_fp_gather_btn).isClickable());
    }
}
