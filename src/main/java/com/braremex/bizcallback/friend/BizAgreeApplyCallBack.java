/*
 * Receives the server's reply after a friend request is accepted.
 */
package com.braremex.bizcallback.friend;

import com.braremex.bean.RspStringEntity;

/**
 * 同意好友申请回调
 * 请求失败时参数为null
 */
public interface BizAgreeApplyCallBack {
	public void callAgreeApplyCallBack(RspStringEntity response);
}
