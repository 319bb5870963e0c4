package com.braremex.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON与对象转换
 */
public class GsonUtils {

	/**
	 * Date fields are written in this form by objectToJosn.
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * JSON转对象，日期按Gson默认格式
	 */
	public static <T> T jsonToObject(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}

	/**
	 * JSON转对象
	 * 
	 * @param dateFormat
	 *            日期格式，如"yyyy-MM-dd"
	 */
	public static <T> T jsonToObject(String json, Class<T> cls, String dateFormat) {
		Gson gson = new GsonBuilder().setDateFormat(dateFormat).create();
		return gson.fromJson(json, cls);
	}

	/**
	 * 对象转JSON，日期为"yyyy-MM-dd HH:mm:ss"
	 */
	public static String objectToJosn(Object object) {
		Gson gson = new GsonBuilder().setDateFormat(DATE_TIME_FORMAT).create();
		return gson.toJson(object);
	}
}
