/*
 * Stand-in for com.tencent.connect.UserInfo of the Tencent QQ Open SDK, which asks QQ for the
 * signed-in user's profile. Without a signed-in user (no open id in the token) it answers with
 * an error, as the SDK does; the stand-in never signs anyone in.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (token.getOpenId() == null) {
			listener.onError(new UiError(-1, "not logged in to QQ", null));
		}
	}
}
