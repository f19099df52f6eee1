package com.selvelix.nbd.util.view;

import android.content.Context;

public final class ViewUtils {

	public static int dip2px(Context cxt, float dpValue) {
		float scale = cxt.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
