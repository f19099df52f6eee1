/*
 * Barcode screen where the start and stop buttons, the F4 key and an optional continuous mode
 * drive an SBCApi, and each result is shown and appended to a list. m_bIsStartScan tracks whether
 * a scan is running: ScanSBC toggles it, and the result callback clears it. In continuous mode,
 * stored as preference "sbc_continuos", each result posts message 1 after 1500 ms, and that
 * message calls ScanSBC to start the next scan. The stop button, the back button and onDestroy
 * remove that message.
 */
package com.selvelix.sbc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.nbd.adapter.OCRICAdapter;
import com.selvelix.nbd.app.TFunApp;
import com.selvelix.sbc.api.SBCApi;
import com.selvelix.tfun.R;
import com.selvelix.util.ActyUtils;

import java.util.ArrayList;
import java.util.List;

public class UiSbcActy extends Activity {
	private List<String> m_listData;
	private TextView m_show_scan_content_tv;
	private ListView m_ic_sbc_lv;
	private OCRICAdapter m_oCRICAdapter;
	private SBCApi m_SBCApi;

	private boolean m_bIsStartScan;
	private TFunApp m_app;
	public final int SCAN_CODE_UTF_8 = 0;
	public final int SCAN_CODE_GB2312 = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_sbc);
		InitView();
		InitData();
	}

	private void InitView() {
		m_show_scan_content_tv = (TextView) findViewById(R.id.show_scan_content_tv);
		m_ic_sbc_lv = (ListView) findViewById(R.id.ic_sbc_lv);
	}

	private void InitData() {
		m_app = (TFunApp) getApplication();
		// m_app must be set first because isContinuos reads its preferences to pick the icon.
		CheckContinuos(isContinuos());
		m_listData = new ArrayList<String>();
		m_oCRICAdapter = new OCRICAdapter(this,null);
		m_ic_sbc_lv.setAdapter(m_oCRICAdapter);
		m_SBCApi = new SBCApi(this, new SBCApi.CallBack() {
			@Override
			public void doScanResult(String result) {
				if(isContinuos()==1){
					// Posted just before the flag is cleared below, so when message 1 runs 1500 ms
					// later ScanSBC sees false and starts a new scan.
					m_handler.sendEmptyMessageDelayed(1, 1500);
				}
				m_show_scan_content_tv.setText(result);
				// Each result is kept, trimmed, for the life of the screen, and the whole list is
				// passed to the adapter again after each add.
				m_listData.add(result.trim());
				m_oCRICAdapter.setShowType("SBC_SCAN");
				m_oCRICAdapter.setListData(m_listData);
				m_bIsStartScan = false;
			}
		});
		m_SBCApi.Init(R.raw.soud);
		m_SBCApi.setCodeMode(SCAN_CODE_UTF_8);
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_iv:
			m_handler.removeMessages(1);
			finish();
			break;
		case R.id.stop_scan_btn:
			m_handler.removeMessages(1);
			m_SBCApi.doStop();
			m_bIsStartScan = false;
			break;
		case R.id.start_scan_btn:
			ScanSBC();
			break;
		case R.id.set_continuous_tv:
			// Flips the stored setting between 0 and 1; the new value is read at the next scan
			// result.
			int c = isContinuos()==1?0:1;
			m_app.m_sharedPref.setPrefValue("sbc_continuos", c);
			CheckContinuos(c);
			break;
		default:
			break;
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ScanSBC();
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void ScanSBC() {
		// Stops a running scan or starts a new one, and flips the flag either way.
		if (m_bIsStartScan) {
			m_SBCApi.doStop();
		} else {
			m_SBCApi.doScan();
		}
		m_bIsStartScan = !m_bIsStartScan;
	}

	/**
	 * Time of the previous F4 press in milliseconds; it is 0 until the first press.
	 */
	long lastTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("TRYZ", "-------onKeyDown-----------" + keyCode);
		// scan trigger key: toggles scanning, repeats within 150 ms do not stop it
		if (keyCode == KeyEvent.KEYCODE_F4) {
			long tt = System.currentTimeMillis() - lastTime;
			Log.e("TRYZ", "------------------:" + tt);
			lastTime = System.currentTimeMillis();
			Log.e("TRYZ", "------------------:" + m_bIsStartScan);
			// Example: while scanning, a press 100 ms after the last gives tt 100, which is at
			// most 150, so scanning continues; a press after 400 ms stops it. When not scanning,
			// any press starts a scan.
			if (!m_bIsStartScan || tt <= 150) {
				if(!m_bIsStartScan){
				m_SBCApi.doScan();
				m_bIsStartScan = true;
				}
			} else {
				m_SBCApi.doStop();
				m_bIsStartScan = false;
			}
		}
		// The key is not consumed; it still reaches the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pending rescan is dropped however the screen closes, so it cannot scan after the close.
		m_handler.removeMessages(1);
		m_SBCApi.doClose();
	}

	private void CheckContinuos(int continu) {
		ActyUtils.setImageViewScr(this, R.id.continuous_iv,continu==1?R.drawable.ic_continuos_p:R.drawable.ic_continuos_n);
	}
	
	private int isContinuos(){
		return m_app.m_sharedPref.getPrefValue("sbc_continuos", 0);
	}
}
