/*
 * Callback that receives the per-day statistics returned by the request, once it completes.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.RspDataStatistical;

/**
 * 获取每日统计数据回调
 * 请求失败时参数为null
 */
public interface BizGetDataStatisticalCallBack {
	public void callBizGetDataStatisticalCallBack(RspDataStatistical response);
}
