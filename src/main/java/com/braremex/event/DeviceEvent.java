/*
 * Integer codes naming the kinds of device event, used alongside the Event base class. Codes run
 * from 1 to 24 without gaps, each used once in this class. The same small numbers also appear in
 * UpdateUiEvent, so a code only means something together with its event class.
 */
package com.braremex.event;

public class DeviceEvent extends Event {
	public static final int OPEN_BLUE_EVENT	 			= 1;	//打开蓝牙事件
	public static final int DISCONNECTED	 			= 2;	//断开连接
	public static final int CLOSE_BLUE_EVENT 			= 3;	//关闭蓝牙事件
	/**
	 * The codes from here on have no comment; their meaning rests on the code that sends and
	 * handles them.
	 */
	public static final int CAN_WRITE_NEXT				= 4;
	public static final int WRITE_E3_START				= 5;
	public static final int CLEAR_ALL_DEVICE_DATA		= 6; 
	public static final int SEND_ACK_PACKET				= 7;
	public static final int LOGIN						= 8;
	public static final int BIND						= 9;
	public static final int SET_TIME					= 10;
	public static final int SET_ALARM					= 11;
	public static final int IN_CALL						= 12;
	public static final int SPORT_TARGET				= 13;
	public static final int WRITE_PROFILE				= 14;
	public static final int REQUEST_SYNC				= 15;
	public static final int START_SYNC					= 16;
	public static final int SYNC_END					= 17;
	public static final int SLEEP_RESPONSE				= 18;
	public static final int SPORT_RESPONSE				= 19;
	public static final int REQUEST_TOTAL_STEP			= 20;
	public static final int WRITE_REMIND_TO_WALK		= 21;
	public static final int WRITE_SLEEP_SETTING			= 22;
	public static final int OTA							= 23;
	public static final int OTA_BLUETOOTH_ERROR			= 24;
}
