/*
 * Holds one outgoing write: the message bytes, the GATT characteristic they go to, and a sequence
 * id that AppQueueManager copies onto every packet split from it.
 */
package com.braremex.device;

import android.bluetooth.BluetoothGattCharacteristic;

public class ByteRequest {
	private int sequnceId;
	private byte[] msg;

	/**
	 * This form leaves sequnceId at its default of 0.
	 */
	public ByteRequest(byte[] msg, BluetoothGattCharacteristic characteristic) {
		super();
		this.msg = msg;
		this.characteristic = characteristic;
	}
	
	public ByteRequest(int sequenceId, byte[] msg, BluetoothGattCharacteristic characteristic) {
		super();
		this.sequnceId = sequenceId;
		this.msg = msg;
		this.characteristic = characteristic;
	}

	private BluetoothGattCharacteristic characteristic;

	public int getSequnceId() {
		return sequnceId;
	}

	public void setSequnceId(int sequnceId) {
		this.sequnceId = sequnceId;
	}

	public byte[] getMsg() {
		return msg;
	}

	public void setMsg(byte[] msg) {
		this.msg = msg;
	}

	public BluetoothGattCharacteristic getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}
}
