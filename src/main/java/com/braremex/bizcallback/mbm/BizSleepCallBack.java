/*
 * Callback that receives sleep details once the sleep request completes.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.RspSleepDetailEntity;

/**
 * 睡眠数据回调
 * 请求失败时参数为null
 */
public interface BizSleepCallBack {
	public void callBizGetSleepInfoCallBack(RspSleepDetailEntity response);
}
