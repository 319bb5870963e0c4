/*
 * Manages one BLE GATT link to a band and turns stored app settings into command packets for it.
 * connect starts the link on the main looper. The callback then discovers services, resolves the
 * instruction, data-upload and version characteristics, and enables indication and notification;
 * the first successful descriptor write triggers login. Each command method builds a packet with
 * ObandO2Device.createCompletePacket, stamps it with a fresh index kept in a public field, and
 * queues it in AppQueueManager against the instruction characteristic. onCharacteristicWrite
 * removes the queue head only on success, and data-upload notifications are forwarded as raw bytes
 * to the Handler given to connect.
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
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.braremex.bean.AlarmClockItem;
import com.braremex.bean.SleepSetting;
import com.braremex.bean.SportRemindItem;
import com.braremex.bean.User;
import com.braremex.context.ObandAppLog;
import com.braremex.db.ObandDBManager;
import com.braremex.event.DeviceEvent;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.utils.FileLogs;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One instance per process through getinstance, and all GATT state lives in its fields, so connect
 * closes any earlier gatt before opening a new one. mObandDevice must be set before connect, which
 * reads its MAC and sets its action.
 */
public class ObandO2DeviceConnect extends ObandDevice {

	private static ObandO2DeviceConnect instance;
	private static String TAG = "jason_log";
	private static String UUID_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
	/**
	 * Static and null until service discovery finds the firmware-version characteristic, so its
	 * value carries over between connections.
	 */
	private static String DEVICE_INFO_VERSION;
	private static String UUID_DEVICE_INFO = "0000180a-0000-1000-8000-00805f9b34fb";
	private final String UUID_INSTRUCTION_INTERACTION = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
	private final String UUID_DATA_UPLOAD_CHANNEL = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
	private Context mContext;
	private BluetoothManager mBluetoothManager;
	public BluetoothGatt mBluetoothGatt;
	private BluetoothAdapter mBluetoothAdapter;

	private boolean hasReadVersion;
	private ObandDevice mObandDevice;
	/**
	 * These four caches are only emptied here, by cleanData during disconnect.
	 */
	private List<Byte[]> sleepDataCache = new ArrayList();
	private List<Byte[]> stepDataCache = new ArrayList();
	private List<Byte> dataCache = new ArrayList();
	private List<Byte[]> validDataCache = new ArrayList();
	
	/**
	 * Receives every data-upload notification as a Message whose obj is the raw byte array; set
	 * only through the three-argument connect.
	 */
	private Handler handler;
	
	private BluetoothGattCharacteristic mCharacteristicForInstruction;
	private BluetoothGattCharacteristic mCharacteristicForDataUpload;
	private BluetoothGattCharacteristic mCharacteristicForDeviceVersion;
	/**
	 * Set to InstructionIndicateOn by connect and cleared by the first successful descriptor
	 * write, so login runs once per connect.
	 */
	private StartType startType;
	
	/**
	 * Bound to the main looper of the context passed to connect, and used only to run connectGatt
	 * on that thread.
	 */
	private android.os.Handler mHandler;
	
	protected BluetoothGattCharacteristic readCharacteristic;
	
	private void cleanData(){
		sleepDataCache.clear();
		stepDataCache.clear();
		dataCache.clear();
		validDataCache.clear();
	}
	
	public ObandDevice getmObandDevice() {
		return mObandDevice;
	}

	public void setmObandDevice(ObandDevice mObandDevice) {
		this.mObandDevice = mObandDevice;
	}
	
	public boolean isHasReadVersion() {
		return hasReadVersion;
	}

	public void setHasReadVersion(boolean hasReadVersion) {
		this.hasReadVersion = hasReadVersion;
	}

	/**
	 * Synchronized so concurrent first calls create one instance; later calls ignore their context
	 * and return the existing instance.
	 */
	public static synchronized ObandO2DeviceConnect getinstance( final Context context){
		if (instance == null) {
			instance = new ObandO2DeviceConnect(context);
		}
		return instance;
	}

	private ObandO2DeviceConnect(Context context) {
		// The application context is kept rather than the caller's, so the singleton holds no
		// reference to an Activity.
		mContext = context.getApplicationContext();
		if (!initialize()) {
			System.out.println("Unable to initialize Bluetooth");
		}
	}

