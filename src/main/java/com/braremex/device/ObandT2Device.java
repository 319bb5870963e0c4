/*
 * Drives one band over Bluetooth LE. A connect call posts connectGatt to the main looper, and the
 * GATT callback drives the rest: each later command is sent from the callback that reports the
 * step before it. After service discovery it resolves a version characteristic and three
 * characteristics of the band's own service. It then turns on indications and notifications one
 * descriptor write at a time, tracked by startType, and sends the first command for the chosen
 * action. For SyncData, the band's replies on the instruction characteristic, matched as hex
 * strings, step through alarms, sport reminder, sleep setting, and time and user info, then a data
 * length request and a data request. Upload bytes gather in dataCache, and on the finish reply
 * they are cut into 6-byte records, turned into step and sleep items dated back from now in
 * 5-minute steps, handed to the callback, and stored sleep rows that cross midnight are split.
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
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Handler;
import android.text.TextUtils;

import com.braremex.bean.AlarmClockItem;
import com.braremex.bean.SleepItem;
import com.braremex.bean.SleepSetting;
import com.braremex.bean.SportItem;
import com.braremex.bean.SportRemindItem;
import com.braremex.bean.SportSetting;
import com.braremex.bean.User;
import com.braremex.context.ObandAppLog;
import com.braremex.db.ObandDBManager;
import com.braremex.event.DeviceEvent;
import com.braremex.touchfitapp.R;
import com.braremex.utils.FileLogs;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Instance fields hold both the GATT handles and the parse state of one sync, so every method here
 * works on whatever state the callback sequence has left behind.
 */
public class ObandT2Device extends ObandDevice{
	/**
	 * Compared as a string with service UUID strings, which Java's UUID.toString gives in
	 * lowercase, so this value has to stay lowercase for the match at discovery to succeed.
	 */
	private static String UUID_SERVICE ="e34fffd0-429f-7a67-8c66-48855cb33627";
	/**
	 * Filled at discovery with the full UUID string of the main-service characteristic whose first
	 * segment contains ffd1; ffd2 and ffd3 fill the next two fields the same way. They stay null
	 * until discovery has run.
	 */
	private String UUID_INSTRUCTION_INTERACTION ;
	private String UUID_DATA_UPLOAD_CHANNEL; 
	private String UUID_REALTIME_DATA_ACTIVITY ;
	/**
	 * Set during discovery to the characteristic of the UUID_DUFSERVICE service whose first UUID
	 * segment contains 2a26; readDeviceVersion reads that characteristic.
	 */
	private String UUID_FIRMWARE_VERSION;
	private BluetoothGattCharacteristic mCharacteristicForInstruction;
	private BluetoothGattCharacteristic mCharacteristicForDataUpload;
	private BluetoothGattCharacteristic mCharacteristicForRealTimeData;
	private BluetoothGattCharacteristic mCharacteristicForDeviceVersion;

	private boolean isFirstFindService = true;
	private CommandType commandType = CommandType.WriteUserToDevice;
	/**
	 * Position in the descriptor chain. It is reset to InstructionIndicateOn on each connect and
	 * moved on by onServicesDiscovered and by each successful onDescriptorWrite. OtherAction means
	 * the action's first command is due.
	 */
	private StartType startType = StartType.InstructionIndicateOn;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private Handler mHandler;
	/**
	 * Byte count from the DATALENGTH reply. Both the progress formula and the timestamp of every
	 * parsed record subtract 14 from it.
	 */
	private int datalength = 0;

	/**
	 * Set to now on each upload packet. parseValidSleepAndStepData reads it for the starting
	 * minute, and the parse methods then reset it to now for every record.
	 */
	private Calendar calendar;
	private int step;
	/**
	 * Minutes already used up by parsed records. Step and sleep parsing each add 5 per record, so
	 * both kinds of record share one timeline.
	 */
	private int dataMinute = 0;
	/**
	 * Minute of day, 0 to 1439, where the current sleep run began. sleepEndMin holds the minute of
	 * the record being parsed.
	 */
	private int sleepStartMin;
	private int sleepEndMin;
	private ConnectProgressCallBack proCallBack;
	private List<Byte[]> sleepDataCache = new ArrayList<>();
	private List<Byte[]> stepDataCache =new ArrayList<>();
	private boolean isDeepSleep = true;
	private boolean isFirstSleepItem = true;
	/**
	 * Raw upload payload bytes in arrival order, with packet headers removed. They are cut into
	 * records only when the finish reply arrives.
	 */
	private List<Byte> dataCache = new ArrayList<>();
	/**
	 * 6-byte records taken from dataCache, plus the trailing record that
	 * parseValidSleepAndStepData may append.
	 */
	private List<Byte[]> validDataCache = new ArrayList<>();
	/**
	 * First sleep item emitted in a sync. Its date is the lower bound of the rows that
	 * sortSleepDbData reads back.
	 */
	private SleepItem firstItem;
	private boolean isFirstSleepItemSave = true;
	
	/**
	 * Latest sleep record found by the backward scan. It decides which trailing record gets
	 * appended.
	 */
	private Byte[] lastSleepItem = null;
	private boolean isFirstSleepItemToDb = true;
	private static String TAG = "band_log";
	/**
	 * Each reply constant is the hex string of a whole 4-byte value on the instruction
	 * characteristic and is matched with equals. DATALENGTH is the exception: it is matched with
	 * contains, because that reply also carries length bytes.
	 */
	private static final String WRITETIMEIN = "8600f101";
	private static final String SMSINCONTACTRESPOND = "8600e301";
	private static final String SMSINNORESPOND = "8600e401";
	private static final String DATALENGTH = "8600f601";
	private static final String NODATA = "8600f706";
	private static final String SLEEPSETTINGRESPOND = "8600fc01";
	private static final String REMINDRESPOND = "8600fd01";
	private static final String INCALLCONTACTRESPOND = "8600f801";
	private static final String INCALLNORESPOND = "8600f901";
	private static final String ALARMRESPOND = "8600fa01";
	private static final String DATAFINISH = "8600f701";
	/**
	 * Threshold for the three two-byte values of a sleep record. A record whose three values are
	 * all at most 10 is in the isDeepSleep state.
	 */
	private static final int SLEEPOFFSET = 10;
	private static String UUID_DUFSERVICE = "0000180a-0000-1000-8000-00805f9b34fb";
	/**
	 * Packet counter offset by one. It starts at 1 and is reset to 1 by the DATALENGTH reply, so
	 * after k upload packets it equals k+1.
	 */
	private int num = 1;
	/**
	 * Set once the first upload packet has started the version read. Nothing here clears it, so
	 * later syncs on the same instance skip that read.
	 */
	private boolean hasReadVersion = false;
	
