/*
 * Receives the server's reply after a friend request has been sent.
 */
package com.braremex.bizcallback.friend;

import com.braremex.bean.RspStringEntity;

/**
 * 发送好友申请回调
 * 请求失败时参数为null
 */
public interface BizSendApplyMessageCallBack {
	public void callSendApplyMessageCallBack(RspStringEntity response);
}
