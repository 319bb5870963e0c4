/*
 * Vertical title bar whose first child is the inflated basetitleview layout, with a back view, a
 * centred title and two right-side text buttons. Setters change the text, visibility, font and
 * background of those views. Attaching a click listener or setting the right text also makes the
 * matching view visible. Views passed to addVerticalView stack beneath the bar.
 */
package com.braremex.base;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braremex.touchfitapp.R;

/**
 * 
 * <p>
 * 类名称 ：TitleView的选项卡的控制
 * </p>
 */
public class BaseTitleView extends LinearLayout {
	// 以下为按钮
	private TextView mRightButton;
	private TextView mRightDietBtn;
	private TextView mCentreTitleText;
	private View mLeftBack;
	/**标题栏布局加载实例**/
	private View mLayout;
	private Context context;
	private RelativeLayout baseTitleLay;
	
	public BaseTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		// Inflated with a null parent and then added with an explicit size, so the bar always gets
		// full width and the titlelayout_height dimension.
		mLayout = LayoutInflater.from(getContext()).inflate(R.layout.basetitleview, null);
		mLeftBack = mLayout.findViewById(R.id.titleBack);
		mRightButton = (TextView) mLayout.findViewById(R.id.titleRightsleep);
		mRightDietBtn = (TextView) mLayout.findViewById(R.id.titleRightdiet);
		mCentreTitleText = (TextView) mLayout.findViewById(R.id.titleText);
		int height = (int) getContext().getResources().getDimension(R.dimen.titlelayout_height);
		baseTitleLay = (RelativeLayout) mLayout.findViewById(R.id.basetitlelay);
		addView(mLayout, LayoutParams.MATCH_PARENT, height);
	}

	public BaseTitleView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public void setTitle(int resId) {
		String title = getContext().getResources().getString(resId);
		// Resolves the id and goes through setTitle(String), so both paths share the null check.
		setTitle(title);
	}

	public void setTitle(String title) {
		// A null title is shown as empty text.
		if (title == null) {
			title = "";
		}
		mCentreTitleText.setText(title);
	}
	
	public void setTitleTypeFace() {
		Typeface mTypeFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/italy.ttf");
		mCentreTitleText.setTypeface(mTypeFace);
	}

	public void setTitleViewBgColor(int color) {
		baseTitleLay.setBackgroundColor(color);
	}
	
	public void showLeft(int visiable) {
		mLeftBack.setVisibility(visiable);
	}
	
	public void showRight(int visiable) {
		mRightButton.setVisibility(visiable);
	}
	
	public void showRightDiet(int visible) {
		mRightDietBtn.setVisibility(visible);
	}

	public void setRightText(String text) {
		if (text == null) {
			text = "";
		}
		// Setting text always shows the right button, even if it was hidden earlier.
		mRightButton.setText(text);
		showRight(View.VISIBLE);
	}
	public void addLeftClickListener(OnClickListener onClickListener) {
		// Attaching a listener makes a hidden back view visible again.
		showLeft(View.VISIBLE);
		mLeftBack.setOnClickListener(onClickListener);
	}
	
	public void addRightClickListener(OnClickListener onClickListener) {
		showRight(View.VISIBLE);
		mRightButton.setOnClickListener(onClickListener);
	}
	
	public void addRightDietClickListener(OnClickListener onClickListener) {
		showRightDiet(View.VISIBLE);
		mRightDietBtn.setOnClickListener(onClickListener);
	}
	
	public void addVerticalView(View v){
		// A null argument is ignored; other views are appended below the title layout in call
		// order.
		if(v!=null){
			addView(v);
		}
	}
}
