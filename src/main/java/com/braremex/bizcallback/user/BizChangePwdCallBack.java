/*
 * Callback that receives the string result of a password change.
 */
package com.braremex.bizcallback.user;

import com.braremex.bean.RspStringEntity;

/**
 * 修改密码回调
 * 请求失败时参数为null
 */
public interface BizChangePwdCallBack {
	public void callBizChangePwdCallBack(RspStringEntity response);
}
