/*
 * Draws a weekly bar chart: a vertical and a horizontal axis, text labels along each, and one
 * filled bar per WeekSleepItem whose height follows its depth against the max value. onMeasure
 * fixes the axis end points from the view size and the two offsets. onDraw reads those points
 * along with the colors, lists and values stored by the setters. The setters only store values;
 * redraws come from start(), clear() and setProgressPercent, which set isShow and call invalidate.
 * With isShow true only axes and labels are painted; otherwise bars are added, scaled by
 * progressPercent out of 100.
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

import com.braremex.bean.WeekSleepItem;
import com.braremex.utils.DensityUtil;

import java.util.List;

public class SleepWeekBarChartView extends View {

    public static final String TAG = "SleepWeekBarChartView";

    /**
     * Shared by the axis lines and the bars; its color is set again before each use in onDraw.
     */
    private Paint mPaint = new Paint();

    // 横坐标轴的起止坐标
    private float startXX = 0;
    private float startXY = 0;
    private float endXX = 0;
    private float endXY = 0;

    // 纵坐标轴的起止坐标
    private float startYX = 0;
    private float startYY = 0;
    private float endYX = 0;
    private float endYY = 0;

    // 坐标轴颜色
    private int axisColor;

    // 刻度标识颜色
    private int scaleColor;

    // 已达到目标的柱形颜色
    private int reachedColor;

    // 未达成目标的柱形的颜色
    private int notReachedColor;

    // 左偏移量
    private int leftOffset = 0;

    // 底部偏移量
    private int rightOffset = 0;

    // 刻度文字大小(dp)
    private int scaleSize = 0;

    // 刻度文字与坐标轴之间的间距
    private int scaleYOffset = 0;
    private int scaleXOffset = 0;

    // 为true时只画坐标轴和刻度,不画柱形
    private boolean isShow = false;

    // 纵坐标刻度间隔
    private int spacing = 0;

    // 横坐标份数
    private int aliquots = 15;

    //目标时间
    private int target = 0;

    // 纵坐标最大值
    private int max = 0;

    // 绘制的进度的百分比
    private int progressPercent = 0;

    /**
     * Bars are drawn only when isShow is false. Each item's day picks the horizontal slot, its
     * depth the height, and its sleep minutes against target the color.
     */
    private List<WeekSleepItem> barList;

    /**
     * Drawn from the bottom up, one fifth of the horizontal axis's y coordinate apart, so six
     * entries reach the top of the view.
     */
    private List<String> yScaleList;

    /**
     * Label i is right-aligned to unit 2(i+1) of the horizontal axis, the same point where the bar
     * whose day is i+1 ends.
     */
    private List<String> xScaleList;

    public SleepWeekBarChartView(Context context) {
        super(context);
    }

    public SleepWeekBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SleepWeekBarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getMax() {
        return max;
    }

    /**
     * Zero is stored as 1 so the bar height division by max in onDraw never divides by zero.
     * Negative values are kept, and the max > 0 check in onDraw then gives the bars no height.
     */
    public void setMax(int max) {
        if (max == 0) {
            this.max = 1;
        } else {
            this.max = max;
        }
    }

    /**
     * Read as a percent: 100 draws bars at full height, 50 at half. It also switches to bar mode
     * and schedules a redraw, so calls with rising values make the bars grow.
     */
    public void setProgressPercent(int progress) {
        this.progressPercent = progress;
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
     * Compared with each item's getWeekSleepMins(); a value equal to the target counts as reached.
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

    public void setBarList(List<WeekSleepItem> barList) {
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

    /**
     * Both branches paint the same axes and labels, so a layout change must be made in both
     * places; only the isShow false branch then adds the bars.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShow) {
            canvas.drawColor(Color.TRANSPARENT);
            mPaint.setAntiAlias(true); // 消除锯齿
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            mPaint.setColor(axisColor);// 坐标轴颜色
            canvas.drawLine(startYX, startYY, endYX, endYY, mPaint);
            canvas.drawLine(startXX, startXY, endXX, endXY, mPaint);

            mPaint.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
            mPaint.setColor(scaleColor);// 刻度标识颜色

            if (yScaleList != null && yScaleList.size() > 0) {
                for (int i = 0; i < yScaleList.size(); i++) {
                    Paint p = new Paint();
                    p.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
                    p.setColor(scaleColor);// 刻度标识颜色
                    // Subtracting the text width right-aligns the label so its right edge sits
                    // scaleXOffset left of the vertical axis.
                    float strWidth = p.measureText(yScaleList.get(i));
                    if (i == yScaleList.size() - 1) {// 最大值
                        // The last label's baseline moves down by the full text size instead of
                        // half, keeping it inside the view at the top. Example with endXY 500 and
                        // text size 30: i=0 gives 515, i=1 gives 415, and i=5 as last gives 30.
                        canvas.drawText(yScaleList.get(i) + "", startXX - strWidth - scaleXOffset, endXY - endXY / 5f * i
                                + DensityUtil.dip2px(getContext(), scaleSize), p);
                    } else {
                        canvas.drawText(yScaleList.get(i) + "", startXX - strWidth - scaleXOffset, endXY - endXY / 5f * i
                                + DensityUtil.dip2px(getContext(), scaleSize) / 2, p);
                    }
                }
            }

            if (xScaleList != null && xScaleList.size() > 0) {
                Paint p1 = new Paint();
                p1.setColor(scaleColor);
                p1.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
                for (int i = 0; i < xScaleList.size(); i++) {
                    float strWidth = p1.measureText(xScaleList.get(i));
                    if (i == 0) {
                        // All three branches compute the same x. Example: axis span 300 with 15
                        // parts gives a unit of 20, so label 0 ends at leftOffset+40 and label 6
                        // at leftOffset+280.
                        canvas.drawText(xScaleList.get(i) + "", leftOffset + (endXX - startXX) / aliquots * (i + 1) * 2f
                                - strWidth, endXY + scaleYOffset, p1);
                    } else if (i == xScaleList.size() - 1) {
                        canvas.drawText(xScaleList.get(i) + "", leftOffset + (endXX - startXX) / aliquots * (i + 1) * 2f
                                - strWidth, endXY + scaleYOffset, p1);
                    } else {
                        canvas.drawText(xScaleList.get(i) + "", leftOffset + (endXX - startXX) / aliquots * (i + 1) * 2f
                                - strWidth, endXY + scaleYOffset, p1);
                    }
                }
            } else {
                // Ends the draw when there are no horizontal labels; nothing else in this branch
                // would follow anyway.
                return;
            }
        } else {
            canvas.drawColor(Color.TRANSPARENT);
            mPaint.setAntiAlias(true); // 消除锯齿
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            mPaint.setColor(axisColor);// 坐标轴颜色
            canvas.drawLine(startYX, startYY, endYX, endYY, mPaint);
            canvas.drawLine(startXX, startXY, endXX, endXY, mPaint);

            mPaint.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
            mPaint.setColor(scaleColor);// 刻度标识颜色

            if (yScaleList != null && yScaleList.size() > 0) {
                for (int i = 0; i < yScaleList.size(); i++) {
                    Paint p = new Paint();
                    p.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
                    p.setColor(scaleColor);// 刻度标识颜色
                    float strWidth = p.measureText(yScaleList.get(i));
                    if (i == yScaleList.size() - 1) {// 最大值
                        canvas.drawText(yScaleList.get(i) + "", startXX - strWidth - scaleXOffset, endXY - endXY / 5f * i
                                + DensityUtil.dip2px(getContext(), scaleSize), p);
                    } else {
                        canvas.drawText(yScaleList.get(i) + "", startXX - strWidth - scaleXOffset, endXY - endXY / 5f * i
                                + DensityUtil.dip2px(getContext(), scaleSize) / 2, p);
                    }
                }
            }

            if (xScaleList != null && xScaleList.size() > 0) {
                Paint p1 = new Paint();
                p1.setColor(scaleColor);
                p1.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
                for (int i = 0; i < xScaleList.size(); i++) {
                    float strWidth = p1.measureText(xScaleList.get(i));
                    if (i == 0) {
                        canvas.drawText(xScaleList.get(i) + "", leftOffset + (endXX - startXX) / aliquots * (i + 1) * 2f
                                - strWidth, endXY + scaleYOffset, p1);
                    } else if (i == xScaleList.size() - 1) {
                        canvas.drawText(xScaleList.get(i) + "", leftOffset + (endXX - startXX) / aliquots * (i + 1) * 2f
                                - strWidth, endXY + scaleYOffset, p1);
                    } else {
                        canvas.drawText(xScaleList.get(i) + "", leftOffset + (endXX - startXX) / aliquots * (i + 1) * 2f
                                - strWidth, endXY + scaleYOffset, p1);
                    }
                }
            }

            mPaint.setStyle(Paint.Style.FILL);

            if (barList != null && barList.size() > 0) {
                for (int i = 0; i < barList.size(); i++) {
                    WeekSleepItem weekSleepItem = barList.get(i);
                    // 设置目标
                    if (weekSleepItem.getWeekSleepMins() < target) {
                        mPaint.setColor(notReachedColor);// 未达成目标的颜色
                    } else {
                        mPaint.setColor(reachedColor);// 已达成目标的颜色
                    }
                    // One of the aliquots (15) equal units of the horizontal axis; each bar is one
                    // unit wide with a one-unit gap between bars.
                    float perLine = (endXX - startXX)/aliquots;
                    // Left edge is (2*day-1) units and right edge 2*day units past leftOffset, the
                    // top is the axis length times depth/max times the progress fraction, plus
                    // half the text size, and the bottom rests on the horizontal axis. Example:
                    // unit 20, day 3, endYY 500, max 10, depth 6, progress 50 gives left
                    // leftOffset+100, right leftOffset+120, height 150, top 350 plus half the text
                    // size. At 100 percent, a depth of max*i/5 puts the top on label i's baseline.
                    // The int casts truncate fractions.
                    canvas.drawRect(new Rect((int)(leftOffset + weekSleepItem.getDay()*2 * (endXX - startXX) / aliquots-perLine),
                            (int) (endYY - startYY - (max > 0 ? (endYY - startYY) / max * weekSleepItem.getDepth()* (progressPercent / 100.0f) : 0) + DensityUtil.dip2px(getContext(), scaleSize) / 2),
                            (int) (leftOffset + (weekSleepItem.getDay()*2+1) * (endXX - startXX) / aliquots-perLine),
                            (int) (endYY - startYY)), mPaint);
                }
            }
        }
    }

    /**
     * Returns to bar mode and redraws with the current progress and data.
     */
    public void start() {
        isShow = false;
        invalidate();
    }

    /**
     * Redraws with axes and labels only; the bar data stays stored.
     */
    public void clear() {
        isShow = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h, w;
        h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int min = Math.min(w, h);
        // The view takes the size its parent offers; the axis points below depend on that height
        // and width.
        setMeasuredDimension(w, h);
        float radius = min * 0.5f;

        // The axis points are computed only here, so offsets set after measuring do not move the
        // axes until the next measure. Labels and bars read leftOffset at draw time.
        startYX = leftOffset + 0;
        startYY = 0;
        endYX = leftOffset + 0;
        endYY = h - rightOffset;

        startXX = leftOffset + 0;
        // rightOffset is the gap between the horizontal axis and the bottom edge. The horizontal
        // axis runs to the full width.
        startXY = h - rightOffset;
        endXX = w;
        endXY = h - rightOffset;
    }
}
