/*
 * Singleton that keeps one GATT link to a T1 band and runs its sync. connect posts connectGatt on
 * the main looper. onServicesDiscovered looks up the seven characteristics of the fff0 service and
 * starts syncWriteDataToDevice. After that, each write or read completion starts the next step:
 * BLE mode, a time read (plus a time write when the band's clock differs), sport reminder, alarms,
 * then repeated step reads until a packet with zero month and day ends the sync and turns quiet
 * hours into sleep items. The gatt, device settings, reminder characteristic and handler are
 * static, so the static writeIncallReminder can use them. That write's completion or failure polls
 * and notifies AppQueueManager's sendQueue.
 */
package com.braremex.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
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
import com.braremex.services.FindPhoneService;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.utils.FileLogs;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Persistent link to a T1 ("Oband") band, running the protocol of ObandT1Device. The link stays
 * open after a sync, so a resync (syncWriteDataToDevice), the call reminder and find phone reuse
 * it. The settings are read from mObandDevice, where DeviceSyncActivity puts them.
 */
public class ObandT1DeviceConnect extends ObandDevice {

	private static String TAG = "band_log";
	/**
	 * The service that holds all seven characteristics below; if the service or any one of them is
	 * missing, the connect fails and the link is closed.
	 */
	private static String UUID_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
	/**
	 * Read over and over during a sync; each read returns one packet of per-minute step counts,
	 * handled in readDeviceData.
	 */
	private static String UUID_STEP_CHARACTERISTIC = "0000fff2-0000-1000-8000-00805f9b34fb";
	/**
	 * Read to compare the band's clock with the phone's, and written with the phone's time when
	 * they differ.
	 */
	private static String UUID_TIMER_CHARACTERISTIC = "0000fff1-0000-1000-8000-00805f9b34fb";
	/**
	 * Takes the one-byte mode built by writeBLEBroadcastMode; it is the first write of every sync
	 * and of find phone.
	 */
	private static String UUID_BLEMODE_CHARACTERISTIC = "0000fffa-0000-1000-8000-00805f9b34fb";
	/**
	 * Takes the fixed four-byte call reminder; its write completion moves the alert queue on.
	 */
	private static String UUID_REMINDER_CHARACTERISTIC = "0000fff6-0000-1000-8000-00805f9b34fb";
	/**
	 * Takes four four-byte alarm slots, 16 bytes in all.
	 */
	private static String UUID_ALARM_CHARACTERISTIC = "0000fff5-0000-1000-8000-00805f9b34fb";
	/**
	 * Takes the six-byte sport reminder built from the first reminder item.
	 */
	private static String UUID_SPORT_REMINDER_CHARACTERISTIC = "0000fff3-0000-1000-8000-00805f9b34fb";
	/**
	 * Its notifications, once enabled by find phone mode, ring the phone through FindPhoneService.
	 */
	private static String UUID_FIND_PHONE_CHARACTERISTIC = "0000fffd-0000-1000-8000-00805f9b34fb";

	private Context mContext;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private static ObandT1DeviceConnect instance;
	/**
	 * Holds the band's settings and MAC. connect reads the MAC from it, and disconnect sets it,
	 * together with ObandApplication.mObandDevice, to null.
	 */
	private static ObandDevice mObandDevice;
	/**
	 * Static so the static write path can reach it. It is replaced by connectGatt's result and by
	 * every connection state change.
	 */
	private static BluetoothGatt mBluetoothGatt;

	private BluetoothGattCharacteristic mCharacteristicForTimer;
	private BluetoothGattCharacteristic mCharacteristicForStep;
	private BluetoothGattCharacteristic mCharacteristicForBLEMode;
	/**
	 * Static because the static writeIncallReminder writes to it.
	 */
	private static BluetoothGattCharacteristic mCharacteristicForReminder;
	private BluetoothGattCharacteristic mCharacteristicForSportReminder;
	private BluetoothGattCharacteristic mCharacteristicForAlarm;
	private BluetoothGattCharacteristic mCharacteristicForFindPhone;
	private ConnectProgressCallBack proCallBack;
	private FindPhoneService findPhoneService;
	/**
	 * True until the first step item of the current sync is recorded; cleanData sets it back.
	 */
	private boolean isFirstItem = true;
	/**
	 * The first step item saved in this sync; its date is where parseSleepData starts looking for
	 * quiet hours.
	 */
	private SportItem firstStepItem;
	/**
	 * Main-looper handler created by connect. Until the first connect it is null, and every write
	 * is then skipped.
	 */
	private static Handler mHandler;