	/**
	 * Returns false when the system has no BluetoothManager or adapter. The manager is cached
	 * after the first success, but the adapter is fetched again on every call.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) mContext
					.getSystemService(Context.BLUETOOTH_SERVICE);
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

	@Override
	public boolean connect(Context ctx, Action action,
			ObandDeviceCallback callback) {
		super.connect(ctx, action, callback);
		// A gatt left from an earlier link is closed before reconnecting, so two connections never
		// share the callback.
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		// Arms onDescriptorWrite to send login once the first subscription is written.
		startType = StartType.InstructionIndicateOn;
		// Overrides the action just passed to super.connect; this path always ends as SyncData.
		mObandDevice.setAction(Action.SyncData);
		
		
		 // getRemoteDevice builds a device object from the MAC without scanning.
		 final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mObandDevice.getMac());
		  if (device == null) {
		   ObandAppLog.i(TAG, "Device not found.  Unable to connect.");
		  }
		  mHandler = new android.os.Handler(ctx.getMainLooper());
		  mHandler.post(new Runnable() {
		   @Override
		   public void run() {           
		    // autoConnect is false, so this is a direct attempt; results arrive in mGattCallback
		    // on a binder thread.
		    mBluetoothGatt = device.connectGatt(ctx, false, mGattCallback);          
		   }
		  });
		
		return true;
		
	}

	public boolean connect(Context ctx, Handler handler,ObandDeviceCallback callback){
		// Stored before connecting so notifications arriving right after subscription already have
		// a receiver.
		this.handler = handler;
		return connect(ctx, callback);
	}

	@Override
	public boolean connect(Context ctx, ObandDeviceCallback callback) {
		return connect(ctx, Action.SyncData, callback);
	}

	@Override
	public void disconnect() {
		super.disconnect();
		// Teardown only runs while a gatt exists; otherwise only super.disconnect takes effect.
		if (mBluetoothGatt != null) {
			mObandDevice = null;
			ObandApplication.mObandDevice = null;
			cleanData();
			// Both queues are emptied and every thread waiting on them is woken, so no sender
			// stays blocked on a request for the closed link.
			synchronized (AppQueueManager.getInstance().sendQueue) {
				AppQueueManager.getInstance().sendQueue.clear();
				AppQueueManager.getInstance().sendQueue.notifyAll();
			}
			
			synchronized (AppQueueManager.getInstance().queue) {
				AppQueueManager.getInstance().queue.clear();
				AppQueueManager.getInstance().queue.notifyAll();
			}
			
			ObandAppLog.v(TAG, "close connect>>>>>>>>>>>>");
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	private void reConnect() {
		// Tears the link down unless the current action is OTA; during OTA a disconnect reaching
		// here is ignored. With no device or no action set, teardown always happens.
		if(mObandDevice==null || (mObandDevice != null && mObandDevice.getAction()==null) || (mObandDevice != null && !mObandDevice.getAction().equals(Action.OTA))){
			ObandApplication.mObandDevice = null;
			disconnect();
			if (getCallback() != null) {
				getCallback().onDisconnected();
			}
			// The same flag-2 DeviceEvent is posted when service discovery fails.
			DeviceEvent deviceEvent = new DeviceEvent();
			deviceEvent.setFlag(2);
			EventBus.getDefault().post(deviceEvent);
			ObandAppLog.i(TAG, "Disconnected from GATT server.");
		}
	}

	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			mBluetoothGatt = gatt;
			ObandAppLog.d(TAG, "onConnectionStateChange :  status="
					+ status + " newState=" + newState);

			// Adopting the gatt handed in keeps mBluetoothGatt pointing at the live connection
			// even when connectGatt's return has not been stored yet.
			if (mBluetoothGatt == null) {
				reConnect();
			} else {
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					try {
						// A 50 ms pause before discoverServices, taken on the callback thread.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mBluetoothGatt.discoverServices();
					// discoverServices is asynchronous, so onConnected fires before the
					// characteristics are resolved and before login is sent.
					if (getCallback() != null) {
						getCallback().onConnected();
					}
				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					reConnect();
				}

				// Runs even after the CONNECTED branch, so a non-success status tears the link
				// down unless the DISCONNECTED branch has already done so.
				if (status != BluetoothGatt.GATT_SUCCESS
						&& newState != BluetoothProfile.STATE_DISCONNECTED) {
					reConnect();
				}
			}
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			ObandAppLog.d(TAG, "onServicesDiscovered :  status=" + status);

			if (status == BluetoothGatt.GATT_SUCCESS) {
				for (BluetoothGattService service : gatt.getServices()) {
					// A service whose UUID string is empty aborts discovery with
					// SERVICE_NOT_FOUND, and no characteristics are subscribed.
					if (TextUtils
							.isEmpty(service.getUuid().toString())) {
						ObandAppLog.d(TAG, "on servicefound connect error 111111111111111111");
						if (getCallback() != null) {
							getCallback().onConnectFailed(
									"SERVICE_NOT_FOUND",
									UUID_SERVICE
											+ " service not found.");
						}
						return;
					} else {
					
						// Only the standard Device Information service is scanned here, to find
						// the firmware-version characteristic's UUID.
						if (UUID_DEVICE_INFO
								.toString()
								.equals(service.getUuid()
										.toString())) {
							if (service.getCharacteristics() != null
									&& service.getCharacteristics().size() > 0) {
								for (BluetoothGattCharacteristic characteristic : service
										.getCharacteristics()) {
									String uuid = characteristic.getUuid()
											.toString();
									if (!TextUtils.isEmpty(uuid)) {
										
										byte[] data = characteristic.getValue();
										
										if (data != null && data.length > 0) {
											String versionStr = new String(data);
											Float.parseFloat(versionStr);
										}
										
										// Matches the Firmware Revision String characteristic,
										// whose first UUID segment is 00002a26.
										if (uuid.split("-")[0].contains("2a26")) {
											DEVICE_INFO_VERSION = uuid;
											ObandAppLog.w("jason_log", "UUID_FIRMWARE_VERSION:" + characteristic.getValue());
										}
									}
								}
							}
						}
					}
				}
				try {
					// Any missing service or characteristic makes a lookup or getCharacteristic
					// throw, which lands in the catch and tears the link down.
					BluetoothGattService service = mBluetoothGatt.
							getService(UUID
									.fromString(UUID_SERVICE));
					mCharacteristicForInstruction = service
							.getCharacteristic(UUID
									.fromString(UUID_INSTRUCTION_INTERACTION));
					
					mCharacteristicForDataUpload = service
							.getCharacteristic(UUID
									.fromString(UUID_DATA_UPLOAD_CHANNEL));

					BluetoothGattService deveiceInfoService = mBluetoothGatt.
							getService(UUID
									.fromString(UUID_DEVICE_INFO));
					// If no 2a26 characteristic was ever found, UUID.fromString gets null and
					// throws, ending in the same teardown.
					mCharacteristicForDeviceVersion = deveiceInfoService
							.getCharacteristic(UUID
									.fromString(DEVICE_INFO_VERSION));
				
					// Instruction uses indication and upload uses notification. The first of these
					// descriptor writes to succeed triggers login in onDescriptorWrite.
					BluetoothUtil.indicateCharacteristic(gatt, mCharacteristicForInstruction);
					BluetoothUtil.notifyCharacteristic(gatt, mCharacteristicForDataUpload);
				} catch (Exception e) {
					//unknown GATT ERROR
					reConnect();
				}
			}else{
				// Discovery failure disconnects without calling onDisconnected, unlike reConnect.
				disconnect();
				DeviceEvent deviceEvent = new DeviceEvent();
				deviceEvent.setFlag(2);
				EventBus.getDefault().post(deviceEvent);
			}
			ObandAppLog.i(TAG, "on servicefound >>>>>>>>>>>>>");
		}

		@Override
		public void onCharacteristicRead(
				android.bluetooth.BluetoothGatt gatt,
				android.bluetooth.BluetoothGattCharacteristic characteristic,
				int status) {
			byte[] data = characteristic.getValue();
			// Failed or empty reads are dropped; otherwise the bytes are stored as a string under
			// hardware_version, which is how readDeviceVersion's result is saved.
			if (status != BluetoothGatt.GATT_SUCCESS || data == null) {
				return;
			}
			String version = new String(data);
			SharedPreferenceUtils.putValueAndKey(context, "hardware_version", version+"");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				android.bluetooth.BluetoothGattCharacteristic characteristic,
				int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);

			// The head request leaves the queue only after a successful write; a single waiting
			// thread is woken to send the next one.
			if(status == BluetoothGatt.GATT_SUCCESS){
				synchronized (AppQueueManager.getInstance().queue) {
					AppQueueManager.getInstance().queue.poll();
					AppQueueManager.getInstance().queue.notify();
					
				}
			}else{
				// On failure the head stays queued and a waiting thread is still woken.
				synchronized (AppQueueManager.getInstance().queue) {
					AppQueueManager.getInstance().queue.notify();
				}
			}
		}

		@Override
		public void onCharacteristicChanged(android.bluetooth.BluetoothGatt gatt,
				android.bluetooth.BluetoothGattCharacteristic characteristic) {
			// Only the data-upload characteristic is forwarded; indications on the instruction
			// characteristic are ignored here.
			if(characteristic.getUuid().equals(UUID.fromString(UUID_DATA_UPLOAD_CHANNEL))){
				byte[] data = characteristic.getValue();
				// Without a Handler the bytes are neither forwarded nor logged to file.
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.obj = data;
					handler.sendMessage(message);
					
					FileLogs.logToFile("data:"+StringUtils.bytesToHexString(data));
				}
			}
		}

		@Override
		public void onDescriptorRead(
				android.bluetooth.BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
		}

		@Override
		public void onDescriptorWrite(
				android.bluetooth.BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			ObandAppLog.i(TAG, "onDescriptorWrite : " + status);

			// Fires for the first successful descriptor write while startType is
			// InstructionIndicateOn, and clears startType until connect sets it again.
			if (status == BluetoothGatt.GATT_SUCCESS
					&& startType == StartType.InstructionIndicateOn) {
				startType = null;
				login();
			}
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt,
				int status) {
			super.onReliableWriteCompleted(gatt, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt,
				int rssi, int status) {
			super.onReadRemoteRssi(gatt, rssi, status);
		}
	};
	
	/**
	 * Synchronized so two callers can't overwrite the characteristic's value between setValue and
	 * writeCharacteristic. A false return from the stack is only logged.
	 */
	public synchronized void writeDataToDevice(byte[] buffer, BluetoothGattCharacteristic status_written_characteristic){
		status_written_characteristic.setValue(buffer);
		if (mBluetoothGatt != null) {
			if(!mBluetoothGatt.writeCharacteristic(status_written_characteristic)){
				ObandAppLog.d(TAG, "writeDataToDevice failed");
			}
		}
	}
	
