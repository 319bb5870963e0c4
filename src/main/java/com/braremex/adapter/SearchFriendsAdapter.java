/*
 * Shows search results as friend rows with logo, name and gender icon plus an add area, recycling
 * rows through a holder kept in the view tag. The add area of each row stores its position as a
 * tag and shares the adapter as its click listener. onClick turns that position back into the
 * FriendInfo through getItem and hands the item itself to the OnAddLayClickListener.
 */
package com.braremex.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braremex.bean.FriendInfo;
import com.braremex.context.ObandAppLog;
import com.braremex.touchfitapp.R;
import com.braremex.utils.ImageUtils;
import com.braremex.utils.ObandImageLoader;

import java.util.List;

public class SearchFriendsAdapter extends ObandBaseAdapter<FriendInfo>
		implements View.OnClickListener {
	public static final String TAG = SearchFriendsAdapter.class.getSimpleName();

	private OnAddLayClickListener mOnAddLayClickListener;

	public void setOnAddLayClickListener(OnAddLayClickListener l) {
		mOnAddLayClickListener = l;
	}

	public SearchFriendsAdapter(Context context) {
		super(context);
	}

	public SearchFriendsAdapter(Context context, List<FriendInfo> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendInfo info = mItems.get(position);
		SearchFriendsHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.searchfriendslist_item, null);
			holder = new SearchFriendsHolder();
			holder.logoImg = (ImageView) convertView
					.findViewById(R.id.searchfriendslist_item_logoimg);
			holder.nickTxt = (TextView) convertView
					.findViewById(R.id.searchfriendslist_itemnicktxt);
			holder.genderImg = (ImageView) convertView
					.findViewById(R.id.searchfriendslist_itemgenderimg);
			holder.addLay = (LinearLayout) convertView
					.findViewById(R.id.searchfriendslist_addlay);
			convertView.setTag(holder);
		} else {
			holder = (SearchFriendsHolder) convertView.getTag();
		}
		String logoUrl = "";
		// An empty logo leaves the URL empty; otherwise the trimmed name is combined with the user
		// id, and the cast needs mContext to be an Activity.
		if (!TextUtils.isEmpty(info.getFriendLogo())) {
			logoUrl = ImageUtils.getUserLogoImgUrl((Activity) mContext,
					info.getUserId(), info.getFriendLogo().trim(), 0);
		}
		ObandAppLog.e(TAG, "logoUrl=====" + logoUrl);
		ObandImageLoader.displayImage(logoUrl, holder.logoImg,
				ObandImageLoader.getUserLogoOptions());
		holder.nickTxt.setText(info.getFriendName());
		// "1" selects the male icon; any other value, null included, selects the female icon.
		if ("1".equals(info.getFriendSex())) {
			holder.genderImg.setImageResource(R.drawable.mensmallicon);
		} else {
			holder.genderImg.setImageResource(R.drawable.womensmallicon);
		}

		// Reset on each bind so a recycled row reports its current position rather than the one it
		// had before.
		holder.addLay.setTag(position);
		holder.addLay.setOnClickListener(this);

		return convertView;
	}

	public static class SearchFriendsHolder {
		public ImageView logoImg;
		public TextView nickTxt;
		public ImageView genderImg;
		public LinearLayout addLay;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchfriendslist_addlay:
			// The callback gets the item rather than its index, so the receiver need not reach
			// back into the list.
			mOnAddLayClickListener.onAddLayClick(getItem((Integer) v.getTag()));
			break;
		default:
			break;
		}
	}

	/**
	 * Set through setOnAddLayClickListener before any add area is tapped.
	 */
	public interface OnAddLayClickListener {
		void onAddLayClick(FriendInfo info);
	}
}
