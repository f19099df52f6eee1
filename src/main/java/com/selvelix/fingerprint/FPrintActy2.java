/*
 * Runs a fingerprint screen that enrolls and verifies fingerprints, passing work between the UI
 * thread and short-lived worker threads. Two handlers split the duties. `handler` applies UI
 * updates sent by workers: tip text, button state and the captured image. `m_handler` powers up
 * and opens the module, and it restarts enrollment or checking, which is how continuous mode
 * repeats. Enrollment shows one captured image, then reads three features and merges them into a
 * template kept in m_finger; checking matches one feature against every stored template. Templates
 * are read from finger.dat once the module opens and written back on stop and destroy.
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
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/***************************************************************************************
 * 指纹操作界面：添加，验证
 ***************************************************************************************/
@SuppressLint("HandlerLeak")
public class FPrintActy2 extends Activity {
	
    private int m_fingerType=0; //指纹类型
	/**
	 * Counts detected fingers in GetFinger; reaching 3 with sound on plays the capture sound and
	 * resets it to 0, and each enrollment start also resets it.
	 */
	private int m_nFingerCount = 0;
	private boolean m_bIsOpen; // 是否打开指纹模块
	/**
	 * Appended by doFinger, searched by SearchMethod, replaced by getFingerFile and serialized
	 * whole by writeFingerFile.
	 */
	private List<String> m_finger; // 保存指纹集合
	private TextView m_tip_tv; // 提示信息
	private ImageView m_show_finger_iv; // 显示指纹的图片
	/**
	 * Either "IN_PUT" or "CHECK"; GetFinger uses it to pick its tip and which restart message to
	 * send after a timeout.
	 */
	private String flag = ""; // 标识添加/验证的动作
	/**
	 * Holds only the most recently started worker.
	 */
	private Thread mthread;
	private TFunApp app;
	private SoundPoolAudioClip sound_scan_succ; //采集指纹的声音
	/**
	 * Read from the "simul_finger" intent extra; "SIMUL_FINGER" skips module power, close and file
	 * saving, and stores one enrolled template in preferences.
	 */
	private String m_simulFinger; //为'SIMUL_FINGER'时表示模拟指纹录入模式
	 
