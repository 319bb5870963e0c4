/*
 * Asks the server to send a verification code, either by email or SMS for registration or to an
 * account for a password reset, and hands the parsed reply to the caller. Each send method stores
 * its callback and serializes its type, address and a fixed source of "mobile" to JSON. It then
 * builds a GET address through ObandTools.appendUrlWithToken with mToken and calls get with its
 * flag. onSuccess and onError switch on that flag to reach the stored callback.
 */
package com.braremex.biz.session;

import android.content.Context;

import com.google.gson.Gson;
import com.braremex.bean.RspStringEntity;
import com.braremex.bizcallback.verifycode.BizSendResetVaildCodeCallBack;
import com.braremex.bizcallback.verifycode.BizSendVaildCodeForEmailCallBack;
import com.braremex.bizcallback.verifycode.BizSendVaildCodeForPhoneCallBack;
import com.braremex.context.AppContext;
import com.braremex.utils.ObandTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码的网络访问(verifyCodeService)；服务器把验证码发到邮箱或手机
 */
public class BizVerifyCodeSession extends BaseSession {

	/**
	 * These flags must differ from one another, because the switches below match on them to choose
	 * a callback.
	 */
	private static final int FLAG_SEND_VAILD_CODE_FOR_EMAIL = 0x10001;
	private static final int FLAG_SEND_RESET_VAILD_CODE = 0x10002;
	private static final int FLAG_SEND_VAILD_CODE_FOR_PHONE = 0x10003;

	/**
	 * There is one slot per method, so a repeat call made before the reply arrives replaces the
	 * callback, and the earlier callback is never invoked.
	 */
	private BizSendVaildCodeForEmailCallBack mBizSendVaildCodeForEmailCallBack;
	private BizSendResetVaildCodeCallBack mBizSendResetVaildCodeCallBack;
	private BizSendVaildCodeForPhoneCallBack mBizSendVaildCodeForPhoneCallBack;

	public BizVerifyCodeSession(Context context) {
		super(context);
	}

	/**
	 * 发送注册验证码到邮箱
	 * 
	 * @param type
	 *            "email"
	 * @param email
	 * @param callBack
	 */
	public void sendVaildCodeForEmail(String type, String email,
			BizSendVaildCodeForEmailCallBack callBack) {
		this.mBizSendVaildCodeForEmailCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("type", type);
		paramMap.put("email", email);
		paramMap.put("source", "mobile");
		String paramJson = new Gson().toJson(paramMap);
		String url = ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"),
				"verifyCodeService", "sendVaildCodeForEmail", paramJson, mToken);
		get(url, FLAG_SEND_VAILD_CODE_FOR_EMAIL);
	}

	/**
	 * 发送重置密码验证码
	 * 
	 * @param type
	 *            "email"
	 * @param account
	 * @param callBack
	 */
	public void sendResetVaildCode(String type, String account,
			BizSendResetVaildCodeCallBack callBack) {
		this.mBizSendResetVaildCodeCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("type", type);
		// The reset code is keyed by the account field, unlike the two registration senders, which
		// name email or mobile.
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		String paramJson = new Gson().toJson(paramMap);
		String url = ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"),
				"verifyCodeService", "sendResetVaildCode", paramJson, mToken);
		get(url, FLAG_SEND_RESET_VAILD_CODE);
	}

	/**
	 * 发送注册验证码到手机
	 * 
	 * @param type
	 *            "mobile"
	 * @param mobile
	 * @param callBack
	 */
	public void sendVaildCodeForPhone(String type, String mobile,
			BizSendVaildCodeForPhoneCallBack callBack) {
		this.mBizSendVaildCodeForPhoneCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("type", type);
		paramMap.put("mobile", mobile);
		paramMap.put("source", "mobile");
		String paramJson = new Gson().toJson(paramMap);
		String url = ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"),
				"verifyCodeService", "sendVaildCodeForPhone", paramJson, mToken);
		get(url, FLAG_SEND_VAILD_CODE_FOR_PHONE);
	}

	@Override
	public void onSuccess(int flag, String content) throws Exception {
		// Parsing happens once, before the switch, so it runs even for an unknown flag. A
		// malformed body throws before any callback runs, and an empty body passes null to the
		// callback.
		RspStringEntity rspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
		switch (flag) {
		case FLAG_SEND_VAILD_CODE_FOR_EMAIL:
			mBizSendVaildCodeForEmailCallBack.callSendVaildCodeForEmailCallBack(rspStringEntity);
			break;
		case FLAG_SEND_RESET_VAILD_CODE:
			mBizSendResetVaildCodeCallBack.callSendResetVaildCodeCallBack(rspStringEntity);
			break;
		case FLAG_SEND_VAILD_CODE_FOR_PHONE:
			mBizSendVaildCodeForPhoneCallBack.callSendVaildCodeForPhoneCallBack(rspStringEntity);
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int flag, Exception ex) {
		// Failures reach the stored callback as null, the same value that an empty reply body
		// produces in onSuccess.
		switch (flag) {
		case FLAG_SEND_VAILD_CODE_FOR_EMAIL:
			mBizSendVaildCodeForEmailCallBack.callSendVaildCodeForEmailCallBack(null);
			break;
		case FLAG_SEND_RESET_VAILD_CODE:
			mBizSendResetVaildCodeCallBack.callSendResetVaildCodeCallBack(null);
			break;
		case FLAG_SEND_VAILD_CODE_FOR_PHONE:
			mBizSendVaildCodeForPhoneCallBack.callSendVaildCodeForPhoneCallBack(null);
			break;
		default:
			break;
		}
	}
}
