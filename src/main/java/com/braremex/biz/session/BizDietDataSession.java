/*
 * Sends diet and calorie requests for an account to the SSO server address and turns the replies
 * into typed results for caller-supplied callbacks. Four request methods each store their callback
 * in a field and build a parameter map holding the account, source and saved token. They serialize
 * that map with Gson, wrap it with appendUrlWithToken and pass the URL to the inherited get along
 * with a flag. onSuccess and onError switch on that same flag to pick the parser and the stored
 * callback, so each flag must match across the request method and both switches. uploadDiet
 * differs: it posts synchronously and returns the raw reply.
 */
package com.braremex.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.braremex.bean.CaloriesDetail;
import com.braremex.bean.DietItem;
import com.braremex.bean.ResultEntity;
import com.braremex.bean.RspCalorieDetailEntity;
import com.braremex.bean.RspDietDetailEntity;
import com.braremex.bean.RspDietDetailSplitEntity;
import com.braremex.bizcallback.mbm.BizDietCallBack;
import com.braremex.bizcallback.mbm.BizGetCalorieDetailCallBack;
import com.braremex.bizcallback.mbm.BizGetDietInfoSplitCallBack;
import com.braremex.bizcallback.mbm.BizUploadCalorieDetailCallBack;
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

public class BizDietDataSession extends BaseSession {

	/**
	 * Request kinds, used only to route a reply back through onSuccess and onError; the values
	 * only need to be distinct within this class.
	 */
	private static final int FLAG_GET_DIET = 0x10001;
	private static final int FLAG_UPLOAD_DIET = 0x10002;
	private static final int FLAG_UPLOAD_DIET_DETIAL = 0x10003;
	private static final int FLAG_GET_DIET_DETIAL = 0x10004;
	private static final int FLAG_GET_DIET_DETIAL_SPLIT = 0x10005;
	/**
	 * One callback per request kind, replaced by each call of its request method. If the same
	 * method is called again before the first reply arrives, both replies go to the newer
	 * callback. mBizDietCallBack serves both the diet query and the upload-diet reply case.
	 */
	private BizDietCallBack mBizDietCallBack;
	private BizUploadCalorieDetailCallBack mBizUploadCalorieDetailCallBack;
	private BizGetCalorieDetailCallBack mBizGetCalorieDetailCallBack;
	private BizGetDietInfoSplitCallBack mBizGetDietInfoSplitCallBack;

	public BizDietDataSession(Context mContext) {
		super(mContext);
	}