	/**
	 * Each of these index fields holds -1 until its command is first queued, then the last index
	 * used, readable by other code.
	 */
	public int login_index = -1;
	public void login(){
		// The user id loses its dashes and is copied into a zero-padded 32-byte field. A
		// 36-character UUID string with four dashes becomes exactly 32 bytes; anything longer is
		// rejected and nothing is sent.
		String mUserId = SharedPreferenceUtils.getValueByKey(mContext, "currentuserid");
		if(!TextUtils.isEmpty(mUserId)){
			mUserId = mUserId.replaceAll("-", "");
			byte[]arr = new byte[32];
			byte[] userIdBytes = mUserId.getBytes();
			if(userIdBytes.length>32){
				ObandAppLog.e(TAG, "illegal userId");
				return;
			}
			System.arraycopy(userIdBytes, 0, arr, 0, userIdBytes.length);
			login_index = ObandApplication.getAutoInCreaseIndex();
			ObandAppLog.e(TAG, ">>>>>>login_index:"+login_index);
			byte[] packet = ObandO2Device
					.createCompletePacket(
							3, 
							ObandO2Device.BINDCOMMAND_LOGIN_REQUEST,
							login_index,
							arr);
			ByteRequest request = new ByteRequest(login_index, packet,  mCharacteristicForInstruction);
			// Queued like every other command, so login goes out in order with any request already
			// waiting.
			AppQueueManager.getInstance().addRequest(request);
		}
	}

