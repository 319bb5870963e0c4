/*
 * Lists Food entries by name in a plain BaseAdapter that keeps its own list reference and Context.
 * The list can be swapped wholesale with changeDataSource, which notifies the attached view so its
 * rows are rebuilt from the new entries.
 */
package com.braremex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braremex.touchfitapp.CategoryActivity.Food;
import com.braremex.touchfitapp.R;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class SecondCategoryAdapter extends BaseAdapter {

	private List<Food> list;
	private Context mContext;

	public SecondCategoryAdapter(Context mContext, List<Food> list) {
		super();
		this.mContext = mContext;
		this.list = list;

	}

	/**
	 * Holds the row's text and icon views so recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		public TextView text;
		public ImageView icon;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View contentview, ViewGroup arg2) {
		ViewHolder vh;
		if (contentview == null) {
			vh = new ViewHolder();

			contentview = LayoutInflater.from(mContext).inflate(
					R.layout.item_second_category, null);
			vh.text = (TextView) contentview.findViewById(R.id.text);
			vh.icon = (ImageView) contentview.findViewById(R.id.icon_mark);

			contentview.setTag(vh);
		} else {
			vh = (ViewHolder) contentview.getTag();
		}

		// Only the food's name is bound to the row.
		Food food = list.get(position);
		vh.text.setText(food.getName());
		
		return contentview;
	}

	public void changeDataSource(List<Food> list) {
		// The reference is assigned, not copied, so later edits to the passed list show up on the
		// next redraw.
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

}
