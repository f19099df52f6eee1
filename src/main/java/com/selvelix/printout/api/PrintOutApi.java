/*
 * Keeps the last speed, gray and line-spacing values and hands each one to the RskApi printer
 * calls as a byte. Init opens the device and sends the stored speed. Each setter keeps the old
 * value when given a negative one, then sends whatever is stored. doPrint encodes text as GBK.
 */
package com.selvelix.printout.api;

import com.jallelin.api.RskApi;

import java.io.UnsupportedEncodingException;

/**
 * 使用RskApi进行打印
 * 
 */
public class PrintOutApi {
	private int m_speed  = 18;
	private int m_gray   = 110;
	private int m_dotSize= 14;
	public PrintOutApi(){}
	
	/**
	 * open Device
	 */
	public int Init() {
		int openResult = RskApi.PrintOpen();
		int setSpeed = RskApi.PrintSetSpeed((byte) m_speed);
		// Returns 1 only when both calls return nonzero, otherwise 0.
		return (openResult != 0 && setSpeed != 0) ? 1 : 0;
	}

	/** 
	 * setPrintSpeed
	 * @param speed
	 */
	public int setPrintSpeed(int speed){
		if(speed>=0)
		m_speed = speed;
		return RskApi.PrintSetSpeed((byte) m_speed);
	}
	
	/** 
	 * setPrintGray
	 * @param gray
	 */
	public int setPrintGray(int gray){
		if(gray>=0)
		m_gray = gray;
		return RskApi.PrintSetGray((byte) m_gray);
	}

	/**
	 * @param contentValue
	 */
	public int doPrint(String contentValue) {
		byte[] senddata = null;
		try {
			senddata = contentValue.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset when GBK is not available.
			senddata = contentValue.getBytes();
		}
		return RskApi.PrintChars(senddata, senddata.length);
	}
	/** 设置两行间距,默认值14
	 * @param dotSize
	 */
	public int setDotLine(int dotSize){
		if(dotSize>=0)
		m_dotSize = dotSize;
		return RskApi.PrintSetDotLine((byte) m_dotSize);
	}
}
