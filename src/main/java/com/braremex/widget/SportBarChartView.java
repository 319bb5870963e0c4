/*
 * Draws an hourly bar chart on a transparent canvas. onMeasure works out the two axis lines from
 * the view size and the margins. onDraw then paints the axes, the labels from the two string lists
 * and, unless isShow is true, one filled bar per SportItem. Bar heights are scaled against the
 * first item's step count and by progressPercent. Setters other than setProgressPercent only store
 * values for the next draw, and both offsets must be set before measuring, since the axis geometry
 * is computed there.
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

import com.braremex.bean.SportItem;
import com.braremex.utils.DensityUtil;

import java.util.List;

public class SportBarChartView extends View{
	public static final String TAG = "SportBarChartView";

	// 画笔对象
	private Paint mPaint;
	private float startXX,startXY,endXX,endXY,startYX,startYY,endYX,endYY;
	private int axisColor,scaleColor,reachedColor,notReachedColor;
	private int leftOffset = 0,rightOffset = 0,scaleSize = 0,scaleYOffset = 0,scaleXOffset = 0;
	/**
	 * When true, onDraw paints only the axes and labels and skips the bars; clear sets it, while
	 * start and setProgressPercent reset it.
	 */
	private boolean isShow = false;
	private int spacing = 0;
	private List<String> yScaleList,xScaleList;
	private List<SportItem> barList;
	/**
	 * Divided by 100 in onDraw, so 50 draws every bar at half its full height.
	 */
	private int progressPercent = 0;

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

	public void setYScaleList(List<String> yScaleList) {
		this.yScaleList = yScaleList;
	}


	public void setXScaleList(List<String> xScaleList) {
		this.xScaleList = xScaleList;
	}


	public void setBarList(List<SportItem> barList) {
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


	public SportBarChartView(Context context) {
		super(context);
		mPaint = new Paint();
	}

	public SportBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
	}

	public SportBarChartView(Context context, AttributeSet attrs, int defStyle) {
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
					// Labels step up by a fifth of the baseline y per index and end scaleXOffset
					// pixels left of the vertical axis, pushed down half a text height; with endXY
					// 500, index 2 sits at 300 plus that half height.
					canvas.drawText(yScaleList.get(i)+"", startXX-w-scaleXOffset,endXY-endXY/5*i+DensityUtil.dip2px(getContext(), scaleSize)/2, pt);
				}
			}
			if(xScaleList!=null&&xScaleList.size()>0){
				Paint pt = new Paint();
				pt.setColor(scaleColor);
				pt.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
				for(int i=0;i<xScaleList.size();i++){
					float w = pt.measureText(xScaleList.get(i));
					if(i==0){
						// The axis width is split into 24 slots, one per hour value, with a label
						// every four slots; the first label starts at its mark, the last ends at
						// it and the rest are centred. A 480 px axis gives 20 px slots, so index 3
						// lands at leftOffset plus 240.
						canvas.drawText(xScaleList.get(i)+"", leftOffset+(endXX-startXX)/24*i*4,endXY+scaleYOffset, pt);
					}else if(i==xScaleList.size()-1){
						canvas.drawText(xScaleList.get(i)+"", leftOffset+(endXX-startXX)/24*i*4-w,endXY+scaleYOffset, pt);
					}else{
						canvas.drawText(xScaleList.get(i)+"", leftOffset+(endXX-startXX)/24*i*4-w/2,endXY+scaleYOffset, pt);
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
					canvas.drawText(yScaleList.get(i)+"", startXX-w-scaleXOffset,endXY-endXY/5*i+DensityUtil.dip2px(getContext(), scaleSize)/2, pt);
				}
			}
			if(xScaleList!=null&&xScaleList.size()>0){
				Paint pt = new Paint();
				pt.setColor(scaleColor);
				pt.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
				for(int i=0;i<xScaleList.size();i++){
					float w = pt.measureText(xScaleList.get(i));
					if(i==0){
						canvas.drawText(xScaleList.get(i)+"", leftOffset+(endXX-startXX)/24*i*4,endXY+scaleYOffset, pt);
					}else if(i==xScaleList.size()-1){
						canvas.drawText(xScaleList.get(i)+"", leftOffset+(endXX-startXX)/24*i*4-w,endXY+scaleYOffset, pt);
					}else{
						canvas.drawText(xScaleList.get(i)+"", leftOffset+(endXX-startXX)/24*i*4-w/2,endXY+scaleYOffset, pt);
					}
				}
			}

			//绘制当前进度
			mPaint.setStyle(Paint.Style.FILL);//实心矩形
			if(barList!=null && barList.size()>0){
				for(int i=0;i<barList.size();i++){
					// Every bar is measured against the first item's step count times 5/4, so at
					// 100 percent the first bar fills four fifths of the axis height; a zero count
					// there falls back to a divisor of 1.
					SportItem si = barList.get(0);
					final SportItem item = barList.get(i);
					mPaint.setColor(notReachedColor);
					// Each bar fills its hour's slot, less spacing, up from the bottom of the
					// vertical axis. With axis height 400 and a first count of 800 (scale 1000), a
					// count of 500 at 100 percent gives a top of 400 - 0.4*500 = 200.
					canvas.drawRect(new Rect((int) (leftOffset+(endXX-startXX)/24*item.getHour()),
							(int) (endYY-startYY-((endYY-startYY)/(si.getStepCount()==0?1:(si.getStepCount()*5/4)))*item.getStepCount()*(progressPercent/100f)), 
							(int)(leftOffset+(endXX-startXX)/24*(item.getHour()+1)-spacing), 
							(int) (endYY-startYY)), mPaint);
				}
			}
		}

	}

	public void start(){
		isShow = false;
		invalidate();
	}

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
		// rightOffset sets the gap between the view's bottom edge and the horizontal axis.
		endYY = (heightSpecSize-rightOffset);

		//坐标轴水平
		startXX = (leftOffset+0);
		startXY = (heightSpecSize-rightOffset);

		// The horizontal axis runs to the full width, so only leftOffset narrows the plotting
		// area.
		endXX = (widthSpecSize);
		endXY = (heightSpecSize-rightOffset);
	}



}
