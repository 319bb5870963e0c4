/*
 * Fetches a user's sleep records for a date range and uploads a list of sleep items. Each query
 * stores its callback and builds JSON parameters from the account, source, optional token,
 * day-only dates and fixed minute values. It sends them through the inherited get with a flag, and
 * onSuccess and onError switch on that flag to parse the reply or pass null to the stored
 * callback. uploadSleep instead posts directly through HttpDataConnector and returns the raw reply
 * to its caller.
 */
package com.braremex.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.braremex.bean.ResultEntity;
import com.braremex.bean.RspSleepDetailEntity;
import com.braremex.bean.RspSleepDetailSplitEntity;
import com.braremex.bean.SleepItem;
import com.braremex.bizcallback.mbm.BizGetSleepInfoSplitCallBack;
import com.braremex.bizcallback.mbm.BizSleepCallBack;
import com.braremex.context.AppContext;
import com.braremex.network.HttpDataConnector;
import com.braremex.network.NetAccessException;
import com.braremex.utils.GsonUtils;
import com.braremex.utils.ObandTools;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizSleepDataSession extends BaseSession {

	/**
	 * Only the most recent callback of each kind is held, and it is null until the matching query
	 * is first called.
	 */
	private BizGetSleepInfoSplitCallBack mBizGetSleepInfoSplitCallBack;
	private BizSleepCallBack mBizSleepCallBack;
	
	private final static int FLAG_GET_SLEEP = 0x00010001;
	private final static int FLAG_UPLOAD_SLEEP = 0x00010002;
	private final static int FLAG_GET_SLEEP_SPLIT = 0x00010003;

	public BizSleepDataSession(Context mContext) {
		super(mContext);
	}

	/**
	 * 获取某一时间段的分时睡眠信息
	 * 
	 * @param account
	 * @param startTime
	 * @param endTime
	 * @param mBizGetSleepInfoSplitCallBack
	 */
	public void getSleepInfoSplit(String account, Date startTime, Date endTime,
			BizGetSleepInfoSplitCallBack mBizGetSleepInfoSplitCallBack) {
		this.mBizGetSleepInfoSplitCallBack = mBizGetSleepInfoSplitCallBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			paramMap.put("token",SharedPreferenceUtils.getValueByKey(
					mContext, "token"));
		}
		// Dates are formatted as yyyy-MM-dd, so any time of day in startTime or endTime is
		// dropped, and a range that starts and ends on the same day sends equal strings.
		paramMap.put("startTime",	StringUtils.dateToString(startTime, "yyyy-MM-dd"));

		paramMap.put("endTime",StringUtils.dateToString(endTime, "yyyy-MM-dd"));
		// Both sleep queries send the same fixed startMinute and endMinute strings alongside the
		// dates.
		paramMap.put("startMinute", "720");
		paramMap.put("endMinute", "720");
		String paramJson = new Gson().toJson(paramMap).toString();
		String url = ObandTools.appendUrlWithToken(AppContext
				.getInstance().getHttpServerAddr("SSO"),
				"sleepDetailService", "getSleepInfoSplit",
				paramJson,mToken);
		get(url, FLAG_GET_SLEEP_SPLIT);
	}

	/**
	 * Builds the same parameters as getSleepInfoSplit but calls the getSleepInfo method. Its reply
	 * is parsed into RspSleepDetailEntity and delivered through callBizGetSleepInfoCallBack.
	 */
	public void getSleepInfo(String account, Date startTime, Date endTime,
			BizSleepCallBack mBizSleepCallBack) {
		this.mBizSleepCallBack = mBizSleepCallBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			paramMap.put("token",SharedPreferenceUtils.getValueByKey(
					mContext, "token"));
		}
		paramMap.put("startTime",		StringUtils.dateToString(startTime, "yyyy-MM-dd"));

		paramMap.put("endTime",	StringUtils.dateToString(endTime, "yyyy-MM-dd"));
		paramMap.put("startMinute", "720");
		paramMap.put("endMinute", "720");
		String paramJson = new Gson().toJson(paramMap).toString();
		String url = ObandTools.appendUrlWithToken(AppContext
				.getInstance().getHttpServerAddr("SSO"),
				"sleepDetailService", "getSleepInfo",
				paramJson,mToken);
		get(url, FLAG_GET_SLEEP);
	}

	/**
	 * 上传手机与手环交互同步数据
	 * 
	 * @param account
	 *            用户账号
	 * @throws NetAccessException
	 */
	public String uploadSleep(List<SleepItem> list,
			String account) throws NetAccessException {

		// Returns the server's reply string directly instead of using a flag and callback, and
		// reports network failure by throwing NetAccessException. Unlike the queries, the URL here
		// carries no token; the stored token travels only inside the parameters.
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("account", account);
		parametersMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			parametersMap.put("token",SharedPreferenceUtils.getValueByKey(
					mContext, "token"));
		}
		// The list is serialized to a JSON string and stored as a string value, so in
		// parametersJson the data field is an escaped JSON string rather than a nested array.
		parametersMap.put("data", GsonUtils
				.objectToJosn(list));
		String parametersJson = GsonUtils.objectToJosn(parametersMap);
		// The outer map names the service and method and carries the parameters JSON as one
		// string; it is sent with POST to the SSO address.
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("serviceName", "sleepDetailService");
		requestMap.put("method", "uploadSleep");
		requestMap.put("parameters", parametersJson);
		String jsonString = HttpDataConnector.getContent(AppContext
				.getInstance().getHttpServerAddr("SSO"),
				requestMap,"POST");
		return jsonString;
	}

	@Override
	public void onSuccess(int flag, String content) throws Exception {
		switch (flag) {
		case FLAG_GET_SLEEP:
			System.out.println(content);
			RspSleepDetailEntity mRspSleepDetailEntity = GsonUtils
					.jsonToObject(content, RspSleepDetailEntity.class,
							"yyyy-MM-dd");
			mBizSleepCallBack.callBizGetSleepInfoCallBack(mRspSleepDetailEntity);
			break;
		case FLAG_UPLOAD_SLEEP:
			System.out.println(content);
			ResultEntity uploadSleepentity = GsonUtils.jsonToObject(content,
					ResultEntity.class, "yyyy-MM-dd");
			break;
		case FLAG_GET_SLEEP_SPLIT:
			RspSleepDetailSplitEntity mRspSleepDetailSplitEntity = GsonUtils
					.jsonToObject(content, RspSleepDetailSplitEntity.class,
							"yyyy-MM-dd");
			mBizGetSleepInfoSplitCallBack.callBizGetSleepInfoSplitCallBack(mRspSleepDetailSplitEntity);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Query failures give null to their stored callback and the exception is dropped.
	 */
	@Override
	public void onError(int flag, Exception exception) {
		switch (flag) {
		case FLAG_GET_SLEEP:
			mBizSleepCallBack.callBizGetSleepInfoCallBack(null);
			break;
		case FLAG_UPLOAD_SLEEP:
			break;
		case FLAG_GET_SLEEP_SPLIT:
			mBizGetSleepInfoSplitCallBack.callBizGetSleepInfoSplitCallBack(null);
			break;

		default:
			break;
		}
		
	}

}
