/*
 * Callback of the diet requests: one method receives fetched diet details, the other receives the
 * upload result.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.ResultEntity;
import com.braremex.bean.RspDietDetailEntity;

/**
 * 饮食数据回调
 * 请求失败时参数为null
 */
public interface BizDietCallBack {
	public void callBizGetDietCallBack(RspDietDetailEntity response);

	public void callBizUploadDietCallBack(ResultEntity response);
}
