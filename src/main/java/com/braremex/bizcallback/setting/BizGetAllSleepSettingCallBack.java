/*
 * Callback that receives all stored sleep settings once the request completes.
 */
package com.braremex.bizcallback.setting;

import com.braremex.bean.RspSleepSettingsEntity;

/**
 * 获取睡眠设置回调
 * 请求失败时参数为null
 */
public interface BizGetAllSleepSettingCallBack {
	public void callBizGetAllSleepSettingCallBack(RspSleepSettingsEntity response);
}
