/*
 * Integer codes for user-interface update events; they reuse numbers that DeviceEvent also uses,
 * so the event class tells them apart.
 */
package com.braremex.event;

public class UpdateUiEvent extends Event{
	public static final int SYNC_DATA_THEN_UPDATE 		= 1;	//当前设备和连接设备匹配，更新界面
	public static final int WX_REGISTER_SUCCESS			= 2;	//微信注册成功
	public static final int REDRAWGraph					= 3;	//与本地数据库同步完毕，绘制本地图形
	public static final int SYNC_FINISHED				= 4;	//数据同步完成
	public static final int UPDATE_USER_INFO_FINISHED	= 5;	//用户信息更新完成
	public static final int SHOW_NAVIGATION 			= 6;	//显示底部导航
	public static final int HIDE_NAVIGATION 			= 7;	//隐藏底部导航
	public static final int KILOMETER_MILES 			= 8;
	/**
	 * The codes jump from 8 to 12; 9 to 11 are not defined here.
	 */
	public static final int CLOSE_MAINACTIVITY			= 12;
}
