/*
 * Drives a Bluetooth LE wristband through one GATT service: it connects, looks up seven
 * characteristics, then runs the flow chosen by the action passed to connect. In a data sync each
 * write-completion callback starts the next step, so broadcast mode, a clock check, the sport
 * reminder and the alarms go out in turn before step packets are read again and again until a
 * packet with zero month and day ends the sync. Step packets become hourly step items handed to
 * the callback, and the first one saved anchors a pass that turns stored hourly step counts into
 * sleep items. An incoming-call action writes a fixed reminder and disconnects, while find-phone
 * listens on its characteristic and plays an alarm sound when the band signals. The GATT handle
 * and the characteristics are shared fields filled during discovery, and every write needs them
 * already set.
 */
package com.braremex.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.braremex.bean.AlarmClockItem;
import com.braremex.bean.SleepItem;
import com.braremex.bean.SportItem;
import com.braremex.bean.SportRemindItem;
import com.braremex.context.ObandAppLog;
import com.braremex.db.ObandDBManager;
import com.braremex.event.DeviceEvent;
import com.braremex.touchfitapp.R;
import com.braremex.utils.FileLogs;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ObandT1Device extends ObandDevice {

	private static String TAG = DeviceManager.class.getName();
	/**
	 * Each id is a 16-bit short id expanded with the standard Bluetooth base UUID; all
	 * characteristics below are looked up under this one service.
	 */
	private static String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
	private static String UUID_STEP_CHARACTERISTIC = "0000fff2-0000-1000-8000-00805f9b34fb";
	private static String UUID_TIMER_CHARACTERISTIC = "0000fff1-0000-1000-8000-00805f9b34fb";
	private static String UUID_BLEMODE_CHARACTERISTIC = "0000fffa-0000-1000-8000-00805f9b34fb";
	private static String UUID_REMINDER_CHARACTERISTIC = "0000fff6-0000-1000-8000-00805f9b34fb";
	private static String UUID_ALARM_CHARACTERISTIC = "0000fff5-0000-1000-8000-00805f9b34fb";
	private static String UUID_SPORT_REMINDER_CHARACTERISTIC = "0000fff3-0000-1000-8000-00805f9b34fb";
	private static String UUID_FIND_PHONE_CHARACTERISTIC = "0000fffd-0000-1000-8000-00805f9b34fb";

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Assigned by connect and again by every connection-state callback, and set to null after
	 * close, so it is null whenever no link is held.
	 */
	private BluetoothGatt mBluetoothGatt;

	/**
	 * All seven stay null until onServicesDiscovered finds them; writeDataToDevice dereferences
	 * them without a check.
	 */
	private BluetoothGattCharacteristic mCharacteristicForTimer;
	private BluetoothGattCharacteristic mCharacteristicForStep;
	private BluetoothGattCharacteristic mCharacteristicForBLEMode;
	private BluetoothGattCharacteristic mCharacteristicForReminder;
	private BluetoothGattCharacteristic mCharacteristicForSportReminder;
	private BluetoothGattCharacteristic mCharacteristicForAlarm;
	private BluetoothGattCharacteristic mCharacteristicForFindPhone;
	/**
	 * Set only by the connect overload that takes a progress callback; each successful
	 * characteristic read reports to it.
	 */
	private ConnectProgressCallBack proCallBack;
	/**
	 * Starts true and turns false once the first step item is passed to the callback; nothing in
	 * this class sets it back, so only the first item saved over the object's life is kept in
	 * firstStepItem.
	 */
	private boolean isFirstItem = true;
	/**
	 * Stays null until a step item is saved; while null, the end-of-data branch skips
	 * parseSleepData.
	 */
	private SportItem firstStepItem;

	/**
	 * Replaced on every find-phone notification; playId keeps the stream id returned by the last
	 * play call.
	 */
	private SoundPool soundPool;
	private int playId = 0;

	/**
	 * Created anew on each call to the action-based connect and bound to the main looper of the
	 * given context.
	 */
	private Handler mHandler;

	@Override
	public boolean connect(Context ctx, ObandDeviceCallback callback, ConnectProgressCallBack proCallBack) {
		// Stores the progress callback first, because the overload it delegates to has no
		// parameter for it; the action is always a data sync.
		this.proCallBack = proCallBack;
		return this.connect(ctx, Action.SyncData, callback);
	}

	@Override
	public boolean connect(final Context ctx, Action action, ObandDeviceCallback callback) {
		// The action and context fields used later by the GATT callbacks are inherited and are
		// read after this call.
		super.connect(ctx, action, callback);

		mBluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		// With no adapter or no MAC no connection is attempted and false is returned.
		if (mBluetoothAdapter == null || getMac() == null) {
			ObandAppLog.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(getMac());
		if (device == null) {
			ObandAppLog.w(TAG, "Device not found.  Unable to connect.");
		}

		// connect on the main thread
		mHandler = new Handler(ctx.getMainLooper());
		// True is returned as soon as the task is queued; whether the link came up is only known
		// in onConnectionStateChange. autoConnect false asks for a direct connection attempt.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mBluetoothGatt = device.connectGatt(ctx, false, mGattCallback);
				
			}
		});
		return true;
	}

	@Override
	public boolean connect(Context ctx, Action action, String phoneNo, String body, ObandDeviceCallback callback) {
		// Unlike the overload above, this one calls connectGatt on the caller's thread and returns
		// whether a GATT handle came back; phoneNo and body only go to the base class.
		super.connect(ctx, action, phoneNo, body, callback);

		mBluetoothManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null || getMac() == null) {
			ObandAppLog.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(getMac());
		if (device == null) {
			ObandAppLog.w(TAG, "Device not found.  Unable to connect.");
		}

		mBluetoothGatt = device.connectGatt(ctx, false, mGattCallback);
		return mBluetoothGatt != null ? true : false;
	}

	@Override
	public boolean connect(Context ctx, ObandDeviceCallback callback) {
		return this.connect(ctx, Action.SyncData, callback);
	}

	@Override
	public void disconnect() {
		super.disconnect();
		// close releases the GATT client, and clearing the field makes later null checks see that
		// no link is held.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	// 更新设备的时间

	public void writeCurrentTimeToDevice() {

		// Seven bytes: year minus 2000, month 1-12, day, hour, minute, second, weekday.
		// DAY_OF_WEEK runs 1 (Sunday) to 7, so minus one gives 0-6; a Tuesday at 14:05:09 sends
		// hour 14, minute 5, second 9, weekday 2.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;

		byte[] buf = { (byte) (cal.get(Calendar.YEAR) - 2000), (byte) (cal.get(Calendar.MONTH) + 1), (byte) cal.get(Calendar.DAY_OF_MONTH), (byte) cal.get(Calendar.HOUR_OF_DAY),
				(byte) cal.get(Calendar.MINUTE), (byte) cal.get(Calendar.SECOND), (byte) w };

		FileLogs.logToFile("writeCurrentTimeToDevice===" + StringUtils.bytesToHexString(buf));
		// During a sync, completion of this write moves the chain on to writeSportReminder.
		writeDataToDevice(buf, mCharacteristicForTimer);
	}

	public void writeBLEBroadcastMode() {

		// One-byte bit mask. 0x04 is set when the incomingset preference is null or empty, or for
		// find-phone; 0x08 only for find-phone. A sync with an empty preference sends 0x04,
		// find-phone sends 0x0C, a sync with the preference set sends 0x00.
		byte mode = (byte) 0;
		String incall = SharedPreferenceUtils.getValueByKey(context, "incomingset");
		if (TextUtils.isEmpty(incall) || action.equals(Action.FindPhone)) {
			mode |= (byte) 0x04;
		}

		if (action.equals(Action.FindPhone)) {
			mode |= (byte) 0x08; // FIND_PHONE
		}

		byte[] buf = { mode };

		FileLogs.logToFile("writeBLEBroadcastMode===" + StringUtils.bytesToHexString(buf));
		writeDataToDevice(buf, mCharacteristicForBLEMode);
	}

	public void writeIncallReminder() {

		// Fixed four-byte payload; with the Incall action, completion of this write ends the
		// session.
		byte[] buf = { 0x01, 10, 3, 3 };

		FileLogs.logToFile("writeIncallReminder==" + StringUtils.bytesToHexString(buf));
		writeDataToDevice(buf, mCharacteristicForReminder);
	};

	public void writeSportReminder() {

		// No reminder items sends six zero bytes; otherwise only the first item is used, laid out
		// as flag, spacing, start hour, start minute, end hour, end minute.
		if (getSportRemindItems() == null || getSportRemindItems().size() <= 0) {
			byte[] buf = { 0, 0, 0, 0, 0, 0 };

			FileLogs.logToFile("writeSportReminder else==" + StringUtils.bytesToHexString(buf));
			writeDataToDevice(buf, mCharacteristicForSportReminder);
		} else {
			SportRemindItem sportRemind = getSportRemindItems().get(0);
			// The flag is inverted: an isOpen of 0 is sent as 1 and any other value as 0.
			byte[] buf = {
					(byte) (sportRemind.getIsOpen() == 0 ? 0x01 : 0x00),
					(byte) sportRemind.getSpacing(),
					(byte) sportRemind.getStartHour(),
					(byte) sportRemind.getStartMin(),
					(byte) sportRemind.getEndHour(),
					(byte) sportRemind.getEndMin()
			};


			FileLogs.logToFile("writeSportReminder if==" + StringUtils.bytesToHexString(buf));
			writeDataToDevice(buf, mCharacteristicForSportReminder);
		}
	};

	public void writeAlarms() {
		// Four 4-byte slots of flag, hour, minute and 0xFF; items past the fourth are not sent,
		// and unused slots stay all zero, so two alarms fill bytes 0-7 and leave 8-15 zero.
		byte[] buf = new byte[16];
		// pos is recomputed in the update clause, so each pass sees pos equal to i times 4: 0, 4,
		// 8, 12.
		for (int i = 0, pos = i * 4; i < 4; i++, pos = i * 4) {
			if (getAlarmClockItems() != null && i < getAlarmClockItems().size()) {
				AlarmClockItem alarm = getAlarmClockItems().get(i);
				// Same inversion as the sport reminder: isOpen 0 is sent as 1.
				buf[pos + 0] = (byte) (alarm.getIsOpen() == 0 ? 0x01 : 0x00);
				buf[pos + 1] = (byte) alarm.getHour();
				buf[pos + 2] = (byte) alarm.getMin();
				buf[pos + 3] = (byte) 0xFF;
			} else {
				buf[pos + 0] = 0;
				buf[pos + 1] = 0;
				buf[pos + 2] = 0;
				buf[pos + 3] = 0;
			}
		}

		FileLogs.logToFile("writeAlarms==" + StringUtils.bytesToHexString(buf));
		writeDataToDevice(buf, mCharacteristicForAlarm);
	}

	/**
	 * Needs discovery to have set both the characteristic and mBluetoothGatt. A false return from
	 * writeCharacteristic is only logged, and no completion callback follows, so the next step of
	 * the chain is not started.
	 */
	public void writeDataToDevice(byte[] data, BluetoothGattCharacteristic characteristic) {
		characteristic.setValue(data);
		ObandAppLog.d(TAG, "writeDataToDevice:" + StringUtils.bytesToHexString(data) + ",UUID:" + characteristic.getUuid().toString());
		if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
			ObandAppLog.d(TAG, "writeDataToDevice failed");
		}
	}
	
	/**
	 * Places each byte as an unsigned 8-bit value at offset i of the characteristic value and then
	 * sends one write; the write's return value is not checked here.
	 */
	public void writeUINT8DataToDevice(byte[] data, BluetoothGattCharacteristic characteristic) {
		for (int i = 0; i < data.length; i++) {
			characteristic.setValue(data[i], BluetoothGattCharacteristic.FORMAT_UINT8, i);
		}
		mBluetoothGatt.writeCharacteristic(characteristic);
		ObandAppLog.d(TAG, "writeUINT8DataToDevice:" + StringUtils.bytesToHexString(data) + ",UUID:" + characteristic.getUuid().toString());
	};

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			ObandAppLog.d(TAG, "onConnectionStateChange : status=" + status + ",  newState=" + newState);
			FileLogs.logToFile("onConnectionStateChange : gatt=" + gatt + ",  newState=" + newState);
			// Takes the handle from the callback, so the field tracks what the stack reports even
			// if the main-thread task that called connectGatt has not assigned it yet.
			mBluetoothGatt = gatt;
			if (mBluetoothGatt == null) {
				ObandAppLog.d(TAG, "mBluetoothGatt is null.");
				if (getCallback() != null) {
					getCallback().onConnectFailed("BluetoothGatt_error", "mBluetoothGatt is null.");
					getCallback().onDisconnected();
				}
			} else {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					ObandAppLog.d(TAG, "Connected to GATT server.");
					// Service discovery is started inside the log call; its result comes to
					// onServicesDiscovered. onConnected fires before discovery ends, so the
					// characteristics are still null at that point.
					ObandAppLog.d(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
					if (getCallback() != null) {
						getCallback().onConnected();
					}
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					// A dropped link closes and clears the handle, so writes after this point find
					// no GATT handle.
					mBluetoothGatt.close();
					mBluetoothGatt = null;
					if (getCallback() != null) {
						getCallback().onDisconnected();
					}
					ObandAppLog.d(TAG, "Disconnected from GATT server.");
					// Only a sync posts the event with flag 2; incall and find-phone disconnects
					// post nothing.
					if(action.equals(ObandDevice.Action.SyncData)){
						DeviceEvent event=new DeviceEvent();
						event.setFlag(2);
						EventBus.getDefault().post(event);
						ObandAppLog.w(TAG, "Disconnected from GATT server.");
					}
				}
				// During SyncData, a non-success status without a disconnect posts the flag-2 event
				// here; a disconnect already posted it above.
				if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
					if(action.equals(ObandDevice.Action.SyncData)){
						DeviceEvent event=new DeviceEvent();
						event.setFlag(2);
						EventBus.getDefault().post(event);
						ObandAppLog.w(TAG, "Disconnected from GATT server....");
					}
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			try {
				// Blocks this callback's thread for 50 ms before the services are looked at.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ObandAppLog.d(TAG, "onServicesDiscovered :  status=" + status);
			FileLogs.logToFile("onServicesDiscovered :  status=" + status);
			// This loop only logs; the lookups below run whatever the status was.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (gatt.getServices() == null) {
					return;
				}
				for (BluetoothGattService service : gatt.getServices()) {
					ObandAppLog.d(TAG, "found service:" + service.getUuid());
					if (service.getCharacteristics() != null) {
						for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
							ObandAppLog.d(TAG, "characteristic:" + ch.getUuid());
						}
					}
				}
			}

			// Looks the service up through the field, not the gatt parameter.
			BluetoothGattService service0 = mBluetoothGatt.getService(UUID.fromString(UUID_SERVICE));
			if (service0 == null) {
				if (getCallback() != null) {
					getCallback().onConnectFailed("SERVICE_NOT_FOUND", UUID_SERVICE + " service not found.");
				}
				// Only this check and the timer check call disconnect; later missing
				// characteristics report the failure and return with the link still up.
				disconnect();
				return;
			}

			mCharacteristicForTimer = service0.getCharacteristic(UUID.fromString(UUID_TIMER_CHARACTERISTIC));
			if (mCharacteristicForTimer == null) {
				if (getCallback() != null) {
					getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND", UUID_TIMER_CHARACTERISTIC + " characteristic  not found.");
				}
				disconnect();
				return;
			}

			mCharacteristicForStep = service0.getCharacteristic(UUID.fromString(UUID_STEP_CHARACTERISTIC));
			if (mCharacteristicForStep == null) {
				if (getCallback() != null) {
					getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND", UUID_STEP_CHARACTERISTIC + " characteristic  not found.");
				}
				return;
			}

			mCharacteristicForBLEMode = service0.getCharacteristic(UUID.fromString(UUID_BLEMODE_CHARACTERISTIC));
			if (mCharacteristicForBLEMode == null) {
				if (getCallback() != null) {
					getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND", UUID_BLEMODE_CHARACTERISTIC + " characteristic  not found.");
				}
				return;
			}

			mCharacteristicForReminder = service0.getCharacteristic(UUID.fromString(UUID_REMINDER_CHARACTERISTIC));
			if (mCharacteristicForReminder == null) {
				if (getCallback() != null) {
					getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND", UUID_REMINDER_CHARACTERISTIC + " characteristic  not found.");
				}
				return;
			}

			mCharacteristicForSportReminder = service0.getCharacteristic(UUID.fromString(UUID_SPORT_REMINDER_CHARACTERISTIC));
			if (mCharacteristicForSportReminder == null) {
				if (getCallback() != null) {
					getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND", UUID_SPORT_REMINDER_CHARACTERISTIC + " characteristic  not found.");
				}
				return;
			}

			mCharacteristicForAlarm = service0.getCharacteristic(UUID.fromString(UUID_ALARM_CHARACTERISTIC));
			if (mCharacteristicForAlarm == null) {
				if (getCallback() != null) {
					getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND", UUID_ALARM_CHARACTERISTIC + " characteristic  not found.");
				}
				return;
			}

			mCharacteristicForFindPhone = service0.getCharacteristic(UUID.fromString(UUID_FIND_PHONE_CHARACTERISTIC));
			if (mCharacteristicForFindPhone == null) {
				if (getCallback() != null) {
					getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND", UUID_FIND_PHONE_CHARACTERISTIC + " characteristic  not found.");
				}
				return;
			}
			// Starts the flow for the action; completion of these writes arrives in
			// onCharacteristicWrite, which drives the rest. Other actions start nothing here.
			if (action.equals(Action.SyncData)) {
				writeBLEBroadcastMode();
			} else if (action.equals(Action.Incall)) {
				writeIncallReminder();
			} else if (action.equals(Action.FindPhone)) {
				writeBLEBroadcastMode();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			ObandAppLog.d(TAG, "onCharacteristicRead,status:" + status);
			if (status == BluetoothGatt.GATT_SUCCESS) {
				readDeviceData(characteristic);

				if (proCallBack != null) {
					proCallBack.onStepTotal(0, 0, false);
				}
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// The status is logged but not checked; the chain moves on after any completed write.
			super.onCharacteristicWrite(gatt, characteristic, status);
			ObandAppLog.d(TAG, "onCharacteristicWrite,status:" + status);
			// sync sequence: BLE mode -> time -> sport reminder -> alarms -> step data
			if (action.equals(Action.SyncData)) {
				if (characteristic.getUuid().equals(UUID.fromString(UUID_BLEMODE_CHARACTERISTIC))) {
					FileLogs.logToFile("writeBLEBroadcastMode success then readCharacteristic");
					// After the mode write the clock is read rather than written; readDeviceData
					// compares it and decides whether to rewrite it.
					BluetoothUtil.readCharacteristic(mBluetoothGatt, mCharacteristicForTimer);
				} else if (characteristic.getUuid().equals(UUID.fromString(UUID_TIMER_CHARACTERISTIC))) {
					FileLogs.logToFile("write ble Mode success then writeSportReminder");
					writeSportReminder();
				} else if (characteristic.getUuid().equals(UUID.fromString(UUID_SPORT_REMINDER_CHARACTERISTIC))) {
					FileLogs.logToFile("write writeSportReminder success then writeAlarms");
					writeAlarms();
				} else if (characteristic.getUuid().equals(UUID.fromString(UUID_ALARM_CHARACTERISTIC))) {
					FileLogs.logToFile("write writeSportReminder success then start read sports data");
					// First step read; from here readDeviceData requests each next packet itself.
					BluetoothUtil.readCharacteristic(mBluetoothGatt, mCharacteristicForStep);
				}
			} else {
				if (action.equals(Action.Incall)) {
					// In an incall session any completed write ends it, and onDisconnected is
					// reported here directly.
					disconnect();
					if (getCallback() != null) {
						getCallback().onDisconnected();
					}
				} else if (action.equals(Action.FindPhone)) {
					if (characteristic.getUuid().equals(UUID.fromString(UUID_BLEMODE_CHARACTERISTIC))) {
						// Only the mode write leads on; the find-phone characteristic is handed to
						// BluetoothUtil.notifyCharacteristic, and its changes then arrive in
						// onCharacteristicChanged.
						BluetoothUtil.notifyCharacteristic(mBluetoothGatt, mCharacteristicForFindPhone);
					}
				}
			}

		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Only find-phone changes are acted on; changes from other characteristics are just
			// logged.
			if (characteristic.getUuid().equals(UUID.fromString(UUID_FIND_PHONE_CHARACTERISTIC))) {
				readFindPhoneData(characteristic);
			}
			ObandAppLog.d(TAG, "onCharacteristicChanged" + StringUtils.bytesToHexString(characteristic.getValue()));
		}

		// These four overrides only pass through to the base callback.
		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);

		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			super.onReliableWriteCompleted(gatt, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
		}

	};

	private void readFindPhoneData(BluetoothGattCharacteristic characteristic) {

		// Releasing the old pool drops any sound still loaded or playing, so a repeated signal
		// starts the sound over with a new pool.
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}

		// The value is only logged; any notification plays the same sound.
		byte[] bytes = characteristic.getValue();
		String value = StringUtils.bytesToHexString(bytes);
		ObandAppLog.w("jason_log", "find phone:" + value);

		// One stream at most, on the system audio stream.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(context, R.raw.alarmsound, 1);
		// load works asynchronously, so playback starts only in the completion listener, and only
		// when status is 0, meaning the sample loaded.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				if (status == 0) {
					// Stops the stream recorded in playId, then plays once (loop 0) at full volume
					// and normal rate and stores the new stream id.
					soundPool.stop(playId);
					playId = soundPool.play(sampleId, 1, 1, 0, 0, 1);
				}
			}
		});

	}

	private void readDeviceData(BluetoothGattCharacteristic characteristic) {
		byte[] data = characteristic.getValue();
		// A null or empty value returns without requesting anything further.
		if (data == null || data.length <= 0) {
			return;
		}
		ObandAppLog.d(TAG, "readDeviceData:" + StringUtils.bytesToHexString(data) + ",UUID:" + characteristic.getUuid().toString());

		if (characteristic.getUuid().equals(UUID.fromString(UUID_TIMER_CHARACTERISTIC))) {

			FileLogs.logToFile("readDeviceData=UUID_TIMER_CHARACTERISTIC====" + StringUtils.bytesToHexString(data));
			// Compares the first five bytes (year minus 2000, month, day, hour, minute) with the
			// phone clock; seconds and weekday are ignored. If they match, the sport reminder is
			// written next; otherwise the time is written, and that write's completion also leads
			// to writeSportReminder. A band one minute behind takes the rewrite path.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());

			byte year = (byte) (cal.get(Calendar.YEAR) - 2000);
			byte month = (byte) (cal.get(Calendar.MONTH) + 1);
			byte day = (byte) cal.get(Calendar.DAY_OF_MONTH);
			byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
			byte minute = (byte) cal.get(Calendar.MINUTE);

			if (data[0] == year && data[1] == month && data[2] == day && data[3] == hour && data[4] == minute) {
				writeSportReminder();
			} else {
				FileLogs.logToFile("device time  is  not  equal  app time! write time  to Device");
				
				writeCurrentTimeToDevice();
			}

		} else if (characteristic.getUuid().equals(UUID.fromString(UUID_STEP_CHARACTERISTIC))) {

			FileLogs.logToFile("readDeviceData=UUID_STEP_CHARACTERISTIC====" + StringUtils.bytesToHexString(data));
			// Packet layout: bytes 0-1 a total, 2 month, 3 day, 4 hour, 5 minute of the first
			// count; per-minute counts start at byte 7. Bytes are signed here.
			int stepTotal = data[0] * 256 + data[1];
			// Zero month and day mark the end of the data: sleep parsing runs if a step item was
			// saved, then the link is closed and the sync is reported finished.
			if (0 == data[2] && 0 == data[3]) {

				FileLogs.logToFile("0==data[2]&&0==data[3]=======");
				if (firstStepItem != null) {
					parseSleepData();
				}
				disconnect();
				if (getCallback() != null) {
					getCallback().onSyncFinished();
				}

				ObandAppLog.d(TAG, "year==month==0 sync finished.");

			}

			int month = data[2];
			int day = data[3];
			int hour = data[4];
			int minute = data[5];
			int count = 0;
			int calorieMinuteCount = 0;
			// one byte of steps per minute, saved as one item per hour
			for (int i = 7; i < data.length; ++i) {

				count += data[i] & 0xFF;
				// An hour is flushed when the minute reaches 59 or at the last byte. With minute
				// 58 and bytes 7-9: byte 7 adds and moves to 59, byte 8 adds and flushes two
				// minutes of steps with calorieMinuteCount at 1, and byte 9 is flushed alone as
				// the next hour.
				if (minute < 59 && i < data.length - 1) {
					++minute;
					++calorieMinuteCount;
				} else {
					// Hours with no steps save nothing, but hour still advances below.
					if (count > 0) {
						
						
						// The packet carries no year: the phone's current year, or last year for a later month.
						Calendar now = Calendar.getInstance();
						// A month byte of 12 read while the phone is in March gives the previous
						// year; a month equal to or before the current one keeps this year.
						int year = now.get(Calendar.YEAR) - (month > now.get(Calendar.MONTH) + 1 ? 1 : 0);
						String date = year + "-" + month + "-" + day;
						SportItem stepItem = new SportItem();
						stepItem.setItemDate(StringUtils.stringToDate(date, "yyyy-MM-dd"));
						stepItem.setStepCount(count);
						stepItem.setHour(hour);

						if (getUser() != null) {
							try {
								// Calories use the counted minutes, the user's weight, and step
								// distance times steps; if weight or distance fails to parse, the
								// error is logged and the calorie is left unset.
								float calorie = Calories.getSportCaloriesBorn(calorieMinuteCount, Float.parseFloat(getUser().getWeight()), Float.parseFloat(getUser().getStepDistance()) * count);
								stepItem.setCalorie(Float.toString(calorie));
							} catch (Exception e) {
								Log.e(TAG, e.getLocalizedMessage(), e);
							}
						}

						// Saving is left to the callback; with no callback nothing is saved and
						// firstStepItem is not recorded.
						if (getCallback() != null) {
							getCallback().onStepItemSave(stepItem);
							
							FileLogs.logToFile("stepItem.date=="+StringUtils.dateToString(stepItem.getItemDate(), "yyyy-MM-dd"));
							FileLogs.logToFile("stepItem.count=="+Integer.toString(stepItem.getStepCount()));
							
							if (isFirstItem) {
								firstStepItem = stepItem;
								isFirstItem = false;
							}
						}

						ObandAppLog.d(TAG, "addStepItem,date:" + date + ",hour:" + stepItem.getHour() + ",stepCount:" + stepItem.getStepCount());
					}
					// hour goes on counting past 23 within one packet; day is not changed here.
					minute = 0;
					hour++;
					count = 0;
					calorieMinuteCount = 0;
				}
			}
			// Asks for the next packet; its read result comes back into this method, so reading
			// repeats until the end marker.
			BluetoothUtil.readCharacteristic(mBluetoothGatt, mCharacteristicForStep);
			return;
		}
	}

	public void parseSleepData() {// 解析睡眠数据
		FileLogs.logToFile("parseSleepData====");
		ObandDBManager mDBManager = new ObandDBManager(context);
		getSleepSetting();
		Date firstSportDate = firstStepItem.getItemDate();// 得到第一条有效数据

		// Loads the current user's step items from the first saved item's date up to now; with
		// none found, nothing is converted.
		List<SportItem> stepItems = mDBManager.getStepItemsByStartDateAndEndDate(firstSportDate, new Date(), SharedPreferenceUtils.getValueByKey(context, "currentuserid"));
		// The hour is taken once, so the skipped slot is the hour current when parsing starts.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (stepItems == null || stepItems.size() <= 0) {
			return;
		}
		for (int i = 0; i < stepItems.size(); i++) {
			SportItem sportItem = stepItems.get(i);
			// Today's item for the current hour is skipped and kept as a step item.
			if (StringUtils.dateToString(sportItem.getItemDate(), "yyyy-MM-dd").equals(StringUtils.dateToString(new Date(), "yyyy-MM-dd")) && sportItem.getHour() == hour) {
				//当天的最后一次步数要存起来，因为后面还会有很多步数
			} else {
				SleepItem sleepItem = new SleepItem();
				// Each item becomes a one-hour span in minutes of the day: hour 7 gives 420 to
				// 480, hour 23 gives 1380 to 1440.
				if (sportItem.getHour() == 23) {
					sleepItem.setEndMinutes(24 * 60);
				} else {
					sleepItem.setEndMinutes((sportItem.getHour()+1) * 60);
				}
				sleepItem.setItemDate(sportItem.getItemDate());
				sleepItem.setStartMinutes(sportItem.getHour() * 60);
				sleepItem.setUserId(sportItem.getUserId());
				// 6 to 59 steps give sleep value 1, 0 to 5 give 0, and 60 or more leave the
				// SleepItem's default value.
				if (sportItem.getStepCount() > 5 && sportItem.getStepCount() < 60) {
					sleepItem.setSleepValue(1);
				} else if (sportItem.getStepCount() <= 5) {
					sleepItem.setSleepValue(0);
				}
				mDBManager.addSleepItem(sleepItem);
				
				
				// The step item is deleted once its sleep item is added, so each converted hour is
				// stored as sleep only.
				mDBManager.delStepItemsUserIdAndId(SharedPreferenceUtils.getValueByKey(context, "currentuserid"), sportItem.getId());
				
				
			}
		}
	}
}
