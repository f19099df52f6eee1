/*
 * Exercises P3Acty's card reading. A card record is written through Device and the start button is
 * tapped; the record must appear as a row in show_id_lv with its codes turned into text. Without a
 * card, the button counts down and the screen closes. row builds each row fresh from the adapter,
 * so assertions see the text the adapter would give.
 */
package com.selvelix.tfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.main.MainActivity;
import com.selvelix.scanic.P3Acty;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P3ActyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private P3Acty acty;

    @Before
    public void setUp() throws Exception {
        Device.reset(folder.getRoot());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Device.open taps fun_btn_0 and returns the running P3Acty it opened.
        acty = Device.open(main, R.id.fun_btn_0);
    }

    private View row(int position) {
        ListView lv = acty.findViewById(R.id.show_id_lv);
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void readsEachCardIntoTheList() throws Exception {
        // continuous mode: after each card the next read follows 1.5 s later
        acty.findViewById(R.id.set_continuous_tv).performClick();
        Device.write("card", Device.card("张三", "1", "01", "19491231", "北京市东城区景山前街4号",
                "11010519491231002X", "北京市公安局东城分局", "20100101", "20300101", Device.finger(1), new byte[0]));
        acty.findViewById(R.id.p3_start_scan_btn).performClick();
        // 10 ms after the tap is enough for the first read to reach the list.
        Device.advance(10);
        View a = row(0);
        assertEquals("姓名:张三", text(a, R.id.name_tv));
        assertEquals("身份证号:11010519491231002X", text(a, R.id.ic_num_tv));
        assertEquals("性别:男", text(a, R.id.sex_tv));
        assertEquals("民族:汉", text(a, R.id.nation_tv));
        assertEquals("出生日期:1949 年 12 月 31 日 ", text(a, R.id.birth_tv));
        assertEquals("住址:北京市东城区景山前街4号", text(a, R.id.addr_tv));
        assertEquals("有效期:2010.01.01--2030.01.01", text(a, R.id.use_day_tv));
        assertEquals("签发机关:北京市公安局东城分局", text(a, R.id.office_tv));
        // The photo drawable comes out 128 pixels wide.
        assertEquals(128, ((ImageView) a.findViewById(R.id.id_scan_photo_iv)).getDrawable().getIntrinsicWidth());

        Device.write("card", Device.card("李四", "2", "56", "19800202", "云南省西双版纳", "532801198002020021",
                "景洪市公安局", "20150303", "长期", Device.finger(2), new byte[0]));
        // The second card, written only now, is read 1.5 s later without another tap.
        Device.advance(1500);
        ListAdapter adapter = ((ListView) acty.findViewById(R.id.show_id_lv)).getAdapter();
        assertEquals(2, adapter.getCount());
        View b = row(1);
        assertEquals("性别:女", text(b, R.id.sex_tv));
        assertEquals("民族:基诺", text(b, R.id.nation_tv));
        // Sex 2 shows 女, nation 56 shows 基诺, and an end of 长期 keeps the word with two dots instead
        // of a date.
        assertEquals("有效期:2015.03.03--长期..", text(b, R.id.use_day_tv));
        a = row(0);
        assertEquals(View.GONE, a.findViewById(R.id.des_layt).getVisibility());
        // Rows start with their details collapsed; clicking the row view opens them.
        a.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.des_layt).getVisibility());
    }

    @Test
    public void withoutCardCountsDownThenCloses() {
        acty.findViewById(R.id.p3_start_scan_btn).performClick();
        Device.advance(10);
        Button btn = acty.findViewById(R.id.p3_start_scan_btn);
        // Countdown worked: 9 at 10 ms, one less every 800 ms, so 8 at 810 ms and 1 at 6410 ms
        // with the screen still open; at 7210 ms it reads 0 and the screen finishes.
        assertEquals("开始扫描 (9)", btn.getText().toString());
        Device.advance(800);
        assertEquals("开始扫描 (8)", btn.getText().toString());
        Device.advance(800 * 7);
        assertFalse(acty.isFinishing());
        Device.advance(800);
        assertEquals("开始扫描 (0)", btn.getText().toString());
        assertTrue(acty.isFinishing());
    }
}
