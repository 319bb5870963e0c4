/*
 * Callback of the sport requests: one method receives fetched sport details, the other receives
 * the upload result.
 */
package com.braremex.bizcallback.mbm;

import com.braremex.bean.ResultEntity;
import com.braremex.bean.RspSportsDetailEntity;

/**
 * 运动数据回调
 * 请求失败时参数为null
 */
public interface BizSportsCallBack {
	public void callBizGetSportsCallBack(RspSportsDetailEntity response);

	public void callBizUploadSportsCallBack(ResultEntity response);
}
