/*
 * Reassembles byte packets delivered to a Handler from a band device into complete payloads,
 * checks each payload against the CRC16 carried in its header packet, and turns the results into
 * EventBus events and stored sleep and sport records. An ACK packet goes to parseACK, which posts
 * a success event for the pending write command; a header packet followed by body packets fills a
 * buffer that parseData dispatches by command id and key to parseSleepData or parseSportData,
 * which write to ObandDBManager. The singleton holds the shared state: reassembly counters, the
 * last ACK (reused as the reply template), step and calorie totals, and an open sleep run that
 * carries over between payloads.
 */
package com.braremex.biz;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.braremex.bean.SleepItem;
import com.braremex.bean.SportItem;
import com.braremex.context.ObandAppLog;
import com.braremex.db.ObandDBManager;
import com.braremex.device.AppQueueManager;
import com.braremex.device.DeviceUtils;
import com.braremex.device.ObandO2Device;
import com.braremex.device.ObandO2DeviceConnect;
import com.braremex.event.DeviceEvent;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.utils.CRC16;
import com.braremex.utils.FileLogs;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

/**
 * One shared instance whose Handler must receive a header packet before its body packets, since
 * body bytes are only accepted once a length and buffer exist.
 */
public class O2MessageFactory {

	private static O2MessageFactory factory;
	private Handler handler;
	/**
	 * Payload length declared by the current header packet; 0 means no transfer is open.
	 */
	private short dataLength = 0;
	/**
	 * Bytes of the payload collected so far; the payload is complete when this equals dataLength.
	 */
	private int nowDataLength = 0;
	private byte[] buff = null;
	/**
	 * Last ACK packet received; its final two bytes are overwritten with the sequence id when a
	 * payload is acknowledged.
	 */
	private byte[] ack ;
	/**
	 * Expected CRC of the payload as a hex string, compared against the CRC16 computed over buff.
	 */
	private String l1Crc16;
	private byte[] sequenceId;
	/**
	 * Step and calorie sums over the sport records parsed since the last key 7 message; reported
	 * by the key 8 message.
	 */
	private int totalStep = 0;
	private int totalCalories;
	/**
	 * Open sleep run whose end minutes hold an absolute offset from its payload's base date; it
	 * persists across payloads so a run can continue into the next one.
	 */
	private SleepItem lastSleepItem;
	
