/*
 * Fetches app version information through appVersionService on the SSO server and hands the parsed
 * RspGetAppVersion, or null on failure, to the callback stored by getAppVersion.
 */
package com.braremex.biz.session;

import android.content.Context;

import com.google.gson.Gson;
import com.braremex.bean.RspGetAppVersion;
import com.braremex.bizcallback.message.BizGetAppVersionCallBack;
import com.braremex.context.AppContext;
import com.braremex.utils.ObandTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 后台配置内容
 * 
 */
public class BizMessageSession extends BaseSession {
	private static final int FLAG_GET_APP_VERSION = 0x10001;
	private BizGetAppVersionCallBack mBizGetAppVersionCallBack;

	public BizMessageSession(Context mContext) {
		super(mContext);
	}

	/**
	 * 获取app版本信息
	 * 
	 */
	public void getAppVersion(BizGetAppVersionCallBack callBack) {
		mBizGetAppVersionCallBack = callBack;
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		// The id is sent as a string; no account or saved token is added, and only the inherited
		// mToken goes into the URL.
		parameterMap.put("id", "7");
		String parameters = new Gson().toJson(parameterMap);
		String url = AppContext.getInstance()
				.getHttpServerAddr("SSO");
		String newUrl=ObandTools.appendUrlWithToken(url, "appVersionService", "getAppVersion", parameters,mToken);
		get(newUrl, FLAG_GET_APP_VERSION);
	}

	@Override
	public void onSuccess(int flag, String content) throws Exception {
		RspGetAppVersion rspGetAppVersion;
		switch (flag) {
		case FLAG_GET_APP_VERSION:
			rspGetAppVersion = new Gson().fromJson(content,
					RspGetAppVersion.class);
			// The callback must be non-null, since onSuccess and onError both call it without a
			// check.
			mBizGetAppVersionCallBack.callGetAppVersion(rspGetAppVersion);
			break;

		default:
			break;
		}
	}

	@Override
	public void onError(int flag, Exception e) {
		switch (flag) {
		case FLAG_GET_APP_VERSION:
			mBizGetAppVersionCallBack.callGetAppVersion(null);
			break;

		default:
			break;
		}
	}
}
