/*
 * Stand-in for com.octo.android.robodemo.DemoActivity of the RoboDemo library: a screen on
 * layout activity_demo laid over the app (give it a translucent theme such as Theme.RoboDemo)
 * that draws the points passed by RoboDemo.prepareDemoActivityIntent through the subclass's
 * DrawViewAdapter, on the view drawView_move_content_demo. The button button_demo_finish calls
 * finish(View).
 */
package com.octo.android.robodemo;

import java.util.ArrayList;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

public abstract class DemoActivity extends Activity {

	private ArrayList<LabeledPoint> listPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
		listPoints = getIntent().getParcelableArrayListExtra(RoboDemo.EXTRA_LIST_POINTS);
		final View drawView = findViewById(R.id.drawView_move_content_demo);
		final DrawViewAdapter adapter = getDrawViewAdapter();
		// The points are in screen coordinates: the canvas is moved by the view's own place on
		// the screen before the adapter draws.
		drawView.setBackgroundDrawable(new Drawable() {
			@Override
			public void draw(Canvas canvas) {
				int[] location = new int[2];
				drawView.getLocationOnScreen(location);
				canvas.save();
				canvas.translate(-location[0], -location[1]);
				adapter.drawPoints(canvas);
				canvas.restore();
			}

			@Override
			public void setAlpha(int alpha) {
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public int getOpacity() {
				return PixelFormat.TRANSLUCENT;
			}
		});
		findViewById(R.id.button_demo_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(v);
			}
		});
	}

	public abstract DrawViewAdapter getDrawViewAdapter();

	public ArrayList<LabeledPoint> getListPoints() {
		return listPoints;
	}

	/** Closes the demo. */
	public void finish(View v) {
		finish();
	}
}
