/*
 * Stand-in for a FiiBand (any other advertised name), the band of FiiBandDeviceConnect and
 * FiiBandDevice: service fc00, the app writes fc21, the band notifies fc20 and drives the sync.
 */
package com.braremex.stub.band;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Band packets: (seq << 4 | type), payload, checksum (sum of the bytes before it, mod 256); seq
 * counts 0..15 from the start of each exchange. A read of fc20 starts one: the value read is the
 * band's request for the time (type 2, its clock in local seconds); the rest goes out as
 * notifications: the request for the user info (type 1), then the data in blocks, each block
 * waiting for the app's E0 ack: steps (type 4) one block per hour (sub 1 and 2 carry [local
 * seconds of the first minute, then 2 bytes per minute], sub 3 ends the block), sleeps (type 5)
 * one sub 1 of [local seconds, one activity byte per 5 minutes; 0 still, 2 moving] plus sub 3 per
 * 65 minutes, then the end (type 6). Data count as synced once the app acks the end.
 */
public class FiiBand extends StandInBand {

	static final UUID SERVICE = uuid16("fc00");
	static final UUID NOTIFY = uuid16("fc20");
	static final UUID WRITE = uuid16("fc21");

	private int stepTarget;
	private int[] sleepWindow;
	private int seq;
	private final LinkedList<List<byte[]>> blocks = new LinkedList<List<byte[]>>();
	private int awaitedAck = -1;
	private long syncEnd;

	public FiiBand(String name, String mac) {
		super(name, mac);
	}

	public int getStepTarget() {
		return stepTarget;
	}

	/**
	 * {start, end (minutes of the day), on 1} from E3, or null.
	 */
	public int[] getSleepWindow() {
		return sleepWindow;
	}

