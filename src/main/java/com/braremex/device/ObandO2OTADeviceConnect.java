/*
 * Runs a single Bluetooth LE GATT session with one band. When it connects, it discovers a vendor
 * service, enables indications on the instruction characteristic and notifications on the upload
 * characteristic, and sends an update request once the instruction descriptor write succeeds. The
 * setting methods take values from preferences or the database and bit-pack them. Each builds a
 * packet with ObandO2Device.createCompletePacket and a fresh sequence index, then queues it as a
 * ByteRequest in AppQueueManager. login and writeOTA are the exception and write straight to the
 * characteristic. Incoming notification bytes are passed unparsed to the Handler given to connect,
 * and disconnect clears the shared send queues before closing the client.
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
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ObandO2OTADeviceConnect extends ObandDevice{
	private static String TAG = "jason_log";
	private static ObandO2OTADeviceConnect instance;
	/**
	 * Byte caches that disconnect empties through cleanData, so no buffered bytes outlive a
	 * connection.
	 */
	private List<Byte[]> sleepDataCache = new ArrayList<>();
	private List<Byte[]> stepDataCache = new ArrayList<>();
	private List<Byte> dataCache = new ArrayList<>();
	/**
	 * Vendor service UUID; onServicesDiscovered resolves the instruction and data upload
	 * characteristics below from this service.
	 */
	private static String UUID_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
	private final String UUID_INSTRUCTION_INTERACTION = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
	private final String UUID_DATA_UPLOAD_CHANNEL = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
	private static String DEVICE_INFO_VERSION;
	private static String UUID_DEVICE_INFO = "0000180a-0000-1000-8000-00805f9b34fb";
	private BluetoothAdapter mBluetoothAdapter;
	public BluetoothGatt mBluetoothGatt;
	private Context mContext;
	private ObandDevice mObandDevice;
	/**
	 * Only connect assigns this, always to InstructionIndicateOn; onDescriptorWrite compares
	 * against it to decide when to send the update request.
	 */
	private ObandDevice.StartType startType;
	private BluetoothGattCharacteristic mCharacteristicForInstruction;
	private BluetoothGattCharacteristic mCharacteristicForDataUpload;
	private BluetoothGattCharacteristic mCharacteristicForDeviceVersion; //设备版本信息
	private BluetoothManager mBluetoothManager;
	private List<Byte[]> validDataCache = new ArrayList<>();
	/**
	 * mHandler runs connectGatt on the main looper; handler receives the raw bytes of every
	 * characteristic change.
	 */
	private Handler mHandler;
	private Handler handler;
	private boolean hasReadVersion = false;
	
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
	 * Synchronized lazy singleton. Only the first caller's context is used, through its
	 * application context, and contexts passed later are ignored.
	 */
	public static synchronized ObandO2OTADeviceConnect getinstance(Context context){
		if(instance == null){
			instance = new ObandO2OTADeviceConnect(context);
		}
		return instance;
	}
	
	
	/**
	 * The application context is kept so the long-lived singleton does not hold on to an Activity.
	 * A failed initialize is only printed, so the adapter may still be null afterwards.
	 */
	private ObandO2OTADeviceConnect(Context context){
		this.mContext = context.getApplicationContext();
		if(!initialize()){
			System.out.println("Unable to initialize Bluetooth");
		}
	}
	
	
	
	/**
	 * Called only from disconnect, so the next session starts with empty caches.
	 */
	private void cleanData(){
		sleepDataCache.clear();
		stepDataCache.clear();
		dataCache.clear();
		validDataCache.clear();
	}
	
	
	
	
	
	
	 /**
	  * The manager is fetched once and cached, but the adapter is fetched on every call. Calling
	  * this again after a failure therefore retries the adapter lookup.
	  */
	 public boolean initialize() {
	        // For API level 18 and above, get a reference to BluetoothAdapter through
	        // BluetoothManager.
		 
		 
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
	  * Default entry point: connects with the SyncData action.
	  */
	 @Override
	public boolean connect(Context ctx, ObandDeviceCallback callback) {
		 return connect(ctx,ObandDevice.Action.SyncData,callback);
	}
	 
	 /**
	  * Stores the Handler that onCharacteristicChanged posts incoming bytes to, then connects.
	  * Without this overload, received data is only logged.
	  */
	 public boolean connect(Context ctx,Handler handler,ObandDeviceCallback callback){
		 this.handler = handler;
		 return connect(ctx, callback);
	 }
	 
	 /**
	  * Starts a connection to the device set through setmObandDevice, whose MAC is looked up here,
	  * so that setter must be called first. It returns true at once, before connectGatt has even
	  * run. The result arrives later through mGattCallback.
	  */
	 @Override
	 public boolean connect(Context ctx, ObandDevice.Action action,ObandDeviceCallback callback) {
		 super.connect(ctx, action, callback);
		 // Any earlier client is closed before a new one is created, so two GATT clients never
		 // stay open from this singleton.
		 if (mBluetoothGatt != null) {    
	            mBluetoothGatt.close();
	        }
		 
		 startType = ObandDevice.StartType.InstructionIndicateOn;
		        // getRemoteDevice builds a device object from the MAC address without scanning.
		        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mObandDevice.getMac());
		        if (device == null) {
		            ObandAppLog.i(TAG, "Device not found.  Unable to connect.");
		            
		        }
		// connectGatt is posted to the main looper of the given context, with autoConnect false,
		// so it runs a direct one-time attempt from the main thread.
		mHandler = new Handler(ctx.getMainLooper());
		mHandler.post(new Runnable() {
		    @Override
		    public void run(){
		        // The field is reassigned here and again in onConnectionStateChange with the
		        // callback's gatt.
		        mBluetoothGatt = device.connectGatt(ctx, false, mGattCallback);
		    }
		});
		 
	        return true;
	 }
	 
	 
	 /**
	  * The device reference is cleared both here and in ObandApplication, so the next connect
	  * needs setmObandDevice again.
	  */
	 @Override
	public void disconnect() {
		 super.disconnect();
		// Cleanup only runs while a GATT client exists. The client is closed and the field is
		// cleared.
		if (mBluetoothGatt != null) {    
			 	this.mObandDevice = null;
	        	ObandApplication.mObandDevice = null;
	            cleanData();
	            
	            // Each queue is cleared while holding its own monitor. notifyAll then wakes any
	            // thread waiting on it so that thread sees the empty queue instead of sending
	            // stale requests to a closed link.
	            synchronized (AppQueueManager.getInstance().sendQueue) {
					AppQueueManager.getInstance().sendQueue.clear();
							AppQueueManager.getInstance().sendQueue.notifyAll();
						}
	            synchronized (AppQueueManager.getInstance().queue) {
					AppQueueManager.getInstance().queue.clear();
							AppQueueManager.getInstance().queue.notifyAll();
						}
	            
	            ObandAppLog.i("jason_log", "close connect>>>>>>>>>>>>");
	            mBluetoothGatt.close();
	            mBluetoothGatt = null;
	            
	       }
	}


	 /**
	     * 向设备发送消息
	     */
	public synchronized void writeDataToDevice(byte[] data,BluetoothGattCharacteristic characteristic){
	        // The method is synchronized because setValue and writeCharacteristic act on a shared
	        // characteristic object. Without the lock, another thread could replace the value
	        // between the two calls.
	        characteristic.setValue(data);
	        ObandAppLog.d(TAG, "writeDataToDevice:" + StringUtils.bytesToHexString(data) + ",UUID:"
					+ characteristic.getUuid().toString());
	        // With no GATT client the value is still set on the characteristic, but nothing is
	        // sent.
	        if (mBluetoothGatt != null) {
	            mBluetoothGatt.writeCharacteristic(characteristic);
	        }
	    }
	 
	 
	 
	 
	 /**
	  * Holds the sequence index of the last login packet, so it can be read after the call; it
	  * stays -1 until the first login.
	  */
	 public int login_index = -1;
	 
	 /**
	  * Sends the current user id as a 32-byte block. Unlike most requests it bypasses
	  * AppQueueManager and writes immediately. Nothing is sent when the preference is empty.
	  */
	 public void login(){
		 String currentuserid = SharedPreferenceUtils.getValueByKey(mContext, "currentuserid");
				if (!TextUtils.isEmpty(currentuserid)) {
					currentuserid = currentuserid.replaceAll("-", "");
					// Fixed 32-byte payload; shorter ids are left zero-padded at the end.
					byte[] content = new byte[32];
					byte[] userIdbytes = currentuserid.getBytes();
					// The length is checked after dashes are removed. A 36-character id with four
					// dashes becomes 32 bytes and fills the buffer exactly. getBytes uses the
					// platform default charset, so non-ASCII characters can take more than one
					// byte each.
					if(userIdbytes.length > 32){
						ObandAppLog.e("jason_log", "illegal userId");
						return;
					}
					System.arraycopy(userIdbytes,0, content, 0, userIdbytes.length);
					login_index = ObandApplication.getAutoInCreaseIndex();
					ObandAppLog.e("jason_log", ">>>>>>login_index:"+login_index);
					byte[] data = ObandO2Device.createCompletePacket(3, ObandO2Device.BINDCOMMAND_LOGIN_REQUEST, login_index, content);
					writeDataToDevice(data, mCharacteristicForInstruction); //直接发送
				}
		 
	 }
	 
	 
	 
	 /**
	  * Sequence index of the last bind request, -1 until one is built.
	  */
	 public int bindIndex = -1;
		
		/**
		 * Same id encoding as login, but the packet goes through AppQueueManager with its index
		 * attached instead of being written directly.
		 */
		public void bindO2Device(){
			String currentuserid = SharedPreferenceUtils.getValueByKey(mContext, "currentuserid");
			if (!TextUtils.isEmpty(currentuserid)) {
				currentuserid = currentuserid.replaceAll("-", "");
				byte[] content = new byte[32];
				byte[] userIdbytes = currentuserid.getBytes();
				if(userIdbytes.length > 32){
					ObandAppLog.e("jason_log", "illegal userId");
					return;
				}
				System.arraycopy(userIdbytes,0, content, 0, userIdbytes.length);
				bindIndex = ObandApplication.getAutoInCreaseIndex();
				ObandAppLog.e("jason_log", ">>>>>>bind:"+bindIndex);
				byte[] data = ObandO2Device.createCompletePacket(3, ObandO2Device.BINDCOMMAND_BIND_REQUEST, bindIndex, content);
				ByteRequest barequest = new ByteRequest(bindIndex, data, mCharacteristicForInstruction);
				AppQueueManager.getInstance().addRequest(barequest);
			}
		}
		
	 
		/**
		 * Sequence index of the last time write.
		 */
		public int write_time_index = -1;
	 /**
	     *  手机系统时间写入手环
		 * 设备时间为32位长的2进制整数(8个16进制长度),数据格式 Bit{31...26,25...22,21...17, 16...12,11...6, 5...0}的顺序:
	     *  年份差值(基准值:2000年),取值范围（Bit宽:6,0~2^6-1的值,对应2000~2063） 
	     *  月（1~12，Bit宽:4,0~3bit-1的值）,
	     *  日 （0~31（根据月份变化自动调整月份天数,无判闰年）,Bit宽:5,0~3bit-1的值）,
	     *  小时（0~23,Bit宽:5,0~3bit-1的值）
	     *  分钟（0~59,Bit宽:6,0~3bit-1的值）
	     *  秒钟（0~59,Bit宽:6,0~3bit-1的值）
	     */
	    public void  writeCurrentTimeToDevice(){
	        // Without a GATT client the call does nothing.
	        if (mBluetoothGatt == null) {
	        } else {
	            Calendar cal = Calendar.getInstance();
	            cal.setTime(new Date());
	            // The year is stored as an offset from 2000 in the top six bits, so its range is
	            // 2000 to 2063. Months are shifted from Calendar's zero-based value to 1 to 12.
	            int year= (cal.get(Calendar.YEAR)-2000);
	            byte month=(byte) (cal.get(Calendar.MONTH)+1);
	            byte day=(byte) (cal.get(Calendar.DATE));
	            byte hour=(byte) (cal.get(Calendar.HOUR_OF_DAY));
	            byte min=(byte) (cal.get(Calendar.MINUTE));
	            byte sec=(byte) (cal.get(Calendar.SECOND));
	            // Fields are ORed into one int at the bit offsets described above. For 10:30:45,
	            // hour gives 10<<12 = 40960, minute gives 30<<6 = 1920 and second adds 45, so the
	            // low 17 bits hold 42925.
	            int tmp=0;
	            tmp|=year<<26;
	            tmp|=month<<22;
	            tmp|=day<<17;
	            tmp|=hour<<12;
	            tmp|=min<<6;
	            tmp|=sec;
	            byte[] content = DeviceUtils.intToBytes(tmp, 4);
	            write_time_index = ObandApplication.getAutoInCreaseIndex();
	            ObandAppLog.e("jason_log", ">>>>>>time:"+write_time_index);
				byte[] data = ObandO2Device.createCompletePacket(2, 1, write_time_index, content);
				ByteRequest timeRequest = new ByteRequest(write_time_index, data, mCharacteristicForInstruction);
				// The sequence id is set explicitly on the request in addition to the constructor
				// index.
				timeRequest.setSequnceId(write_time_index);
				AppQueueManager.getInstance().addRequest(timeRequest);
	        }
	    }
	
	    
	    	
	    	
	
	    	/**
	    	 * Sequence index of the last alarm write.
	    	 */
	    	public int write_alarm_clock_index = -1;
			/**
             *  写入设备闹钟数据 
	    	 * 设备闹钟(Alarm clock)数据为40位长的2进制整数(10个16进制长度),数据格式 Bit{39...34,33...30,29...25,24..20,19..14,13..7,6..0}的顺序:
	    	 * 0~5相对2000年偏差值(基准年份:2000年,取值范围（Bit宽:6,0~2^6-1的值,对应2000~2063） 
		     *  月（1~12，Bit宽:4,0~3bit-1的值）,
		     *  日（0~31（根据月份变化自动调整月份天数,无判闰年）,Bit宽:5,0~3bit-1的值）,
		     *  小时（0~23,Bit宽:5,0~3bit-1的值）
		     *  分钟（0~59,Bit宽:6,0~3bit-1的值）
		     *  
		     *  闹钟索引(0~7,Bit宽:7,0~3bit-1的值）  
		     *  周信息（周日至周六，共7bit, Bit位置后跟的数值表示相应的星期处于使能并伴随闹钟提醒）
		     *  
	    	 */
			public void  writeAlarmToDevice(){
				// Without a GATT client the call does nothing and no database read happens.
				if (mBluetoothGatt == null) {
		        } else {
		           
		            // Year, month and day come from today's calendar, not from the stored alarm.
		            // Only hour and minute are taken from each item.
		            Calendar cal = Calendar.getInstance();
		            cal.setTime(new Date());
		            int year= (cal.get(Calendar.YEAR)-2000);
		            byte month=(byte) (cal.get(Calendar.MONTH)+1);
		            byte day=(byte) (cal.get(Calendar.DATE));
		            
		            ObandDBManager dbManager = new ObandDBManager(ObandApplication.getContext());
		            String userId = SharedPreferenceUtils.getValueByKey(mContext,"currentuserid");
		            List<AlarmClockItem> alarmClockItems = dbManager.getAlarmClockItemByUser(userId);
		            if(alarmClockItems!= null && alarmClockItems.size()>0){
		            	// At most eight alarms are sent, five bytes each. Three stored alarms give
		            	// a 15-byte payload, and twelve are cut to 40 bytes. An empty list sends
		            	// nothing.
		            	int length = Math.min(alarmClockItems.size(), 8);
		            	byte[] content = new byte[length*5];
		            	for(int i = 0;i < alarmClockItems.size() && i < 8; i++){
		                	AlarmClockItem item = alarmClockItems.get(i);
		                	long data = 0;
		                	byte hour=(byte) item.getHour();
		    	            byte min=(byte) item.getMin();
		    	            // 127 fills the seven weekday bits, enabling every weekday; bit 7 is
		    	            // the lowest bit of the index.
		    	            int weekbits = 127;
		    	            int index = i;
		    	            // Year and month are cast to long before shifting, because bits 30 and
		    	            // above would not fit in a 32-bit int. The smaller fields fit in an
		    	            // int and are then widened when ORed in.
		    	            data |= (long) year << 34;
		                	data |= (long) month << 30;
		                	// Example: alarm i=2 at 7:30 adds 7<<20, 30<<14 and 2<<7 = 256 on top
		                	// of the 127 weekday bits.
		                	data |= day << 25;
		                	data |= hour << 20;
		                	data |= min << 14;
		                	data |= index << 7;
		                	data |= weekbits;
		                	// Each 5-byte entry goes to offset 5*i, so alarm 2 occupies bytes 10
		                	// to 14 of the payload.
		                	byte[] temp = DeviceUtils.longToBytes(data, 5);
		                	System.arraycopy(temp,0, content, temp.length*i, temp.length);
		                }
		               
						// One packet carries all the alarms under a single sequence index.
						write_alarm_clock_index = ObandApplication.getAutoInCreaseIndex();
						byte[] data = ObandO2Device.createCompletePacket(2, 2, write_alarm_clock_index, content);
						ByteRequest ByteRequest = new ByteRequest(write_alarm_clock_index, data, mCharacteristicForInstruction);
						AppQueueManager.getInstance().addRequest(ByteRequest);
		            }
		        }
			}
	    	
	    	
	    	
	    	 /**
		     *  设定运动目标
		     *  @param step 运动目标 
		     */
	    	
	    	public  int write_sport_target = -1;
		    /**
		     * Sends the step target as a 4-byte field. Without a GATT client the call does
		     * nothing.
		     */
		    public void writeStepTarget(int step){
		        if (mBluetoothGatt == null) {
		        } else {
		            // The four bytes are reassembled with bytes[0] as the most significant byte,
		            // then converted back with the same helper.
		            byte []bytes = DeviceUtils.intToBytes(step, 4);
		            int tmp=0;
		            tmp|=((int)bytes[0]&0xff)<<24;
		            tmp|=((int) bytes[1]&0xff)<<16;
		            tmp|=((int)bytes[2]&0xff)<<8;
		            tmp|=(int) bytes[3]&0xff;
		            write_sport_target = ObandApplication.getAutoInCreaseIndex();
		            byte[] content = DeviceUtils.intToBytes(tmp, 4);
		            byte[] data = ObandO2Device.createCompletePacket(2, 5, write_sport_target, content);
					ByteRequest writeStepTargetRequest = new ByteRequest(write_sport_target, data, mCharacteristicForInstruction);
					AppQueueManager.getInstance().addRequest(writeStepTargetRequest);
		        }
		    }
		    
		    
		    
		    /**
		     * Sequence index of the last incoming-call enable packet.
		     */
		    public int write_incall = -1;
		    /**
		     * 来电使能
		     */
		    public void writeInCallToDevice(){
		    	// Without a GATT client the call does nothing.
		    	if (mBluetoothGatt == null) {

		        } else {
		            // This command carries no payload, so null content is passed to
		            // createCompletePacket.
		            byte[] content = null;
		            write_incall = ObandApplication.getAutoInCreaseIndex();
		            byte[] data = ObandO2Device.createCompletePacket(4, 1, write_incall, content);
					ByteRequest request = new ByteRequest(write_incall, data, mCharacteristicForInstruction);
					AppQueueManager.getInstance().addRequest(request);
		        }
		    }

			/**
			 * Sequence index of the last user profile write.
			 */
			public int write_profile = -1;
			/**
			 * 
			 * 写入用户信息
			 */
			public void writeProFile(){
				// The user is looked up by the current user id and dereferenced without a null
				// check. Empty fields fall back to sex 0, age 30, height 165 and weight 65.
				ObandDBManager dbManager = new ObandDBManager(mContext);
	        	String userId = SharedPreferenceUtils.getValueByKey(mContext,"currentuserid");
	        	User user = dbManager.getUserById(userId);
	        	
	        	String strSex = user.getSex();
	        	String strAge = user.getAgeRange();
	        	String strHeight = user.getHeight();
	        	String strWeight = user.getWeight();
	        	// Non-numeric text in the sex, height or weight fields, or in either part of an
	        	// age range, makes Integer.parseInt throw NumberFormatException.
	        	int sex = 0;
	        	int age = 30;
	        	int height = 165;
	        	int weight = 65;
	        	if(!TextUtils.isEmpty(strSex)){
	        		sex = Integer.parseInt(strSex);
	        	}
	        	// The age is taken from a range label. "100+" maps to 100, and "20-29" maps to
	        	// (20+29)/2 = 24. Non-empty text without a dash keeps the default 30.
	        	if(!TextUtils.isEmpty(strAge)){
	        		if(strAge.equals("100+")){
	        			age = 100;
	        		}else if(strAge.contains("-")){
	        			String[] strs = strAge.split("-");
	        			int lastage = Integer.parseInt(strs[0]);
	        			int firstage = Integer.parseInt(strs[1]);
	        			age = (lastage + firstage)/2;
	        		}
	        	}
	        	if(!TextUtils.isEmpty(strHeight)){
	        		height = Integer.parseInt(strHeight);
	        	}
	        	if(!TextUtils.isEmpty(strWeight)){
	        		weight = Integer.parseInt(strWeight);
	        	}
	        	// Packing order: sex in bit 31, age from bit 24, height from bit 15, weight from
	        	// bit 5. For sex 0, age 24, height 170 and weight 60, the value is 402653184 +
	        	// 5570560 + 1920 = 408225664.
	        	int profile= 0;
	        	profile|=sex<<31;
	        	profile|=age<<24;
	        	profile|=height<<15;
	        	profile|=weight<<5;
	        	byte[] content = DeviceUtils.intToBytes(profile, 4);
	        	write_profile = ObandApplication.getAutoInCreaseIndex();
	        	byte[] data = ObandO2Device.createCompletePacket(2, 16, write_profile, content);
				ByteRequest request = new ByteRequest(write_profile, data, mCharacteristicForInstruction);
				AppQueueManager.getInstance().addRequest(request);
			}
			
			
			
			/**
			 * Sequence index of the last sync request.
			 */
			public int request_sync = -1;
			/**
			 * 同步记录
			 */
			public void requestSyncData(){
				 // Queued even without a GATT client, since there is no null check here. The
				 // packet has no payload.
				 byte[] content = null;
			      request_sync = ObandApplication.getAutoInCreaseIndex();
			      byte[] data = ObandO2Device.createCompletePacket(5, 1, request_sync, content);
				  ByteRequest request = new ByteRequest(request_sync, data, mCharacteristicForInstruction);
				  AppQueueManager.getInstance().addRequest(request);
			}
			
			public int request_total_step_count = -1;
			/**
			 * 读取总步数
			 */
			public void readTotalStepCount(){
				// Total step count request with no payload, queued under its own index.
				byte[] content = null;
				request_total_step_count = ObandApplication.getAutoInCreaseIndex();
				byte[] data = ObandO2Device.createCompletePacket(5, 11, request_total_step_count, content);
				ByteRequest request = new ByteRequest(request_total_step_count, data, mCharacteristicForInstruction);
				AppQueueManager.getInstance().addRequest(request);
			}
			
			
			/**
			 * Sequence index of the last sport reminder write.
			 */
			public int write_sport_remind = -1;
			/**
			 * Only the first stored reminder is sent. If the user has no reminders, nothing is
			 * sent.
			 */
			public void remindToWalk(){
				ObandDBManager dbManager = new ObandDBManager(mContext);
	        	String userId = SharedPreferenceUtils.getValueByKey(mContext,"currentuserid");
	        	List<SportRemindItem> items = dbManager.getSportRemindByUser(userId);
	        	// items.size() is called directly, so this relies on getSportRemindByUser
	        	// returning a list rather than null.
	        	if(items.size()>0){
		        	SportRemindItem item = items.get(0);
		        	byte bytestart = (byte) item.getStartHour();
					byte byteend = (byte) item.getEndHour();
					// The stored flag is translated before sending. A stored 0 is sent as 1, and
					// any other value is sent as 0.
					int isOpen = item.getIsOpen(); //是否激活 //0关闭，1打开
					if(isOpen == 0){
						isOpen = 1 ; //1 激活
					}else{
						isOpen = 0;  //0 不激活
					}
					int spacing = item.getSpacing(); //分钟数
					int weekdays = 255; //Bit{7...0},按照顺序 bit0~bit6为周六至周日提醒使能，bit7无定义（一般都为1）。不设置的日期则表示不会提醒
					// 8-byte layout: byte 0 stays zero, byte 1 is the flag, bytes 2 and 3 are the
					// fixed interval value, byte 4 is the spacing in minutes, bytes 5 and 6 are
					// the start and end hours, and byte 7 holds the weekday bits.
					byte[] content = new byte[8];
					content[1] = (byte) isOpen; // 激活
					byte[] interval = DeviceUtils.intToBytes(0X32, 2); //提醒时间间隔
					System.arraycopy(interval,0, content, 2, interval.length);
					content[4] = (byte) spacing;
					content[5] = (byte) bytestart;
					content[6] = (byte) byteend;
					// With weekdays 255, the single byte has all eight bits set.
					content[7] = (byte) DeviceUtils.intToBytes(weekdays, 1)[0];
					write_sport_remind = ObandApplication.getAutoInCreaseIndex();
					byte[] data = ObandO2Device.createCompletePacket(2, 33, write_sport_remind, content);
					ByteRequest request = new ByteRequest(write_sport_remind, data, mCharacteristicForInstruction);
					AppQueueManager.getInstance().addRequest(request);
	        	}
			}
			
	 
			
			
			/**
			 * Sequence index of the last sleep window write.
			 */
			public int write_sleep_setting = -1;
			/**
			 * 写入睡眠时间
			 */
		    public void writeSleepTime(){
		    	// Without a GATT client the call does nothing.
		    	if (mBluetoothGatt != null) {
		    		ObandDBManager dbManager = new ObandDBManager(mContext);
		        	String userId = SharedPreferenceUtils.getValueByKey(mContext,"currentuserid");
		        	Date date = new Date();
		        	SleepSetting setting = dbManager.getSleepSetting(date,userId);
		        	// If no setting is stored, the window defaults to 22:00 to 08:00 (1320 and 480
		        	// minutes). The default object is only used for this packet and is not saved.
		        	if(setting == null){
		        		setting = new SleepSetting();
		        		setting.setEndTime(480);
		        		setting.setStartTime(22* 60);
		        		setting.setIsOpen(0);
		        		setting.setUserId(userId);
		        		setting.setSetupTime(date);
		        	}
		        	
		        	// The minutes since midnight are split into hour and minute bytes. A start of
		        	// 1350 becomes {22, 30}, and the default window becomes {22, 0, 8, 0}.
		        	byte[] content = new byte[]{(byte) (setting.getStartTime()/60),(byte) (setting.getStartTime()%60),(byte) (setting.getEndTime()/60),(byte) (setting.getEndTime()%60)}; 
		            write_sleep_setting = ObandApplication.getAutoInCreaseIndex();
		            byte[] data = ObandO2Device.createCompletePacket(5, 13 , write_sleep_setting, content);
					ByteRequest request = new ByteRequest(write_sleep_setting, data, mCharacteristicForInstruction);
					AppQueueManager.getInstance().addRequest(request);
		    	}
		    }
		    
		    public int write_ota_request = -1;
		    /**
		     * Sends the update request with no payload straight to the instruction characteristic,
		     * outside the queue. onDescriptorWrite calls this once indications are enabled.
		     */
		    public void writeOTA(){
		    	 byte[] content = null;
			      write_ota_request = ObandApplication.getAutoInCreaseIndex();
			      byte[] data = ObandO2Device.createCompletePacket(1, ObandO2Device.DEVICE_UPDATE_REQUEST, write_ota_request, content);
			      System.out.println(">>>>>>>>>>>>");
			      for (int i = 0; i < data.length; i++) {
					System.out.print(data[i]+",");
				}
			      System.out.println(">>>>>>>>>>>>");
			      // The packet bytes are printed to stdout as signed decimal values before the
			      // write.
			      writeDataToDevice(data, mCharacteristicForInstruction);
		    }
		 
			protected BluetoothGattCharacteristic readCharacteristic;
			

		/**
		 * 读取设备版本号
		 */
		public void readDeviceVersion(){
	        // Without a GATT client the call does nothing.
	        if (mBluetoothGatt == null) {
	        } else {
	        	BluetoothUtil.readCharacteristic(mBluetoothGatt, mCharacteristicForDeviceVersion);
	        }
	    }

	// 各种回调函数
	 private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
	        // Runs on a Binder thread. On STATE_CONNECTED it waits 50 ms, then starts service
	        // discovery. Other state changes only update the field.
	        @Override
	        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
	            super.onConnectionStateChange(gatt, status, newState);
	            //实际连接上的设备
	            mBluetoothGatt = gatt;
	            if (mBluetoothGatt != null && newState == BluetoothProfile.STATE_CONNECTED) {
	            	

	            	// Thread.sleep blocks the callback thread for the 50 ms delay. If it is
	            	// interrupted, the stack trace is printed and discovery still goes ahead.
	            	try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mBluetoothGatt.discoverServices(); 
	                //连接上设备的回调
	                if(getCallback() != null){
	                	// onConnected fires as soon as discovery is requested. The characteristic
	                	// fields are assigned only later in onServicesDiscovered, so they can
	                	// still be null here.
	                	getCallback().onConnected();
	                }
	            }
	           
	        }

	        // On success it resolves both characteristics from the vendor service and subscribes
	        // to them. The descriptor write for the instruction characteristic then leads to
	        // onDescriptorWrite.
	        @Override
	        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
	            super.onServicesDiscovered(gatt, status);
	            ObandAppLog.d(TAG, "onServicesDiscovered :  status=" + status);
	            // On failure it disconnects, which clears the queues and closes the client, and
	            // posts a DeviceEvent with flag 2 on the default EventBus.
	            if(status == BluetoothGatt.GATT_SUCCESS) {
	               BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(UUID_SERVICE));
	                //获取指令传输的特征值
	               mCharacteristicForInstruction = gattService.getCharacteristic(UUID.fromString(UUID_INSTRUCTION_INTERACTION));
	               //获取数据上传的特征值
	               mCharacteristicForDataUpload = gattService.getCharacteristic(UUID.fromString(UUID_DATA_UPLOAD_CHANNEL));
	               // The instruction characteristic uses indications and the upload characteristic
	               // uses notifications; both go through BluetoothUtil.
	               BluetoothUtil.indicateCharacteristic(gatt, mCharacteristicForInstruction);
	               BluetoothUtil.notifyCharacteristic(gatt, mCharacteristicForDataUpload);
	                
	            } else {
	                //服务查询失败
	            	disconnect();
	            	/**
					 * 连接信号
					 * */
					DeviceEvent event = new DeviceEvent();
					// Flag 2 is posted on this discovery-failure path; subscribers tell events
					// apart by this flag.
					event.setFlag(2);
					EventBus.getDefault().post(event);
	            }
	            ObandAppLog.i(TAG, "on servicefound >>>>>>>>>>>>>");
	        }

	        @Override
	        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,int status) {
	        }

	        @Override
	        public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
	            super.onCharacteristicWrite(gatt, characteristic, status);
	        }

	        @Override
	        public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
	            // The received bytes are neither parsed nor acknowledged here. They are hex-logged
	            // and, if a Handler was given to connect, handed over as msg.obj for the Handler's
	            // thread to process.
	            byte[] data = characteristic.getValue();
	            String value = StringUtils.bytesToHexString(data);
	           
	            ObandAppLog.i(TAG, "onCharacteristicChanged : "+value );
	            // Without a Handler, incoming data is dropped after it is logged.
	            if(handler != null){
	            	Message msg = handler.obtainMessage();
	            	msg.obj = data;
	            	handler.sendMessage(msg);
	            }
	        }

	        @Override
	        public void onDescriptorRead(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status) {
	            super.onDescriptorRead(gatt, descriptor, status);
	        }

	        @Override
	        public void onDescriptorWrite(BluetoothGatt gatt,BluetoothGattDescriptor descriptor, int status) {
	            ObandAppLog.i(TAG, "onDescriptorWrite : "+status);
	            // Failed descriptor writes are only logged. Checking the characteristic means the
	            // notification descriptor write on the upload channel does not send a second
	            // update request.
	            if(BluetoothGatt.GATT_SUCCESS == status){
	            	// startType is only ever set to InstructionIndicateOn in this class; the OTA
	            	// request is sent once, after the instruction indication descriptor is written.
	            	if(startType == ObandDevice.StartType.InstructionIndicateOn
	            			&& descriptor.getCharacteristic() == mCharacteristicForInstruction){
	            		writeOTA();
	                }
	            }
	        }

	        @Override
	        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
	            super.onReliableWriteCompleted(gatt, status);
	        }

	        @Override
	        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,
	                                     int status) {
	            super.onReadRemoteRssi(gatt, rssi, status);
	        }

	      };


		/**
		 * Queues bytes built by the caller on the instruction characteristic. This uses the
		 * ByteRequest constructor without a sequence index.
		 */
		public void writeACKPacket(byte[] backData) {
			ByteRequest ack = new ByteRequest(backData, mCharacteristicForInstruction);
			AppQueueManager.getInstance().addRequest(ack);
		}


	
}
