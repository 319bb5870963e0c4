/*
 * Builds each row of a friend ranking list from FriendInfo items held by the base adapter, reusing
 * recycled row views through a FriendsHolder kept as the view tag. Each bind loads the friend's
 * logo through the shared image loader, shows the nickname and a gender icon, picks a medal or a
 * number for the rank from the row position, and adds a unit string to the step total. Because the
 * rank comes only from the position, the order of the list decides the ranking shown.
 */
package com.braremex.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braremex.bean.FriendInfo;
import com.braremex.context.ObandAppLog;
import com.braremex.touchfitapp.R;
import com.braremex.utils.ImageUtils;
import com.braremex.utils.ObandImageLoader;

import java.util.List;

public class FriendsAdapter extends ObandBaseAdapter<FriendInfo> {
	public static final String TAG = FriendsAdapter.class.getSimpleName();

	public FriendsAdapter(Context context) {
		super(context);
	}

	public FriendsAdapter(Context context, List<FriendInfo> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// mItems and mContext come from ObandBaseAdapter, and the position indexes straight into
		// that list.
		FriendInfo info = mItems.get(position);
		FriendsHolder holder = null;
		if (null == convertView) {
			// Inflating with a null parent means the layout parameters declared on the row's root
			// element are not applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.friendslist_item, null);
			holder = new FriendsHolder();
			holder.logoImg = (ImageView) convertView
					.findViewById(R.id.friendslist_item_logoimg);
			holder.nickTxt = (TextView) convertView
					.findViewById(R.id.friendslist_itemnicktxt);
			holder.genderImg = (ImageView) convertView
					.findViewById(R.id.friendslist_itemgenderimg);
			holder.rankImg = (ImageView) convertView
					.findViewById(R.id.friendslist_rankimg);
			holder.rankTxt = (TextView) convertView
					.findViewById(R.id.friendslist_ranktxt);
			holder.stepCountTxt = (TextView) convertView
					.findViewById(R.id.friendslist_stepcounttxt);
			// Keeping the holder on the view lets a recycled row skip the findViewById lookups in
			// the else branch.
			convertView.setTag(holder);
		} else {
			holder = (FriendsHolder) convertView.getTag();
		}
		String logoUrl = "";
		// Only a non-empty logo name is turned into a URL; it is trimmed first, and the cast
		// requires mContext to be an Activity.
		if (!TextUtils.isEmpty(info.getFriendLogo())) {
			logoUrl = ImageUtils.getUserLogoImgUrl((Activity) mContext,
					info.getUserId(), info.getFriendLogo().trim(), 0);
		}
		ObandImageLoader.displayImage(logoUrl, holder.logoImg,
				ObandImageLoader.getUserLogoOptions());
		ObandAppLog.e(TAG, "logoUrl=====" + logoUrl);
		holder.nickTxt.setText(info.getFriendName());
		// Only the exact string "1" selects the male icon, and any other value, including null,
		// gives the female icon; calling equals on the literal avoids a null dereference.
		if ("1".equals(info.getFriendSex())) {
			holder.genderImg.setImageResource(R.drawable.mensmallicon);
		} else {
			holder.genderImg.setImageResource(R.drawable.womensmallicon);
		}
		// The first three ranks show a medal icon, the rest show the rank number
		if (position == 0) {
			holder.rankImg.setImageResource(R.drawable.firsticon);
			holder.rankTxt.setVisibility(View.GONE);
			holder.rankImg.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			holder.rankImg.setImageResource(R.drawable.secondicon);
			holder.rankTxt.setVisibility(View.GONE);
			holder.rankImg.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			holder.rankImg.setImageResource(R.drawable.thirdicon);
			holder.rankTxt.setVisibility(View.GONE);
			holder.rankImg.setVisibility(View.VISIBLE);
		} else {
			// Ranks are one-based, so position 3 shows "4"; concatenating with an empty string
			// turns the sum into text.
			holder.rankTxt.setText(position + 1 + "");
			holder.rankTxt.setVisibility(View.VISIBLE);
			holder.rankImg.setVisibility(View.GONE);
		}

		// A missing or empty total shows "0"; a total of "1200" shows "1200" followed by the
		// steptxt string.
		holder.stepCountTxt.setText((TextUtils.isEmpty(info.getTotalStep()) ? "0"
				: info.getTotalStep())
				+ mContext.getResources().getString(R.string.steptxt));

		return convertView;
	}

	/**
	 * Caches the six child views of one row.
	 */
	public static class FriendsHolder {
		public ImageView logoImg;
		public TextView nickTxt;
		public ImageView genderImg;
		public ImageView rankImg;
		public TextView rankTxt;
		public TextView stepCountTxt;
	}
}
