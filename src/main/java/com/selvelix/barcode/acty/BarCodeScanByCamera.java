package com.selvelix.barcode.acty;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.selvelix.nbd.help.SFHCamera;
import com.selvelix.tfun.R;
import com.selvelix.util.ActyUtils;

/**
 * Scans a barcode from the camera preview and returns its text as the "result" extra. Each
 * focused frame is decoded; a frame without a code asks for the next one.
 */
public class BarCodeScanByCamera extends Activity {

	private static final int NEXT_FRAME_MS = 500;

	private SFHCamera m_sfhCamera;
	private boolean m_bIsTorch;
	private final MultiFormatReader m_reader = new MultiFormatReader();

	/**
	 * What 1 asks for a focused frame; what 259 tells that the camera can't open.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				m_sfhCamera.AutoFocusAndPreviewCallback();
				break;
			case 259:
				finish();
				break;
			default:
				break;
			}
			return false;
		}
	});

	private Camera.PreviewCallback m_previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			try {
				Result result = m_reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
				Intent intent = new Intent();
				intent.putExtra("result", result.getText());
				setResult(RESULT_OK, intent);
				finish();
			} catch (ReaderException e) {
				m_handler.sendEmptyMessageDelayed(1, NEXT_FRAME_MS);
			} finally {
				m_reader.reset();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_barcode_scanning_camera);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		m_sfhCamera = new SFHCamera((SurfaceView) findViewById(R.id.preview_view), dm.widthPixels,
				dm.heightPixels, m_previewCallback, m_handler);
		m_handler.sendEmptyMessageDelayed(1, NEXT_FRAME_MS);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.barcode_cansel_tv:
			finish();
			break;
		case R.id.barcode_light_tv:
			m_bIsTorch = !m_bIsTorch;
			m_sfhCamera.ToggelTorch(m_bIsTorch);
			ActyUtils.setViewText(this, R.id.barcode_light_tv, m_bIsTorch ? "关  闭" : "照  明");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_handler.removeMessages(1);
	}
}
