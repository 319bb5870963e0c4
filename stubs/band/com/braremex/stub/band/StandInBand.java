/*
 * Stand-in for a real fitness band on the Bluetooth LE air. It is the peripheral behind
 * Robolectric's Bluetooth shadows: ShadowBluetoothDevice's connection interceptor hands it every
 * connectGatt to its address, it fills ShadowBluetoothGatt with its services and takes the place
 * of the app's BluetoothGattCallback, so the app's own connect, discovery, write, read and
 * notification code talks to it. Each subclass speaks one band type's protocol from its own state.
 */
package com.braremex.stub.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * A band: its name and address, what it holds (steps, sleep, clock, firmware), the alerts it
 * received, and one link to the phone at a time.
 *
 * Every GATT operation of the app reaches the band at once (the shadow calls back inside the
 * app's call); the band answers it, and every callback into the app, through the main looper in
 * the order a radio would deliver them: a test lets them run by idling the main looper. A write
 * reaches the band before the app hears it completed. Characteristic values are read live from
 * the band's state; notifications go out only on characteristics whose 0x2902 descriptor the app
 * switched on.
 *
 * Times: the steps and sleep a test gives are in the phone's time; the band's clock (what it
 * reports and what the app sets) may differ from it.
 */
public abstract class StandInBand {

	protected static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	protected static final UUID DEVICE_INFO = uuid16("180a");
	protected static final UUID FIRMWARE_REVISION = uuid16("2a26");

	/** Sleep states, as the O2 band numbers them. */
	protected static final int AWAKE = 0;
	protected static final int DEEP = 1;
	protected static final int LIGHT = 2;

	protected static final long MINUTE = 60 * 1000L;

	/** Nordic legacy DFU, as the app's com.braremex.ota.DfuManager speaks it. */
	private static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	private static final UUID DFU_CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	private static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");

	public final String name;
	public final String mac;

	protected String firmware;
	private long clockOffset;
	private final TreeMap<Long, Integer> steps = new TreeMap<Long, Integer>();
	private final List<long[]> sleeps = new ArrayList<long[]>();
	/** Data before this time (phone time, ms) has been handed to the app. */
	protected long syncedUpTo;
	private final List<Alert> alerts = new ArrayList<Alert>();

	BluetoothDevice device;
	private Handler air;
	private Link link;

	private boolean dfu;
	private byte[] updateImage;
	private int updateRaw;
	private String updateVersion;
	private ByteArrayOutputStream received;
	private long imageSize;
	private long imageCrc;
	private boolean validated;

	protected StandInBand(String name, String mac) {
		this.name = name;
		this.mac = mac;
	}

	/**
	 * The band's GATT table for a new connection (fresh objects each time).
	 */
	protected abstract List<BluetoothGattService> services();

	/**
	 * The app wrote value to characteristic ch.
	 */
	protected abstract void onWrite(UUID ch, byte[] value);

	/**
	 * The value the app reads from ch now: the firmware revision, else empty.
	 */
	protected byte[] onRead(UUID ch) {
		if (FIRMWARE_REVISION.equals(ch) && firmware != null) {
			return firmware.getBytes(Charset.forName("US-ASCII"));
		}
		return new byte[0];
	}

	/**
	 * The link is gone; per-link state starts over.
	 */
	protected void onLinkDown() {
	}

	// ---------------------------------------------------------------- what tests set and read

	/**
	 * Steps walked in the minute that starts at the given time.
	 */
	public void addSteps(Date minute, int count) {
		long key = floor(minute.getTime(), MINUTE);
		Integer old = steps.get(key);
		steps.put(key, (old == null ? 0 : old) + count);
	}

	/**
	 * A sleep from one time to another, deep or light; sleeps must not overlap.
	 */
	public void addSleep(Date from, Date to, boolean deep) {
		sleeps.add(new long[]{from.getTime(), to.getTime(), deep ? DEEP : LIGHT});
	}

	public Date getClock() {
		return new Date(System.currentTimeMillis() + clockOffset);
	}

	public void setClock(Date clock) {
		clockOffset = clock.getTime() - System.currentTimeMillis();
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	/**
	 * The image a firmware update must bring (null: any image whose CRC32 matches the one
	 * announced) and the version the band reports after it.
	 */
	public void setUpdate(byte[] image, String version) {
		updateImage = image;
		updateRaw = 0;
		updateVersion = version;
	}

	/**
	 * The same, with the image the app ships as a raw resource (read when the band checks it).
	 */
	protected void setUpdate(int rawImage, String version) {
		setUpdate(null, version);
		updateRaw = rawImage;
	}

	public List<Alert> getAlerts() {
		return alerts;
	}

	/**
	 * Drops the link, as when the band goes out of range or restarts.
	 */
	public void dropLink() {
		final Link l = link;
		if (l != null) {
			l.air(new Runnable() {
				@Override
				public void run() {
					shadowOf(l.gatt).notifyDisconnection(mac);
				}
			});
		}
	}

	/**
	 * A call, SMS or QQ alert the band showed.
	 */
	public static class Alert {
		/** "call", "sms" or "qq". */
		public final String kind;
		public String title;
		public String text;

		Alert(String kind, String title) {
			this.kind = kind;
			this.title = title;
		}

		@Override
		public String toString() {
			return kind + ":" + title + (text == null ? "" : ":" + text);
		}
	}

	/**
	 * An alarm as the band keeps it; days: bit 0 Monday ... bit 6 Sunday, 0 for no repeat.
	 */
	public static class Alarm {
		public final boolean on;
		public final int hour;
		public final int minute;
		public final int days;

		Alarm(boolean on, int hour, int minute, int days) {
			this.on = on;
			this.hour = hour;
			this.minute = minute;
			this.days = days;
		}

		@Override
		public String toString() {
			return (on ? "on " : "off ") + hour + ":" + minute + " days=" + Integer.toBinaryString(days);
		}
	}

	/**
	 * A sit (walk) reminder: between the two times, every spacing minutes.
	 */
	public static class Reminder {
		public final boolean on;
		public final int startHour;
		public final int startMinute;
		public final int endHour;
		public final int endMinute;
		public final int spacing;

		Reminder(boolean on, int startHour, int startMinute, int endHour, int endMinute, int spacing) {
			this.on = on;
			this.startHour = startHour;
			this.startMinute = startMinute;
			this.endHour = endHour;
			this.endMinute = endMinute;
			this.spacing = spacing;
		}

		@Override
		public String toString() {
			return (on ? "on " : "off ") + startHour + ":" + startMinute + "-" + endHour + ":" + endMinute + " every " + spacing;
		}
	}

	// ---------------------------------------------------------------- for the protocols

	protected Alert alert(String kind, String title) {
		Alert alert = new Alert(kind, title);
		alerts.add(alert);
		return alert;
	}

	/**
	 * The band's clock, in the phone's time zone.
	 */
	protected Calendar clock() {
		Calendar c = Calendar.getInstance();
		c.setTime(getClock());
		return c;
	}

	protected void setClock(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		setClock(c.getTime());
	}

	/**
	 * Minutes with steps in [from, to), phone time.
	 */
	protected SortedMap<Long, Integer> steps(long from, long to) {
		return from < to ? steps.subMap(from, to) : new TreeMap<Long, Integer>();
	}

	protected int stepsIn(long from, long to) {
		int sum = 0;
		for (int count : steps(from, to).values()) {
			sum += count;
		}
		return sum;
	}

	protected int stepsToday() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return stepsIn(c.getTimeInMillis(), Long.MAX_VALUE);
	}

	/**
	 * AWAKE, DEEP or LIGHT at the given time.
	 */
	protected int sleepAt(long time) {
		for (long[] sleep : sleeps) {
			if (sleep[0] <= time && time < sleep[1]) {
				return (int) sleep[2];
			}
		}
		return AWAKE;
	}

	/**
	 * Sleeps wholly inside [from, to), in time order: {from, to, DEEP or LIGHT}.
	 */
	protected List<long[]> sleeps(long from, long to) {
		List<long[]> list = new ArrayList<long[]>();
		for (long[] sleep : sleeps) {
			if (sleep[0] >= from && sleep[1] <= to) {
				list.add(sleep);
			}
		}
		Collections.sort(list, new java.util.Comparator<long[]>() {
			@Override
			public int compare(long[] a, long[] b) {
				return a[0] < b[0] ? -1 : a[0] == b[0] ? 0 : 1;
			}
		});
		return list;
	}

	/**
	 * The earliest step or sleep not yet handed to the app, or -1.
	 */
	protected long firstUnsynced() {
		Long first = steps.ceilingKey(syncedUpTo);
		long time = first == null ? -1 : first;
		for (long[] sleep : sleeps) {
			if (sleep[0] >= syncedUpTo && (time < 0 || sleep[0] < time)) {
				time = sleep[0];
			}
		}
		return time;
	}

	/**
	 * Forgets all steps and sleep.
	 */
	protected void clearActivity() {
		steps.clear();
		sleeps.clear();
		syncedUpTo = 0;
	}

	/**
	 * Sends a notification (or indication) on ch, if the app switched it on.
	 */
	protected void send(final UUID ch, byte[] value) {
		final Link l = link;
		final byte[] v = value.clone();
		if (l != null) {
			l.air(new Runnable() {
				@Override
				public void run() {
					BluetoothGattCharacteristic c = l.chars.get(ch);
					if (c != null && l.subscribed.contains(ch)) {
						c.setValue(v);
						l.app.onCharacteristicChanged(l.gatt, c, v);
					}
				}
			});
		}
	}

	protected boolean isSubscribed(UUID ch) {
		Link l = live();
		return l != null && l.subscribed.contains(ch);
	}

	/**
	 * Restarts into the bootloader: the link drops, the next connection finds the DFU service.
	 */
	protected void enterDfu() {
		dfu = true;
		received = null;
		validated = false;
		dropLink();
	}

	protected static UUID uuid16(String shortUuid) {
		return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
	}

	protected static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... chars) {
		BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		for (BluetoothGattCharacteristic c : chars) {
			service.addCharacteristic(c);
		}
		return service;
	}

	/**
	 * A characteristic with the given properties; notify or indicate brings a 0x2902 descriptor.
	 * Readable ones start with an empty value: the shadow only reads non-null values, and an empty
	 * cached value is what the app takes for "not read yet".
	 */
	protected static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
			c.addDescriptor(new BluetoothGattDescriptor(CCCD,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
			c.setValue(new byte[0]);
		}
		return c;
	}

	/**
	 * Text from byte from on, without the zero padding.
	 */
	protected static String utf8(byte[] value, int from) {
		int end = value.length;
		while (end > from && value[end - 1] == 0) {
			end--;
		}
		return new String(value, from, Math.max(end - from, 0), Charset.forName("UTF-8"));
	}

	protected static long floor(long time, long unit) {
		return time / unit * unit;
	}

	/**
	 * kcal for a number of steps, by the app's own formula (Calories.getSportCaloriesBorn).
	 */
	protected static double kcal(int steps, int strideCm, int weightKg) {
		return 0.175 * steps * strideCm / 100.0 * weightKg / 200.0;
	}

	// ---------------------------------------------------------------- the air

	/**
	 * Called by Bands when the band comes in range.
	 */
	void install(BluetoothAdapter adapter) {
		air = new Handler(Looper.getMainLooper());
		link = null;
		device = adapter.getRemoteDevice(mac);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt gatt) {
				attach(gatt);
			}
		});
	}

	/**
	 * A band without a link advertises.
	 */
	boolean advertising() {
		return live() == null;
	}

	/**
	 * The scan record: flags and the complete local name.
	 */
	byte[] advertisement() {
		byte[] text = name == null ? new byte[0] : name.getBytes(Charset.forName("UTF-8"));
		byte[] record = new byte[5 + text.length];
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (text.length + 1);
		record[4] = 0x09;
		System.arraycopy(text, 0, record, 5, text.length);
		return record;
	}

	/**
	 * The live link, or null. A link the app closed counts as gone.
	 */
	private Link live() {
		if (link != null && (!link.up || shadowOf(link.gatt).isClosed())) {
			link = null;
			received = null;
			onLinkDown();
		}
		return link;
	}

	/**
	 * Inside the app's connectGatt: the band takes the new link and reports it connected.
	 */
	private void attach(final BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		final Link l = new Link(gatt, shadow.getGattCallback(), dfu);
		for (BluetoothGattService s : dfu ? dfuServices() : services()) {
			shadow.addDiscoverableService(s);
			for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
				l.chars.put(c.getUuid(), c);
				shadow.allowCharacteristicNotification(c);
			}
		}
		shadow.setGattCallback(l);
		if (live() != null) {
			link.up = false;
			live();
		}
		link = l;
		l.air(new Runnable() {
			@Override
			public void run() {
				shadowOf(gatt).notifyConnection(mac);
			}
		});
	}

	/**
	 * Sits between the shadow and the app's callback of one connection.
	 */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;
		final boolean dfu;
		final Map<UUID, BluetoothGattCharacteristic> chars = new HashMap<UUID, BluetoothGattCharacteristic>();
		final Set<UUID> subscribed = new HashSet<UUID>();
		boolean up = true;

		Link(BluetoothGatt gatt, BluetoothGattCallback app, boolean dfu) {
			this.gatt = gatt;
			this.app = app;
			this.dfu = dfu;
		}

		/**
		 * Runs r on the air, if this is still the band's live link then.
		 */
		void air(final Runnable r) {
			air.post(new Runnable() {
				@Override
				public void run() {
					if (live() == Link.this) {
						r.run();
					}
				}
			});
		}

		@Override
		public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
			air.post(new Runnable() {
				@Override
				public void run() {
					if (newState != BluetoothProfile.STATE_CONNECTED && link == Link.this) {
						up = false;
						live();
					}
					if (!shadowOf(g).isClosed()) {
						app.onConnectionStateChange(g, status, newState);
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			air(new Runnable() {
				@Override
				public void run() {
					app.onServicesDiscovered(g, status);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
			final UUID ch = d.getCharacteristic().getUuid();
			final byte[] v = d.getValue() == null ? new byte[0] : d.getValue().clone();
			air(new Runnable() {
				@Override
				public void run() {
					if (CCCD.equals(d.getUuid()) && v.length > 0 && (v[0] & 0x03) != 0) {
						subscribed.add(ch);
					} else if (CCCD.equals(d.getUuid())) {
						subscribed.remove(ch);
					}
					app.onDescriptorWrite(g, d, status);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
			final byte[] v = c.getValue() == null ? new byte[0] : c.getValue().clone();
			air(new Runnable() {
				@Override
				public void run() {
					if (dfu) {
						dfuWrite(c.getUuid(), v);
					} else {
						onWrite(c.getUuid(), v);
					}
					app.onCharacteristicWrite(g, c, status);
				}
			});
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c, byte[] stale, final int status) {
			air(new Runnable() {
				@Override
				public void run() {
					byte[] v = dfu ? new byte[0] : onRead(c.getUuid());
					c.setValue(v);
					app.onCharacteristicRead(g, c, v, status);
				}
			});
		}
	}

	// ---------------------------------------------------------------- the bootloader

	private List<BluetoothGattService> dfuServices() {
		return Arrays.asList(service(DFU_SERVICE,
				characteristic(DFU_CONTROL_POINT, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY),
				characteristic(DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)));
	}

	/**
	 * START 01 size crc32 (LE) -> 10 01 01; image packets -> 10 03 01 once size bytes are in;
	 * VALIDATE 04 -> 10 04 01 if the image is whole (CRC32, and the expected image if one is set);
	 * ACTIVATE 05 -> restart on the new version; RESET 06 -> restart on the old one.
	 */
	private void dfuWrite(UUID ch, byte[] v) {
		if (DFU_PACKET.equals(ch)) {
			if (received != null) {
				long before = received.size();
				received.write(v, 0, v.length);
				if (before < imageSize && received.size() >= imageSize) {
					dfuAnswer(3, 1);
				}
			}
			return;
		}
		if (v.length == 0) {
			return;
		}
		switch (v[0]) {
		case 1:
			imageSize = v.length >= 9 ? le(v, 1) : 0;
			imageCrc = v.length >= 9 ? le(v, 5) : 0;
			validated = false;
			if (imageSize <= 0 || imageSize > 512 * 1024) {
				received = null;
				dfuAnswer(1, 4);
			} else {
				received = new ByteArrayOutputStream();
				dfuAnswer(1, 1);
			}
			break;
		case 4:
			if (updateImage == null && updateRaw != 0) {
				updateImage = readRaw(updateRaw);
			}
			byte[] image = received == null ? new byte[0] : received.toByteArray();
			CRC32 crc = new CRC32();
			crc.update(image);
			validated = received != null && image.length == imageSize && crc.getValue() == imageCrc
					&& (updateImage == null || Arrays.equals(updateImage, image));
			dfuAnswer(4, validated ? 1 : 5);
			break;
		case 5:
			if (validated) {
				firmware = updateVersion;
				dfu = false;
				received = null;
				dropLink();
			} else {
				dfuAnswer(5, 2);
			}
			break;
		case 6:
			dfu = false;
			received = null;
			dropLink();
			break;
		default:
			dfuAnswer(v[0], 3);
		}
	}

	private void dfuAnswer(int op, int status) {
		send(DFU_CONTROL_POINT, new byte[]{0x10, (byte) op, (byte) status});
	}

	private static byte[] readRaw(int id) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id);
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static long le(byte[] v, int at) {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			value |= (v[at + i] & 0xFFL) << (8 * i);
		}
		return value;
	}
}
