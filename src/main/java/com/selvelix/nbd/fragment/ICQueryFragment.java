/*
 * Screen for reading ID numbers. A button launches OCRActivity, and a scanner result fills the
 * text field and is passed to the registered callBack. Broadcasts carrying an sfzh extra are
 * appended to a list shown through OCRICAdapter. A continuous-scan flag stored in shared
 * preferences makes each received broadcast queue a new OCR launch 1.5 s later through m_handler,
 * so scanning repeats until the flag is cleared or the view is destroyed. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, which also drops any queued launch
 * and closes the scanner and the card reader.
 */
package com.selvelix.nbd.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvelix.nbd.acty.OCRActivity;
import com.selvelix.nbd.adapter.OCRICAdapter;
import com.selvelix.nbd.app.TFunApp;
import com.selvelix.tfun.R;
import com.selvelix.tversion.dialog.CustomDialog;
import com.jallelin.api.ICard;
import com.jallelin.api.Scanner;

import java.util.ArrayList;
import java.util.List;

public class ICQueryFragment extends Fragment  implements View.OnClickListener {
	private EditText input;
	private Button btn;
	private callBack QRtask;
	public static final int SFZH=0;
	public static final int BAR_CODE=-1;
	private OCRICAdapter m_oCRICAdapter;
	private ListView m_ic_scan_lv;
	private List<String> m_listData;
	public int type=SFZH;
	private Scanner scanner = null;
	public static final int picScanREQ = 100;
	public Scanner.ScannerResult mOnResultListener = null;
	private boolean isScannerOpen = false;
	private int OCR = 1;
	private String scanType = "";
    private String sfzType = "";
    private TFunApp m_app;
	private ImageView m_continuous_iv;
	private TextView m_set_continuous_tv;
	private CustomDialog customDialog;
	public void setQRCallBack(callBack task){
		this.QRtask=task;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_sfzh_input, container, false);
		regBroadCast(true);
		// m_app must be set, and m_continuous_iv found, before CheckContinuos reads the preference
		// and updates the icon.
		m_app = (TFunApp)getActivity().getApplication();
		btn = (Button) view.findViewById(R.id.sfzh_read);
		m_set_continuous_tv = (TextView) view.findViewById(R.id.set_continuous_tv);
		m_continuous_iv = (ImageView) view.findViewById(R.id.continuous_iv);
		CheckContinuos(isContinuos());
		m_ic_scan_lv = (ListView) view.findViewById(R.id.ic_scan_lv);
		// Null or empty results are dropped; getInput is read only when a result arrives, so input
		// must have been assigned below by then.
		mOnResultListener = new Scanner.ScannerResult() {
			@Override
			public void onGetResult(String sfzh) {
				if(sfzh!=null&&!"".equals(sfzh)){
					getInput().setText(sfzh);
					if(QRtask!=null){
						QRtask.execute(sfzh);
					}
				}
			}
		};
		
		btn.setEnabled(true);
		scanner = new Scanner();
		scanner.SetOnScanResultListener(mOnResultListener);
		input = (EditText) view.findViewById(R.id.editText1);
		input.setSelectAllOnFocus(true);
		btn.setOnClickListener(this);
		m_set_continuous_tv.setOnClickListener(this);
		m_listData = new ArrayList<String>();
		m_oCRICAdapter = new OCRICAdapter(getActivity(), null);
		m_ic_scan_lv.setAdapter(m_oCRICAdapter);
		return view;
	}

	public EditText getInput() {
		return input;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sfzh_read:
			doStartActy();
			break;
		case R.id.set_continuous_tv:
            // Toggle: a stored 1 becomes 0 and any other value becomes 1, and the icon is then
            // redrawn from the new value.
            int tempContinu = isContinuos() == 1 ? 0 :1;
            m_app.m_sharedPref.setPrefValue("orc_continuos", tempContinu );
            CheckContinuos(tempContinu);
			break;
		}

	}

	@Override
	public void onDestroyView() {
		// Must pair with the registration in onCreateView; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		regBroadCast(false);
		// 连续扫描时排队的下一次识别不在界面销毁后启动
		m_handler.removeMessages(2);
        if(!"0".equals(scanType)){
            if (isScannerOpen == true) {
                scanner.Close();
            }
        }

        if(!"0".equals(sfzType)){
            ICard.Close();
        }
		super.onDestroyView();
	}
	private void regBroadCast(boolean bReg){
		if(bReg){
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.selvelix.action.do_sfzh");
			// Only senders holding the named permission can deliver this action; no Handler is
			// passed, so onReceive runs on the main thread.
			getActivity().registerReceiver(m_receiver, filter, "com.selvelix.tfun.permission.BROADCAST", null);
		}else{
			getActivity().unregisterReceiver(m_receiver);
		}
	}
	private BroadcastReceiver m_receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String sAction = intent.getAction();
			if(sAction==null||"".equals(sAction)){
			}else{
				// In continuous mode the next OCR launch is queued before the result is stored;
				// with the flag at 0 nothing is queued, and the user must press the button again.
				if(isContinuos()==1){
					m_handler.sendEmptyMessageDelayed(2, 1500);
				}
				String  sfzh = intent.getStringExtra("sfzh");
				// Every broadcast appends its extra, even a null one, and the whole list is handed
				// back to the adapter to redraw.
				m_listData.add(sfzh);
				m_oCRICAdapter.setShowType("ID_SCAN");
				m_oCRICAdapter.setListData(m_listData);
			}
		}
	};
	/**
	 * Bound to the Looper of the thread that constructs the fragment. Message 1 checks the camera
	 * and message 2 launches OCR, and returning false lets Handler's own handleMessage run
	 * afterwards.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				doCheckCamera();
				break;
			case 2:
				doStartActy();
				break;
			}
			return false;
		}
	});
	/**
	 * Returns true once Camera.open succeeds. If it throws, a dialog offers to open the security
	 * settings screen or to close the hosting activity, and false is returned.
	 */
	private boolean doCheckCamera(){
		boolean ret = false;
		try{
			Camera.open();
			ret = true;
		}catch(Exception e){
			customDialog = new CustomDialog(getActivity());
			customDialog.Init();
			customDialog.setTitle("提示");
			customDialog.setMsg(getResources().getString(R.string.camera_sign));
			customDialog.setClickListener(CustomDialog.SHOW_YES_AND_NO, new CustomDialog.TwoButtonCallback(){

				@Override
				public void doLeftClick() {
					Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
					startActivityForResult(intent, 0);
					customDialog.doCancel();
				}

				@Override
				public void doRightClick() {
					customDialog.doCancel();
					getActivity().finish();
				}
				
			});
			customDialog.doShow();
			
		}
		return ret;
	}
	//连续扫描图标
	private void CheckContinuos(int continu){
		m_continuous_iv.setImageResource(continu==1?R.drawable.ic_continuos_p:R.drawable.ic_continuos_n);
	}
	//是否需要连续扫描
	private int isContinuos(){
        return m_app.m_sharedPref.getPrefValue("orc_continuos",0);
	}
	public interface callBack {
		public void execute(String sfzh);
	}
	/**
	 * Starts OCRActivity with request code OCR (1), so its result comes back to this fragment's
	 * onActivityResult.
	 */
	private void doStartActy() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), OCRActivity.class);
		startActivityForResult(intent, OCR);
	}
}
