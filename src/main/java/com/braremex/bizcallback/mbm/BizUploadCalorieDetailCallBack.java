/*
 * Callback that receives the response to a calorie detail upload, typed as diet details.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.RspDietDetailEntity;

/**
 * 上传卡路里明细回调
 * 请求失败时参数为null
 */
public interface BizUploadCalorieDetailCallBack {
	public void callBizUploadCalorieDetailCallBack(RspDietDetailEntity response);
}
