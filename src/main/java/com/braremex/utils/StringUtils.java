package com.braremex.utils;

import android.content.Context;

import com.braremex.exception.AppExceptionMsg;
import com.braremex.touchfitapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers: dates, hex, input checks and the texts of the server's error codes.
 */
public class StringUtils {

	/** Date and time, e.g. "2015-03-05 09:07:04". */
	public static SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** Date only, e.g. "2015-03-05". */
	public static SimpleDateFormat dateFormater2 = new SimpleDateFormat("yyyy-MM-dd");

	/** A whole number of 1 to 9 digits, so that it always fits an int. */
	public static Pattern inter = Pattern.compile("^[0-9]{1,9}$");

	private final static Pattern emailer = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** Phone number: digits only, with an optional leading "+", 7 to 15 digits. */
	private final static Pattern phoner = Pattern.compile("^\\+?[0-9]{7,15}$");
	/** Nick name: 2 to 20 letters (any script), digits, underscores or inner spaces. */
	private final static Pattern nicker = Pattern.compile("^[\\p{L}\\p{N}_][\\p{L}\\p{N}_ ]{0,18}[\\p{L}\\p{N}_]$");
	/** Password: 6 to 16 visible ASCII characters, no spaces. */
	private final static Pattern pwder = Pattern.compile("^[\\x21-\\x7e]{6,16}$");
	private final static Pattern chineser = Pattern.compile("[\\u4e00-\\u9fa5]");

	/** Server error code -> text shown to the user. */
	private final static Map<String, Integer> errorMsgs = new HashMap<String, Integer>();
	static {
		errorMsgs.put(AppExceptionMsg.F0001, R.string.usernameorpassworderrortxt);
		errorMsgs.put(AppExceptionMsg.F0002, R.string.accountorpwdwrongtxt);
		errorMsgs.put(AppExceptionMsg.F0003, R.string.emailalreadyexiststxt);
		errorMsgs.put(AppExceptionMsg.F0004, R.string.phonenumberalreadyexiststxt);
		errorMsgs.put(AppExceptionMsg.F0005, R.string.verificationcodeinvalidtxt);
		errorMsgs.put(AppExceptionMsg.F0006, R.string.verificationcodehasexpiredtxt);
		errorMsgs.put(AppExceptionMsg.F0007, R.string.verifycodenotrighttxt);
		errorMsgs.put(AppExceptionMsg.F0008, R.string.failedtosendmailtxt);
		errorMsgs.put(AppExceptionMsg.F0009, R.string.accounthasbeenregisteredtxt);
		errorMsgs.put(AppExceptionMsg.F0010, R.string.numberofmessagesexceedsthelimittxt);
		errorMsgs.put(AppExceptionMsg.F0011, R.string.registrationfailedtxt);
		errorMsgs.put(AppExceptionMsg.F0012, R.string.SMSsendingerrortxt);
		errorMsgs.put(AppExceptionMsg.F0013, R.string.isinblacklisttxt);
		errorMsgs.put(AppExceptionMsg.F0014, R.string.hasbeyourfriendstxt);
		errorMsgs.put(AppExceptionMsg.F0015, R.string.equipmenthasbeenboundovertxt);
		errorMsgs.put(AppExceptionMsg.F0016, R.string.nobindinginformationtxt);
		errorMsgs.put(AppExceptionMsg.F0017, R.string.binddevicefailtxt);
		errorMsgs.put(AppExceptionMsg.F0018, R.string.unlogintxt);
		errorMsgs.put(AppExceptionMsg.F0019, R.string.loginaginpleasetxt);
		errorMsgs.put(AppExceptionMsg.F0030, R.string.accountdoesnotexisttxt);
	}

	/**
	 * Text for a server error code; a code without its own text gives the "server is busy" text.
	 */
	public static String parseErrorMsg(Context context, String code) {
		Integer resId = errorMsgs.get(code);
		if (resId == null) {
			resId = R.string.serverisbusytxt;
		}
		return context.getResources().getString(resId);
	}

