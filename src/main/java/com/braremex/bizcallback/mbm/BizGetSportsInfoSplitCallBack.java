/*
 * Callback that receives sport records grouped by day once the request completes.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.RspSportsDetailSplitEntity;

/**
 * 按天分组获取运动数据回调
 * 请求失败时参数为null
 */
public interface BizGetSportsInfoSplitCallBack {
	public void callBizGetSportsInfoSplitCallBack(RspSportsDetailSplitEntity response);
}
