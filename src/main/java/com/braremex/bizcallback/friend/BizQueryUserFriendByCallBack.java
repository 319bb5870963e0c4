/*
 * Receives user search results as a FriendInfoData, like the friends list.
 */
package com.braremex.bizcallback.friend;

import com.braremex.bean.FriendInfoData;

/**
 * 查找用户回调
 * 请求失败时参数为null
 */
public interface BizQueryUserFriendByCallBack {
	public void callQueryUserFriendByCallBack(FriendInfoData response);
}
