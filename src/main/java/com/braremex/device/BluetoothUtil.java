package com.braremex.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.braremex.context.ObandAppLog;

import java.util.UUID;

/**
 * GATT helpers shared by the band drivers. Each call starts one GATT operation, so the caller
 * gets exactly one onCharacteristicRead or onDescriptorWrite back. A null gatt or characteristic
 * (no link, or a characteristic not found) does nothing.
 */
public class BluetoothUtil {

	private static String TAG = "band_log";
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static void readCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		if (gatt == null || characteristic == null) {
			return;
		}
		if (!gatt.readCharacteristic(characteristic)) {
			ObandAppLog.d(TAG, "readCharacteristic failed:" + characteristic.getUuid());
		}
	}

	/**
	 * Turns on indications: the local switch, then the 0x2902 descriptor on the band.
	 */
	public static void indicateCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		enableCharacteristic(gatt, characteristic, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
	}

	/**
	 * Turns on notifications: the local switch, then the 0x2902 descriptor on the band.
	 */
	public static void notifyCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		enableCharacteristic(gatt, characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	}

	private static void enableCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
		if (gatt == null || characteristic == null) {
			return;
		}
		gatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(value);
			if (!gatt.writeDescriptor(descriptor)) {
				ObandAppLog.d(TAG, "writeDescriptor failed:" + characteristic.getUuid());
			}
		}
	}
}
