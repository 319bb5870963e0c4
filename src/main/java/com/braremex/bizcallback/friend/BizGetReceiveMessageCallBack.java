/*
 * Receives pending friend requests as a FriendRequestData after the query returns.
 */
package com.braremex.bizcallback.friend;

import com.braremex.bean.FriendRequestData;

/**
 * 获取好友申请消息回调
 * 请求失败时参数为null
 */
public interface BizGetReceiveMessageCallBack {
	public void callGetReceiveMessageCallBack(FriendRequestData response);
}
