/*
 * Enrolls and matches fingerprints on a device reader, keeping the enrolled templates in a list
 * that is loaded from and saved to a private file. On resume, the callback handler powers and
 * opens the reader, retrying until open succeeds, then loads the saved templates and enables both
 * buttons. Capture, enrollment and search run on worker threads that reach the UI only by posting
 * messages to the main-thread handler, which sets the tip, shows the image and toggles buttons. In
 * simulated mode (extra "simul_finger" equal to "SIMUL_FINGER") the power and open steps are
 * skipped, only input is enabled, and one enrolled template is saved to preferences before the
 * screen closes itself.
 */
package com.selvelix.fingerprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvelix.nbd.app.TFunApp;
import com.selvelix.soundpoolaudio.SoundPoolAudioClip;
import com.selvelix.tfun.R;
import com.selvelix.util.ActyUtils;
import com.jallelin.api.Finger;
import com.jallelin.api.ICard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

/**
 * Two handlers split the work: handler updates views, while m_handler restarts hardware steps
 * after a delay.
 */
@SuppressLint("HandlerLeak")
public class FPrintActy extends Activity{

    private ImageView m_show_finger_iv;
    private TextView m_tip_tv;

    /**
     * Taken from the "finger_type" extra and used only in simulated mode, to pick the preference
     * slot and the "finger_value" key suffix.
     */
    private int m_fingerType = 0;

    /**
     * One-element holder that the capture thread writes and handler message 6 reads on the main
     * thread.
     */
    private Bitmap[] m_bmp = new Bitmap[1];

    private Thread mthread;
    /**
     * Templates that search scans in order; replaced by the file contents when the reader opens,
     * and written back on stop and destroy.
     */
    private List<String> m_finger;
    private boolean m_bIsOpen;

