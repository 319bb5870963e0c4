/*
 * Screen with no title bar whose top image fills three fifths of the display height, above two
 * tappable areas: toregisterlay opens RegisterActivity and tologinlay opens LoginActivity, each on
 * top of this one. Results returned to this screen are passed on to the base class unchanged.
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

public class LoginOrRegisterActivity extends BaseActivity implements IBaseView.InitUI,View.OnClickListener {
	public static final String TAG = "HasObandActivity";
	private ImageView topImg;
	private RelativeLayout hasNoObandLay;
	private RelativeLayout hasObandLay;
	public static final int TOMAIN = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleVisiable(View.GONE);
		showContentView(R.layout.loginorregister_layout,this);
	}

	@Override
	public void initUi() {
		topImg = (ImageView) findViewById(R.id.loginorregistertopimg);
		// top image takes three fifths of the screen height
		int height = UIHelper.getDisplayHeight(mContext);
		// Example: a 1080-pixel display gives 1080*3/5 = 648 pixels. The new params replace the
		// layout's own, so the top rule is added again.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height*3/5);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topImg.setLayoutParams(lp);
		topImg.setBackgroundResource(R.drawable.hasobandtopimg);
		
		// In this layout hasNoObandLay holds the register area and hasObandLay the login area.
		hasNoObandLay = (RelativeLayout) findViewById(R.id.toregisterlay);
		hasObandLay = (RelativeLayout) findViewById(R.id.tologinlay);
		hasNoObandLay.setOnClickListener(this);
		hasObandLay.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		super.onActivityResult(requestCode, resultCode, mIntent);
	}

	@Override
	public void onClick(View v) {
		// Any other id falls through and does nothing.
		switch(v.getId()) {
		case R.id.toregisterlay:
			Intent toRegister = new Intent(LoginOrRegisterActivity.this,RegisterActivity.class);
			startActivity(toRegister);
			break;
		case R.id.tologinlay:
			Intent toLogin= new Intent(LoginOrRegisterActivity.this,LoginActivity.class);
			startActivity(toLogin);
			break;
		}
	}
	

}
