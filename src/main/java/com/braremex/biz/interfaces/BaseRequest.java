/*
 * Volley request base whose result type is String; subclasses implement response parsing and
 * delivery.
 */
package com.braremex.biz.interfaces;

import com.android.volley.Request;
import com.android.volley.Response;

/**
 * 网络请求基类，返回字符串
 */
public abstract class BaseRequest extends Request<String> {

	public BaseRequest(int method, String url, Response.ErrorListener listener) {
		super(method, url, listener);
	}

}