	/**
	 * 查询饮食-分表
	 * 
	 */
	public void getDietInfoSplit(String account, Date startTime, Date endTime,
								 BizGetDietInfoSplitCallBack bizGetDietInfoSplitCallBack) {
		// The callback must be non-null, because onSuccess and onError invoke it without a check.
		this.mBizGetDietInfoSplitCallBack = bizGetDietInfoSplitCallBack;
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		// The token is added only when the stored value is non-empty, so without a saved token the
		// server gets no token parameter; the preference is read once to test and again to store.
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
				"token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}
		// Both bounds are sent at day precision in yyyy-MM-dd form, so any time of day in the Date
		// is dropped.
		paramMap.put("startTime", StringUtils.dateToString(startTime, "yyyy-MM-dd"));
		paramMap.put("endTime", StringUtils.dateToString(endTime, "yyyy-MM-dd"));
		String paramJson = new Gson().toJson(paramMap).toString();
		// The service and method names select the server operation; the inherited mToken is passed
		// alongside the token already inside paramJson.
		String url= ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), "dietDetailService", "getDietInfoSplit",
				paramJson,mToken);
		get(url, FLAG_GET_DIET_DETIAL_SPLIT);
	}

	/**
	 * 查询卡路里消耗
	 * 
	 */
	public void getCalorieDetail(String account, Date startTime, Date endTime,
			BizGetCalorieDetailCallBack calorieDetailCallBack) {
		this.mBizGetCalorieDetailCallBack = calorieDetailCallBack;
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
				"token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}
		paramMap.put("startTime", StringUtils.dateToString(startTime, "yyyy-MM-dd"));
		paramMap.put("endTime", StringUtils.dateToString(endTime, "yyyy-MM-dd"));
		String paramJson = new Gson().toJson(paramMap).toString();
		// Same parameters as getDietInfoSplit, but it calls getCalorieDetail, and the reply is
		// parsed as RspCalorieDetailEntity under FLAG_GET_DIET_DETIAL.
		String url= ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), "dietDetailService", "getCalorieDetail",
				paramJson,mToken);
		get(url, FLAG_GET_DIET_DETIAL);
	}

	/**
	 * 上传卡路里饮食
	 * 
	 */
	public void uploadCalorieDetail(String account, List<CaloriesDetail> list,
			BizUploadCalorieDetailCallBack bUploadCalorieDetailCallBack) {
		this.mBizUploadCalorieDetailCallBack = bUploadCalorieDetailCallBack;
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
				"token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}
		// The list is put in as objects, so Gson nests it as a JSON array inside paramJson, unlike
		// uploadDiet, which embeds it as text.
		paramMap.put("data", list);
		String paramJson = new Gson().toJson(paramMap).toString();
		String url= ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), "dietDetailService",
				"uploadCalorieDetail",
				paramJson,mToken);
		get(url, FLAG_UPLOAD_DIET_DETIAL);
	}

	/**
	 * 查询饮食
	 * 
	 */
	public void getDietInfoForMobile(final String account, final Date startTime, final Date endTime, BizDietCallBack dietCallBack) {
		// The reply arrives under FLAG_GET_DIET and is parsed as RspDietDetailEntity.
		this.mBizDietCallBack = dietCallBack;
		Map<String, Object> paramMap = new HashMap<>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
				"token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}
		paramMap.put("startTime", StringUtils.dateToString(startTime, "yyyy-MM-dd"));
		paramMap.put("endTime", StringUtils.dateToString(endTime, "yyyy-MM-dd"));
		String paramJson = new Gson().toJson(paramMap).toString();
		String url= ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), "dietDetailService",
				"getDietInfoForMobile",
				paramJson,mToken);
		get(url, FLAG_GET_DIET);
	}

	/**
	 * 上传饮食
	 * 
	 */
	public String uploadDiet(final List<DietItem> list, final String account) throws NetAccessException {
		Map<String, String> parametersMap = new HashMap<>();
		parametersMap.put("account", account);
		parametersMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
				"token"))) {
			parametersMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}
		// The map holds only strings, so the list is serialized first and embedded as a quoted
		// JSON string: data becomes the text "[{...}]" rather than a nested array.
		parametersMap.put("data", GsonUtils.objectToJosn(list));
		String parametersJson = GsonUtils.objectToJosn(parametersMap);
		// Unlike the other methods, the service, method and parameters travel as separate fields
		// of a POST, without mToken.
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("serviceName", "dietDetailService");
		requestMap.put("method", "uploadDiet");
		requestMap.put("parameters", parametersJson);
		// Returns the server's raw response string directly and throws NetAccessException on
		// failure; no callback or flag is involved.
		return HttpDataConnector.getContent(AppContext.getInstance().getHttpServerAddr("SSO"), requestMap, "POST");
	}

	@Override
	public void onSuccess(int flag, String content) throws Exception {
		RspDietDetailEntity rspDietDetailEntity;
		switch (flag) {
		case FLAG_GET_DIET:
			// The raw reply is printed to standard output before parsing.
			System.out.println(content);
			// Dates in the reply are parsed with the yyyy-MM-dd pattern, as in every case here.
			rspDietDetailEntity = GsonUtils.jsonToObject(content, RspDietDetailEntity.class, "yyyy-MM-dd");
			mBizDietCallBack.callBizGetDietCallBack(rspDietDetailEntity);
			break;
		case FLAG_UPLOAD_DIET:
			System.out.println(content);
			ResultEntity resultEntity = GsonUtils.jsonToObject(content, ResultEntity.class, "yyyy-MM-dd");
			mBizDietCallBack.callBizUploadDietCallBack(resultEntity);
			break;
		case FLAG_UPLOAD_DIET_DETIAL:
			// The calorie upload reply is read as RspDietDetailEntity, the same type as the diet
			// query.
			RspDietDetailEntity caloriesDetailEntity = GsonUtils.jsonToObject(content, RspDietDetailEntity.class, "yyyy-MM-dd");
			mBizUploadCalorieDetailCallBack.callBizUploadCalorieDetailCallBack(caloriesDetailEntity);
			break;
		case FLAG_GET_DIET_DETIAL:
			RspCalorieDetailEntity rspCalorieDetailEntity = GsonUtils.jsonToObject(content,
					RspCalorieDetailEntity.class, "yyyy-MM-dd");
			mBizGetCalorieDetailCallBack.callGetCalorieDetailCallBack(rspCalorieDetailEntity);
			break;
		case FLAG_GET_DIET_DETIAL_SPLIT:
			RspDietDetailSplitEntity rspDietDetailSplitEntity= GsonUtils.jsonToObject(content,
					RspDietDetailSplitEntity.class, "yyyy-MM-dd");
			// No break follows, so control falls into default, which only breaks.
			mBizGetDietInfoSplitCallBack.callBizGetDietInfoSplitCallBack(rspDietDetailSplitEntity);
		default:
			break;
		}
	}

	@Override
	public void onError(int flag, Exception e) {

		// Each known flag reports failure by passing null to its stored callback, so callbacks
		// must treat null as an error. The exception itself is not forwarded, and an unknown flag
		// is ignored.
		switch (flag) {
		case FLAG_GET_DIET:
			mBizDietCallBack.callBizGetDietCallBack(null);
			break;
		case FLAG_UPLOAD_DIET:
			mBizDietCallBack.callBizUploadDietCallBack(null);
			break;
		case FLAG_UPLOAD_DIET_DETIAL:
			mBizUploadCalorieDetailCallBack.callBizUploadCalorieDetailCallBack(null);
			break;
		case FLAG_GET_DIET_DETIAL:
			mBizGetCalorieDetailCallBack.callGetCalorieDetailCallBack(null);
			break;
			case FLAG_GET_DIET_DETIAL_SPLIT:
				mBizGetDietInfoSplitCallBack.callBizGetDietInfoSplitCallBack(null);
			default:
			break;
		}

	}

}
