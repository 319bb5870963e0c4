/*
 * Callback that receives the string result of a user info update.
 */
package com.braremex.bizcallback.user;

import com.braremex.bean.RspStringEntity;

/**
 * 更新用户信息回调
 * 请求失败时参数为null
 */
public interface BizUpdateUserInfoCallBack {
	public void callUpdateUserInfoCallBack(RspStringEntity response);
}
