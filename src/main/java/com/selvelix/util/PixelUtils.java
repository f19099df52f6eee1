package com.selvelix.util;

import android.content.Context;

public final class PixelUtils {

	/**
	 * The screen width in pixels.
	 */
	public static int getWidthOfPixel(Context cxt) {
		return cxt.getResources().getDisplayMetrics().widthPixels;
	}
}
