/*
 * Callback that receives the string result of checking the email code and whether the account
 * exists.
 */
package com.braremex.bizcallback.user;

import com.braremex.bean.RspStringEntity;

/**
 * 校验邮箱验证码及账号是否存在回调
 * 请求失败时参数为null
 */
public interface BizIsExistsAccountCallBack {
	public void callBizIsExistsAccountCallBack(RspStringEntity response);
}
