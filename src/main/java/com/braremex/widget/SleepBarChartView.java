/*
 * Draws a day of sleep on one horizontal time axis, where noon is at the left edge, midnight is in
 * the centre and the next noon is at the right edge. onMeasure fixes the axis end points from the
 * view size and yOffset, and onDraw then draws the axis, up to three scale labels with date
 * captions, and two vertical marker lines for startTime and endTime. It also fills one bar for
 * each SleepItem, coloured by its sleep value, with a height scaled by progressPercent. The isShow
 * flag picks whether bars are drawn: clear() turns them off, and start() or setProgressPercent
 * turns them back on. Most setters only store values for the next draw.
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

import com.braremex.bean.SleepItem;
import com.braremex.context.ObandAppLog;
import com.braremex.utils.DensityUtil;
import com.braremex.utils.StringUtils;

import java.util.List;

public class SleepBarChartView extends View{
	public static final String TAG="SleepBarChartView";
	private Paint paint;
	/**
	 * Each item supplies its start and end minutes, a sleep value and a date, all of which onDraw
	 * reads.
	 */
	private List<SleepItem> barList;		//all the bar data
	private int axisColor;		//axis color
	private int lightSleepColor;
	private int depthSleepColor;
	private int scaleColor;
	private int lineColor;
	/**
	 * Only indices 0, 12 and 24 are drawn, so a full set of labels has 25 entries.
	 */
	private List<String> scaleList;		//the scale of axis data
	private int startTime;
	private int endTime;
	private int spacing;
	/**
	 * Percentage of full bar height, from 0 to 100, used to grow the bars.
	 */
	private int progressPercent;
	private int xOffset=0;
	private int yOffset=0;
	private int scaleSize=0;		//the size of scale unit
	private int scaleYOffset=0;
	private String currentDate;
	private String lastDate;
	private float startXX;
	private float startXY;
	private float endXX;
	private float endXY;
	private float startYX;
	private float startYY;
	private float endYX;
	private float endYY;
	/**
	 * When true, onDraw leaves out the bars. clear() sets it, and start() and setProgressPercent
	 * reset it.
	 */
	private boolean isShow=false;
	
	/**
	 * The only setter that redraws; the values from the other setters take effect on the next
	 * draw.
	 */
	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
		isShow=false;
		invalidate();
	}
	public int getProgressPercent() {
		return progressPercent;
	}
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}
	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}
	public void setScaleList(List<String> scaleList) {
		this.scaleList = scaleList;
	}
	public void setBarList(List<SleepItem> barList) {
		this.barList = barList;
	}
	public void setScaleYOffset(int scaleYOffset) {
		this.scaleYOffset = scaleYOffset;
	}
	public void setAxisColor(int axisColor) {
		this.axisColor = axisColor;
	}
	public void setScaleColor(int scaleColor) {
		this.scaleColor = scaleColor;
	}
	public void setLightSleepColor(int lightSleepColor) {
		this.lightSleepColor = lightSleepColor;
	}
	public void setDepthSleepColor(int depthSleepColor) {
		this.depthSleepColor = depthSleepColor;
	}
	public void setXOffset(int xOffset) {
		this.xOffset = xOffset;
	}
	/**
	 * Read only in onMeasure, so it must be set before the view is measured.
	 */
	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}
	public void setScaleSize(int scaleSize) {
		this.scaleSize = scaleSize;
	}
	public SleepBarChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint=new Paint();
		spacing=0;
		progressPercent=0;
	}
	public SleepBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint=new Paint();
		spacing=0;
		progressPercent=0;
	}
	public SleepBarChartView(Context context) {
		super(context);
		paint=new Paint();
		spacing=0;
		progressPercent=0;
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The axis, labels and the two marker lines are drawn in both branches; only the else
		// branch adds the bars.
		if(isShow){
			canvas.drawColor(Color.TRANSPARENT);
			paint.setAntiAlias(true);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			//Draw Axis
			paint.setColor(axisColor);
			canvas.drawLine(startXX,startXY, endXX,endXY, paint);	//X axis
			paint.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
			paint.setColor(scaleColor);
			String[] hours= new String[]{"12:00","13","14","15","16","17","18",
					"19","20","21","22","23","0:00","1","2","3","4","5","6","7","8","9","10","11","12:00"};
			ObandAppLog.v(TAG, "endXX===="+endXX);
			ObandAppLog.v(TAG, "endXY===="+endXY);
			//Draw Scale label
			if(scaleList!=null && scaleList.size()>0){
				// Label i is placed at width/(size-1)*i. With 25 labels on a 1440 px axis, index
				// 12 lands at 720 and index 24 at 1440.
				for(int i=0;i<scaleList.size();i++){
					if(i==0){
						canvas.drawText(scaleList.get(i)+"", (endXX/(scaleList.size()-1))*i, endXY+scaleYOffset, paint);
						canvas.drawText(lastDate, (endXX/(scaleList.size()-1))*i, endXY+scaleYOffset+20, paint);
					}
					
					// Index 12 (hours.length/2) is centred by shifting it left by half the text
					// size, and index 24 is right-aligned by its measured width so that it ends at
					// the edge.
					if(i==hours.length/2){
						canvas.drawText(scaleList.get(i)+"", (endXX/(scaleList.size()-1))*i-DensityUtil.dip2px(getContext(), scaleSize)/2, endXY+scaleYOffset, paint);
					}
				
					if(i==hours.length-1){
						Paint paint2=new Paint();
						paint2.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
						paint2.setColor(scaleColor);
						float axiaWidth=paint2.measureText(scaleList.get(i)+"");
						canvas.drawText(scaleList.get(i)+"", (endXX/(scaleList.size()-1))*i-axiaWidth, endXY+scaleYOffset, paint2);
						
						float strWidth=paint2.measureText(currentDate);
						canvas.drawText(currentDate, (endXX/(scaleList.size()-1))*i-strWidth, endXY+scaleYOffset+20, paint2);
					}
				}
			}

			// Moves a time in minutes onto the noon-based axis: 1380 (23:00) becomes 660, and 420
			// becomes 1140. On a 1440 px axis these are also the x positions of the marker lines.
			int startTime2;
			if(startTime>=720 && startTime<=1440){
				startTime2=startTime-720;
			}else{
				startTime2=startTime+720;
			}
			int endTime2;
			if(endTime>=720 && endTime<=1440){
				endTime2=endTime-720;
			}else{
				endTime2=endTime+720;
			}
			paint.setColor(lineColor);
			canvas.drawLine(startTime2*endXX/24f/60, 0, startTime2*endXX/24f/60, (int)endXY, paint);
			canvas.drawLine(endTime2*endXX/24f/60, 0, endTime2*endXX/24f/60, (int)endXY, paint);
		}else{
			paint.setAntiAlias(true);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			//Draw Axis
			paint.setColor(axisColor);
			canvas.drawLine(startXX,startXY, endXX,endXY, paint);	//X axis
			paint.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
			paint.setColor(scaleColor);
			String[] hours= new String[]{"12:00","13","14","15","16","17","18",
					"19","20","21","22","23","0:00","1","2","3","4","5","6","7","8","9","10","11","12:00"};
			ObandAppLog.v(TAG, "endXX===="+endXX);
			ObandAppLog.v(TAG, "endXY===="+endXY);
			//Draw Scale label
			if(scaleList!=null && scaleList.size()>0){
				for(int i=0;i<scaleList.size();i++){
					if(i==0){
						canvas.drawText(scaleList.get(i)+"", (endXX/(scaleList.size()-1))*i, endXY+scaleYOffset, paint);
						canvas.drawText(lastDate, (endXX/(scaleList.size()-1))*i, endXY+scaleYOffset+20, paint);
					}
					
					if(i==hours.length/2){
						canvas.drawText(scaleList.get(i)+"", (endXX/(scaleList.size()-1))*i-DensityUtil.dip2px(getContext(), scaleSize)/2, endXY+scaleYOffset, paint);
					}
				
					if(i==hours.length-1){
						Paint paint2=new Paint();
						paint2.setTextSize(DensityUtil.dip2px(getContext(), scaleSize));
						paint2.setColor(scaleColor);
						float axiaWidth=paint2.measureText(scaleList.get(i)+"");
						canvas.drawText(scaleList.get(i)+"", (endXX/(scaleList.size()-1))*i-axiaWidth, endXY+scaleYOffset, paint2);
						
						float strWidth=paint2.measureText(currentDate);
						canvas.drawText(currentDate, (endXX/(scaleList.size()-1))*i-strWidth, endXY+scaleYOffset+20, paint2);
						
					}
				}
			}
			//Draw the data represent the bar chart			
			paint.setStyle(Paint.Style.FILL);	
			if(barList!=null && barList.size()>0){
				for(int i=0;i<barList.size();i++){
					SleepItem sleepItem=barList.get(i);		//get the data from list
					// Items dated currentDate are shifted right by half the width, so minute 0
					// sits in the centre; other items are shifted left, so minute 720 sits at the
					// left edge. E.g. on a 1440 px axis, 90 minutes on currentDate gives x 810,
					// and 1320 minutes on another date gives 600. currentDate must be set, because
					// equals is called on it.
					if(this.currentDate.equals(StringUtils.dateFormater2.format(sleepItem.getItemDate()))){
						// Sleep value 0 grows to full height and value 1 to half height. With the
						// axis at 400 and progressPercent 50, the tops land at 200 and 300; items
						// with other values are not drawn.
						if(sleepItem.getSleepValue()==0){
							paint.setColor(depthSleepColor);
							canvas.drawRect(new Rect((int)((endXX/24f/60)*sleepItem.getStartMinutes()+endXX/2), (int)((endXY-endXY*progressPercent/100f)),(int)((endXX/24f/60)*sleepItem.getEndMinutes()+endXX/2),(int)endXY), paint);
						}else if(sleepItem.getSleepValue()==1){
							paint.setColor(lightSleepColor);
							canvas.drawRect(new Rect((int)((endXX/24f/60)*sleepItem.getStartMinutes()+endXX/2), (int)(endXY-(endXY/2)*progressPercent/100f),(int)((endXX/24f/60)*sleepItem.getEndMinutes()+endXX/2),(int)endXY), paint);
						}
					}else{
						if(sleepItem.getSleepValue()==0){
							paint.setColor(depthSleepColor);
							canvas.drawRect(new Rect((int)((endXX/24f/60)*sleepItem.getStartMinutes()-endXX/2), (int)((endXY-endXY*progressPercent/100f)),(int)((endXX/24f/60)*sleepItem.getEndMinutes()-endXX/2),(int)endXY), paint);
						}else if(sleepItem.getSleepValue()==1){
							paint.setColor(lightSleepColor);
							canvas.drawRect(new Rect((int)((endXX/24f/60)*sleepItem.getStartMinutes()-endXX/2), (int)(endXY-(endXY/2)*progressPercent/100f),(int)((endXX/24f/60)*sleepItem.getEndMinutes()-endXX/2),(int)endXY), paint);
						}
					}
					
				}
			}
			int startTime2;
			if(startTime>=720 && startTime<=1440){
				startTime2=startTime-720;
			}else{
				startTime2=startTime+720;
			}
			int endTime2;
			if(endTime>=720 && endTime<=1440){
				endTime2=endTime-720;
			}else{
				endTime2=endTime+720;
			}
			paint.setColor(lineColor);
			canvas.drawLine(startTime2*endXX/24f/60, 0, startTime2*endXX/24f/60, (int)endXY, paint);
			canvas.drawLine(endTime2*endXX/24f/60, 0, endTime2*endXX/24f/60, (int)endXY, paint);
		}
	}
	/**
	 * Switches back to drawing bars and redraws.
	 */
	public void start(){
		isShow=false;
		this.invalidate();
	}
	/**
	 * Hides the bars but keeps the axis, labels and markers.
	 */
	public void clear(){
		isShow=true;
		this.invalidate();
	}
	/**
	 * Takes the sizes the parent allows and places the X axis across the full width at the height
	 * minus yOffset, e.g. at 440 for a 500 px view with yOffset 60. Every drawing coordinate comes
	 * from these fields.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mHeight = getDefaultSize(
				getSuggestedMinimumHeight(), heightMeasureSpec);
		int mWidth = getDefaultSize(
				getSuggestedMinimumWidth(), widthMeasureSpec);
		int minD = Math.min(mWidth, mHeight);
		setMeasuredDimension(mWidth, mHeight);
		float radius = (float) ((0.5) * minD);
		int offsetY=mHeight;
		int offsetX=mWidth;
		startXX=0;
		startXY=offsetY-yOffset;
		endXX=offsetX;		//total width
		endXY=offsetY-yOffset;	//total height
		startYX=0;	
		startYY=0;	
		endYX=0;
		endYY=offsetY-yOffset;	//total height
	}
}
