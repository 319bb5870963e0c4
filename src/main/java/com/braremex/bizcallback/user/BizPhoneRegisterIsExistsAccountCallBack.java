/*
 * Callback that receives the string result of checking whether a phone number is already
 * registered.
 */
package com.braremex.bizcallback.user;

import com.braremex.bean.RspStringEntity;

/**
 * 手机号是否已注册回调
 * 请求失败时参数为null
 */
public interface BizPhoneRegisterIsExistsAccountCallBack {
	public void callBizPhoneRegisterIsExistsAccountCallBack(RspStringEntity response);
}