	/**
	 * Created with the activity, so it runs on the main thread: 1 sets tip text, 2 starts
	 * doFinger, 4 and 5 enable or disable both buttons, 6 shows the captured image then starts
	 * doFinger, and 7 finishes only in simulated mode.
	 */
	private Handler handler = new Handler() {
		@Override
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
				// Enrollment is chained here: ShowMethod captures an image, updateBitmap sends 6,
				// and the three-read enrollment starts only after the image is shown.
				m_show_finger_iv.setImageBitmap(m_bmp[0]);
				AddMethod();
				break;
			case 7:
			   if("SIMUL_FINGER".equals(m_simulFinger)){
				   finish();
				}
				break; 
			}
		}
	};
	/**
	 * One-element array through which ShowMethod's worker hands the captured bitmap to the
	 * main-thread handler.
	 */
	Bitmap[] m_bmp = new Bitmap[1];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_fingerprint_main);
		Finger.SetPacket(this, "com.selvelix.tfun");
		initView();
		initData();
	}

	// 初始化控件
	private void initView() {
		m_tip_tv = (TextView) findViewById(R.id.tip_tv);
		m_show_finger_iv = (ImageView) findViewById(R.id.show_finger_iv);
	}

	// 初始化变量
	private void initData() {
		app = (TFunApp) getApplication();
        // Needs app, assigned just above, because isContinuos reads app.m_sharedPref.
        CheckContinuos(isContinuos());
		m_simulFinger = getIntent().getStringExtra("simul_finger");
		m_fingerType = getIntent().getIntExtra("finger_type",0);
		if (!"SIMUL_FINGER".equals(m_simulFinger)) {
			Finger.OpenPower(); // 打开指纹模块电源
			// Buttons stay disabled until openMethod succeeds.
			setClickAble(false);
		} else {
			setClickAble(true);
		}
		sound_scan_succ = new SoundPoolAudioClip(this, R.raw.soud);
		m_finger = new ArrayList<String>();
	}

	// 按钮点击事件处理
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_iv: // 返回
			finish();
			break;
		case R.id.fp_input_btn: // 添加
			flag = "IN_PUT";
			m_nFingerCount = 0;
			ShowMethod();
			break;
		case R.id.fp_check_btn: // 检测
			flag = "CHECK";
			SearchMethod();
			break;
		case R.id.set_continuous_tv:
			// Toggles the stored value: 1 becomes 0, anything else becomes 1.
			int continues=isContinuos()==1?0:1;
			app.m_sharedPref.setPrefValue("finger_continuos", continues);
		    CheckContinuos(continues);
			break;
		}
	}

	/*************************************************************************
	 * 名称：tip 功能：提示信息 入口参数：String tips 返回值：无
	 *************************************************************************/
	private void tip(String tip) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = tip;
		handler.sendMessage(msg);
	}

	/*************************************************************************
	 * 名称：updateBtnClick 功能：更新按钮 入口参数：无 返回值：无
	 *************************************************************************/
	private void updateBtnClick() {
		handler.sendEmptyMessage(4);
	}

	/*************************************************************************
	 * 名称：openMethod 功能：打开指纹模块 入口参数：无 返回值：无
	 *************************************************************************/
	private void openMethod() {
		// On success this loads saved templates, then restarts the last action through m_handler
		// in continuous mode, or only enables the buttons. On failure message 0 powers up and
		// calls this again after 200 ms, so it retries until the module opens.
		if (Finger.Open(this) == 0) // 打开指纹模块返回0成功，其他失败
		{
			tip("初始化完成");
			getFingerFile();
			if ("IN_PUT".equals(flag)) {
				if (isContinuos() == 1) {
					m_handler.sendEmptyMessage(1);
					setClickAble(true);
				} else {
					setClickAble(true);
				}
			} else if ("CHECK".equals(flag)) {
				if (isContinuos() == 1) {
					m_handler.sendEmptyMessage(2);
					setClickAble(true);
				} else {
					setClickAble(true);
				}
			} else {
				// No action has run yet, so the buttons are enabled through handler message 4.
				updateBtnClick();
			}
		} else {
			// 打开失败时 200 ms 后重试
			m_handler.sendEmptyMessageDelayed(0, 200);
		}
	}

	/**
	 * doFinger runs on its own thread because each GetFinger can block for up to 10 s.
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

	//处理指纹
	private void doFinger() {
		try {
			String[] feature1 = new String[1];
			String[] feature2 = new String[1];
			String[] feature3 = new String[1];
			// 获取三次指纹特征值
			if (GetFinger(feature1, 10000, true)
					&& GetFinger(feature2, 10000, true)
					&& GetFinger(feature3, 10000, true)) {

				// 合成模板，保存3个模板，最后得到一个合适的指纹模板
				tip("正在合成模板");
				Thread.sleep(20);
				String[] template = new String[1];
				// A result of 0 means the three features merged and template[0] holds the result.
				int results = Finger.FeatureToTemplate(feature1[0], feature2[0],
						feature3[0], template);
				// 保存指纹
				if (results == 0) {
					tip("正在存储");
					Thread.sleep(200);
					// Kept both in this screen's list, which is saved to finger.dat, and in the
					// application object.
					m_finger.add(template[0]);
					app.addFinger(template[0]);
					if ("SIMUL_FINGER".equals(m_simulFinger)) {
						// The preference key carries the finger type; for example, type 2 stores
						// the template under "finger_value2".
						app.setPref(m_fingerType, 1);
						app.m_sharedPref.setPrefValue("finger_value"+m_fingerType, template[0]);
					}
					tip("采集成功");
					if ("SIMUL_FINGER".equals(m_simulFinger)) {
						// Closes the screen 1500 ms later through message 7, which leaves time to
						// read the success tip.
						handler.sendEmptyMessageDelayed(7,1500);
					} else {
						if (isContinuos() == 1) {
							// Continuous mode restarts enrollment from ShowMethod after 1200 ms.
							m_handler.sendEmptyMessageDelayed(1, 1200);
						} else {
							updateBtnClick();
						}
					}
				} else {
					if ("SIMUL_FINGER".equals(m_simulFinger)) {
						// A failed simulated enrollment clears the stored value and sets the
						// type's preference to 0; the screen stays open.
						app.setPref(m_fingerType, 0);
						app.m_sharedPref.setPrefValue("finger_value"+m_fingerType, "");
					} else {
						if (isContinuos() == 1) {
							m_handler.sendEmptyMessageDelayed(1, 1200);
						} else {
							updateBtnClick();
						}
					}
					tip("采集失败");
				}

			}
		} catch (Exception e) {
		}
	}

	/*
	 * 验证指纹
	 */
	private void SearchMethod() {
		mthread = new Thread() {
			public void run() {
				try {
					tip("正在获取指纹……");
					String[] feature1 = new String[1];
					String[] resultStr = new String[1];
					// 检测指纹获得指纹
					if (GetFinger(feature1, 10000, false)) {
						tip("正在搜索指纹……");
						// 循环搜索比对
						int nResult = 1;
						for (String tem : m_finger) {
							nResult = Finger.Match(feature1[0], tem, resultStr);
							if (nResult == 0) { // 比对成功
								break;
							}
						}

						// 模板检测结果，成功/失败
						if (nResult == 0) {
							sound_scan_succ.play();
							tip("对比成功");
							// Continuous mode restarts checking after 1200 ms whether or not the
							// match succeeded.
							if (isContinuos() == 1) {
								m_handler.sendEmptyMessageDelayed(2, 1200);
							} else {
								updateBtnClick();
							}
						} else {
							tip("对比失败");
							if (isContinuos() == 1) {
								m_handler.sendEmptyMessageDelayed(2, 1200);
							} else {
								updateBtnClick();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};
		mthread.start();
	}

	/*************************************************************************
	 * 名称：GetFinger 功能：获取指纹 入口参数： 最大等待时间毫秒 返回值：true成功 false失败
	 *************************************************************************/
	boolean GetFinger(String[] feature, int time, boolean sound)
			throws InterruptedException {
		// Polls Detect every 100 ms until it returns 0 or the time runs out; with time 10000 that
		// is about 100 polls. On timeout it shows a failure tip, schedules the restart chosen by
		// flag in continuous mode or enables the buttons, and returns false.
		long start = System.currentTimeMillis();
		String[] resultStr = new String[1];
		tip("请放入手指...");
		while (Finger.Detect() != 0) // 返回0表示检测到指纹，否则表示无指纹
		{
			if (System.currentTimeMillis() - start < time) {
				Thread.sleep(100);
			} else {
				tip("获取指纹图像失败。");
				if ("IN_PUT".equals(flag)) {
					if (isContinuos() == 1) {
						m_handler.sendEmptyMessageDelayed(1, 1200);
					} else {
						updateBtnClick();
					}
				} else {
					if (isContinuos() == 1) {
						m_handler.sendEmptyMessageDelayed(2, 1200);
					} else {
						updateBtnClick();
					}
				}
				return false;
			}
		}
		tip("获取指纹图像成功。");

		tip("正在生成指纹特征...");
		// Counted as soon as a finger is detected, even if GetFeature then fails.
		m_nFingerCount++;
		Thread.sleep(20);
		int results = Finger.GetFeature(resultStr); // 获取指纹特征值
		if (results == 0) {
			feature[0] = resultStr[0];
			// Checking passes sound false, so its reads only raise the count until the next
			// enrollment resets it.
			if (sound && m_nFingerCount == 3) {
				sound_scan_succ.play();
				m_nFingerCount = 0;
			}
			if ("IN_PUT".equals(flag)) {
				tip("录入指纹成功");
			} else {
				tip("指纹对比成功");
			}
			// Outside simulated mode every successful read re-enables both buttons, including
			// between the three enrollment reads.
			if (!"SIMUL_FINGER".equals(m_simulFinger)) {
				updateBtnClick();
			}
			Thread.sleep(20);
			return true;
		} else {
			tip("生成特征失败");
			return false;
		}
	}

	/*************************************************************************
	 * 名称：getFingerFile 功能：获取指纹文件中保存的指纹 入口参数：无 返回值：无
	 *************************************************************************/
	private void getFingerFile() {
		// Any failure, such as a missing file, is printed and m_finger keeps its current list.
		try (ObjectInputStream in = openFingerStream(new FileInputStream(new File(getFilesDir(), "finger.dat")))) {
			m_finger = (List<String>) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 指纹文件只包含字符串列表
	private static ObjectInputStream openFingerStream(InputStream is) throws IOException {
		// Resolves only ArrayList and String; any other class in the stream throws
		// InvalidClassException, which getFingerFile catches and prints, leaving m_finger as it
		// was.
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!ArrayList.class.getName().equals(name)
						&& !String.class.getName().equals(name)) {
					throw new InvalidClassException(name, "Unexpected class");
				}
				return super.resolveClass(desc);
			}
		};
	}

	// 显示指纹图像 循环10秒
	private void ShowMethod() {
		// Only the input button is disabled here; the previous image is cleared so a new capture
		// is visible.
		setInputClickAble(false);
		m_show_finger_iv.setImageBitmap(null);
		mthread = new Thread() {
			public void run() {
				try {
					int time = 10000;
					long start = System.currentTimeMillis();
					tip("请放手指");
					String[] resultStr = new String[1];
					while (true) {
						// A capture that returns nonzero loops straight back to Detect without
						// sleeping.
						if (Finger.Detect() == 0) {
							Bitmap[] bitmap = new Bitmap[1];

							if (Finger.CaptureImage(bitmap, resultStr) == 0) {
								tip("获取指纹图像成功。");
								// Stored before updateBitmap so handler message 6 finds the
								// bitmap.
								m_bmp[0] = bitmap[0];
								updateBitmap();
								break;
							}
						} else {
							if (System.currentTimeMillis() - start >= time) {
								// 在主线程重新开始采集
								m_handler.sendEmptyMessage(1);
								break;
							}
							Thread.sleep(100);
						}
					}
				} catch (Exception e) {
				}
			}
		};
		mthread.start();
	}

	// 更新图片
	private void updateBitmap() {
		handler.sendEmptyMessage(6);
	}

	// 设置可点击状态
	private void setClickAble(boolean bClick) {
		this.setInputClickAble(bClick);
		setCheckClickAble(bClick);
	}

	private void setInputClickAble(boolean bClick){
		ActyUtils.setClickAble(this, R.id.fp_input_btn, bClick);
		// The background follows the enabled state so a disabled button looks disabled.
		ActyUtils.setBtnBg(this, R.id.fp_input_btn,bClick?R.drawable.selector_btn_bg:R.drawable.selector_shape_btn_un);
	}
	
	private void setCheckClickAble(boolean bClick){
		ActyUtils.setClickAble(this, R.id.fp_check_btn, bClick);
		ActyUtils.setBtnBg(this, R.id.fp_check_btn,bClick?R.drawable.selector_btn_bg:R.drawable.selector_shape_btn_un);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(sound_scan_succ!=null){
			sound_scan_succ.release();
		}
		// In simulated mode this screen never powers the module, so there is nothing to close or
		// save.
		if (!"SIMUL_FINGER".equals(m_simulFinger)) {
			Finger.Close();
			Finger.ClosePower();
			writeFingerFile();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!"SIMUL_FINGER".equals(m_simulFinger)) {
			if (!m_bIsOpen) {
				// Message 0 powers up and opens the module after 200 ms while m_bIsOpen is false.
				m_handler.sendEmptyMessageDelayed(0, 200);
			}
		}
	}

	@Override
	protected void onStop() {
		if (!"SIMUL_FINGER".equals(m_simulFinger)) {
			// Closes the module and the card reader opened by message 0; onResume reopens them and
			// openMethod re-reads the file.
			Finger.Close();
			Finger.ClosePower();
			ICard.Close();
			// 恢复时会重新读取指纹文件，先保存本次录入的指纹
			writeFingerFile();
		}
		super.onStop();
	}

	// 写指纹信息到应用私有目录的文件
	private void writeFingerFile() {
		// Overwrites finger.dat with the whole current list.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getFilesDir(), "finger.dat")))) {
			out.writeObject(m_finger);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void CheckContinuos(int continu){
		// The pressed icon shows continuous mode is on (value 1).
		ActyUtils.setImageViewScr(this, R.id.continuous_iv, continu==1?R.drawable.ic_continuos_p:R.drawable.ic_continuos_n);
	}
	
	private int isContinuos(){
		// Returns 0 (continuous off) when the preference was never set.
		return app.m_sharedPref.getPrefValue("finger_continuos", 0);
	}

	/**
	 * Runs on the main thread: 0 powers up the module and card reader and calls openMethod, 1
	 * restarts enrollment with a reset count, and 2 restarts checking.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Finger.OpenPower();
				ICard.Open();
				openMethod();
				break;
			case 1:
				m_nFingerCount = 0;
				flag = "IN_PUT";
				ShowMethod();
				break;
			case 2:
				flag = "CHECK";
				SearchMethod();
				break;
			}

			return false;
		}
	});

}
