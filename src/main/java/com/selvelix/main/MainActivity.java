/*
 * Serves as the home screen: it probes for IC card and scanner hardware at startup, picks a button
 * layout by screen width, and sends clicks to feature screens, choosing a fallback screen when a
 * device is absent. A worker thread reads a one-line JSON version record over HTTP and posts
 * message 1 to the handler, which shows an update dialog when the server code beats the installed
 * one. Accepting starts UploadFileService, whose progress broadcasts drive the bar; at 100 the
 * handler hides the overlay and opens the downloaded package. The receiver registered in InitData
 * is unregistered in onDestroy.
 */
package com.selvelix.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selvelix.barcode.acty.BarCodeMainActivity;
import com.selvelix.fingerVerify.FingerVerifyAcy;
import com.selvelix.fingerprint.FPrintActy2;
import com.selvelix.nbd.acty.SearchByID;
import com.selvelix.nbd.app.TFunApp;
import com.selvelix.printout.UiPrintOutActy;
import com.selvelix.sbc.UiSbcActy;
import com.selvelix.scanic.P3Acty;
import com.selvelix.simulfingerprint.SimulFPrintActy;
import com.selvelix.tfun.R;
import com.selvelix.tversion.dialog.CustomDialog;
import com.selvelix.tversion.service.UploadFileService;
import com.selvelix.util.ActyUtils;
import com.selvelix.util.PixelUtils;
import com.jallelin.api.ICard;
import com.jallelin.api.Scanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	private TFunApp m_tFunApp;
	/**
	 * True only when ICard.Open returned 0 in onCreate; it decides whether the 1440-wide layout
	 * shows P2_u_layt and whether p2_btn_01 opens P3Acty or SearchByID.
	 */
	private boolean m_scanICFlag;
	/**
	 * True only when a Scanner opened with result 0; fun_btn_2 uses it to choose UiSbcActy over
	 * BarCodeMainActivity.
	 */
	private boolean m_scanSBCFlag;
	
	private CustomDialog m_CustomDialog;
	
	private ProgressBar m_upload_file_pb;
	
	private RelativeLayout m_progress_layt;
	
	/**
	 * Compared with "SCAN_SBC" by the sbc_tv and sbc_camera_tv clicks to choose between the
	 * scanner screens and the card or camera ones.
	 */
	private String m_currScanMode = "";
	
	/**
	 * Filled on the worker thread from the JSON keys versionCode, versionName and update_content;
	 * a missing key keeps the default, and a code of 0 never exceeds an installed code of 0 or
	 * more, so no dialog appears.
	 */
	private int newVersionCode = 0;
	private String newVersionName = "";
	private String newVersionContent = "";
	
	private BroadcastReceiver m_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String sAction = intent.getAction();
			if (null != sAction) 
			{
				// The progress action is matched ignoring case, the close action exactly. A
				// missing extra gives -1, which is passed to the bar and shown as "-1%". Only
				// exactly 100 posts message 2, delayed 500 ms so the full bar is seen before the
				// overlay closes.
				if (0 == "com.selvelix.fun.action.upload_file".compareToIgnoreCase(sAction)) 
				{
					int nResult = intent.getIntExtra("progress", -1);
					m_upload_file_pb.setProgress(nResult);
					ActyUtils.setViewText(MainActivity.this, R.id.show_progress_tv, nResult + "%");
					if (100 == nResult) 
					{
						m_handler.sendEmptyMessageDelayed(2, 500);
					}
				}
				else if (0 == "com.selvelix.action.tfun_close_acty".compareTo(sAction)) {
					MainActivity.this.finish();
				}
			} 
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 1 comes from getServerVersion and is handled here on the main thread, where
			// the dialog can be shown; for example server code 5 against installed 4 shows it, 4
			// against 4 does nothing. Message 2 comes from the receiver.
			switch (msg.what) {
			case 1:
				if (newVersionCode > getOldversionCode()) {
					m_CustomDialog.doShow();
				}
				break;
			case 2:
				ActyUtils.setViewVisible(MainActivity.this, R.id.progress_layt, View.GONE);
				ActyUtils.setViewVisible(MainActivity.this, R.id.progress_sub_layt, View.GONE);
				// The path is fixed and is not checked for existence before being handed to
				// openFile.
				File tmpFile = new File(Environment.getExternalStorageDirectory() + "/update/updata.apk");
				openFile(tmpFile);
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each device is opened only to probe it, 0 meaning success, and closed straight away, so
		// this screen holds neither device afterwards.
		m_scanICFlag = 0 == ICard.Open();
		Scanner tmpScanner = new Scanner();
		m_scanSBCFlag = 0 == tmpScanner.Open();
		tmpScanner.Close();
		ICard.Close();
		
		setContentView(R.layout.ui_main);
		// Only the 1440-pixel-wide layout has the P2 unit panel, and it is shown only when the IC
		// card opened.
		if (1440 == PixelUtils.getWidthOfPixel(this)) 
		{
			if (m_scanICFlag) 
			{
				ActyUtils.setViewVisible(this, R.id.P2_u_layt, View.VISIBLE);
			}
		}
		InitView();
		InitData();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	private void InitView() 
	{
		// A width of exactly 1440 shows p2_layt and hides both P3 panels; any other width does the
		// reverse.
		if (1440 == PixelUtils.getWidthOfPixel(this)) 
		{
			ActyUtils.setViewVisible(this, R.id.p3_layt, View.GONE);
			ActyUtils.setViewVisible(this, R.id.p2_layt, View.VISIBLE);
			ActyUtils.setViewVisible(this, R.id.P3_u_layt, View.GONE);
		}
		else 
		{
			ActyUtils.setViewVisible(this, R.id.p2_layt, View.GONE);
			ActyUtils.setViewVisible(this, R.id.p3_layt, View.VISIBLE);
			ActyUtils.setViewVisible(this, R.id.P3_u_layt, View.VISIBLE);
		}
		
		m_upload_file_pb = (ProgressBar) findViewById(R.id.upload_file_pb);
		
		m_progress_layt = (RelativeLayout)findViewById(R.id.progress_layt);
		// A tap dismisses the overlay only while the scan-choice panel is showing; returning true
		// consumes every touch, so buttons beneath can't be pressed while the overlay, download
		// progress included, is up.
		m_progress_layt.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (View.VISIBLE == ActyUtils.getViewVisible(MainActivity.this, R.id.progress_sub_sbc_layt)) 
				{
					ActyUtils.setViewVisible(MainActivity.this, R.id.progress_layt, View.GONE);
					ActyUtils.setViewVisible(MainActivity.this, R.id.progress_sub_sbc_layt, View.GONE);
				}
				return true;
			}
		});
	}
	
	private void InitData() 
	{
		// The receiver is registered before the dialog is built. Without a network, only a toast
		// is shown and no version check runs.
		m_tFunApp = (TFunApp) getApplication();
		m_tFunApp.addActivity(this);
		regBroadCast(true);
		
		m_CustomDialog = new CustomDialog(this);
		m_CustomDialog.Init();
		m_CustomDialog.setTitle("提示");
		m_CustomDialog.setMsg("有最新版本，是否更新？");
		m_CustomDialog.setClickListener(CustomDialog.SHOW_YES_AND_NO, new CustomDialog.TwoButtonCallback() {
			// Accepting starts the service, shows installed and new version names, and opens the
			// progress overlay; the content view is hidden when the text is blank after trimming.
			public void doLeftClick() {
				MainActivity.this.m_CustomDialog.doCancel();
				doStartService(UploadFileService.class);
				ActyUtils.setViewText(MainActivity.this, R.id.version_des_tv, "当前版本:"+getOldversionName()+"\n\n最新版本:"+newVersionName);
				ActyUtils.setViewVisible(MainActivity.this, R.id.progress_layt, View.VISIBLE);
				ActyUtils.setViewVisible(MainActivity.this, R.id.progress_sub_layt, View.VISIBLE);
				if ("".equals(newVersionContent.trim())) 
				{
					ActyUtils.setViewVisible(MainActivity.this, R.id.update_content_tv, View.GONE);
				}
				else 
				{
					ActyUtils.setViewText(MainActivity.this, R.id.update_content_tv, newVersionContent);
				}
			}
			
			public void doRightClick() {
				MainActivity.this.m_CustomDialog.doCancel();
			}
		});
		
		if (!isNetworkAvailable(this)) 
		{
			Toast.makeText(getApplicationContext(), "当前网络不可用，请检查网络是否连接！", Toast.LENGTH_LONG).show();
		}
		else 
		{
			startThreath();
		}
	}
	
	/**
	 * Several buttons pair a hardware screen with a fallback chosen by the probe flags set in
	 * onCreate.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_iv:
			finish();
			break;
			
		case R.id.fun_btn_0:
			ActyUtils.startActy(this, P3Acty.class);
			break;
		case R.id.fun_btn_3:
			ActyUtils.doStartActy(this, FPrintActy2.class);
			break;
		case R.id.fun_btn_simul:
			ActyUtils.doStartActy(this, SimulFPrintActy.class);
			break;
			
		case R.id.p2_btn_01:
			if (m_scanICFlag) {
				ActyUtils.startActy(this, P3Acty.class);
			} else {
				ActyUtils.doStartActy(this, SearchByID.class);
			}
			break;
		case R.id.fun_btn_1:
			ActyUtils.doStartActy(this, UiPrintOutActy.class);
			break;
		case R.id.fun_btn_2:
			if (m_scanSBCFlag) {
				ActyUtils.doStartActy(this,UiSbcActy.class);
			}else{
				ActyUtils.doStartActy(this,BarCodeMainActivity.class);
			}
			break;
		case R.id.fun_btn_5:
			ActyUtils.doStartActy(this, FPrintActy2.class);
			break;
		case R.id.fun_btn_6:
			ActyUtils.doStartActy(this, SimulFPrintActy.class);
			break;
		case R.id.fun_btn_7:
			ActyUtils.doStartActy(this, BarCodeMainActivity.class);
			break;
		case R.id.fun_btn_fv:
			ActyUtils.doStartActy(this, FingerVerifyAcy.class);
			break;
			
		// Both scan-choice buttons also close the choice overlay after starting their screen.
		case R.id.sbc_tv:
			if ("SCAN_SBC".equals(m_currScanMode)) 
			{
				ActyUtils.doStartActy(this, UiSbcActy.class);
			}
			else 
			{
				ActyUtils.startActy(this, P3Acty.class);
			}
			ActyUtils.setViewVisible(this, R.id.progress_layt, View.GONE);
			ActyUtils.setViewVisible(this, R.id.progress_sub_sbc_layt, View.GONE);
			break;
		case R.id.sbc_camera_tv:
			if ("SCAN_SBC".equals(m_currScanMode)) 
			{
				ActyUtils.doStartActy(this,BarCodeMainActivity.class);
			}
			else 
			{
				ActyUtils.doStartActy(this, SearchByID.class);
			}
			ActyUtils.setViewVisible(this, R.id.progress_layt, View.GONE);
			ActyUtils.setViewVisible(this, R.id.progress_sub_sbc_layt, View.GONE);
			break;
		}
	}
	
	public void startThreath() {
		// The request runs off the main thread; its return value is dropped, and results travel
		// through the version fields and message 1.
		new Thread(new Runnable() {
			public void run() {
				getServerVersion();
			}
		}).start();
	}
	
	private JSONObject getServerVersion() 
	{
		try 
		{
			HttpGet get = new HttpGet("http://updates.example/Files/Download/version.txt");
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(get);
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			
			// Only the first line is read and must be a whole JSON object. An empty or missing
			// line returns null without posting, so no dialog; any network or parse exception also
			// returns null silently.
			String lineTemp = reader.readLine();
			if (null != lineTemp && lineTemp.length() > 0) 
			{
				JSONObject jObject = new JSONObject(lineTemp);
				// The connection is shut down once the line is parsed, before the fields are
				// copied.
				client.getConnectionManager().shutdown();
				
				if (jObject.has("versionCode")) {
					newVersionCode = jObject.getInt("versionCode");
				}
				if (jObject.has("versionName")) {
					newVersionName = jObject.getString("versionName");
				}
				if (jObject.has("update_content")) {
					newVersionContent = jObject.getString("update_content");
				}
				m_handler.sendEmptyMessage(1);
				return jObject;
			}
		}
		catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**
	 * Returns 0 when the package lookup fails, so any positive server code would then prompt an
	 * update.
	 */
	private int getOldversionCode() {
		int oldVersionCode = 0;
		PackageManager pm = getPackageManager();
		
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			oldVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return oldVersionCode;
	}
	
	/**
	 * Returns an empty name when the lookup fails, which then shows in the version text.
	 */
	private String getOldversionName() {
		String oldVersionName = "";
		PackageManager pm = getPackageManager();
		
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			oldVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return oldVersionName;
	}
	
	private void regBroadCast(boolean bReg) {
		if (bReg) 
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.selvelix.fun.action.upload_file");
			intentFilter.addAction("com.selvelix.action.tfun_close_acty");
			// Only senders holding the app's signature permission reach it: a progress of 100 installs a file.
			registerReceiver(m_receiver, intentFilter, "com.selvelix.tfun.permission.BROADCAST", null);
		} 
		else 
		{
			unregisterReceiver(m_receiver);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in InitData, so the receiver stops updating views of a
		// destroyed screen.
		regBroadCast(false);
	}
	
	public void doStartService(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, cls);
		startService(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the overlay is visible hides it and its progress panel and consumes the key
		// instead of finishing the screen.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (View.VISIBLE == m_progress_layt.getVisibility()) 
			{
				ActyUtils.setViewVisible(this, R.id.progress_layt, View.GONE);
				ActyUtils.setViewVisible(this, R.id.progress_sub_layt, View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void openFile(File file) {   
        Intent intent = new Intent();  
        // The flag starts the viewer in a new task; ACTION_VIEW with the package-archive MIME type
        // routes the file to the system installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setAction(Intent.ACTION_VIEW);  
        String type = "application/vnd.android.package-archive";  
        intent.setDataAndType(Uri.fromFile(file), type);  
        startActivity(intent);  
    }
	
	/**
	 * Returns true as soon as any network reports CONNECTED; with no ConnectivityManager, or a
	 * null or empty network list, it returns false.
	 */
	public boolean isNetworkAvailable(Activity activity) {   
        Context context = activity.getApplicationContext();   
        ConnectivityManager connectivityManager = (ConnectivityManager) context   
                .getSystemService(Context.CONNECTIVITY_SERVICE);   
        if (connectivityManager == null) {   
            return false;   
        } else {   
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();   
      
            if (networkInfo != null && networkInfo.length > 0) {   
                for (int i = 0; i < networkInfo.length; i++) {   
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) { 
                    	return true;   
                    }   
                }   
            }   
        }   
        return false;   
    }
}
