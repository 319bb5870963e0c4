/*
 * Draws a weekly diet bar chart on an X axis cut into aliquots (15) equal slots. onMeasure derives
 * the axis end points from the view size and margins. onDraw draws the axes, Y labels a quarter of
 * the axis height apart, X labels ending at every second slot, and one-slot-wide bars coloured by
 * whether each count meets target. clear() switches to axes-only drawing; start() and
 * setProgressPercent() bring the bars back, with heights scaled by count / max and by
 * progressPercent. Margin setters must run before measuring, because the axis points are only
 * recomputed in onMeasure.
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

import com.braremex.bean.WeekDietItem;
import com.braremex.utils.DensityUtil;

import java.util.List;

/**
 * 自定义饮食周柱状图控件
 */
public class DietWeekBarChartView extends View {
	public static final String TAG = "DietWeekBarChartView";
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
	private List<WeekDietItem> barList;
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
	/** 间距 */
	private int spacing = 0;
	/** X轴等分数  */
	private int aliquots = 15;
	/** 目标  */
	private int target = 0;
	/** 最大值  */
	private int max = 0;
	/** 百分比进度  */
	private int progressPercent = 0;

	/** 画笔 */
	private Paint mPaint = new Paint();

	/** 构造函数  */
	public DietWeekBarChartView(Context context) {
		super(context);
	}

	/** 构造函数  */
	public DietWeekBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 构造函数  */
	public DietWeekBarChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 设置最大值  */
	public void setMax(int max) {
		// The count that maps to the full axis height. A value of 0 makes every bar's height term
		// 0 instead of dividing by zero.
		this.max = max;
	}

	public int getMax() {
		return max;
	}

	/** 设置进度  */
	public void setProgressPercent(int progressPercent) {
		// Redraws in bar mode. Bar heights scale linearly with this value, where 100 means the
		// full height for the count.
		this.progressPercent = progressPercent;
		isShow = false;
		invalidate();
	}

	public int getProgressPercent() {
		return progressPercent;
	}

	public int getTarget() {
		return target;
	}

	/**
	 * Items with a count below this use notReachedColor and all others use reachedColor. At the
	 * default of 0, every non-negative count is drawn as reached.
	 */
	public void setTarget(int target) {
		this.target = target;
	}

	public void setYScaleList(List<String> yScaleList) {
		this.yScaleList = yScaleList;
	}

	public void setXScaleList(List<String> xScaleList) {
		this.xScaleList = xScaleList;
	}

	public void setBarList(List<WeekDietItem> barList) {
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

	public void setRightOffset(int rightOffset) {
		this.rightOffset = rightOffset;
	}

	public void setScaleSize(int scaleSize) {
		this.scaleSize = scaleSize;
	}

	/**  重写OnDraw.  */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isShow) {
			canvas.drawColor(Color.TRANSPARENT);
			mPaint.setAntiAlias(true);
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(axisColor);
			// 绘制Y轴坐标
			canvas.drawLine(startYX, startYY, endYX, endYY, mPaint);
			// 绘制X轴坐标
			canvas.drawLine(startXX, startXY, endXX, endXY, mPaint);

			// 设置坐标字体
			mPaint.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
			mPaint.setColor(scaleColor);

			// Y轴刻度标记
			if (yScaleList != null && yScaleList.size() > 0) {
				// Labels step up by a quarter of endXY per index, with the baseline half a text
				// size below the tick. The exception is the last label, which sits a full text
				// size below its tick. With five labels and endXY 400, the last tick is at 0, so a
				// half-size offset would leave most of that label above the top edge.
				for (int i = 0; i < yScaleList.size(); i++) {
					Paint pain = new Paint();
					pain.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
					pain.setColor(scaleColor);
					float length = pain.measureText(yScaleList.get(i));
					if(i==yScaleList.size()-1){
						// 绘制刻度值y轴最大值
						canvas.drawText(yScaleList.get(i) + "", startXX - length- scaleXOffset,
								endXY - (endXY / 4) * i + DensityUtil.dip2px(getContext(), scaleSize),pain);
					}else {
						// 绘制刻度值
						canvas.drawText(yScaleList.get(i) + "", startXX - length- scaleXOffset,
								endXY - (endXY / 4) * i + DensityUtil.dip2px(getContext(), scaleSize) / 2,pain);
					}


				}
			}
			// X轴刻度标记
			if (xScaleList != null && xScaleList.size() > 0) {
				Paint paint = new Paint();
				paint.setColor(scaleColor);
				paint.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
				// Label i ends at slot 2*(i+1), and every branch right-aligns its label there.
				// With an axis length of 450, each slot is 30 px, so label 0 ends at leftOffset +
				// 60 and label 6 at leftOffset + 420.
				for (int i = 0; i < xScaleList.size(); i++) {
					float length = paint.measureText(xScaleList.get(i));
					// 绘制刻度值.
					if (i == 0) {
						canvas.drawText(xScaleList.get(i) + "", leftOffset
										+ (endXX - startXX)
										/ aliquots * (i+1) * 2 - length, endXY
								+ scaleYOffset, paint);
					} else if (i == xScaleList.size() - 1) {
						canvas.drawText(xScaleList.get(i) + "", leftOffset
										+ (endXX - startXX)
										/ aliquots * (i + 1) * 2 - length,
								endXY + scaleYOffset, paint);
					} else {
						canvas.drawText(xScaleList.get(i) + "", leftOffset
										+ (endXX - startXX)
										/ aliquots * (i+1) * 2 - length,
								endXY + scaleYOffset, paint);
					}

				}
			}
        }else{
            // Bar mode repeats the axes and labels of the other branch before drawing bars.
            canvas.drawColor(Color.TRANSPARENT);
            // 设置抗锯齿
            mPaint.setAntiAlias(true);
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(axisColor);
            // 绘制Y轴坐标
            canvas.drawLine(startYX, startYY, endYX, endYY, mPaint);
            // 绘制X轴坐标
            canvas.drawLine(startXX, startXY, endXX, endXY, mPaint);

            // 设置坐标字体
            mPaint.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
            mPaint.setColor(scaleColor);

            // Y轴刻度标记
            if (yScaleList != null && yScaleList.size() > 0) {
                // 绘制坐标刻度值.
                for (int i = 0; i < yScaleList.size(); i++) {
					Paint pain = new Paint();
					pain.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
					pain.setColor(scaleColor);
					float length = pain.measureText(yScaleList.get(i));
					if(i==yScaleList.size()-1){
						// 绘制刻度值y轴最大值
						canvas.drawText(yScaleList.get(i) + "", startXX - length- scaleXOffset,
								endXY - (endXY / 4) * i + DensityUtil.dip2px(getContext(), scaleSize),pain);
					}else {
						// 绘制刻度值
						canvas.drawText(yScaleList.get(i) + "", startXX - length- scaleXOffset,
								endXY - (endXY / 4) * i + DensityUtil.dip2px(getContext(), scaleSize) / 2,pain);
					}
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
                        canvas.drawText(xScaleList.get(i)+"", leftOffset
										+ (endXX - startXX)
										/ aliquots * (i + 1) * 2 - length, endXY
								+ scaleYOffset, paint);
                    } else if (i == xScaleList.size() - 1) {
                        canvas.drawText(xScaleList.get(i)+"", leftOffset
										+ (endXX - startXX)
										/ aliquots * (i + 1) * 2 - length,
								endXY + scaleYOffset, paint);
                    } else {
                        canvas.drawText(xScaleList.get(i)+"", leftOffset
										+ (endXX - startXX)
										/ aliquots * (i + 1) * 2 - length,
								endXY + scaleYOffset, paint);
                    }
                }
            }

