/*
 * Callback that receives the string result of sending a phone verification code.
 */
package com.braremex.bizcallback.verifycode;

import com.braremex.bean.RspStringEntity;

/**
 * 发送手机验证码回调
 * 请求失败时参数为null
 */
public interface BizSendVaildCodeForPhoneCallBack {
	public void callSendVaildCodeForPhoneCallBack(RspStringEntity response);
}
