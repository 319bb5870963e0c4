package com.braremex.cacheutils;

/**
 * String checks of the image cache helpers.
 */
public class CacheStrUtil {

	/** True for null or a string of only spaces. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
