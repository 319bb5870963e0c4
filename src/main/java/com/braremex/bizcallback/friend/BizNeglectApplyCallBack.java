/*
 * Receives the server's reply after a friend request is ignored.
 */
package com.braremex.bizcallback.friend;

import com.braremex.bean.RspStringEntity;

/**
 * 忽略好友申请回调
 * 请求失败时参数为null
 */
public interface BizNeglectApplyCallBack {
	public void CallNeglectApplyCallBack(RspStringEntity response);
}