	public int bindIndex = -1;
	public void bindO2Device(){
		// Same payload as login, a zero-padded 32-byte user id, sent with the bind request code.
		String mUserId = SharedPreferenceUtils.getValueByKey(mContext, "currentuserid");
		if(!TextUtils.isEmpty(mUserId)){
			mUserId = mUserId.replaceAll("-", "");
			byte[]arr = new byte[32];
			byte[] userIdBytes = mUserId.getBytes();
			if(userIdBytes.length>32){
				ObandAppLog.e(TAG, "illegal userId");
				return;
			}
			System.arraycopy(userIdBytes, 0, arr, 0, userIdBytes.length);
			bindIndex = ObandApplication.getAutoInCreaseIndex();
			ObandAppLog.e(TAG, ">>>>>>bind:"+bindIndex);
			byte[] packet = ObandO2Device
					.createCompletePacket(
							3, 
							ObandO2Device.BINDCOMMAND_BIND_REQUEST,
							bindIndex,
							arr);
			ByteRequest request = new ByteRequest(bindIndex, packet,  mCharacteristicForInstruction);
			AppQueueManager.getInstance().addRequest(request);
		}
	}

	public int write_time_index = -1;
	public void writeCurrentTimeToDevice() {
		if (mBluetoothGatt != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			// Packs the time into one int: year minus 2000 in bits 26-31, month 22-25, day 17-21,
			// hour 12-16, minute 6-11, second 0-5. For 13:05:09 the low bits are (13<<12)|(5<<6)|9
			// = 53577.
			int year = c.get(Calendar.YEAR) - 2000;
			int month = (byte) (c.get(Calendar.MONTH) + 1);
			int day = (byte) (c.get(Calendar.DATE));
			int hour = (byte) c.get(Calendar.HOUR_OF_DAY);
			int minutes = (byte) c.get(Calendar.MINUTE);
			int seconds = (byte) c.get(Calendar.SECOND);
			int calendar = 0x00;

			calendar = calendar | (year << 26);
			calendar = calendar | (month << 22);
			calendar = calendar | (day << 17);
			calendar = calendar | (hour << 12);
			calendar = calendar | (minutes << 6);
			calendar = calendar | seconds;
			byte[] timeBytes = DeviceUtils.intToBytes(calendar, 4);
			write_time_index = ObandApplication.getAutoInCreaseIndex();
			ObandAppLog.e(TAG, ">>>>>>time:"+write_time_index);
			byte[] packet = ObandO2Device
					.createCompletePacket(
							2, 
							1,
							write_time_index, 
							timeBytes);
			ByteRequest request = new ByteRequest(write_time_index, packet,  mCharacteristicForInstruction);
			// This is the only request here that also gets its sequence id set.
			request.setSequnceId(write_time_index);
			AppQueueManager.getInstance().addRequest(request);
		}
	}
	
