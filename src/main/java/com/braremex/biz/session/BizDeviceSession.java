/*
 * Binds, unbinds and looks up user-device links on the SSO server's userDeviceService and reports
 * the parsed replies to per-operation callbacks. Each public method saves its callback in a field,
 * serializes the account, device code, source and optional token to JSON, builds the URL with
 * ObandTools.appendUrlWithToken and queues a GET under a distinct flag. Replies come back through
 * BaseSession to onSuccess or onError, which switch on that flag to pick the entity type and
 * callback. Binding and the device lookup also append a line to a log file.
 */
package com.braremex.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.braremex.bean.RspBindedDevice;
import com.braremex.bean.RspStringEntity;
import com.braremex.bizcallback.mbm.BizBindUserDeviceCallBack;
import com.braremex.bizcallback.mbm.BizGetUserDeviceByDeviceCallBack;
import com.braremex.bizcallback.mbm.BizGetUserDeviceByUserCallBack;
import com.braremex.bizcallback.mbm.BizRelieveUserDeviceCallBack;
import com.braremex.context.AppContext;
import com.braremex.utils.FileUtil;
import com.braremex.utils.ObandTools;
import com.braremex.utils.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 和设备相关的网络访问
 */
public class BizDeviceSession extends BaseSession {
	/**
	 * The flags run from 65537 to 65540 and overlap numerically with other sessions' flags; the
	 * switch statements here compare them only within this class.
	 */
	private static final int FLAG_BIND_USER_DEVICE = 0x00010001;
	private static final int FLAG_RELIEVE_USER_DEVICE = FLAG_BIND_USER_DEVICE + 1;
	private static final int FLAG_GET_USER_DEVICE_BY_USER = FLAG_RELIEVE_USER_DEVICE + 1;
	private static final int FLAG_GET_USER_DEVICE_BY_DEVICE = FLAG_GET_USER_DEVICE_BY_USER + 1;

	/**
	 * Each operation keeps only its latest callback, so two overlapping calls of the same method
	 * both report to the second caller.
	 */
	private BizBindUserDeviceCallBack mBizBindUserDeviceCallBack;
	private BizRelieveUserDeviceCallBack mBizRelieveUserDeviceCallBack;
	private BizGetUserDeviceByUserCallBack mBizGetUserDeviceByUserCallBack;

	private BizGetUserDeviceByDeviceCallBack mBizGetUserDeviceByDeviceCallBack;

	public BizDeviceSession(Context context) {
		super(context);
	}

	/**
	 * 通过user查询绑定的设备
	 * 
	 * @param account
	 *            user
	 * @param mBizGetUserDeviceByUserCallBack
	 *            callback
	 */
	public void getUserDeviceByUser(String account, BizGetUserDeviceByUserCallBack mBizGetUserDeviceByUserCallBack) {
		// Stored before queuing, because onSuccess and onError read this field rather than
		// anything carried by the request.
		this.mBizGetUserDeviceByUserCallBack = mBizGetUserDeviceByUserCallBack;

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		// The token goes into the JSON only when shared preferences hold a non-empty value, which
		// is reread on each call.
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
		}

