/*
 * Sets up app-wide statics at startup: the application as a static context, a Volley request
 * queue, a string message queue and the image loader. The static getters return null until
 * onCreate has run.
 */
package com.braremex.touchfitapp;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.braremex.device.ObandDevice;
import com.braremex.utils.ObandImageLoader;

import java.util.LinkedList;
import java.util.Queue;

public class ObandApplication extends Application {

	private static ObandApplication mContext;
	private static RequestQueue mRequestQueue;
	private static int autoIndex = 0;
	public static ObandDevice mObandDevice;
	private static Queue<String> Msg;
	private static int mNowIndex = 0;
	
	public static int getmNowIndex() {
		return mNowIndex;
	}

	public static void setmNowIndex(int mNowIndex) {
		ObandApplication.mNowIndex = mNowIndex;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		mRequestQueue = Volley.newRequestQueue(mContext);
		Msg = new LinkedList<String>();

		// ImageLoader
		ObandImageLoader.init(mContext);
	}

	public static ObandApplication getContext() {
		return mContext;
	}

	public static RequestQueue getmRequestQueue() {
		return mRequestQueue;
	}

	/**
	 * Counts up from 1 on each call; when the counter reaches Integer.MAX_VALUE it is reset, so
	 * the call after the one returning 2147483646 returns 0.
	 */
	public static int getAutoInCreaseIndex() {
		autoIndex++;
		if (autoIndex >= Integer.MAX_VALUE) {
			autoIndex = 0;
		}
		return autoIndex;
	}

	public static Queue<String> getMsg() {
		return Msg;
	}

}
