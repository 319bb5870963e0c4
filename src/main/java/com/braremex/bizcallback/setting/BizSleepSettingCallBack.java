/*
 * Callback that receives the string result of saving the sleep time setting.
 */
package com.braremex.bizcallback.setting;

import com.braremex.bean.RspStringEntity;

/**
 * 睡眠时间设置回调
 * 请求失败时参数为null
 */
public interface BizSleepSettingCallBack {
	public void callBizSleepSettingCallBack(RspStringEntity response);
}
