/*
 * Ties a Camera to a SurfaceView's lifecycle. surfaceCreated opens the camera, picks a preview
 * size and resizes the view and RelativeLayout01 to fit; surfaceChanged starts the preview;
 * surfaceDestroyed stops and releases it. Every other method works through the shared mCamera and
 * does nothing while it is null. AutoFocusAndPreviewCallback, called after the surface exists,
 * focuses and then hands one preview frame to the supplied callback. ToggelTorch switches the
 * flash between torch and off.
 */
package com.selvelix.nbd.help;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.selvelix.tfun.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SFHCamera implements SurfaceHolder.Callback {

	/**
	 * Display area given by the caller; surfaceCreated fits the preview into it.
	 */
	public int width = 0;
	public int height = 0;
	
	private Camera mCamera = null;
	private SurfaceView view = null;	
	private SurfaceHolder holder = null;
	private Camera.PreviewCallback previewCallback = null;
	private Context m_cxt = null;
	/**
	 * Fitted preview size, computed in surfaceCreated and zero until then.
	 */
	public int scaleWidth = 0;
	public int scaleHeight = 0;
	private Handler m_handler = null;
	
	public SFHCamera(SurfaceView view, int width, int height, Camera.PreviewCallback previewCallback, Handler handler) {
		m_handler = handler;
		this.view = view;
		holder = view.getHolder();
		holder.addCallback(this);
		// Older Android versions need push-buffer surfaces for camera preview; newer ones ignore
		// this setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.previewCallback = previewCallback;	
		this.width = width;
		this.height = height;
	}

	/**
	 * Runs after surfaceCreated has configured the camera, and restarts the preview on every
	 * surface change.
	 */
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
	{
		if (getmCamera() != null)
		{
			getmCamera().startPreview();
			Log.e("Camera", "surfaceChanged");
		}
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder)
	{
		Camera c = null;
		try
		{
			c = Camera.open();
		} catch (Exception e) {
			// 打开相机失败，通知界面
			m_handler.sendEmptyMessageDelayed(259, 0);
			return;
		}

		this.setmCamera(c);

		try
		{
			if (getmCamera() != null) {
				getmCamera().setPreviewDisplay(holder);
			
				Camera.Parameters parameters = getmCamera().getParameters();
				int DesiredCameraPreviewWidth = 600;
				List<Camera.Size> pszize = parameters.getSupportedPreviewSizes();
				Iterator<Camera.Size> iter = pszize.iterator();
				// Removes from the supported list, in place, every size narrower than 600.
				while (iter.hasNext()) {
				Camera.Size size = iter.next();
				if (size.width < DesiredCameraPreviewWidth) { 
				iter.remove();
			}}
			
			if (pszize !=null  && pszize.size() > 0) {
			   Camera.Size[] arr = new Camera.Size[pszize.size()];// 强制转换报错的  
			   Camera.Size[] arr1 = pszize.toArray(arr); 

			   // Sorts ascending by width, so arr1[0] is the narrowest size at least 600 wide.
			   Arrays.sort(arr1, new Comparator<Camera.Size>(){
			            public int compare(Camera.Size o1, Camera.Size o2) {
			                if (o1.equals(o2)) return 0;  
			                if (o1.width >= o2.width ) return 1;// 由小到大	
			                return -1;
			            }
			        }); 

			   Camera.Size mSize = arr1[0];
			   
			   Log.d("DEBUG", "size.width:" + mSize.width + "\tsize.height:" + mSize.height);
			   
			   // Width and height are crossed because the preview is turned 90 degrees. For a 720
			   // x 1280 area and a 640 x 480 size, the factors are 720/480 = 1.5 and 1280/640 =
			   // 2.0. The smaller one, 1.5, gives scaleWidth 960 and scaleHeight 720, so the view
			   // becomes 720 wide and 960 tall.
			   float scaleWithFactor = (float) this.width / (float) mSize.height;
			   float scaleHeightFactor = (float) this.height / (float) mSize.width;
			   scaleWidth = (int) (Math.min(scaleWithFactor, scaleHeightFactor) * mSize.width);
			   scaleHeight = (int) (Math.min(scaleWithFactor, scaleHeightFactor) * mSize.height);

				// 调整拍照区域适应屏幕
			   Change_RawPicture_Size(view, scaleHeight, scaleWidth);
			   // The layout with id RelativeLayout01 is given the same fitted size as the preview
			   // view.
			   View layout = view.getRootView().findViewById(R.id.RelativeLayout01);
			   Change_RawPicture_Size(layout, scaleHeight, scaleWidth);

			   parameters.setPreviewSize(mSize.width, mSize.height);
			   Log.d("DEBUG", "相机:" + mSize.width + " X " + mSize.height);
			}

			Log.e("TRYZ", "---------777777777777---------");
			
			// setRotation sets the rotation recorded for captured pictures; setDisplayOrientation
			// below turns the on-screen preview.
			parameters.set("orientation", "portrait");
        	parameters.setRotation(90);
        	getmCamera().setParameters(parameters);
        	//调整预览角度竖着
        	mCamera.setDisplayOrientation(90); 
        	
			Log.e("Camera", "surfaceCreated");
			}
		} catch (IOException exception) {
			if (getmCamera() != null) {
				getmCamera().release();
				setmCamera(null);
			}
		}
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		if (getmCamera() != null) {
			// The frame callback is detached before stopping and releasing, so no frame is
			// delivered to a released camera.
			getmCamera().setPreviewCallback(null);
			getmCamera().stopPreview();
			getmCamera().release();
			setmCamera(null);
			Log.e("Camera", "surfaceDestroyed");
		}
	}

	/**
	 * Auto focuses and, once focus succeeds, delivers one preview frame
	 * to previewCallback.
	 */
	public void AutoFocusAndPreviewCallback() {
		if (getmCamera() != null) {
			getmCamera().autoFocus(mAutoFocusCallBack);
		}
	}

	/**
	 * Only a successful focus arms the one-shot callback; after a failed focus no frame is sent
	 * until AutoFocusAndPreviewCallback is called again.
	 */
	private Camera.AutoFocusCallback mAutoFocusCallBack = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				if (getmCamera() != null) {
					getmCamera().setOneShotPreviewCallback(previewCallback);
				}
			}
		}
	};
	
	public void setContext(Context cxt) {
		this.m_cxt = cxt;
	}
	
	public Camera getmCamera() {
		return mCamera;
	}

	public void setmCamera(Camera mCamera) {
		this.mCamera = mCamera;
	}

	/**
	 * Sets the view's layout width and height; surfaceCreated passes scaleHeight as the width
	 * because of the 90 degree turn.
	 */
	public void Change_RawPicture_Size(View view, int dispWidth, int dispHeight)
	{
		Log.d("DEBUG", "屏幕调整::" + dispWidth + "|" + dispHeight);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = dispWidth;
		layoutParams.height = dispHeight;
		view.setLayoutParams(layoutParams);
	}
	
	/**
	 * Reads the current parameters, changes only the flash mode, and writes them back.
	 */
	public void ToggelTorch(boolean isOn) {
		if (getmCamera() != null) {
			Camera mCamera = getmCamera();
			Camera.Parameters parameters = mCamera.getParameters();
			if(isOn) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(parameters);
			} else {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);				
			}
		}
	}
}
