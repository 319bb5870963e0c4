/*
 * Stand-in for the "T2" / "M2" band (Touch fit), the band of ObandT2DeviceConnect and ObandT2Device:
 * commands on ffd1 answered 86 00 cmd 01, records streamed on ffd2, firmware in 180a/2a26, DFU
 * after CD 05 00 DD (it takes the app's raw/ble_app_ancse_v12 as version 1.12).
 */
package com.braremex.stub.band;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.braremex.touchfitapp.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Keeps one record per 5 minutes: a step record (steps, kcal, metres) when awake, an activity
 * record (x, y, z; all at most 10 for deep sleep) when asleep. F6 announces the records from the
 * first one not synced (7 days back at most) up to the last whole 5 minutes (length 14 + 6 per
 * record), F7 streams them oldest first after a 13-byte head (flag, steps today, kcal today, 4
 * spare; little-endian), in 20-byte indications whose first byte counts on (0 and 0x80 skipped),
 * then answers 86 00 f7 01 (86 00 f7 06 when there are none).
 */
public class T2Band extends StandInBand {

	static final UUID SERVICE = UUID.fromString("e34fffd0-429f-7a67-8c66-48855cb33627");
	static final UUID INSTRUCTION = UUID.fromString("e34fffd1-429f-7a67-8c66-48855cb33627");
	static final UUID DATA = UUID.fromString("e34fffd2-429f-7a67-8c66-48855cb33627");
	static final UUID REALTIME = UUID.fromString("e34fffd3-429f-7a67-8c66-48855cb33627");

	private static final long SLOT = 5 * MINUTE;

	private final List<Alarm> alarms = new ArrayList<Alarm>();
	private Reminder sitReminder;
	private int[] sleepWindow;
	private int weight = 60;
	private int stepTarget;
	private int stride = 70;
	private int unit;
	private long uploadFrom;
	private long uploadTo;

	public T2Band(String name, String mac) {
		super(name, mac);
		firmware = "1.10";
		setUpdate(R.raw.ble_app_ancse_v12, "1.12");
	}

	public List<Alarm> getAlarms() {
		return alarms;
	}

	public Reminder getSitReminder() {
		return sitReminder;
	}

	/**
	 * {start, end (minutes of the day), on 1/0, state the app saw (1 in, 2 out, 0 none)}, or null.
	 */
	public int[] getSleepWindow() {
		return sleepWindow;
	}

	/**
	 * kg, from the user data of F1.
	 */
	public int getWeight() {
		return weight;
	}

	public int getStepTarget() {
		return stepTarget;
	}

	/**
	 * cm.
	 */
	public int getStride() {
		return stride;
	}

	/**
	 * Unit byte of F1 as written.
	 */
	public int getUnit() {
		return unit;
	}

	@Override
	protected List<BluetoothGattService> services() {
		return Arrays.asList(
				service(DEVICE_INFO, characteristic(FIRMWARE_REVISION, BluetoothGattCharacteristic.PROPERTY_READ)),
				service(SERVICE,
						characteristic(INSTRUCTION, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE),
						characteristic(DATA, BluetoothGattCharacteristic.PROPERTY_INDICATE),
						characteristic(REALTIME, BluetoothGattCharacteristic.PROPERTY_NOTIFY)));
	}