	@Override
	protected List<BluetoothGattService> services() {
		return Arrays.asList(service(SERVICE,
				characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY),
				characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)));
	}

	@Override
	protected void onLinkDown() {
		seq = 0;
		blocks.clear();
		awaitedAck = -1;
	}

	@Override
	protected byte[] onRead(UUID ch) {
		if (!NOTIFY.equals(ch)) {
			return super.onRead(ch);
		}
		onLinkDown(); // a new exchange starts over like a new link
		long local = localSeconds(getClock().getTime());
		return packet(2, new byte[]{(byte) (local >> 24), (byte) (local >> 16), (byte) (local >> 8), (byte) local});
	}

	@Override
	protected void onWrite(UUID ch, byte[] v) {
		if (!WRITE.equals(ch) || v.length < 2 || checksum(v, v.length - 1) != v[v.length - 1]) {
			return;
		}
		switch (v[0] & 0xFF) {
		case 0xE2:
			if (v.length >= 7) {
				long local = (v[2] & 0xFFL) << 24 | (v[3] & 0xFF) << 16 | (v[4] & 0xFF) << 8 | (v[5] & 0xFF);
				long utc = local * 1000 - TimeZone.getDefault().getOffset(local * 1000);
				setClock(new Date(utc));
				sendPacket(1, new byte[0]);
			}
			break;
		case 0xE3:
			if (v.length >= 9) {
				sleepWindow = new int[]{v[2] * 60 + v[3], v[4] * 60 + v[5], 1};
			}
			break;
		case 0xE1:
			if (v.length >= 12) {
				stepTarget = (v[8] & 0xFF) << 16 | (v[9] & 0xFF) << 8 | (v[10] & 0xFF);
				prepareData();
				nextBlock();
			}
			break;
		case 0xE0:
			if ((v[1] & 0x0F) == awaitedAck) {
				awaitedAck = -1;
				if (blocks.isEmpty()) {
					syncedUpTo = Math.max(syncedUpTo, syncEnd);
				} else {
					nextBlock();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Blocks for everything not synced up to the current minute, and the end packet.
	 */
	private void prepareData() {
		blocks.clear();
		syncEnd = floor(System.currentTimeMillis(), MINUTE);
		long hour = -1;
		for (Map.Entry<Long, Integer> minute : steps(syncedUpTo, syncEnd).entrySet()) {
			if (minute.getValue() <= 0 || hour >= 0 && minute.getKey() < hour + 60 * MINUTE) {
				continue;
			}
			hour = floor(minute.getKey(), 60 * MINUTE);
			long from = Math.max(hour, syncedUpTo);
			long to = Math.min(hour + 60 * MINUTE, syncEnd);
			byte[] payload = new byte[4 + 2 * (int) ((to - from) / MINUTE)];
			writeSeconds(payload, localSeconds(from));
			for (int i = 4; i < payload.length; i += 2) {
				long at = from + (i - 4) / 2 * MINUTE;
				payload[i] = (byte) Math.min(stepsIn(at, at + MINUTE), 127);
			}
			List<byte[]> block = new ArrayList<byte[]>();
			for (int at = 0; at < payload.length; at += 17) {
				byte[] part = Arrays.copyOfRange(payload, at, Math.min(at + 17, payload.length));
				block.add(typed(4, at == 0 ? 1 : 2, part));
			}
			block.add(typed(4, 3, new byte[0]));
			blocks.add(block);
		}
		for (long[] sleep : sleeps(syncedUpTo, syncEnd)) {
			for (long from = sleep[0]; from < sleep[1]; from += 13 * 5 * MINUTE) {
				int values = (int) Math.min(13, (sleep[1] - from + 5 * MINUTE - 1) / (5 * MINUTE));
				byte[] payload = new byte[4 + values];
				writeSeconds(payload, localSeconds(from));
				for (int i = 0; i < values; i++) {
					payload[4 + i] = (byte) (sleepAt(from + i * 5 * MINUTE) == DEEP ? 0 : 2);
				}
				blocks.add(Arrays.asList(typed(5, 1, payload), typed(5, 3, new byte[0])));
			}
		}
		List<byte[]> end = new ArrayList<byte[]>();
		end.add(new byte[]{6});
		blocks.add(end);
	}

	private void nextBlock() {
		List<byte[]> block = blocks.poll();
		for (byte[] packet : block) {
			awaitedAck = sendPacket(packet[0], Arrays.copyOfRange(packet, 1, packet.length));
		}
	}

	/**
	 * [type, sub, payload]; the header byte gets its seq when sent.
	 */
	private static byte[] typed(int type, int sub, byte[] payload) {
		byte[] packet = new byte[2 + payload.length];
		packet[0] = (byte) type;
		packet[1] = (byte) sub;
		System.arraycopy(payload, 0, packet, 2, payload.length);
		return packet;
	}

	/**
	 * @return the seq the packet went out with
	 */
	private int sendPacket(int type, byte[] payload) {
		byte[] packet = packet(type, payload);
		send(NOTIFY, packet);
		return (packet[0] >> 4) & 0x0F;
	}

	/**
	 * The next packet: header with the next seq, payload, checksum.
	 */
	private byte[] packet(int type, byte[] payload) {
		byte[] packet = new byte[payload.length + 2];
		packet[0] = (byte) (seq << 4 | type);
		System.arraycopy(payload, 0, packet, 1, payload.length);
		packet[packet.length - 1] = checksum(packet, packet.length - 1);
		seq = (seq + 1) % 16;
		return packet;
	}

	private static byte checksum(byte[] v, int length) {
		int sum = 0;
		for (int i = 0; i < length; i++) {
			sum += v[i] & 0xFF;
		}
		return (byte) sum;
	}

	/**
	 * Seconds since 1970 on the local wall clock (the band's own time keeping).
	 */
	private static long localSeconds(long time) {
		return (time + TimeZone.getDefault().getOffset(time)) / 1000;
	}

	private static void writeSeconds(byte[] payload, long local) {
		payload[0] = (byte) (local >> 24);
		payload[1] = (byte) (local >> 16);
		payload[2] = (byte) (local >> 8);
		payload[3] = (byte) local;
	}
}
