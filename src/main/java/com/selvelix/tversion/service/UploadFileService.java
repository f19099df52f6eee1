package com.selvelix.tversion.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package to external storage, broadcasting the progress (0 to 100, 100
 * once the file is whole), then stops itself.
 */
public class UploadFileService extends Service {

	private static final String APK_URL = "http://updates.example/Files/Download/updata.apk";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			@Override
			public void run() {
				doDownload();
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void doDownload() {
		File file = new File(Environment.getExternalStorageDirectory() + "/update/updata.apk");
		file.getParentFile().mkdirs();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(APK_URL).openConnection();
			long total = conn.getContentLengthLong();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastProgress = -1;
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
					done += len;
					int progress = total > 0 ? (int) (done * 99 / total) : 0;
					if (progress != lastProgress) {
						sendProgress(progress);
						lastProgress = progress;
					}
				}
			}
			sendProgress(100);
		} catch (Exception e) {
			Log.e("TRYZ", "-------download failed-----" + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void sendProgress(int progress) {
		Intent intent = new Intent("com.selvelix.fun.action.upload_file");
		intent.putExtra("progress", progress);
		sendBroadcast(intent);
	}
}
