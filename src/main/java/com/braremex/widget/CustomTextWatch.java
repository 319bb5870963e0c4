package com.braremex.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the clear button of an input field while the field has text and hides it when empty.
 */
public class CustomTextWatch implements TextWatcher {
	private View clearLay;

	public CustomTextWatch(Context context, View clearLay) {
		this.clearLay = clearLay;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 0) {
			clearLay.setVisibility(View.VISIBLE);
		} else {
			clearLay.setVisibility(View.GONE);
		}
	}
}
