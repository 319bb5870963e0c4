/*
 * Receives the data of the user's own friends list.
 */
package com.braremex.bizcallback.friend;

import com.braremex.bean.FriendInfoData;

/**
 * 获取我的好友回调
 * 请求失败时参数为null
 */
public interface BizGetMyFriendByCallBack {
	public void callGetMyFriendByCallBack(FriendInfoData response);
}
