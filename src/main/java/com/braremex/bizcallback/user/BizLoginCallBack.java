/*
 * Callback that receives the logged-in user entity once login completes.
 */
package com.braremex.bizcallback.user;

import com.braremex.bean.RspLoginUserEntity;

/**
 * 登录回调
 * 请求失败时参数为null
 */
public interface BizLoginCallBack {
	public void callBizLoginCallBack(RspLoginUserEntity response);
}
