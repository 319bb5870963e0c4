package com.braremex.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网络请求地址拼接及单位换算
 */
public class ObandTools {

	private static final double MILES_PER_KILOMETER = 0.621371;
	private static final double KILOGRAMMES_PER_POUND = 0.45359237;
	private static final double CENTIMETERS_PER_FOOT = 30.48;
	private static final float CENTIMETERS_PER_INCH = 2.54f;

	/**
	 * 拼接服务请求地址
	 * 
	 * Gives url?serviceName=..&method=..&parameters=<URL-encoded JSON>&token=.. ; the token is
	 * left out when empty. The server takes the same three names as form fields on POST.
	 * 
	 * @param url
	 *            服务地址
	 * @param serviceName
	 *            服务名
	 * @param method
	 *            方法名
	 * @param parameters
	 *            参数JSON
	 * @param token
	 *            登录令牌
	 */
	public static String appendUrlWithToken(String url, String serviceName,
			String method, String parameters, String token) {
		StringBuilder sb = new StringBuilder(url);
		try {
			sb.append("?serviceName=").append(URLEncoder.encode(serviceName, "UTF-8"));
			sb.append("&method=").append(URLEncoder.encode(method, "UTF-8"));
			sb.append("&parameters=").append(URLEncoder.encode(parameters, "UTF-8"));
			if (!TextUtils.isEmpty(token)) {
				sb.append("&token=").append(URLEncoder.encode(token, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
		}
		return sb.toString();
	}

	/**
	 * 公里转英里
	 */
	public static double kilometerToMiles(double kilometer) {
		return kilometer * MILES_PER_KILOMETER;
	}

	/**
	 * 磅转公斤
	 */
	public static double poundToKilogramme(double pound) {
		return pound * KILOGRAMMES_PER_POUND;
	}

	/**
	 * 公斤转磅
	 */
	public static double kilogrammeToPound(double kilogramme) {
		return kilogramme / KILOGRAMMES_PER_POUND;
	}

	/**
	 * 英尺转厘米
	 */
	public static double footToCentemeters(double foot) {
		return foot * CENTIMETERS_PER_FOOT;
	}

	/**
	 * 厘米转英尺
	 */
	public static double centemetersTofoot(double centemeters) {
		return centemeters / CENTIMETERS_PER_FOOT;
	}

	/**
	 * 厘米转英寸
	 */
	public static float centemetersToInch(float centemeters) {
		return centemeters / CENTIMETERS_PER_INCH;
	}

	/**
	 * 英寸转厘米
	 */
	public static float InchTocentemeters(float inch) {
		return inch * CENTIMETERS_PER_INCH;
	}
}
