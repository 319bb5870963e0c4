/*
 * First-run guide pages shown in a ViewFlow with a circle indicator beneath them; the adapter's
 * bottom button marks the guide as seen and moves on to MainActivity, while its right button does
 * nothing.
 */
package com.braremex.touchfitapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braremex.adapter.ViewFlowImageAdapter;
import com.braremex.base.BaseActivity;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.widget.CircleFlowIndicator;
import com.braremex.widget.ViewFlow;

public class GuideActivity extends BaseActivity implements ViewFlowImageAdapter.OnGuideBottomBtnClickListener,ViewFlowImageAdapter.OnGuideRightBtnClickListener{
	private ViewFlow viewFlow;
	private CircleFlowIndicator indic;
	private ViewFlowImageAdapter adapter;
	public static final String TAG = "GuideActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		initView();
	}

	public void initView() {
		viewFlow = (ViewFlow) findViewById(R.id.guideviewflow);
		adapter = new ViewFlowImageAdapter(this);
		adapter.setOnGuideBottomBtnClickListener(this);
		adapter.setOnGuideRightBtnClickListener(this);
		viewFlow.setAdapter(adapter);
		indic = (CircleFlowIndicator) findViewById(R.id.guide_lin);
		indic.setVisibility(View.VISIBLE);
		viewFlow.setmSideBuffer(2);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setSelection(0);
	}

	@Override
	public void onGuideBottomBtnClick() {
		// Stores "1" under "guideshow" before leaving, and finish removes this screen so Back from
		// MainActivity does not return to the guide.
		SharedPreferenceUtils.putValueAndKey(mContext, "guideshow", "1");
		Intent toMain = new Intent();
		toMain.setClass(GuideActivity.this, MainActivity.class);
		startActivity(toMain);
		finish();
	}

	@Override
	public void onGuideRightBtnClick() {
	}	
}
