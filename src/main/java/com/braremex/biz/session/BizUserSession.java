/*
 * Sends the userService account requests to the server address stored in AppContext under "SSO"
 * and routes each reply back to its caller. Each async method stores its callback in a field,
 * serializes its parameters to JSON, and sends them tagged with a FLAG_ constant. login, register,
 * changePwd and resetPwd go as form POSTs through postUserService; the account checks and
 * updateUserInfo go as GETs. The overridden onSuccess and onError switch on that flag to parse the
 * reply and invoke the stored callback. The two String-returning methods instead post
 * synchronously through HttpDataConnector and return the raw body.
 */
package com.braremex.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.braremex.bean.ReqLoginUserEntity;
import com.braremex.bean.RspLoginUserEntity;
import com.braremex.bean.RspStringEntity;
import com.braremex.bean.User;
import com.braremex.bizcallback.user.BizChangePwdCallBack;
import com.braremex.bizcallback.user.BizIsExistsAccountCallBack;
import com.braremex.bizcallback.user.BizLoginCallBack;
import com.braremex.bizcallback.user.BizPhoneRegisterIsExistsAccountCallBack;
import com.braremex.bizcallback.user.BizRegisterCallBack;
import com.braremex.bizcallback.user.BizResetPwdCallBack;
import com.braremex.bizcallback.user.BizUpdateUserInfoCallBack;
import com.braremex.context.AppContext;
import com.braremex.network.HttpDataConnector;
import com.braremex.network.NetAccessException;
import com.braremex.utils.GsonUtils;
import com.braremex.utils.ObandTools;
import com.braremex.utils.SharedPreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户相关的网络访问(userService)：登录、注册、账号校验、密码及用户信息
 */
public class BizUserSession extends BaseSession {

	/**
	 * These flags tell onSuccess and onError which request a reply belongs to. They must stay
	 * distinct from one another, because both switches match on them.
	 */
	private static final int FLAG_LOGIN = 0x10001;
	private static final int FLAG_REGISTER = 0x10002;
	private static final int FLAG_IS_EXISTS_ACCOUNT = 0x10003;
	private static final int FLAG_PHONE_REGISTER_IS_EXISTS_ACCOUNT = 0x10004;
	private static final int FLAG_CHANGE_PWD = 0x10005;
	private static final int FLAG_RESET_PWD = 0x10006;
	private static final int FLAG_UPDATE_USER_INFO = 0x10007;

	/**
	 * Each field holds the callback from the most recent call of its method. A second call made
	 * before the first reply arrives replaces the callback, so both replies reach the newer one.
	 */
	private BizLoginCallBack mBizLoginCallBack;
	private BizRegisterCallBack mBizRegisterCallBack;
	private BizIsExistsAccountCallBack mBizIsExistsAccountCallBack;
	private BizPhoneRegisterIsExistsAccountCallBack mBizPhoneRegisterIsExistsAccountCallBack;
	private BizChangePwdCallBack mBizChangePwdCallBack;
	private BizResetPwdCallBack mBizResetPwdCallBack;
	private BizUpdateUserInfoCallBack mBizUpdateUserInfoCallBack;

	public BizUserSession(Context context) {
		super(context);
	}

	/**
	 * 登录
	 * 
	 * @param reqLoginUserEntity
	 *            账号、密码、来源，原样作为参数
	 * @param callBack
	 */
	public void login(ReqLoginUserEntity reqLoginUserEntity, BizLoginCallBack callBack) {
		this.mBizLoginCallBack = callBack;
		// Gson serializes the whole entity, so every non-null field becomes a property of the
		// parameters JSON.
		String paramJson = new Gson().toJson(reqLoginUserEntity);
		postUserService("login", paramJson, FLAG_LOGIN);
	}

	/**
	 * 带密码的请求以表单POST发送，密码不出现在URL里
	 */
	private void postUserService(String method, String paramJson, int flag) {
		// In the form fields, serviceName and method select the server operation, and parameters
		// carries the JSON built by the caller.
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("serviceName", "userService");
		requestMap.put("method", method);
		requestMap.put("parameters", paramJson);
		// The token field is added only when the session token is non-empty, so requests made
		// before any token exists go without it.
		if (!TextUtils.isEmpty(mToken)) {
			requestMap.put("token", mToken);
		}
		post(AppContext.getInstance().getHttpServerAddr("SSO"), flag, requestMap);
	}

	/**
	 * 注册，user的各项(含areaCode、vaildToken)作为参数
	 * 
	 * @param user
	 * @param callBack
	 */
	public void register(User user, BizRegisterCallBack callBack) {
		this.mBizRegisterCallBack = callBack;
		// toJsonTree gives a JsonObject so that the extra source property can be added before the
		// object is turned back into a string.
		JsonObject param = new Gson().toJsonTree(user).getAsJsonObject();
		param.addProperty("source", "mobile");
		postUserService("register", param.toString(), FLAG_REGISTER);
	}

