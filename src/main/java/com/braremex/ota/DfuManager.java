package com.braremex.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.braremex.context.ObandAppLog;
import com.braremex.event.DeviceEvent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Sends a firmware image to a band in its update (DFU) mode. Wire flow:
 * <ul>
 * <li>Service 00001530-1212-efde-1523-785feabcd123 with the control point ...1531 (write +
 * notify, CCCD 0x2902) and the packet characteristic ...1532 (write). A device without them gets
 * onDeviceNotSupported.</li>
 * <li>enableNotification writes ENABLE_NOTIFICATION to the control point's CCCD. When that write
 * completes the app writes the control point START: 01 | size (4 bytes LE) | CRC32 of the image
 * (4 bytes LE, java.util.zip.CRC32).</li>
 * <li>The band answers every command on the control point with 10 | opcode | status, status 01 =
 * success (02 invalid state, 03 not supported, 04 size too big, 05 CRC error, 06 failed). Any
 * other status gives onError(message, status).</li>
 * <li>10 01 01: the app writes the image in 20-byte packets (the last one shorter) to the packet
 * characteristic, each after the previous write completed (stopSendingPacket pauses,
 * resumeSendingPacket goes on).</li>
 * <li>Once it holds size bytes the band notifies 10 03 01; the app writes VALIDATE 04.</li>
 * <li>Final check: the band compares the CRC32 of the bytes received with the one in START and
 * answers 10 04 01 (or 10 04 05). On success the app writes ACTIVATE_AND_RESET 05; the band
 * drops the link and restarts on the new image (onDeviceDisconnected).</li>
 * <li>systemReset writes RESET 06: the band drops the link and keeps its old image.</li>
 * </ul>
 * A link error (GATT status not success) also posts DeviceEvent 24.
 */
public class DfuManager {

	protected static String TAG = "dfu_log";
	public static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	public static final UUID DFU_CONTROLPOINT_CHARACTERISTIC_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	public static final UUID DFU_PACKET_CHARACTERISTIC_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static final int OP_CODE_START_DFU = 0x01;
	public static final int OP_CODE_RECEIVE_FIRMWARE_IMAGE = 0x03;
	public static final int OP_CODE_VALIDATE = 0x04;
	public static final int OP_CODE_ACTIVATE_AND_RESET = 0x05;
	public static final int OP_CODE_RESET = 0x06;
	public static final int OP_CODE_RESPONSE = 0x10;
	public static final int DFU_STATUS_SUCCESS = 0x01;
	public static final int PACKET_SIZE = 20;

	private static DfuManager instance;

	private DfuManagerCallbacks mCallbacks;
	protected BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mControlPoint;
	private BluetoothGattCharacteristic mPacket;
	private byte[] mImage;
	private long mFileSize = 0;
	private int mBytesSent = 0;
	private boolean mStopSending = false;
	private boolean mPacketPending = false;

	protected DfuManager() {
	}

	public static synchronized DfuManager getDFUManager() {
		if (instance == null) {
			instance = new DfuManager();
		}
		return instance;
	}

