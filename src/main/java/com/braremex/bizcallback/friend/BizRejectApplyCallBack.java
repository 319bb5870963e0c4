/*
 * Receives the server's reply after a friend request is rejected.
 */
package com.braremex.bizcallback.friend;

import com.braremex.bean.RspStringEntity;

/**
 * 拒绝好友申请回调
 * 请求失败时参数为null
 */
public interface BizRejectApplyCallBack {
	public void callRejectApplyCallBack(RspStringEntity response);
}
