/*
 * Screen that powers the printer through RskApi, waits, configures it, and then prints the text
 * view's content. onCreate disables the print button and posts message 1 after 1500 ms, but only
 * when ZGOpenPower returns 0. The handler then builds and configures the PrintOutApi and enables
 * the button. onDestroy drops that pending message before cutting power.
 */
package com.selvelix.printout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selvelix.printout.api.PrintOutApi;
import com.selvelix.tfun.R;
import com.selvelix.util.ActyUtils;
import com.jallelin.api.RskApi;

public class UiPrintOutActy extends Activity {

	private TextView m_content_tv;
	private PrintOutApi m_PrintOutApi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_print_out_main);
		InitView();
		int rs = RskApi.ZGOpenPower();
		if(rs==0){
			// Setup runs 1500 ms after power-on; when power fails, no message is posted and the
			// button stays disabled.
			m_handler.sendEmptyMessageDelayed(1, 1500);
		}
	}

	private void InitView() {
		m_content_tv = (TextView) findViewById(R.id.content_tv);
		// The button starts disabled, so a press cannot reach m_PrintOutApi before InitData has
		// created it.
		ActyUtils.setClickAble(this, R.id.print_out_btn, false);
		ActyUtils.setBtnBg(this, R.id.print_out_btn, R.drawable.selector_shape_btn_un);
	}

	private void InitData() {
		// Opens the printer, then applies speed 15, gray 130 and line spacing 14, which replace
		// the PrintOutApi defaults of 18 and 110.
		m_PrintOutApi = new PrintOutApi();
		m_PrintOutApi.Init();
		m_PrintOutApi.setPrintSpeed(15);
		m_PrintOutApi.setPrintGray(130);
		m_PrintOutApi.setDotLine(14);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending setup must not open the printer after its power is off.
		m_handler.removeMessages(1);
		RskApi.ZGClosePower();
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				InitData();
				ActyUtils.setClickAble(UiPrintOutActy.this, R.id.print_out_btn, true);
				ActyUtils.setBtnBg(UiPrintOutActy.this, R.id.print_out_btn, R.drawable.selector_btn_bg);
				break;
			default:
				break;
			}
			return false;
		}
	});

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_iv:
			finish();
			break;
		case R.id.print_out_btn:
			// The text gets a trailing newline before it is sent, and the result code is only
			// logged.
			String sContent = m_content_tv.getText().toString() + "\n";
			int printResult = m_PrintOutApi.doPrint(sContent);
			Log.e("TRYZ", "-------------printResult---" + printResult);
			break;
		default:
			break;
		}
	}
}
