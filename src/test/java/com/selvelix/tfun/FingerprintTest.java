/*
 * Drives the fingerprint screens end to end under Robolectric, starting each one from
 * MainActivity's buttons. A finger is presented by writing a sample through Device under the name
 * "finger". Each result is read from the tip text, which waitTip polls. The first test covers
 * enrol, match, mismatch, and enrolments that survive a new visit and a background trip. The
 * second fills slots in SimulFPrintActy, deletes one, and unlocks with the finger left.
 */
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

import com.selvelix.fingerprint.FPrintActy2;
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

import java.io.File;

/**
 * NATIVE graphics renders bitmaps for real, so the pixel that slotColor samples reflects what the
 * screen drew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerprintTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity main;

    @Before
    public void setUp() {
        // Device.reset points the device files at this test's temporary folder, so samples and
        // enrolments from one test never reach another.
        Device.reset(folder.getRoot());
        // setup() runs create, start and resume, so the returned MainActivity takes button clicks
        // at once.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void waitTip(Activity acty, String tip) throws InterruptedException {
        TextView tv = acty.findViewById(R.id.tip_tv);
        // The whole text must equal tip, so a tip that merely contains it does not count.
        Device.waitUntil(() -> tip.equals(tv.getText().toString()));
    }

    /** Enrols the finger on the sensor from FPrintActy2's input button. */
    private static void enrol(FPrintActy2 acty) throws Exception {
        acty.findViewById(R.id.fp_input_btn).performClick();
        // A capture counts only with the success tip and a drawable in show_finger_iv.
        waitTip(acty, "采集成功");
        assertNotNull(((ImageView) acty.findViewById(R.id.show_finger_iv)).getDrawable());
    }

    @Test
    public void enrolThenVerifyAcrossVisits() throws Exception {
        // Device.start taps fun_btn_3 on main and returns the opened screen's controller, which
        // the test later uses to drive that screen's lifecycle.
        ActivityController<FPrintActy2> visit = Device.start(main, R.id.fun_btn_3);
        FPrintActy2 acty = visit.get();
        waitTip(acty, "初始化完成");
        Device.write("finger", Device.finger(1));
        enrol(acty);
        // The sound pool is reached by name through two private fields, sound_scan_succ and then
        // m_soundPool, so renaming either breaks this lookup.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(acty, "sound_scan_succ"), "m_soundPool");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.soud));
        assertTrue(acty.findViewById(R.id.fp_check_btn).isClickable());

        // Clearing the record means the next assertion sees only a sound from the check, not the
        // one left over from the enrol.
        shadowOf(pool).clearPlayed();
        acty.findViewById(R.id.fp_check_btn).performClick();
        waitTip(acty, "对比成功");
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.soud));

        // Finger 2 was never enrolled, so the same check button must now give the failure tip.
        Device.write("finger", Device.finger(2));
        acty.findViewById(R.id.fp_check_btn).performClick();
        waitTip(acty, "对比失败");

        // back, then a second visit still knows the finger enrolled in the first
        acty.findViewById(R.id.top_left_iv).performClick();
        assertTrue(acty.isFinishing());
        // Finishing only requests the end; pause, stop and destroy complete it, so the next start
        // builds a fresh instance.
        visit.pause().stop().destroy();
        // the enrolled fingers are kept in the app's own storage, not on shared storage
        assertTrue(new File(main.getFilesDir(), "finger.dat").isFile());
        // The fresh FPrintActy2 matches finger 1 although it was enrolled on the previous
        // instance.
        visit = Device.start(main, R.id.fun_btn_3);
        acty = visit.get();
        waitTip(acty, "初始化完成");
        Device.write("finger", Device.finger(1));
        acty.findViewById(R.id.fp_check_btn).performClick();
        waitTip(acty, "对比成功");

        // a finger enrolled now is still known when the screen comes back from the background
        Device.write("finger", Device.finger(4));
        enrol(acty);
        // Going through restart re-runs initialisation on the same instance, which is why the init
        // tip must show again before the check.
        visit.pause().stop().restart().start().resume();
        waitTip(acty, "初始化完成");
        acty.findViewById(R.id.fp_check_btn).performClick();
        waitTip(acty, "对比成功");
    }

    private static int slotColor(Activity acty) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) acty.findViewById(R.id.show_finger1_iv)).getDrawable();
        // Samples the centre pixel of the slot image as ARGB; the empty value is taken once and
        // compared against later.
        return d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2);
    }

    /** Taps an empty slot and enrols the finger, which runs in FPrintActy2 in SIMUL_FINGER mode. */
    private static void enrolSlot(ActivityController<SimulFPrintActy> simul, int slotId, long finger) throws Exception {
        SimulFPrintActy acty = simul.get();
        acty.findViewById(slotId).performClick();
        assertEquals(View.VISIBLE, acty.findViewById(R.id.un_simul_layt).getVisibility());
        Device.write("finger", Device.finger(finger));
        // simul is paused before FPrintActy2 opens on top, the order in which a covering screen
        // would pause it.
        simul.pause();
        FPrintActy2 enrolActy = Device.open(acty, R.id.show_simul_tv);
        enrol(enrolActy);
        // 1500 ms after the success the enrol screen has closed itself.
        Device.advance(1500);
        assertTrue(enrolActy.isFinishing());
        // Bringing simul back through restart and resume lets it show the new enrolment in the
        // slot colour and the gather button.
        simul.stop().restart().start().resume();
    }

    @Test
    public void simulatedUnlock() throws Exception {
        ActivityController<SimulFPrintActy> simul = Device.start(main, R.id.fun_btn_simul);
        SimulFPrintActy acty = simul.get();
        // 300 ms lets the slot images be drawn before the empty colour is sampled.
        Device.advance(300);
        int empty = slotColor(acty);
        assertFalse(acty.findViewById(R.id.simiul_fp_gather_btn).isClickable());

        enrolSlot(simul, R.id.simul_1_layt, 1);
        assertTrue(empty != slotColor(acty));
        assertTrue(acty.findViewById(R.id.simiul_fp_gather_btn).isClickable());
        enrolSlot(simul, R.id.simul_3_layt, 3);

        // delete empties slot 1 and forgets its finger; slot 3 keeps the gather button on
        acty.findViewById(R.id.simul_1_layt).performClick();
        acty.findViewById(R.id.show_del_tv).performClick();
        assertEquals(empty, slotColor(acty));
        assertTrue(acty.findViewById(R.id.simiul_fp_gather_btn).isClickable());

        Device.write("finger", Device.finger(1));
        // One tap starts recognition; finger 1 left with its slot, so it fails.
        acty.findViewById(R.id.simiul_fp_gather_btn).performClick();
        waitTip(acty, "指纹识别失败");
        Device.write("finger", Device.finger(3));
        // There is no second tap: recognition keeps reading and succeeds once the sample becomes
        // finger 3.
        waitTip(acty, "指纹识别成功");
        Device.advance(1500);
        assertTrue(acty.isFinishing());
        // Success finishes SimulFPrintActy and the MainActivity beneath it.
        assertTrue(main.isFinishing());
    }
}
