/*
 * Screen for simulated fingerprint unlock over five slots. For each slot 1 to 5 it keeps a
 * registered flag (getPref) and a stored template ("finger_value" plus the slot). At start it
 * powers the sensor and opens it, retrying every 200 ms through m_handler until Finger.Open
 * returns 0, and only then enables the slot items and the gather button. The gather button starts
 * a worker thread that waits for a finger, matches its feature against every stored template, and
 * posts the result to the main thread through handler. A match closes the screen after 1.5 s, and
 * a miss searches again after 1.5 s. onDestroy drops queued messages, interrupts the worker and
 * powers the sensor off.
 */
package com.selvelix.simulfingerprint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvelix.fingerprint.FPrintActy2;
import com.selvelix.nbd.app.TFunApp;
import com.selvelix.soundpoolaudio.SoundPoolAudioClip;
import com.selvelix.tfun.R;
import com.selvelix.util.ActyUtils;
import com.jallelin.api.Finger;
import com.jallelin.api.ICard;

public class SimulFPrintActy extends Activity {
    private boolean isOpenMode;
    private TFunApp m_tFunApp;
    /**
     * Slot last picked by the user, 1 to 5. Registration and deletion act on it.
     */
    private int m_currFingerType = 1;

    private TextView m_tip_tv;
    private RelativeLayout m_un_simul_layt;
    private RelativeLayout m_simul_layt;
    private RelativeLayout m_tip_layt;

    private SoundPoolAudioClip m_scanSucc;  //搜索成功得音效资源

