/*
 * Sends friend-related requests for an account to the SSO server and hands the parsed replies to
 * per-request callbacks. These cover friend lists, search, friend applications and step ranking.
 * Each public request method stores its callback in a field and builds a parameter map of the
 * account, request-specific values, source and saved token. It serializes that map with Gson,
 * wraps it with appendUrlWithToken under userFriendService, and calls the inherited get with a
 * flag. onSuccess and onError switch on that flag to choose the reply type and the stored
 * callback. Replies are parsed with a plain Gson instance, with no date pattern.
 */
package com.braremex.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.braremex.bean.FriendInfoData;
import com.braremex.bean.FriendRequestData;
import com.braremex.bean.PageModel;
import com.braremex.bean.RspStringEntity;
import com.braremex.bizcallback.friend.BizAgreeApplyCallBack;
import com.braremex.bizcallback.friend.BizGetMyFriendByCallBack;
import com.braremex.bizcallback.friend.BizGetReceiveMessageCallBack;
import com.braremex.bizcallback.friend.BizGetStepBeatFriendCallBack;
import com.braremex.bizcallback.friend.BizNeglectApplyCallBack;
import com.braremex.bizcallback.friend.BizQueryUserFriendByCallBack;
import com.braremex.bizcallback.friend.BizRejectApplyCallBack;
import com.braremex.bizcallback.friend.BizSendApplyMessageCallBack;
import com.braremex.context.AppContext;
import com.braremex.utils.ObandTools;
import com.braremex.utils.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class BizFriendSession extends BaseSession {

	/**
	 * Flags route each reply back to its request kind. They only need to be distinct within this
	 * class, since an instance dispatches only replies to its own get calls.
	 */
	private static final int FLAG_GET_MYFRIEND_BY = 0x10001;
	private static final int FLAG_QUERY_USER_FRIEND_BY = 0x10002;
	private static final int FLAG_SEND_APPLY_MESSAGE = 0x10003;
	private static final int FLAG_GET_RECEIVE_MESSAGE = 0x10004;
	private static final int FLAG_AGREE_APPLY = 0x10005;
	private static final int FLAG_NEGLECT_APPLY = 0x10006;
	private static final int FLAG_REJECT_APPLY = 0x10007;
	private static final int FLAG_GET_STEP_BEAT_FRIEND = 0x10008;
	/**
	 * One callback per request kind, and each request call replaces it, so overlapping calls of
	 * the same method deliver every reply to the latest callback. Each must be non-null, because
	 * onSuccess and onError call it unchecked.
	 */
	private BizGetMyFriendByCallBack mBizGetMyFriendByCallBack;
	private BizQueryUserFriendByCallBack mBizQueryUserFriendByCallBack;
	private BizSendApplyMessageCallBack mBizSendApplyMessageCallBack;
	private BizGetReceiveMessageCallBack mBizGetReceiveMessageCallBack;
	private BizAgreeApplyCallBack mBizAgreeApplyCallBack;
	private BizNeglectApplyCallBack mBizNeglectApplyCallBack;
	private BizRejectApplyCallBack mBizRejectApplyCallBack;
	private BizGetStepBeatFriendCallBack mBizGetStepBeatFriendCallBack;

	public BizFriendSession(Context mContext) {
		super(mContext);
	}

	/**
	 * 获取步数击败的好友
	 * 
	 */
	public void getStepBeatFriend(String account, String date, PageModel pageModel,
			BizGetStepBeatFriendCallBack callBack) {
		// The date string is sent as given, with no formatting, unlike the Date bounds in the diet
		// session.
		mBizGetStepBeatFriendCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("account", account);
		paramMap.put("date", date);
		paramMap.put("source", "mobile");
		// The token is added only when the stored preference is non-empty; otherwise the server
		// relies on the mToken passed to appendUrlWithToken.
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
				"token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}
		// Under Gson's default settings, null values are dropped, so a null date or account leaves
		// that key out of paramJson rather than sending null.
		String paramJson = new Gson().toJson(paramMap).toString();
		String url= ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), "userFriendService", "getStepBeatFriend",
				paramJson,mToken);
		get(url, FLAG_GET_STEP_BEAT_FRIEND);
	}

	/**
	 * 拒绝
	 *
	 */
	public void rejectApply(String account, String msgCode, BizRejectApplyCallBack callBack) {
		mBizRejectApplyCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("account", account);
		// rejectApply, neglectApply and agreeApply build identical maps of account, msgCode,
		// source and token. They differ only in the server method and flag, so their replies are
		// told apart only by that flag.
		paramMap.put("msgCode", msgCode);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
				"token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}
		String paramJson = new Gson().toJson(paramMap).toString();
		String url= ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), "userFriendService", "rejectApply",
				paramJson,mToken);
		get(url, FLAG_REJECT_APPLY);
	}

	/**
	 * 忽略
	 */
	public void neglectApply(String account, String msgCode, BizNeglectApplyCallBack callBack) {
		mBizNeglectApplyCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("account", account);
		paramMap.put("msgCode", msgCode);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
				"token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}
		String paramJson = new Gson().toJson(paramMap).toString();
		String url= ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), "userFriendService", "neglectApply",
				paramJson,mToken);
		get(url, FLAG_NEGLECT_APPLY);
	}

	/**
	 * 同意
	 */
	public void agreeApply(String account, String msgCode, BizAgreeApplyCallBack callBack) {
		mBizAgreeApplyCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("account", account);
		paramMap.put("msgCode", msgCode);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
				"token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}
		String paramJson = new Gson().toJson(paramMap).toString();
		String url= ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), "userFriendService", "agreeApply",
				paramJson,mToken);
		get(url, FLAG_AGREE_APPLY);
	}

	/**
	 * 接收申请信息
	 */
	public void getReceiveMessage(String account, PageModel pageModel,
			BizGetReceiveMessageCallBack callBack) {
		mBizGetReceiveMessageCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("account", account);
		// Gson nests pageModel as a JSON object with whatever fields PageModel holds; a null
		// pageModel is omitted.
		paramMap.put("pageModel", pageModel);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
				"token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}
		String paramJson = new Gson().toJson(paramMap).toString();
		String url= ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), "userFriendService", "getReceiveMessage",
				paramJson,mToken);
		get(url, FLAG_GET_RECEIVE_MESSAGE);
	}

	/**
	 * 发送申请信息
	 */
	public void sendApplyMessage(String account, String receiveAccount, PageModel pageModel,
			BizSendApplyMessageCallBack callBack) {
		// The reply is parsed as RspStringEntity under FLAG_SEND_APPLY_MESSAGE.
		mBizSendApplyMessageCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("account", account);
		// receiveAccount is sent next to the sender's account, so both accounts reach the server
		// in one map.
		paramMap.put("receiveAccount", receiveAccount);
		paramMap.put("pageModel", pageModel);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
				"token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}
		String paramJson = new Gson().toJson(paramMap).toString();
		String url= ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), "userFriendService", "sendApplyMessage",
				paramJson,mToken);
		get(url, FLAG_SEND_APPLY_MESSAGE);
	}

	/**
	 * 模糊查询好友
	 */
	public void queryUserFriendBy(String account, String query, PageModel pageModel,
			BizQueryUserFriendByCallBack callBack) {
		mBizQueryUserFriendByCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("account", account);
		// query is sent unchanged; getMyFriendBy sends the same fields under a different server
		// method, and both replies parse into FriendInfoData.
		paramMap.put("query", query);
		paramMap.put("pageModel", pageModel);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
				"token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}
		String paramJson = new Gson().toJson(paramMap).toString();
		String url= ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), "userFriendService", "queryUserFriendBy",
				paramJson,mToken);
		get(url, FLAG_QUERY_USER_FRIEND_BY);
	}

	/**
	 * 获取我的好友
	 */
	public void getMyFriendBy(String account, String query, PageModel pageModel,
			BizGetMyFriendByCallBack callBack) {
		mBizGetMyFriendByCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("account", account);
		paramMap.put("query", query);
		paramMap.put("pageModel", pageModel);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
				"token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}
		String paramJson = new Gson().toJson(paramMap).toString();
		String url= ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), "userFriendService", "getMyFriendBy",
				paramJson,mToken);
		get(url, FLAG_GET_MYFRIEND_BY);
	}

	@Override
	public void onSuccess(int flag, String content) throws Exception {
		// These locals are reused by the cases that share a reply type.
		FriendInfoData friendInfoData;
		RspStringEntity rspStringEntity;
		FriendRequestData friendRequestData;
		switch (flag) {
		case FLAG_GET_MYFRIEND_BY:
			// Each reply gets a new Gson with default settings. An empty or JSON null body parses
			// to null, which reaches the callback just as an error would.
			friendInfoData = new Gson().fromJson(content, FriendInfoData.class);
			mBizGetMyFriendByCallBack.callGetMyFriendByCallBack(friendInfoData);
			break;
		case FLAG_QUERY_USER_FRIEND_BY:
			friendInfoData = new Gson().fromJson(content, FriendInfoData.class);
			mBizQueryUserFriendByCallBack.callQueryUserFriendByCallBack(friendInfoData);
			break;
		case FLAG_SEND_APPLY_MESSAGE:
			rspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
			mBizSendApplyMessageCallBack.callSendApplyMessageCallBack(rspStringEntity);
			break;
		case FLAG_GET_RECEIVE_MESSAGE:
			// Incoming applications parse into FriendRequestData, a different type from the friend
			// lists.
			friendRequestData = new Gson().fromJson(content, FriendRequestData.class);
			mBizGetReceiveMessageCallBack.callGetReceiveMessageCallBack(friendRequestData);
			break;
		case FLAG_AGREE_APPLY:
			rspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
			mBizAgreeApplyCallBack.callAgreeApplyCallBack(rspStringEntity);
			break;
		case FLAG_NEGLECT_APPLY:
			rspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
			mBizNeglectApplyCallBack.CallNeglectApplyCallBack(rspStringEntity);
			break;
		case FLAG_REJECT_APPLY:
			rspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
			mBizRejectApplyCallBack.callRejectApplyCallBack(rspStringEntity);
			break;
			case FLAG_GET_STEP_BEAT_FRIEND:
				// The step-beat reply is read as RspStringEntity, like the apply actions, not as a
				// friend list.
				rspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
				mBizGetStepBeatFriendCallBack.callGetStepBeatFriend(rspStringEntity);
				break;
		default:
			break;
		}

	}

	@Override
	public void onError(int flag, Exception e) {
		// Every known flag passes null to its callback, so callers cannot tell a failure from an
		// empty parse. The exception e is not passed on, and an unknown flag does nothing.
		switch (flag) {
		case FLAG_GET_MYFRIEND_BY:
			mBizGetMyFriendByCallBack.callGetMyFriendByCallBack(null);
			break;
		case FLAG_QUERY_USER_FRIEND_BY:
			mBizQueryUserFriendByCallBack.callQueryUserFriendByCallBack(null);
			break;
		case FLAG_SEND_APPLY_MESSAGE:
			mBizSendApplyMessageCallBack.callSendApplyMessageCallBack(null);
			break;
		case FLAG_GET_RECEIVE_MESSAGE:
			mBizGetReceiveMessageCallBack.callGetReceiveMessageCallBack(null);
			break;
		case FLAG_AGREE_APPLY:
			mBizAgreeApplyCallBack.callAgreeApplyCallBack(null);
			break;
		case FLAG_NEGLECT_APPLY:
			mBizNeglectApplyCallBack.CallNeglectApplyCallBack(null);
			break;
		case FLAG_REJECT_APPLY:
			mBizRejectApplyCallBack.callRejectApplyCallBack(null);
			break;
			case FLAG_GET_STEP_BEAT_FRIEND:
				mBizGetStepBeatFriendCallBack.callGetStepBeatFriend(null);
				break;
		default:
			break;
		}
	}
}
