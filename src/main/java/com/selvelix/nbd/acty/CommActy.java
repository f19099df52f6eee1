package com.selvelix.nbd.acty;

import android.app.Activity;
import android.os.Environment;

/**
 * Base of the OCR screens.
 */
public class CommActy extends Activity {

	/**
	 * The app's OCR folder on external storage, the one that holds tessdata/.
	 */
	public String getAssetsPathFromSD() {
		return Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/ocr";
	}
}
