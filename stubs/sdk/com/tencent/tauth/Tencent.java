/*
 * Stand-in for com.tencent.tauth.Tencent of the Tencent QQ Open SDK (QQ login). QQ sign-in is not
 * rebuilt: there is no QQ client or QQ server here, so login answers its listener with an error
 * and the token stays without an open id.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private final QQToken qqToken;

	private Tencent(String appId) {
		qqToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		listener.onError(new UiError(-1, "QQ login is not available", scope));
		return -1;
	}

	public void logout(Context context) {
		qqToken.setOpenId(null);
	}
}
