/*
 * Built around one listener, onReceive skips other broadcasts, decodes the message parts in order
 * and passes the first code found to the listener, at most once per broadcast.
 */
package com.braremex.receiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import cn.smssdk.SMSSDK;

/**
 * 读取短信中的验证码：收到android.provider.Telephony.SMS_RECEIVED时，取出短信里第一个4到6位的数字，
 * 交给VerifyCodeReadListener
 */
public class SMSReceiver extends BroadcastReceiver {

	private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	/** 4到6位、前后不是数字的一串数字 */
	private static final Pattern VERIFY_CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private SMSSDK.VerifyCodeReadListener listener;

	public SMSReceiver(SMSSDK.VerifyCodeReadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!ACTION_SMS_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		Object[] pdus = (Object[]) bundle.get("pdus");
		// format tells createFromPdu whether each PDU is 3GPP or 3GPP2 encoded.
		String format = intent.getStringExtra("format");
		for (Object pdu : pdus) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
			// Each part is searched on its own: in "code 4821 for login" the match is 4821, while
			// a run like 1234567 matches nothing because no digit may border the match.
			Matcher matcher = VERIFY_CODE.matcher(message.getMessageBody());
			if (matcher.find()) {
				listener.onReadVerifyCode(matcher.group());
				return;
			}
		}
	}
}
