/*
 * Wraps a Volley string request so that one ResponseListener receives both outcomes, each tagged
 * with the caller's integer flag. A GET or POST constructor records the flag, the listener and the
 * optional form parameters. Volley then calls parseNetworkResponse on the body and passes the
 * decoded text to deliverResponse. On failure it calls deliverError, which turns the VolleyError
 * into a NetAccessException before forwarding it.
 */
package com.braremex.biz.interfaces;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.braremex.context.ObandAppLog;
import com.braremex.network.NetAccessException;

import java.util.Map;

/**
 * Base请求
 * 再封装一层使errorListener与responseListener内聚
 */
public class BaseStringRequset extends BaseRequest {

	/**
	 * Caller-chosen marker, passed back unchanged in every callback so that one listener can tell
	 * its requests apart.
	 */
	protected int flag;
	protected ResponseListener reponseListener;

	private Map<String, String> mParams = null;

	/**
	 * get request
	 * 
	 * @param flag
	 *            网络请求标记
	 * @param url
	 *            网络请求地址
	 * @param reponseListener
	 *            请求返回
	 */
	public BaseStringRequset(int flag, String url,
			ResponseListener reponseListener) {
		super(Method.GET, url, null);
		ObandAppLog.d("URL", url);
		this.reponseListener = reponseListener;
		this.flag = flag;
	}

	/**
	 * post request
	 * 
	 * @param flag
	 *            网络请求标记
	 * @param url
	 *            网络请求地址
	 * @param reponseListener
	 *            请求返回
	 * @param params
	 *            请求参数
	 */
	public BaseStringRequset(int flag, String url,
			ResponseListener reponseListener, Map<String, String> params) {
		super(Method.POST, url, null);
		this.flag = flag;
		this.reponseListener = reponseListener;
		ObandAppLog.d("URL", url);
		mParams = params;
	}

	/**
	 * 成功数据回调
	 */
	@Override
	protected void deliverResponse(String response) {
		if (reponseListener != null) {
			reponseListener.onResponseSuccess(this.flag, response);
		}
	}

	/**
	 * 失败数据回调
	 */
	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		if (reponseListener != null) {
			Throwable throwable = error.getCause();
			String str = error.getMessage();

			// The message and cause are copied out of the Volley error, so the listener receives a
			// NetAccessException rather than the Volley type.
			NetAccessException exception = new NetAccessException(str, throwable);

			reponseListener.onResponseError(this.flag, exception);
		}
	}

	/**
	 * 获取返回数据
	 */
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> returnResponse = null;
		if (reponseListener != null) {
			// Decodes the raw bytes with the platform default charset; the response headers still
			// set Volley's cache entry.
			String jsonStr = new String(response.data);

			returnResponse = Response.success(jsonStr,
					HttpHeaderParser.parseCacheHeaders(response));
		}
		return returnResponse;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mParams;
	}

}
