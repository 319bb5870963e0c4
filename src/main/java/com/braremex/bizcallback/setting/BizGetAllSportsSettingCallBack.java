/*
 * Callback that receives all stored sport settings once the request completes.
 */
package com.braremex.bizcallback.setting;

import com.braremex.bean.RspSportSettingsEntity;

/**
 * 获取运动设置回调
 * 请求失败时参数为null
 */
public interface BizGetAllSportsSettingCallBack {
	public void callBizGetAllSportsSettingCallBack(RspSportSettingsEntity response);
}
