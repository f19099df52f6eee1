package com.selvelix.tfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;
import android.widget.TextView;

import com.selvelix.fingerVerify.FingerVerifyAcy;
import com.selvelix.main.MainActivity;
import com.wellcom.GfpUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerVerifyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FingerVerifyAcy acty;

    @Before
    public void setUp() throws Exception {
        Device.reset(folder.getRoot());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        acty = Device.open(main, R.id.fun_btn_fv);
        Device.advance(300);
    }

    private String click(int id) {
        acty.findViewById(id).performClick();
        return ((TextView) acty.findViewById(R.id.tv_show)).getText().toString();
    }

    /** A card whose fingerprint data is the module's feature of the finger now on the sensor. */
    private static byte[] cardOfFinger() {
        byte[] feature = new GfpUtils(null).getFeature(3)[1].getBytes(StandardCharsets.US_ASCII);
        return Device.card("王五", "1", "01", "19900101", "上海市", "310101199001010015", "上海市公安局",
                "20200101", "20400101", Device.finger(9), feature);
    }

    @Test
    public void comparesTheFingerWithTheCard() throws Exception {
        Device.write("finger", Device.finger(1));
        Device.write("card", cardOfFinger());
        assertEquals("获取指纹图像成功。", click(R.id.bt_readfinger));
        assertNotNull(((ImageView) acty.findViewById(R.id.iv_fingerprint)).getDrawable());
        assertEquals("读取身份证成功，含有指纹信息", click(R.id.bt_readcard));
        assertEquals("指纹匹配成功", click(R.id.bt_check));

        Device.write("finger", Device.finger(2));
        click(R.id.bt_readfinger);
        assertEquals("指纹匹配失败", click(R.id.bt_check));
    }

    @Test
    public void asksForWhatIsMissing() throws Exception {
        assertEquals("读取身份证失败", click(R.id.bt_readcard));
        assertEquals("请先获取指纹图片", click(R.id.bt_check));
        Device.write("finger", Device.finger(1));
        click(R.id.bt_readfinger);
        Device.write("card", Device.card("赵六", "2", "03", "19700101", "宁夏", "640102197001010028", "银川市公安局",
                "20000101", "长期", Device.finger(9), new byte[0]));
        assertEquals("读取身份证成功,没有指纹信息", click(R.id.bt_readcard));
        assertEquals("请先获取身份证的指纹信息", click(R.id.bt_check));
    }
}
