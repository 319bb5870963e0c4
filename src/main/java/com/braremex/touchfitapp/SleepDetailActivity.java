/*
 * Shows one day's sleep as an animated bar chart with deep and light sleep totals, and lets the
 * user swipe between days. Two look-alike child views in a ViewSwitcher take turns, so each swipe
 * slides one out and the other in, and only the view currently shown gets new data. onResume reads
 * the sleep window setting, then getCurrentSleepItems loads the previous and current day from the
 * local database, computes the totals and fills the shown view. If the database has no rows, a
 * server request is sent and its callback stores the rows before redrawing. currentDate, lastDate,
 * nextDate, sleepItems and the two totals are shared by every path, so each refresh must recompute
 * them in that order.
 */
package com.braremex.touchfitapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.braremex.base.BaseActivity;
import com.braremex.base.BaseView;
import com.braremex.base.IBaseView;
import com.braremex.bean.RspSleepDetailEntity;
import com.braremex.bean.SleepItem;
import com.braremex.bean.SleepSetting;
import com.braremex.biz.session.BizSleepDataSession;
import com.braremex.bizcallback.mbm.BizSleepCallBack;
import com.braremex.context.ObandAppLog;
import com.braremex.utils.BaseToast;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;
import com.braremex.widget.SleepBarChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SleepDetailActivity extends BaseActivity implements IBaseView.InitUI,
		BaseView.CustomGestureLitsener, View.OnClickListener, BizSleepCallBack {
	public static final String TAG = "SleepDetailActivity";
	public static final int FIRSTSLEEPDETAIL = 0;
	public static final int SECONDSLEEPDETAIL = 1;
	/**
	 * Captured once, when the activity is created. It is the fallback when no date is passed in,
	 * and flingLeft uses it to decide when forward paging stops.
	 */
	private Date initNow = new Date();
	private Date currentDate, lastDate, nextDate;// 当前，上一页，下一页。
	private List<SleepItem> currentSleepItems, lastSleepItems, nextSleepItems;
	/**
	 * Holds the merged rows of the previous and current date that the charts draw. It is cleared
	 * and refilled on every refresh and is never null.
	 */
	private List<SleepItem> sleepItems = new ArrayList<SleepItem>();
	private List<String> scaleList = new ArrayList<String>();
	private ViewSwitcher mViewSwitcher;
	private View sleepFirstView, sleepSecondView;
	private Button sleepBtn;
	private BluetoothAdapter mBluetoothAdapter;
	private BizSleepDataSession sleepDataSession;// 获取数据
	private SleepSetting sleepSetting;
	private SleepBarChartView sleepFirstViewBar, sleepSecondViewBar;
    //当前柱状图状态
	private TextView sleepFirstLightHoursTxt, sleepFirstDelphHoursTxt,
			sleepFirstStartTimeTxt, sleepFirstEndTimeTxt,
			sleepFirstRemarkTxt;
	private TextView sleepSecondLightHoursTxt, sleepSecondDelphHoursTxt,
			sleepSecondStartTimeTxt, sleepSecondEndTimeTxt,
			sleepSecondRemarkTxt;
	/**
	 * Minutes after midnight, as the /60 and %60 formatting in onResume shows.
	 */
	private int startTime, endTime;// 开始,结束时间
	private String startTimeString, endTimeString;// 开始，结束时间显示串
	private float lightHours = 0, dephaHours = 0;// 浅睡，深睡时间
	/**
	 * Animation counters, one per chart. The set*BarData methods reset them to 0, and handler
	 * ticks raise them.
	 */
	private int firstProgressPercent = 0;// 当前进度
	private int secondProgressPercent = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
		setTitleText(R.string.main_sleeptxt);
		setTitleTypeFace();
		setTitleBgColor(getResources().getColor(R.color.mainsleepbararccolor));
		// Dates are not restored from savedInstanceState, so recreating the activity returns to
		// the date in the intent, or to initNow.
		currentDate = (Date) getIntent().getSerializableExtra("currentdate");
		if (currentDate == null) {
			currentDate = initNow;
		}
		initScaleList();
		showContentView(R.layout.sleepdetail_layout, this);// 添加布局文件
		enableSliding(true);// 开启手势
		showRight(0);
		setRightClickListener(this);
		setBaseViewCustomeGestureListener(this);
	}

	/**
	 * 计算深睡，浅睡时间
	 */
	public void calculateLightAndDelphHours() {
		// Both totals are reset first because the lines below accumulate with +=.
		dephaHours = 0;
		lightHours = 0;
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		// Sleep for a day spans two calendar dates, so totals add the previous date's records from
		// minute 720 to 1440 (noon to midnight) to the whole of the current date. One calendar
		// day back is the previous date, also across a daylight-saving change.
		cal.add(Calendar.DATE, -1);
		Date yesterday = cal.getTime();
		// The third argument picks the sleep kind: 0 feeds dephaHours and 1 feeds lightHours. The
		// five-argument form limits the previous date to the given minute range.
		dephaHours = mDBManager.getDeepSleepsInCurrentDate(currentDate,
				mUserId, 0);
		dephaHours += mDBManager.getDeepSleepsInCurrentDate(yesterday, mUserId,
				0, 12 * 60, 24 * 60);
		lightHours = mDBManager.getDeepSleepsInCurrentDate(currentDate, mUserId,
				1);
		lightHours += mDBManager.getDeepSleepsInCurrentDate(yesterday, mUserId,
				1, 12 * 60, 24 * 60);
		// The database sums come back in minutes and are turned into hours for the "%.1f" labels.
		// For example, 450 becomes 7.5.
		lightHours /= 60.0;
		dephaHours /= 60.0;
	};

	/**
	 * 初始化第一个柱状图
	 */
	public void initFirstBar() {
		sleepFirstViewBar.setScaleYOffset(30);// 设置左右空白
		sleepFirstViewBar.setAxisColor(getResources().getColor(
				R.color.sleepaxiscolor));// 轴颜色
		sleepFirstViewBar.setScaleColor(getResources().getColor(
				R.color.sportdetailtxtcolor));// 刻度颜色
		sleepFirstViewBar.setLightSleepColor(getResources().getColor(
				R.color.qianshuimian));// 浅睡眠颜色
		sleepFirstViewBar.setDepthSleepColor(getResources().getColor(
				R.color.shenshuimian));// 深睡眠颜色
		sleepFirstViewBar.setScaleSize(8);// 设置文字大小
		sleepFirstViewBar.setYOffset(80);
		sleepFirstViewBar.setLineColor(getResources().getColor(R.color.black));// 设置线颜色
	}

	/**
	 * 设置第一个柱状图数据
	 */
	public void setFirstBarData() {
		// Rebuilt on every call. initScaleList clears the list first, so repeated calls do not
		// stack duplicate labels.
		initScaleList();// 初始化
		firstProgressPercent = 0;// 先为零
		sleepFirstStartTimeTxt.setText(startTimeString);
		sleepFirstEndTimeTxt.setText(endTimeString);
		sleepFirstLightHoursTxt.setText(String.format("%.1f", lightHours));
		sleepFirstDelphHoursTxt.setText(String.format("%.1f", dephaHours));
		sleepFirstViewBar.setScaleList(scaleList);
		sleepFirstViewBar.setBarList(sleepItems);
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		// lastDate must already be set by getLastAndNextDate, or formatting it here fails.
		sleepFirstViewBar.setCurrentDate(dateFormater.format(currentDate));
		sleepFirstViewBar.setLastDate(dateFormater.format(lastDate));
		sleepFirstViewBar.setStartTime(startTime);
		sleepFirstViewBar.setEndTime(endTime);
		// Starts the grow animation. Message 0 matches FIRSTSLEEPDETAIL in the handler, which
		// keeps rescheduling itself until the chart reports 100.
		handler.sendEmptyMessageDelayed(0, 50);
	}

	/**
	 * 初始化第二个柱状图
	 */
	public void initSecondBar() {// 初始化界面
		sleepSecondViewBar.setScaleYOffset(30);
		sleepSecondViewBar.setAxisColor(getResources().getColor(
				R.color.sleepaxiscolor));// 轴颜色
		sleepSecondViewBar.setScaleColor(getResources().getColor(
				R.color.sportdetailtxtcolor));// 刻度颜色
		sleepSecondViewBar.setLightSleepColor(getResources().getColor(
				R.color.qianshuimian));// 浅睡颜色
		sleepSecondViewBar.setDepthSleepColor(getResources().getColor(
				R.color.shenshuimian));// 深睡颜色
		sleepSecondViewBar.setScaleSize(8);
		sleepSecondViewBar.setYOffset(80);
		sleepSecondViewBar.setLineColor(getResources().getColor(R.color.black));// 设置线颜色
	}

	/**
	 * 设置第二个柱状图数据
	 */
	public void setSecondBarData() {
		// Mirrors setFirstBarData for the second view. Message 1 drives this chart's animation.
		initScaleList();
		secondProgressPercent = 0;
		sleepSecondStartTimeTxt.setText(startTimeString);
		sleepSecondEndTimeTxt.setText(endTimeString);
		sleepSecondLightHoursTxt.setText(String.format("%.1f", lightHours));
		sleepSecondDelphHoursTxt.setText(String.format("%.1f", dephaHours));
		sleepSecondViewBar.setScaleList(scaleList);
		sleepSecondViewBar.setBarList(sleepItems);
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
		sleepSecondViewBar.setCurrentDate(dateFormater.format(currentDate));
		sleepSecondViewBar.setLastDate(dateFormater.format(lastDate));
		sleepSecondViewBar.setStartTime(startTime);
		sleepSecondViewBar.setEndTime(endTime);
		handler.sendEmptyMessageDelayed(1, 50);
	}

	/**
	 * 添加刻度数据
	 */
	public void initScaleList() {
		// scaleList is created with the field, so the null check never skips. Clearing it keeps
		// the labels from being added twice, since this runs in onCreate and again on each data
		// refresh.
		if (scaleList != null) {
			scaleList.clear();
		}
		String[] items = getResources().getStringArray(R.array.sleep_scales);
		scaleList.addAll(Arrays.asList(items));
	}

	/**
	 * 获取上一页和下一页的时间
	 */
	public void getLastAndNextDate() {
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		// Both neighbours come from currentDate formatted through StringUtils.dateFormater2, so
		// they follow that format and not the time of day held in currentDate.
		lastDate = StringUtils.getSpecifiedDayBefore(StringUtils.dateFormater2
				.format(currentDate));
		nextDate = StringUtils.getSpecifiedDayAfter(StringUtils.dateFormater2
				.format(currentDate));
	}

	/**
	 * 获取某天睡眠数据
	 */
	public void getCurrentSleepItems() {
		// Must run first: the database queries and the server request below both use lastDate,
		// which is recomputed from the new currentDate after every swipe.
		getLastAndNextDate();
		if (sleepItems != null) {
			sleepItems.clear();
		}
		// Each query covers a whole date, minutes 0 to 24*60. The previous date goes in first, so
		// the chart draws the two days in time order.
		currentSleepItems = mDBManager.getSleepItems(currentDate, 0, 24 * 60,
				mUserId);
		lastSleepItems = mDBManager.getSleepItems(lastDate, 0, 24 * 60, mUserId);
		if (lastSleepItems != null && lastSleepItems.size() > 0) {
			sleepItems.addAll(lastSleepItems);
		}
		if (currentSleepItems != null && currentSleepItems.size() > 0) {
			sleepItems.addAll(currentSleepItems);
		}
		// The totals are computed before the empty check. When the server path is taken they are
		// computed again in the callback, once the rows are stored.
		calculateLightAndDelphHours();// 计算睡眠时间
		if (sleepItems != null && sleepItems.size() > 0) {
			// Only the child now shown is filled; the hidden one keeps its old contents until a
			// swipe shows it.
			if (mViewSwitcher.getCurrentView() == sleepFirstView) {
				setFirstBarData();
			} else {
				setSecondBarData();
			}
		} else {// 数据库没有数据请求服务器
			getSleepInfoForMobile();
		}
	}

	/**
	 * 添加进度对话框，发送请求。并且设置回调为本类
	 * 
	 * 获取服务器睡眠数据
	 */
	public void getSleepInfoForMobile() {
		// The dialog is dismissed in the callback or when a swipe cancels the request.
		showLoadingDialog();// 显示加载对话框
		if (sleepDataSession == null)
			sleepDataSession = new BizSleepDataSession(mContext);
		// The request covers lastDate through currentDate, the same two dates the database path
		// reads. Results arrive in callBizGetSleepInfoCallBack.
		sleepDataSession.getSleepInfo(SharedPreferenceUtils.getValueByKey(
				mContext, "currentaccount"), lastDate,
				currentDate, this);
	}

	@Override
	public void initUi() {
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.sleepdetail_switcher);
		sleepBtn = (Button) findViewById(R.id.sleepdetail_btn);
		// Both pages are inflated once and reused for every day. Later code picks the page to fill
		// by comparing getCurrentView() with these references.
		sleepFirstView = LayoutInflater.from(mContext).inflate(
				R.layout.sleepfirst_view, null);
		sleepSecondView = LayoutInflater.from(mContext).inflate(
				R.layout.sleepsecond_view, null);
		sleepFirstViewBar = (SleepBarChartView) sleepFirstView
				.findViewById(R.id.sleepfirstbar);
		sleepSecondViewBar = (SleepBarChartView) sleepSecondView
				.findViewById(R.id.sleepsecondbar);
		sleepFirstLightHoursTxt = (TextView) sleepFirstView
				.findViewById(R.id.sleepfirstlighthourstxt);
		sleepFirstDelphHoursTxt = (TextView) sleepFirstView
				.findViewById(R.id.sleepfirstdelphhourstxt);
		sleepFirstStartTimeTxt = (TextView) sleepFirstView
				.findViewById(R.id.sleepfirststarttimetxt);
		sleepFirstEndTimeTxt = (TextView) sleepFirstView
				.findViewById(R.id.sleepfirstendtimetxt);
		sleepFirstRemarkTxt = (TextView) sleepFirstView
				.findViewById(R.id.sleepfirstremarktxt);
		sleepSecondLightHoursTxt = (TextView) sleepSecondView
				.findViewById(R.id.sleepsecondlighthourstxt);
		sleepSecondDelphHoursTxt = (TextView) sleepSecondView
				.findViewById(R.id.sleepseconddelphhourstxt);
		sleepSecondStartTimeTxt = (TextView) sleepSecondView
				.findViewById(R.id.sleepsecondstarttimetxt);
		sleepSecondEndTimeTxt = (TextView) sleepSecondView
				.findViewById(R.id.sleepsecondendtimetxt);
		sleepSecondRemarkTxt = (TextView) sleepSecondView
				.findViewById(R.id.sleepsecondremarktxt);
		mViewSwitcher.addView(sleepFirstView);
		mViewSwitcher.addView(sleepSecondView);
		// FIRSTSLEEPDETAIL and SECONDSLEEPDETAIL serve both as switcher child indexes and as
		// handler message codes.
		mViewSwitcher.setDisplayedChild(FIRSTSLEEPDETAIL);// 默认先显示第一个视图
		sleepBtn.setOnClickListener(this);
		initFirstBar();// 初始化界面
		initSecondBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The setting is read for the current moment, not for the day on display. If none exists,
		// the previous start and end values and strings stay unchanged.
		sleepSetting = mDBManager.getSleepSetting(new Date(), mUserId);
		if (sleepSetting != null) {
			startTime = sleepSetting.getStartTime();
			endTime = sleepSetting.getEndTime();// 设置睡眠时间
			// Formats minutes as hours:minutes, padding only the minutes. For example, 1350 gives
			// "22:30" and 425 gives "7:05".
			startTimeString = new StringBuilder(String.valueOf(startTime / 60))
					.append(":")
					.append(startTime % 60 < 10 ? "0" + startTime % 60
							: startTime % 60).toString();
			endTimeString = new StringBuilder(String.valueOf(endTime / 60))
					.append(":")
					.append(endTime % 60 < 10 ? "0" + endTime % 60
							: endTime % 60).toString();
		}
		// This runs on every resume, including the return from the settings or sync screens, so
		// new data is picked up. It relies on initUi having assigned mViewSwitcher and the chart
		// views.
		getCurrentSleepItems();// 根据当前时间获取睡眠数据
	}

	@Override
	public void flingRight() {
		mViewSwitcher.setInAnimation(this, R.anim.slide_in_left);
		mViewSwitcher.setOutAnimation(this, R.anim.slide_out_right);
		// lastDate still belongs to the old day, so the page moves back one day.
		// getCurrentSleepItems below then recomputes the neighbours from it.
		currentDate = lastDate;// 跳转向左视图，第一个为上个时间坐标
		dismissLoadingDialog();
		// Cancelling here stops a late response for the old date from drawing over the new one.
		ObandApplication.getmRequestQueue().cancelAll(this);// 停止网络请求
		if (mViewSwitcher.getCurrentView() == sleepFirstView) {
			mViewSwitcher.setDisplayedChild(SECONDSLEEPDETAIL);
			// The incoming page is cleared and its labels are set from the old totals until
			// getCurrentSleepItems replaces them.
			sleepSecondViewBar.clear();
			sleepSecondStartTimeTxt.setText(startTimeString);
			sleepSecondEndTimeTxt.setText(endTimeString);
			sleepSecondLightHoursTxt.setText(String.format("%.1f", lightHours));
			sleepSecondDelphHoursTxt.setText(String.format("%.1f", dephaHours));
		} else {
			mViewSwitcher.setDisplayedChild(FIRSTSLEEPDETAIL);
			sleepFirstViewBar.clear();
			sleepFirstStartTimeTxt.setText(startTimeString);
			sleepFirstEndTimeTxt.setText(endTimeString);
			sleepFirstLightHoursTxt.setText(String.format("%.1f", lightHours));
			sleepFirstDelphHoursTxt.setText(String.format("%.1f", dephaHours));
		}
		getCurrentSleepItems();
	}

	@Override
	public void flingLeft() {
		// Forward paging is refused when the day before the shown date formats the same as initNow
		// under dateFormater2. In that case only a log line is written and nothing changes.
		if (StringUtils.dateFormater2.format(lastDate).equals(
				StringUtils.dateFormater2.format((initNow)))) {
			ObandAppLog.v(TAG, "current is before====");
		} else {
			// Same steps as flingRight, with the opposite slide direction and nextDate as the
			// target.
			currentDate = nextDate;
			dismissLoadingDialog();
			ObandApplication.getmRequestQueue().cancelAll(this);// 停止网络请求
			mViewSwitcher.setInAnimation(this, R.anim.slide_in_right);
			mViewSwitcher.setOutAnimation(this, R.anim.slide_out_left);
			if (mViewSwitcher.getCurrentView() == sleepFirstView) {
				mViewSwitcher.setDisplayedChild(SECONDSLEEPDETAIL);
				sleepSecondViewBar.clear();
				sleepSecondStartTimeTxt.setText(startTimeString);
				sleepSecondEndTimeTxt.setText(endTimeString);
				sleepSecondLightHoursTxt.setText(String.format("%.1f",
						lightHours));
				sleepSecondDelphHoursTxt.setText(String.format("%.1f",
						dephaHours));
			} else {
				mViewSwitcher.setDisplayedChild(FIRSTSLEEPDETAIL);
				sleepFirstViewBar.clear();
				sleepFirstStartTimeTxt.setText(startTimeString);
				sleepFirstEndTimeTxt.setText(endTimeString);
				sleepFirstLightHoursTxt
						.setText(String.format("%.1f", lightHours));
				sleepFirstDelphHoursTxt
						.setText(String.format("%.1f", dephaHours));
			}
			getCurrentSleepItems();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleRightsleep:// 点击睡眠标准设置
			Intent toSleepTimeSet = new Intent(this,
					SleepTimeSettingActivity.class);
			startActivity(toSleepTimeSet);
			break;
		case R.id.sleepdetail_btn:
			// The sync screen opens only when the device has a Bluetooth adapter and it is
			// enabled. getAdapter returns null on hardware without Bluetooth, which leads to the
			// toast.
			final BluetoothManager bluetoothManager = (BluetoothManager) this
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				BaseToast.showBottomLongToast(getResources().getString(
						R.string.startbluetoothtxt));
			} else {
				Intent toAsyData = new Intent(this, DeviceSyncActivity.class);
				startActivity(toAsyData);
			}
	
			break;
		default:
			break;
		}
	}

	@Override
	public void callBizGetSleepInfoCallBack(RspSleepDetailEntity r) {// 从服务器获取睡眠数据回调，处理初始化
		dismissLoadingDialog();
		// When responseFiter returns true, nothing is stored: the totals are recomputed from the
		// database and the shown page is filled from whatever sleepItems already holds.
		if (responseFiter(r)) {
			calculateLightAndDelphHours();// 计算睡眠时间
			if (mViewSwitcher.getCurrentView() == sleepFirstView) {
				setFirstBarData();
			} else {
				setSecondBarData();
			}
		} else {
			// An empty or null result leaves sleepItems as getCurrentSleepItems cleared it, so the
			// chart is drawn empty.
			if (r.getResult() != null && r.getResult().size() > 0) {// 成功获取数据
				if (sleepItems != null) {
					sleepItems.clear();
				}
				sleepItems.addAll(r.getResult());
				SleepItem item;
				for (int i = 0; i < sleepItems.size(); i++) {
					item = sleepItems.get(i);
					// Rows must be stored before the recalculation below, because
					// calculateLightAndDelphHours reads only from the database.
					mDBManager.addSleepItemFromServer(item);// 存储数据库
				}
			}
			calculateLightAndDelphHours();// 计算睡眠时间
			if (mViewSwitcher.getCurrentView() == sleepFirstView) {
				setFirstBarData();
			} else {
				setSecondBarData();
			}
		}
	}

	/**
	 * Each tick adds 10 to the counter and posts the next tick 50 ms later. Starting from 0, it
	 * takes about ten ticks (about half a second) if the chart stores the value as given.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIRSTSLEEPDETAIL:
				firstProgressPercent += 10;
				sleepFirstViewBar.setProgressPercent(firstProgressPercent);
				// The stop test reads the value back from the chart rather than the local counter,
				// so the chart's own handling of the value decides when the loop ends.
				if (sleepFirstViewBar.getProgressPercent() < 100) {
					handler.sendEmptyMessageDelayed(0, 50);
				}
				break;
			case SECONDSLEEPDETAIL:
				secondProgressPercent += 10;
				sleepSecondViewBar.setProgressPercent(secondProgressPercent);
				if (sleepSecondViewBar.getProgressPercent() < 100) {
					handler.sendEmptyMessageDelayed(1, 50);
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests registered under this activity are cancelled, so no server callback
		// reaches a destroyed screen.
		ObandApplication.getmRequestQueue().cancelAll(this);
	}

}
