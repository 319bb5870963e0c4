/*
 * Callback that receives the string result of saving the sport target.
 */
package com.braremex.bizcallback.setting;

import com.braremex.bean.RspStringEntity;

/**
 * 运动目标设置回调
 * 请求失败时参数为null
 */
public interface BizSportsSettingCallBack {
	public void callSportsSettingCallBack(RspStringEntity response);
}