	/**
	 * The Handler is created here, so the first getInstance call decides which thread's Looper the
	 * no-argument Handler constructor binds to; that thread must have a Looper.
	 */
	private O2MessageFactory() {
		initHandler();
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Replaces the handler returned by getHandler; messages sent to a replacement do not reach the
	 * parsing handler built in initHandler.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Double-checked creation guarded by the AppQueueManager class lock.
	 */
	public static O2MessageFactory getInstance() {
		if (factory == null) {
			synchronized (AppQueueManager.class) {
				if (factory == null) {
					factory = new O2MessageFactory();
				}
			}
		}
		return factory;
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Each message carries one raw packet in msg.obj; packets are classified as ACK, L2 header
		// or L2 body, in that order of checks.
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				byte[] data = (byte[]) msg.obj;
				if (data != null) {
					if (DeviceUtils.isACKPacket(data)) {
						ack = data;
						// Both branches parse the ACK and drop any partial payload; parseACK posts
						// events only when the ACK's flag check passes, so the error branch only
						// shows the toast.
						if (DeviceUtils.isACKErrorFlagYes(data)) {
							ObandAppLog.i("app_log", "check ack ok>>>>>>>>>>>>>>>>>>>>>>");
							parseACK(data);
							clearDataCache();
						} else {
							Toast.makeText(ObandApplication.getContext(),
									"CRC16 ERROR", 3).show();
							parseACK(data);
							clearDataCache();
						}
					} else if (DeviceUtils.isL2FirstPacket(data)) {
						// l2 first packet
						ObandAppLog.i("app_log", "check l2 first data ok>>>>>>>>>>>>");
						// A header needs bytes 0 to 7: length at 2 to 3, CRC at 4 to 5 and
						// sequence id at 6 to 7. Header bytes past index 7 are not copied into
						// buff, so the payload comes only from later packets.
						if (data.length < 8) {
							clearDataCache();
							return;
						}
						byte[] len = new byte[2];
						System.arraycopy(data, 2, len, 0, 2);
						// Big-endian length cast to short, so a declared length above 32767 turns
						// negative and is rejected below; for example, 0x00 0x1C gives 28.
						dataLength = (short) (((len[0] & 0xFF) << 8) | len[1] & 0xFF);
						if (dataLength < 0) {
							clearDataCache();
							return;
						}
						byte[] l1 = new byte[2];
						System.arraycopy(data, 4, l1, 0, 2);//l1 crc16
						l1Crc16 = StringUtils.bytesToHexString(l1);
						buff = new byte[dataLength];
						sequenceId = new byte[2]; //sequence id
						System.arraycopy(data, 6, sequenceId, 0, sequenceId.length);
					} else if (dataLength > 0 && buff != null
							&& nowDataLength + data.length <= dataLength) {// other l2 packets
						
						// Body packets are appended only while the running total stays within the
						// declared length; with length 28, packets of 20 and 8 bytes give 20 and
						// then 28, which completes the payload.
						System.arraycopy(data, 0, buff, nowDataLength,
								data.length);
						nowDataLength += data.length;
						
						// Counters are cleared before checking the CRC, so a CRC mismatch drops
						// the payload silently and the next packet must be a new header.
						if (nowDataLength == dataLength) {
							// all data received
							clearDataCache();
							String l1Crc16_ = CRC16.getCRC16String(buff);
							if (!TextUtils.isEmpty(l1Crc16_)
									&& l1Crc16_.equals(l1Crc16)) {
					 			ObandAppLog.i("app_log", "send ack>>>>>>>>>>>>>>>>>>>");
								
								if (ack != null && ack.length >= 2) {
									DeviceEvent e = new DeviceEvent();
									e.setFlag(7);
									// The stored ACK doubles as the reply: its last two bytes take
									// this payload's sequence id and it is posted with flag 7. If
									// no ACK has been seen yet, no reply is posted.
									System.arraycopy(sequenceId, 0, ack, ack.length-2, 2);
									e.setData(ack);
									EventBus.getDefault().post(e);
								}
								// Parsing runs only after the CRC match, and after the reply has
								// been posted.
								parseData(buff);
							}
						}
					}else{
						// Any packet that is neither ACK nor header and does not fit the open
						// transfer resets the counters, so a lost or extra packet drops the whole
						// payload.
						clearDataCache();
					}
				}
			}
		};
	}
	  /**
	   * Only the counters are reset; buff, l1Crc16 and sequenceId keep their old values until the
	   * next header.
	   */
	  private void clearDataCache(){
	    	dataLength = 0;
			nowDataLength = 0;
	    }
	  
	  // posts a success event for the write command the ACK answers
	  private void parseACK(byte[]data ){
		  // Each check compares one of the device connection's command indexes with the
		  // application's current index; the checks are independent ifs, so every index that
		  // matches posts its own event (flags 10 to 15, 21 and 22).
		  if(ObandO2DeviceConnect.getinstance(ObandApplication.getContext()).write_time_index==ObandApplication.getmNowIndex()
				  &&DeviceUtils.isACKErrorFlagYes(data)){
			  DeviceEvent e = new DeviceEvent();
				e.setFlag(10);
				e.setBoolValue(true);
				EventBus.getDefault().post(e);
		  }
		  if(ObandO2DeviceConnect.getinstance(ObandApplication.getContext()).write_alarm_clock_index==ObandApplication.getmNowIndex()
				  &&DeviceUtils.isACKErrorFlagYes(data)){
			  DeviceEvent e = new DeviceEvent();
				e.setFlag(11);
				e.setBoolValue(true);
				EventBus.getDefault().post(e);
		  }
		  if(ObandO2DeviceConnect.getinstance(ObandApplication.getContext()).write_incall==ObandApplication.getmNowIndex()
				  &&DeviceUtils.isACKErrorFlagYes(data)){
			  DeviceEvent e = new DeviceEvent();
				e.setFlag(12);
				e.setBoolValue(true);
				EventBus.getDefault().post(e);
				// The call alert's request is done: the request queue may run the next one.
				synchronized (AppQueueManager.getInstance().getSendQueue()) {
					// Removing the head entry and notifying under the queue's lock wakes a thread
					// waiting on the send queue.
					AppQueueManager.getInstance().getSendQueue().poll();
					AppQueueManager.getInstance().getSendQueue().notify();
				}
		  }
		  if(ObandO2DeviceConnect.getinstance(ObandApplication.getContext()).write_sport_target==ObandApplication.getmNowIndex()
				  &&DeviceUtils.isACKErrorFlagYes(data)){
			  DeviceEvent e = new DeviceEvent();
				e.setFlag(13);
				e.setBoolValue(true);
				EventBus.getDefault().post(e);
		  }
		  if(ObandO2DeviceConnect.getinstance(ObandApplication.getContext()).write_profile==ObandApplication.getmNowIndex()
				  &&DeviceUtils.isACKErrorFlagYes(data)){
			  DeviceEvent e = new DeviceEvent();
				e.setFlag(14);
				e.setBoolValue(true);
				EventBus.getDefault().post(e);
		  }
		  if(ObandO2DeviceConnect.getinstance(ObandApplication.getContext()).request_sync==ObandApplication.getmNowIndex()
				  &&DeviceUtils.isACKErrorFlagYes(data)){
			  DeviceEvent e = new DeviceEvent();
				e.setFlag(15);
				e.setBoolValue(true);
				EventBus.getDefault().post(e);
		  }
		  if(ObandO2DeviceConnect.getinstance(ObandApplication.getContext()).write_sport_remind==ObandApplication.getmNowIndex()
				  &&DeviceUtils.isACKErrorFlagYes(data)){
			  DeviceEvent e = new DeviceEvent();
				e.setFlag(21);
				e.setBoolValue(true);
				EventBus.getDefault().post(e);
		  }
		  if(ObandO2DeviceConnect.getinstance(ObandApplication.getContext()).write_sleep_setting==ObandApplication.getmNowIndex()
				  &&DeviceUtils.isACKErrorFlagYes(data)){
			  DeviceEvent e = new DeviceEvent();
				e.setFlag(22);
				e.setBoolValue(true);
				EventBus.getDefault().post(e);
		  }
		  
	  }
	/**
	 * Dispatches a complete l2 payload by command id and key.
	 * 
	 * @param data
	 *            payload
	 */
	private void parseData(byte[] data) {
		// Layout used below: byte 0 is the command id, byte 2 the key, and fields from byte 5 on
		// depend on command and key.
		if(data==null||data.length<5)
			return;
		byte[] commandid = new byte[1];
		commandid[0] = data[0];
		int commanId = DeviceUtils.bytesToInt(commandid);
		byte[] keyid_byte = new byte[1];
		keyid_byte[0] = data[2];
		int key = DeviceUtils.bytesToInt(keyid_byte);// key
		byte[] key_2 = new byte[2];
		key_2[0] = data[3];
		key_2[1] = data[4];
		 DeviceEvent e;
		switch (commanId) {
		case 0x01:
			// Update response: posts flag 23 with payload bytes 5 and 6 as two values.
			if (key == ObandO2Device.DEVICE_UPDATE_RESPONSE && data.length >= 7) {
				byte[] puts = new byte[2];
				System.arraycopy(data, 5, puts, 0, puts.length);
				 e = new DeviceEvent();
				e.setFlag(23);
				e.setValue(puts[0]);
				e.setValue2(puts[1]);
				EventBus.getDefault().post(e);
			}
			break;
		case 0x03:// Login information
			if (data.length < 6)
				break;
			byte[] byte_value = new byte[1];
			byte_value[0] = data[5];
			

			int value = DeviceUtils.bytesToInt(byte_value);
			if (key == ObandO2Device.BINDCOMMAND_LOGIN_RESPONSE) {
			   e = new DeviceEvent();
				e.setFlag(8);
				e.setValue(value);
				EventBus.getDefault().post(e);
			}

			if (key == ObandO2Device.BINDCOMMAND_BIND_RESPONSE) {
				e = new DeviceEvent();
				e.setFlag(9);
				e.setValue(value);
				EventBus.getDefault().post(e);
			}
			break;
		case 0x05:

			// Key 7 opens a sport sync, so the totals restart at 0 and key 8 later reports the
			// sums gathered by parseSportData in between.
			if (key == 7) {
				 e = new DeviceEvent();
				e.setFlag(16);
				EventBus.getDefault().post(e);
				totalStep = 0;
				totalCalories = 0;
			}
			if (key == 8) {
				e = new DeviceEvent();
				e.setFlag(17);
				e.setValue(totalStep);// total step
				e.setValue2(totalCalories);// totalcalories
				EventBus.getDefault().post(e);
			}

			// Sleep and sport payloads carry a record count at bytes 7 to 8, which is posted
			// before the records are stored.
			if (key == 3 && data.length >= 9) {// sleep data
				e = new DeviceEvent();
				byte[] item_sleep_byte = new byte[2];
				System.arraycopy(data, 7, item_sleep_byte, 0,
						item_sleep_byte.length);
				int item_sleep_count = ((item_sleep_byte[0] & 0xff) << 8)
						| item_sleep_byte[1] & 0xff;// sleep count
				e.setValue(item_sleep_count);
				e.setFlag(18);
				EventBus.getDefault().post(e);
				parseSleepData(data);
			}

			if (key == 2 && data.length >= 9) {// sport data
				e = new DeviceEvent();
				e.setFlag(19);
				byte[] item_sport_byte = new byte[2];
				System.arraycopy(data, 7, item_sport_byte, 0,
						item_sport_byte.length);
				int item_sport_count = ((item_sport_byte[0] & 0xff) << 8)
						| item_sport_byte[1] & 0xff;
				e.setValue(item_sport_count);
				EventBus.getDefault().post(e);// sport count
				parseSportData(data);
			}

			// Current-step payload: a packed 32-bit timestamp at bytes 5 to 8 and a 32-bit step
			// total at bytes 9 to 12, both big-endian.
			if (key == 12 && data.length >= 13) {// current step data
				byte[] timestamp = new byte[4];
				System.arraycopy(data, 5, timestamp, 0, timestamp.length);

				byte[] total_step = new byte[4];
				System.arraycopy(data, timestamp.length + 5, total_step, 0,
						total_step.length);

				int timestamp_value = ((timestamp[0] & 0xff) << 24)
						| ((timestamp[1] & 0xff) << 16)
						| ((timestamp[2] & 0xff) << 8) | timestamp[3] & 0xff;

				// Bit fields from the low end: seconds 6 bits, minutes 6, hours 5, day 5, month 4,
				// year 6 (counted from 2000); for example, low bits 0x0C5 give ss 5 and mm 3.
				int ss = (timestamp_value) & 0x3f;

				int mm = (timestamp_value >> 6) & 0x3f;
				int HH = (timestamp_value >> 12) & 0x1f;
				int DD = (timestamp_value >> 17) & 0x1f;
				int MM = (timestamp_value >> 22) & 0xf;
				int YY = (timestamp_value >> 26) & 0x3f;

				int total_step_value = ((total_step[0] & 0xff) << 24)
						| ((total_step[1] & 0xff) << 16)
						| ((total_step[2] & 0xff) << 8) | total_step[3] & 0xff;

				Calendar c = Calendar.getInstance();
				c.setTime(new Date());
				int y = c.get(Calendar.YEAR) - 2000;
				int m = (byte) (c.get(Calendar.MONTH) + 1);
				int d = (byte) (c.get(Calendar.DATE));

				DeviceEvent values_steps_event = new DeviceEvent();
				// The step total is set only when the timestamp's date equals today's; otherwise
				// flag 20 is still posted without setting a value.
				if(YY==y&&m==MM&&d==DD){
				values_steps_event.setValue(total_step_value);// total step
				}
				values_steps_event
						.setFlag(20);
				EventBus.getDefault().post(values_steps_event);

			}

			break;

		}
	}

	/**
	 * Stores the sleep items of a sleep data payload.
	 * 
	 * @param data
	 *            payload
	 */
	private void parseSleepData(byte[] data) {
		
		FileLogs.logToFile("sleep:"+StringUtils.bytesToHexString(data));

		byte[] date_byte = new byte[2];
		System.arraycopy(data, 5, date_byte, 0, date_byte.length);// date
		// Packed date: day in bits 0 to 4, month in bits 5 to 8 and year since 2000 in bits 9 to
		// 14.
		int date = ((date_byte[0] & 0xff) << 8) | date_byte[1] & 0xff;
		int day = date & (0x001F);// day
		int month = (date >> 5) & 0x000F;// month
		int year = (date >> 9) & 0x003F;// year

		byte[] item_sleep_byte = new byte[2];
		System.arraycopy(data, 7, item_sleep_byte, 0, item_sleep_byte.length);
		int item_sleep = ((item_sleep_byte[0] & 0xff) << 8)
				| item_sleep_byte[1] & 0xff;// sleep count
		// The record count is capped by the bytes present; each record is 4 bytes from offset 9,
		// so a 25-byte payload holds at most 4 records.
		item_sleep = Math.min(item_sleep, (data.length - 9) / 4);

		ObandDBManager manager = new ObandDBManager(ObandApplication.getContext());
		String userId = SharedPreferenceUtils.getValueByKey(
				ObandApplication.getContext(), "currentuserid");

		int curYear = year + 2000;
		for (int i = 0; i < item_sleep; i++) {
			byte[] sleep_sb = new byte[4];
			System.arraycopy(data, 4 * i + 9, sleep_sb, 0, sleep_sb.length);

			byte[] minusts = new byte[2];
			System.arraycopy(sleep_sb, 0, minusts, 0, minusts.length);
			int minusts_value = ((minusts[0] & 0xff) << 8) | minusts[1] & 0xff;
			byte[] sleep_state = new byte[2];
			System.arraycopy(sleep_sb, 2, sleep_state, 0, sleep_state.length);
			int sleep_state_value = ((sleep_state[0] & 0xff) << 8)
					| sleep_state[1] & 0xff;
			ObandAppLog.w("app_log", "minute:"+minusts_value+"status:"+sleep_state_value);
			FileLogs.logToFile("sleep_item"+curYear+"-"+month+"-"+day+">>"+minusts_value+" status:"+sleep_state_value);
			int newStatusValue = sleep_state_value;

			// device status 1 -> 0, 2 -> 1, 3 -> -1; other values are kept
			if (sleep_state_value == 1) {
				newStatusValue = 0;
			} else if (sleep_state_value == 2) {
				newStatusValue = 1;
			} else if (sleep_state_value == 3) {
				newStatusValue = -1;
			}

			
		
			// Each record's minute offset counts from the payload's base date, so 1440 or more
			// lands on a later day; 3000 gives day 2 and minute 120.
			int howmanyDays = minusts_value/1440;
		  
			// A run is opened only by a record with a status other than -1; records before that
			// are skipped.
			if(newStatusValue!=-1&&lastSleepItem==null){
				if(howmanyDays>0){
					YearMonthDay yearMonthDay = getDateByIndex(curYear, month, day, howmanyDays);
					lastSleepItem = newSleepItem(yearMonthDay.year, yearMonthDay.month, yearMonthDay.day, minusts_value%1440, minusts_value, newStatusValue, userId);
				}else{
					lastSleepItem = newSleepItem(curYear, month, day, minusts_value%1440, minusts_value, newStatusValue, userId);
				}
			}
		
			// From the first day on, a run closes only when the status changes; past the first
			// day, every record closes the open run and opens a new one.
			if(lastSleepItem!=null){
				// An offset of exactly 1440 already belongs to the next day.
				if(minusts_value-1440>=0){
					
					// Gap of a whole day or more since the run's end: the run is closed at 1439
					// and each day in between gets its own run. For example, end 1000 and offset
					// 3000 store day 0 up to 1439 and day 1 from 0 to 1439, then day 2 from 0 to
					// 120.
					if ((minusts_value - lastSleepItem.getEndMinutes())/1440 > 0) {
						
						// The loop start is taken from the end before the loop, and each new day's
						// run starts at minute 0 with the old status.
						for(int index=lastSleepItem.getEndMinutes()/1440+1;index<=howmanyDays;index++){
							lastSleepItem.setEndMinutes(1439);
							manager.addSleepItem(lastSleepItem);
							YearMonthDay yearMonthDay = getDateByIndex(curYear, month, day, index);
							lastSleepItem = newSleepItem(yearMonthDay.year, yearMonthDay.month, yearMonthDay.day, 0, 0, lastSleepItem.getSleepValue(), userId);
						}
						lastSleepItem.setEndMinutes(minusts_value%1440);
						manager.addSleepItem(lastSleepItem);
						// A run with the new status starts here. Its end holds the absolute offset,
						// so the next item's day comparison still works.
						YearMonthDay yearMonthDay = getDateByIndex(curYear, month, day, howmanyDays);
						lastSleepItem = newSleepItem(yearMonthDay.year, yearMonthDay.month, yearMonthDay.day, minusts_value%1440, minusts_value, newStatusValue, userId);
						
					}else{
						// A gap under a day that crosses midnight: end 1400 and offset 1500 store
						// the old run to 1439 and a run on the next day from 0 to 60 with the old
						// status, then open a new run at 60.
						if(minusts_value/1440-lastSleepItem.getEndMinutes()/1440>0){
							
							lastSleepItem.setEndMinutes(1439);
							manager.addSleepItem(lastSleepItem);
							
							YearMonthDay yearMonthDay = getDateByIndex(curYear, month, day, howmanyDays);
							SleepItem qianxi = newSleepItem(yearMonthDay.year, yearMonthDay.month, yearMonthDay.day, 0, minusts_value%1440, lastSleepItem.getSleepValue(), userId);
							manager.addSleepItem(qianxi);
							
							lastSleepItem = newSleepItem(yearMonthDay.year, yearMonthDay.month, yearMonthDay.day, minusts_value%1440, minusts_value, newStatusValue, userId);
							
						}else{
							
							// Same day: the run ends at this record's minute of day before a new
							// run opens at that minute.
							lastSleepItem.setEndMinutes(minusts_value%1440);
						    manager.addSleepItem(lastSleepItem);
						
						    
							YearMonthDay yearMonthDay = getDateByIndex(curYear, month, day, howmanyDays);
							lastSleepItem = newSleepItem(yearMonthDay.year, yearMonthDay.month, yearMonthDay.day, minusts_value%1440, minusts_value, newStatusValue, userId);
						}
					}
				}else{
					// new status or not
					if(newStatusValue!=lastSleepItem.getSleepValue())
					{	
						// The closing end is stored as minute of day, while the new run keeps the
						// absolute offset for later comparisons.
						lastSleepItem.setEndMinutes(minusts_value%1440);
						manager.addSleepItem(lastSleepItem);
						
						YearMonthDay yearMonthDay = getDateByIndex(curYear, month, day, howmanyDays);
						lastSleepItem = newSleepItem(yearMonthDay.year, yearMonthDay.month, yearMonthDay.day, minusts_value%1440, minusts_value, newStatusValue, userId);
					}
				}
			}
		}
	}
	/**
	 * Plain holder for the year, month and day that getDateByIndex returns.
	 */
	class YearMonthDay {
		   int  year;
		   int month;
		   int day;
		   public YearMonthDay(int y,int m,int d) {
			   year = y;
			   month = m;
			   day = d;
		} 
	}
	
	/**
	 * Builds the item date as a "yyyy-MM-dd" string with zero-padded month and day; the start is a
	 * minute of day, while the end is whatever value the caller passes.
	 */
	private SleepItem newSleepItem(int year, int month, int day, int start_min, int end_min, int sleep_state_value, String userid){
		SleepItem sleepItem = new SleepItem();
		sleepItem.setEndMinutes(end_min);

		StringBuilder builder = new StringBuilder();
		builder.append(year);
		builder.append("-");
		// Month 3 becomes "03", while 12 stays "12".
		builder.append(month < 10 ? "0" + month : month);
		builder.append("-");
		builder.append(day < 10 ? "0" + day : day);
		sleepItem.setItemDate(StringUtils.stringToDate(
				builder.toString(), "yyyy-MM-dd"));
		sleepItem.setSleepValue(sleep_state_value);
		sleepItem.setStartMinutes(start_min);
		sleepItem.setUserId(userid);
		return sleepItem;
	}
	
	/**
	 * The calorie amount is stored as text; 1250 calories passed as 1250 / 1000.0 becomes "1.25".
	 */
	private SportItem newSportItem(double calCount, int hour, int year, int month, int day, int stepCount, String userId){
		SportItem	sportItem = new SportItem();
       sportItem.setCalorie(calCount+"");
		sportItem.setHour(hour);
		StringBuilder builder = new StringBuilder();
		builder.append(year);
		builder.append("-");
		builder.append(month <10?"0"+month:month);
		builder.append("-");
		builder.append(day < 10 ? "0"+day:day);
		sportItem.setItemDate(StringUtils.stringToDate(
				builder.toString(), "yyyy-MM-dd"));
		sportItem.setStepCount(stepCount);
		sportItem.setUserId(userId);
		
		return sportItem;
	}
		
	
	/**
	 * Adds index days to a date and handles at most one month boundary: the day becomes d + index
	 * minus the month's length, with no further check.
	 */
	private YearMonthDay getDateByIndex(int year, int month, int day, int index){
	   int y  = year;
	   int m  = month;
	   int d = day;
		// Month 1, day 30, index 3 gives 33 > 31, so month 2, day 2; month 12, day 31, index 1
		// gives month 1, day 1 and year + 1.
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			if(d+index>31){
				//return to next month 
				if(month+1>12){
					m = 1;
					y = y+1;
					d = d+ index - 31;
				}else{
					m = month + 1;
					d = d+ index - 31;
				}
			}else{
				d = d + index;
			}
			break;
		case 4:	
		case 6:
		case 9:
		case 11:
			if(d+index>30){
				//return to next month 
				if(month+1>12){
					m = 1;
					y = y+1;
					d = d+ index - 30;
				}else{
					m = month + 1;
					d = d+ index - 30;
				}
			}else{
				d = d + index;
			}
			break;
		case 2:
			// Gregorian leap rule on the full year, so the caller must pass the year with 2000
			// already added.
			if( (y%4==0 && y%100!=0) || (y%400==0))
			{
				if(d+index>29){
					//return to next month 
					if(month+1>12){
						m = 1;
						y = y+1;
						d = d+ index - 29;
					}else{
						m = month + 1;
						d = d+ index - 29;
					}
				}else{
					d = d + index;
				}
			}else{
				if(d+index>28){
					//return to next month 
					if(month+1>12){
						m = 1;
						y = y+1;
						d = d+ index - 28;
					}else{
						m = month + 1;
						d = d+ index - 28;
					}
				}else{
					d = d + index;
				}
			}
			break;

		// Month values outside 1 to 12, possible from the 4-bit field, return the date unchanged
		// and ignore the index.
		default:
			break;
		}
		YearMonthDay yearMonthDay = new YearMonthDay(y, m, d);
      return yearMonthDay;		
	}
	
	
	/**
	 * Same date and count header as sleep payloads, but each record is 8 bytes long.
	 */
	private void parseSportData(byte[] data) {
		byte[] date_byte = new byte[2];
		System.arraycopy(data, 5, date_byte, 0, date_byte.length);// date
		int date = ((date_byte[0] & 0xff) << 8) | date_byte[1] & 0xff;
		int day = date & (0x001F);// day
		int month = (date >> 5) & 0x000F;// month
		int year = (date >> 9) & 0x003F;// year

		byte[] item_stp_byte = new byte[2];
		System.arraycopy(data, 7, item_stp_byte, 0, item_stp_byte.length);
		int item_stp = ((item_stp_byte[0] & 0xff) << 8) | item_stp_byte[1]
				& 0xff;// step count item
		// The count is capped by the bytes present: a 41-byte payload holds at most 4 records.
		item_stp = Math.min(item_stp, (data.length - 9) / 8);
		ObandDBManager manager = new ObandDBManager(
				ObandApplication.getContext());
		String userId = SharedPreferenceUtils.getValueByKey(
				ObandApplication.getContext(), "currentuserid");
		int curYear = year + 2000;
		
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < item_stp; i++) {
			byte[] stp_sb = new byte[8];
			System.arraycopy(data, 8 * i + 9, stp_sb, 0, stp_sb.length);
			// Record fields from the low end of the big-endian 64-bit value: distance 16 bits,
			// calories 19 bits from bit 16, 4 bits from bit 35, steps 12 bits from bit 39, and an
			// 11-bit time slot from bit 53.
			long stp_sb_long = ((long) (stp_sb[0] & 0xff) << 56) | (((long) stp_sb[1] & 0xff) << 48) | (((long) stp_sb[2] & 0xff) << 40) |
					(((long) stp_sb[3] & 0xff) << 32) | (((long) stp_sb[4] & 0xff) << 24) | ((long) (stp_sb[5] & 0xff) << 16) |
					(((long) stp_sb[6] & 0xff) << 8) | (stp_sb[7] & 0xff);
			
			int distance = (int) (stp_sb_long & 0xFFFF);
			int calories = (int) ((stp_sb_long >> 16) & 0x7FFFF);
			int activity = (int) ((stp_sb_long >> 35) & 0xF);
			int step = (int) ((stp_sb_long >> 39) & 0xFFF);
			int packedTime = (int) ((stp_sb_long >> 53) & 0x7FF);
			
			// The time slot counts 15-minute periods from the base date: slot 100 gives day 1 and
			// slot 4 of that day, which is 60 minutes, so hour 1.
			int hour = (packedTime % 96) * 15 / 60;// sport hour
			
			// These sums feed the key 8 event, so they include every sport payload parsed since
			// the last key 7.
			totalStep = totalStep + step;
			totalCalories = totalCalories + calories;
			
			ObandAppLog.w("app_log", "calory:"+calories+" offset:"+packedTime+" distance "+distance);
			
			// One stored item per record, dated by the day offset and keyed by hour; calories are
			// divided by 1000 for storage.
			int howmanyDays = packedTime/96;
			YearMonthDay yearMonthDay = getDateByIndex(curYear, month, day, howmanyDays);
			SportItem sportItem = newSportItem(calories/1000.0, hour, yearMonthDay.year, yearMonthDay.month, yearMonthDay.day, step, userId);
			
			manager.addStepItem(sportItem);
		}
	}

}
