/*
 * Bare screen that only calls the base class's showLeft with 0; it sets no content layout and its
 * initUi does nothing.
 */
package com.braremex.touchfitapp;

import android.os.Bundle;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;

public class InputPersonalInfoActivity extends BaseActivity implements IBaseView.InitUI {
	public static final String TAG = "InputPersonalInfoActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeft(0);
	}

	@Override
	public void initUi() {
	}

}
