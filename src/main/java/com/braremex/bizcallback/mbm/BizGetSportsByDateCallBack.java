/*
 * Callback that receives one day's sport data once the request completes.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.RspGetSportsByDateEntity;

/**
 * 获取某天运动数据回调
 * 请求失败时参数为null
 */
public interface BizGetSportsByDateCallBack {
	public void getSportsByDateCallBack(RspGetSportsByDateEntity response);
}