	public int write_alarm_clock_index = -1;
	public void writeAlarmToDevice() {
		if (mBluetoothGatt != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			int year = c.get(Calendar.YEAR) - 2000;
			int month = (byte) (c.get(Calendar.MONTH) + 1);
			int day = (byte) (c.get(Calendar.DATE));
			ObandDBManager mObandDBManager = new ObandDBManager(
					ObandApplication.getContext());
			String mUserId = SharedPreferenceUtils.getValueByKey(mContext, "currentuserid");

			List<AlarmClockItem> alarmClockItems = mObandDBManager
					.getAlarmClockItemByUser(mUserId);
			// An empty list is sent too, so the band drops alarms deleted on the phone.
			if (alarmClockItems != null) {
				// The buffer is sized for at most 8 alarms, and only the first 8 are packed.
				byte[] bytes = new byte[Math.min(alarmClockItems.size(), 8) * 5];
				// Slot ids are the list positions 0 to 7, so each send reassigns ids by order in
				// the database result.
				for (int i = 0; i < alarmClockItems.size(); i++) {
					if(i < 8){ // at most 8 alarms are sent
						long alarmClockLong = 0x00;
						AlarmClockItem item = alarmClockItems.get(i);
						int hour = (byte) (item.getHour());
						int min = (byte) (item.getMin());
						int open = 0x00;
						String repeatStr = item.getRepeat();
						int repeat = 0x00;
						// The repeat text is a comma-separated list of day numbers 1-7, each
						// setting one bit; "1,3,5" gives 0x01|0x04|0x10 = 0x15. Numbers outside
						// 1-7 are ignored, and non-numeric parts make parseInt throw.
						if (!TextUtils.isEmpty(repeatStr)) {
							String[] split = repeatStr.split(",");
							for (int j = 0; split != null && j < split.length; j++) {

								switch (Integer.parseInt(split[j].toString().trim())) {
								case 1:
									repeat = repeat | 0x01;
									break;
								case 2:
									repeat = repeat | 0x02;
									break;
								case 3:
									repeat = repeat | 0x04;
									break;
								case 4:
									repeat = repeat | 0x08;
									break;
								case 5:
									repeat = repeat | 0x10;
									break;
								case 6:
									repeat = repeat | 0x20;
									break;
								case 7:
									repeat = repeat | 0x40;
									break;

								}
							}
						} else {
							repeat = 0x7F;
						}
						// Every alarm is stamped with today's year, month and day, not its own
						// date.
						int id = i;

						// Each alarm is a 40-bit value: year minus 2000 in bits 34-39, month
						// 30-33, day 25-29, hour 20-24, minute 14-19, open flag bit 13 (always 0
						// here), slot id bits 7-12, repeat mask bits 0-6 (every day when no day
						// is picked). The low five bytes go to offset 5*i.
						alarmClockLong = alarmClockLong | ((long)year << 34);
						alarmClockLong = alarmClockLong | ((long)month << 30);
						alarmClockLong = alarmClockLong | ((long)day << 25);
						alarmClockLong = alarmClockLong | ((long)hour << 20);
						alarmClockLong = alarmClockLong | ((long)min << 14);
						alarmClockLong = alarmClockLong | ((long)open << 13);
						alarmClockLong = alarmClockLong | ((long)id << 7);
						alarmClockLong = alarmClockLong | ((long)repeat);
						byte[] timesBytes = DeviceUtils.longToBytes(alarmClockLong, 5);
						System.arraycopy(timesBytes, 0, bytes, 
								timesBytes.length*i, 
								timesBytes.length);
					}else{
						break;
					}
				}
				// With an empty list the payload is zero bytes long.
				write_alarm_clock_index = ObandApplication.getAutoInCreaseIndex();
				byte[] packet = ObandO2Device
						.createCompletePacket(
								2, 
								2,
								write_alarm_clock_index, 
								bytes);
				ByteRequest request = new ByteRequest(write_alarm_clock_index, packet,  mCharacteristicForInstruction);
				AppQueueManager.getInstance().addRequest(request);
			}
		}
	}
	