	@Override
	protected void onWrite(UUID ch, byte[] v) {
		if (!INSTRUCTION.equals(ch) || v.length == 0) {
			return;
		}
		int cmd = v[0] & 0xFF;
		switch (cmd) {
		case 0xFA:
			if (v.length < 16) {
				return;
			}
			alarms.clear();
			for (int i = 0; i < 4; i++) {
				int at = 4 + 3 * i;
				boolean on = (v[3] & (1 << i)) != 0;
				int repeat = v[at + 2] & 0xFF;
				if (on || v[at] != 0 || v[at + 1] != 0 || repeat != 0) {
					// band mask: bit 0 Sunday, bits 1-6 Monday-Saturday; 0xFF no repeat
					int days = repeat == 0xFF ? 0 : (repeat >> 1) & 0x3F | (repeat & 1) << 6;
					alarms.add(new Alarm(on, v[at], v[at + 1], days));
				}
			}
			break;
		case 0xFD:
			if (v.length < 9) {
				return;
			}
			boolean on = v[3] != 0 || v[4] != 0 || v[5] != 0 || v[6] != 0 || v[8] != 0;
			sitReminder = new Reminder(on, v[3], v[4], v[5], v[6], v[8] & 0xFF);
			break;
		case 0xFC:
			if (v.length < 8) {
				return;
			}
			sleepWindow = new int[]{v[3] * 60 + v[4], v[5] * 60 + v[6], v[7], v.length > 8 ? v[8] : 0};
			break;
		case 0xF1:
			if (v.length < 20) {
				return;
			}
			setClock(2000 + v[3], v[4], v[5], v[17], v[18], v[19]);
			weight = ((v[9] & 0xFF) | (v[10] & 0xFF) << 8) / 10;
			stepTarget = (v[11] & 0xFF) | (v[12] & 0xFF) << 8 | (v[13] & 0xFF) << 16 | (v[14] & 0xFF) << 24;
			stride = v[15] & 0xFF;
			unit = v[16];
			break;
		case 0xF6:
			long first = firstUnsynced();
			uploadTo = floor(System.currentTimeMillis(), SLOT);
			uploadFrom = first < 0 ? uploadTo : Math.min(floor(first, SLOT), uploadTo);
			// the band keeps the last 7 days
			uploadFrom = Math.max(uploadFrom, uploadTo - 7 * 24 * 60 * MINUTE);
			int length = 14 + 6 * (int) ((uploadTo - uploadFrom) / SLOT);
			send(INSTRUCTION, new byte[]{(byte) 0x86, 0, (byte) 0xF6, 1, (byte) length, (byte) (length >> 8)});
			return;
		case 0xF7:
			upload();
			return;
		case 0xFE:
			clearActivity();
			alarms.clear();
			sitReminder = null;
			sleepWindow = null;
			break;
		case 0xF8:
			alert("call", utf8(v, 3));
			break;
		case 0xF9:
			List<Alert> alerts = getAlerts();
			if (!alerts.isEmpty() && "call".equals(alerts.get(alerts.size() - 1).kind)) {
				alerts.get(alerts.size() - 1).text = utf8(v, 3);
			}
			break;
		case 0xE3:
			String title = utf8(v, 3);
			alert("QQ".equals(title) ? "qq" : "sms", title);
			break;
		case 0xE4:
			alerts = getAlerts();
			if (!alerts.isEmpty() && !"call".equals(alerts.get(alerts.size() - 1).kind)) {
				alerts.get(alerts.size() - 1).text = utf8(v, 3);
			}
			break;
		case 0xCD:
			if (v.length >= 4 && v[1] == 5 && v[2] == 0 && (v[3] & 0xFF) == 0xDD) {
				enterDfu();
			}
			return;
		default:
			return;
		}
		send(INSTRUCTION, new byte[]{(byte) 0x86, 0, (byte) cmd, 1});
	}

	/**
	 * F7: the records announced by the last F6.
	 */
	private void upload() {
		if (uploadTo <= uploadFrom) {
			send(INSTRUCTION, new byte[]{(byte) 0x86, 0, (byte) 0xF7, 6});
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int total = stepsToday();
		int kcal = (int) kcal(total, stride, weight);
		out.write(0);
		writeLe(out, total, 4);
		writeLe(out, kcal, 4);
		writeLe(out, 0, 4);
		for (long slot = uploadFrom; slot < uploadTo; slot += SLOT) {
			int sleep = sleepAt(slot + SLOT / 2);
			if (sleep == AWAKE) {
				int count = Math.min(stepsIn(slot, slot + SLOT), 0x7FFF);
				writeLe(out, count | 0x8000, 2);
				writeLe(out, Math.min((int) Math.round(kcal(count, stride, weight)), 0x7FFF) | 0x8000, 2);
				writeLe(out, Math.min(count * stride / 100, 0xFFFF), 2);
			} else {
				int activity = sleep == DEEP ? 3 : 40;
				writeLe(out, activity, 2);
				writeLe(out, activity / 2, 2);
				writeLe(out, activity + 1, 2);
			}
		}
		byte[] stream = out.toByteArray();
		int counter = 0;
		for (int at = 0; at < stream.length; ) {
			byte[] packet;
			if (at == 0) {
				packet = Arrays.copyOfRange(stream, 0, Math.min(20, stream.length));
			} else {
				counter = (counter + 1) % 256;
				if (counter == 0 || counter == 0x80) {
					counter++;
				}
				byte[] part = Arrays.copyOfRange(stream, at, Math.min(at + 19, stream.length));
				packet = new byte[part.length + 1];
				packet[0] = (byte) counter;
				System.arraycopy(part, 0, packet, 1, part.length);
			}
			send(DATA, packet);
			at += packet.length - (at == 0 ? 0 : 1);
		}
		send(INSTRUCTION, new byte[]{(byte) 0x86, 0, (byte) 0xF7, 1});
		syncedUpTo = uploadTo;
		uploadFrom = uploadTo;
	}

	private static void writeLe(ByteArrayOutputStream out, int value, int length) {
		for (int i = 0; i < length; i++) {
			out.write(value >> (8 * i));
		}
	}
}