	/**
	 * 校验邮箱验证码并检查账号是否已注册，成功时result为注册用的vaildToken
	 * 
	 * @param vaildCode
	 *            邮箱验证码
	 * @param mobile
	 * @param email
	 * @param callBack
	 */
	public void isExistsAccount(String vaildCode, String mobile, String email,
			BizIsExistsAccountCallBack callBack) {
		this.mBizIsExistsAccountCallBack = callBack;
		// The parameters map is serialized to JSON and passed, together with the service name,
		// method name and mToken, to ObandTools.appendUrlWithToken, which builds the address that
		// get requests.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("vaildCode", vaildCode);
		paramMap.put("mobile", mobile);
		paramMap.put("email", email);
		paramMap.put("source", "mobile");
		String paramJson = new Gson().toJson(paramMap);
		String url = ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"),
				"userService", "isExistsAccount", paramJson, mToken);
		get(url, FLAG_IS_EXISTS_ACCOUNT);
	}

	/**
	 * 手机号是否已注册，result为"true"或"false"
	 * 
	 * @param mobile
	 * @param callBack
	 */
	public void isPhoneRegisterExistsAccount(String mobile,
			BizPhoneRegisterIsExistsAccountCallBack callBack) {
		this.mBizPhoneRegisterIsExistsAccountCallBack = callBack;
		// Only mobile and source go into the parameters; no verification code is involved in this
		// check.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("mobile", mobile);
		paramMap.put("source", "mobile");
		String paramJson = new Gson().toJson(paramMap);
		String url = ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"),
				"userService", "isPhoneRegisterExistsAccount", paramJson, mToken);
		get(url, FLAG_PHONE_REGISTER_IS_EXISTS_ACCOUNT);
	}

	/**
	 * 修改密码
	 * 
	 * @param account
	 * @param oldPwd
	 * @param newPwd
	 * @param source
	 * @param callBack
	 */
	public void changePwd(String account, String oldPwd, String newPwd, String source,
			BizChangePwdCallBack callBack) {
		this.mBizChangePwdCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("oldPwd", oldPwd);
		paramMap.put("newPwd", newPwd);
		paramMap.put("source", source);
		// Besides the form-level mToken, the token saved in shared preferences under "token" is
		// placed inside the parameters JSON when it is non-empty. The preference is read twice,
		// once to test it and once to store it.
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
		}
		String paramJson = new Gson().toJson(paramMap);
		postUserService("changePwd", paramJson, FLAG_CHANGE_PWD);
	}

	/**
	 * 用邮箱验证码重置密码
	 * 
	 * @param vaildCode
	 *            邮箱验证码
	 * @param account
	 * @param newPwd
	 * @param source
	 * @param callBack
	 */
	public void resetPwd(String vaildCode, String account, String newPwd, String source,
			BizResetPwdCallBack callBack) {
		this.mBizResetPwdCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("vaildCode", vaildCode);
		paramMap.put("account", account);
		paramMap.put("newPwd", newPwd);
		paramMap.put("source", source);
		String paramJson = new Gson().toJson(paramMap);
		postUserService("resetPwd", paramJson, FLAG_RESET_PWD);
	}

	/**
	 * 重置手机账号的密码(短信验证码已在客户端校验)，同步调用
	 * 
	 * @return 服务器返回的JSON
	 * @throws NetAccessException
	 */
	public String resetPwd(String account, String newPwd, String source) throws NetAccessException {
		// Unlike the callback overload, this one sends no verification code and no token, and it
		// parses nothing. The server's raw JSON is returned directly, and a failure surfaces as
		// NetAccessException rather than as a null callback argument.
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("account", account);
		parametersMap.put("newPwd", newPwd);
		parametersMap.put("source", source);
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("serviceName", "userService");
		requestMap.put("method", "resetPwd");
		requestMap.put("parameters", GsonUtils.objectToJosn(parametersMap));
		return HttpDataConnector.getContent(AppContext.getInstance().getHttpServerAddr("SSO"),
				requestMap, "POST");
	}

	/**
	 * 第三方账号注册，同步调用；账号已存在时返回F0009
	 * 
	 * @param account
	 *            openid@type.com
	 * @param password
	 * @param gender
	 *            1 男 0 女
	 * @param nickName
	 * @param type
	 *            AppContext.thirdRegisterType
	 * @param headImgUrl
	 *            头像地址
	 * @return 服务器返回的JSON
	 * @throws NetAccessException
	 */
	public String thirdPartRegister(String account, String password, int gender, String nickName,
			String type, String headImgUrl) throws NetAccessException {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("account", account);
		parametersMap.put("password", password);
		// gender is sent as its decimal string, so 1 becomes "1". source is fixed to mobile
		// whatever the type is.
		parametersMap.put("gender", String.valueOf(gender));
		parametersMap.put("nickName", nickName);
		parametersMap.put("type", type);
		parametersMap.put("headImgUrl", headImgUrl);
		parametersMap.put("source", "mobile");
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("serviceName", "userService");
		requestMap.put("method", "thirdPartRegister");
		requestMap.put("parameters", GsonUtils.objectToJosn(parametersMap));
		return HttpDataConnector.getContent(AppContext.getInstance().getHttpServerAddr("SSO"),
				requestMap, "POST");
	}

	/**
	 * 更新用户信息
	 * 
	 * @param account
	 * @param weight
	 *            公斤
	 * @param height
	 *            厘米
	 * @param ageRange
	 * @param logo
	 *            头像图片名
	 * @param userName
	 * @param stepDistance
	 *            步长(厘米)
	 * @param callBack
	 */
	public void updateUserInfo(String account, String weight, String height, String ageRange,
			String logo, String userName, int stepDistance, BizUpdateUserInfoCallBack callBack) {
		this.mBizUpdateUserInfoCallBack = callBack;
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("account", account);
		paramMap.put("weight", weight);
		paramMap.put("height", height);
		paramMap.put("ageRange", ageRange);
		paramMap.put("logo", logo);
		paramMap.put("userName", userName);
		// stepDistance is the only int in the map, so Gson writes it as a JSON number: 70 becomes
		// "stepDistance":70, while weight and height go as strings.
		paramMap.put("stepDistance", stepDistance);
		paramMap.put("source", "mobile");
		// As in changePwd, the preference token is copied into the parameters, and mToken is also
		// handed to the URL builder.
		if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(mContext, "token"))) {
			paramMap.put("token", SharedPreferenceUtils.getValueByKey(mContext, "token"));
		}
		String paramJson = new Gson().toJson(paramMap);
		String url = ObandTools.appendUrlWithToken(AppContext.getInstance().getHttpServerAddr("SSO"),
				"userService", "updateUserInfo", paramJson, mToken);
		get(url, FLAG_UPDATE_USER_INFO);
	}

	@Override
	public void onSuccess(int flag, String content) throws Exception {
		RspStringEntity rspStringEntity;
		// Login replies parse into RspLoginUserEntity and every other flag into RspStringEntity. A
		// malformed body makes fromJson throw before any callback runs, and that exception leaves
		// this method. An empty body yields null, which reaches the callback just as a failure
		// would. Unknown flags are ignored.
		switch (flag) {
		case FLAG_LOGIN:
			RspLoginUserEntity rspLoginUserEntity = new Gson().fromJson(content, RspLoginUserEntity.class);
			mBizLoginCallBack.callBizLoginCallBack(rspLoginUserEntity);
			break;
		case FLAG_REGISTER:
			rspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
			mBizRegisterCallBack.callBizRegisterCallBack(rspStringEntity);
			break;
		case FLAG_IS_EXISTS_ACCOUNT:
			rspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
			mBizIsExistsAccountCallBack.callBizIsExistsAccountCallBack(rspStringEntity);
			break;
		case FLAG_PHONE_REGISTER_IS_EXISTS_ACCOUNT:
			rspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
			mBizPhoneRegisterIsExistsAccountCallBack.callBizPhoneRegisterIsExistsAccountCallBack(rspStringEntity);
			break;
		case FLAG_CHANGE_PWD:
			rspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
			mBizChangePwdCallBack.callBizChangePwdCallBack(rspStringEntity);
			break;
		case FLAG_RESET_PWD:
			rspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
			mBizResetPwdCallBack.callBizResetPwdCallBack(rspStringEntity);
			break;
		case FLAG_UPDATE_USER_INFO:
			rspStringEntity = new Gson().fromJson(content, RspStringEntity.class);
			mBizUpdateUserInfoCallBack.callUpdateUserInfoCallBack(rspStringEntity);
			break;
		default:
			break;
		}
	}

	@Override
	public void onError(int flag, Exception ex) {
		// Every failure reaches the callback stored for its flag as a null argument, and flags
		// outside the list are ignored.
		switch (flag) {
		case FLAG_LOGIN:
			mBizLoginCallBack.callBizLoginCallBack(null);
			break;
		case FLAG_REGISTER:
			mBizRegisterCallBack.callBizRegisterCallBack(null);
			break;
		case FLAG_IS_EXISTS_ACCOUNT:
			mBizIsExistsAccountCallBack.callBizIsExistsAccountCallBack(null);
			break;
		case FLAG_PHONE_REGISTER_IS_EXISTS_ACCOUNT:
			mBizPhoneRegisterIsExistsAccountCallBack.callBizPhoneRegisterIsExistsAccountCallBack(null);
			break;
		case FLAG_CHANGE_PWD:
			mBizChangePwdCallBack.callBizChangePwdCallBack(null);
			break;
		case FLAG_RESET_PWD:
			mBizResetPwdCallBack.callBizResetPwdCallBack(null);
			break;
		case FLAG_UPDATE_USER_INFO:
			mBizUpdateUserInfoCallBack.callUpdateUserInfoCallBack(null);
			break;
		default:
			break;
		}
	}
}
