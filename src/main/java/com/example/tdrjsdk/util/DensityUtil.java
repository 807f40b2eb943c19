package com.example.tdrjsdk.util;

import android.content.Context;

public class DensityUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Rounded to the nearest pixel, e.g. 24 dp at density 3 gives 72.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
