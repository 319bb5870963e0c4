/*
 * Builds and sends requests that read or save a user's sleep, sports and diet settings, and routes
 * each reply to the caller's callback. Each public method first stores its callback in a field. It
 * then puts the account, the fixed source "mobile", the stored token when there is one and any
 * setting values into a map, serializes it with Gson, and hands the URL built by
 * ObandTools.appendUrlWithToken to the inherited get along with a request flag. onSuccess and
 * onError switch on that flag to pick the parser and the callback field, so a request method must
 * run before its reply is handled. Only the latest callback of each kind is kept.
 */
package com.braremex.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.braremex.bean.RspDietSettingsEntity;
import com.braremex.bean.RspSleepSettingsEntity;
import com.braremex.bean.RspSportSettingsEntity;
import com.braremex.bean.RspStringEntity;
import com.braremex.bizcallback.setting.BizDietSettingCallBack;
import com.braremex.bizcallback.setting.BizGetAllDietSettingCallBack;
import com.braremex.bizcallback.setting.BizGetAllSleepSettingCallBack;
import com.braremex.bizcallback.setting.BizGetAllSportsSettingCallBack;
import com.braremex.bizcallback.setting.BizSleepSettingCallBack;
import com.braremex.bizcallback.setting.BizSportsSettingCallBack;
import com.braremex.context.AppContext;
import com.braremex.utils.GsonUtils;
import com.braremex.utils.ObandTools;
import com.braremex.utils.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class BizSettingSession extends BaseSession {

	/**
	 * One callback slot per request kind. Each is null until its request method is first called
	 * and is overwritten by every later call, so overlapping requests of one kind all report to
	 * the last callback registered.
	 */
	private BizGetAllSleepSettingCallBack mBizGetAllSleepSettingCallBack;
	private BizGetAllSportsSettingCallBack mBizGetAllSportsSettingCallBack;
	private BizSleepSettingCallBack mBizSleepSettingCallBack;
	private BizSportsSettingCallBack mBizSportsSettingCallBack;
	private BizDietSettingCallBack mBizDietSettingCallBack;
	private BizGetAllDietSettingCallBack mBizGetAllDietSettingCallBack;

	/**
	 * Request flags passed to get and reused as case labels in onSuccess and onError, so each
	 * value must stay distinct within this class.
	 */
	private final static int FLAG_GET_ALL_SLEEPSETTING = 0x00010005;
	private final static int FLAG_GET_ALL_SPORTSETTING = 0x00010004;
	private final static int FLAG_SLEEP_SETTING = 0x00010001;
	private final static int FLAG_SPORT_SETTING = 0x00010002;
	private final static int FLAG_DIET_SETTING = 0x00010003;
	private final static int FLAG_GET_ALL_DIETSETTING = 0x00010006;
	public BizSettingSession(Context mContext) {
		super(mContext);
	}
	
	/**
	 * Requests all diet settings for the account. The reply is parsed under
	 * FLAG_GET_ALL_DIETSETTING and handed to callBizGetAllDietSettingCallBack, or null is handed
	 * over on error.
	 */
	public void getAllDietSetting(String account,BizGetAllDietSettingCallBack mBizGetAllDietSettingCallBack) {
		this.mBizGetAllDietSettingCallBack = mBizGetAllDietSettingCallBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		// The token is added only when the stored value is non-empty, so with no saved token the
		// key is left out of the JSON rather than sent empty; every request method here follows
		// this rule.
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			paramMap.put("token",SharedPreferenceUtils.getValueByKey(
					mContext, "token"));
		}
		String paramJson = new Gson().toJson(paramMap);
		// The service and method names select the server operation. ObandTools combines them with
		// the JSON parameters and the inherited mToken into the URL, using the address stored
		// under "SSO" in AppContext.
		String url = ObandTools.appendUrlWithToken(AppContext
				.getInstance().getHttpServerAddr("SSO"),
				"dietSettingService", "getAllDietSetting",
				paramJson,mToken);
		get(url,FLAG_GET_ALL_DIETSETTING);
	}
	/**
	 * 获取所有的睡眠设置
	 * 
	 * @param account
	 * @param mBizGetAllSleepSettingCallBack
	 */
	public void getAllSleepSetting(String account,
			BizGetAllSleepSettingCallBack mBizGetAllSleepSettingCallBack) {
		this.mBizGetAllSleepSettingCallBack = mBizGetAllSleepSettingCallBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			paramMap.put("token",SharedPreferenceUtils.getValueByKey(
					mContext, "token"));
		}
		String paramJson = new Gson().toJson(paramMap);
		String url = ObandTools.appendUrlWithToken(AppContext
				.getInstance().getHttpServerAddr("SSO"),
				"sleepSettingService", "getAllSleepSetting",
				paramJson,mToken);
		get(url,FLAG_GET_ALL_SLEEPSETTING);
	}

	/**
	 * 获取所有运动设置
	 * 
	 * @param account
	 * @param mBizGetAllSportsSettingCallBack
	 */
	public void getAllSportsSetting(String account,
			BizGetAllSportsSettingCallBack mBizGetAllSportsSettingCallBack) {
		this.mBizGetAllSportsSettingCallBack = mBizGetAllSportsSettingCallBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			paramMap.put("token",SharedPreferenceUtils.getValueByKey(
					mContext, "token"));
		}
		String paramJson = new Gson().toJson(paramMap);
		String url = ObandTools.appendUrlWithToken(AppContext
				.getInstance().getHttpServerAddr("SSO"),
				"sportsSettingService", "getAllSportsSetting",
				paramJson,mToken);
		get(url,FLAG_GET_ALL_SPORTSETTING);
	}

	/**
	 * 保存睡眠设置
	 * 
	 * @param account
	 *            用户账号
	 * @param id
	 *            更新自动生成
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param type
	 *            类型
	 * @param setupTime
	 *            设置修改时间
	 * @param createdTime
	 *            设置创建时间
	 * @param lastUpdatedTime
	 *            设置最后更新时间
	 */
	public void sleepSetting( String account, String id,
			 String startTime, String endTime, String type, String setupTime,
			 String createdTime, 
			 String lastUpdatedTime, BizSleepSettingCallBack mBizSleepSettingCallBack) {
		// All setting values are forwarded as given, without checks. With Gson's default settings
		// a null argument is left out of the JSON instead of being written as null.
		this.mBizSleepSettingCallBack = mBizSleepSettingCallBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("id", id);
		paramMap.put("startTime", startTime);
		paramMap.put("endTime", endTime);
		paramMap.put("setupTime", setupTime);
		paramMap.put("type", type);
		// The server receives the keys createTime and lastUpdateTime, not the parameter names
		// createdTime and lastUpdatedTime.
		paramMap.put("createTime", createdTime);	
		paramMap.put("lastUpdateTime", lastUpdatedTime);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			paramMap.put("token",SharedPreferenceUtils.getValueByKey(
					mContext, "token"));
		}
		String paramJson = new Gson().toJson(paramMap);
		String url = ObandTools.appendUrlWithToken(AppContext
				.getInstance().getHttpServerAddr("SSO"),
				"sleepSettingService", "sleepSetting",
				paramJson,mToken);
		get(url,FLAG_SLEEP_SETTING);
	}

	/**
	 * 保存运动设置
	 * 
	 * @param account
	 *            用户账号
	 * @param id
	 *            更新自动生成
	 * @param value
	 *            目标数
	 * @param setupTime
	 *            设置修改时间
	 * @param stepDistance
	 *            步幅
	 * @param type
	 *            类型
	 * @param createdTime
	 *            设置创建时间
	 * @param lastUpdatedTime
	 *            设置最后更新时间
	 */
	public void sportsSetting(String account,String id,
			String value, String setupTime, String stepDistance,
			String type,String createdTime, String lastUpdatedTime,
			BizSportsSettingCallBack mBizSportsSettingCallBack) {
		// stepDistance is sent only by this save call; the diet and sleep saves have no such
		// field.
		this.mBizSportsSettingCallBack = mBizSportsSettingCallBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("id", id);
		paramMap.put("value", value);
		paramMap.put("setupTime", setupTime);
		paramMap.put("stepDistance", stepDistance);
		paramMap.put("type", type);
		paramMap.put("createTime", createdTime);
		paramMap.put("lastUpdateTime", lastUpdatedTime);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			paramMap.put("token",SharedPreferenceUtils.getValueByKey(
					mContext, "token"));
		}
		String paramJson = new Gson().toJson(paramMap);
		String url = ObandTools.appendUrlWithToken(AppContext
				.getInstance().getHttpServerAddr("SSO"),
				"sportsSettingService", "sportsSetting",
				paramJson,mToken);
		get(url,FLAG_SPORT_SETTING);
	}

	/**
	 * 保存饮食设置
	 * 
	 * @param account
	 *            用户账号
	 * @param id
	 *            更新自动生成
	 * @param value
	 *            目标数
	 * @param type
	 *            类型
	 * @param setupTime
	 *            设置修改时间
	 * @param createdTime
	 *            设置创建时间
	 * @param lastUpdatedTime
	 *            设置最后更新时间
	 */
	public void dietSetting(String account, String id,
			String value, String type, String setupTime, String createdTime,
			String lastUpdatedTime, BizDietSettingCallBack mBizDietSettingCallBack) {
		// Same key layout as sportsSetting without stepDistance, sent to dietSettingService with
		// the method name dietSetting.
		this.mBizDietSettingCallBack = mBizDietSettingCallBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("id", id);
		paramMap.put("value", value);
		paramMap.put("setupTime", setupTime);
		paramMap.put("type", type);
		paramMap.put("createTime", createdTime);
		paramMap.put("lastUpdateTime", lastUpdatedTime);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			paramMap.put("token",SharedPreferenceUtils.getValueByKey(
					mContext, "token"));
		}
		String paramJson = new Gson().toJson(paramMap);
		String url = ObandTools.appendUrlWithToken(AppContext
				.getInstance().getHttpServerAddr("SSO"),
				"dietSettingService", "dietSetting",
				paramJson,mToken);
		get(url,FLAG_DIET_SETTING);
	}

	/**
	 * Turns a reply body into the entity type of its request and passes it to the stored callback.
	 * The three get-all replies are parsed by GsonUtils with the yyyy-MM-dd date pattern; the
	 * three save replies are parsed by a plain Gson into RspStringEntity. Because the method is
	 * declared to throw, a parse failure leaves it before any callback is called.
	 */
	@Override
	public void onSuccess(int flag, String content) throws Exception {
		switch (flag) {
		case FLAG_GET_ALL_SLEEPSETTING:
			RspSleepSettingsEntity mRspSleepSettingsEntity = GsonUtils
					.jsonToObject(content, RspSleepSettingsEntity.class,
							"yyyy-MM-dd");
			// Throws NullPointerException if getAllSleepSetting was never called on this session,
			// because the field is then still null; every branch below has the same precondition
			// for its own request method.
			mBizGetAllSleepSettingCallBack
					.callBizGetAllSleepSettingCallBack(mRspSleepSettingsEntity);
			break;
		case FLAG_GET_ALL_SPORTSETTING:
			RspSportSettingsEntity mRspSportSettingsEntity = GsonUtils
					.jsonToObject(content, RspSportSettingsEntity.class,
							"yyyy-MM-dd");
			mBizGetAllSportsSettingCallBack
					.callBizGetAllSportsSettingCallBack(mRspSportSettingsEntity);
			break;
		case FLAG_SLEEP_SETTING:
			// Save replies use a plain Gson with no date pattern, and all three saves share
			// RspStringEntity as their result type.
			RspStringEntity mRspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
			mBizSleepSettingCallBack.callBizSleepSettingCallBack(mRspStringEntity);
			break;
		case FLAG_SPORT_SETTING:
			RspStringEntity mSportRspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
			mBizSportsSettingCallBack.callSportsSettingCallBack(mSportRspStringEntity);
			break;
		case FLAG_DIET_SETTING:
			RspStringEntity mDietRspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
			
			mBizDietSettingCallBack.callDietSettingCallBack(mDietRspStringEntity);
			break;
		case FLAG_GET_ALL_DIETSETTING:
			RspDietSettingsEntity mRspDietSettingsEntity = GsonUtils
					.jsonToObject(content, RspDietSettingsEntity.class,
							"yyyy-MM-dd");
			mBizGetAllDietSettingCallBack.callBizGetAllDietSettingCallBack(mRspDietSettingsEntity);

			break;

		// A flag not listed above is ignored, so no callback fires.
		default:
			break;
		}

	}

	/**
	 * Reports failure by calling the matching callback with null and drops the exception, so
	 * callbacks must treat a null argument as a failed request.
	 */
	@Override
	public void onError(int flag, Exception exception) {
		switch (flag) {
		case FLAG_GET_ALL_SLEEPSETTING:
			mBizGetAllSleepSettingCallBack
					.callBizGetAllSleepSettingCallBack(null);
			break;
		case FLAG_GET_ALL_SPORTSETTING:
			mBizGetAllSportsSettingCallBack
					.callBizGetAllSportsSettingCallBack(null);
			break;
		case FLAG_SLEEP_SETTING:
			mBizSleepSettingCallBack.callBizSleepSettingCallBack(null);
			break;
		case FLAG_SPORT_SETTING:
			mBizSportsSettingCallBack.callSportsSettingCallBack(null);
			break;
		case FLAG_DIET_SETTING:
			mBizDietSettingCallBack.callDietSettingCallBack(null);
			break;
		case FLAG_GET_ALL_DIETSETTING:
			mBizGetAllDietSettingCallBack.callBizGetAllDietSettingCallBack(null);
			break;

		default:
			break;
		}
		
	}

}
