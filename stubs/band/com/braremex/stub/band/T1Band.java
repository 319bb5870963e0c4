/*
 * Stand-in for the T1 "Oband" band, the band of ObandT1DeviceConnect and ObandT1Device: service fff0,
 * no replies, the app reads the clock (fff1) and the steps (fff2) and writes its settings.
 */
package com.braremex.stub.band;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Counts steps per minute. Each read of fff2 hands over the next hour holding steps not yet
 * synced, from its first such minute to the end of the hour (or the current minute):
 * [steps today hi, lo, month, day, hour, minute, 0, one count per minute]; when none is left it
 * answers the end mark [hi, lo, 0, 0, 0, 0, 0]. fff1 reads
 * [year-2000, month, day, hour, minute, second, weekday 0=Sunday]. The band keeps no sleep: the app
 * takes quiet hours for sleep.
 */
public class T1Band extends StandInBand {

	static final UUID SERVICE = uuid16("fff0");
	static final UUID TIMER = uuid16("fff1");
	static final UUID STEP = uuid16("fff2");
	static final UUID SPORT_REMINDER = uuid16("fff3");
	static final UUID ALARM = uuid16("fff5");
	static final UUID REMINDER = uuid16("fff6");
	static final UUID BLE_MODE = uuid16("fffa");
	static final UUID FIND_PHONE = uuid16("fffd");

	private int mode;
	private final List<Alarm> alarms = new ArrayList<Alarm>();
	private Reminder sitReminder;

	public T1Band(String name, String mac) {
		super(name, mac);
	}

	/**
	 * The BLE mode byte the app wrote to fffa (0x04 call alerts, 0x08 find phone).
	 */
	public int getMode() {
		return mode;
	}

	public List<Alarm> getAlarms() {
		return alarms;
	}

	public Reminder getSitReminder() {
		return sitReminder;
	}

	/**
	 * The find-phone button: a notification on fffd, if the app listens.
	 *
	 * @return whether it went out
	 */
	public boolean pressFindPhone() {
		boolean listening = isSubscribed(FIND_PHONE);
		send(FIND_PHONE, new byte[]{1});
		return listening;
	}

	@Override
	protected List<BluetoothGattService> services() {
		int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
		return Arrays.asList(service(SERVICE,
				characteristic(TIMER, BluetoothGattCharacteristic.PROPERTY_READ | write),
				characteristic(STEP, BluetoothGattCharacteristic.PROPERTY_READ),
				characteristic(SPORT_REMINDER, write),
				characteristic(ALARM, write),
				characteristic(REMINDER, write),
				characteristic(BLE_MODE, write),
				characteristic(FIND_PHONE, BluetoothGattCharacteristic.PROPERTY_NOTIFY)));
	}

	@Override
	protected byte[] onRead(UUID ch) {
		if (TIMER.equals(ch)) {
			Calendar c = clock();
			return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
					(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
					(byte) c.get(Calendar.SECOND), (byte) (c.get(Calendar.DAY_OF_WEEK) - 1)};
		}
		if (STEP.equals(ch)) {
			return nextHour();
		}
		return super.onRead(ch);
	}

	private byte[] nextHour() {
		int total = stepsToday();
		long now = floor(System.currentTimeMillis(), MINUTE);
		Long first = null;
		for (Map.Entry<Long, Integer> minute : steps(syncedUpTo, now).entrySet()) {
			if (minute.getValue() > 0) {
				first = minute.getKey();
				break;
			}
		}
		if (first == null) {
			syncedUpTo = now;
			return new byte[]{(byte) (total >> 8), (byte) total, 0, 0, 0, 0, 0};
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(first);
		int from = c.get(Calendar.MINUTE);
		long end = Math.min(first + (60 - from) * MINUTE, now);
		int minutes = (int) ((end - first) / MINUTE);
		byte[] data = new byte[7 + minutes];
		data[0] = (byte) (total >> 8);
		data[1] = (byte) total;
		data[2] = (byte) (c.get(Calendar.MONTH) + 1);
		data[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
		data[4] = (byte) c.get(Calendar.HOUR_OF_DAY);
		data[5] = (byte) from;
		for (int i = 0; i < minutes; i++) {
			data[7 + i] = (byte) Math.min(stepsIn(first + i * MINUTE, first + (i + 1) * MINUTE), 255);
		}
		syncedUpTo = end;
		return data;
	}

	@Override
	protected void onWrite(UUID ch, byte[] v) {
		if (TIMER.equals(ch) && v.length >= 6) {
			setClock(2000 + v[0], v[1], v[2], v[3], v[4], v[5]);
		} else if (SPORT_REMINDER.equals(ch) && v.length >= 6) {
			sitReminder = new Reminder(v[0] == 1, v[2], v[3], v[4], v[5], v[1] & 0xFF);
		} else if (ALARM.equals(ch) && v.length >= 16) {
			alarms.clear();
			for (int at = 0; at < 16; at += 4) {
				if (v[at] != 0 || v[at + 1] != 0 || v[at + 2] != 0 || v[at + 3] != 0) {
					alarms.add(new Alarm(v[at] == 1, v[at + 1], v[at + 2], 0));
				}
			}
		} else if (REMINDER.equals(ch)) {
			alert("call", null);
		} else if (BLE_MODE.equals(ch) && v.length >= 1) {
			mode = v[0] & 0xFF;
		}
	}
}
