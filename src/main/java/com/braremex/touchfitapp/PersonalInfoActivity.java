/*
 * Shows the personal info screen with the left control, its title and layout; initUi does no setup
 * on the layout.
 */
package com.braremex.touchfitapp;

import android.os.Bundle;
import android.view.View;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;

/**
 * 个人信息
 *
 */
public class PersonalInfoActivity extends BaseActivity implements IBaseView.InitUI{

	public static final String TAG = "PersonalInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeft(View.VISIBLE);
		setTitleText(R.string.personalinfotxt);
		showContentView(R.layout.personalinfo_layout, this);
	}

	@Override
	public void initUi() {
	}

}
