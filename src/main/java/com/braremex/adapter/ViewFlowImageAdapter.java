/*
 * Supplies the pages of a guide flow, one per drawable in images, each page using that drawable as
 * its background. The adapter listens to the page buttons and forwards taps to two listeners. The
 * right button is wired on every page, while the bottom button is visible and wired only on the
 * final page. Both listeners must be registered before the matching button can be tapped.
 */
package com.braremex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.braremex.touchfitapp.R;

public class ViewFlowImageAdapter extends BaseAdapter implements View.OnClickListener {
	public static final String TAG = "ViewFlowImageAdapter";
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Its length fixes the page count: with two drawables the pages are positions 0 and 1.
	 */
	private int[] images = {R.drawable.one_bg, R.drawable.two_bg};
	private OnGuideBottomBtnClickListener bottomListener;
	private OnGuideRightBtnClickListener rightListener;

	public void setOnGuideBottomBtnClickListener(OnGuideBottomBtnClickListener l) {
		bottomListener = l;
	}

	public void setOnGuideRightBtnClickListener(OnGuideRightBtnClickListener l) {
		rightListener = l;
	}

	public ViewFlowImageAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is just the boxed position; no other data stands behind a page.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewFlowItemViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the layout parameters of the
			// page's root element.
			convertView = mInflater.inflate(R.layout.guideitem, parent, false);
			viewHolder = new ViewFlowItemViewHolder();
			viewHolder.guideBottombtn = (Button) convertView
					.findViewById(R.id.guideitembottombtn);
			viewHolder.guidelay = (RelativeLayout) convertView
					.findViewById(R.id.guideitemlay);
			viewHolder.guideRightBtn = (Button) convertView
					.findViewById(R.id.guideitemrightbtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewFlowItemViewHolder) convertView.getTag();
		}
		// Only the last guide page shows the bottom button
		if (position != images.length - 1) {
			// With two images, position 0 hides the button and position 1 shows it; a recycled
			// last page keeps its listener, but the button stays hidden.
			viewHolder.guideBottombtn.setVisibility(View.GONE);
		} else {
			viewHolder.guideBottombtn.setVisibility(View.VISIBLE);
			viewHolder.guideBottombtn.setOnClickListener(this);
		}
		// Set on every page at every bind, so any page's right button reaches rightListener.
		viewHolder.guideRightBtn.setOnClickListener(this);
		// The position must stay below images.length, or the array access throws.
		viewHolder.guidelay.setBackgroundResource(images[position]);
		return convertView;
	}

	static class ViewFlowItemViewHolder {
		public RelativeLayout guidelay;
		public Button guideBottombtn;
		public Button guideRightBtn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guideitembottombtn:
			bottomListener.onGuideBottomBtnClick();
			break;
		case R.id.guideitemrightbtn:
			rightListener.onGuideRightBtnClick();
			break;
		default:
			break;
		}
	}

	public interface OnGuideBottomBtnClickListener {
		void onGuideBottomBtnClick();
	}

	public interface OnGuideRightBtnClickListener {
		void onGuideRightBtnClick();
	}
}
