/*
 * Holds one queued print segment: mMode selects how the constructor builds the bytes in mSend that
 * Printer concatenates.
 */
package com.jallelin.api;

public class PrinterMode
{
	public int mMode = 0;
	public byte[] mSend;
	public PrinterMode(byte[] param, int paramLen,int mode)
	{
		mMode = mode;
		if(mode == 1)
		{
			mSend = new byte[paramLen];
			System.arraycopy(param, 0, mSend, 0, paramLen);
		}
		else if(mode == 2)
		{
			// Mode 2 prefixes a five-byte header: three fixed bytes, then paramLen big-endian, so
			// 300 gives 1 and 44.
			mSend = new byte[paramLen+5];
			mSend[0] = 0x1D;
			mSend[1] = 0x6B;
			mSend[2] = 0x04;
			mSend[3] = (byte)(paramLen/256);
			mSend[4] = (byte)(paramLen%256);
			System.arraycopy(param, 0, mSend, 5, paramLen);
		}
		else if(mode == 3)
		{
			mSend = new byte[2];
			mSend[0] = 27;
			mSend[1] = 76;
		}
	}
}