	/**
	 * Returns false only when there is no adapter or no MAC. Otherwise it returns true at once,
	 * before any connection exists; connectGatt runs later on the main looper, and mBluetoothGatt
	 * is set there and again in onConnectionStateChange.
	 */
	@Override
	public boolean connect(final Context ctx, Action action,ObandDeviceCallback callback) {
		super.connect(ctx, action, callback);
		mBluetoothManager =(BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter =mBluetoothManager.getAdapter();
		boolean flag = false;
		if(mBluetoothAdapter == null || getMac() == null){
			ObandAppLog.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return flag ;
		}
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(getMac());
		if (device == null) {
			ObandAppLog.w(TAG, "Device not found.  Unable to connect.");
		}
        // connectGatt runs on the context's main looper, not on the caller's thread.
        mHandler = new Handler(ctx.getMainLooper());
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mBluetoothGatt = device.connectGatt(ctx, false, mGattCallback);
			}
		});
		
		return true;
	}
	/**
	 * Same flow as the three-argument connect, but it also passes phoneNo and body to super. An
	 * exception from connectGatt becomes a flag-2 DeviceEvent instead of escaping the posted task.
	 */
	@Override
	public boolean connect(final Context ctx, Action action,
			String phoneNo, String body, ObandDeviceCallback callback) {
		super.connect(ctx, action,phoneNo,body, callback);
		mBluetoothManager =(BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter =mBluetoothManager.getAdapter();
		boolean flag = false;
		if(mBluetoothAdapter == null || getMac() == null){
			ObandAppLog.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return flag ;
		}
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(getMac());
		if (device == null) {
			ObandAppLog.w(TAG, "Device not found.  Unable to connect.");
		}
        mHandler = new Handler(ctx.getMainLooper());
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					mBluetoothGatt = device.connectGatt(ctx, false, mGattCallback);
				}catch(Exception e){
					DeviceEvent event = new DeviceEvent();
					event.setFlag(2);
					EventBus.getDefault().post(event);
					ObandAppLog.w(TAG, "Disconnected from GATT server.");
				}
			}
		});
		return true;
	}

	/**
	 * Shorthand for a SyncData connection.
	 */
	@Override
	public boolean connect(final Context ctx, ObandDeviceCallback callback) {
		return connect(ctx, Action.SyncData, callback);
	}
	
	/**
	 * Stores the progress callback that readDeviceData feeds, then starts a SyncData connection.
	 */
	@Override
	public boolean connect(Context ctx, ObandDeviceCallback callback,
			ConnectProgressCallBack proCallBack) {
		this.proCallBack = proCallBack;
		return connect(ctx,Action.SyncData,callback);
	}

	/**
	 * Runs the parent's disconnect, then closes and drops the GATT client. A second call finds the
	 * field null and runs only super.disconnect().
	 */
	@Override
	public void disconnect() {
		super.disconnect();
		if(mBluetoothGatt !=null){
			ObandAppLog.i("band_log", "close connect>>>>>>>>>>>>");
			mBluetoothGatt.close();
			mBluetoothGatt= null;
		
		}
	}
	
	/**
	 * One callback object serves every connection made by this instance. It reads action, the
	 * callbacks and startType from the instance fields.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {


		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			ObandAppLog.w(TAG, "onConnectionStateChange : gatt="+gatt+ ",  newState="+newState+" status:"+status);
			mBluetoothGatt = gatt;
			if(mBluetoothGatt == null){
				ObandAppLog.w(TAG, "mBluetoothGatt is null.");
				if(getCallback()!= null){
					getCallback().onConnectFailed("BluetoothGatt_error", "mBluetoothGatt is null.");
					getCallback().onDisconnected();
				}
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				ObandAppLog.w(TAG, "Connected to GATT server.");
				// Resetting startType on each connection makes the descriptor chain start again
				// from the instruction characteristic.
				startType = StartType.InstructionIndicateOn;
				mBluetoothGatt.discoverServices();
				if(getCallback() != null){
					getCallback().onConnected();
				}
				ObandAppLog.w(TAG, "Attempting to start service discovery:"+mBluetoothGatt.discoverServices());
				
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Closing and clearing the client here means later writes and a later disconnect()
				// see no client.
				mBluetoothGatt.close();
				mBluetoothGatt = null;
				if(getCallback() != null){
					getCallback().onDisconnected();
				}
				// Only SyncData connections post the flag-2 DeviceEvent on disconnect; other
				// actions report only through the callback.
				if(action.equals(Action.SyncData)){	
					DeviceEvent event = new DeviceEvent();
					event.setFlag(2);
					EventBus.getDefault().post(event);
					ObandAppLog.w(TAG,"Disconnected from GATT server.");
				}
			}
			// A non-success status without a disconnect also reports flag 2 for SyncData; a
			// disconnect has reported it above.
			if(status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED){
				if(action.equals(Action.SyncData)){
					DeviceEvent event = new DeviceEvent();
					event.setFlag(2);
					EventBus.getDefault().post(event);
					ObandAppLog.w(TAG,"Disconnected from GATT server.");
				}	
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			ObandAppLog.d(TAG, "onServicesDiscovered :  status="+status);
			// A successful discovery with a null service list ends here with no callback at all. A
			// failed status falls through to the service lookups below.
			if(status == BluetoothGatt.GATT_SUCCESS && gatt.getServices() == null ){
				return;
			}
			BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(UUID_SERVICE));
			BluetoothGattService gattVersionService = mBluetoothGatt.getService(UUID.fromString(UUID_DUFSERVICE));
			// All setup requires the UUID_DUFSERVICE service. Without it, the else branch reports
			// SERVICE_NOT_FOUND and disconnects.
			if (gattVersionService != null) {
				List<BluetoothGattService> gattServices = gatt.getServices();
				// First pass: only inside the UUID_DUFSERVICE service, it remembers the
				// characteristic whose first UUID segment contains 2a26. If several match, the
				// last one wins.
				for (BluetoothGattService service : gattServices) {
					FileLogs.logToFile("found service:===" + service.getUuid());
					if (!TextUtils.isEmpty(service.getUuid().toString())) {
						if (UUID_DUFSERVICE.toString().equals(
								service.getUuid().toString())) {
							if (service.getCharacteristics() != null
									&& service.getCharacteristics().size() > 0) {
								List<BluetoothGattCharacteristic> gattChars = service
										.getCharacteristics();
								for (BluetoothGattCharacteristic characteristic : gattChars) {
									ObandAppLog.d(TAG, "characteristic:"
											+ characteristic.getUuid());
									String uuid = characteristic.getUuid()
											.toString();
									if (!TextUtils.isEmpty(uuid)) {
										String[] uuids = uuid.split("-");
										byte[] data = characteristic.getValue();
										String versionString = null;
										float versionFloat = 0;
										if (data != null && data.length > 0) {
											versionString = new String(data);
											versionFloat = Float
													.parseFloat(versionString);
										}
										if (uuids[0].contains("2a26")) {
											UUID_FIRMWARE_VERSION = uuid;
											ObandAppLog.w(TAG,
													"UUID_FIRMWARE_VERSION:"
															+ characteristic
																	.getValue());
										}

									}
								}
							}

						}

					} else {
						// A service whose UUID string is empty aborts the whole setup with
						// SERVICE_NOT_FOUND.
						if (getCallback() != null) {
							getCallback().onConnectFailed("SERVICE_NOT_FOUND",
									UUID_SERVICE + " service not found.");
						}
						disconnect();
						return;
					}
				}
				// The main service must also be present; this check runs only after the first pass
				// has completed.
				if (gattService == null) {
					if (getCallback() != null) {
						ObandAppLog.w(TAG, "Disconnected from GATT server.");
						getCallback().onConnectFailed("SERVICE_NOT_FOUND",
								UUID_SERVICE + " service not found.");
					}
					disconnect();
					return;
				}

				gattServices = gatt.getServices();
				// Second pass: maps the main service's characteristics by their first UUID
				// segment, with ffd1 as instruction, ffd2 as data upload and ffd3 as real-time. A
				// later match overwrites an earlier one.
				for (BluetoothGattService service : gattServices) {
					FileLogs.logToFile("found service:===" + service.getUuid());
					if (!TextUtils.isEmpty(service.getUuid().toString())) {
						if (UUID_SERVICE.equals(service.getUuid().toString())) {
							if (service.getCharacteristics() != null
									&& service.getCharacteristics().size() > 0) {
								List<BluetoothGattCharacteristic> gattChars = service
										.getCharacteristics();
								for (BluetoothGattCharacteristic characteristic : gattChars) {
									ObandAppLog.d(TAG, "characteristic:"
											+ characteristic.getUuid());
									String uuid = characteristic.getUuid()
											.toString();
									if (!TextUtils.isEmpty(uuid)) {
										String[] uuids = uuid.split("-");
										if (uuids[0].contains("ffd1")) {
											UUID_INSTRUCTION_INTERACTION = uuid;
										} else if (uuids[0].contains("ffd2")) {
											UUID_DATA_UPLOAD_CHANNEL = uuid;
										} else if (uuids[0].contains("ffd3")) {
											UUID_REALTIME_DATA_ACTIVITY = uuid;
										}
									}
								}
							}

						}

					} else {
						if (getCallback() != null) {
							getCallback().onConnectFailed("SERVICE_NOT_FOUND",
									UUID_SERVICE + " service not found.");
						}
						disconnect();
						return;
					}
				}

				// A characteristic that the loops above did not find stays null and fails below.
				mCharacteristicForDeviceVersion = UUID_FIRMWARE_VERSION == null ? null : gattVersionService
						.getCharacteristic(UUID
								.fromString(UUID_FIRMWARE_VERSION));
				if (mCharacteristicForDeviceVersion == null) {
					if (getCallback() != null) {
						getCallback().onConnectFailed(
								"CHRACTERISTIC_NOT_FOUND",
								UUID_FIRMWARE_VERSION
										+ " characteristic  not found.");
					}
					disconnect();
					return;
				}

				mCharacteristicForInstruction = UUID_INSTRUCTION_INTERACTION == null ? null : gattService
						.getCharacteristic(UUID
								.fromString(UUID_INSTRUCTION_INTERACTION));
				if (mCharacteristicForInstruction == null) {
					if (getCallback() != null) {
						getCallback().onConnectFailed(
								"CHRACTERISTIC_NOT_FOUND",
								UUID_INSTRUCTION_INTERACTION
										+ " characteristic  not found.");
					}
					disconnect();
					return;
				}
				mCharacteristicForDataUpload = UUID_DATA_UPLOAD_CHANNEL == null ? null : gattService
						.getCharacteristic(UUID
								.fromString(UUID_DATA_UPLOAD_CHANNEL));
				if (mCharacteristicForDataUpload == null) {
					if (getCallback() != null) {
						getCallback().onConnectFailed(
								"CHRACTERISTIC_NOT_FOUND",
								UUID_DATA_UPLOAD_CHANNEL
										+ " characteristic  not found.");
					}
					// These last two failures close the client directly instead of going through
					// disconnect().
					mBluetoothGatt.close();
					return;
				}

				mCharacteristicForRealTimeData = UUID_REALTIME_DATA_ACTIVITY == null ? null : gattService
						.getCharacteristic(UUID
								.fromString(UUID_REALTIME_DATA_ACTIVITY));
				if (mCharacteristicForRealTimeData == null) {
					if (getCallback() != null) {
						getCallback().onConnectFailed(
								"CHRACTERISTIC_NOT_FOUND",
								UUID_REALTIME_DATA_ACTIVITY
										+ " characteristic  not found.");
					}
					mBluetoothGatt.close();
					return;
				}
				// Only the first discovery of a connection starts the chain. Once startType has
				// moved on, a repeated callback does not enable indications again.
				if (StartType.InstructionIndicateOn.equals(startType)) {
					BluetoothUtil.indicateCharacteristic(gatt,
							mCharacteristicForInstruction);
					startType = StartType.DataUploadIndicateOn;
				}
			} else {
				if (getCallback() != null) {
					getCallback().onConnectFailed("SERVICE_NOT_FOUND",
							UUID_DUFSERVICE + " service not found.");
					// This flag-2 event is posted only when a callback is set, because it sits
					// inside that check.
					if (action.equals(Action.SyncData)) {
						DeviceEvent event = new DeviceEvent();
						event.setFlag(2);
						EventBus.getDefault().post(event);
					}
				}
				disconnect();
			}
		}

		// Handles the read started by readDeviceVersion. The value is parsed as text into a float
		// and stored under hardware_version; a failed read, a null value or non-numeric text stops
		// here with nothing stored.
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			
			ObandAppLog.d(TAG, "onCharacteristicRead,status:"+status);
			byte[] data = characteristic.getValue();
			if (status != BluetoothGatt.GATT_SUCCESS || data == null) {
				return;
			}
			FileLogs.logToFile("versionstring==="+StringUtils.bytesToHexString(data));
			String versionstring = new String(data);
			float version;
			try {
				version = Float.parseFloat(versionstring);
			} catch (NumberFormatException e) {
				return;
			}
			SharedPreferenceUtils.putValueAndKey(context, "hardware_version", version + "");
			// For OTA, a version of at least 1.12 ends with onSyncFinished, and the disconnect
			// there happens only when a callback is set. A lower version, e.g. "1.10" read as 1.1,
			// gets the OTA command and an onDisconnected report.
			if(action.equals(Action.OTA)){
				FileLogs.logToFile("version===="+version);
				if(1.12f <= version){
					if (getCallback() != null) {
						getCallback().onSyncFinished();
						disconnect();
					}
				}else {
					writeOTACommendToDevice();
					if (getCallback() != null) {
							getCallback().onDisconnected();
					}
					
				}
			}
		}
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			ObandAppLog.d(TAG, "onCharacteristicWrite,status:"+status);
			if (action.equals(Action.SyncData) || action.equals(Action.Incall)) {
			} else if (action.equals(Action.FindPhone)) {

			}
		}

		// Dispatches by characteristic. Upload packets go to readDeviceData; instruction replies
		// are turned into one hex string and matched against the reply constants, and the matched
		// reply decides the next command.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			if (characteristic.getUuid().equals(															
					UUID.fromString(UUID_DATA_UPLOAD_CHANNEL))) {
				readDeviceData(characteristic);
			} else if (characteristic.getUuid().equals(
					UUID.fromString(UUID_INSTRUCTION_INTERACTION))) {
				byte[] data = characteristic.getValue();
				String bytestoHexString = StringUtils.bytesToHexString(data);
				ObandAppLog.d("band_log", "bytetohex=======" + bytestoHexString +"data:" +data);
				if (!TextUtils.isEmpty(bytestoHexString)) {
					// SyncData order is alarms, then sport reminder, then sleep setting, then time
					// and user info. Each reply sends the next step that has data and skips empty
					// ones, and the time reply asks for the data length.
					if (WRITETIMEIN.equals(bytestoHexString)) {
						writeDataLengthRequestToDevice();
					} else if (ALARMRESPOND.equals(bytestoHexString)) {
						FileLogs.logToFile("write alarm  success=====" + bytestoHexString);
						if (getSportRemindItems() != null && getSportRemindItems().size() > 0) {
							writeSportRemindToDevice();
						} else if (getSleepSetting() != null) {
							writeSleepSettingToDevice();
						} else {
							writeCurrentTimeAndUserInfoToDevice();
						}
					} else if (REMINDRESPOND.equals(bytestoHexString)) {
						FileLogs.logToFile("write sportremind success===" + bytestoHexString);
						if (getSleepSetting() != null) {
							writeSleepSettingToDevice();
						} else {
							writeCurrentTimeAndUserInfoToDevice();
						}
					} else if (SLEEPSETTINGRESPOND.equals(bytestoHexString)) {
						FileLogs.logToFile("write sleepsetting success===" + bytestoHexString);
						writeCurrentTimeAndUserInfoToDevice();
					} else if (NODATA.equals(bytestoHexString)) {
						// With nothing to upload, the sync ends without parsing. onSyncFinished
						// and disconnect run only when a callback is set.
						if (getCallback() != null) {
							getCallback().onSyncFinished();
							disconnect();
						}
					} else if (DATAFINISH.equals(bytestoHexString)) {
						// These three steps must run in this order. Grouping fills validDataCache,
						// parsing emits items and sets firstItem, and the midnight split reads
						// rows from firstItem's date onward.
						FileLogs.logToFile("data send success===" + bytestoHexString);
						getValidDataFromTempData();
						parseValidSleepAndStepData();
						sortSleepDbData();
						if (getCallback() != null) {
							getCallback().onSyncFinished();
							disconnect();
						}
					}else if (bytestoHexString.contains(DATALENGTH) && data.length >= 6) {
						// The length sits at indexes 4 and 5, after the four bytes the constant
						// matches; data.length >= 6 guards that read. All state the parsers share
						// is reset below, so uploads of this sync never mix with those of an
						// earlier sync on the same instance.
						byte[] lengthdata = new byte[] {data[4],data[5]};
						datalength = DeviceUtils.bytesToInt(lengthdata) ;
						FileLogs.logToFile("datalengthdata====" + bytestoHexString);
						FileLogs.logToFile("datalength====" + datalength);
						ObandAppLog.d("band_log", "total length:"+ datalength);
						if(sleepDataCache != null ){
							sleepDataCache.clear();
						}
						if(stepDataCache != null){
							stepDataCache.clear();
						}
						if(dataCache != null){
							dataCache.clear();
						}
						if(validDataCache != null ){
							validDataCache.clear();
						}
						isFirstSleepItem = true;
						dataMinute = 0;
						num = 1;
						lastSleepItem = null;
						isFirstSleepItemSave = true;
						isFirstSleepItemToDb = true;
						// The data request goes out only after the reset, so the first upload
						// packet lands in empty caches.
						writePedometerRequestToDevice();
					} else if (INCALLCONTACTRESPOND.equals(bytestoHexString)) {
						// Incall uses two writes: the contact name, then, after its reply, the
						// in-call text. The second reply ends the connection.
						FileLogs.logToFile("incallcontactrespond success====" + bytestoHexString);
						writeIncallPhoneNoToDevice();
					} else if (INCALLNORESPOND.equals(bytestoHexString)) {
						FileLogs.logToFile("incallNOrespond success====" + bytestoHexString);
						disconnect();
						if (getCallback() != null) {
							getCallback().onDisconnected();
						}
					}else if (SMSINCONTACTRESPOND.equals(bytestoHexString)) {
						// SmsIn follows the same pattern: the contact name, then on its reply the
						// text from getContent2. The second reply disconnects, but here only when
						// a callback is set.
						FileLogs.logToFile("smsincontactrespond success====" + bytestoHexString);
						writeSmsInPhoneNOToDevice();
					} else if (SMSINNORESPOND.equals(bytestoHexString)) {
						FileLogs.logToFile("smsinNOrespond success====" + bytestoHexString);
						if (getCallback() != null) {
							disconnect();
							getCallback().onDisconnected();
						}
					}
				}
			}
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorRead(gatt, descriptor, status);
		}

		// Each successful descriptor write moves startType on one step: data-upload indications,
		// then real-time notifications, then the action's first command. A failed write is only
		// logged, so the chain stops with no command sent.
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (StartType.DataUploadIndicateOn.equals(startType)) {
					BluetoothUtil.indicateCharacteristic(gatt, mCharacteristicForDataUpload);
					startType = StartType.RealTimeDataNotificationOn;
				} else if (StartType.RealTimeDataNotificationOn.equals(startType)) {
					BluetoothUtil.notifyCharacteristic(gatt, mCharacteristicForRealTimeData);
					startType = StartType.OtherAction;
				}else if(StartType.OtherAction.equals(startType)){
					if (Action.Incall.equals(action)) {
						writeIncallContactNameToDevice();
					} else if(Action.SyncData.equals(action)){
						// SyncData starts at the first non-empty setting, in the same order the
						// reply handler follows. For example, a sync with no alarm items begins at
						// the sport reminder.
						if(getAlarmClockItems() != null && getAlarmClockItems().size() >0){
							writeAlarmToDevice();
						}else if(getSportRemindItems() != null && getSportRemindItems().size() >0){
							writeSportRemindToDevice();
						}else if(getSleepSetting() != null){
							writeSleepSettingToDevice();
						}else{
							writeCurrentTimeAndUserInfoToDevice();
						}
					}else if(Action.FindPhone.equals(action)){
					}else if(Action.QQMSG.equals(action)){
							String content = getContent();
							ObandAppLog.i("band_log", "write qq msg to device");
							writeQQMsgToDevice(content);
					}else if (Action.SmsIn.equals(action)){
						writeSmsInContactNameToDevice();
					}else if(Action.OTA.equals(action)){
						// OTA only reads the version here; onCharacteristicRead decides whether
						// the OTA command follows.
						readDeviceVersion();
					}
				}
			} else {
				ObandAppLog.d(TAG, "Callback: Error writing GATT Descriptor: "+ status);
			}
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
	
	/**
	 * Packet layout is three header bytes, start hour and minute, end hour and minute, then a flag
	 * byte. Times come from minutes of day, e.g. a start of 1350 gives 22 and 30. With no setting,
	 * every data byte is zero.
	 */
	public void writeSleepSettingToDevice() {
		SleepSetting setting = getSleepSetting();
		byte[] data = new byte[8];
		data[0] = (byte) 0xfc;
		data[1] = 0x01;
		data[2] = 0x00;
		if (setting != null) {
			data[3] = (byte)(setting.getStartTime()/60);
			data[4] = (byte)(setting.getStartTime()%60);
			data[5] = (byte)(setting.getEndTime()/60);
			data[6] = (byte)(setting.getEndTime()%60);
			// The flag byte is 1 when getIsOpen() returns 0, and 0 for any other value.
			if(setting.getIsOpen() == 0){
				 data[7] = (byte) 0x01;
			}else{
				 data[7] = 0x00;
			}
		}else{
			data[3] = 0x00;
			data[4] = 0x00;
			data[5] = 0x00;
			data[6] = 0x00;
			data[7] = 0x00;
		}
		FileLogs.logToFile("writesleepsettingtoDevice===" +StringUtils.bytesToHexString(data));
		writeDataToDevice(data, mCharacteristicForInstruction);
	}
	/**
	 * Does nothing while there is no GATT client. The value arrives later in onCharacteristicRead.
	 */
	public void readDeviceVersion(){
		if (mBluetoothGatt != null) {
			BluetoothUtil.readCharacteristic(mBluetoothGatt, mCharacteristicForDeviceVersion);
			ObandAppLog.w("band_log", "read........");
		}
		
	}
	/**
	 * Four fixed bytes sent on the instruction characteristic when onCharacteristicRead finds a
	 * version below its threshold.
	 */
	public void writeOTACommendToDevice() {
		byte[] data = new byte[] {(byte) 0xCD,5,0,(byte) 0xDD};
		String s = StringUtils.bytesToHexString(data);
		FileLogs.logToFile("writeOTACommendToDevice====" + s);
		
		writeDataToDevice(data, mCharacteristicForInstruction);
	}
	/**
	 * Uses only the first reminder. If its getIsOpen() is 0, the packet carries its window and
	 * spacing; any other value sends the all-zero packet from closeLongSeatRemind. A null or empty
	 * list sends nothing.
	 */
	public void writeSportRemindToDevice() {
		if (getSportRemindItems() == null || getSportRemindItems().size() <= 0) {
			return;
		}
		SportRemindItem remind = getSportRemindItems().get(0);
		if (remind.getIsOpen() == 0) {
			byte[] data = new byte[9];
			data[0] = (byte) 0xFD;
			data[1] = 0x01;
			data[2] = 0x00;
			data[3] = (byte) remind.getStartHour();
			data[4] = (byte) remind.getStartMin();
			data[5] = (byte) remind.getEndHour();
			data[6] = (byte) remind.getEndMin();
			data[7] = 0x00;
			data[8] = (byte) remind.getSpacing();
			String s = StringUtils.bytesToHexString(data);
			FileLogs.logToFile("writesportremindtodevice====" + s);
			writeDataToDevice(data, mCharacteristicForInstruction);
		} else {
			closeLongSeatRemind();
		}
	}
	/**
	 * Same 9-byte layout as the reminder packet, with every data byte zero.
	 */
	private void closeLongSeatRemind() {
		byte[] data = new byte[9];
		data[0] = (byte) 0xFD;
		data[1] = 0x01;
		data[2] = 0x00;
		data[3] = 0x00;
		data[4] = 0x00;
		data[5] = 0x00;
		data[6] = 0x00;
		data[7] = 0x00;
		data[8] = 0x00;
		String s = StringUtils.bytesToHexString(data);
		FileLogs.logToFile("writesportremindtodevice====" + s);
		writeDataToDevice(data, mCharacteristicForInstruction);

	}
	/**
	 * The payload is bytes 3 to 19: the UTF-8 text from getContent2, or "msg in" when that text is
	 * empty.
	 */
	public void writeSmsInPhoneNOToDevice() {
		String contentname = null;
		if(TextUtils.isEmpty(getContent2())){
			 contentname = "msg in";
		}else{
		 	contentname = getContent2();
		}
		try {
			byte[] contentnamebytes = contentname.getBytes("utf-8");
			if (contentnamebytes != null) {
				int len = contentnamebytes.length;
				if (len > 16) {
				}
				byte[] data = new byte[20];
				data[0] = (byte) 0xE4;
				data[1] = 0x01;
				data[2] = 0x00;
				// Arrays.copyOfRange to 17 bytes cuts longer text and pads shorter text with zero
				// bytes, so the copy loop never reads past the array.
				contentnamebytes = Arrays.copyOfRange(contentnamebytes, 0, 17);

				for (int i = 3; i < data.length; i++) {
					data[i] = contentnamebytes[i - 3];
				}
				writeDataToDevice(data, mCharacteristicForInstruction);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the phone-book name for the number in getContent(), or the number itself, with the
	 * same 17-byte cut and zero padding as the other 20-byte name packets.
	 */
	public void writeSmsInContactNameToDevice(){
		String timebody = getContent();
		String contentname = getContactName(timebody);
		try {
			byte[] contentnamebytes = contentname.getBytes("utf-8");
			if (contentnamebytes != null) {
				int len = contentnamebytes.length;
				byte[] data = new byte[20];
				data[0] = (byte) 0xE3;
				data[1] = 0x01;
				data[2] = 0x00;
				contentnamebytes = Arrays.copyOfRange(contentnamebytes, 0, 17);

				for (int i = 3; i < data.length; i++) {
					data[i] = contentnamebytes[i - 3];
				}
				writeDataToDevice(data, mCharacteristicForInstruction);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Empty text sends nothing. Otherwise the packet is 20 bytes, leaving 17 payload bytes, and
	 * copyOfRange to len-3 cuts or zero-pads the UTF-8 text to fit.
	 */
	public void writeQQMsgToDevice(String context){
		int len = 20;
		if(TextUtils.isEmpty(context)){
			return;
		}else{
			// When getChineseCount reports 8 or more, the packet shrinks to 19 bytes and the
			// payload to 16.
			if(StringUtils.getChineseCount(context) >= 8){
				len = 19;
			}
		}
		try {
			byte[] contentnamebytes = context.getBytes("utf-8");
			if (contentnamebytes != null) {
				int realLength = contentnamebytes.length;
				byte[] data = new byte[len];
				data[0] = (byte) 0xE3;
				data[1] = 0x01;
				data[2] = 0x00;
				contentnamebytes = Arrays.copyOfRange(contentnamebytes, 0, len-3);

				for (int i = 3; i < data.length; i++) {
					data[i] = contentnamebytes[i - 3];
				}
				writeDataToDevice(data, mCharacteristicForInstruction);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the in_call string resource as a 20-byte packet, with its UTF-8 bytes cut or
	 * zero-padded to 17.
	 */
	public void writeIncallPhoneNoToDevice() {
			String contentname = context.getResources().getString(R.string.in_call);
		try {
			byte[] contentnamebytes = contentname.getBytes("utf-8");
			if (contentnamebytes != null) {
				int len = contentnamebytes.length;
				if (len > 16) {
				}
				byte[] data = new byte[20];
				data[0] = (byte) 0xF9;
				data[1] = 0x01;
				data[2] = 0x00;
				contentnamebytes = Arrays.copyOfRange(contentnamebytes, 0, 17);
				
				for (int i = 3; i < data.length; i++) {
					data[i] = contentnamebytes[i - 3];
				}
				writeDataToDevice(data, mCharacteristicForInstruction);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty name writes nothing, so the second in-call write, which waits on this write's
	 * reply, does not happen.
	 */
	public void writeIncallContactNameToDevice(){
		String timebody = getContent();
		String contentname = getContactName(timebody);
		if(TextUtils.isEmpty(contentname)){
			return;
		}
		try {
			int len = 20;
			// Same length rule as the message write: 19 bytes once getChineseCount counts 8 or
			// more, otherwise 20.
			if(StringUtils.getChineseCount(contentname) >= 8){
				len = 19;
			}
			byte[] contentnamebytes = contentname.getBytes("utf-8");
			if (contentnamebytes != null) {
				int realLength = contentnamebytes.length;
				byte[] data = new byte[len];
				data[0] = (byte) 0xF8;
				data[1] = 0x01;
				data[2] = 0x00;
				contentnamebytes = Arrays.copyOfRange(contentnamebytes, 0, len-3);

				for (int i = 3; i < data.length; i++) {
					data[i] = contentnamebytes[i - 3];
				}
				writeDataToDevice(data, mCharacteristicForInstruction);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the phone-book name for the number, or the number itself when the lookup gives an
	 * empty result.
	 */
	public String getContactName(String contentPhoneNumber){
		String contentname = null;
		contentname = DeviceUtils.getContactNameFromPhoneBook(context, contentPhoneNumber);
		if(!TextUtils.isEmpty(contentname)){
			contentname =DeviceUtils.getContactNameFromPhoneBook(context, contentPhoneNumber);
		}else {
			contentname = contentPhoneNumber;
		}
		return contentname;
	}
	/**
	 * Builds one 20-byte packet holding the date, the user's weight, step target and step
	 * distance, and the time of day. getUser() and getSportSetting() must not be null, and
	 * non-numeric weight, target or step distance text throws.
	 */
	public void writeCurrentTimeAndUserInfoToDevice(){
		User user = getUser();
		SportSetting sportSetting = getSportSetting();
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(new Date());
		byte[] data = new byte[20];
		data[0] = (byte) 0xF1;
		data[1] = 0x01;
		data[2] = 0x00;
		// Year minus 2000, then month plus 1 because Calendar months count from 0, then day; bytes
		// 6 and 7 come from intToBytes(0, 2).
		data[3] = (byte) (cal.get(Calendar.YEAR)- 2000);
		data[4] = (byte) (cal.get(Calendar.MONTH)+1);
		data[5] = (byte) cal.get(Calendar.DAY_OF_MONTH);
		int birthday = 0;
		byte[] temp = DeviceUtils.intToBytes(birthday, 2);
		for (int i = 0; i < temp.length; i++) {
			data[i+6] = temp[i];
		}
		data[8] = 0x00;
		
		int weight = 0;
		if(!TextUtils.isEmpty(user.getWeight())){
			// Fractional weight is cut off, e.g. "65.7" becomes 65 and is sent as 650 after the
			// times-ten step.
			float weight1 = Float.parseFloat(user.getWeight());
			weight = (int) weight1;
		}
		// The two weight bytes are placed in the reverse of intToBytes order.
		temp = DeviceUtils.intToBytes(weight*10, 2);
		data[9] = (byte) temp[1];
		data[10] = (byte) temp[0];
		
		int stepDistance = 0;
		int targetSteps = 0;
		if(!TextUtils.isEmpty(sportSetting.getValue())){
			targetSteps = Integer.parseInt(sportSetting.getValue());
		}
		// The target steps take four bytes, also in the reverse of intToBytes order.
		temp = DeviceUtils.intToBytes(targetSteps, 4);
		data[11] = (byte) temp[3];
		data[12] = (byte) temp[2];
		data[13] = (byte) temp[1];
		data[14] = (byte) temp[0];
		// Step distance is parsed as a double, cut to an int, and sent as one byte.
		if (!TextUtils.isEmpty(user.getStepDistance())) {
			stepDistance = (int) Double.parseDouble(user.getStepDistance());
		}
		data[15] = (byte) stepDistance; 
		data[16] = (byte) 0;
		data[17] = (byte) cal.get(Calendar.HOUR_OF_DAY);
		data[18] = (byte) cal.get(Calendar.MINUTE);
		data[19] = (byte) cal.get(Calendar.SECOND);
		writeDataToDevice(data, mCharacteristicForInstruction);
		commandType = CommandType.WriteUserToDevice;
	}
	/**
	 * 16 bytes: a header, a mask byte, then four 3-byte slots at offsets 4, 7, 10 and 13 holding
	 * hour, minute and 0xFF. Missing alarms leave zero slots, and alarms past the fourth are not
	 * sent.
	 */
	public void writeAlarmToDevice() {
		byte[] data = new byte[16];
		// write header
		data[0] = (byte) 0xFA;
		data[1] = 0x01;
		data[2] = 0x00;
		// write data
		data[3] = 0x00;
		// Bit i of the mask is set for alarm i when its getIsOpen() is 0, e.g. alarms 0 and 2 open
		// give 0x05.
		if (getAlarmClockItems() != null && getAlarmClockItems().size() > 0) {
			for (int i = 0; i < getAlarmClockItems().size(); i++) {
				AlarmClockItem item = getAlarmClockItems().get(i);
				if (item.getIsOpen() == 0) {
					if (i == 0) {
						data[3] = (byte) (data[3] | 0x01);
					} else if (i == 1) {
						data[3] = (byte) (data[3] | 0x02);
					} else if (i == 2) {
						data[3] = (byte) (data[3] | 0x04);
					} else if (i == 3) {
						data[3] = (byte) (data[3] | 0x08);
					}

				}
			}
		}
		int index = 4;
		for (int i = 0; i < 4; i++) {
			if (getAlarmClockItems() != null && i < getAlarmClockItems().size()) {
				// data
				AlarmClockItem alarm = getAlarmClockItems().get(i);
				data[0 + index] = (byte) alarm.getHour();
				data[1 + index] = (byte) alarm.getMin();
				data[2 + index] = (byte) 0xFF;

			} else {
				// no data
				data[0 + index] = 0x00;
				data[1 + index] = 0x00;
				data[2 + index] = 0x00;
			}
			index += 3;
		}
		String s = StringUtils.bytesToHexString(data);
		FileLogs.logToFile("writealarmclocktodevice====" + s);
		writeDataToDevice(data, mCharacteristicForInstruction);
	}
	/**
	 * Sent only after the DATALENGTH reply has reset the parse state. Uploads are then handled by
	 * readDeviceData, and DATAFINISH ends the sync.
	 */
	public void writePedometerRequestToDevice() {
		byte[] data = new byte[3];
		data[0] = (byte) 0xF7;
		data[1] = 0x01;
		data[2] = 0x00;
		writeDataToDevice(data, mCharacteristicForInstruction);
	}
	/**
	 * Sent after the time reply; the answer carries the byte count that is stored in datalength.
	 */
	public void writeDataLengthRequestToDevice(){
		byte[] data = new byte[3];
		data[0] = (byte) 0xF6;
		data[1] = 0x01;
		data[2] = 0x00;
		writeDataToDevice(data, mCharacteristicForInstruction);
	}
	/**
	 * Android GATT allows one outstanding operation at a time, and this class sends each next
	 * command only from the band's reply. A false return from writeCharacteristic is only logged
	 * and nothing is retried. mBluetoothGatt must not be null.
	 */
	public void writeDataToDevice(byte[] data,
			BluetoothGattCharacteristic characteristic) {
		characteristic.setValue(data);
		ObandAppLog.d(TAG, "writeDataToDevice:" + StringUtils.bytesToHexString(data)+",UUID:"+characteristic.getUuid().toString());
		if(!mBluetoothGatt.writeCharacteristic(characteristic))
			ObandAppLog.d(TAG, "writeDataToDevice failed");
	}

	/**
	 * Sets each byte into the characteristic's value as an unsigned 8-bit field at its own offset,
	 * then writes the whole characteristic once.
	 */
	public void writeUINT8DataToDevice(byte[] data,
			BluetoothGattCharacteristic characteristic) {
		for (int i = 0; i < data.length; i++) {
			characteristic.setValue(data[i],
					BluetoothGattCharacteristic.FORMAT_UINT8, i);
		}
		mBluetoothGatt.writeCharacteristic(characteristic);
		ObandAppLog.d(TAG, "writeUINT8DataToDevice:" + StringUtils.bytesToHexString(data)+",UUID:"+characteristic.getUuid().toString());
	}

	/**
	 * Plays the alarmsound resource once at full volume. A sample can only play after its load
	 * completes, so play is called from the load listener with the id that load returned.
	 */
	private void readFindPhoneData(BluetoothGattCharacteristic characteristic) {
		final SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM,5);
		final int id = soundPool.load(context, R.raw.alarmsound, 1);
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				soundPool.play(id, 1f, 1f, 0, 0, 1f);

			}
		});
	}

	/**
	 * Splits each upload packet by its first byte, appends payload bytes to dataCache, reports
	 * progress, and starts the version read after the first packet.
	 */
	private void readDeviceData(BluetoothGattCharacteristic characteristic) {

		byte[] data = characteristic.getValue();
		// The time of the latest packet becomes the reference that parseValidSleepAndStepData uses
		// for the starting sleep minute.
		calendar = Calendar.getInstance(Locale.getDefault());
		calendar.setTime(new Date());
		if (data != null && data.length > 0) {
			num++;
			String bytetoHexString = StringUtils.bytesToHexString(data);
			FileLogs.logToFile("readDeviceData===" + bytetoHexString);
			ObandAppLog.i("band_log", bytetoHexString);
			ObandAppLog.d(TAG,"readDeviceData:" + bytetoHexString+
							",UUID:"+characteristic.getUuid().toString());
			ObandAppLog.v(TAG, "data.length====" + data.length);
			byte[] direction = new byte[] {data[0]};
			// When bytesToInt of the first byte is neither 0 nor 0x80, the packet is treated as a
			// continuation and bytes 1 onward are appended.
			if(DeviceUtils.bytesToInt(direction)!= 0 && DeviceUtils.bytesToInt(direction)!=0x80){
				byte[] data1 = new byte[data.length-1];
				for (int i = 1; i < data.length; i++) {
					data1[i-1] = data[i];
				}
				if(data1.length > 0){
					for (int i = 0; i < data1.length; i++) {
						dataCache.add(data1[i]);
					}
				}
			}else if (data.length >= 13) {
				// Otherwise a packet of at least 13 bytes is treated as the first packet and its
				// bytes from index 13 on are appended. A shorter packet of that kind adds nothing.
				byte[] data1 = new byte[data.length-13];
				for (int i = 13; i < data.length; i++) {
					data1[i-13] = data[i];
				}
				FileLogs.logToFile("firstData====" +StringUtils.bytesToHexString(data1));
				if(data1.length > 0){
					for (int i = 0; i < data1.length; i++) {
						dataCache.add(data1[i]);
					}
				}
				//step
				byte[] stepBytes = new byte[4];
				for (int i = 0; i < stepBytes.length; i++) {
					stepBytes[i] = data[i +1];
				}
				// Bytes 1 to 4 give the step total and bytes 5 to 8 the calories; both go to
				// proCallBack, not into the cache.
				int stepTotal = DeviceUtils.bytesToInt(stepBytes);
				
				//cal
				byte[] calBytes = new byte[4];
				for (int i = 4; i < 8; i++) {
					calBytes[i-4] = data[i +1];
				}
				int cal = DeviceUtils.bytesToInt(calBytes);
				ObandAppLog.w( "band_log", "total:"+stepTotal +"cal:"+cal);
				if(proCallBack != null){
					proCallBack.onStepTotal(stepTotal,cal,false);
				}
			}
			if (proCallBack != null) {
				// After k packets, num is k+1, so progress is 19*(k-1)/(datalength-14), capped at
				// 1. For example, datalength 204 after 6 packets gives 95/190 = 0.5. A datalength
				// of 14 would make the denominator zero, so 1 is reported directly.
				if(datalength == 14 ){
					proCallBack.onProgress(1);
				}else {
					double progress = ((double) 19 * (num -1) -19) / (datalength -14);
					if(progress > 1){
						progress = 1;
					}
					proCallBack.onProgress(progress);
				}
			}
			// The version read is started after the first upload packet, only once per instance.
			if(!hasReadVersion){
				readDeviceVersion();
				hasReadVersion = true;
			}
		}
	}
	/**
	 * Finds the last non-zero byte and groups the bytes up to the end of its 6-byte record into
	 * records. E.g. with the last non-zero byte at 10, bytes 0-5 and 6-11 become records. An
	 * all-zero cache adds nothing.
	 */
	public void getValidDataFromTempData(){
		if(dataCache == null || dataCache.size() <= 0){
			return;
		}
		int validEndIndex = 0;
		for (int i = dataCache.size() - 1 ; i >= 0; i--) {
			byte temp = dataCache.get(i);
			byte[] tempdata = new byte[] {temp};
			if(DeviceUtils.bytesToInt(tempdata) != 0 ){
				// Rounding i down to a multiple of 6 and adding 5 reaches the end of that record,
				// and the min keeps the index inside the cache. For example, size 11 with i = 10
				// gives 10, and the five bytes 6 to 10 are then dropped because only full groups
				// are kept.
				validEndIndex = Math.min(i / 6 * 6 + 5, dataCache.size() - 1);
				break;
			}
		}
		List<Byte> byteArray = new ArrayList<>();
		
		// A group is flushed when the next byte arrives and the group already holds 6 bytes. The
		// check after the loop flushes the last group only if it is full.
		for (int i =0 ; i < validEndIndex + 1; i++) {
			if(byteArray != null && byteArray.size()==6){
				validDataCache.add(byteArray.toArray(new Byte[byteArray.size()]));
				FileLogs.logToFile("validdataitem==="+StringUtils.bytesToHexString(byteArray.toArray(new Byte[byteArray.size()])));
				byteArray.clear();
			}
			byteArray.add(dataCache.get(i));
		}
		if(byteArray.size()==6){
			validDataCache.add(byteArray.toArray(new Byte[byteArray.size()]));
		}
	}
	/**
	 * validDataCache is non-empty only if readDeviceData has run, and that method also set
	 * calendar, which the first step below reads.
	 */
	public void parseValidSleepAndStepData(){
		if(validDataCache == null || validDataCache.size() <= 0){
			return;
		}
		// Starting minute of day, taken from the last packet's time; the first sleep record
		// replaces it.
		sleepStartMin =calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		sleepEndMin =sleepStartMin;
		// Scans from the end for the latest record whose second byte has bit 7 clear, i.e. a sleep
		// record, never taking index 0. lastSleepItem stays null when there is no such record.
		for (int i = validDataCache.size()-1; i >= 0; i--) {
			Byte[] tempByte = validDataCache.get(i);
			if((tempByte[1] & 0x80)!= 0x80&& i!=0){
				lastSleepItem = tempByte;
				break;
			}
		}
		if(lastSleepItem != null){
			byte[] sleepValueX = new byte[] {lastSleepItem[0],lastSleepItem[1]};
			byte[] sleepValueY = new byte[] {lastSleepItem[2],lastSleepItem[3]};
			byte[] sleepValueZ = new byte[] {lastSleepItem[4],lastSleepItem[5]};
			int sleepIntValueX = DeviceUtils.bytesToInt(sleepValueX);
			int sleepIntValueY = DeviceUtils.bytesToInt(sleepValueY);
			int sleepIntValueZ = DeviceUtils.bytesToInt(sleepValueZ);
			// An all-zero last record gets a trailing record whose pairs 24,0 and 15,0 and 23,0
			// exceed SLEEPOFFSET; any other last record gets an all-zero record. Sleep items are
			// emitted only when the state changes, so this record can close the final run.
			if(sleepIntValueX == 0 && sleepIntValueY == 0 && sleepIntValueZ==0){
				Byte[] data = new Byte[]{(byte)24,(byte)0,(byte)15,(byte)0,(byte)23,(byte)0};
				validDataCache.add(data);
			}else {
				Byte[] data = new Byte[]{(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0};
				validDataCache.add(data);
			}
		}		
		for (int i = 0; i < validDataCache.size(); i++) {
			Byte[] byteitem = validDataCache.get(i);
			// Bit 7 of the second byte marks a step record. XOR with 0xFFFFFF80 on the
			// sign-extended byte clears that bit in place, e.g. 0x85 becomes 0x05. Records go in
			// stored order, so every record, step or sleep, moves the shared minute counter on by
			// 5.
			if ((byteitem[1] & 0x80) == 0x80) {
				byteitem[1] = (byte) (byteitem[1] ^ 0xFFFFFF80);
				parseStepDataFromDevice(byteitem);
			}else {
				parseSleepDataFromDevice(byteitem);
			}
		}
	}
	/**
	 * Dates the record at now minus ((datalength-14)/6*5 - dataMinute) minutes. With datalength
	 * 134 there are 20 records spanning 100 minutes, so the first record lands 100 minutes back
	 * and each later one 5 minutes nearer. Integer division drops a partial record.
	 */
	public void parseStepDataFromDevice(Byte[] datas){
		String bytetoHexString = StringUtils.bytesToHexString(datas);
		FileLogs.logToFile("stepDataitem====="+bytetoHexString);
		FileLogs.logToFile("stepdataminute===" + dataMinute);
		calendar.setTime(new Date());
		calendar.add(Calendar.MINUTE,-(((datalength-14)/6*5) -dataMinute) );
		byte[] stepX = new byte[] {datas[0],datas[1]};
		byte[] stepY = new byte[] {datas[2],datas[3]};
		byte[] stepZ = new byte[] {datas[4],datas[5]};
		int stepIntX = DeviceUtils.bytesToInt(stepX);
		// The second value minus 32768 becomes the calorie text; a value of 32800 would give "32".
		int stepIntY = DeviceUtils.bytesToInt(stepY)-32768;
		int stepIntZ = DeviceUtils.bytesToInt(stepZ);
		SportItem stepitem = new SportItem();
		stepitem.setCalorie(stepIntY + "");
		stepitem.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		StringBuilder stepitemdate = new StringBuilder();
		stepitemdate.append(calendar.get(Calendar.YEAR));
		stepitemdate.append("-");
		// Month and day are zero-padded so the string parses with yyyy-MM-dd. The item keeps that
		// date and, separately, the hour.
		stepitemdate.append(calendar.get(Calendar.MONTH)+1<10?"0"+(calendar.get(Calendar.MONTH)+1):(calendar.get(Calendar.MONTH)+1));
		stepitemdate.append("-");
		stepitemdate.append(calendar.get(Calendar.DAY_OF_MONTH)<10?"0"+calendar.get(Calendar.DAY_OF_MONTH):calendar.get(Calendar.DAY_OF_MONTH));
		stepitem.setItemDate(StringUtils.stringToDate(stepitemdate.toString(), "yyyy-MM-dd"));
		stepitem.setStepCount(stepIntX);
		FileLogs.logToFile("stepitem.stepCount==="+stepIntX);
		FileLogs.logToFile("stepitem.itemdate==="+stepitemdate.toString());
		if(getCallback() != null){
			getCallback().onStepItemSave(stepitem);
		}
		dataMinute += 5;
	}
	/**
	 * Turns sleep records into runs. A record with all three values at most SLEEPOFFSET is in the
	 * isDeepSleep state; any other record is not. An item is emitted only when the state changes,
	 * and it covers sleepStartMin up to the minute of the record that changed the state.
	 */
	public void parseSleepDataFromDevice(Byte[] datas){
		String bytetoHexString = StringUtils.bytesToHexString(datas);
		FileLogs.logToFile("sleepDataitem====="+bytetoHexString);
		FileLogs.logToFile("sleepdataminute===" + dataMinute);
		// The first record of a sync only sets the starting state, so it never emits an item.
		if(isFirstSleepItem){
			byte[] sleepX = new byte[] {datas[0],datas[1]};
			byte[] sleepY = new byte[] {datas[2],datas[3]};
			byte[] sleepZ = new byte[] {datas[4],datas[5]};
			int sleepIntX = DeviceUtils.bytesToInt(sleepX);
			int sleepIntY = DeviceUtils.bytesToInt(sleepY);
			int sleepIntZ = DeviceUtils.bytesToInt(sleepZ);
			if(sleepIntX <= SLEEPOFFSET && sleepIntY <=SLEEPOFFSET && sleepIntZ<= SLEEPOFFSET){
				isDeepSleep = true;
			}else{
				isDeepSleep=false;	
			}
			isFirstSleepItem = false;
		}
		calendar.setTime(new Date());
		// Same back-dating as for step records, computed before this record's 5 minutes are added.
		calendar.add(Calendar.MINUTE,-(((datalength-14)/6*5) -dataMinute) );
		byte[] sleepX = new byte[] {datas[0],datas[1]};
		byte[] sleepY = new byte[] {datas[2],datas[3]};
		byte[] sleepZ = new byte[] {datas[4],datas[5]};
		int sleepIntX = DeviceUtils.bytesToInt(sleepX);
		int sleepIntY = DeviceUtils.bytesToInt(sleepY);
		int sleepIntZ = DeviceUtils.bytesToInt(sleepZ);
		ObandAppLog.v(TAG, "sleepIntX====="+sleepIntX);
		ObandAppLog.v(TAG, "sleepIntY====="+sleepIntY);
		ObandAppLog.v(TAG, "sleepIntZ====="+sleepIntZ);
		if(sleepIntX <= SLEEPOFFSET && sleepIntY <=SLEEPOFFSET && sleepIntZ<= SLEEPOFFSET){
			dataMinute +=5;
			sleepEndMin =calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
			// The first sleep record of a sync sets the run start, replacing the start taken from
			// calendar in parseValidSleepAndStepData.
			if(isFirstSleepItemSave){
				sleepStartMin = sleepEndMin;
				isFirstSleepItemSave=false;
			}
			if(!isDeepSleep){
				SleepItem sleepItem = new SleepItem();
				sleepItem.setEndMinutes(sleepEndMin);
				StringBuilder sleepItemDate = new StringBuilder();
				sleepItemDate.append(calendar.get(Calendar.YEAR));
				sleepItemDate.append("-");
				sleepItemDate.append(calendar.get(Calendar.MONTH)+1<10?"0"+(calendar.get(Calendar.MONTH)+1):(calendar.get(Calendar.MONTH)+1));
				sleepItemDate.append("-");
				sleepItemDate.append(calendar.get(Calendar.DAY_OF_MONTH)<10?"0"+calendar.get(Calendar.DAY_OF_MONTH):calendar.get(Calendar.DAY_OF_MONTH));
				sleepItem.setItemDate(StringUtils.stringToDate(sleepItemDate.toString(), "yyyy-MM-dd"));
				sleepItem.setSleepValue(1);
				sleepItem.setStartMinutes(sleepStartMin);
				// Value 1 marks a closed run of above-threshold records, and value 0 in the other
				// branch marks a run within the threshold. The next run starts where this one
				// ended; minutes of day mean a run across midnight has a start greater than its
				// end, e.g. 1380 to 120.
				sleepStartMin = sleepEndMin;
				FileLogs.logToFile("isDeepSleep=====" + isDeepSleep);
				if(getCallback() != null){
					// firstItem is kept only while a callback is set. Without one, no item is
					// recorded and sortSleepDbData returns at once.
					if(isFirstSleepItemToDb){
						firstItem = sleepItem;
						isFirstSleepItemToDb = false;
					}
					FileLogs.logToFile("sleepitem.startminlight===" + sleepStartMin);
					FileLogs.logToFile("sleepitem.endminlight===" + sleepEndMin);
					FileLogs.logToFile("sleepitem.itemdate===" + sleepItemDate.toString());
					getCallback().onSleepItemSave(sleepItem);
				}
			}
			isDeepSleep = true;
		}else {
			dataMinute +=5;
			sleepEndMin =calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
			if(isFirstSleepItemSave){
				sleepStartMin = sleepEndMin;
				isFirstSleepItemSave=false;
			}
			if(isDeepSleep){
				SleepItem sleepItem = new SleepItem();
				sleepItem.setEndMinutes(sleepEndMin);
				StringBuilder sleepItemDate = new StringBuilder();
				sleepItemDate.append(calendar.get(Calendar.YEAR));
				sleepItemDate.append("-");
				sleepItemDate.append(calendar.get(Calendar.MONTH)+1<10?"0"+(calendar.get(Calendar.MONTH)+1):(calendar.get(Calendar.MONTH)+1));
				sleepItemDate.append("-");
				sleepItemDate.append(calendar.get(Calendar.DAY_OF_MONTH)<10?"0"+calendar.get(Calendar.DAY_OF_MONTH):calendar.get(Calendar.DAY_OF_MONTH));
				sleepItem.setItemDate(StringUtils.stringToDate(sleepItemDate.toString(), "yyyy-MM-dd"));
				sleepItem.setSleepValue(0);
				sleepItem.setStartMinutes(sleepStartMin);
				sleepStartMin = sleepEndMin;
				FileLogs.logToFile("isDeepSleep=====" + isDeepSleep);
				if(getCallback() != null){	
					if(isFirstSleepItemToDb){
						firstItem = sleepItem;
						isFirstSleepItemToDb = false;
					}
					FileLogs.logToFile("sleepitem.startmindeep===" + sleepStartMin);
					FileLogs.logToFile("sleepitem.endmindeep===" + sleepEndMin);
					FileLogs.logToFile("sleepitem.itemdate===" + sleepItemDate.toString());
					getCallback().onSleepItemSave(sleepItem);
				}
			}
			isDeepSleep = false;
		}
	}
	/**
	 * Reads the current user's sleep rows from firstItem's date up to now and splits each row
	 * whose start minute is after its end minute. For example, 1380 to 120 becomes 1380 to 1440 on
	 * the date getSpecifiedDayBefore gives for the row's date, plus 0 to 120 on the row's own
	 * date. The original row is then deleted by id.
	 */
	public void sortSleepDbData() {
		FileLogs.logToFile("firstSleepItem ======" + firstItem);
		if (firstItem == null) {
			return;
		}
		// Reached only when at least one sleep item was emitted this sync while a callback was
		// set.
		ObandDBManager mDbManager = new ObandDBManager(context);
		List<SleepItem> sleeps = mDbManager.getSleepItemsByStartAndEndDate(firstItem.getItemDate(), new Date(), 
				SharedPreferenceUtils.getValueByKey(context, "currentuserid"));
		if (sleeps == null || sleeps.size() <= 0) {
			return;
		}
		// Rows whose start is at most their end are left unchanged.
		for (int i = 0; i < sleeps.size(); i++) {
			SleepItem item = sleeps.get(i);
			if (item.getStartMinutes() <= item.getEndMinutes()) {
				continue;
			}
			SleepItem sleepItem = new SleepItem();
			sleepItem.setEndMinutes(24 * 60);
			sleepItem.setItemDate(StringUtils.getSpecifiedDayBefore(StringUtils.dateFormater2.format(item.getItemDate())));
			sleepItem.setSleepValue(item.getSleepValue());
			sleepItem.setStartMinutes(item.getStartMinutes());
			sleepItem.setUserId(SharedPreferenceUtils.getValueByKey(context, "currentuserid"));
			mDbManager.addSleepItem(sleepItem);

			SleepItem todaySleepItem = new SleepItem();
			todaySleepItem.setEndMinutes(item.getEndMinutes());
			todaySleepItem.setItemDate(item.getItemDate());
			todaySleepItem.setSleepValue(item.getSleepValue());
			todaySleepItem.setStartMinutes(0);
			todaySleepItem.setUserId(SharedPreferenceUtils.getValueByKey(context, "currentuserid"));
			mDbManager.addSleepItem(todaySleepItem);
			mDbManager.delSleepItemByUserIdAndId(
					SharedPreferenceUtils.getValueByKey(context, "currentuserid"), item.getId());
		}
	}
}
