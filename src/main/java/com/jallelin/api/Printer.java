/*
 * Batches print data into one transmission. The Print* calls queue PrinterMode segments on a
 * lazily created shared Printer, and StartPrint joins them in queue order and sends the result
 * through RskApi.PrintChars. Nothing reaches the printer until StartPrint, and each StartPrint
 * empties the queue.
 */
package com.jallelin.api;

import java.util.ArrayList;

public class Printer
{
	private ArrayList<PrinterMode> mSendList = new ArrayList<PrinterMode>();
	private static Printer sPrinter = null;
	public static Printer getInstance()
	{
		if(sPrinter == null)
			sPrinter = new Printer();
		return sPrinter;
	}

	public static int PrintChars(byte[] param, int paramLen)
	{
		getInstance().SetChars(param,paramLen);
		return 0;
	}

	public static int PrintQR(byte[] param, int paramLen)
	{
		getInstance().SetQR(param,paramLen);
		return 0;
	}

	public static int PrintBitmap()
	{
		getInstance().SetBitmap();
		return 0;
	}

	public static int StartPrint()
	{
		return getInstance().PrintList();
	}

	/**
	 * Sizes the buffer in a first pass and copies in a second. The list is cleared before sending,
	 * so queued data is dropped even if the send reports failure. An empty queue sends a
	 * zero-length array.
	 */
	public int PrintList()
	{
		int len = 0;
		PrinterMode printMode ;

		for(int i=0; i<mSendList.size(); i++)
		{
			printMode= mSendList.get(i);
			len += printMode.mSend.length;
		}
		byte[] send = new byte[len];
		len = 0;
		for(int i=0; i<mSendList.size(); i++)
		{
			printMode= mSendList.get(i);
			System.arraycopy(printMode.mSend, 0, send, len, printMode.mSend.length);
			len += printMode.mSend.length;
		}
		mSendList.clear();
		return RskApi.PrintChars(send,send.length);
	}

	/**
	 * A paramLen of zero or less queues nothing, and paramLen must not exceed param.length.
	 */
	public int SetChars(byte[] param, int paramLen)
	{

		if(paramLen > 0) {
			PrinterMode mode = new PrinterMode(param,paramLen,1);
			mSendList.add(mode);
		}
		return 0;
	}
	public int SetQR(byte[]param, int paramLen)
	{
		if(paramLen > 0) {
			PrinterMode mode = new PrinterMode(param,paramLen,2);
			mSendList.add(mode);
		}
		return 0;
	}
	/**
	 * Queues a fixed two-byte segment with no payload; see PrinterMode mode 3.
	 */
	public int SetBitmap()
	{
		PrinterMode mode = new PrinterMode(null,0,3);
		mSendList.add(mode);
		return 0;
	}
}
