/*
 * Application object that starts DefService at launch, keeps a registry of activities and an
 * in-memory list of strings, and maps five numbered slots to stored integer preferences. It also
 * installs a process-wide crash handler. When any thread throws an uncaught exception, the handler
 * writes the stack trace to a timestamped file on external storage, schedules the main activity to
 * relaunch, finishes every registered activity and kills the process. The restart intent is built
 * in onCreate before the handler is installed, so the handler always has one to schedule.
 */
package com.selvelix.nbd.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.selvelix.service.DefService;
import com.selvelix.util.SharedPref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TFunApp extends Application {
	private List<String> m_finger;
	private PendingIntent restartIntent;
	public SharedPref m_sharedPref;
	private boolean m_bIsUnCaught = true;

	private MyUncaughtExceptionHandler m_caughtExcHandler;

	public TFunApp() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_sharedPref = new SharedPref(this);
		m_finger = new ArrayList<String>();
		activityList = new ArrayList<Activity>();
		startService(new Intent(this, DefService.class));
		if (m_bIsUnCaught) {
			Intent intent = new Intent();
			intent.setClassName("com.selvelix.tfun", "com.selvelix.main.MainActivity");
			// The explicit package and class name target the main screen, and request code -1
			// identifies this PendingIntent.
			restartIntent = PendingIntent.getActivity(getApplicationContext(),
					-1, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
			m_caughtExcHandler = new MyUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(m_caughtExcHandler);
		}
	}

	/**
	 * Filled by addActivity; finishAllActivity walks this list so the crash path can close every
	 * screen before killing the process.
	 */
	private List<Activity> activityList ;
	public void addActivity(Activity ac) {
		activityList.add(ac);
	}

	public void finishAllActivity() {
		for (Activity activity : activityList) {
			if (null != activity) {
				activity.finish();
			}
		}
	}

	private class MyUncaughtExceptionHandler implements
			Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			saveCatchInfo2File(ex);
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500,
					restartIntent);
			finishAllActivity();
			finishProgram();
		}
	}

	/**
	 * Returns the generated name, an empty string when the crash directory cannot be created, or
	 * null if building the name or writing fails; the handler ignores the result.
	 */
	private String saveCatchInfo2File(Throwable ex) {

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		Log.e("TRYZ", "---------sb---------" + result);
		String fileName;
		try {
			long timestamp = System.currentTimeMillis();
			String time = "";
			// Names have one-second resolution, so two crashes within the same second write to the
			// same file, and the second overwrites the first.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			Date date = new Date(timestamp);
			time = format.format(date);
			fileName = time + ".txt";
			System.out.println("fileName:" + fileName);
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String filePath = Environment.getExternalStorageDirectory()
						+ "/" + this.getPackageName() + "/crash/";
				File dir = new File(filePath);
				if (!dir.exists() && !dir.mkdirs()) {
					fileName = "";
				} else {
					System.out.println("filePath + fileName:" + filePath
							+ fileName);
					try (FileOutputStream fos = new FileOutputStream(filePath
							+ fileName)) {
						fos.write(result.getBytes());
					}
				}
			}
		} catch (Exception e) {
			System.out
					.println("an error occured while writing file..."
							+ e.getMessage());
			fileName = null;
		}
		return fileName;
	}

	public void finishProgram() {
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	public void addFinger(String data) {
		m_finger.add(data);
	}

	public int getFingerCount() {
		return m_finger.size();
	}

	public void clearFinger() {
		m_finger.clear();
	}

	public List<String> getFinger() {
		return m_finger;
	}

	/**
	 * Types 1 to 5 select the keys finger_1 to finger_5; any other type stores nothing.
	 */
	public void setPref(int type, int nValue) {
		String key = "";
		switch (type) {
		case 1:
			key = "finger_1";
			break;
		case 2:
			key = "finger_2";
			break;
		case 3:
			key = "finger_3";
			break;
		case 4:
			key = "finger_4";
			break;
		case 5:
			key = "finger_5";
			break;
		default:
			break;
		}
		if (!"".equals(key)) {
			m_sharedPref.setPrefValue(key, nValue);
		}
	}

	public int getPref(int type, int nDefValue) {
		String key = "";
		switch (type) {
		case 1:
			key = "finger_1";
			break;
		case 2:
			key = "finger_2";
			break;
		case 3:
			key = "finger_3";
			break;
		case 4:
			key = "finger_4";
			break;
		case 5:
			key = "finger_5";
			break;
		default:
			break;
		}
		return m_sharedPref.getPrefValue(key, nDefValue);
	}
}
