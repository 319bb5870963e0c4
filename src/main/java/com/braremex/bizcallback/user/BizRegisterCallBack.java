/*
 * Callback that receives the string result of a registration.
 */
package com.braremex.bizcallback.user;

import com.braremex.bean.RspStringEntity;

/**
 * 注册回调
 * 请求失败时参数为null
 */
public interface BizRegisterCallBack {
	public void callBizRegisterCallBack(RspStringEntity response);
}
