/*
 * Requests daily statistics and per-date sport details from the SSO server and hands the parsed
 * results to caller-supplied callbacks. Each public method stores its callback, builds a JSON
 * parameter map, embeds it in a URL through ObandTools.appendUrlWithToken and issues a GET under
 * its own flag. BaseSession then routes the reply to onSuccess, which parses it with a yyyy-MM-dd
 * date format, or to onError, which passes null to the same callback.
 */
package com.braremex.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.braremex.bean.RspDataStatistical;
import com.braremex.bean.RspGetSportsByDateEntity;
import com.braremex.bizcallback.mbm.BizGetDataStatisticalCallBack;
import com.braremex.bizcallback.mbm.BizGetSportsByDateCallBack;
import com.braremex.context.AppContext;
import com.braremex.utils.GsonUtils;
import com.braremex.utils.ObandTools;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BizDayStatisticalSession extends BaseSession {
	/**
	 * The flags are 0x00010001 (65537), 65538 and 65539; the switch statements below compare them
	 * only within this class.
	 */
	private static final int FLAG_GET_DATA_STATISTICAL=0X00010001;
	private static final int FLAG_GET_FRIEND_DATA_STATISTICAL=FLAG_GET_DATA_STATISTICAL+1;
	private static final int FLAG_GETSPORTS_BYDATE=FLAG_GET_FRIEND_DATA_STATISTICAL+1;

	/**
	 * One field serves both statistics flags, so a second request made before the first answers
	 * replaces it and both replies reach the newer callback.
	 */
	private BizGetDataStatisticalCallBack mBizGetDataStatisticalCallBack;
	private BizGetSportsByDateCallBack mGetSportByDateCallBack; 

	public BizDayStatisticalSession(Context context) {
		super(context);
	}
	
	/**
	 * 获取user天统计记录
	 * @param account 登录user
	 * @param startTime 
	 * @param endTime
	 * @param mBizGetDataStatisticalCallBack
	 */
	public void getDataStatistical(String account,String startTime,String endTime,BizGetDataStatisticalCallBack mBizGetDataStatisticalCallBack) {
		this.mBizGetDataStatisticalCallBack=mBizGetDataStatisticalCallBack;
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		// The token is reread from shared preferences on each call and sent in the JSON only when
		// it is non-empty, while the URL uses the mToken captured at construction.
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
		}
		paramMap.put("startTime", startTime);
		paramMap.put("endTime", endTime);

		// Gson turns the map into a single JSON object string such as
		// {"account":...,"source":"mobile",...}; HashMap gives no fixed key order.
		String paramJson = new Gson().toJson(paramMap).toString();
    	
    	String url = ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"),
													"dataStatisticalService", "getDataStatistical", 
													paramJson, mToken);
		get(url, FLAG_GET_DATA_STATISTICAL);
	}
	
	/**
	 * 获取user天统计记录
	 * @param account 登录user
	 * @param targetUser 查询user
	 * @param startTime
	 * @param endTime
	 * @param mBizGetDataStatisticalCallBack
	 */
	public void getDataStatistical(String account,String targetUser,String startTime,String endTime,BizGetDataStatisticalCallBack mBizGetDataStatisticalCallBack) {
		// Differs from the other overload only by adding targetUser and using
		// FLAG_GET_FRIEND_DATA_STATISTICAL; both call the same server method.
		this.mBizGetDataStatisticalCallBack=mBizGetDataStatisticalCallBack;
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("targetUser", targetUser);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
		}
		paramMap.put("startTime", startTime);
		paramMap.put("endTime", endTime);

		String paramJson = new Gson().toJson(paramMap).toString();
		 
    	
    	String url = ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"),
				"dataStatisticalService",
				"getDataStatistical", 
				paramJson, mToken);
		
		get(url, FLAG_GET_FRIEND_DATA_STATISTICAL);
	}
	
	/**
	 * 
	 * @param account
	 * @param targetUser
	 * @param date
	 * @param bizgetSportsByDateCallBack
	 */
	public void getSportsByDate(String account,String targetUser,Date date,BizGetSportsByDateCallBack bizgetSportsByDateCallBack) {
		mGetSportByDateCallBack = bizgetSportsByDateCallBack;
		
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
		} else {
			paramMap.put("token","000000");
		}
		paramMap.put("targetUser", targetUser);
		// Only the calendar day of date is sent, formatted as yyyy-MM-dd; the time of day is
		// dropped.
		paramMap.put("date", StringUtils.dateToString(date,"yyyy-MM-dd"));

		String paramJson = new Gson().toJson(paramMap).toString();
    	
    	String url = ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), 
													"sportDetailService", "getSportsByDate", paramJson, mToken);
		
		get(url, FLAG_GETSPORTS_BYDATE);
	}

	@Override
	public void onSuccess(int flag, String str) throws Exception {
		switch (flag) {
		
		// Both statistics flags parse to RspDataStatistical and share one callback, so the
		// callback cannot tell which request replied.
		case FLAG_GET_FRIEND_DATA_STATISTICAL:
		case FLAG_GET_DATA_STATISTICAL:
			RspDataStatistical mRspDataStatistical = GsonUtils.jsonToObject(str, RspDataStatistical.class,"yyyy-MM-dd");
			mBizGetDataStatisticalCallBack.callBizGetDataStatisticalCallBack(mRspDataStatistical);
			
			break;
		case FLAG_GETSPORTS_BYDATE:
			if (mGetSportByDateCallBack != null) {
				RspGetSportsByDateEntity callBackEntity= GsonUtils.jsonToObject(str, RspGetSportsByDateEntity.class, "yyyy-MM-dd");
				mGetSportByDateCallBack.getSportsByDateCallBack(callBackEntity);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int flag, Exception ex) {
		switch (flag) {
		
		case FLAG_GET_FRIEND_DATA_STATISTICAL:
		case FLAG_GET_DATA_STATISTICAL:
			// A null argument signals failure, so callers must check for it before using the
			// result.
			mBizGetDataStatisticalCallBack.callBizGetDataStatisticalCallBack(null);
			break;
		case FLAG_GETSPORTS_BYDATE:
			if (mGetSportByDateCallBack != null) {
				mGetSportByDateCallBack.getSportsByDateCallBack(null);
			}
			break;

		default:
			break;
		}
	}

}
