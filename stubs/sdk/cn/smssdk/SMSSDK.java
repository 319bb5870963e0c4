/*
 * Stand-in for cn.smssdk.SMSSDK of Mob's SMSSDK (SMS verification codes). No SMS service is
 * reached: the stand-in issues the codes itself, remembers them per zone and phone number,
 * reports every request to the registered EventHandlers the way the SDK does (afterEvent with an
 * EVENT_* and a RESULT_* value) and hands each code to the phone as an incoming SMS
 * (android.provider.Telephony.SMS_RECEIVED), which the app's SMSReceiver reads.
 * Tests can read an issued code with getIssuedCode(zone, phone).
 */
package cn.smssdk;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.braremex.touchfitapp.R;

public class SMSSDK {

	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;

	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	/** The phone number rule given for every supported zone: digits only, 5 to 15 of them. */
	private static final String PHONE_RULE = "^\\d{5,15}$";

	/** Address the code SMS seems to come from. */
	private static final String SMS_SENDER = "10690000";

	/** Told about a verification code read from an incoming SMS. */
	public interface VerifyCodeReadListener {
		void onReadVerifyCode(String verifyCode);
	}

	private static Context mContext;

	private static final ArrayList<EventHandler> handlers = new ArrayList<EventHandler>();

	/** Issued codes that were not used yet, by "zone,phone". */
	private static final HashMap<String, String> issuedCodes = new HashMap<String, String>();

	private static final Random random = new Random();

	public static void initSDK(Context context, String appkey, String appSecrect) {
		mContext = context.getApplicationContext();
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			if (!handlers.contains(handler)) {
				handlers.add(handler);
			}
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	/**
	 * Answers EVENT_GET_SUPPORTED_COUNTRIES with a list of maps holding "zone" (dial code) and
	 * "rule" (phone number pattern), one for each country of the SDK's country list
	 * (smssdk_country_group_a, items "name,dial code").
	 */
	public static void getSupportedCountries() {
		ArrayList<HashMap<String, Object>> countries = new ArrayList<HashMap<String, Object>>();
		String[] items = mContext.getResources().getStringArray(R.array.smssdk_country_group_a);
		for (String item : items) {
			String[] parts = item.split(",");
			HashMap<String, Object> country = new HashMap<String, Object>();
			country.put("zone", parts[parts.length - 1].trim());
			country.put("rule", PHONE_RULE);
			countries.add(country);
		}
		afterEvent(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, countries);
	}

	/**
	 * Issues a new 4-digit code for the number, reports EVENT_GET_VERIFICATION_CODE and then
	 * delivers the code by SMS.
	 */
	public static void getVerificationCode(String zone, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (issuedCodes) {
			issuedCodes.put(zone + "," + phone, code);
		}
		afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
		sendSms("[SMSSDK] Your verification code is " + code);
	}

	/**
	 * Checks the code against the one issued for the number. A code that matches is used up and
	 * answered with RESULT_COMPLETE and a map of "country" and "phone"; any other with
	 * RESULT_ERROR.
	 */
	public static void submitVerificationCode(String zone, String phone, String code) {
		String key = zone + "," + phone;
		boolean right;
		synchronized (issuedCodes) {
			right = code != null && code.equals(issuedCodes.get(key));
			if (right) {
				issuedCodes.remove(key);
			}
		}
		if (right) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", zone);
			data.put("phone", phone);
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable(
					"verification code is wrong"));
		}
	}

	/** The code issued for the number and not used yet, or null. */
	public static String getIssuedCode(String zone, String phone) {
		synchronized (issuedCodes) {
			return issuedCodes.get(zone + "," + phone);
		}
	}

	/** Reports to every registered handler later on the main thread, as an answer arrives. */
	private static void afterEvent(final int event, final int result, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ArrayList<EventHandler> copy;
				synchronized (handlers) {
					copy = new ArrayList<EventHandler>(handlers);
				}
				for (EventHandler handler : copy) {
					handler.afterEvent(event, result, data);
				}
			}
		});
	}

	/** Delivers the text as an incoming SMS (3GPP SMS-DELIVER PDU, UCS-2 text). */
	private static void sendSms(String text) {
		final Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { deliverPdu(SMS_SENDER, text) });
		intent.putExtra("format", "3gpp");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mContext.sendBroadcast(intent);
			}
		});
	}

	private static byte[] deliverPdu(String sender, String text) {
		byte[] body;
		try {
			body = text.getBytes("UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		int addressBytes = (sender.length() + 1) / 2;
		byte[] pdu = new byte[1 + 1 + 2 + addressBytes + 2 + 7 + 1 + body.length];
		int i = 0;
		pdu[i++] = 0x00; // no SMSC address
		pdu[i++] = 0x04; // SMS-DELIVER, no more messages
		pdu[i++] = (byte) sender.length();
		pdu[i++] = (byte) 0x81; // unknown numbering type
		i = putSemiOctets(pdu, i, sender);
		pdu[i++] = 0x00; // protocol identifier
		pdu[i++] = 0x08; // UCS-2
		Calendar now = Calendar.getInstance();
		int[] stamp = { now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
				now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0 };
		for (int value : stamp) {
			pdu[i++] = (byte) ((value % 10) << 4 | (value / 10));
		}
		pdu[i++] = (byte) body.length;
		System.arraycopy(body, 0, pdu, i, body.length);
		return pdu;
	}

	/** Writes the digits two to a byte, low nibble first, padding an odd count with 0xF. */
	private static int putSemiOctets(byte[] pdu, int i, String digits) {
		for (int d = 0; d < digits.length(); d += 2) {
			int low = digits.charAt(d) - '0';
			int high = d + 1 < digits.length() ? digits.charAt(d + 1) - '0' : 0x0F;
			pdu[i++] = (byte) (high << 4 | low);
		}
		return i;
	}
}
