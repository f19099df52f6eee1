/*
 * Wraps the Scanner so that a screen receives decoded text through a CallBack and hears a sound on
 * each result. Init must run before doScan, doStop or doClose, because it creates and opens the
 * scanner. doScan applies the stored code mode each time, so setCodeMode takes effect at the next
 * scan.
 */
package com.selvelix.sbc.api;

import android.content.Context;

import com.selvelix.soundpoolaudio.SoundPoolAudioClip;
import com.jallelin.api.Scanner;

/**
 * 使用Scanner操作扫码
 * 
 */
public class SBCApi {
	private int m_nCodeMode = 0;
	private Scanner m_scanner;
	private SoundPoolAudioClip  m_scanSucc;
	private Context m_cxt;
	private CallBack m_callBack;
	
	public SBCApi(Context cxt,CallBack callBack){
		m_cxt = cxt;
		m_callBack=callBack;
	}
	
	/**
	 * 初始化扫描头
	 */
	public void Init(int nRaw) {
		m_scanner = new Scanner();
		m_scanSucc = new SoundPoolAudioClip(m_cxt, nRaw);
		m_scanner.SetOnScanResultListener(new Scanner.ScannerResult() {

			@Override
			public void onGetResult(String result) {
				// The screen's callback runs first, then the success sound plays.
				m_callBack.doScanResult(result);
				m_scanSucc.play();
			}
		});
		m_scanner.Open();
	}

	/**
	 * 设置解码方式
	 */
	public void setCodeMode(int nCodeMode) {
		m_nCodeMode = nCodeMode;
	}

	/**
	 * 执行扫码
	 */
	public void doScan() {
		m_scanner.SetCodeMode(m_nCodeMode);
		m_scanner.Start();
	}
	
	/**
	 * 关闭扫描头：执行后，如果需要重新扫码，重新执行Init方法
	 */
	public void doClose(){
		m_scanner.Close();
	}

	/**
	 * 停止当前扫码
	 */
	public void doStop() {
		m_scanner.Stop();
	}
	
	/**
	 * 回调
	 *
	 */
	public interface CallBack{
		void doScanResult(String result);
	}
}
