/*
 * Draws a one-day diet bar chart. onMeasure turns the view size and the left and bottom margins
 * into axis end points. onDraw uses those points to place the Y labels, X labels at every 4th of
 * 24 hour slots, and one bar per item in its hour slot. The isShow flag selects the mode: clear()
 * sets it so only axes and labels are drawn, while start() and setProgressPercent() reset it so
 * bars are drawn too, scaled by progressPercent. Offsets must be set before measuring, because the
 * axis points are only recomputed in onMeasure.
 */
package com.braremex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.braremex.bean.DietItem;
import com.braremex.utils.DensityUtil;

import java.util.List;

/**
 * 自定义饮食柱状图控件
 */
public class DietBarChartView extends View {
	public static final String TAG = "SportBarChartView";
	/** 坐标轴颜色  */
	private int axisColor;
	/** 刻度颜色  */
	private int scaleColor;
	/** 已到达运动目标颜色  */
	private int reachedColor;
	/** 未到达运动目标颜色  */
	private int notReachedColor;
	/** Y坐标刻度 */
	private List<String> yScaleList;
	/** X坐标刻度 */
	private List<String> xScaleList;
	/** 柱状Bar数据 */
	private List<DietItem> barList;
	/** 左边偏移量 */
	private int leftOffset = 0;
	/** 右边偏移量 */
	private int rightOffset = 0;
	/** 刻度文字大小 */
	private int scaleSize = 0;
	/**
	 * Distance from the X axis down to the baseline of the X labels.
	 */
	private int scaleYOffset = 0;
	/**
	 * Gap between the right end of each Y label and the Y axis.
	 */
	private int scaleXOffset = 0;

	/** X坐标开始 */
	private float startYX;
	/** Y坐标开始 */
	private float startYY;
	/** X坐标结束 */
	private float endYX;
	/** Y坐标结束 */
	private float endYY;

	/** X坐标开始 */
	private float startXX;
	/** Y坐标开始 */
	private float startXY;
	/** X坐标结束 */
	private float endXX;
	/** Y坐标结束 */
	private float endXY;

	/** 为true时只绘制坐标轴和刻度，不绘制柱状条  */
	private boolean isShow = false;
	/** 进度显示  */
	private int progressPercent = 0;
	/** 间距 */
	private int spacing = 5;
	/** 画笔 */
	private Paint paint = new Paint();

	/** 构造函数  */
	public DietBarChartView(Context context) {
		super(context);
	}

	/** 构造函数  */
	public DietBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 构造函数  */
	public DietBarChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 设置进度  */
	public void setProgressPercent(int progressPercent) {
		// Redraws in bar mode: 100 draws bars at their full computed height, and 0 leaves them
		// flat.
		this.progressPercent = progressPercent;
		isShow = false;
		invalidate();
	}

	public int getProgressPercent() {
		return progressPercent;
	}

	public void setYScaleList(List<String> yScaleList) {
		this.yScaleList = yScaleList;
	}

	public void setXScaleList(List<String> xScaleList) {
		this.xScaleList = xScaleList;
	}

	public void setBarList(List<DietItem> barList) {
		this.barList = barList;
	}

	public void setScaleYOffset(int scaleYOffset) {
		this.scaleYOffset = scaleYOffset;
	}

	public void setScaleXOffset(int scaleXOffset) {
		this.scaleXOffset = scaleXOffset;
	}

	public void setAxisColor(int axisColor) {
		this.axisColor = axisColor;
	}

	public void setScaleColor(int scaleColor) {
		this.scaleColor = scaleColor;
	}

	public void setReachedColor(int reachedColor) {
		this.reachedColor = reachedColor;
	}

	public void setNotReachedColor(int notReachedColor) {
		this.notReachedColor = notReachedColor;
	}

	public void setLeftOffset(int leftOffset) {
		this.leftOffset = leftOffset;
	}

	/**
	 * This value is subtracted from the height in onMeasure, so it sets the space under the X axis
	 * rather than a right margin.
	 */
	public void setRightOffset(int rightOffset) {
		this.rightOffset = rightOffset;
	}

	public void setScaleSize(int scaleSize) {
		this.scaleSize = scaleSize;
	}

