/*
 * Callback that receives the string result of a password reset.
 */
package com.braremex.bizcallback.user;

import com.braremex.bean.RspStringEntity;

/**
 * 重置密码回调
 * 请求失败时参数为null
 */
public interface BizResetPwdCallBack {
	public void callBizResetPwdCallBack(RspStringEntity response);
}
