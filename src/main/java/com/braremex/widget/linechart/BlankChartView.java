/*
 * Draws an empty chart grid in the axis colour: a horizontal baseline, a second horizontal line at
 * half the baseline's height, and three vertical lines at one quarter, one half and three quarters
 * of the width. onMeasure derives the line endpoints from the measured size and yOffset, and
 * onDraw reads them, so a yOffset change shows only after the next measure pass, while start()
 * just requests a redraw.
 */
package com.braremex.widget.linechart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BlankChartView extends View {
	public static final String TAG = "blankChartView";

	private int xOffset = 0;
	private int yOffset = 0;
	private int scaleSize = 0;
	private int scaleYOffset = 0;	
	/**
	 * Used as the paint stroke width; zero keeps onDraw's fallback of 5 pixels.
	 */
	private int stokeWidth = 0;
	/**
	 * Trimmed from the bottom of each vertical line: with height 400, yOffset 40 and diff 50 they
	 * run from y 0 to 310.
	 */
	private int diff = 0;
	
	private Paint paint = null;
	
	private float startYX = 0;
	private float startYY = 0;
	private float endYX = 0;
	private float endYY = 0;
	
	private float startXX = 0;
	private float startXY = 0;
	private float endXX = 0;
	private float endXY = 0;
	
	private int axisColor;
	public BlankChartView(Context context) {
		super(context);
		paint = new Paint();
		
	}

	public BlankChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
	}

	public BlankChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
	}
	
	public void setDiff(int diff) {
		this.diff = diff;
	}
	
	public void setStokeWidth(int stokeWidth) {
		this.stokeWidth = stokeWidth;
	}
	
	public void setScaleYOffset(int yscaleOffset){
		scaleYOffset = yscaleOffset;
	}
	
	public void setAxisColor(int color){
		axisColor = color;
	}
	
	public void setXOffset(int xOffset){
		this.xOffset = xOffset;
	}
	
	public void setYOffset(int yOffset){
		this.yOffset = yOffset;
	}
	
	public void setScaleSize(int scaleSize){
		this.scaleSize = scaleSize;
	}
	
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(axisColor);
		
		if (stokeWidth != 0) {
			paint.setStrokeWidth(stokeWidth);
		}else {
			paint.setStrokeWidth(5);
		}
		
		// Sits at half the baseline height: height 400 and yOffset 40 put the baseline at 330 and
		// this line at 165.
		canvas.drawLine(startXX, (startXY-30)/2, endXX, (endXY-30)/2, paint);
		
		// Quarter-width dividers: a width of 800 puts them at x 200, 400 and 600.
		canvas.drawLine(endXX/4, 0, endXX/4, endXY-diff, paint);
		canvas.drawLine(endXX/2, 0, endXX/2, endXY-diff, paint);
		canvas.drawLine(3*endXX/4, 0, 3*endXX/4, endXY-diff, paint);
		canvas.drawLine(startXX, startXY-30, endXX, endXY-30, paint);

	}
	
	public void start() {
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		
		int viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int min = Math.min(viewWidth, viewHeight);
		setMeasuredDimension(viewWidth, viewHeight);
		
		int height = viewHeight;
		int width = viewWidth;
		
		startYX = 0;
		startYY = 0;
		endYX = 0;
		endYY = height-yOffset;
		
		startXX = 0;
		startXY = height-yOffset;
		endXX = width;
		endXY = height-yOffset;
	}
}