	public int write_sport_target = -1;
	public void writeStepTarget(int targetValue) {
		if (mBluetoothGatt != null) {
			// target is rebuilt reading bytesTarget[0] as the most significant byte, then
			// converted back with intToBytes for the payload.
			byte[] bytesTarget = DeviceUtils.intToBytes(targetValue, 4);
			int target = 0x00;
			target = (bytesTarget[0] & 0xFF) << 24;
			target = target | ((bytesTarget[1] & 0xFF) << 16);
			target = target | ((bytesTarget[2] & 0xFF) << 8);
			target = target | (bytesTarget[3] & 0xFF);
			write_sport_target = ObandApplication.getAutoInCreaseIndex();
			byte[] targetBytes = DeviceUtils.intToBytes(target, 4);
			byte[] packet = ObandO2Device.createCompletePacket(
					2, 
					5,
					write_sport_target,
					targetBytes);
			ByteRequest request = new ByteRequest(write_sport_target, packet,  mCharacteristicForInstruction);
			AppQueueManager.getInstance().addRequest(request);
		}
	}
	
	public int write_incall = -1;
	public void writeInCallToDevice(){
		if (mBluetoothGatt != null) {
			// A null payload; the command code alone carries the meaning.
			byte[] bytes = null;
			write_incall = ObandApplication.getAutoInCreaseIndex();
			byte[] packet = ObandO2Device.createCompletePacket(
					4, 
					1,
					write_incall,
					bytes);
			ByteRequest request = new ByteRequest(write_incall, packet,  mCharacteristicForInstruction);
			AppQueueManager.getInstance().addRequest(request);
		}
	}
	public int write_profile = -1;
	/**
	 * Unlike most senders here, this queues the packet even when no gatt is open.
	 */
	public void writeProFile() {
		ObandDBManager obandDBManager = new ObandDBManager(mContext);
		String userId = SharedPreferenceUtils.getValueByKey(mContext, "currentuserid");
		User user = obandDBManager.getUserById(userId);
		String sex = user.getSex();
		String age = user.getAgeRange();
		String height = user.getHeight();
		String weight = user.getWeight();
		// sex and age both fall back when empty: sex to 0, age to 30.
		int iSex = TextUtils.isEmpty(sex) ? 0 : Integer.parseInt(sex);
		int iAge = 30;
		if (!TextUtils.isEmpty(age)) {
			if (age.equals("100+"))
				iAge = 100;
			else if (age.contains("-")) {
				String[] split = age.split("-");
				int val1 = Integer.parseInt(split[0]);
				int val2 = Integer.parseInt(split[1]);
				iAge = (val1 + val2) / 2;
			}
		}
		// Empty height or weight defaults to 165 or 65; decimals are truncated, so "172.8" becomes
		// 172.
		int iHeight = TextUtils.isEmpty(height) ? 165 : (int) Double
				.parseDouble(height);
		int iWeight = TextUtils.isEmpty(weight) ? 65 : (int) Double
				.parseDouble(weight);

		int userInfoInteger = 0x00;
		// Layout: sex in bit 31, age in bits 24-30, height in 15-23, weight in 5-14, low five bits
		// zero. Height above 511 or weight above 1023 would spill into the next field.
		userInfoInteger = userInfoInteger | (iSex << 31);
		userInfoInteger = userInfoInteger | (iAge << 24);
		userInfoInteger = userInfoInteger | (iHeight << 15);
		userInfoInteger = userInfoInteger | (iWeight << 5);
		byte[] userInfo = DeviceUtils.intToBytes(userInfoInteger, 4);
		write_profile = ObandApplication.getAutoInCreaseIndex();
		byte[] packet = ObandO2Device.createCompletePacket(
				2, 
				16,
				write_profile,
				userInfo);
		ByteRequest request = new ByteRequest(write_profile, packet,  mCharacteristicForInstruction);
		AppQueueManager.getInstance().addRequest(request);
	}
	
