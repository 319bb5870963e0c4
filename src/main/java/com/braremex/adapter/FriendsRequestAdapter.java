/*
 * Renders pending friend requests as rows with logo, name, gender icon and three action labels,
 * recycling row views through a holder kept in the view tag. The adapter itself is the click
 * listener for every action label; each label carries its row position in its tag, and onClick
 * maps the label's id to the matching callback on the registered OnFriendRequestListener. A
 * listener has to be set before any label is tapped, since onClick calls it directly.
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

import com.braremex.bean.FriendRequest;
import com.braremex.context.ObandAppLog;
import com.braremex.touchfitapp.R;
import com.braremex.utils.ImageUtils;
import com.braremex.utils.ObandImageLoader;

import java.util.List;

public class FriendsRequestAdapter extends ObandBaseAdapter<FriendRequest>
		implements View.OnClickListener {
	public static final String TAG = FriendsRequestAdapter.class.getSimpleName();
	/**
	 * Receives accept, ignore and refuse taps; it is set through setOnFriendRequestListener.
	 */
	private OnFriendRequestListener mOnFriendRequestListener;

	public void setOnFriendRequestListener(OnFriendRequestListener l) {
		mOnFriendRequestListener = l;
	}

	public FriendsRequestAdapter(Context context) {
		super(context);
	}

	public FriendsRequestAdapter(Context context, List<FriendRequest> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendRequest info = mItems.get(position);
		FriendsRequestHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.friendsrequestlist_item, null);
			holder = new FriendsRequestHolder();
			holder.logoImg = (ImageView) convertView
					.findViewById(R.id.friendsrequstlist_item_logoimg);
			holder.nickTxt = (TextView) convertView
					.findViewById(R.id.friendsrequestlist_itemnicktxt);
			holder.genderImg = (ImageView) convertView
					.findViewById(R.id.friendsrequestlist_itemgenderimg);
			holder.acceptTxt = (TextView) convertView
					.findViewById(R.id.friendsrequestlist_accepttxt);
			holder.ignoreTxt = (TextView) convertView
					.findViewById(R.id.friendsrequestlist_ignoretxt);
			holder.refuseTxt = (TextView) convertView
					.findViewById(R.id.friendsrequestlist_refusetxt);
			convertView.setTag(holder);
		} else {
			holder = (FriendsRequestHolder) convertView.getTag();
		}
		String logoUrl = "";
		// Only a non-empty logo name becomes a URL; it is trimmed first, and mContext must be an
		// Activity for the cast.
		if (!TextUtils.isEmpty(info.getLogo())) {
			logoUrl = ImageUtils.getUserLogoImgUrl((Activity) mContext,
					info.getUserId(), info.getLogo().trim(), 0);
		}
		ObandAppLog.e(TAG, "logoUrl=====" + logoUrl);
		ObandImageLoader.displayImage(logoUrl, holder.logoImg,
				ObandImageLoader.getUserLogoOptions());
		holder.nickTxt.setText(info.getName());
		// The string "1" picks the male icon; anything else, including null, gives the female
		// icon.
		if ("1".equals(info.getSex())) {
			holder.genderImg.setImageResource(R.drawable.mensmallicon);
		} else {
			holder.genderImg.setImageResource(R.drawable.womensmallicon);
		}
		// Positions are rewritten on every bind because a recycled row's labels still hold the
		// position of the row they showed before.
		holder.acceptTxt.setTag(position);
		holder.ignoreTxt.setTag(position);
		holder.refuseTxt.setTag(position);
		// Registering the adapter again on each bind only replaces the listener with the same
		// object.
		holder.acceptTxt.setOnClickListener(this);
		holder.ignoreTxt.setOnClickListener(this);
		holder.refuseTxt.setOnClickListener(this);
		return convertView;
	}

	public static class FriendsRequestHolder {
		public ImageView logoImg;
		public TextView nickTxt;
		public ImageView genderImg;
		public TextView acceptTxt;
		public TextView ignoreTxt;
		public TextView refuseTxt;
	}

	@Override
	public void onClick(View v) {
		// The view id tells which of the three labels was tapped, and the tag then gives the row,
		// which the listener can use to look up the FriendRequest.
		switch (v.getId()) {
		case R.id.friendsrequestlist_accepttxt:
			mOnFriendRequestListener.onAcceptClick((Integer) v.getTag());
			break;
		case R.id.friendsrequestlist_ignoretxt:
			mOnFriendRequestListener.onIgnoreClick((Integer) v.getTag());
			break;
		case R.id.friendsrequestlist_refusetxt:
			mOnFriendRequestListener.onRefuseClick((Integer) v.getTag());
			break;
		default:
			break;
		}
	}

	/**
	 * Callbacks receive the row position, not the request object.
	 */
	public interface OnFriendRequestListener {
		void onAcceptClick(int position);

		void onIgnoreClick(int position);

		void onRefuseClick(int position);
	}

}
