/*
 * Callback that receives sleep records grouped by day once the request completes.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.RspSleepDetailSplitEntity;

/**
 * 按天分组获取睡眠数据回调
 * 请求失败时参数为null
 */
public interface BizGetSleepInfoSplitCallBack {
	public void callBizGetSleepInfoSplitCallBack(RspSleepDetailSplitEntity response);
}
