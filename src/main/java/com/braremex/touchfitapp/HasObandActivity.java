/*
 * Screen with no title bar whose top image fills three fifths of the display height; tapping
 * hasnoobandlay opens HasNoObandActivity and tapping hasobandlay opens LoginOrRegisterActivity,
 * each pushed on top of this one. initDbManager from the base activity runs before the layout is
 * shown.
 */
package com.braremex.touchfitapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.utils.UIHelper;

public class HasObandActivity extends BaseActivity implements IBaseView.InitUI,View.OnClickListener {
	public static final String TAG = "HasObandActivity";
	private ImageView topImg;
	private RelativeLayout hasNoObandLay;
	private RelativeLayout hasObandLay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
		setTitleVisiable(View.GONE);
		showContentView(R.layout.hasoband_layout,this);
	}

	@Override
	public void initUi() {
		topImg = (ImageView) findViewById(R.id.hasobandtopimg);
		// top image takes three fifths of the screen height
		int height = UIHelper.getDisplayHeight(mContext);
		// Example: a 1920-pixel display gives 1920*3/5 = 1152 pixels. Fresh params replace the
		// layout's own, which is why the top rule is added again.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height*3/5);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topImg.setLayoutParams(lp);
		// Set as a background, so the drawable is scaled to the box computed above.
		topImg.setBackgroundResource(R.drawable.hasobandtopimg);
		
		hasNoObandLay = (RelativeLayout) findViewById(R.id.hasnoobandlay);
		hasObandLay = (RelativeLayout) findViewById(R.id.hasobandlay);
		hasNoObandLay.setOnClickListener(this);
		hasObandLay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.hasnoobandlay:
			Intent toWebsite = new Intent(HasObandActivity.this,HasNoObandActivity.class);
			startActivity(toWebsite);
			break;
		case R.id.hasobandlay:
			Intent toLoginOrRegister = new Intent(HasObandActivity.this,LoginOrRegisterActivity.class);
			startActivity(toLoginOrRegister);
			break;
		}
	}
	

}
