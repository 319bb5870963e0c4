package com.braremex.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.braremex.touchfitapp.ObandApplication;
import com.braremex.touchfitapp.R;

/**
 * Toasts near the bottom of the screen in the app's own toast layout (basetoast_view).
 */
public class BaseToast {

	/** Distance from the bottom edge, in dp. */
	private static final int BOTTOM_OFFSET_DP = 64;

	public static void showBottomToast(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void showBottomToast(int resId) {
		show(ObandApplication.getContext().getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showBottomLongToast(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	public static void showBottomLongToast(int resId) {
		show(ObandApplication.getContext().getString(resId), Toast.LENGTH_LONG);
	}

	private static void show(String text, int duration) {
		Context context = ObandApplication.getContext();
		View view = LayoutInflater.from(context).inflate(R.layout.basetoast_view, null);
		TextView textView = (TextView) view.findViewById(R.id.basetoast_txt);
		textView.setText(text);
		Toast toast = Toast.makeText(context, text, duration);
		toast.setView(view);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				DensityUtil.dip2px(context, BOTTOM_OFFSET_DP));
		toast.show();
	}
}
