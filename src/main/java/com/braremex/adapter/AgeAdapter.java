/*
 * Shows a list of strings, one per row: a row view is inflated once with a cached TextView holder
 * in its tag, and on reuse only its text is replaced.
 */
package com.braremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braremex.touchfitapp.R;

import java.util.List;

public class AgeAdapter extends ObandBaseAdapter<String> {

	public AgeAdapter(Context context) {
		super(context);
	}

	public AgeAdapter(Context context, List<String> listItems) {
		super(context, listItems);
	}

	@Override
	public View getView(int pos, View oldview, ViewGroup parent) {

		final String curValue = mItems.get(pos);
		AgeHolder holder;
		// A null view means no row is available to recycle; otherwise the tag set on first
		// inflation is read back as an AgeHolder.
		if (oldview == null) {

			oldview = LayoutInflater.from(mContext).inflate(R.layout.agepopuviewlistitem,
					null);
			holder = new AgeHolder();
			holder.ageTxt = (TextView) oldview.findViewById(R.id.agepopulistitemtxt);
			oldview.setTag(holder);
		} else {
			holder = (AgeHolder) oldview.getTag();
		}
		holder.ageTxt.setText(curValue);

		return oldview;
	}

	public class AgeHolder {
		public TextView ageTxt;
	}

}
