/*
 * Captures a fingerprint image and reads an ID card so the two can be compared. onResume posts
 * message 0, which powers and opens the finger and card modules. openMethod then retries until
 * Finger.Open returns 0, at which point it sets m_bIsOpen and enables the buttons. ReadFinger
 * keeps the captured image as Base64 in mBmpStrBase64, and ReadCard fills mInfo. Match needs both:
 * it decodes the Base64 back to bytes and passes them with mInfo.finger to FingerVerify.Match,
 * where 0 means a match. onDestroy drops pending messages before closing the modules.
 */
package com.selvelix.fingerVerify;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvelix.soundpoolaudio.SoundPoolAudioClip;
import com.selvelix.tfun.R;
import com.selvelix.util.ActyUtils;
import com.jallelin.api.Finger;
import com.jallelin.api.FingerVerify;
import com.jallelin.api.ICard;
import com.jallelin.api.ICardInfo;

public class FingerVerifyAcy extends Activity implements View.OnClickListener {

	private TextView tv_show;
	private Button bt_readfinger;
	private Button bt_readcard;
	private Button bt_check;

	/**
	 * Passed to ICard.ReadAll on each card read; Match reads its finger field.
	 */
	private ICardInfo mInfo = new ICardInfo();
	/**
	 * Stays null until the first successful capture, then holds the latest captured image.
	 */
	private String mBmpStrBase64 = null;
	
	private ImageView mFingerPrint;
	
