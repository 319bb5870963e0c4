package com.braremex.cropimage;

/**
 * String checks of the picture crop flow.
 */
public class AbStrUtil {

	/** True for null or a string of only spaces. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
