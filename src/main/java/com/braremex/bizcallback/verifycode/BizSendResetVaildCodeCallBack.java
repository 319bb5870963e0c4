/*
 * Callback that receives the string result of sending a password reset code.
 */
package com.braremex.bizcallback.verifycode;

import com.braremex.bean.RspStringEntity;

/**
 * 发送重置密码验证码回调
 * 请求失败时参数为null
 */
public interface BizSendResetVaildCodeCallBack {
	public void callSendResetVaildCodeCallBack(RspStringEntity response);
}
