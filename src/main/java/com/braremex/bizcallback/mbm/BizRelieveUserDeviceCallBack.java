/*
 * Callback that receives the string result of unbinding a device.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.RspStringEntity;

/**
 * 解除绑定设备回调
 * 请求失败时参数为null
 */
public interface BizRelieveUserDeviceCallBack {
	public void CallBizRelieveUserDeviceCallBack(RspStringEntity response);
}
