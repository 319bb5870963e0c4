/*
 * Draws a circular progress dial. onMeasure squares the view to its smaller side and derives
 * mRadius from it. onDraw then paints filled discs and a clockwise arc starting at the top, all
 * centred at (10 + mRadius, 10 + mRadius), so the drawing relies on onMeasure having run first.
 * Only setProgress requests a redraw, so values from the other setters appear on the next draw.
 */
package com.braremex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.braremex.context.ObandAppLog;

/**
 * 自定义圆形bar控件
 */
public class CircleProgressBarView extends View {
	public static final String TAG = "CircleProgressBarView";
	/**
	 * Denominator of the arc sweep: progress equal to max gives a full 360 degree circle.
	 */
	private int max;
	/** 当前进度  */
	private int progress;
	/** 外圆大弧颜色  */
	private int outSideCircleOneColor;
	/** 外圆小弧颜色  */
	private int outSideCircleTwoColor;
	/** 内圆的背景颜色  */
	private int inSideCircleColor;
	/** 内圆的进度条颜色  */
	private int arcColor;
	/** 拖动的圆环半径  */
	private int mThumbRadius = 20;
	/** 拖动的圆环位置  */
	private float mThumbPosX, mThumbPosY;
	/** 外圆描边宽度  */
	private int outSideCircleStrokeWidth;
	/** 内圆描边宽度  */
	private int inSideCircleStrokeWidth;

	/** 是否显示圆环  */
	private boolean isShow = false;
	/** 显示模式  */
	private int type = 0;
	/** 画笔  */
	private Paint paint = new Paint();
	/** 填充画笔  */
	private Paint paintFill = new Paint();
	/** 绘制边界  */
	private RectF oval = new RectF();
	/** 圆半径  */
	private float mRadius;
	

	/** 构造函数  */
	public CircleProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置拖动圆环半径  */
	public void setMThumbRadius(int mThumbRadius) {
		this.mThumbRadius = mThumbRadius;
	}

	/** 获取max  */
	public int getMax() {
		return max;
	}

	/** 设置最大值  */
	public void setMax(int max) {
		this.max = max;
	}

	/** 获取当前进度  */
	public int getProgress() {
		return progress;
	}

	/** 设置当前进度  */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setOutSideCircleOneColor(int outSideCircleOneColor) {
		this.outSideCircleOneColor = outSideCircleOneColor;
	}

	public void setOutSideCircleTwoColor(int outSideCircleTwoColor) {
		this.outSideCircleTwoColor = outSideCircleTwoColor;
	}

	public void setInSideCircleColor(int inSideCircleColor) {
		this.inSideCircleColor = inSideCircleColor;
	}

	public void setArcColor(int arcColor) {
		this.arcColor = arcColor;
	}

	public void setOutSideCircleStrokeWidth(int outSideCircleStrokeWidth) {
		this.outSideCircleStrokeWidth = outSideCircleStrokeWidth;
	}

	public void setInSideCircleStrokeWidth(int inSideCircleStrokeWidth) {
		this.inSideCircleStrokeWidth = inSideCircleStrokeWidth;
	}

	/** 设置显示模式  */
	public void setType(int type) {
		this.type = type;
	}

	/** 重写ondraw绘图  */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 绘制圆环
		ObandAppLog.v(TAG,"ondraw===========");
		// 设置抗锯齿
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// With FILL style, the stroke widths set below do not change the size of the discs; only
		// the radius arguments do.
		paint.setStyle(Paint.Style.FILL);
		// Type 0 adds two stacked filled discs. The second has a radius 10 px smaller, so a 10 px
		// ring of the first colour shows around it. With mRadius 130 and an inner stroke width of
		// 10, the radii are 129 and 119.
		if (type == 0) {
			// 绘制外圆
			paint.setStrokeWidth(outSideCircleStrokeWidth);
			paint.setColor(outSideCircleOneColor);
			canvas.drawCircle(10 + mRadius, 10 + mRadius, 10 + mRadius* 8 / 10 + 10f + inSideCircleStrokeWidth / 2, paint);
			paint.setStrokeWidth(outSideCircleStrokeWidth);
			paint.setColor(outSideCircleTwoColor);
			canvas.drawCircle(10 + mRadius, 10 + mRadius, 10 + mRadius * 8 / 10 + inSideCircleStrokeWidth / 2, paint);

		}
		// 绘制内圆
		paint.setStrokeWidth(inSideCircleStrokeWidth);
		paint.setColor(inSideCircleColor);
		// The inner disc has radius mRadius*8/11, for example 94.5 when mRadius is 130, which
		// keeps it inside the arc drawn below.
		canvas.drawCircle(10 + mRadius, 10 + mRadius, mRadius * 8 / 11,  paint);

		// 重置画笔参数
		paint.reset();
		// 绘制外层边框
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		// After reset, the paint is switched to STROKE so the arc is drawn as an outline rather
		// than a filled wedge.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(inSideCircleStrokeWidth);
		paint.setColor(inSideCircleColor);

		paint.setStrokeWidth(inSideCircleStrokeWidth);
		paint.setColor(arcColor);

		// The arc's bounding square has a half-side of 0.8 * mRadius around the shared centre, so
		// the arc lies at radius 104 when mRadius is 130. It starts at 270 degrees (the top) and
		// sweeps clockwise by 360 * progress / max. For example, progress 25 of max 100 sweeps 90
		// degrees and ends at the right.
		oval.set(10+ mRadius - (mRadius * 8 / 10),
				10 + mRadius - (mRadius * 8 / 10), mRadius + 10 + (mRadius * 8/ 10), 
				10 + mRadius + (mRadius * 8 / 10));
		// 绘制百分比弧
		canvas.drawArc(oval, 270, 360 * ((float) progress / max),false, paint);
		// 计算拖动圆环位置

		mThumbPosX = (float) (10 + mRadius  + (mRadius * 8/ 10) * Math.cos((360 - progress - 90) * Math.PI / 180));
		mThumbPosY = (float) (10 +  mRadius  + (mRadius * 8 / 10) * Math.sin((360 - progress - 90)* Math.PI / 180));

		paint.setStyle(Paint.Style.FILL);
	}

	/** 测量实现  */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
		int widthSize = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
		int size = Math.min(widthSize, heightSize);
		// Width is clamped to the smaller side while height keeps its measured size. For a 400 by
		// 300 spec, size is 300, the view becomes 300 by 300, r is 150 and mRadius is 130 with the
		// default thumb radius of 20.
		setMeasuredDimension(size,heightSize);
		float r = size * 0.5f;
		mRadius = r - mThumbRadius;
	}
}
