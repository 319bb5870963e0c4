package com.braremex.widget.smoothbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * A horizontal line of the given stroke width, split into equal parts, one per colour.
 */
public class ColorsShape extends Shape {

	private float mStrokeWidth;
	private int[] mColors;

	public ColorsShape(float strokeWidth, int[] colors) {
		mStrokeWidth = strokeWidth;
		mColors = colors;
	}

	@Override
	public void draw(Canvas canvas, Paint paint) {
		float ratio = 1f / mColors.length;
		float y = getHeight() / 2;
		paint.setStrokeWidth(mStrokeWidth);
		for (int i = 0; i < mColors.length; i++) {
			paint.setColor(mColors[i]);
			canvas.drawLine(i * ratio * getWidth(), y, (i + 1) * ratio * getWidth(), y, paint);
		}
	}
}
