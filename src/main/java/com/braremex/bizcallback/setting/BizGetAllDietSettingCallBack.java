/*
 * Callback that receives all stored diet settings once the request completes.
 */
package com.braremex.bizcallback.setting;

import com.braremex.bean.RspDietSettingsEntity;

/**
 * 获取饮食设置回调
 * 请求失败时参数为null
 */
public interface BizGetAllDietSettingCallBack {
	public void callBizGetAllDietSettingCallBack(RspDietSettingsEntity response);
}