	/**
	 * Keeps the application context, so the singleton holds on to no activity. A failed initialize
	 * is only printed, and the instance is still created.
	 */
	private ObandT1DeviceConnect(Context context) {
		mContext = context.getApplicationContext();
		if (!initialize()) {
			System.out.println("Unable to initialize Bluetooth");
		}
	}

	/**
	 * Only the context of the first call is used; the argument of later calls is ignored.
	 */
	public static synchronized ObandT1DeviceConnect getinstance(Context context) {
		if (instance == null) {
			instance = new ObandT1DeviceConnect(context);
		}
		return instance;
	}

	/**
	 * Fetches the manager once and the adapter on each call; returns false when the system has
	 * neither.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				ObandAppLog.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			ObandAppLog.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * Resets the first-item tracking of a sync; it is called at connect, at sync start, at the end
	 * of the step history and at disconnect.
	 */
	private void cleanData() {
		isFirstItem = true;
		firstStepItem = null;
	}

	public ObandDevice getmObandDevice() {
		return mObandDevice;
	}

	/**
	 * Writes a static field, so the settings are shared and must be set again after each
	 * disconnect, before connect.
	 */
	public void setmObandDevice(ObandDevice mObandDevice) {
		ObandT1DeviceConnect.mObandDevice = mObandDevice;
	}

	public void setProCallBack(ConnectProgressCallBack callBack) {
		this.proCallBack = callBack;
	}

	/**
	 * Set by FindPhoneService while it runs; the band's find-phone presses ring through it.
	 */
	public void setFindPhoneService(FindPhoneService findPhoneService) {
		this.findPhoneService = findPhoneService;
	}

	/**
	 * Stores the progress callback, then connects to run a data sync.
	 */
	@Override
	public boolean connect(Context ctx, ObandDeviceCallback callback, ConnectProgressCallBack proCallBack) {
		this.proCallBack = proCallBack;
		return connect(ctx, Action.SyncData, callback);
	}

