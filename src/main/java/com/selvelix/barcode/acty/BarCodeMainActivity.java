/*
 * Keeps a list of scanned barcode strings and opens the camera scanner for a result. The scan
 * button or handler message 1 opens the scanner, and each non-empty "result" extra it returns is
 * appended to the list and pushed to the adapter. A continuous-mode flag is stored in shared
 * preferences under "sbc_continuos" (1 on, 0 off, default 0). It sets which icon is shown and
 * whether the scanner reopens 1500 ms after each successful result. InitData must follow InitView
 * because it binds the adapter to the list view.
 */
package com.selvelix.barcode.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.selvelix.nbd.adapter.OCRICAdapter;
import com.selvelix.nbd.app.TFunApp;
import com.selvelix.tfun.R;
import com.selvelix.util.ActyUtils;

import java.util.ArrayList;
import java.util.List;

public class BarCodeMainActivity extends Activity{

	private TFunApp m_app;
	private ListView m_barcode_lv;
	private List<String> m_scanDatas;
	private OCRICAdapter m_oCRICAdapter;
	/**
	 * Message 1 is posted only from onActivityResult in continuous mode. Returning false lets the
	 * Handler go on to its own handleMessage.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				StartActy();
				break;

			default:
				break;
			}
			return false;
		}
	});


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_barcode_scan_by_camera_main);
		InitView();
		InitData();

	}

	private void InitView() {
		m_barcode_lv = (ListView) findViewById(R.id.barcode_lv);
	}

	private void InitData() {
		m_app = (TFunApp) getApplication();
		// m_app must be assigned before this, because isContinuos reads its preference store.
		CheckContinuos(isContinuos());
		
		m_scanDatas = new ArrayList<String>();
		m_oCRICAdapter = new OCRICAdapter(this, m_scanDatas);
		m_barcode_lv.setAdapter(m_oCRICAdapter);
	}

	/**
	 * The toggle flips the stored flag (for example 1 becomes 0), saves it, then redraws the icon
	 * from the new value rather than re-reading it.
	 */
	public void onClick(View v) {
		int tempContinu = 1;
		switch (v.getId()) {
		case R.id.top_left_iv:
			finish();
			break;
		case R.id.btn_scan_barcode:
			StartActy();
			break;
			
		case R.id.set_continuous_tv:
			tempContinu = isContinuos() == 1 ? 0 : 1;
			m_app.m_sharedPref.setPrefValue("sbc_continuos", tempContinu);
			CheckContinuos(tempContinu);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The rescan is scheduled before the result is checked, so it fires even when this
			// result is empty. A cancelled scan never reaches here, so it ends the continuous
			// loop.
			if (isContinuos() == 1) {
				m_handler.sendEmptyMessageDelayed(1, 1500L);
			}
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			if (!TextUtils.isEmpty(scanResult)) {
				m_scanDatas.add(scanResult);
				m_oCRICAdapter.setShowType("BCSC_SCAN");
				// The same list instance is handed back each time, after the show type is set to
				// "BCSC_SCAN".
				m_oCRICAdapter.setListData(m_scanDatas);
			}
		}
	}

	private void StartActy() {
		Intent openCameraIntent = new Intent(this, BarCodeScanByCamera.class);
		startActivityForResult(openCameraIntent, 0);
	}

	/**
	 * 1 selects the pressed icon; any other value selects the normal one.
	 */
	private void CheckContinuos(int continu) {
		ActyUtils.setImageViewScr(this, R.id.continuous_iv, continu == 1 ? R.drawable.ic_continuos_p
				: R.drawable.ic_continuos_n);
	}

	private int isContinuos() {
		return m_app.m_sharedPref.getPrefValue("sbc_continuos", 0);
	}
}
