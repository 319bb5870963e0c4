/*
 * Shows a fixed array of category names, with one highlighted row chosen by setPosition and fixed
 * icons on the first three rows.
 */
package com.braremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braremex.touchfitapp.R;

public class FirstCategoryAdapter extends BaseAdapter {
	private String[] mArray;
	/**
	 * The highlighted row starts at 0, so the first row is highlighted until setPosition is
	 * called.
	 */
	private int mPosition;
	private Context mContext;

	public FirstCategoryAdapter(Context context, String[] array) {
		this.mContext = context;
		this.mArray = array;
	}

	@Override
	public int getCount() {
		return mArray.length;
	}

	@Override
	public Object getItem(int position) {
		return mArray[position];
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View contentview, ViewGroup arg2) {
		ViewHolder vh;
		if (contentview == null) {
			vh = new ViewHolder();
			contentview = LayoutInflater.from(mContext).inflate(
					R.layout.item_first_category, null);
			vh.layout = contentview.findViewById(R.id.category_item_layout);
			vh.text = (TextView) contentview.findViewById(R.id.text);
			vh.icon = (ImageView) contentview.findViewById(R.id.icon);
			contentview.setTag(vh);
		} else {
			vh = (ViewHolder) contentview.getTag();
		}
		if (mPosition == position) {
			vh.layout.setBackgroundResource(R.color.category_list_pressed);
		} else {
			vh.layout.setBackgroundResource(R.color.transparent);
		}
		vh.text.setText(mArray[position]);
		// The icon is cleared first so that a recycled row from positions 0 to 2 does not keep its
		// icon at other positions.
		vh.icon.setBackgroundResource(0);
		if (position == 0) {
			vh.icon.setBackgroundResource(R.drawable.kfc);
		}
		if (position == 1) {
			vh.icon.setBackgroundResource(R.drawable.mcd);
		}
		if (position == 2) {
			vh.icon.setBackgroundResource(R.drawable.star);
		}
		return contentview;
	}

	public void setPosition(int position) {
		mPosition = position;
		// The highlight is drawn only in getView, so a redraw is needed for it to move.
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public View layout;
		public ImageView icon;
		public TextView text;
	}

}
