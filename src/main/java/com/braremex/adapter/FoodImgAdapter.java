/*
 * Shows food entries as fixed-size square images, each with a label that combines the food name
 * and its calorie value. An image address is built from the current user id and the entry's image
 * name, then passed to the shared image loader.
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

import com.braremex.bean.CaloriesDetail;
import com.braremex.touchfitapp.R;
import com.braremex.utils.BasePhone;
import com.braremex.utils.ImageUtils;
import com.braremex.utils.ObandImageLoader;
import com.braremex.utils.SharedPreferenceUtils;

import java.util.List;

public class FoodImgAdapter extends ObandBaseAdapter<CaloriesDetail> {
	/**
	 * Built only by the list constructor.
	 */
	private LinearLayout.LayoutParams params;
	public FoodImgAdapter(Context context) {
		super(context);
	}
	public FoodImgAdapter(Context context, List<CaloriesDetail> listItems) {
		super(context, listItems);
		int width=BasePhone.getScreenWidth(mContext);
		// The square side is a third of the screen width less 30 px; a width of 1080 gives 350 px.
		int h=(width-30)/3;
		params=new LinearLayout.LayoutParams(h, h);
		
	}

	@Override
	public View getView(int pos, View oldview, ViewGroup parent) {
        
		final CaloriesDetail curValue = mItems.get(pos);
		CalorieItemHolder holder;
		if (oldview == null) {
			oldview = LayoutInflater.from(mContext).inflate(
					R.layout.caloriedetailitem, null);
			holder = new CalorieItemHolder();
			holder.calorieTxt = (TextView) oldview
					.findViewById(R.id.calorieitem_txt);
			holder.foodImg=(ImageView)oldview.findViewById(R.id.calorieitem_img);
			oldview.setTag(holder);
		} else {
			holder = (CalorieItemHolder) oldview.getTag();
		}
		// The ImageUtils calls cast the context, so the adapter needs an Activity as its context.
		ImageUtils.getFoodImageSize((Activity)mContext, 0);
		holder.foodImg.setLayoutParams(params);
		if(!TextUtils.isEmpty(curValue.getFoodImg())){
			// The user id is read from shared preferences on every bind of a row that has an
			// image.
			String userId=SharedPreferenceUtils.getValueByKey(mContext, "currentuserid");
			String foodImgUrl=ImageUtils.getFoodImgUrl((Activity)mContext,userId ,curValue.getFoodImg().trim(), 0);
			ObandImageLoader.displayImage(foodImgUrl, holder.foodImg, ObandImageLoader.getImageOptions());
		} else {
			// Rows without an image name still go through the loader, with a null address.
			ObandImageLoader.displayImage(null, holder.foodImg, ObandImageLoader.getImageOptions());
		}
		
		// This builds a label of the form name(calorie unit); a null name is shown as the text
		// "null".
		holder.calorieTxt.setText(new StringBuilder(String.valueOf(curValue.getFoodName())).append("(")
				.append(curValue.getCalorie()).append(mContext.getResources().getString(R.string.calorietxt))
				.append(")").toString());

		return oldview;
	}

	public static class CalorieItemHolder {
		public TextView calorieTxt;
		public ImageView foodImg;
	}

}
