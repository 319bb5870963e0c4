package com.braremex.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.PopupWindow;

/**
 * Builds drop-down popup windows.
 */
public class PopupHelper {

	/**
	 * A focusable popup that closes on a touch outside it.
	 * 
	 * @param widthRes dimen resource of its width
	 * @param heightRes dimen resource of its height
	 */
	public static PopupWindow newBasicPopupWindow(Context context, int widthRes, int heightRes) {
		PopupWindow window = new PopupWindow(context);
		window.setWidth(context.getResources().getDimensionPixelSize(widthRes));
		window.setHeight(context.getResources().getDimensionPixelSize(heightRes));
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		// a background is needed for the outside touch to close it
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return window;
	}
}
