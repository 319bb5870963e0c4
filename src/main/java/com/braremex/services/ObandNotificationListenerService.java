package com.braremex.services;

import android.app.Notification;
import android.os.Bundle;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.braremex.context.ObandAppLog;
import com.braremex.device.AppQueueManager;
import com.braremex.device.ObandDevice;
import com.braremex.device.ObandRequest;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.utils.SharedPreferenceUtils;

/**
 * Turns posted notifications into band alerts on AppQueueManager's request queue, which
 * RequestQueueThread sends to the connected band:
 * QQ (com.tencent.mobileqq): ObandRequest(sender, text, QQ), T2 only;
 * an incoming call (category call): ObandRequest(caller, CALL), T2, T1 and O2;
 * an SMS (the default SMS app): ObandRequest(sender, body, SMS), T2 only.
 * The switches "incomingset" (calls) and "smsset" (SMS, QQ) allow it when empty; "1" is off.
 * Only alerts the band will answer are queued, since the queue waits for that answer.
 */
public class ObandNotificationListenerService extends NotificationListenerService {

	private static String TAG = "jason_log";
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		ObandDevice device = ObandApplication.mObandDevice;
		if (device == null || sbn.getNotification() == null) {
			return;
		}
		boolean isT2 = "T2".equals(device.getType()) || "T2".equals(device.getName());
		boolean isT1 = "Oband".equals(device.getType()) || "Oband".equals(device.getName());
		boolean isO2 = "Aurora O2".equals(device.getType()) || "Aurora O2".equals(device.getName());
		Notification notification = sbn.getNotification();
		Bundle extras = notification.extras;
		String title = extras == null || extras.getCharSequence(Notification.EXTRA_TITLE) == null ? null
				: extras.getCharSequence(Notification.EXTRA_TITLE).toString();
		String text = extras == null || extras.getCharSequence(Notification.EXTRA_TEXT) == null ? null
				: extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		if (TextUtils.isEmpty(title)) {
			return;
		}
		boolean smsOn = TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this, "smsset"));
		boolean callOn = TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this, "incomingset"));

		ObandRequest request = null;
		if (QQ_PACKAGE.equals(sbn.getPackageName())) {
			if (smsOn && isT2 && !TextUtils.isEmpty(text)) {
				request = new ObandRequest(title, text, ObandRequest.MessageType.QQ);
			}
		} else if (Notification.CATEGORY_CALL.equals(notification.category)) {
			if (callOn && (isT2 || isT1 || isO2)) {
				request = new ObandRequest(title, ObandRequest.MessageType.CALL);
			}
		} else if (sbn.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) {
			if (smsOn && isT2 && !TextUtils.isEmpty(text)) {
				request = new ObandRequest(title, text, ObandRequest.MessageType.SMS);
			}
		}
		if (request != null) {
			ObandAppLog.i(TAG, "notification to band:" + sbn.getPackageName());
			AppQueueManager.getInstance().addRequest(request);
		}
	}
}
