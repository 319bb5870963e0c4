/*
 * Binds sport reminder entries to rows with a time range, an on/off sliding button and a spacing
 * value, recycling rows through a holder kept in the view tag. The adapter listens to both the
 * sliding buttons and the spacing labels and forwards these events to two separately registered
 * listeners, both of which must be set before the user interacts with a row. The spacing callback
 * receives the tapped view, whose tag holds the row position, while the toggle callback receives
 * only the new checked state.
 */
package com.braremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braremex.bean.SportRemindItem;
import com.braremex.touchfitapp.R;
import com.braremex.utils.StringUtils;
import com.braremex.widget.SlidingButton;

import java.util.List;

public class SportRemindItemAdapter extends ObandBaseAdapter<SportRemindItem>
		implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Told when a row's sliding button changes state.
	 */
	private OnSlidingButtonCheckedListener mOnSlidingButtonCheckedListener;
	/**
	 * Told when a row's spacing label is tapped.
	 */
	private onSpacingButtonClickListener mOnSpacingButtonClickListener;

	public void setOnSlidingButtonCheckedListener(OnSlidingButtonCheckedListener l) {
		mOnSlidingButtonCheckedListener = l;
	}

	public void setOnSpacingButtonClickListener(onSpacingButtonClickListener l) {
		mOnSpacingButtonClickListener = l;
	}

	public SportRemindItemAdapter(Context context) {
		super(context);
	}

	public SportRemindItemAdapter(Context context, List<SportRemindItem> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SportRemindItem item = mItems.get(position);
		SportRemindHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.sportremindlist_item, null);
			holder = new SportRemindHolder();
			holder.timeTxt = (TextView) convertView
					.findViewById(R.id.sportremindlist_itemtimetxt);
			holder.slidingBtn = (SlidingButton) convertView
					.findViewById(R.id.sportremindlist_itemslidingbtn);
			holder.spacingTxt = (TextView) convertView
					.findViewById(R.id.sportremindlist_itemspacingtxt);
			holder.spacingTwoTxt = (TextView) convertView
					.findViewById(R.id.sportremindlist_itemspacingtwotxt);
			holder.spacingLay = (LinearLayout) convertView
					.findViewById(R.id.sportremindlist_spacinglay);
			convertView.setTag(holder);
		} else {
			holder = (SportRemindHolder) convertView.getTag();
		}
		// The button's five drawables are applied on every bind, whether the row is new or
		// recycled.
		holder.slidingBtn.setImageResource(R.drawable.btn_bottom,
				R.drawable.btn_frame, R.drawable.btn_mask, R.drawable.btn_unpressed,
				R.drawable.btn_pressed);
		// Position tags are rewritten on each bind so a recycled row reports the item it now
		// shows.
		holder.spacingTxt.setTag(position);
		holder.spacingTxt.setOnClickListener(this);
		holder.slidingBtn.setTag(position);
		// Detached before setChecked below so that restoring the saved state on a recycled row is
		// not delivered to the listener as a user toggle; it is reattached at the end of the bind.
		holder.slidingBtn.setOnCheckedChangeListener(null);
		holder.timeTxt.setTag(position);
		// The start and end hour and minute are formatted into one text by StringUtils.formatTime.
		holder.timeTxt.setText(StringUtils.formatTime(item.getStartHour(),
				item.getStartMin(), item.getEndHour(), item.getEndMin()));
		holder.spacingTxt.setText(item.getSpacing() + "");
		// An isOpen of 0 shows the button checked and any other value shows it unchecked; the
		// colours applied are the same in both branches.
		if (item.getIsOpen() == 0) {
			holder.spacingLay.setBackgroundColor(mContext.getResources().getColor(
					R.color.requestdiffusionbg));
			holder.spacingTwoTxt.setTextColor(mContext.getResources().getColor(
					R.color.sportremindlist_itemspacingtxtcolor));
			holder.slidingBtn.setChecked(true);
		} else {
			holder.spacingLay.setBackgroundColor(mContext.getResources().getColor(
					R.color.requestdiffusionbg));
			holder.spacingTwoTxt.setTextColor(mContext.getResources().getColor(
					R.color.sportremindlist_itemspacingtxtcolor));
			holder.slidingBtn.setChecked(false);
		}
		holder.slidingBtn.setOnCheckedChangeListener(this);
		return convertView;
	}

	public static class SportRemindHolder {
		public TextView timeTxt;
		public SlidingButton slidingBtn;
		public TextView spacingTxt;
		public LinearLayout spacingLay;
		public TextView spacingTwoTxt;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.sportremindlist_itemslidingbtn:
			// Only the checked state is passed on; the position kept in the button's tag is not
			// forwarded.
			mOnSlidingButtonCheckedListener.onSlidingChecked(isChecked);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sportremindlist_itemspacingtxt:
			// The whole view is passed so the receiver can read the row from its tag, e.g.
			// (Integer) v.getTag().
			mOnSpacingButtonClickListener.onSpacingButtonClick(v);
			break;
		default:
			break;
		}
	}

	public interface onSpacingButtonClickListener {
		void onSpacingButtonClick(View v);
	}

	public interface OnSlidingButtonCheckedListener {
		void onSlidingChecked(boolean b);
	}
}
