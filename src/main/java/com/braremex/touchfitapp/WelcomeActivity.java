package com.braremex.touchfitapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.RspGetAppVersion;
import com.braremex.biz.session.BizMessageSession;
import com.braremex.bizcallback.message.BizGetAppVersionCallBack;
import com.braremex.utils.APKUtils;
import com.braremex.utils.BaseDialog;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.UpdateManager;

/**
 * 启动页：检查app版本，然后按登录状态进入
 * 未登录 → HasObandActivity；已登录且未看过引导 → GuideActivity；否则 → MainActivity
 */
public class WelcomeActivity extends BaseActivity implements IBaseView.InitUI, BizGetAppVersionCallBack {
	public static final String TAG = "WelcomeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleVisiable(View.GONE);
		showContentView(R.layout.welcome, this);
	}

	@Override
	public void initUi() {
		findViewById(R.id.welcomlay).setBackgroundResource(R.drawable.welcomebg);
		new BizMessageSession(mContext).getAppVersion(this);
	}

	@Override
	public void callGetAppVersion(RspGetAppVersion rspGetAppVersion) {
		if (rspGetAppVersion == null || rspGetAppVersion.getResult() == null
				|| !isNewer(rspGetAppVersion.getResult().getVersionName(), APKUtils.getVersionName())) {
			toNext();
			return;
		}
		final RspGetAppVersion.AppVersion appVersion = rspGetAppVersion.getResult();
		BaseDialog.showForceUpdateDialog(this, appVersion.getContent(), new BaseDialog.IOnDialogClick() {
			@Override
			public void onClick() {
				new UpdateManager(WelcomeActivity.this, appVersion).update(null, appVersion.getType());
			}
		});
	}

	/**
	 * 按点分的数字逐段比较版本号
	 */
	private static boolean isNewer(String server, String local) {
		if (TextUtils.isEmpty(server) || TextUtils.isEmpty(local)) {
			return false;
		}
		String[] s = server.split("\\.");
		String[] l = local.split("\\.");
		for (int i = 0; i < Math.max(s.length, l.length); i++) {
			int a = i < s.length ? Integer.parseInt(s[i]) : 0;
			int b = i < l.length ? Integer.parseInt(l[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	private void toNext() {
		Intent intent = new Intent();
		if (TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this, "currentuserid"))
				|| TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this, "token"))) {
			intent.setClass(this, HasObandActivity.class);
		} else if (TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this, "guideshow"))) {
			intent.setClass(this, GuideActivity.class);
		} else {
			intent.setClass(this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
