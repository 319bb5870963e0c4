/*
 * Stand-in for the radio around the phone: puts stand-in bands in range of Robolectric's
 * ShadowBluetoothAdapter, so the app's LE scan (BluetoothAdapter.startLeScan) finds them and its
 * connectGatt reaches them.
 */
package com.braremex.stub.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Bands in range advertise every half second (on the main looper) to every LE scan the app has
 * running, unless they hold a link. Call inRange in each test: Robolectric starts every test with
 * a fresh adapter, and the bands of the last test are then out of range.
 */
public class Bands {

	private static final int RSSI = -60;
	private static final long INTERVAL = 500;

	private static final List<StandInBand> bands = new ArrayList<StandInBand>();
	private static BluetoothAdapter adapter;
	private static Handler air;

	/**
	 * Puts the bands in range; Bluetooth on the phone is switched on, as a user does before a
	 * sync.
	 */
	public static void inRange(StandInBand... inRange) {
		BluetoothAdapter a = BluetoothAdapter.getDefaultAdapter();
		if (a != adapter) {
			bands.clear();
			adapter = a;
			shadowOf(a).setEnabled(true);
			air = new Handler(Looper.getMainLooper());
			air.postDelayed(ADVERTISE, INTERVAL);
		}
		for (StandInBand band : inRange) {
			band.install(a);
			if (!bands.contains(band)) {
				bands.add(band);
			}
		}
	}

	private static final Runnable ADVERTISE = new Runnable() {
		@Override
		public void run() {
			if (adapter.isEnabled()) {
				for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(shadowOf(adapter).getLeScanCallbacks())) {
					for (StandInBand band : new ArrayList<StandInBand>(bands)) {
						if (band.advertising()) {
							scan.onLeScan(band.device, RSSI, band.advertisement());
						}
					}
				}
			}
			air.postDelayed(this, INTERVAL);
		}
	};
}
