/*
 * Callback that receives the devices bound to a user, looked up by user.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.RspBindedDevice;

/**
 * 根据用户获取绑定设备回调
 * 请求失败时参数为null
 */
public interface BizGetUserDeviceByUserCallBack {
	public void callGetUserDeviceByUserCallBack(RspBindedDevice response);
}
