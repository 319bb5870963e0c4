/*
 * Callback that receives diet records grouped by day once the request completes.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.RspDietDetailSplitEntity;

/**
 * 按天分组获取饮食数据回调
 * 请求失败时参数为null
 */
public interface BizGetDietInfoSplitCallBack {
	public void callBizGetDietInfoSplitCallBack(RspDietDetailSplitEntity response);
}
