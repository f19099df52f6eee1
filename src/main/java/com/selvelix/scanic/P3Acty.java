/*
 * Reads ID cards through P3ScanICApi and lists each card read. The API callbacks post handler
 * messages: 1 appends m_iCInfo to the list, 2 disables the button, 3 starts a read and 4 enables
 * it again. Continuous mode, stored as "p3_ic_continuos", chains another read 1500 ms after a
 * result or 800 ms after an error. Otherwise errors count down from ten attempts, and the screen
 * closes when they run out. onPause closes the reader and clears m_bIsInitScan, so onResume sets
 * the API up again and reads after 500 ms.
 */
package com.selvelix.scanic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selvelix.nbd.app.TFunApp;
import com.selvelix.scanic.api.P3ScanICApi;
import com.selvelix.scanic.data.ICInfo;
import com.selvelix.tfun.R;
import com.selvelix.util.ActyUtils;

import java.util.ArrayList;
import java.util.List;

public class P3Acty extends Activity {

	private TFunApp m_app;
	private Button m_p3_start_scan_btn;
	private boolean m_bIsInitScan;
	private P3Adapter m_p3Adapter;
	private ListView m_show_id_lv;
	private List<ICInfo> m_listData;
	private ICInfo m_iCInfo;
	private P3ScanICApi m_P3ScanICApi;
	/**
	 * Number of read attempts allowed in single mode; m_count holds how many errors have been
	 * counted since the last press or mode change.
	 */
	private final int DEO_JI_TIME = 10;
	private int m_count    =  0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_p3_scan_ic);
		InitView();
		InitData();
	}

	private void InitView() {
		m_p3_start_scan_btn = (Button) findViewById(R.id.p3_start_scan_btn);
		m_show_id_lv = (ListView) findViewById(R.id.show_id_lv);
	}

	private void InitData() {
		m_app = (TFunApp) getApplication();
		CheckContinuos(isContinuos());
		m_listData = new ArrayList<ICInfo>();
		m_P3ScanICApi = new P3ScanICApi();
		m_p3Adapter = new P3Adapter(this, null);
		m_show_id_lv.setAdapter(m_p3Adapter);
		// initScan returns true, so the first onResume after onCreate does not set up the
		// callbacks a second time.
		m_bIsInitScan = initScan();
	}

	

	private boolean initScan() {
		m_P3ScanICApi.Init(new P3ScanICApi.OnScanIcByP3() {
			@Override
			public void onInitDev(boolean bInit) {
				if (bInit) {
					m_p3_start_scan_btn.setEnabled(true);
				}
			}

			@Override
			public void onInitDeverr() {

			}

			@Override
			public void onStartScan() {
				m_handler.sendEmptyMessage(2);
			}

			@Override
			public void onScanResult(ICInfo result) {
				ActyUtils.setButtonTitle(P3Acty.this, R.id.p3_start_scan_btn, "开始扫描 ");
				m_iCInfo = result;
				// A null result only resets the title. For a card, pending 1 and 3 messages are
				// removed first, so an earlier add or chained read does not run again.
				if (m_iCInfo != null) {
					m_handler.removeMessages(1);
					m_handler.removeMessages(3);
					m_handler.sendEmptyMessage(1);
					if(isContinuos()==1){
						m_handler.sendEmptyMessageDelayed(3, 1500);
					}else{
						m_handler.sendEmptyMessage(4);
					}
				}
			}
			@Override
			public void onScanErr() {
				m_handler.sendEmptyMessage(2);
				if(isContinuos()==1){
					ActyUtils.setButtonTitle(P3Acty.this, R.id.p3_start_scan_btn, "开始扫描 ");
					m_handler.sendEmptyMessageDelayed(3, 800);
				}else{
					// count down the remaining retries, leave when none are left
					int tempTime = DEO_JI_TIME-1-m_count;
					// Example: the first error, with m_count 0, gives tempTime 9 and retries in
					// 800 ms. The tenth error, with m_count 9, gives 0, which enables the button,
					// removes pending reads and closes the screen.
					m_count++;
					ActyUtils.setButtonTitle(P3Acty.this, R.id.p3_start_scan_btn, "开始扫描 (" + tempTime + ")");
					m_iCInfo = null;
					if (tempTime > 0) {
						m_handler.sendEmptyMessageDelayed(3, 800);
					} else {
						ActyUtils.setClickAble(P3Acty.this, R.id.p3_start_scan_btn, true);
						m_handler.removeMessages(3);
						finish();
					}
				}
			}
		});
		return true;
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Adds whatever m_iCInfo holds when the message runs, not the value it held when
				// the message was posted.
				m_listData.add(m_iCInfo);
				m_p3Adapter.setListData(m_listData);
				break;
			case 2:
				ActyUtils.setClickAble(P3Acty.this, R.id.p3_start_scan_btn, false);
				ActyUtils.setBtnBg(P3Acty.this, R.id.p3_start_scan_btn, R.drawable.selector_shape_btn_p);
				break;
			case 3:
				doScanID();
				break;
			case 4:
				ActyUtils.setClickAble(P3Acty.this, R.id.p3_start_scan_btn, true);
				ActyUtils.setBtnBg(P3Acty.this, R.id.p3_start_scan_btn, R.drawable.selector_shape_btn_n);
			default:
				break;
			}
			return false;
		}
	});

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_left_iv:
			finish();
			break;
		case R.id.p3_start_scan_btn:
			// A press restarts the countdown and clears the previous card before reading.
			m_count =0;
			m_iCInfo=null;
			doScanID();
			break;
		case R.id.set_continuous_tv:
			// Changing mode also restarts the countdown.
			m_count =0;
			int c = isContinuos()==1?0:1;
			m_app.m_sharedPref.setPrefValue("p3_ic_continuos", c);
			CheckContinuos(c);
			break;
		default:
			break;
		}
	}

	private void doScanID() {
		m_P3ScanICApi.onScanIC2P3();
	}
	private boolean isExe;
	@Override
	protected void onResume() {
		super.onResume();
		isExe = false;
		if (!m_bIsInitScan) {
			Log.e("TRYZ", "------------------------t-0-");
			initScan();
			Log.e("TRYZ", "------------------------t-6-");
			// After the callbacks are set up again, a read starts 500 ms later without a button
			// press.
			m_handler.sendEmptyMessageDelayed(3, 500);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("TRYZ", "------------------------t-7-");
		// Clearing the flag makes the next onResume rebuild the callbacks and start a read, since
		// the reader is closed just below.
		m_bIsInitScan = false;
		m_handler.removeMessages(3);
		isExe = true;
		if(m_P3ScanICApi!=null){
			m_P3ScanICApi.onCloseScan();
		}
	}
	
	private int isContinuos(){
		return m_app.m_sharedPref.getPrefValue("p3_ic_continuos", 0);
	}
	
	private void CheckContinuos(int continu) {
		ActyUtils.setImageViewScr(this, R.id.continuous_iv,continu==1?R.drawable.ic_continuos_p:R.drawable.ic_continuos_n);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_P3ScanICApi.onCloseScan();
	}
}
