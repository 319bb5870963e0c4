package com.braremex.device;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.braremex.context.ObandAppLog;

/**
 * Byte helpers for the band protocols and the phone book lookup used by the alerts.
 *
 * Byte order: intToBytes and longToBytes are big-endian (O2 lengths, times and targets); the T2
 * sends weight and target reversed, i.e. little-endian on the wire. bytesToInt reads
 * little-endian and unsigned (T2 lengths, totals and records; single bytes 0-255).
 *
 * O2 L1 header byte 1 (flags): bit 4 (0x10) = ACK, bit 5 (0x20) = error, low 4 bits = version.
 */
public class DeviceUtils {

	private static String TAG = "band_log";

	/**
	 * Little-endian, unsigned, up to 4 bytes: {0x80} gives 128, {0x10, 0x27} gives 10000.
	 */
	public static int bytesToInt(byte[] b) {
		int value = 0;
		for (int i = 0; i < b.length && i < 4; i++) {
			value |= (b[i] & 0xFF) << (8 * i);
		}
		return value;
	}

	/**
	 * Big-endian, keeping the low length bytes: intToBytes(300, 2) gives 0x01 0x2C.
	 */
	public static byte[] intToBytes(int value, int length) {
		return longToBytes(value, length);
	}

	/**
	 * Big-endian, keeping the low length bytes.
	 */
	public static byte[] longToBytes(long value, int length) {
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			result[i] = (byte) (value >> ((length - i - 1) * 8));
		}
		return result;
	}

	/**
	 * An O2 ACK is a lone 8-byte L1 header (0xAB) with the ACK flag set.
	 */
	public static boolean isACKPacket(byte[] data) {
		return data != null && data.length == 8 && data[0] == (byte) 0xAB && (data[1] & 0x10) != 0;
	}

	/**
	 * True when the ACK reports no error (the error flag is clear), i.e. the band took the packet.
	 */
	public static boolean isACKErrorFlagYes(byte[] data) {
		return data != null && data.length > 1 && (data[1] & 0x20) == 0;
	}

	/**
	 * The first notification of an O2 data message is its lone 8-byte L1 header (0xAB, no ACK
	 * flag); the L2 bytes follow in later notifications.
	 */
	public static boolean isL2FirstPacket(byte[] data) {
		return data != null && data.length == 8 && data[0] == (byte) 0xAB && (data[1] & 0x10) == 0;
	}

	/**
	 * Display name of the contact with this number, or "" when there is none (or the phone book
	 * cannot be read); the callers then show the number.
	 */
	public static String getContactNameFromPhoneBook(Context context, String phoneNum) {
		String contactName = "";
		if (context == null || TextUtils.isEmpty(phoneNum)) {
			return contactName;
		}
		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNum));
			cursor = context.getContentResolver().query(uri,
					new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				contactName = cursor.getString(0);
			}
		} catch (Exception e) {
			ObandAppLog.e(TAG, "getContactNameFromPhoneBook", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactName;
	}
}