	/**
	 * mObandDevice must be set first, its MAC is read here. connectGatt is posted on the main
	 * looper; the sync starts once the services are found.
	 */
	@Override
	public boolean connect(final Context ctx, Action action, ObandDeviceCallback callback) {
		super.connect(ctx, action, callback);

		// Any earlier gatt is closed before a new connection is started.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		cleanData();

		// Needs mObandDevice to be set, because its MAC picks the remote device.
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mObandDevice.getMac());
		// writeDataToDevice posts every write through this handler.
		mHandler = new Handler(ctx.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mBluetoothGatt = device.connectGatt(ctx, false, mGattCallback);
			}
		});
		// Returns true at once; success or failure arrives later through mGattCallback.
		return true;
	}

	/**
	 * Safe to call without a link. Drops the device, wakes the alert queue and closes the gatt.
	 */
	@Override
	public void disconnect() {
		// State is cleared only when a gatt exists. Clearing the queue and calling notifyAll
		// releases every thread waiting on sendQueue, so none waits for a write completion that
		// will not come.
		super.disconnect();
		if (mBluetoothGatt != null) {
			// Both device references are cleared, so a later connect needs setmObandDevice again.
			mObandDevice = null;
			ObandApplication.mObandDevice = null;
			cleanData();
			synchronized (AppQueueManager.getInstance().sendQueue) {
				AppQueueManager.getInstance().sendQueue.clear();
				AppQueueManager.getInstance().sendQueue.notifyAll();
			}
			ObandAppLog.i(TAG, "close connect>>>>>>>>>>>>");
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Closes the link, tells the callback onDisconnected and posts a DeviceEvent with flag 2; it
	 * starts no new connection.
	 */
	private void reConnect() {
		disconnect();
		if (getCallback() != null) {
			getCallback().onDisconnected();
		}
		DeviceEvent deviceEvent = new DeviceEvent();
		deviceEvent.setFlag(2);
		EventBus.getDefault().post(deviceEvent);
		ObandAppLog.w(TAG, "Disconnected from GATT server.");
	}

	/**
	 * sync sequence: BLE mode -> (time) -> sport reminder -> alarms -> step data, each step on the
	 * previous write or read completion.
	 */
	public void syncWriteDataToDevice() {
		// Reset first, so that a resync records its own first step item.
		cleanData();
		// SyncData makes the BLE mode completion go on to the time read instead of to find-phone
		// notifications.
		action = Action.SyncData;
		writeBLEBroadcastMode();
	}

	/**
	 * Puts the band in find-phone mode over the open link: BLE mode with the find-phone bit, then
	 * notifications on fffd.
	 */
	public void writeFindPhoneMode() {
		// Needs an open gatt and discovered characteristics; otherwise nothing happens.
		if (mBluetoothGatt != null && mCharacteristicForBLEMode != null) {
			// With FindPhone the mode byte becomes 0x0C, and the completion turns on fffd
			// notifications instead of starting the sync chain.
			action = Action.FindPhone;
			writeBLEBroadcastMode();
		}
	}

	/**
	 * Called as ObandT1DeviceConnect.writeIncallReminder() after setAction(Incall). Its write
	 * completion releases the alert queue.
	 */
	public static void writeIncallReminder() {
		// A fixed four-byte reminder that carries no caller data.
		byte[] buf = { 0x01, 10, 3, 3 };

		FileLogs.logToFile("writeIncallReminder==" + StringUtils.bytesToHexString(buf));
		// Without a handler or characteristic, writeDataToDevice writes nothing and leaves
		// sendQueue as it is.
		writeDataToDevice(buf, mCharacteristicForReminder);
	}

	public void writeCurrentTimeToDevice() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so w runs from 0 for Sunday to 6 for Saturday.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

		// Seven bytes: year minus 2000, then month (1-based, since Calendar.MONTH starts at 0, so
		// March gives 3), day, hour, minute, second and weekday.
		byte[] buf = { (byte) (cal.get(Calendar.YEAR) - 2000), (byte) (cal.get(Calendar.MONTH) + 1), (byte) cal.get(Calendar.DAY_OF_MONTH), (byte) cal.get(Calendar.HOUR_OF_DAY),
				(byte) cal.get(Calendar.MINUTE), (byte) cal.get(Calendar.SECOND), (byte) w };

		FileLogs.logToFile("writeCurrentTimeToDevice===" + StringUtils.bytesToHexString(buf));
		// This write's completion goes on to the sport reminder, without a second time read.
		writeDataToDevice(buf, mCharacteristicForTimer);
	}

	public void writeBLEBroadcastMode() {
		byte mode = (byte) 0;
		// Bit 0x04 is set when the incomingset preference is empty, or for find phone; 0x08 is set
		// only for find phone. With the preference set, a sync sends 0x00; find phone always sends
		// 0x0C.
		String incall = SharedPreferenceUtils.getValueByKey(mContext, "incomingset");
		if (TextUtils.isEmpty(incall) || Action.FindPhone.equals(action)) {
			mode |= (byte) 0x04;
		}
		if (Action.FindPhone.equals(action)) {
			mode |= (byte) 0x08; // FIND_PHONE
		}
		byte[] buf = { mode };

		FileLogs.logToFile("writeBLEBroadcastMode===" + StringUtils.bytesToHexString(buf));
		writeDataToDevice(buf, mCharacteristicForBLEMode);
	}

	public void writeSportReminder() {
		List<SportRemindItem> sportRemindItems = mObandDevice != null ? mObandDevice.getSportRemindItems() : null;
		// Sends six zero bytes when there is no device or no reminder item; only the first item is
		// ever sent.
		byte[] buf = { 0, 0, 0, 0, 0, 0 };
		if (sportRemindItems != null && sportRemindItems.size() > 0) {
			SportRemindItem sportRemind = sportRemindItems.get(0);
			// The first byte is 1 when getIsOpen() is 0 and 0 otherwise; each interval and time is
			// cut to one byte.
			buf = new byte[] {
					(byte) (sportRemind.getIsOpen() == 0 ? 0x01 : 0x00),
					(byte) sportRemind.getSpacing(),
					(byte) sportRemind.getStartHour(),
					(byte) sportRemind.getStartMin(),
					(byte) sportRemind.getEndHour(),
					(byte) sportRemind.getEndMin()
			};
		}
		FileLogs.logToFile("writeSportReminder==" + StringUtils.bytesToHexString(buf));
		writeDataToDevice(buf, mCharacteristicForSportReminder);
	}

	public void writeAlarms() {
		List<AlarmClockItem> alarmClockItems = mObandDevice != null ? mObandDevice.getAlarmClockItems() : null;
		// Four slots of [flag, hour, minute, 0xFF]; empty slots stay zero.
		byte[] buf = new byte[16];
		// Only the first four alarms are sent; for example, with two alarms bytes 8 to 15 stay
		// zero.
		for (int i = 0; i < 4; i++) {
			if (alarmClockItems != null && i < alarmClockItems.size()) {
				AlarmClockItem alarm = alarmClockItems.get(i);
				// The same inverted flag as the sport reminder: getIsOpen() 0 gives 1.
				buf[i * 4] = (byte) (alarm.getIsOpen() == 0 ? 0x01 : 0x00);
				buf[i * 4 + 1] = (byte) alarm.getHour();
				buf[i * 4 + 2] = (byte) alarm.getMin();
				buf[i * 4 + 3] = (byte) 0xFF;
			}
		}
		FileLogs.logToFile("writeAlarms==" + StringUtils.bytesToHexString(buf));
		writeDataToDevice(buf, mCharacteristicForAlarm);
	}

	/**
	 * Posted on the main looper, like the T2 writes, so the call reminder written from
	 * RequestQueueThread completes after that thread waits on the queue. Without a link nothing is
	 * written.
	 */
	private static void writeDataToDevice(final byte[] data, final BluetoothGattCharacteristic characteristic) {
		// Static so that writeIncallReminder can use it. A missing handler or characteristic
		// returns before anything is posted.
		if (mHandler == null || characteristic == null) {
			ObandAppLog.d(TAG, "writeDataToDevice no link");
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again inside the posted task, because disconnect may have closed the
				// link in the meantime.
				if (mBluetoothGatt == null) {
					return;
				}
				// The value is set on the thread that writes, just before writeCharacteristic, so
				// two queued writes to one characteristic do not overwrite each other's value.
				characteristic.setValue(data);
				ObandAppLog.d(TAG, "writeDataToDevice:" + StringUtils.bytesToHexString(data) + ",UUID:" + characteristic.getUuid().toString());
				if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
					ObandAppLog.d(TAG, "writeDataToDevice failed");
					if (characteristic == mCharacteristicForReminder) {
						// No write completion follows, so the alert queue moves on here.
						synchronized (AppQueueManager.getInstance().sendQueue) {
							AppQueueManager.getInstance().sendQueue.poll();
							AppQueueManager.getInstance().sendQueue.notify();
						}
					}
				}
			}
		});
	}

	/**
	 * Drives the sync chain: each callback starts the next GATT operation, so one step finishes
	 * before the next begins.
	 */
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			ObandAppLog.w(TAG, "onConnectionStateChange : gatt=" + gatt + ",  newState=" + newState + " status:" + status);
			// Keeps the gatt that reported, so later calls use it.
			mBluetoothGatt = gatt;
			// Only a successful connect starts discovery. Any other status, or a disconnect, goes
			// to reConnect, which closes the gatt.
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				mBluetoothGatt.discoverServices();
				// onConnected is called right after discovery is requested, before the services
				// are known.
				if (getCallback() != null) {
					getCallback().onConnected();
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
				reConnect();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			ObandAppLog.d(TAG, "onServicesDiscovered :  status=" + status);
			// A failed discovery is handled like a missing service.
			BluetoothGattService service0 = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(UUID.fromString(UUID_SERVICE)) : null;
			if (service0 == null) {
				if (getCallback() != null) {
					getCallback().onConnectFailed("SERVICE_NOT_FOUND", UUID_SERVICE + " service not found.");
				}
				disconnect();
				return;
			}
			mCharacteristicForTimer = service0.getCharacteristic(UUID.fromString(UUID_TIMER_CHARACTERISTIC));
			mCharacteristicForStep = service0.getCharacteristic(UUID.fromString(UUID_STEP_CHARACTERISTIC));
			mCharacteristicForBLEMode = service0.getCharacteristic(UUID.fromString(UUID_BLEMODE_CHARACTERISTIC));
			mCharacteristicForReminder = service0.getCharacteristic(UUID.fromString(UUID_REMINDER_CHARACTERISTIC));
			mCharacteristicForSportReminder = service0.getCharacteristic(UUID.fromString(UUID_SPORT_REMINDER_CHARACTERISTIC));
			mCharacteristicForAlarm = service0.getCharacteristic(UUID.fromString(UUID_ALARM_CHARACTERISTIC));
			mCharacteristicForFindPhone = service0.getCharacteristic(UUID.fromString(UUID_FIND_PHONE_CHARACTERISTIC));
			// All seven must exist; if one is missing, the connect fails and the link is closed.
			if (mCharacteristicForTimer == null || mCharacteristicForStep == null || mCharacteristicForBLEMode == null || mCharacteristicForReminder == null
					|| mCharacteristicForSportReminder == null || mCharacteristicForAlarm == null || mCharacteristicForFindPhone == null) {
				if (getCallback() != null) {
					getCallback().onConnectFailed("CHRACTERISTIC_NOT_FOUND", UUID_SERVICE + " characteristic  not found.");
				}
				disconnect();
				return;
			}
			// Every successful discovery starts a full sync.
			syncWriteDataToDevice();
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			ObandAppLog.d(TAG, "onCharacteristicRead,status:" + status);
			// A failed read starts no next step.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				readDeviceData(characteristic);
				if (proCallBack != null) {
					// Progress is reported with zeros after each successful read, time reads
					// included.
					proCallBack.onStepTotal(0, 0, false);
				}
			}
		}

		/**
		 * Chosen by characteristic, so an alert or find phone started during a sync does not break
		 * the sync chain.
		 */
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			ObandAppLog.d(TAG, "onCharacteristicWrite,status:" + status);
			UUID uuid = characteristic.getUuid();
			// The status is not checked, so a failed write still moves the chain on.
			if (uuid.equals(UUID.fromString(UUID_BLEMODE_CHARACTERISTIC))) {
				// The same mode write leads to find-phone notifications or to the time read,
				// chosen by action.
				if (Action.FindPhone.equals(action)) {
					BluetoothUtil.notifyCharacteristic(mBluetoothGatt, mCharacteristicForFindPhone);
				} else {
					BluetoothUtil.readCharacteristic(mBluetoothGatt, mCharacteristicForTimer);
				}
			} else if (uuid.equals(UUID.fromString(UUID_TIMER_CHARACTERISTIC))) {
				// After a time write the chain resumes at the sport reminder, just as after a
				// matching time read.
				writeSportReminder();
			} else if (uuid.equals(UUID.fromString(UUID_SPORT_REMINDER_CHARACTERISTIC))) {
				writeAlarms();
			} else if (uuid.equals(UUID.fromString(UUID_ALARM_CHARACTERISTIC))) {
				// After the alarms the step history is read; readDeviceData repeats this read
				// until the end packet arrives.
				BluetoothUtil.readCharacteristic(mBluetoothGatt, mCharacteristicForStep);
			} else if (uuid.equals(UUID.fromString(UUID_REMINDER_CHARACTERISTIC))) {
				// The band sends no reply to the call reminder, so its write completion moves the
				// alert queue on.
				synchronized (AppQueueManager.getInstance().sendQueue) {
					AppQueueManager.getInstance().sendQueue.poll();
					AppQueueManager.getInstance().sendQueue.notify();
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			ObandAppLog.d(TAG, "onCharacteristicChanged" + StringUtils.bytesToHexString(characteristic.getValue()));
			// Only find-phone notifications are acted on; when no FindPhoneService is registered,
			// the press is ignored.
			if (characteristic.getUuid().equals(UUID.fromString(UUID_FIND_PHONE_CHARACTERISTIC))) {
				if (findPhoneService != null) {
					findPhoneService.ringPhone();
				}
			}
		}
	};

	private void readDeviceData(BluetoothGattCharacteristic characteristic) {
		byte[] data = characteristic.getValue();
		// An empty read is ignored and starts no next step.
		if (data == null || data.length <= 0) {
			return;
		}
		ObandAppLog.d(TAG, "readDeviceData:" + StringUtils.bytesToHexString(data) + ",UUID:" + characteristic.getUuid().toString());

		if (characteristic.getUuid().equals(UUID.fromString(UUID_TIMER_CHARACTERISTIC))) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			// Seconds are not compared.
			if (data.length >= 5 && data[0] == (byte) (cal.get(Calendar.YEAR) - 2000) && data[1] == (byte) (cal.get(Calendar.MONTH) + 1)
					&& data[2] == (byte) cal.get(Calendar.DAY_OF_MONTH) && data[3] == (byte) cal.get(Calendar.HOUR_OF_DAY)
					&& data[4] == (byte) cal.get(Calendar.MINUTE)) {
				// The clocks match, so the time write is skipped and the chain goes on.
				writeSportReminder();
			} else {
				FileLogs.logToFile("device time  is  not  equal  app time! write time  to Device");
				// The clocks differ, so the time is written; that write's completion then writes
				// the sport reminder.
				writeCurrentTimeToDevice();
			}

		} else if (characteristic.getUuid().equals(UUID.fromString(UUID_STEP_CHARACTERISTIC))) {
			FileLogs.logToFile("readDeviceData=UUID_STEP_CHARACTERISTIC====" + StringUtils.bytesToHexString(data));
			// [totHi, totLo, month, day, hour, startMinute, -, one step count per minute...]. A zero
			// month and day ends the history; the link stays open.
			if (data.length < 4 || (0 == data[2] && 0 == data[3])) {
				// Sleep parsing runs only if this sync recorded at least one step item.
				if (firstStepItem != null) {
					parseSleepData();
				}
				cleanData();
				if (getCallback() != null) {
					getCallback().onSyncFinished();
				}
				ObandAppLog.d(TAG, "year==month==0 sync finished.");
				return;
			}

			int month = data[2];
			int day = data[3];
			// Packets of five to seven bytes carry no minute bytes, so the loop below does not run
			// and the next read follows.
			int hour = data.length > 4 ? data[4] : 0;
			int minute = data.length > 5 ? data[5] : 0;
			int count = 0;
			int calorieMinuteCount = 0;
			// one item per hour; the bucket closes at minute 59 or at the last byte
			for (int i = 7; i < data.length; ++i) {
				// Each byte from index 7 on is one minute's steps, read unsigned.
				count += data[i] & 0xFF;
				// Example: start minute 58 and step bytes 10, 20, 30. Byte 7 adds 10 and minute
				// becomes 59. Byte 8 brings count to 30; minute is 59, so the hour closes with 30
				// steps and one calorie minute, and hour goes up by one. Byte 9 is the last byte,
				// so it closes a second item of 30 steps with zero calorie minutes.
				if (minute < 59 && i < data.length - 1) {
					++minute;
					++calorieMinuteCount;
				} else {
					// A bucket with no steps makes no item.
					if (count > 0) {
						Calendar now = Calendar.getInstance();
						// A month later than the current one is taken as last year; for example,
						// month 12 read in February gives the previous year.
						int year = now.get(Calendar.YEAR) - (month > now.get(Calendar.MONTH) + 1 ? 1 : 0);
						String date = year + "-" + month + "-" + day;
						SportItem stepItem = new SportItem();
						stepItem.setItemDate(StringUtils.stringToDate(date, "yyyy-MM-dd"));
						stepItem.setStepCount(count);
						stepItem.setHour(hour);
						// Calories are added only when there is a user. The distance is step
						// distance times the hour's steps, and a weight or step distance that does
						// not parse leaves the calorie unset.
						if (mObandDevice != null && mObandDevice.getUser() != null) {
							try {
								float calorie = Calories.getSportCaloriesBorn(calorieMinuteCount, Float.parseFloat(mObandDevice.getUser().getWeight()),
										Float.parseFloat(mObandDevice.getUser().getStepDistance()) * count);
								stepItem.setCalorie(Float.toString(calorie));
							} catch (Exception e) {
								Log.e(TAG, e.getLocalizedMessage(), e);
							}
						}
						// firstStepItem is recorded only when a callback takes the item.
						if (getCallback() != null) {
							getCallback().onStepItemSave(stepItem);
							if (isFirstItem) {
								firstStepItem = stepItem;
								isFirstItem = false;
							}
						}
						ObandAppLog.d(TAG, "addStepItem,date:" + date + ",hour:" + stepItem.getHour() + ",stepCount:" + stepItem.getStepCount());
					}
					// The next bucket starts at minute 0 of the following hour.
					minute = 0;
					hour++;
					count = 0;
					calorieMinuteCount = 0;
				}
			}
			// Each step packet is followed by another read of the same characteristic, until the
			// end packet arrives.
			BluetoothUtil.readCharacteristic(mBluetoothGatt, mCharacteristicForStep);
		}
	}

	/**
	 * Each stored hour from the first synced item up to now (the current hour excepted) with fewer
	 * than 60 steps becomes a one-hour sleep item (0-5 steps deep, 6-59 light) in place of its step
	 * item. Busier hours stay step items.
	 */
	public void parseSleepData() {
		FileLogs.logToFile("parseSleepData====");
		ObandDBManager mDBManager = new ObandDBManager(mContext);
		String userId = SharedPreferenceUtils.getValueByKey(mContext, "currentuserid");
		// Covers the current user's step items from the first synced item's date up to now.
		List<SportItem> stepItems = mDBManager.getStepItemsByStartDateAndEndDate(firstStepItem.getItemDate(), new Date(), userId);
		if (stepItems == null || stepItems.size() <= 0) {
			return;
		}
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String today = StringUtils.dateToString(new Date(), "yyyy-MM-dd");
		for (SportItem sportItem : stepItems) {
			// Skips today's current hour and any hour with 60 or more steps.
			if ((today.equals(StringUtils.dateToString(sportItem.getItemDate(), "yyyy-MM-dd")) && sportItem.getHour() == hour)
					|| sportItem.getStepCount() >= 60) {
				continue;
			}
			SleepItem sleepItem = new SleepItem();
			sleepItem.setItemDate(sportItem.getItemDate());
			// Minutes from midnight: hour 14 gives 840 to 900.
			sleepItem.setStartMinutes(sportItem.getHour() * 60);
			sleepItem.setEndMinutes((sportItem.getHour() + 1) * 60);
			sleepItem.setUserId(sportItem.getUserId());
			// For example, 3 steps gives 0 and 40 steps gives 1.
			sleepItem.setSleepValue(sportItem.getStepCount() > 5 ? 1 : 0);
			mDBManager.addSleepItem(sleepItem);
			// The step item is deleted once its sleep item is added, so each converted hour is
			// stored only as sleep.
			mDBManager.delStepItemsUserIdAndId(userId, sportItem.getId());
		}
	}
}
