/*
 * Stand-in for com.octo.android.robodemo.DefaultDrawViewAdapter of the RoboDemo library: draws
 * a drawable centred on each point and the point's text under it.
 */
package com.octo.android.robodemo;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

public class DefaultDrawViewAdapter implements DrawViewAdapter {

	private final Drawable drawable;
	private final TextPaint textPaint;
	private final List<LabeledPoint> listPoints;

	public DefaultDrawViewAdapter(Context context, Drawable drawable, TextPaint textPaint,
			List<LabeledPoint> listPoints) {
		this.drawable = drawable;
		this.textPaint = textPaint;
		this.listPoints = listPoints;
	}

	@Override
	public void drawPoints(Canvas canvas) {
		int halfWidth = drawable.getIntrinsicWidth() / 2;
		int halfHeight = drawable.getIntrinsicHeight() / 2;
		for (LabeledPoint point : listPoints) {
			drawable.setBounds(point.x - halfWidth, point.y - halfHeight, point.x + halfWidth,
					point.y + halfHeight);
			drawable.draw(canvas);
			// The text is centred under the drawable and kept inside the canvas.
			float textWidth = textPaint.measureText(point.text);
			float textX = Math.max(0, Math.min(point.x - textWidth / 2, canvas.getWidth() - textWidth));
			canvas.drawText(point.text, textX, point.y + halfHeight + textPaint.getTextSize(),
					textPaint);
		}
	}
}