    private String m_simulFinger;
    private SoundPoolAudioClip m_scanSucc;
    private TFunApp m_app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_fingerprint_main);
        Finger.SetPacket(this, "com.selvelix.tfun");

        InitView();

        InitData();
    }

    private void InitView() {
        m_tip_tv = (TextView) findViewById(R.id.tip_tv);
        m_show_finger_iv = (ImageView) findViewById(R.id.show_finger_iv);
    }

    private void InitData() {
        // Must be set before CheckContinuos, because isContinuos reads preferences through m_app.
        m_app = (TFunApp) getApplication();

        CheckContinuos(isContinuos());

        m_simulFinger = getIntent().getStringExtra("simul_finger");
        m_fingerType = getIntent().getIntExtra("finger_type", 0);

        // In real mode the check button stays disabled until openMethod succeeds and enables both
        // buttons.
        if (!"SIMUL_FINGER".equals(m_simulFinger)) {
            Finger.OpenPower();
            setCheckClickAble(false);
        } else {
            setInputClickAble(true);
        }

        m_scanSucc = new SoundPoolAudioClip(this, R.raw.soud);
        // Starts empty; if the reader never opens or the file cannot be read, search sees no
        // templates.
        m_finger = new ArrayList<String>();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_iv:
                finish();
                break;
            case R.id.fp_input_btn:
                ShowMethod();
                break;
            case R.id.fp_check_btn:
                SearchMethod();
                break;
            case R.id.set_continuous_tv:
                // Toggles the stored flag: 1 becomes 0 and any other value becomes 1, which is
                // saved and then shown on the indicator.
                int tempContinu = (isContinuos()==1) ? 0 : 1;
                m_app.m_sharedPref.setPrefValue("finger_continuos", tempContinu);
                CheckContinuos(tempContinu);
                break;
        }
    }

    /**
     * Worker threads call this so the TextView is set on the main thread through message 1.
     */
    private void tip(String tip) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = tip;
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    m_tip_tv.setText((String) msg.obj);
                    break;
                case 2:
                    AddMethod();
                    break;
                case 4:
                    setClickAble(true);
                    break;
                case 5:
                    setClickAble(false);
                    break;
                case 6:
                    m_show_finger_iv.setImageBitmap(m_bmp[0]);
                    AddMethod();
                    break;
                case 7:
                    if ("SIMUL_FINGER".equals(m_simulFinger)) {
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Message codes: 0 powers and opens the reader, 1 starts another capture, 2 starts another
     * search; all are sent with a delay from worker threads.
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:

                    // Every retry of message 0 repeats the power and card open before trying
                    // Finger.Open again.
                    Finger.OpenPower();
                    ICard.Open();
                    openMethod();
                    break;
                case 1:
                    ShowMethod();
                    break;
                case 2:
                    SearchMethod();
                    break;

            }

            // Returning false passes the message on to the Handler's own handleMessage, which this
            // Handler does not override.
            return false;
        }
    });

    private void openMethod() {
        int result = Finger.Open(this);
        if (result == 0) {
            tip("初始化完成");
            // Templates are loaded before the buttons are enabled, so the first search already
            // sees the saved list.
            getFingerFile();
            setClickAble(true);
        } else {
            // retried after 200 ms, so the main thread is not held
            m_handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    /**
     * Each call starts a new thread; mthread keeps only the latest one.
     */
    private void AddMethod() {
        mthread = new Thread() {
            @Override
            public void run() {

                doFinger();
            }
        };
        mthread.start();
    }

    /**
     * Needs three captures, each allowed 10 s; any failed capture returns at once without building
     * a template.
     */
    private void doFinger() {
        try {
            String[] feature1 = new String[1];
            String[] feature2 = new String[1];
            String[] feature3 = new String[1];

            if (!GetFinger(feature1, 10 * 1000, true)) {
                return;
            }

            if (!GetFinger(feature2, 10 * 1000, true)) {
                return;
            }

            if (!GetFinger(feature3, 10 * 1000, true)) {
                return;
            }

            tip("正在合成模板");
            Thread.sleep(20);

            String[] template = new String[1];

            // Merges the three features into one template written to template[0]; 0 means success.
            int results = Finger.FeatureToTemplate(feature1[0], feature2[0],
                    feature3[0], template);

            if (results == 0) {

                tip("正在存储");

                Thread.sleep(200);

                // The template goes into both lists, but only m_finger is searched here and
                // written to the file.
                m_finger.add(template[0]);
                m_app.addFinger(template[0]);

                // For example, finger_type 2 marks slot 2 as 1 and stores the template under the
                // key "finger_value2".
                if ("SIMUL_FINGER".equals(m_simulFinger)) {
                    m_app.setPref(m_fingerType, 1);
                    m_app.m_sharedPref.setPrefValue("finger_value" + m_fingerType, template[0]);
                }

                tip("采集成功");

                if ("SIMUL_FINGER".equals(m_simulFinger)) {
                    // The 1500 ms delay keeps the final tip visible before message 7 closes the
                    // screen.
                    handler.sendEmptyMessageDelayed(7, 1500);
                } else {
                    // In continuous mode, message 1 runs ShowMethod after 1200 ms, whose capture
                    // posts message 6 and so enrolls again.
                    if (isContinuos()==1) {
                        m_handler.sendEmptyMessageDelayed(1, 1200);
                    }
                    handler.sendEmptyMessage(4);

                }

            } else {
                // In simulated mode a failed merge clears the slot: flag 0 and an empty stored
                // value.
                if ("SIMUL_FINGER".equals(m_simulFinger)) {
                    m_app.setPref(m_fingerType, 0);
                    m_app.m_sharedPref.setPrefValue("finger_value" + m_fingerType, "");
                } else {
                    if (isContinuos()==1) {
                        m_handler.sendEmptyMessageDelayed(1, 1200);
                    }
                }

                tip("采集失败");

                handler.sendEmptyMessage(4);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Takes one feature and compares it with each stored template, stopping at the first match
     * (Finger.Match returning 0).
     */
    private void SearchMethod() {
        mthread = new Thread() {
            @Override
            public void run() {
                try {

                    tip("正在获取指纹……");
                    String[] feature1 = new String[1];
                    String[] resultStr = new String[1];

                    if (GetFinger(feature1, 10 * 1000, false)) {
                        // Starts at 1 so an empty template list skips the loop and reports no
                        // match.
                        int nResult = 1;
                        tip("正在搜索指纹……");
                        for (String tem : m_finger) {
                            nResult = Finger.Match(feature1[0], tem, resultStr);
                            if (nResult == 0) {
                                break;
                            }
                        }

                        if (nResult == 0) {

                            m_scanSucc.play();
                            tip("对比成功");
                            if( isContinuos()==1 ){

                                // In continuous mode a new search starts after 1200 ms and the
                                // buttons are not re-enabled; otherwise message 4 enables them.
                                m_handler.sendEmptyMessageDelayed(2, 1200);
                            }else{
                                handler.sendEmptyMessage(4);
                            }

                        } else {
                            tip("对比失败");
                            if( isContinuos()==1 ){

                                m_handler.sendEmptyMessageDelayed(2, 1200);
                            }else{
                                handler.sendEmptyMessage(4);
                            }
                        }
                    } else {
                        return;
                    }
                } catch (Exception e) {

                }
            }
        };
        mthread.start();
    }

    /**
     * Polls Finger.Detect every 100 ms until it returns 0 or time ms pass; with 10000 that is
     * about 100 polls. On timeout it enables the buttons and returns false; on a failed feature it
     * returns false without enabling them. feature[0] is written only on success.
     */
    boolean GetFinger(String[] feature, int time, boolean sound) throws InterruptedException{

        boolean success = true;

        long startTime = System.currentTimeMillis();

        tip("请放入手指...");
        String[] resultStr = new String[1];

        while (true) {
            if (Finger.Detect() == 0) {
                break;
            } else {

                long currentTime = System.currentTimeMillis();

                if (currentTime - startTime >= time) {
                    tip("获取指纹图像失败。");
                    handler.sendEmptyMessage(4);
                    success = false;
                    break;
                }
                Thread.sleep(100);
            }
        }

        if (!success) {
            return false;
        }

        tip("获取指纹图像成功。");
        tip("正在生成指纹特征...");
        Thread.sleep(20);

        int results = Finger.GetFeature(resultStr);

        if (results == 0) {
            feature[0] = resultStr[0];

            tip("录入指纹成功");

            Thread.sleep(20);
        } else {

            tip("生成特征失败");
            success = false;
        }

        return success;
    }

    private void getFingerFile() {
        // resolveClass rejects every class except ArrayList and String by throwing
        // InvalidClassException; that, a missing file or any other error is caught, leaving
        // m_finger as it was.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
                    new File(getFilesDir(), "finger.dat"))) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!ArrayList.class.getName().equals(name)
                            && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in finger file");
                    }
                    return super.resolveClass(desc);
                }
            }) {
            // The unchecked cast relies on the filter above, which lets only an ArrayList of
            // Strings be read.
            m_finger = (List<String>) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Input is disabled on the main thread before the worker starts; a capture returning 0 hands
     * the image to message 6, which shows it and starts enrollment.
     */
    private void ShowMethod() {
        setInputClickAble(false);
        m_show_finger_iv.setImageBitmap(null);
        mthread = new Thread() {
            @Override
            public void run() {
                try {
                    boolean success = true;

                    long startTime = System.currentTimeMillis();
                    tip("请放手指");
                    String[] resultStr = new String[1];
                    while (true) {
                        if (Finger.Detect() == 0) {
                            Bitmap[] bitmap = new Bitmap[1];
                            if (Finger.CaptureImage(bitmap, resultStr) == 0) {

                                tip("获取指纹图像成功。");
                                m_bmp[0] = bitmap[0];


                                updateBitmap();
                                break;
                            }
                        } else {
                            long currentTime = System.currentTimeMillis();
                            int time = 10 * 1000;
                            if (currentTime - startTime >= time) {
                                success = false;
                                break;
                            }
                            Thread.sleep(100);
                        }
                    }

                    // On a 10 s timeout, message 1 calls ShowMethod again, so waiting for a finger
                    // starts over.
                    if (!success) {

                        m_handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {

                }

            }
        };
        mthread.start();
    }

    private void updateBitmap() {
        // Message 6 sets the image on the main thread, since the capture runs on a worker.
        handler.sendEmptyMessage(6);
    }

    private void setClickAble(boolean bClick){
        setInputClickAble(bClick);
        setCheckClickAble(bClick);
    }

    /**
     * The background drawable is swapped along with clickability so the state is visible.
     */
    private void setInputClickAble(boolean bClick){
        ActyUtils.setClickAble(this, R.id.fp_input_btn, bClick);
        ActyUtils.setBtnBg(this, R.id.fp_input_btn, bClick ? R.drawable.selector_btn_bg : R.drawable.selector_shape_btn_un);
    }

    private void setCheckClickAble(boolean bClick){
        ActyUtils.setClickAble(this, R.id.fp_check_btn, bClick);
        ActyUtils.setBtnBg(this, R.id.fp_check_btn, bClick ? R.drawable.selector_btn_bg : R.drawable.selector_shape_btn_un);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( m_scanSucc != null ){
            m_scanSucc.release();
        }

        // The reader is closed before its power is cut, and the templates are then saved.
        if (!"SIMUL_FINGER".equals(m_simulFinger)) {
            Finger.Close();
            Finger.ClosePower();
            // 写
            writeFingerFile();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!"SIMUL_FINGER".equals(m_simulFinger)) {
            if (!m_bIsOpen) {
                // Opening is delayed 200 ms and runs through message 0, whose retries keep the
                // main thread free.
                m_handler.sendEmptyMessageDelayed(0, 200);
            }
        }
    }

    @Override
    protected void onStop() {
        // Unlike onDestroy, this also closes the card opened by message 0.
        if (!"SIMUL_FINGER".equals(m_simulFinger)) {
            Finger.Close();
            Finger.ClosePower();
            ICard.Close();
            // the file is read again when the screen resumes: keep what was enrolled
            writeFingerFile();
        }
        super.onStop();
    }

    private void writeFingerFile() {
        try (ObjectOutputStream out = new ObjectOutputStream(
                    new FileOutputStream(new File(getFilesDir(), "finger.dat")))) {
            // Overwrites finger.dat with the whole list, an ArrayList of Strings that
            // getFingerFile's filter accepts.
            out.writeObject(m_finger);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CheckContinuos(int continu){

        // A value of 1 shows the pressed icon; any other value shows the normal one.
        ActyUtils.setImageViewScr(this, R.id.continuous_iv, (continu==1) ? R.drawable.ic_continuos_p : R.drawable.ic_continuos_n);
    }

    /**
     * Returns the stored int, not a boolean; 0 when the preference has never been set.
     */
    private int isContinuos(){
        return m_app.m_sharedPref.getPrefValue("finger_continuos", 0);
    }
}
