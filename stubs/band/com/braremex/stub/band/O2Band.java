/*
 * Stand-in for the "Aurora O2" band, the band of ObandO2DeviceConnect, ObandO2OTADeviceConnect and
 * O2MessageFactory: Nordic-UART-style service 6e400001 (the app writes 6e400002, the band notifies
 * 6e400003), framed messages, firmware in 180a/2a26, DFU after an accepted OTA request (it takes
 * the app's raw/o2_v1 as version 1.1.3).
 */
package com.braremex.stub.band;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.braremex.touchfitapp.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Frames both ways: L1 header AB | flags | length (2) | CRC-16/CCITT-FALSE of L2 (2) | seq (2),
 * big-endian, then L2: command | 00 | key | value length (2) | value. The app writes a frame in
 * 20-byte pieces; the band answers each whole frame with an ACK (the lone header, flags 0x10, the
 * frame's seq; 0x30 when the CRC is wrong), then any reply message: its header alone in one
 * notification, then L2 in 20-byte pieces. The app's own ACKs of the band's messages are taken
 * and not answered.
 *
 * Steps go out in quarter-hour items (5,2) and sleep as state changes (5,3), one message per
 * night, its minutes counted from the day the night starts (past 1440 after midnight), between the
 * sync start (5,7) and end (5,8).
 */
public class O2Band extends StandInBand {

	static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

	private static final long QUARTER = 15 * MINUTE;
	private static final int MAX_ITEMS = 60;

	private String boundUser;
	private int[] profile = {0, 30, 165, 65};
	private int[] sleepWindow;
	private final List<Alarm> alarms = new ArrayList<Alarm>();
	private int stepTarget;
	private Reminder walkReminder;
	private int battery = 80;
	private ByteArrayOutputStream frame;
	private int frameLength;
	private int seq;

	public O2Band(String name, String mac) {
		super(name, mac);
		firmware = "1.1.2";
		setUpdate(R.raw.o2_v1, "1.1.3");
	}

	/**
	 * The user id (without '-') the band is bound to, or null.
	 */
	public String getBoundUser() {
		return boundUser;
	}

	public void setBoundUser(String boundUser) {
		this.boundUser = boundUser;
	}

	/**
	 * {sex, age, height cm, weight kg}.
	 */
	public int[] getProfile() {
		return profile;
	}

	/**
	 * {start, end (minutes of the day), on 1}, or null.
	 */
	public int[] getSleepWindow() {
		return sleepWindow;
	}

	public List<Alarm> getAlarms() {
		return alarms;
	}

	public int getStepTarget() {
		return stepTarget;
	}

	public Reminder getWalkReminder() {
		return walkReminder;
	}

	/**
	 * Percent; below 20 the band refuses an update (reason 1, battery low).
	 */
	public void setBattery(int battery) {
		this.battery = battery;
	}

	@Override
	protected List<BluetoothGattService> services() {
		return Arrays.asList(
				service(SERVICE,
						characteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE),
						characteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY)),
				service(DEVICE_INFO, characteristic(FIRMWARE_REVISION, BluetoothGattCharacteristic.PROPERTY_READ)));
	}

	@Override
	protected void onLinkDown() {
		frame = null;
	}

	@Override
	protected void onWrite(UUID ch, byte[] v) {
		if (!RX.equals(ch)) {
			return;
		}
		if (frame == null) {
			if (v.length < 8 || v[0] != (byte) 0xAB || (v[1] & 0x10) != 0) {
				return;
			}
			frame = new ByteArrayOutputStream();
			frameLength = 8 + ((v[2] & 0xFF) << 8 | (v[3] & 0xFF));
		}
		frame.write(v, 0, v.length);
		if (frame.size() >= frameLength) {
			byte[] f = Arrays.copyOf(frame.toByteArray(), frameLength);
			frame = null;
			byte[] l2 = Arrays.copyOfRange(f, 8, f.length);
			boolean crcOk = crc16(l2) == ((f[4] & 0xFF) << 8 | (f[5] & 0xFF));
			send(TX, new byte[]{(byte) 0xAB, (byte) (crcOk ? 0x10 : 0x30), 0, 0, 0, 0, f[6], f[7]});
			if (crcOk && l2.length >= 5) {
				int length = Math.min((l2[3] & 0xFF) << 8 | (l2[4] & 0xFF), l2.length - 5);
				command(l2[0] & 0xFF, l2[2] & 0xFF, Arrays.copyOfRange(l2, 5, 5 + length));
			}
		}
	}

	private void command(int cmd, int key, byte[] value) {
		switch (cmd << 8 | key) {
		case 0x0303:
			message(3, 4, new byte[]{(byte) (userId(value).equals(boundUser) ? 0 : 1)});
			break;
		case 0x0301:
			boundUser = userId(value);
			message(3, 2, new byte[]{0});
			break;
		case 0x0201:
			if (value.length >= 4) {
				int t = be(value, 0, 4);
				setClock(2000 + (t >>> 26), t >> 22 & 0xF, t >> 17 & 0x1F, t >> 12 & 0x1F, t >> 6 & 0x3F, t & 0x3F);
			}
			break;
		case 0x0210:
			if (value.length >= 4) {
				int p = be(value, 0, 4);
				profile = new int[]{p >>> 31, p >> 24 & 0x7F, p >> 15 & 0x1FF, p >> 5 & 0x3FF};
			}
			break;
		case 0x050D:
			if (value.length >= 4) {
				sleepWindow = new int[]{value[0] * 60 + value[1], value[2] * 60 + value[3], 1};
			}
			break;
		case 0x0202:
			alarms.clear();
			// one alarm a slot (bits 7-12): a later alarm for the same slot replaces the earlier
			Map<Integer, Alarm> slots = new TreeMap<Integer, Alarm>();
			for (int at = 0; at + 5 <= value.length; at += 5) {
				long a = 0;
				for (int i = 0; i < 5; i++) {
					a = a << 8 | (value[at + i] & 0xFF);
				}
				if (a != 0) {
					slots.put((int) (a >> 7 & 0x3F), new Alarm((a >> 13 & 1) == 0, (int) (a >> 20 & 0x1F),
							(int) (a >> 14 & 0x3F), (int) (a & 0x7F)));
				}
			}
			alarms.addAll(slots.values());
			break;
		case 0x0205:
			if (value.length >= 4) {
				stepTarget = be(value, 0, 4);
			}
			break;
		case 0x0221:
			if (value.length >= 7) {
				walkReminder = new Reminder(value[1] == 1, value[5], 0, value[6], 0, value[4] & 0xFF);
			}
			break;
		case 0x0401:
			alert("call", null);
			break;
		case 0x050B:
			byte[] total = new byte[8];
			System.arraycopy(toBytes(time(clock()), 4), 0, total, 0, 4);
			System.arraycopy(toBytes(stepsToday(), 4), 0, total, 4, 4);
			message(5, 12, total);
			break;
		case 0x0501:
			sync();
			break;
		case 0x0101:
			if (battery < 20) {
				message(1, 2, new byte[]{1, 1});
			} else {
				message(1, 2, new byte[]{0, 0});
				enterDfu();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Everything not synced up to the last whole quarter hour.
	 */
	private void sync() {
		long end = floor(System.currentTimeMillis(), QUARTER);
		message(5, 7, null);
		int stride = profile[2] * 415 / 1000;
		TreeMap<Long, Integer> quarters = new TreeMap<Long, Integer>();
		for (Map.Entry<Long, Integer> minute : steps(syncedUpTo, end).entrySet()) {
			long quarter = floor(minute.getKey(), QUARTER);
			quarters.put(quarter, (quarters.containsKey(quarter) ? quarters.get(quarter) : 0) + minute.getValue());
		}
		long day = -1;
		ByteArrayOutputStream items = new ByteArrayOutputStream();
		int count = 0;
		for (Map.Entry<Long, Integer> quarter : quarters.entrySet()) {
			long start = startOfDay(quarter.getKey());
			if (count > 0 && (start != day || count == MAX_ITEMS)) {
				dayMessage(2, day, count, items.toByteArray());
				items.reset();
				count = 0;
			}
			day = start;
			int n = Math.min(quarter.getValue(), 0xFFF);
			long cal = Math.min(Math.round(kcal(n, stride, profile[3]) * 1000), 0x7FFFF);
			long item = (quarter.getKey() - day) / QUARTER << 53 | (long) n << 39 | (n > 0 ? 1L : 0L) << 35
					| cal << 16 | Math.min(n * stride / 100, 0xFFFF);
			items.write(toBytes(item, 8), 0, 8);
			count++;
		}
		if (count > 0) {
			dayMessage(2, day, count, items.toByteArray());
		}
		day = -1;
		items.reset();
		count = 0;
		List<long[]> sleeps = sleeps(syncedUpTo, end);
		for (int i = 0; i < sleeps.size(); i++) {
			long[] sleep = sleeps.get(i);
			boolean night = i == 0 || sleeps.get(i - 1)[1] != sleep[0];
			if (count > 0 && (night || count >= MAX_ITEMS * 2 - 2)) {
				dayMessage(3, day, count, items.toByteArray());
				items.reset();
				count = 0;
			}
			if (night) {
				day = startOfDay(sleep[0]);
			}
			items.write(toBytes((sleep[0] - day) / MINUTE << 16 | sleep[2], 4), 0, 4);
			count++;
			if (i + 1 == sleeps.size() || sleeps.get(i + 1)[0] != sleep[1]) {
				items.write(toBytes((sleep[1] - day) / MINUTE << 16 | 3, 4), 0, 4);
				count++;
			}
		}
		if (count > 0) {
			dayMessage(3, day, count, items.toByteArray());
		}
		message(5, 8, null);
		syncedUpTo = Math.max(syncedUpTo, end);
	}

	/**
	 * (5,key): date (day | month << 5 | (year-2000) << 9) | item count | items.
	 */
	private void dayMessage(int key, long day, int count, byte[] items) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(day);
		int date = c.get(Calendar.DAY_OF_MONTH) | (c.get(Calendar.MONTH) + 1) << 5 | (c.get(Calendar.YEAR) - 2000) << 9;
		byte[] value = new byte[4 + items.length];
		System.arraycopy(toBytes(date, 2), 0, value, 0, 2);
		System.arraycopy(toBytes(count, 2), 0, value, 2, 2);
		System.arraycopy(items, 0, value, 4, items.length);
		message(5, key, value);
	}

	/**
	 * A band message: its header alone, then L2 in 20-byte notifications.
	 */
	private void message(int cmd, int key, byte[] value) {
		if (value == null) {
			value = new byte[0];
		}
		byte[] l2 = new byte[5 + value.length];
		l2[0] = (byte) cmd;
		l2[2] = (byte) key;
		l2[3] = (byte) (value.length >> 8);
		l2[4] = (byte) value.length;
		System.arraycopy(value, 0, l2, 5, value.length);
		int crc = crc16(l2);
		seq = (seq + 1) & 0xFFFF;
		send(TX, new byte[]{(byte) 0xAB, 0, (byte) (l2.length >> 8), (byte) l2.length, (byte) (crc >> 8), (byte) crc,
				(byte) (seq >> 8), (byte) seq});
		for (int at = 0; at < l2.length; at += 20) {
			send(TX, Arrays.copyOfRange(l2, at, Math.min(at + 20, l2.length)));
		}
	}

	/**
	 * The packed time of the protocol: year-2000 << 26 | month << 22 | day << 17 | hour << 12 |
	 * minute << 6 | second.
	 */
	private static int time(Calendar c) {
		return (c.get(Calendar.YEAR) - 2000) << 26 | (c.get(Calendar.MONTH) + 1) << 22 | c.get(Calendar.DAY_OF_MONTH) << 17
				| c.get(Calendar.HOUR_OF_DAY) << 12 | c.get(Calendar.MINUTE) << 6 | c.get(Calendar.SECOND);
	}

	private static long startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String userId(byte[] value) {
		return utf8(value, 0);
	}

	private static int be(byte[] v, int at, int length) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = value << 8 | (v[at + i] & 0xFF);
		}
		return value;
	}

	private static byte[] toBytes(long value, int length) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) (value >> (8 * (length - 1 - i)));
		}
		return bytes;
	}

	/**
	 * CRC-16/CCITT-FALSE: polynomial 0x1021, start 0xFFFF.
	 */
	private static int crc16(byte[] data) {
		int crc = 0xFFFF;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return crc;
	}
}