	public void setGattCallbacks(DfuManagerCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	/**
	 * Closes any earlier DFU link first.
	 */
	public void connect(Context context, BluetoothDevice device) {
		closeBluetoothGatt();
		resetStatus();
		mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
	}

	/**
	 * Reads the whole image; its length is getFileSize().
	 */
	public void openFile(InputStream inputStream) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = inputStream.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			ObandAppLog.e(TAG, "openFile", e);
			out.reset();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				ObandAppLog.e(TAG, "openFile", e);
			}
		}
		mImage = out.toByteArray();
		mFileSize = mImage.length;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void closeFile() {
		mImage = null;
	}

	/**
	 * Turns on the control point notifications; the transfer starts when the band took them.
	 */
	public void enableNotification() {
		mBluetoothGatt.setCharacteristicNotification(mControlPoint, true);
		BluetoothGattDescriptor descriptor = mControlPoint.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		mBluetoothGatt.writeDescriptor(descriptor);
	}

	public synchronized void stopSendingPacket() {
		mStopSending = true;
	}

	public synchronized void resumeSendingPacket() {
		mStopSending = false;
		if (mPacketPending) {
			mPacketPending = false;
			sendNextPacket();
		}
	}

	public void systemReset() {
		writeOpCode(new byte[]{OP_CODE_RESET});
	}

	public void closeBluetoothGatt() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public void resetStatus() {
		mBytesSent = 0;
		mStopSending = false;
		mPacketPending = false;
	}

	public void close() {
		closeFile();
		closeBluetoothGatt();
	}

	private void writeOpCode(byte[] value) {
		if (mBluetoothGatt != null && mControlPoint != null) {
			mControlPoint.setValue(value);
			mBluetoothGatt.writeCharacteristic(mControlPoint);
		}
	}

	private void startDfu() {
		CRC32 crc32 = new CRC32();
		crc32.update(mImage);
		long crc = crc32.getValue();
		byte[] value = new byte[9];
		value[0] = OP_CODE_START_DFU;
		for (int i = 0; i < 4; i++) {
			value[1 + i] = (byte) (mFileSize >> (8 * i));
			value[5 + i] = (byte) (crc >> (8 * i));
		}
		writeOpCode(value);
	}

	private void sendNextPacket() {
		int end = (int) Math.min(mBytesSent + PACKET_SIZE, mFileSize);
		mPacket.setValue(Arrays.copyOfRange(mImage, mBytesSent, end));
		mBluetoothGatt.writeCharacteristic(mPacket);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			ObandAppLog.w(TAG, "onConnectionStateChange : status=" + status + " newState=" + newState);
			if (status != BluetoothGatt.GATT_SUCCESS) {
				DeviceEvent event = new DeviceEvent();
				event.setFlag(DeviceEvent.OTA_BLUETOOTH_ERROR);
				EventBus.getDefault().post(event);
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mCallbacks.onDeviceConnected();
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mCallbacks.onDeviceDisconnected();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(DFU_SERVICE_UUID) : null;
			if (service != null) {
				mControlPoint = service.getCharacteristic(DFU_CONTROLPOINT_CHARACTERISTIC_UUID);
				mPacket = service.getCharacteristic(DFU_PACKET_CHARACTERISTIC_UUID);
			}
			if (service == null || mControlPoint == null || mPacket == null) {
				mCallbacks.onDeviceNotSupported();
			} else {
				mCallbacks.onDFUServiceFound();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				startDfu();
			} else {
				mCallbacks.onError("Enabling notifications failed", status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				mCallbacks.onError("Writing to the band failed", status);
				return;
			}
			if (DFU_PACKET_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
				mBytesSent += characteristic.getValue().length;
				mCallbacks.onFileTranfering(mBytesSent);
				if (mBytesSent < mFileSize) {
					synchronized (DfuManager.this) {
						if (mStopSending) {
							mPacketPending = true;
						} else {
							sendNextPacket();
						}
					}
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			byte[] value = characteristic.getValue();
			if (value == null || value.length < 3 || value[0] != OP_CODE_RESPONSE) {
				return;
			}
			ObandAppLog.d(TAG, "response op:" + value[1] + " status:" + value[2]);
			if (value[2] != DFU_STATUS_SUCCESS) {
				mCallbacks.onError("DFU step " + value[1] + " failed", value[2]);
				return;
			}
			switch (value[1]) {
			case OP_CODE_START_DFU:
				mCallbacks.onFileTransferStarted();
				if (mFileSize > 0) {
					sendNextPacket();
				}
				break;
			case OP_CODE_RECEIVE_FIRMWARE_IMAGE:
				mCallbacks.onFileTransferCompleted();
				writeOpCode(new byte[]{OP_CODE_VALIDATE});
				break;
			case OP_CODE_VALIDATE:
				mCallbacks.onFileTransferValidation();
				writeOpCode(new byte[]{OP_CODE_ACTIVATE_AND_RESET});
				break;
			default:
				break;
			}
		}
	};
}
