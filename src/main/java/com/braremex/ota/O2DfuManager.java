package com.braremex.ota;

/**
 * Upgrade for the "Aurora O2" band (raw/o2_v1) after its OTA request (1,1) was accepted. Same
 * wire flow as DfuManager: service 00001530-1212-efde-1523-785feabcd123, control point ...1531
 * (notify; START 01 | size LE32 | CRC32 LE32, answers 10 op status), image in 20-byte writes to
 * ...1532, band's 10 03 01 -> VALIDATE 04 -> CRC32 check -> 10 04 01 -> ACTIVATE_AND_RESET 05.
 * It adds disconnect(), which the O2 screen calls before retrying a device without the service.
 */
public class O2DfuManager extends DfuManager {

	private static O2DfuManager instance;

	private O2DfuManager() {
	}

	public static synchronized O2DfuManager getDFUManager() {
		if (instance == null) {
			instance = new O2DfuManager();
		}
		return instance;
	}

	/**
	 * Drops the link; onDeviceDisconnected follows.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}
}