	private SoundPoolAudioClip scanSucc;
	/**
	 * Set only by openMethod; onResume checks it so that returning to the screen does not reopen
	 * the modules.
	 */
	private boolean m_bIsOpen;
	// 0: power up and open the modules, 1: clear the status text
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Finger.OpenPower();
				ICard.Open();
				openMethod();
				break;
			case 1:
				FingerVerifyAcy.this.tv_show.setText("");
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_finger_verify);
		//根据应用包名进行设置
		Finger.SetPacket(this, "com.selvelix.tfun");
		initView();
		initData();
	}

	private void initView() {
		mFingerPrint = (ImageView) findViewById(R.id.iv_fingerprint);
		tv_show = (TextView) findViewById(R.id.tv_show);
		bt_readfinger = (Button) this.findViewById(R.id.bt_readfinger);
		bt_readcard = (Button) this.findViewById(R.id.bt_readcard);
		bt_check = (Button) this.findViewById(R.id.bt_check);
	}

	private void initData() {
		bt_readfinger.setOnClickListener(this);
		bt_readcard.setOnClickListener(this);
		bt_check.setOnClickListener(this);
		scanSucc = new SoundPoolAudioClip(this,R.raw.soud);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once the modules are open, a later resume only shows status text, which message 1 clears
		// 2.5 s later.
		if (!m_bIsOpen) {
			tv_show.setText("模块初始化...");
			m_handler.sendEmptyMessageDelayed(0, 200);
		} 
		else {
			tv_show.setText("模块已初始化");
			m_handler.sendEmptyMessageDelayed(1, 2500);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_iv:
			finish();
			break;
		case R.id.bt_readfinger:
			ActyUtils.setViewText(this, R.id.warn_tv, "请将大拇指放入移动设备指纹感应区");
			ReadFinger();
			break;
		case R.id.bt_readcard:
			ActyUtils.setViewText(this, R.id.warn_tv, "请将身份证放入移动设备身份证感应区");
			ReadCard();
			break;
		case R.id.bt_check:
			ActyUtils.setViewText(this, R.id.warn_tv, "");
			Match();
			break;
		default:
			break;
		}
	}

	private void openMethod() {
		int nResult = Finger.Open(FingerVerifyAcy.this);
		// A result of 0 means the module opened; this is the only place the three buttons are made
		// clickable.
		if (nResult == 0) {
			m_bIsOpen = true;
			tv_show.setText("模块初始化完成");
			m_handler.sendEmptyMessageDelayed(1, 1500);
			setClickAble(true);
		} 
		else {
			m_bIsOpen = false;
			// Retried through message 0 after 200 ms, so the main thread is not held.
			m_handler.sendEmptyMessageDelayed(0, 200);
		}
	}

	private void Match() {
		// The image is checked before the card, so when both are missing the image message is
		// shown.
		if (mBmpStrBase64 == null || mBmpStrBase64.equals("")) {
			tv_show.setText("请先获取指纹图片");
			return;
		}

		if (mInfo.finger == null) {
			tv_show.setText("请先获取身份证的指纹信息");
			return;
		}
		byte[] fprImage = Base64.decode(mBmpStrBase64, Base64.DEFAULT);

		int nResult;
		// One-element out-parameter that FingerVerify.Match can write a text result into.
		String[] result = new String[1];
		nResult = FingerVerify.Match(fprImage, mInfo.finger, result);
		if (nResult == 0) {
			// Match success.
			tv_show.setText("指纹匹配成功");
		} else {
			tv_show.setText("指纹匹配失败");
		}
	}

	private void ReadCard() {
		// A read can return 0 while leaving mInfo.finger null; Match then refuses to compare.
		int nResult = ICard.ReadAll(mInfo);
		if (nResult == 0) {
			if (mInfo.finger == null) {
				tv_show.setText("读取身份证成功,没有指纹信息");
			} else {
				tv_show.setText("读取身份证成功，含有指纹信息");
			}
		} else {
			tv_show.setText("读取身份证失败");
		}
	}

	private void ReadFinger() {
		
		// The preview is cleared before polling. On a timeout the view stays empty, yet
		// mBmpStrBase64 still holds any earlier capture, so Match can still use it.
		mFingerPrint.setImageBitmap(null);
		
		// The loop polls on the calling thread for up to 6000 ms. For example, a finger detected
		// at 4 s ends with success, while nothing by 6 s reports failure.
		int time = 6000;

		long start = System.currentTimeMillis();
		String[] resultStr = new String[1];
		String[] strBmp = new String[1];
		while (true) {
			// A failed capture falls through to the time check, like no finger at all.
			if (Finger.Detect() == 0 && Finger.CaptureImageBase64(strBmp, resultStr) == 0) {
				tv_show.setText("获取指纹图像成功。");
				mBmpStrBase64 = strBmp[0];
				byte[] byteA = Base64.decode(mBmpStrBase64, Base64.DEFAULT);
				// The Base64 is decoded only for the on-screen preview; Match later decodes the
				// same stored string again.
				Bitmap bmp = BitmapFactory.decodeByteArray(byteA, 0, byteA.length);
				mFingerPrint.setImageBitmap(bmp);
				//播放提示音
				scanSucc.play();
				break;
			}
			if (System.currentTimeMillis() - start < time) {
				continue;
			} else {
				tv_show.setText("获取指纹图像失败。");
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending open or retry must not power the modules on again after they are closed.
		m_handler.removeCallbacksAndMessages(null);
		closeMethod();
		Finger.Close();
		Finger.ClosePower();
		ICard.Close();
		super.onDestroy();
	}

	/**
	 * Switches clickability and background together on all three buttons, keeping their look in
	 * step with their state.
	 */
	private void setClickAble(boolean bClick) {
		setReadFingerClickAble(bClick);
		setReadCardClickAble(bClick);
		setCheckClickAble(bClick);
	}

	private void setReadFingerClickAble(boolean bClick) {
		ActyUtils.setClickAble(this, R.id.bt_readfinger, bClick);
		ActyUtils.setBtnBg(this, R.id.bt_readfinger, bClick ? R.drawable.selector_btn_bg : R.drawable.selector_shape_btn_un);
	}

	private void setReadCardClickAble(boolean bClick) {
		ActyUtils.setClickAble(this, R.id.bt_readcard, bClick);
		ActyUtils.setBtnBg(this, R.id.bt_readcard, bClick ? R.drawable.selector_btn_bg : R.drawable.selector_shape_btn_un);
	}

	private void setCheckClickAble(boolean bClick) {
		ActyUtils.setClickAble(this, R.id.bt_check, bClick);
		ActyUtils.setBtnBg(this, R.id.bt_check, bClick ? R.drawable.selector_btn_bg : R.drawable.selector_shape_btn_un);
	}
	
	/**
	 * Closes the finger module and disables the three buttons through ControlState.
	 */
	private void closeMethod() {
		Finger.Close();
		ControlState(false, false);
	}
	
	private void ControlState(boolean open, boolean enabled) {
		bt_readfinger.setEnabled(enabled);
		bt_readcard.setEnabled(enabled);
		bt_check.setEnabled(enabled);
	}
}
