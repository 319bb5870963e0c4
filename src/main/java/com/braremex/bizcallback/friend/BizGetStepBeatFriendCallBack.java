/*
 * Receives the reply that carries the share of friends beaten on steps.
 */
package com.braremex.bizcallback.friend;

import com.braremex.bean.RspStringEntity;

/**
 * 获取步数击败好友百分比回调
 * 请求失败时参数为null
 */
public interface BizGetStepBeatFriendCallBack {
	public void callGetStepBeatFriend(RspStringEntity response);
}
