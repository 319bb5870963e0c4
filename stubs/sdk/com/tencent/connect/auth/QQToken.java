/*
 * Stand-in for com.tencent.connect.auth.QQToken of the Tencent QQ Open SDK: the app id and the
 * open id of the QQ user signed in, if any.
 */
package com.tencent.connect.auth;

public class QQToken {

	private final String appId;
	private String openId;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
