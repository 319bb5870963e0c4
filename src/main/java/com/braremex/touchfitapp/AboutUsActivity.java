/*
 * Shows an about screen with the app version and the device hardware version, each prefixed with
 * "V". onCreate hides the title bar and hands the layout to showContentView, and initUi, called
 * back through InitUI, restores the title and fills the three text views.
 */
package com.braremex.touchfitapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.utils.APKUtils;
import com.braremex.utils.SharedPreferenceUtils;

public class AboutUsActivity extends BaseActivity implements IBaseView.InitUI {
	public static final String TAG = "WebsiteActivity";
	private TextView txtSoftVersion;
	private TextView txtHardVersion;
	private TextView txtAboutOband;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleVisiable(View.GONE);
		showContentView(R.layout.aboutus_layout,this);
	}
	@Override
	public void initUi() {
		txtSoftVersion = (TextView) findViewById(R.id.soft_version);
		txtHardVersion = (TextView) findViewById(R.id.hardware_version);
		txtAboutOband = (TextView) findViewById(R.id.about_oband);
		String versionName = APKUtils.getVersionName();
		setTitleVisiable(View.VISIBLE);
		setTitleText(R.string.about);
		String deviceVersion = SharedPreferenceUtils.getValueByKey(mContext, "hardware_version");
		txtSoftVersion.setText("V" + versionName);
		// A missing or empty stored hardware version falls back to the prehardware_version string,
		// so the equals check below never gets null.
		deviceVersion = TextUtils.isEmpty(deviceVersion) ? getResources().getString(R.string.prehardware_version) : deviceVersion;
		String strHardVersion = "1.12";
		// Only an exact match with "1.12" gets the "newest" suffix, so a stored "1.12" shows as
		// "V1.12" plus that text and any other value shows unchanged.
		deviceVersion = deviceVersion.equals(strHardVersion) ? deviceVersion + getResources().getString(R.string.newest) : deviceVersion;
		txtHardVersion.setText("V" + deviceVersion);
		txtAboutOband.setText(R.string.about_us);
	}
}