	public int request_total_step_count = -1;
	public void readTotalStepCount(){
		byte[] bytes = null;
		// Sent with no payload and without checking for an open gatt.
		request_total_step_count = ObandApplication.getAutoInCreaseIndex();
		byte[] packet = ObandO2Device.createCompletePacket(
				5, 
				11,
				request_total_step_count,
				bytes);
		ByteRequest request = new ByteRequest(request_total_step_count, packet,  mCharacteristicForInstruction);
		AppQueueManager.getInstance().addRequest(request);
	}

	public int write_sport_remind = -1;
	public void remindToWalk(){
		ObandDBManager mObandDBManager = new ObandDBManager(mContext);
		String mUserId = SharedPreferenceUtils.getValueByKey(mContext, "currentuserid");
		List<SportRemindItem> list = mObandDBManager.getSportRemindByUser(mUserId);
		// Only the first reminder for the user is sent; none means nothing is queued.
		if(list.size()>0){
			SportRemindItem sportRemindItem = list.get(0);
			int startTime = sportRemindItem.getStartHour();
			int endTime = sportRemindItem.getEndHour();
			int isOpen = sportRemindItem.getIsOpen();
			// The band's flag is the inverse of isOpen: isOpen 0 sends 1 and any other value sends
			// 0.
			int notifyVibration = isOpen==0?1:0;
			int notifyInterval = sportRemindItem.getSpacing();
			int step = 50;// fixed step value
			int week = 255;
			// Byte 0 stays 0, bytes 2-3 hold the fixed step value 50, byte 4 the interval, bytes
			// 5-6 the start and end hours, and byte 7 is 255.
			byte[] bytes = new byte[8];
			bytes[1] = (byte) notifyVibration;
			byte[] stepBytes = DeviceUtils.intToBytes(step, 2);
			System.arraycopy(stepBytes, 0, bytes, 2, stepBytes.length);
			bytes[4] = (byte) notifyInterval;
			bytes[5] = (byte) startTime;
			bytes[6] = (byte) endTime;
			bytes[7] = DeviceUtils.intToBytes(week, 1)[0];
			write_sport_remind = ObandApplication.getAutoInCreaseIndex();
			byte[] packet = ObandO2Device.createCompletePacket(
					2, 
					33,
					write_sport_remind,
					bytes);
			ByteRequest request = new ByteRequest(write_sport_remind, packet,  mCharacteristicForInstruction);
			AppQueueManager.getInstance().addRequest(request);
		}
	}
	