	public static boolean isEmail(String email) {
		if (email == null || email.trim().length() == 0)
			return false;
		return emailer.matcher(email).matches();
	}

	public static boolean isPhoneNO(String phone) {
		if (phone == null)
			return false;
		return phoner.matcher(phone).matches();
	}

	public static boolean isVerifyNick(String nick) {
		if (nick == null)
			return false;
		return nicker.matcher(nick).matches();
	}

	public static boolean isVerifyPwd(String pwd) {
		if (pwd == null)
			return false;
		return pwder.matcher(pwd).matches();
	}

	/**
	 * null becomes "", anything else is returned as it is.
	 */
	public static String setDefaultValue(String value) {
		return value == null ? "" : value;
	}

	/** Number of Chinese characters in the string. */
	public static int getChineseCount(String str) {
		int count = 0;
		if (str == null)
			return count;
		Matcher m = chineser.matcher(str);
		while (m.find()) {
			count++;
		}
		return count;
	}

	public static String dateToString(Date date, String format) {
		if (date == null)
			return "";
		return new SimpleDateFormat(format).format(date);
	}

	/** Parses the string with the format; null when it does not parse. */
	public static Date stringToDate(String str, String format) {
		if (str == null)
			return null;
		try {
			return new SimpleDateFormat(format).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @param month 0-based, as Calendar.MONTH
	 * @return first day of that month as "yyyy-MM-dd"
	 */
	public static String getFirstDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, 1);
		return dateToString(cal.getTime(), "yyyy-MM-dd");
	}

	/**
	 * @param month 0-based, as Calendar.MONTH
	 * @return last day of that month as "yyyy-MM-dd"
	 */
	public static String getLastDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, 1);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return dateToString(cal.getTime(), "yyyy-MM-dd");
	}

	/**
	 * @param specifiedDay "yyyy-MM-dd"
	 * @return the start of the day before it
	 */
	public static Date getSpecifiedDayBefore(String specifiedDay) {
		return getSpecifiedDayBeforeValue(specifiedDay, 1);
	}

	/**
	 * @param specifiedDay "yyyy-MM-dd"
	 * @return the start of the day that lies value days before it
	 */
	public static Date getSpecifiedDayBeforeValue(String specifiedDay, int value) {
		return addDays(specifiedDay, -value);
	}

	/**
	 * @param specifiedDay "yyyy-MM-dd"
	 * @return the start of the day after it
	 */
	public static Date getSpecifiedDayAfter(String specifiedDay) {
		return addDays(specifiedDay, 1);
	}

	private static Date addDays(String specifiedDay, int days) {
		Date date = stringToDate(specifiedDay, "yyyy-MM-dd");
		if (date == null)
			return null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	/** "HH:mm" */
	public static String formatTime(int hour, int min) {
		return String.format("%02d:%02d", hour, min);
	}

	/** "HH:mm-HH:mm" */
	public static String formatTime(int startHour, int startMin, int endHour, int endMin) {
		return formatTime(startHour, startMin) + "-" + formatTime(endHour, endMin);
	}

	/** Lower-case hex, no separators; null for null. */
	public static String bytesToHexString(byte[] src) {
		if (src == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < src.length; i++) {
			sb.append(String.format("%02x", src[i] & 0xFF));
		}
		return sb.toString();
	}

	public static String bytesToHexString(Byte[] src) {
		if (src == null)
			return null;
		byte[] bytes = new byte[src.length];
		for (int i = 0; i < src.length; i++) {
			bytes[i] = src[i];
		}
		return bytesToHexString(bytes);
	}

	/** "0a1B" -> {0x0a, 0x1b}; null for null or "". */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.length() == 0)
			return null;
		int length = hexString.length() / 2;
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			d[i] = (byte) Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
		}
		return d;
	}
}
