/*
 * Receives a finished network request's text or failure, together with that request's flag.
 */
package com.braremex.biz.interfaces;

/**
 * 网络请求返回监听
 */
public abstract interface ResponseListener {

	public abstract void onResponseSuccess(int flag, String str);
	public abstract void onResponseError(int flag, Exception ex);
	
}
