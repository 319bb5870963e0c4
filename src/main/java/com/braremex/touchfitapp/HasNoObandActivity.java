/*
 * Screen with no title bar whose top area is sized at run time to three fifths of the display
 * height, with two tappable areas below it that open WebsiteActivity or RegisterActivity on top of
 * this screen. initDbManager from the base activity runs before the layout is shown.
 */
package com.braremex.touchfitapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.utils.UIHelper;

public class HasNoObandActivity extends BaseActivity implements IBaseView.InitUI,View.OnClickListener {
	public static final String TAG = "HasNoObandActivity";
	private RelativeLayout hasNoObandTopLay;
	private RelativeLayout hasNoObandWebSetLay;
	private RelativeLayout hasNoObandToRegisterLay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
		setTitleVisiable(View.GONE);
		showContentView(R.layout.hasnooband_layout,this);
	}

	@Override
	public void initUi() {
		hasNoObandTopLay = (RelativeLayout) findViewById(R.id.hasnooband_toplay);
		hasNoObandWebSetLay = (RelativeLayout) findViewById(R.id.hasnooband_websitelay);
		hasNoObandToRegisterLay = (RelativeLayout) findViewById(R.id.hasnooband_toregisterlay);
		// top area takes three fifths of the screen height
		int height = UIHelper.getDisplayHeight(mContext);
		// The multiplication happens before the integer division: a 1280-pixel display gives
		// 1280*3/5 = 768 pixels. These new params replace the ones from the layout, so the
		// top-alignment rule has to be added again here.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height*3/5);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		hasNoObandTopLay.setLayoutParams(lp);
		hasNoObandWebSetLay.setOnClickListener(this);
		hasNoObandToRegisterLay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view id fall through the switch and do nothing.
		switch(v.getId()) {
		case R.id.hasnooband_websitelay:
			Intent toWebsite = new Intent(HasNoObandActivity.this,WebsiteActivity.class);
			startActivity(toWebsite);
			break;
		case R.id.hasnooband_toregisterlay:
			Intent toRegister = new Intent(HasNoObandActivity.this,RegisterActivity.class);
			startActivity(toRegister);
			break;
		}
	}
}