	/**  重写onDraw绘制  */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isShow) {
			canvas.drawColor(Color.TRANSPARENT);
			paint.setAntiAlias(true);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(axisColor);
			// 绘制Y轴坐标
			canvas.drawLine(startYX, startYY, endYX, endYY, paint);
			// 绘制X轴坐标
			canvas.drawLine(startXX, startXY, endXX, endXY, paint);

			// 设置坐标字体
			paint.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
			paint.setColor(scaleColor);

			// Y轴刻度标记
			if (yScaleList != null && yScaleList.size() > 0) {
				// Labels step up by a fifth of endXY per index and are shifted down half a text
				// size to centre them on the tick. With endXY 500, label 0 sits at 500 and label 5
				// at 0. Each label is right-aligned to end scaleXOffset to the left of the axis.
				for (int i = 0; i < yScaleList.size(); i++) {
					Paint pain = new Paint();
					pain.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
					pain.setColor(scaleColor);
					float length = pain.measureText(yScaleList.get(i));
					// 绘制刻度值
					canvas.drawText(yScaleList.get(i) + "", startXX - length
							- scaleXOffset, endXY - (endXY / 5) * i
							+ DensityUtil.dip2px(getContext(), scaleSize) / 2,
							pain);
				}
			}
			// X轴刻度标记
			if (xScaleList != null && xScaleList.size() > 0) {
				Paint paint = new Paint();
				paint.setColor(scaleColor);
				paint.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
				// Label i marks hour slot 4*i of 24. With an axis length of 480, each slot is 20
				// px and labels fall at 0, 80, 160 and so on from leftOffset. The first label is
				// left-aligned, the last right-aligned and the rest centred, so the end labels
				// stay within the axis.
				for (int i = 0; i < xScaleList.size(); i++) {
					float length = paint.measureText(xScaleList.get(i));
					// 绘制刻度值
					if (i == 0) {
						canvas.drawText(xScaleList.get(i) + "", leftOffset
								+ (endXX - startXX) / 24f * i * 4, endXY
								+ scaleYOffset, paint);
					} else if (i == xScaleList.size() - 1) {
						canvas.drawText(xScaleList.get(i) + "", leftOffset
								+ (endXX - startXX) / 24f * i * 4 - length,
								endXY + scaleYOffset, paint);
					} else {
						canvas.drawText(xScaleList.get(i) + "", leftOffset
								+ (endXX - startXX) / 24f * i * 4 - length / 2,
								endXY + scaleYOffset, paint);
					}

				}
			}
		} else {
			// 设置抗锯齿
			paint.setAntiAlias(true);
			// Bar mode repeats the axis and label drawing of the other branch before adding bars.
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(axisColor);
			// 绘制Y轴坐标
			canvas.drawLine(startYX, startYY, endYX, endYY, paint);
			// 绘制X轴坐标
			canvas.drawLine(startXX, startXY, endXX, endXY, paint);

			// 设置坐标字体
			paint.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
			paint.setColor(scaleColor);

			// Y轴刻度标记
			if (yScaleList != null && yScaleList.size() > 0) {
				// 绘制坐标刻度值
				for (int i = 0; i < yScaleList.size(); i++) {
					Paint pain = new Paint();
					pain.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
					pain.setColor(scaleColor);
					float length = pain.measureText(yScaleList.get(i));
					// 绘制刻度值
					canvas.drawText(yScaleList.get(i) + "", startXX - length - scaleXOffset,
							endXY - (endXY / 5) * i + DensityUtil.dip2px(getContext(), scaleSize) / 2,pain);
				}
			}
			// X轴刻度标记
			if (xScaleList != null && xScaleList.size() > 0) {
				Paint paint = new Paint();
				paint.setColor(scaleColor);
				paint.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
				for (int i = 0; i < xScaleList.size(); i++) {
					float length = paint.measureText(xScaleList.get(i));
					// 绘制刻度值
					if (i == 0) {
						canvas.drawText(xScaleList.get(i) + "", leftOffset
								+ (endXX - startXX) / 24f * i * 4, endXY
								+ scaleYOffset, paint);
					} else if (i == xScaleList.size() - 1) {
						canvas.drawText(xScaleList.get(i) + "", leftOffset
								+ (endXX - startXX) / 24f * i * 4 - length,
								endXY + scaleYOffset, paint);
					} else {
						canvas.drawText(xScaleList.get(i) + "", leftOffset
								+ (endXX - startXX) / 24f * i * 4 - length / 2,
								endXY + scaleYOffset, paint);
					}


				}
			}

			paint.setStyle(Paint.Style.FILL);
			// Each bar fills hour slot getHour(), less spacing on its right, and rises from endYY;
			// the full axis height stands for 5/4 of the first item's calories. With an axis
			// height of 500 and a first item of 400 calories, an item of 400 at progressPercent
			// 100 is 400 px tall (top at 100), and at 50 its top is at 300.
			if (barList != null && barList.size() > 0) {
				for (int i = 0; i < barList.size(); i++) {
					DietItem item1 = barList.get(0);
					DietItem item2 = barList.get(i);
					// 绘制每日饮食数据，以第一项热量的5/4作为满高
					paint.setColor(notReachedColor);
					// Every bar uses notReachedColor. The bottom, endYY - startYY, equals endYY
					// because onMeasure sets startYY to 0.
					canvas.drawRect(new Rect((int) (leftOffset + item2.getHour()
							* (endXX - startXX) / 24f), (int) (endYY - startYY - ((endYY - startYY) / (item1
							.getCaloriesCount() * 5 / 4) )* item2.getCaloriesCount() * (progressPercent / 100f)),

							(int) (leftOffset + (item2.getHour() + 1)
							* (endXX - startXX) / 24f)
									- spacing, (int) (endYY - startYY)), paint);
				}
			}
		}
	}

	/**
	 * Switches to bar mode and redraws with the current progressPercent.
	 */
	public void start() {
		isShow = false;
		invalidate();
	}

	/**
	 * Switches to axes-only mode, so bars disappear on the next draw.
	 */
	public void clear() {
		isShow = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int widthSize = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		int size = Math.min(widthSize, heightSize);
		// The view keeps its full measured size, and the X axis runs from leftOffset to the right
		// edge, so its length is widthSize - leftOffset.
		setMeasuredDimension(widthSize, heightSize);
		// 获取半径
		float r = size * 0.5f;
		/** Y轴X坐标.  */
		startYX = 0 + leftOffset;
		startYY = 0;
		endYX = 0 + leftOffset;
		endYY = heightSize - rightOffset;

		startXX = 0 + leftOffset;
		startXY = heightSize - rightOffset;
		endXX = widthSize ;
		/** X轴Y轴坐标. */
		endXY = heightSize - rightOffset ;
	}

}