		String paramJson = new Gson().toJson(paramMap).toString();
		String url = ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr(
				"SSO"), "userDeviceService", "getUserDeviceByUser",
				paramJson, mToken);
		get(url, FLAG_GET_USER_DEVICE_BY_USER);
	}
	/**
	 * 通过DeviceCode查询绑定的设备
	 * 
	 * @param account
	 * @param deviceCode
	 * @param callBack
	 */
	public void getUserDeviceByDevice(String account, String deviceCode,
			BizGetUserDeviceByDeviceCallBack callBack) {
		mBizGetUserDeviceByDeviceCallBack = callBack;

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("deviceCode", deviceCode);
		paramMap.put("account", account);
		paramMap.put("source", "mobile");
		if (!TextUtils
				.isEmpty(SharedPreferenceUtils.getValueByKey(mContext,
						"token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}

		String paramJson = new Gson().toJson(paramMap).toString();
		// Uses the same SSO base address and token handling as the other calls; only the service
		// method name and the flag differ.
		String url = ObandTools.appendUrlWithToken(AppContext.getInstance()
				.getHttpServerAddr("SSO"),
				"userDeviceService", "getUserDeviceByDevice", paramJson, mToken);

		get(url, FLAG_GET_USER_DEVICE_BY_DEVICE);
		
		// The log line is written right after the request is queued, so it records the attempt,
		// not the outcome.
		FileUtil.WriteFile2SD("userDeviceService getUserDeviceByDevice deviceCode=" + deviceCode,
				FileUtil.GetLogPath(), "TouchFit.log");
	}

	/**
	 * 解除user和设备关系
	 * 
	 * @param account
	 *            user
	 * @param deviceCode
	 * @param mBizRelieveUserDeviceCallBack
	 */
	public void relieveUserDevice(String account, String deviceCode,
			BizRelieveUserDeviceCallBack mBizRelieveUserDeviceCallBack) {
		// Unbinding is sent as a GET like every other call here, so all its parameters travel
		// inside the URL.
		this.mBizRelieveUserDeviceCallBack = mBizRelieveUserDeviceCallBack;

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("deviceCode", deviceCode);
		paramMap.put("source", "mobile");
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
		}
		
		String paramJson = new Gson().toJson(paramMap).toString();
		String url = ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"), 
						"userDeviceService", "relieveUserDevice", paramJson, mToken);
		
		get(url, FLAG_RELIEVE_USER_DEVICE);
	}

	/**
	 * 绑定user和设备的关系，不需要验证设备是否被绑定
	 * 
	 * @param account
	 * @param deviceCode
	 * @param mBizBindUserDeviceCallBack
	 */
	public void bindUserDevice(String account, String deviceCode,
			BizBindUserDeviceCallBack mBizBindUserDeviceCallBack) {
		this.mBizBindUserDeviceCallBack = mBizBindUserDeviceCallBack;

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("deviceCode", deviceCode);
		paramMap.put("source", "mobile");
		if (!TextUtils
				.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext,
					"token"));
		}

		String paramJson = new Gson().toJson(paramMap).toString();
		String url = ObandTools.appendUrlWithToken(AppContext.getInstance()
				.getHttpServerAddr("SSO"),
				"userDeviceService", "bindUserDeviceForNotValidation",
				paramJson, mToken);
		
		
		get(url, FLAG_BIND_USER_DEVICE);
		
		// Writes the device code to TouchFit.log under FileUtil.GetLogPath() after the GET is
		// queued, whether or not the binding succeeds.
		FileUtil.WriteFile2SD("userDeviceService bindUserDeviceForNotValidation deviceCode=" + deviceCode,
				FileUtil.GetLogPath(), "TouchFit.log");
	}

	@Override
	public void onSuccess(int flag, String str) throws Exception {
		RspStringEntity mRspStringEntity;
		RspBindedDevice mRspBindedDevice;
		// Bind and unbind replies parse into RspStringEntity; both lookups parse into
		// RspBindedDevice.
		switch (flag) {
		case FLAG_BIND_USER_DEVICE:
			// Gson parsing errors, and exceptions thrown from the callback, propagate to
			// BaseSession, which then calls onError for the same flag. A callback can therefore
			// receive null after a thrown exception.
			mRspStringEntity = new Gson().fromJson(str, RspStringEntity.class);
			mBizBindUserDeviceCallBack
					.callBizBindUserDeviceCallBack(mRspStringEntity);
			break;
		case FLAG_RELIEVE_USER_DEVICE:
			mRspStringEntity = new Gson().fromJson(str, RspStringEntity.class);
			mBizRelieveUserDeviceCallBack
					.CallBizRelieveUserDeviceCallBack(mRspStringEntity);
			break;
		case FLAG_GET_USER_DEVICE_BY_USER:
			mRspBindedDevice = new Gson().fromJson(str, RspBindedDevice.class);
			mBizGetUserDeviceByUserCallBack

					.callGetUserDeviceByUserCallBack(mRspBindedDevice);
			break;
		case FLAG_GET_USER_DEVICE_BY_DEVICE:
			mRspBindedDevice = new Gson().fromJson(str, RspBindedDevice.class);
			mBizGetUserDeviceByDeviceCallBack
					.getUserDeviceByDeviceCallBack(mRspBindedDevice);
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int flag, Exception ex) {
		// Each failure reaches its callback as null, the same value a caller gets when onSuccess
		// throws.
		switch (flag) {
		case FLAG_BIND_USER_DEVICE:
			mBizBindUserDeviceCallBack.callBizBindUserDeviceCallBack(null);
			break;
		case FLAG_RELIEVE_USER_DEVICE:
			mBizRelieveUserDeviceCallBack.CallBizRelieveUserDeviceCallBack(null);
			break;
		case FLAG_GET_USER_DEVICE_BY_USER:
			mBizGetUserDeviceByUserCallBack.callGetUserDeviceByUserCallBack(null);
			break;
		case FLAG_GET_USER_DEVICE_BY_DEVICE:
			mBizGetUserDeviceByDeviceCallBack.getUserDeviceByDeviceCallBack(null);
			break;
		default:
			break;
		}
	}

}
