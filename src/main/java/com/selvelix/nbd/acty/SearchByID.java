/*
 * Search screen that makes sure the card-number OCR data is in place: if sfz.traineddata is
 * missing under the assets path, OcrInitTask is started to prepare it.
 */
package com.selvelix.nbd.acty;

import android.os.Bundle;
import android.view.View;

import com.selvelix.nbd.app.TFunApp;
import com.selvelix.nbd.help.OcrInitTask;
import com.selvelix.tfun.R;

import java.io.File;

public class SearchByID extends CommActy {

	private TFunApp m_tFunApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		InitAssetsData();
	}

	private void InitAssetsData() {
		m_tFunApp = (TFunApp) getApplication();
		m_tFunApp.addActivity(this);
		File file = new File(getAssetsPathFromSD()+"/tessdata/sfz.traineddata");
		// The task runs only when the file is absent, so an existing file is never rebuilt here.
		if(!file.exists()){
			OcrInitTask initTask = new OcrInitTask(this);
			initTask.execute();
		}
	}
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_left_iv:
			finish();
			break;
		default:
			break;
		}
	}

}
