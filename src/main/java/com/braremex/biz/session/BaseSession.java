/*
 * Base for feature sessions that send flagged GET or POST requests through the application-wide
 * Volley queue and route replies back by flag. get and post build a BaseStringRequset with this
 * session as its listener, tag it with the context class name plus the flag, and remember the tag
 * for cancellation. Successful text passes through onResponseSuccess, which screens the server
 * code before calling the subclass's onSuccess. Any exception raised there, and every network
 * failure, ends in the subclass's onError.
 */
package com.braremex.biz.session;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.braremex.bean.BaseResponse;
import com.braremex.biz.interfaces.BaseStringRequset;
import com.braremex.biz.interfaces.ResponseListener;
import com.braremex.context.ObandAppLog;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * base网络请求基类
 * 封装接口
 */
public abstract class BaseSession implements ResponseListener 
{
	private final static String TAG = "jason_log";
    protected RequestQueue mQueue; 
    private ArrayList<String> mTags;
    
    protected Context mContext;
    
    public String mToken;
    
    private String className;
    
    public BaseSession(Context context) {
    	this.mContext = context;
    	className = context.getClass().getName();
    	mQueue = ObandApplication.getmRequestQueue();
    	mTags = new ArrayList<String>();
    	// The token is read once, here; later changes in shared preferences do not reach mToken.
    	mToken = SharedPreferenceUtils.getValueByKey(context, "token");
    }
    
    /**
     * 网络请求Get
     * 
     * @param url
     */
    protected void get(String url, int flag) {
    	// For a context class named a.b.Foo and flag 65537, the tag is "a.b.Foo65537", so
    	// cancelling by flag hits every queued request that carries that string.
    	String tag = className + flag;
    	BaseStringRequset request = new BaseStringRequset(flag, url, this);
        request.setRetryPolicy(request.getRetryPolicy());
        request.setTag(tag);
        mTags.add(tag);
        mQueue.add(request);
    }
    
    /**
     * 网络请求Post
     * 
     * @param url
     * @param params
     */
    protected void post(String url, int flag, Map<String, String> params) {
    	String tag = className + flag;
    	BaseStringRequset request = new BaseStringRequset(flag, url, this, params);
    	request.setTag(tag);
    	mTags.add(tag);
    	mQueue.add(request);
    }
    
    /**
     * 取消当前标记的网络请求
     * 
     * @param tag ：标记
     */
    public void cancelRequest(int tag) {
    	// Matches the flag by rebuilding the same className + flag string that was used when the
    	// request was queued.
    	for (String t : mTags) {
    		if (t.equals(className + tag)) {
    			mQueue.cancelAll(t);
    		}
    	}
	}
    
    public void cancelAllRequest() {
    	for (String tag : mTags) {
    		mQueue.cancelAll(tag);
    	}
    }
    
    @Override
    public void onResponseSuccess(int flag, String str) {
    	try {
    		ObandAppLog.w(TAG, "baseget success:" + str);
			// flags at or below -10000 skip the BaseResponse parsing
			if (flag <= -10000) {
				onSuccess(flag, str);
			} else {
				BaseResponse baseResponse = new Gson().fromJson(str, BaseResponse.class);
				// A null parse, such as from an empty body, or the code "ok" forwards the original
				// text. Any other code forwards the re-serialized BaseResponse, so the subclass
				// sees only that class's fields.
				if (baseResponse == null || "ok".equals(baseResponse.getCode())) {
					onSuccess(flag, str);
				} else {					
					onSuccess(flag, new Gson().toJson(baseResponse));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			ObandAppLog.e("error", "onResponseSuccess error!!!");
			onResponseError(flag, e);
		}
    }
    
    public abstract void onSuccess(int flag, String str) throws Exception;
    
    @Override
    public void onResponseError(int flag, Exception ex) {
    	ObandAppLog.i(TAG, "baseget error" + ex);
    	if (!TextUtils.isEmpty(ex.getMessage())) {
    		ObandAppLog.e("content", ex.getMessage());
		}

    	onError(flag, ex);
    }
    
    public abstract void onError(int flag, Exception ex);
}
