/*
 * Callback that receives the app version information returned by the request.
 */
package com.braremex.bizcallback.message;

import com.braremex.bean.RspGetAppVersion;

/**
 * 获取应用版本回调
 * 请求失败时参数为null
 */
public interface BizGetAppVersionCallBack {
	public void callGetAppVersion(RspGetAppVersion response);
}
