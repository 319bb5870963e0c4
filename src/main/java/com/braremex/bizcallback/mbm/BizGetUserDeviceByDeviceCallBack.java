/*
 * Callback that receives the user binding looked up from a given device.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.RspBindedDevice;

/**
 * 根据设备获取绑定信息回调
 * 请求失败时参数为null
 */
public interface BizGetUserDeviceByDeviceCallBack {
	public void getUserDeviceByDeviceCallBack(RspBindedDevice response);
}
