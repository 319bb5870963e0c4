/*
 * Fetches a user's sports records for a date range and uploads a list of sports items. Each query
 * stores its callback, puts the account, source, a token and day-only dates into JSON, and sends
 * the request through the inherited get with a flag. onSuccess and onError switch on that flag to
 * parse the reply into the matching entity, or to pass null to the stored callback. uploadSports
 * posts directly through HttpDataConnector and returns the raw reply to its caller.
 */
package com.braremex.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.braremex.bean.ResultEntity;
import com.braremex.bean.RspSportsDetailEntity;
import com.braremex.bean.RspSportsDetailSplitEntity;
import com.braremex.bean.SportItem;
import com.braremex.bizcallback.mbm.BizGetSportsInfoSplitCallBack;
import com.braremex.bizcallback.mbm.BizSportsCallBack;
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

public class BizSportsDataSession extends BaseSession{
	
	/**
	 * Each slot holds only the latest callback passed to its query and stays null until that query
	 * runs.
	 */
	private BizGetSportsInfoSplitCallBack mBizGetSportsInfoSplitCallBack;
	private BizSportsCallBack mBizSportsCallBack;
	
	/**
	 * Case labels for both switches below; they must stay distinct within this class.
	 */
	private final static int FLAG_GET_SPORTS = 0x00010001;
	private final static int FLAG_UPLOAD_SPORTS = 0x00010002;
	private final static int FLAG_GET_SPORTS_SPLIT = 0x00010003;
	public BizSportsDataSession(Context mContext) {
		super(mContext);
	}
	
	/**
	 * 获取某一时间段的分时运动信息
	 * 
	 * @param account
	 *            用户名
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param mBizGetSportsInfoSplitCallBack
	 *            异步调用
	 */
	public void getSportsInfoSplit(String account, Date startTime,
			Date endTime, BizGetSportsInfoSplitCallBack mBizGetSportsInfoSplitCallBack) {
		this.mBizGetSportsInfoSplitCallBack = mBizGetSportsInfoSplitCallBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		// Unlike BizSleepDataSession, the token key is always present here: when no token is
		// stored, the fixed literal 000000 is sent instead.
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			paramMap.put("token",SharedPreferenceUtils.getValueByKey(
					mContext, "token"));
		}else{
			paramMap.put("token","000000");
		}
		// Only the day part of each date is sent, and no minute bounds are added, unlike the sleep
		// queries.
		paramMap.put("startTime",StringUtils.dateToString(startTime, "yyyy-MM-dd"));
		paramMap.put("endTime",StringUtils.dateToString(endTime, "yyyy-MM-dd"));
		String paramJson = new Gson().toJson(paramMap).toString();
		String url = ObandTools.appendUrlWithToken(AppContext
				.getInstance().getHttpServerAddr("SSO"),
				"sportDetailService", "getSportsInfoSplit",
				paramJson,mToken);
		get(url, FLAG_GET_SPORTS_SPLIT);
	}
	
	/**
	 * 获取运动明细数据
	 * 
	 * @param account
	 *            用户名
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param mBizSportsCallBack
	 *            异步调用
	 */
	public void getSportsInfoForMobile(String account, Date startTime,
			Date endTime, BizSportsCallBack mBizSportsCallBack) {
		// Builds the same parameters as getSportsInfoSplit. Only the method name
		// getSportsInfoForMobile, the reply flag and the callback differ.
		this.mBizSportsCallBack = mBizSportsCallBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			paramMap.put("token",SharedPreferenceUtils.getValueByKey(
					mContext, "token"));
		}else{
			paramMap.put("token","000000");
		}
		paramMap.put("startTime",StringUtils.dateToString(startTime, "yyyy-MM-dd"));
		paramMap.put("endTime",StringUtils.dateToString(endTime, "yyyy-MM-dd"));
		String paramJson = new Gson().toJson(paramMap).toString();
		String url = ObandTools.appendUrlWithToken(AppContext
				.getInstance().getHttpServerAddr("SSO"),
				"sportDetailService", "getSportsInfoForMobile",
				paramJson,mToken);
		get(url, FLAG_GET_SPORTS);
	}

	/**
	 * 上传手机与手环交互同步数据
	 * 
	 * @param account
	 *            用户账号
	 * @throws NetAccessException
	 */
	public String uploadSports(List<SportItem> list,
			String account) throws NetAccessException {

		// Unlike the two queries, this leaves the token out entirely when none is stored, and it
		// returns the reply string to the caller. A network failure surfaces as
		// NetAccessException.
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("account", account);
		parametersMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(
				mContext, "token"))) {
			parametersMap.put("token",SharedPreferenceUtils.getValueByKey(
					mContext, "token"));
		}
		// The list becomes a JSON string stored as a string value, so the data field reaches the
		// server as escaped JSON inside the parameters JSON.
		parametersMap.put("data", GsonUtils.objectToJosn(list));
		String parametersJson = GsonUtils.objectToJosn(parametersMap);
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("serviceName", "sportDetailService");
		requestMap.put("method", "uploadSports");
		requestMap.put("parameters",parametersJson);
		String jsonString = HttpDataConnector.getContent(AppContext
				.getInstance().getHttpServerAddr("SSO"),
				requestMap,"POST");
		return jsonString;
	}

	/**
	 * Each reply body is parsed by GsonUtils with the yyyy-MM-dd date pattern into the entity for
	 * its flag and then passed to the stored callback. A parse failure throws out of this method
	 * before any callback runs.
	 */
	@Override
	public void onSuccess(int flag, String content) throws Exception {
		switch (flag) {
		case FLAG_GET_SPORTS:
			System.out.println(content);
			RspSportsDetailEntity mRspSportsDetailEntity = GsonUtils
					.jsonToObject(content, RspSportsDetailEntity.class,
							"yyyy-MM-dd");
			mBizSportsCallBack.callBizGetSportsCallBack(mRspSportsDetailEntity);
			break;
		case FLAG_UPLOAD_SPORTS:
			System.out.println(content);
			ResultEntity uploadSportsEntity = GsonUtils.jsonToObject(
					content, ResultEntity.class, "yyyy-MM-dd");
			// This branch uses mBizSportsCallBack, which only getSportsInfoForMobile sets, so it
			// throws NullPointerException if that query never ran.
			mBizSportsCallBack.callBizUploadSportsCallBack(uploadSportsEntity);
			break;
		
		case FLAG_GET_SPORTS_SPLIT:
			RspSportsDetailSplitEntity mRspSportsDetailSplitEntity = GsonUtils
					.jsonToObject(content, RspSportsDetailSplitEntity.class,
							"yyyy-MM-dd");
			mBizGetSportsInfoSplitCallBack.callBizGetSportsInfoSplitCallBack(mRspSportsDetailSplitEntity);
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * Failures give null to the same callback the success branch would use, and the exception is
	 * dropped.
	 */
	@Override
	public void onError(int flag, Exception exception) {
		switch (flag) {
		case FLAG_GET_SPORTS:
			mBizSportsCallBack.callBizGetSportsCallBack(null);
			break;
		case FLAG_UPLOAD_SPORTS:
			mBizSportsCallBack.callBizUploadSportsCallBack(null);
			break;
		case FLAG_GET_SPORTS_SPLIT:
			mBizGetSportsInfoSplitCallBack.callBizGetSportsInfoSplitCallBack(null);
			break;
			
		default:
			break;
		}
		
	}

}
