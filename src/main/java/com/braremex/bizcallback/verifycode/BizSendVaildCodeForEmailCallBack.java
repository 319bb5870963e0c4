/*
 * Callback that receives the string result of sending an email verification code.
 */
package com.braremex.bizcallback.verifycode;

import com.braremex.bean.RspStringEntity;

/**
 * 发送邮箱验证码回调
 * 请求失败时参数为null
 */
public interface BizSendVaildCodeForEmailCallBack {
	public void callSendVaildCodeForEmailCallBack(RspStringEntity response);
}