            mPaint.setStyle(Paint.Style.FILL);
            if (barList != null && barList.size() > 0) {
                // An item with day d fills slot 2d - 1 up to slot 2d, so its right edge meets the
                // end of label d - 1. With 30 px slots, day 1 spans 30 to 60 px from leftOffset.
                for (int i = 0; i < barList.size(); i++) {
                    WeekDietItem item2 = barList.get(i);
                    // 绘制当日数据
					if (item2.getWeekDietCount() < target) {
						mPaint.setColor(notReachedColor);
					}else{
						mPaint.setColor(reachedColor);
					}

					// One slot width, used to shift each bar one slot to the left of its doubled
					// day position.
					float length = (endXX - startXX)
                            / aliquots;

					// Height is axisHeight / max * count * progressPercent / 100, and the top is
					// then lowered by half the text size. With an axis height of 400, max 2000,
					// count 1000 and progress 100, the bar is 200 px tall before that shift.
					// Bottoms rest on endYY - startYY, which equals endYY because startYY is 0.
					canvas.drawRect(new Rect((int) (leftOffset
                            + item2.getDay() * 2 * (endXX - startXX)
                            / aliquots - length),
							(int) (endYY - startYY- (max > 0 ? (endYY - startYY) / max * item2.getWeekDietCount() * (progressPercent/100f) : 0)+ DensityUtil.dip2px(getContext(), scaleSize)/2),
                            (int) (leftOffset + (item2.getDay()*2 + 1)
                                    * (endXX - startXX)
                                    / aliquots - length), (int) (endYY - startYY)),
							mPaint);
                }
            }
        }
    }

	/**
	 * Returns to bar mode and redraws with the current progressPercent, so bars stay flat until a
	 * percent above 0 is set.
	 */
	public void start() {
		isShow = false;
		invalidate();
	}

	/**状态回复到初始  */
	public void clear() {
		// Switches to axes-only drawing on the next frame.
		isShow = true;
		invalidate();
	}

	/** 重写测量  */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
		int widthSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int size = Math.min(widthSize, heightSize);
		// The view keeps its full measured size, and the slot width comes from an X axis length of
		// widthSize - leftOffset.
		setMeasuredDimension(widthSize, heightSize);
		// 获取半径
		float r = size * 0.5f;
		/** Y轴X坐标.  */
		startYX = 0 + leftOffset;
		startYY = 0;
		/** 结束X.  */
		endYX = 0 + leftOffset;
		/** 结束Y坐标. */
		endYY = heightSize - rightOffset;

		startXX = 0 + leftOffset;
		// rightOffset is taken off the height, so it sets the space below the X axis, where X
		// labels are drawn scaleYOffset further down.
		startXY = heightSize - rightOffset;
		endXX = widthSize ;
		/** X轴Y轴.  */
		endXY = heightSize - rightOffset ;
	}

}
