/*
 * Shows the RoboDemo overlay for the main screen with white, shadowed, anti-aliased labels, and
 * when closed reports the never-show-again checkbox back to MainActivity as an UpdateUiEvent with
 * flag 6.
 */
package com.braremex.touchfitapp;

import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;

import com.octo.android.robodemo.DefaultDrawViewAdapter;
import com.octo.android.robodemo.DemoActivity;
import com.octo.android.robodemo.DrawViewAdapter;
import com.braremex.event.UpdateUiEvent;

import de.greenrobot.event.EventBus;

public class MainActivityDemoActivity extends DemoActivity {

	/**
	 * Label size in dp; applyDimension converts it to pixels for the screen, for example 32 px at
	 * a density of 2.0.
	 */
	private static final int DEFAULT_FONT_SIZE = 16;

	@Override
	public DrawViewAdapter getDrawViewAdapter() {
		Drawable filter = getResources().getDrawable(
				R.drawable.ic_lockscreen_handle_pressed);
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(android.R.color.white));
		textPaint.setShadowLayer(2, 0, 2,
				getResources().getColor(android.R.color.black));
		textPaint.setAntiAlias(true);
		textPaint
				.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						DEFAULT_FONT_SIZE, getResources().getDisplayMetrics()));
		return new DefaultDrawViewAdapter(MainActivityDemoActivity.this, filter, textPaint,
				getListPoints());
	}

	@Override
	public void finish(View v) {
		CheckBox neverAgain = (CheckBox) this.findViewById(R.id.checkbox_demo_never_again);
		UpdateUiEvent event = new UpdateUiEvent();
		// MainActivity stores boolValue as the never-show-again preference and then shows its
		// swipe-up guide.
		event.setFlag(6);
		if (neverAgain.isChecked()) {
			event.setBoolValue(true);
		} else {
			event.setBoolValue(false);
		}
		EventBus.getDefault().post(event);
		finish();
		
		finish();
	}
}
