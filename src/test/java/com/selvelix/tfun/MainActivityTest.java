/*
 * Checks MainActivity's routing: the service it starts, the layout chosen for the screen size, and
 * the screen each button opens. An "absent" list written through Device hides modules, so the same
 * button can open a different screen. assertOpens taps a button and compares the class named in
 * the next started activity's intent.
 */
package com.selvelix.tfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.selvelix.barcode.acty.BarCodeMainActivity;
import com.selvelix.fingerVerify.FingerVerifyAcy;
import com.selvelix.fingerprint.FPrintActy2;
import com.selvelix.main.MainActivity;
import com.selvelix.nbd.acty.SearchByID;
import com.selvelix.printout.UiPrintOutActy;
import com.selvelix.sbc.UiSbcActy;
import com.selvelix.scanic.P3Acty;
import com.selvelix.service.DefService;
import com.selvelix.simulfingerprint.SimulFPrintActy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        Device.reset(folder.getRoot());
    }

    private static void assertOpens(MainActivity main, int buttonId, Class<?> screen) {
        main.findViewById(buttonId).performClick();
        // getNextStartedActivity removes the intent it returns, so each assertOpens sees only the
        // activity its own tap started.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building MainActivity must have started DefService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DefService.class.getName(), service.getComponent().getClassName());
        // On the default screen size the p3 layout shows and p2 is gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.p3_layt).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.p2_layt).getVisibility());
        assertOpens(main, R.id.fun_btn_0, P3Acty.class);
        assertOpens(main, R.id.fun_btn_3, FPrintActy2.class);
        assertOpens(main, R.id.fun_btn_simul, SimulFPrintActy.class);
        assertOpens(main, R.id.fun_btn_1, UiPrintOutActy.class);
        assertOpens(main, R.id.fun_btn_2, UiSbcActy.class);
        assertOpens(main, R.id.fun_btn_7, BarCodeMainActivity.class);
        assertOpens(main, R.id.fun_btn_fv, FingerVerifyAcy.class);
        // The close-action broadcast finishes main; 10 ms on the clock lets the receiver run
        // first.
        main.sendBroadcast(new Intent("com.selvelix.action.tfun_close_acty"));
        Device.advance(10);
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutModulesTheButtonsOpenTheCameraScreens() throws Exception {
        // With icard and scanner listed as absent, fun_btn_2 opens the camera barcode screen
        // instead of UiSbcActy.
        Device.write("absent", "icard\nscanner\n".getBytes());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertOpens(main, R.id.fun_btn_2, BarCodeMainActivity.class);
        // top_left_iv works as back on the main screen.
        main.findViewById(R.id.top_left_iv).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1440dp-h2560dp-mdpi")
    public void wideScreenShowsP2() throws Exception {
        // At 1440dp wide the p2 layout shows with P2_u_layt in place of P3_u_layt, and its buttons
        // lead to the same screens as the narrow layout's.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.p2_layt).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.P2_u_layt).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.P3_u_layt).getVisibility());
        assertOpens(main, R.id.p2_btn_01, P3Acty.class);
        assertOpens(main, R.id.fun_btn_5, FPrintActy2.class);
        assertOpens(main, R.id.fun_btn_6, SimulFPrintActy.class);

        Device.write("absent", "icard\n".getBytes());
        // A new MainActivity is built so the changed absent list applies.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.P2_u_layt).getVisibility());
        // Without the card module, P2_u_layt is hidden and p2_btn_01 opens SearchByID instead of
        // P3Acty.
        assertOpens(main, R.id.p2_btn_01, SearchByID.class);
    }
}
