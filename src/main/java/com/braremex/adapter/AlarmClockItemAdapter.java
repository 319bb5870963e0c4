/*
 * Shows alarm rows, each with a time, an on/off sliding switch and a strip of repeat-day labels,
 * and forwards user toggles of any switch to one registered listener. getView stores the row
 * position in the switch's tag, and the adapter itself, as the switches' change listener, sends
 * that position back out with the new checked state. Each bind rebuilds the day strip from the
 * item's comma-separated repeat string.
 */
package com.braremex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braremex.bean.AlarmClockItem;
import com.braremex.touchfitapp.R;
import com.braremex.utils.StringUtils;
import com.braremex.widget.SlidingButton;

import java.util.Arrays;
import java.util.List;

public class AlarmClockItemAdapter extends ObandBaseAdapter<AlarmClockItem> implements
		CompoundButton.OnCheckedChangeListener{
	/**
	 * Must be set before any switch can be toggled, because onCheckedChanged calls it directly.
	 */
	private OnAlarmSlidingButtonCheckedListener mOnSlidingButtonCheckedListener;
	
	public void setOnSlidingButtonCheckedListener(OnAlarmSlidingButtonCheckedListener mOnalarmslidingbuttoncheckedlistener){
		this.mOnSlidingButtonCheckedListener=mOnalarmslidingbuttoncheckedlistener;
	}
	
	public AlarmClockItemAdapter(Context context) {
		super(context);
	}
	public AlarmClockItemAdapter(Context context,List<AlarmClockItem> listItems){
		super(context,listItems);
	}


	@Override
	public View getView(int pos, View oldview, ViewGroup parent) {

		final AlarmClockItem curItem = mItems.get(pos);
		AlarmClockHolder holder;
		if (oldview == null) {

			oldview = LayoutInflater.from(mContext).inflate(
					R.layout.alarmclocklist_item, null);
			holder = new AlarmClockHolder();

			holder.timeTxt = (TextView) oldview.findViewById(R.id.alarmclocklist_itemtimetxt);
			holder.slidingBtn=(SlidingButton)oldview.findViewById(R.id.alarmclocklist_itemslidingbtn);
			holder.lin = (LinearLayout) oldview.findViewById(R.id.alarm_lin);
			oldview.setTag(holder);
		} else {
			holder = (AlarmClockHolder) oldview.getTag();

		}
		holder.slidingBtn.setImageResource(R.drawable.btn_bottom, R.drawable.btn_frame, R.drawable.btn_mask, R.drawable.btn_unpressed, R.drawable.btn_pressed);
		// The position tag is the only link from a switch back to its item; onCheckedChanged
		// passes it on unchanged.
		holder.slidingBtn.setTag(pos);
		// The listener is removed before setChecked, so restoring a recycled switch's state is not
		// reported as a user toggle; it is attached again after the state is set.
		holder.slidingBtn.setOnCheckedChangeListener(null);
		holder.timeTxt.setTag(pos);
		holder.timeTxt.setText(StringUtils.formatTime(
				curItem.getHour(), curItem.getMin()));
		// An isOpen value of 0 shows the switch as checked; any other value shows it unchecked.
		if (curItem.getIsOpen() == 0) {
			holder.slidingBtn.setChecked(true);
		}else{
			holder.slidingBtn.setChecked(false);
		}
		holder.slidingBtn.setOnCheckedChangeListener(this);
		
		
		
		String rapStr= curItem.getRepeat();
		// A recycled row still holds the previous item's day labels, so they are cleared before
		// new ones are added.
		holder.lin.removeAllViews();
		if (!TextUtils.isEmpty(rapStr)) {
			String[]rapArray=rapStr.split(",");
			// The sort is by string, which matches numeric order for the single digits 1 to 7; for
			// example "7,1,3" becomes 1, 3, 7 and shows Monday, Wednesday, Sunday.
			Arrays.sort(rapArray);
			for (int i = 0; rapArray!=null&& i < rapArray.length; i++) {
				String day = rapArray[i];
				if (!TextUtils.isEmpty(day)) {
					// A token that is not an integer makes parseInt throw NumberFormatException.
					int tempnum = Integer.parseInt(day);
					TextView daytxt = new TextView(mContext);
					daytxt.setTextSize(2.1311654E09F);
					// 1 = Monday ... 7 = Sunday
					switch (tempnum) {
					case 1:
						daytxt = new TextView(mContext);
						daytxt.setText(R.string.mondaytxt);
						holder.lin.addView(daytxt);
						break;
					case 2:
						daytxt = new TextView(mContext);
						daytxt.setText(R.string.tuesdaytxt);
						holder.lin.addView(daytxt);
						break;
					case 3:
						daytxt = new TextView(mContext);
						daytxt.setText(R.string.wednesdaytxt);
						holder.lin.addView(daytxt);
						break;
					case 4:
						daytxt = new TextView(mContext);
						daytxt.setText(R.string.thursdaytxt);
						holder.lin.addView(daytxt);
						break;
					case 5:
						daytxt = new TextView(mContext);
						daytxt.setText(R.string.fridaytxt);
						holder.lin.addView(daytxt);
						break;
					case 6:
						daytxt = new TextView(mContext);
						daytxt.setText(R.string.saturdaytxt);
						holder.lin.addView(daytxt);
						break;
					case 7:
						daytxt = new TextView(mContext);
						daytxt.setText(R.string.sundaytxt);
						holder.lin.addView(daytxt);
						break;
					}
					// Each day label is 100 px wide with 10 px margins on either side.
					LinearLayout.LayoutParams tparams = new LinearLayout.LayoutParams(
							100, LinearLayout.LayoutParams.WRAP_CONTENT);
					tparams.setMargins(10, 0, 10, 0);
					daytxt.setLayoutParams(tparams);
				}

			}

		}
		

		return oldview;
	}

	public static class AlarmClockHolder {
		public TextView timeTxt;
		public SlidingButton slidingBtn;
		public LinearLayout lin;
	}
	

	public interface OnAlarmSlidingButtonCheckedListener {
		/**
		 * pos is the tag of the toggled switch, which is the Integer row position set in getView.
		 */
		void onSlidingChecked(Object pos, boolean isChecked);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the switch id is routed; changes from any other compound button are ignored.
		switch (buttonView.getId()) {
		case R.id.alarmclocklist_itemslidingbtn:
			mOnSlidingButtonCheckedListener.onSlidingChecked(
					buttonView.getTag(), isChecked);
			break;
		}
		
	}

}
