/*
 * Callback that receives the calorie detail list returned for the caller's request.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.RspCalorieDetailEntity;

/**
 * 获取卡路里明细回调
 * 请求失败时参数为null
 */
public interface BizGetCalorieDetailCallBack {
	public void callGetCalorieDetailCallBack(RspCalorieDetailEntity response);
}