	public int write_sleep_setting = -1;
	public void writeSleepTime() {
		if (mBluetoothGatt != null) {
			ObandDBManager mObandDBManager = new ObandDBManager(mContext);
			String mUserId = SharedPreferenceUtils.getValueByKey(mContext, "currentuserid");
			Date date_notify = new Date();
			SleepSetting sleepSetting = mObandDBManager.getSleepSetting(date_notify,mUserId);
			if(sleepSetting == null){
				sleepSetting = new SleepSetting();
				// Defaults are in minutes from midnight: start 1320 is 22:00 and end 480 is 08:00.
				sleepSetting.setEndTime(480);
				sleepSetting.setStartTime(1320);
				sleepSetting.setIsOpen(0);
				sleepSetting.setUserId(mUserId);
				sleepSetting.setSetupTime(date_notify);
			}
			// Each time is split into hour and minute bytes, 1320 becoming 22 and 0; the isOpen
			// flag is not sent.
			byte[] bytes = new byte[] {
					(byte) (sleepSetting.getStartTime()/60),
					(byte) (sleepSetting.getStartTime()%60),
					(byte) (sleepSetting.getEndTime()/60),
					(byte) (sleepSetting.getEndTime()%60)
			};
			write_sleep_setting = ObandApplication.getAutoInCreaseIndex();
			byte[] packet = ObandO2Device.createCompletePacket(
					5, 
					13,
					write_sleep_setting,
					bytes);
			ByteRequest request = new ByteRequest(write_sleep_setting, packet,  mCharacteristicForInstruction);
			AppQueueManager.getInstance().addRequest(request);
		}
	}

	public int write_ota_request = -1;
	public void writeOTA() {
		// No payload; the request code alone asks for the update, and nothing checks for an open
		// gatt.
		byte[] bytes = null;
		write_ota_request = ObandApplication.getAutoInCreaseIndex();
		byte[] packet = ObandO2Device.createCompletePacket(
				1, 
				ObandO2Device.DEVICE_UPDATE_REQUEST,
				write_ota_request,
				bytes);
		ByteRequest request = new ByteRequest(write_ota_request, packet,  mCharacteristicForInstruction);
		AppQueueManager.getInstance().addRequest(request);
	}

	public void readDeviceVersion() {// 读取设备版本号
		if (mBluetoothGatt != null) {
			// The result is not returned here; it arrives in onCharacteristicRead, which stores it
			// as hardware_version.
			BluetoothUtil.readCharacteristic(mBluetoothGatt, 
					mCharacteristicForDeviceVersion);
		}
	}
	
	public int request_sync = -1;
	public void requestSyncData(){
		byte[] bytes = null;
		// No payload; the reply arrives as upload notifications on the Handler.
		request_sync = ObandApplication.getAutoInCreaseIndex();
		byte[] packet = ObandO2Device.createCompletePacket(
				5, 
				1,
				request_sync,
				bytes);
		ByteRequest request = new ByteRequest(request_sync, packet,  mCharacteristicForInstruction);
		AppQueueManager.getInstance().addRequest(request);
	}
	
	public void writeACKPacket(byte[] ackData){
		// The ack bytes go out as given, not wrapped by createCompletePacket and with no new
		// index.
		ByteRequest request = new ByteRequest(ackData,  mCharacteristicForInstruction);
		AppQueueManager.getInstance().addRequest(request);
	}
}
