package com.braremex.utils;

import android.content.Context;
import android.view.View;

/**
 * Window and view size helpers.
 */
public class WindowUtils {

	/**
	 * Measures a view that is not laid out yet.
	 * 
	 * @return {width, height} in pixels
	 */
	public static int[] getViewSizeInfo(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return new int[] { view.getMeasuredWidth(), view.getMeasuredHeight() };
	}

	/** Screen height in pixels. */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
