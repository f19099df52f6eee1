package com.selvelix.nbd.help;

import android.os.AsyncTask;

import com.selvelix.nbd.acty.CommActy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the OCR model from the assets to the OCR folder on external storage.
 */
public class OcrInitTask extends AsyncTask<Void, Void, Boolean> {

	private static final String MODEL = "tessdata/sfz.traineddata";
	private CommActy m_acty;

	public OcrInitTask(CommActy acty) {
		m_acty = acty;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File file = new File(m_acty.getAssetsPathFromSD(), MODEL);
		File tmpFile = new File(file.getPath() + ".tmp");
		file.getParentFile().mkdirs();
		try (InputStream in = m_acty.getAssets().open(MODEL);
				OutputStream out = new FileOutputStream(tmpFile)) {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (Exception e) {
			tmpFile.delete();
			return false;
		}
		return tmpFile.renameTo(file);
	}
}
