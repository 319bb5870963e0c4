/*
 * Receives the server's reply after a device is bound to the user.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.RspStringEntity;

/**
 * 绑定设备回调
 * 请求失败时参数为null
 */
public interface BizBindUserDeviceCallBack {
	public void callBizBindUserDeviceCallBack(RspStringEntity response);
}
