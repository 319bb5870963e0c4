/*
 * Draws a weekly bar chart with the same axis layout as the hourly chart. onMeasure derives both
 * axis lines from the view size, leftOffset and rightOffset, and onDraw paints the axes, labels
 * and, unless isShow is true, one filled bar per WeekSportItem. The width is cut into aliquots
 * equal slots, and each day's bar takes one slot with a gap slot between bars. A bar's height is
 * its count over max, times progressPercent. Its colour switches to reachedColor once the count
 * meets target.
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

import com.braremex.bean.WeekSportItem;
import com.braremex.utils.DensityUtil;

import java.util.List;

public class SportWeekBarChartView extends View{
	public static final String TAG = "SportWeekBarChartView";

	// 画笔对象
	private Paint mPaint;
	private float startXX,startXY,endXX,endXY,startYX,startYY,endYX,endYY;
	private int axisColor,scaleColor,reachedColor,notReachedColor;
	private int leftOffset = 0,rightOffset = 0,scaleSize = 0,scaleYOffset = 0,scaleXOffset = 0;
	/**
	 * When true, onDraw paints only the axes and labels; clear sets it, while start and
	 * setProgressPercent reset it.
	 */
	private boolean isShow = false;
	private int spacing = 0;
	private List<String> yScaleList,xScaleList;
	private List<WeekSportItem> barList;
	/**
	 * Number of equal horizontal slots; with 15, days 1 to 7 fill zero-based slots 1, 3, up to 13,
	 * leaving a slot between bars.
	 */
	private int aliquots = 15;
	/**
	 * target chooses each bar's colour; max is the count that fills the whole axis height, and
	 * when it is 0 bars get no height term.
	 */
	private int target = 0,max = 0;
	private int progressPercent = 0;

	public void setMax(int max) {
		this.max = max;
	}

	public int getMax() {
		return max;
	}

	/**
	 * Also turns bar drawing back on and asks for a redraw, so repeated calls with rising values
	 * grow the bars.
	 */
	public void setProgressPercent(int progressPercent) {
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

	public void setTarget(int target) {
		this.target = target;
	}

	public void setYScaleList(List<String> yScaleList) {
		this.yScaleList = yScaleList;
	}


	public void setXScaleList(List<String> xScaleList) {
		this.xScaleList = xScaleList;
	}


	public void setBarList(List<WeekSportItem> barList) {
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


	public SportWeekBarChartView(Context context) {
		super(context);
		mPaint = new Paint();
	}

	public SportWeekBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
	}

	public SportWeekBarChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
	}


	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isShow){
			canvas.drawColor(Color.TRANSPARENT);
			mPaint.setAntiAlias(true);
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(axisColor);
			canvas.drawLine(startYX, startYY, endYX, endYY, mPaint);
			canvas.drawLine(startXX, startXY, endXX, endXY, mPaint);

			mPaint.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
			mPaint.setColor(scaleColor);
			if(yScaleList!=null&&yScaleList.size()>0){
				for(int i=0;i<yScaleList.size();i++){
					Paint pt = new Paint();
					pt.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
					pt.setColor(scaleColor);
					float w = pt.measureText(yScaleList.get(i));
					// Labels step up by a quarter of the baseline y; each label is shifted down
					// half a text height except the last, which moves a full text height. With
					// five labels the top one sits at 0, so its text still falls inside the view.
					if(i!=yScaleList.size()-1)
					canvas.drawText(yScaleList.get(i)+"", startXX-w-scaleXOffset,endXY-endXY/4*i+DensityUtil.dip2px(getContext(), scaleSize)/2, pt);
					else
						canvas.drawText(yScaleList.get(i)+"", startXX-w-scaleXOffset,endXY-endXY/4*i+DensityUtil.dip2px(getContext(), scaleSize), pt);
				}
			}
			if(xScaleList!=null&&xScaleList.size()>0){
				Paint pt = new Paint();
				pt.setColor(scaleColor);
				pt.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
				for(int i=0;i<xScaleList.size();i++){
					float w = pt.measureText(xScaleList.get(i));
					if(i==0){
						// Label i is placed at slot 2(i+1), the right edge of day i+1's bar, moved
						// left by twice its text width; with 20 px slots and leftOffset 0, label 0
						// starts at 40 minus 2w.
						canvas.drawText(xScaleList.get(i)+"", leftOffset+(endXX-startXX)/aliquots*(i+1)*2-w*2,endXY+scaleYOffset, pt);
					}else if(i==xScaleList.size()-1){
						canvas.drawText(xScaleList.get(i)+"", leftOffset+(endXX-startXX)/aliquots*(i+1)*2-w*2,endXY+scaleYOffset, pt);
					}else{
						canvas.drawText(xScaleList.get(i)+"", leftOffset+(endXX-startXX)/aliquots*(i+1)*2-w*2,endXY+scaleYOffset, pt);
					}
				}
			}
		}else{
			canvas.drawColor(Color.TRANSPARENT);
			mPaint.setAntiAlias(true);//防锯齿
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(axisColor);
			//y轴
			canvas.drawLine(startYX, startYY, endYX, endYY, mPaint);
			//x轴
			canvas.drawLine(startXX, startXY, endXX, endXY, mPaint);
			//绘制刻度
			mPaint.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
			mPaint.setColor(scaleColor);
			if(yScaleList!=null&&yScaleList.size()>0){
				for(int i=0;i<yScaleList.size();i++){
					Paint pt = new Paint();
					pt.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
					pt.setColor(scaleColor);
					float w = pt.measureText(yScaleList.get(i));
					if(i!=yScaleList.size()-1)
						canvas.drawText(yScaleList.get(i)+"", startXX-w-scaleXOffset,endXY-endXY/4*i+DensityUtil.dip2px(getContext(), scaleSize)/2, pt);
					else
						canvas.drawText(yScaleList.get(i)+"", startXX-w-scaleXOffset,endXY-endXY/4*i+DensityUtil.dip2px(getContext(), scaleSize), pt);
				}
			}
			if(xScaleList!=null&&xScaleList.size()>0){
				Paint pt = new Paint();
				pt.setColor(scaleColor);
				pt.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
				for(int i=0;i<xScaleList.size();i++){
					float w = pt.measureText(xScaleList.get(i));
					if(i==0){
						canvas.drawText(xScaleList.get(i)+"", leftOffset+(endXX-startXX)/aliquots*(i+1)*2-w*2,endXY+scaleYOffset, pt);
					}else if(i==xScaleList.size()-1){
						canvas.drawText(xScaleList.get(i)+"", leftOffset+(endXX-startXX)/aliquots*(i+1)*2-w*2,endXY+scaleYOffset, pt);
					}else{
						canvas.drawText(xScaleList.get(i)+"", leftOffset+(endXX-startXX)/aliquots*(i+1)*2-w*2,endXY+scaleYOffset, pt);
					}
				}
			}

			//绘制当前进度
			mPaint.setStyle(Paint.Style.FILL);//实心矩形
			if(barList!=null&&barList.size()>0){
				for(int i=0;i<barList.size();i++){
					WeekSportItem item = barList.get(i);
					// Counts below target use notReachedColor; a count equal to or above target
					// uses reachedColor.
					if(item.getWeekSportCount()<target)
						mPaint.setColor(notReachedColor);
					else{
						mPaint.setColor(reachedColor);
					}	
					// One slot width; subtracting it shifts each bar left so day d spans from slot
					// 2d-1 to slot 2d.
					final float etLength = (endXX-startXX)/aliquots;
					// With a 300 px axis (20 px slots) and leftOffset 0, day 3 spans x 100 to 120.
					// With axis height 400, max 1000 and count 500 at 100 percent, the top is 400
					// - 200, moved down half the text size.
					canvas.drawRect(new Rect((int) (leftOffset+item.getDay()*2*(endXX-startXX)/aliquots-etLength),
							(int) (endYY-startYY-(max>0?((endYY-startYY)/max)*item.getWeekSportCount()*(progressPercent/100f):0)+DensityUtil.dip2px(getContext(), scaleSize)/2), 
							(int)(leftOffset+(2*item.getDay()+1)*(endXX-startXX)/aliquots-etLength), 
							(int) (endYY-startYY)), mPaint);
				}
			}
		}

	}

	public void start(){
		isShow = false;
		invalidate();
	}

	/**
	 * Switches to drawing axes and labels only, hiding the bars.
	 */
	public void clear(){
		isShow = true;
		invalidate();
	}

	@Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		int heightSpecSize = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);
		int widthSpecSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int resultSize = Math.min(widthSpecSize, heightSpecSize);//使用两者中的较小值

		setMeasuredDimension(widthSpecSize, heightSpecSize);

		resultSize*=0.5f;

		//坐标轴竖直部分
		startYX = (leftOffset+0);
		startYY = 0;

		endYX = (leftOffset+0);
		// rightOffset sets the gap between the view's bottom edge and the horizontal axis, which
		// runs to the full width.
		endYY = (heightSpecSize-rightOffset);

		//坐标轴水平
		startXX = (leftOffset+0);
		startXY = (heightSpecSize-rightOffset);

		endXX = (widthSpecSize);
		endXY = (heightSpecSize-rightOffset);
	}



}
