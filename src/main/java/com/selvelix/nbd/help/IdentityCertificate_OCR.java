/*
 * Reads an identity number from a card image with Tesseract, as a Runnable, and sends it to the
 * Handler as Message.obj. The sent value is the first token that passes IDValidateUtil.isIdcard,
 * or an empty string if none does. The bitmap and handler are cleared after one run, so each
 * instance serves a single run.
 */
package com.selvelix.nbd.help;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.selvelix.nbd.acty.OCRActivity;
import com.selvelix.nbd.util.IDValidateUtil;

public class IdentityCertificate_OCR implements Runnable {

	private static final String DEFAULT_LANGUAGE = "sfz";
	private Handler handler = null;
	private Bitmap bitmap = null;
	OCRActivity activity = null;
	
	public IdentityCertificate_OCR(OCRActivity activity, Handler handler, Bitmap pic) {
		this.handler = handler;
		this.bitmap = pic;
		this.activity = activity;
	}
	
	public void run() {
		TessBaseAPI baseApi = new TessBaseAPI();
		baseApi.setDebug(true);  
		// Restricts recognition to digits and X, the only characters isIdcard accepts.
		baseApi.setVariable(TessBaseAPI.VAR_CHAR_WHITELIST, "0123456789X"); 
		//获取SD卡中的图文件所存放的位置路径
		baseApi.init(activity.getAssetsPathFromSD(), DEFAULT_LANGUAGE, TessBaseAPI.OEM_DEFAULT);
		baseApi.setPageSegMode(TessBaseAPI.PageSegMode.PSM_SINGLE_BLOCK);
		//传入要识别的图片
		baseApi.setImage(bitmap);
		//获取识别内容
		String identityNum = "";
		// Splits on a single space or newline; once a token validates, later tokens are ignored.
		String[] allNums = baseApi.getUTF8Text().split(" |\n");
		for(String identityNumStr : allNums) {
			Log.d("DEBGU", "识别内容:" + identityNumStr);
			if(IDValidateUtil.isIdcard(identityNumStr, 2017)) {
				identityNum = identityNumStr;
				Log.d("DEBGU", "提取:" + identityNumStr);
				break;
			}
		}
		
		// clear() is refused once end() has run
		baseApi.clear();
		baseApi.end();		
	    // 发送识别结果给Handler  
        Message m = new Message();  	
    	m.obj = identityNum;
        handler.sendMessage(m);
		
		bitmap = null;
		handler = null;
	}
}
