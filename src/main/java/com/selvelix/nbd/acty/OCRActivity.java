/*
 * Scans an identity card number from the camera. An SFHCamera drives the preview on sfvCamera and
 * hands frames to previewCallback, which compresses each frame to JPEG and passes it to ocrSFZH.
 * ocrSFZH cleans and crops the image with Leptonica, then runs IdentityCertificate_OCR on a worker
 * thread whose answer comes back through a Handler. A valid number is broadcast within the app,
 * returned as the "sfzh" result extra, and the activity finishes; otherwise the preview restarts
 * and m_handler message 1 retries capture two seconds later. A scan line animates in a loop over
 * the capture window until onDestroy.
 */
package com.selvelix.nbd.acty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ToggleButton;

import com.googlecode.leptonica.android.Binarize;
import com.googlecode.leptonica.android.Convert;
import com.googlecode.leptonica.android.Enhance;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.Rotate;
import com.googlecode.leptonica.android.Scale;
import com.googlecode.leptonica.android.WriteFile;
import com.selvelix.nbd.anim.api.AnimApi;
import com.selvelix.nbd.app.TFunApp;
import com.selvelix.nbd.help.IdentityCertificate_OCR;
import com.selvelix.nbd.help.SFHCamera;
import com.selvelix.nbd.util.IDValidateUtil;
import com.selvelix.nbd.util.view.ViewUtils;
import com.selvelix.tfun.R;
import com.selvelix.util.ActyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OCRActivity extends CommActy {

	private TFunApp m_tFunApp;
	private SurfaceView sfvCamera;
	private SFHCamera sfhCamera;
	private AnimApi m_animApi;
	private View m_scan_line_v;
	/**
	 * Defaults only; InitData replaces both with the display size before building the camera
	 * helper.
	 */
	private int width = 480;
	private int height = 320;

	/**
	 * Created with the activity on the main thread, so it runs there: what 1 starts a capture
	 * (sent 2000 ms after setup, 300 ms after restart, and 2000 ms after each failed read), what
	 * 259 shows the camera-error dialog.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 自动识别
				takePhoto();
				break;
			case 259:// 相机打开出错
				showCameraSignWarn(true);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Tracks whether the torch is on; onClick flips it with the light button.
	 */
	private boolean bIsToggel;
	/**
	 * Multiplies both the scaled frame size and the crop rectangle in ocrSFZH; nothing shown
	 * changes it from 1.0.
	 */
	private float scale = 1.0f;

	private void takePhoto() {
		sfhCamera.AutoFocusAndPreviewCallback();

	}

	/**
	 * Sets the torch to follow the button's checked state, without updating bIsToggel.
	 */
	public void toggle(View target) {
		ToggleButton btn = (ToggleButton) target;
		sfhCamera.ToggelTorch(btn.isChecked());
	}

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			// Reads the camera from the helper rather than the cam argument; a null camera ends
			// the activity.
			Camera camera = sfhCamera.getmCamera();
			if (null == camera) {
				OCRActivity.this.finish();
			} else {
				// 获取YuvImage
				int format = camera.getParameters().getPreviewFormat();
				int preheight = camera.getParameters().getPreviewSize().height;
				int prewidth = camera.getParameters().getPreviewSize().width;

				// YuvImage accepts only NV21 and YUY2 and throws otherwise, so the camera's
				// preview format must be one of them. The whole frame is compressed to JPEG at
				// QUARLITY (80) so ocrSFZH can decode it with ReadFile.readMem.
				YuvImage image = new YuvImage(data, format, prewidth, preheight,
						null);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				Rect rect = new Rect(0, 0, prewidth, preheight);
				image.compressToJpeg(rect, QUARLITY, outputStream);
				byte[] rawImage = outputStream.toByteArray();
				ocrSFZH(rawImage);
			}
		}
	};
	private static final int QUARLITY = 80;
	Camera.PictureCallback picCallBack = new Camera.PictureCallback() {   
        public void onPictureTaken(byte[] data, Camera camera) {
        	ocrSFZH(data);
		}
	};

	private View centerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhcx_sfz_ocr);
		InitView();
		InitData();
	}

	private void InitView() {
		centerView = findViewById(R.id.centerView);
		sfvCamera = (SurfaceView) findViewById(R.id.sfvCamera);
		m_scan_line_v = findViewById(R.id.scan_line_v);
		// Start position of the scan line, 193 dp from the top; InitData reads it back as the
		// animation's start.
		m_scan_line_v.setY(ViewUtils.dip2px(this, 193));
	}

	private void InitData() {
		m_tFunApp = (TFunApp) getApplication();
		m_tFunApp.addActivity(this);

		m_animApi = new AnimApi();
		m_animApi.setParam(m_scan_line_v.getY(), 3000,
				ViewUtils.dip2px(this, 86));

		// Each touch event delivered to the capture window starts a capture; returning false
		// leaves the event unconsumed.
		centerView.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				takePhoto();
				return false;
			}
		});

		Display dis = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		 // Must be set before SFHCamera is built, since it receives width and height.
		 width = dis.getWidth();
		 height = dis.getHeight();
		  sfhCamera = new SFHCamera(sfvCamera, width, height,
					previewCallback, m_handler);
		// The camera-error dialog swallows every touch so nothing beneath it reacts while it is
		// shown.
		ActyUtils.setViewOnTouchLinstener(this, R.id.scan_id_dialog_rly,
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return true;
					}
				});

		doStartAnim();
		m_handler.sendEmptyMessageDelayed(1, 2000);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Coming back to the activity schedules a capture after 300 ms.
		m_handler.sendEmptyMessageDelayed(1, 300);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.orc_cansel_tv:
			finish();
			break;
		case R.id.orc_light_tv:
			// The label changes before the flag flips, so it names the next action: the off label
			// once the torch goes on, the light label once it goes off.
			if (!bIsToggel) {
				ActyUtils.setViewText(this, R.id.orc_light_tv, "关  闭");
			} else {
				ActyUtils.setViewText(this, R.id.orc_light_tv, "照  明");
			}

			sfhCamera.ToggelTorch(!bIsToggel);
			bIsToggel = !bIsToggel;
			break;
		// 以上为扫描身份证的点击事件
		case R.id.dialog_left_tv:// 拍照时相机出错时候的提示框-左侧文字框
			// Opens the system security settings and hides the dialog.
			Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
			startActivity(intent);
			showCameraSignWarn(false);
			break;
		case R.id.dialog_right_tv:// 拍照时相机出错时候的提示框-右侧文字框
			OCRActivity.this.finish();
			break;
		default:
			break;
		}

	}

	public void ocrSFZH(byte[] rawImage) {
		// Each step goes through next, which recycles the previous Pix after the new one is built,
		// so only one intermediate stays alive. Steps: scale to the helper's scaleWidth by
		// scaleHeight (times scale) with FIT, crop to the capture window, convert to 8-bit gray,
		// unsharp mask, tiled Sauvola binarization, then a 90-degree rotation.
		Pix grayImage = ReadFile.readMem(rawImage);
		grayImage = next(grayImage, Scale.scaleToSize(grayImage, (int)(sfhCamera.scaleWidth * scale),(int)(sfhCamera.scaleHeight * scale), Scale.ScaleType.FIT));
		grayImage = next(grayImage, imageCut(grayImage));
		grayImage = next(grayImage, Convert.convertTo8(grayImage));
		grayImage = next(grayImage, Enhance.unsharpMasking(grayImage,1,0.30F));
		grayImage = next(grayImage, Binarize.sauvolaBinarizeTiled(grayImage,7,0.36F,1,1));
		grayImage =	next(grayImage, Rotate.rotateOrth(grayImage, 1));
		// The final Pix is recycled once converted; the Bitmap is handed to the OCR thread.
		Bitmap bitmap = WriteFile.writeBitmap(grayImage);
		grayImage.recycle();
	 
		// Created on the calling thread, so it binds to that thread's Looper and the result is
		// handled there, not on the worker thread. msg.obj must be non-null; its text is checked
		// as an ID number.
		Handler ocrHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String IDStr = msg.obj.toString();
				Log.e("TRYZ", "--------------------0--" + IDStr);
				if(!IDValidateUtil.isIdcard(IDStr,2017)){
					Log.e("TRYZ", "--------------------1--" + IDStr);
					Camera camera = sfhCamera.getmCamera();
					// Failed read: the preview restarts and any pending capture is replaced by one
					// two seconds out, so retries never stack.
					camera.startPreview();
					
					m_handler.removeMessages(1);
					m_handler.sendEmptyMessageDelayed(1, 2000);
				}else{
						
					// Success: the number goes both to in-app receivers of the broadcast and back
					// to the caller as the sfzh extra.
					doSendBroadCaset(IDStr);
					
					Intent intent = new Intent();
					intent.putExtra("sfzh", IDStr);
					setResult(RESULT_OK, intent);
					finish();
				}
				return true;
			}
		});

		/*
		 * 进行OCR识别，耗时任务，新建一个线程执行
		 */
		IdentityCertificate_OCR idcardOcr = new IdentityCertificate_OCR(OCRActivity.this, ocrHandler, bitmap);
		// Recognition is slow, so it runs off the calling thread; each capture starts a new
		// thread.
		Thread ocrThread = new Thread(idcardOcr);
		ocrThread.start();
	}

	// 每一步的结果取代上一步的图像，上一步的图像随即释放
	private static Pix next(Pix previous, Pix result) {
		// Arguments are evaluated first, so the new image already exists when previous is
		// recycled; previous must not be used afterwards.
		previous.recycle();
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		m_animApi.cancleAnim();
		// Dropping pending message 1 keeps takePhoto from running on a destroyed activity.
		m_handler.removeMessages(1);
	}

	/**
	 * 切图：按 centerView 的区域裁剪图像
	 */
	public Bitmap imageCut(Bitmap parentMap) {
		// Crops to centerView's bounds in its parent's coordinates; the rectangle must lie inside
		// the bitmap, or Bitmap.createBitmap throws.
		int dstLeft, dstTop, dstWidth, dstHeight;
		dstLeft = centerView.getLeft();
		dstTop = centerView.getTop();
		dstWidth = centerView.getRight() - centerView.getLeft();
		dstHeight = centerView.getBottom() - centerView.getTop();

		Bitmap cutMap = Bitmap.createBitmap(parentMap, dstLeft, dstTop,
				dstWidth, dstHeight);

		return cutMap;
	}

	// 预览图未旋转，横纵坐标互换后裁剪
	private Pix imageCut(Pix parentPix) {
		// Axes are swapped: the view's top becomes the x offset and its left the y offset, and the
		// third and fourth arguments are its height and width, each multiplied by scale. Example:
		// a view at left 40, top 200, 400 wide and 250 high gives clipPix(parentPix, 200, 40, 250,
		// 400) at scale 1.
		int dstLeft, dstTop, dstRight, dstBottom;
		dstLeft = centerView.getTop();
		dstTop = centerView.getLeft();
		dstRight = centerView.getRight() - centerView.getLeft();
		dstBottom = centerView.getBottom() - centerView.getTop();
		return Pix.clipPix(parentPix, (int)(dstLeft*scale), (int)(dstTop*scale), (int)(dstBottom*scale), (int)(dstRight*scale));
	}

	private void doSendBroadCaset(String strSFZH){
		Intent intent = new Intent() ;
		intent.setAction("com.selvelix.action.do_sfzh");
		// Limited to this app's package, so only its own receivers get the number.
		intent.setPackage(getPackageName());
		intent.putExtra("sfzh", strSFZH);
		sendBroadcast(intent);
	}
	
	protected void saveImage(Bitmap bmp) {
		try {
			// Writes a JPEG named by the current time in milliseconds at the external storage
			// root; an IOException is only printed.
			File file = new File(Environment.getExternalStorageDirectory(),
					System.currentTimeMillis() + ".jpg");
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, QUARLITY, fileOutputStream);
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void doStartAnim() {
		// Restarts itself from onAnimEnd after moving the line to 257 dp, so the scan line loops
		// until onDestroy cancels it.
		m_animApi.startAnim(new AnimApi.CallBack() {
			@Override
			public void onAnimStart() {

			}

			@Override
			public void onUpdateUI(float x, float y) {
				m_scan_line_v.setY(y);
			}

			@Override
			public void onAnimEnd() {
				m_scan_line_v.setY(ViewUtils.dip2px(OCRActivity.this, 257));
				doStartAnim();
			}
		});
	}

	private void showCameraSignWarn(boolean bShow) {
		// Shows the camera-error dialog, or removes it with GONE so it takes no space.
		if (bShow) {
			ActyUtils.setViewVisible(this, R.id.scan_id_dialog_rly,
					View.VISIBLE);
		} else {
			ActyUtils.setViewVisible(this, R.id.scan_id_dialog_rly, View.GONE);
		}
	}

}
