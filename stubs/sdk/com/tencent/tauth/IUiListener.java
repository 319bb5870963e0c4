/*
 * Stand-in for com.tencent.tauth.IUiListener of the Tencent QQ Open SDK: the callback of QQ
 * login and API requests.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
