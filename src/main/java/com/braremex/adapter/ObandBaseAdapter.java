package com.braremex.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the app's list adapters over a list of T. The list given to the constructor is used
 * as it is (not copied); every change made through the adapter tells the list view.
 */
public abstract class ObandBaseAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mItems;

	public ObandBaseAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	public ObandBaseAdapter(Context context, List<T> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public T getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void add(T item) {
		mItems.add(item);
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends T> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}

	public void remove(T item) {
		mItems.remove(item);
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}
}