    /**
     * Main-thread dispatcher. 1 shows a tip, 4 enables the controls once the device is open, 7
     * opens the device, 8 starts a search and 9 closes the screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    m_tip_tv.setText((String) msg.obj);
                    // Black when flag is true, red otherwise. A successful match sets flag and a
                    // failed one clears it.
                    if (flag)
                        m_tip_tv.setTextColor(Color.BLACK);
                    else
                        m_tip_tv.setTextColor(Color.RED);
                    break;

                case 7:
                    // Once isOpenMode is set, this message opens nothing and any queued 7 messages
                    // are dropped.
                    if (!isOpenMode) {
                        openMethod();
                    } else
                        handler.removeMessages(7);
                    break;

                case 8:
                    SearchMethod();
                    break;

                case 9:
                    sendBroadCloseActy();
                    finish();
                    break;

                case 4:
                    checkBtn();
                    setClickItem(true);
                    break;
            }
        };
    };

    /**
     * Written by the search thread before it posts the tip, and read here on the main thread when
     * that tip is shown.
     */
    boolean flag = true;
    private Thread mthread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_simul_fingerprint_main);
        Finger.SetPacket(this, "com.selvelix.tfun");
        InitView();
        InitData();
    }

    private void InitView() {
        m_tip_tv = (TextView) findViewById(R.id.tip_tv);
        m_un_simul_layt = (RelativeLayout) findViewById(R.id.un_simul_layt);
        m_simul_layt = (RelativeLayout) findViewById(R.id.simul_layt);
        m_tip_layt = (RelativeLayout) findViewById(R.id.tip_layt);
        // A touch on either slot overlay hides it and consumes the event, so the touch does not
        // reach the views under it.
        m_simul_layt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_simul_layt.setVisibility(View.GONE);
                return true;
            }
        });
        m_un_simul_layt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_un_simul_layt.setVisibility(View.GONE);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        m_un_simul_layt.setVisibility(View.GONE);
        m_simul_layt.setVisibility(View.GONE);
        return super.onTouchEvent(event);
    }

    private void InitData() {
        m_tFunApp = (TFunApp) getApplication();
        int isOpenPower = Finger.OpenPower();
        // The slot items and the gather button stay disabled until openMethod succeeds and posts
        // message 4.
        setClickAble(false);
        setClickItem(false);
        if (isOpenPower == 0)
            handler.sendEmptyMessage(7);
        m_scanSucc = new SoundPoolAudioClip(this, R.raw.soud);
    }

    /**
     * Retry path: each 0 message powers both the sensor and the card reader again before
     * reopening. Returning false lets the Handler also run its own handleMessage.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Finger.OpenPower();
                    ICard.Open();
                    openMethod();
                    break;
            }
            return false;
        }
    });

    public void onClick(View v) {
        // -1 means no slot was tapped. A slot tap reads that slot's flag, and doShowSubView picks
        // the overlay from it. For example, slot 3 with flag 0 shows the unregistered overlay.
        int tempValue = -1;
        switch (v.getId()) {
            case R.id.top_left_iv:
                doBack();
                break;

            case R.id.simul_1_layt:
                m_currFingerType = 1;
                tempValue = m_tFunApp.getPref(1, 0);
                break;

            case R.id.simul_2_layt:
                m_currFingerType = 2;
                tempValue = m_tFunApp.getPref(2, 0);
                break;

            case R.id.simul_3_layt:
                m_currFingerType = 3;
                tempValue = m_tFunApp.getPref(3, 0);
                break;

            case R.id.simul_4_layt:
                m_currFingerType = 4;
                tempValue = m_tFunApp.getPref(4, 0);
                break;

            case R.id.simul_5_layt:
                m_currFingerType = 5;
                tempValue = m_tFunApp.getPref(5, 0);
                break;

            case R.id.show_reset_tv:
                startActy(m_currFingerType);
                break;

            case R.id.show_del_tv:
                ActyUtils.setViewVisible(this, R.id.simul_layt, View.GONE);
                // The slot is cleared to 0 and its template removed, then the icons and the button
                // are refreshed to match.
                m_tFunApp.setPref(m_currFingerType, 0);
                m_tFunApp.m_sharedPref.setPrefValue("finger_value" + m_currFingerType, "");
                initShowFinger();
                checkBtn();
                break;

            case R.id.show_simul_tv:
                startActy(m_currFingerType);
                ActyUtils.setViewVisible(this, R.id.un_simul_layt, View.GONE);
                break;

            case R.id.simiul_fp_gather_btn:
                // The search runs through message 8, the same path used to search again after a
                // miss.
                handler.sendEmptyMessageDelayed(8, 0L);
                ActyUtils.setViewVisible(this, R.id.tip_layt, View.VISIBLE);
                // The gather button stays hidden until back closes the tip layer (doBack).
                setBtnVisible(false);
                break;
        }

        if (tempValue != -1)
            doShowSubView(tempValue);
    }

    private void doShowSubView(int type) {
        // A flag of 0 means the slot is unregistered, and any other value means registered.
        if (type == 0)
            ActyUtils.setViewVisible(this, R.id.un_simul_layt, View.VISIBLE);
        else
            ActyUtils.setViewVisible(this, R.id.simul_layt, View.VISIBLE);
    }

    private void sendBroadCloseActy() {
        Intent intent = new Intent();
        intent.setAction("com.selvelix.action.tfun_close_acty");
        sendBroadcast(intent);
    }

    /**
     * Called from the search thread, so the text is posted to handler to update the view on the
     * main thread.
     */
    private void tip(String tip) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = tip;
        handler.sendMessage(msg);
    }

    private void updateBtnClick() {
        handler.sendEmptyMessageDelayed(4, 0);
    }

    private void openMethod() {
        // A 0 return marks the device open and enables the controls; any other value keeps
        // retrying every 200 ms.
        if (Finger.Open(SimulFPrintActy.this) == 0) {
            m_bIsOpen = true;
            updateBtnClick();
        } else {
            m_bIsOpen = false;//200 ms 后重试连接，直到连接成功
            m_handler.sendEmptyMessageDelayed(0, 200L);
        }
    }

    private void SearchMethod() {
        mthread = new Thread() {
            @Override
            public void run() {
                // Any exception, including the InterruptedException caused by onDestroy's
                // interrupt during a sleep, ends the thread with no further tip. A timeout in
                // GetFinger also ends it silently.
                try {
                    String[] feature1 = new String[1];
                    String[] resultStr = new String[1];
                    tip("请将手指放在识别区");
                    // Waits up to 10000 ms for a finger, with no sound on capture.
                    if (GetFinger(feature1, 10000, false)) {
                        // Starting at 1 makes a run with no stored templates a failure. The loop
                        // stops at the first match: with slots 2 and 4 filled and slot 2 matching,
                        // it breaks at i = 2 and slot 4 is never tried.
                        int nResult = 1;
                        for (int i = 1; i < 6; i++) {
                            String tempValue = m_tFunApp.m_sharedPref.getPrefValue("finger_value" + i, "");
                            if (!"".equals(tempValue)) {
                                nResult = Finger.Match(feature1[0], tempValue, resultStr);
                                if (nResult == 0) break;
                            }
                        }

                        if (nResult == 0) {
                            m_scanSucc.play();
                            flag = true;
                            tip("指纹识别成功");

                            handler.sendEmptyMessageDelayed(9, 1500L);
                        } else {
                            flag = false;
                            tip("指纹识别失败");
                            handler.sendEmptyMessageDelayed(8, 1500L);
                        }
                    }
                } catch (Exception e) {

                }
            }
        };

        mthread.start();
    }

    /**
     * Polls Detect every 100 ms until it returns 0, giving up once time ms have passed. For
     * example, with time = 10000 and a finger placed after 3 s, it polls about 30 times.
     * feature[0] is set only when GetFeature returns 0, and any other return makes the result
     * false.
     */
    boolean GetFinger(String[] feature, int time, boolean sound) throws InterruptedException {
        boolean found = true;
        long start = System.currentTimeMillis();
        String[] resultStr = new String[1];

        tip("指纹对比中,请勿移动手指...");
        while (Finger.Detect() != 0) {
            if (System.currentTimeMillis() - start >= time) {
                found = false;
                return found;
            }
            Thread.sleep(100);
        }
        Thread.sleep(20);

        int results = Finger.GetFeature(resultStr);
        if (results == 0) {
            feature[0] = resultStr[0];
            if (sound) m_scanSucc.play();
            Thread.sleep(20);
        } else
            found = false;

        return found;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until the device is open, every resume schedules another open attempt. The slot icons
        // are refreshed from the flags on every resume either way.
        if (!m_bIsOpen) m_handler.sendEmptyMessageDelayed(0, 200L);
        else checkBtn();
        initShowFinger();
    }

    private void checkBtn() {
        // The gather button is enabled when at least one slot flag is nonzero, so matching always
        // has a slot to try.
        if (m_tFunApp.getPref(1, 0) == 0 && m_tFunApp.getPref(2, 0) == 0 && m_tFunApp.getPref(3, 0) == 0 &&
                m_tFunApp.getPref(4, 0) == 0 && m_tFunApp.getPref(5, 0) == 0)
            setClickAble(false);
        else setClickAble(true);
    }

    private void initShowFinger() {
        setImageViewByType(R.id.show_finger1_iv, m_tFunApp.getPref(1, 0));
        setImageViewByType(R.id.show_finger2_iv, m_tFunApp.getPref(2, 0));
        setImageViewByType(R.id.show_finger3_iv, m_tFunApp.getPref(3, 0));
        setImageViewByType(R.id.show_finger4_iv, m_tFunApp.getPref(4, 0));
        setImageViewByType(R.id.show_finger5_iv, m_tFunApp.getPref(5, 0));
    }

    private void setImageViewByType(int nViewId, int type) {
        // A 0 flag shows the empty-finger icon, and any other value shows the registered icon.
        ActyUtils.setImageViewScr(this, nViewId, type == 0 ? R.drawable.ic_unfinger : R.drawable.ic_finger);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No queued open, search or close runs after the screen is gone, and a running search ends.
        handler.removeCallbacksAndMessages(null);
        m_handler.removeCallbacksAndMessages(null);
        if (mthread != null) {
            mthread.interrupt();
        }
        if (m_scanSucc != null) {
            m_scanSucc.release();
        }
        Finger.Close();
        Finger.ClosePower();
    }

    /**
     * Set only by openMethod. onResume uses it to choose between retrying the open and refreshing
     * the button.
     */
    private boolean m_bIsOpen;

    private void setClickAble(boolean bClick) {
        ActyUtils.setClickAble(this, R.id.simiul_fp_gather_btn, bClick);
        ActyUtils.setBtnBg(this, R.id.simiul_fp_gather_btn, bClick ? R.drawable.selector_btn_bg : R.drawable.selector_shape_btn_un);
    }

    private void setBtnVisible(boolean bClick) {
        ActyUtils.setViewVisible(this, R.id.simiul_fp_gather_btn, bClick ? View.VISIBLE : View.GONE);
    }

    private void startActy(int type) {
        Intent intent = new Intent();
        intent.setClass(this, FPrintActy2.class);
        // These extras tell FPrintActy2 it is in simulated mode and which slot, 1 to 5, to
        // register.
        intent.putExtra("simul_finger", "SIMUL_FINGER");
        intent.putExtra("finger_type", type);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through doBack, so it closes the topmost overlay before it leaves the
        // screen.
        return keyCode == KeyEvent.KEYCODE_BACK ? doBack() : super.onKeyDown(keyCode, event);
    }

    private boolean doBack() {
        boolean handled = true;
        // Layers close one per press in this order: tip, registered overlay, unregistered overlay.
        // Closing the tip also brings the gather button back. Only when none is visible does the
        // screen finish, and false is returned then.
        if (m_tip_layt.getVisibility() == View.VISIBLE) {
            setBtnVisible(true);
            m_tip_layt.setVisibility(View.GONE);
        } else if (m_simul_layt.getVisibility() == View.VISIBLE) {
            m_simul_layt.setVisibility(View.GONE);
        } else if (m_un_simul_layt.getVisibility() == View.VISIBLE) {
            m_un_simul_layt.setVisibility(View.GONE);
        } else {
            finish();
            handled = false;
        }
        return handled;
    }

    /**
     * Enables or disables taps on all five slot items together. They are disabled at start and
     * enabled by message 4.
     */
    private void setClickItem(boolean click) {
        setViewClick(R.id.simul_1_layt, click);
        setViewClick(R.id.simul_2_layt, click);
        setViewClick(R.id.simul_3_layt, click);
        setViewClick(R.id.simul_4_layt, click);
        setViewClick(R.id.simul_5_layt, click);
    }

    private void setViewClick(int vId, boolean click) {
        findViewById(vId).setClickable(click);
    }
}
