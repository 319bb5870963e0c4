/*
 * Fills a calendar grid: each cell is a day button built from an encoded string, with up to three
 * dot images showing whether the matching statistics entry has sport, sleep or diet values. Cell
 * strings and statistics are separate lists matched by index. A click on a day button passes that
 * cell's statistics, or null, to the registered click listener.
 */
package com.braremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.braremex.bean.DataStatistical;
import com.braremex.touchfitapp.R;

import java.util.ArrayList;
import java.util.List;

public class CalendarCellAdapter extends BaseAdapter {
	private static final String TAG = "GridCellAdapter";
	private OnCalendarCellClickListener mOnCalendarCellClickListener;
	/**
	 * The adapter holds its own copy of the cell strings; a null or empty argument leaves the grid
	 * with zero cells.
	 */
	private final List<String> list = new ArrayList<String>();
	private final Context mContext;
	/**
	 * Read by position alongside list and only when both have the same size.
	 */
	private List<DataStatistical> dataStatisticalItems;

	public CalendarCellAdapter(Context context, List<String> listItems,
			List<DataStatistical> dataitems) {
		mContext = context;
		if (listItems != null && listItems.size() > 0) {
			list.clear();
			list.addAll(listItems);
		}
		this.dataStatisticalItems = dataitems;
	}

	public void setOnCalendarCellClickListener(
			OnCalendarCellClickListener onCalendarCellClickListener) {
		this.mOnCalendarCellClickListener = onCalendarCellClickListener;
	}

	@Override
	public String getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View oldview, ViewGroup parent) {
		DataStatistical dataitem=null;
		// With 42 cells and 42 statistics, cell pos uses statistics pos; with 41 statistics, no
		// cell gets any data and all dots are hidden.
		if (dataStatisticalItems != null && dataStatisticalItems.size() > 0&&dataStatisticalItems.size()==list.size()) {
			dataitem=dataStatisticalItems.get(pos);
		}
		CalendarHolder holder = null;
		if (oldview == null) {
			oldview = LayoutInflater.from(mContext).inflate(
					R.layout.screen_gridcell, null);
			holder = new CalendarHolder();
			holder.gridcell = (Button) oldview
					.findViewById(R.id.calendar_day_gridcell);
			holder.gridCellImg = (ImageView) oldview
					.findViewById(R.id.calenar_daybg_img);
			holder.sportPointImg=(ImageView)oldview.findViewById(R.id.calendar_sportpointimg);
			holder.sleepPointImg=(ImageView)oldview.findViewById(R.id.calendar_sleeppointimg);
			holder.dietPointImg=(ImageView)oldview.findViewById(R.id.calendar_dietpointimg);
			oldview.setTag(holder);
		} else {
			holder = (CalendarHolder) oldview.getTag();
		}
		
		final DataStatistical statistical=dataitem;
		// The click listener is reset on every bind, so a recycled button reports the data of the
		// cell it currently shows. The cell click listener must be set before a click, and the
		// statistics passed may be null.
		holder.gridcell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnCalendarCellClickListener.onCalendarCellClick(v, statistical);
			}
		});
		
		if(statistical!=null){
			// A dot is shown only for a count above zero; zero or negative hides it.
			if(statistical.getSport()>0){
				holder.sportPointImg.setVisibility(View.VISIBLE);
			}else{
				holder.sportPointImg.setVisibility(View.GONE);
			}
		    if(statistical.getSleep()>0){
		    	holder.sleepPointImg.setVisibility(View.VISIBLE);
			}else{
				holder.sleepPointImg.setVisibility(View.GONE);
			}
		    if(statistical.getDiet()>0){
		    	holder.dietPointImg.setVisibility(View.VISIBLE);
		    }else{
		    	holder.dietPointImg.setVisibility(View.GONE);
		    }
		}else{
			holder.sportPointImg.setVisibility(View.GONE);
			holder.sleepPointImg.setVisibility(View.GONE);
			holder.dietPointImg.setVisibility(View.GONE);
		}
		
		// item format: day-COLOR-month-year
		String[] day_color = list.get(pos).split("-");
		// The item must have at least four dash-separated fields, or indexing throws. For example
		// "d-WHITE-m-y" shows d and tags the button "y-m-d".
		String theday = day_color[0];
		String themonth = day_color[2];
		String theyear = day_color[3];
		holder.gridcell.setText(theday);
		holder.gridcell.setTag(theyear + "-" + themonth + "-" + theday);
		// GREY and WHITE use the unselected and selected text colours with no background image,
		// and BLUE uses white text over the image. Any other colour keeps the recycled view's
		// colour and image state.
		if (day_color[1].equals("GREY")) {
			holder.gridcell.setTextColor(mContext.getResources().getColor(
					R.color.customcalendarunselectcolor));
			holder.gridCellImg.setVisibility(View.GONE);
		}
		if (day_color[1].equals("WHITE")) {
			holder.gridcell.setTextColor(mContext.getResources().getColor(
					R.color.customcalendarselectcolor));
			holder.gridCellImg.setVisibility(View.GONE);
		}
		if (day_color[1].equals("BLUE")) {
			holder.gridcell.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.gridCellImg.setVisibility(View.VISIBLE);
		}
		return oldview;
	}

	public class CalendarHolder {
		public Button gridcell;
		public ImageView gridCellImg;
		public ImageView dietPointImg;
		public ImageView sportPointImg;
		public ImageView sleepPointImg;
	}

	public interface OnCalendarCellClickListener {
		void onCalendarCellClick(View v,DataStatistical dataStatistical);
	}

}
