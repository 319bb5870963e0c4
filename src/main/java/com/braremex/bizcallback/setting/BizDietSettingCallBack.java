/*
 * Callback that receives the string result of saving the diet target.
 */
package com.braremex.bizcallback.setting;

import com.braremex.bean.RspStringEntity;

/**
 * 饮食目标设置回调
 * 请求失败时参数为null
 */
public interface BizDietSettingCallBack {
	public void callDietSettingCallBack(RspStringEntity response);
}
