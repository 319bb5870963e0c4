/*
 * Stand-in for com.octo.android.robodemo.DrawViewAdapter of the RoboDemo library: draws the
 * demo's points over the screen.
 */
package com.octo.android.robodemo;

import android.graphics.Canvas;

public interface DrawViewAdapter {

	/** Draws every point; the canvas uses screen coordinates. */
	void drawPoints(Canvas canvas);
}
