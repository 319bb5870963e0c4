/*
 * Shows one day's step records as an animated bar chart with step and distance totals, and lets
 * the user swipe between days. Two inflated pages sit in a ViewSwitcher and take turns: a swipe
 * moves currentDate by one day, flips to the other page, zeroes that page and then calls
 * getCurrentStepItems. That method reads the day's items from the local database, or else requests
 * them from the server, whose callback stores them and fills the visible page. Both paths end in
 * setFirstBarData or setSecondBarData, which compute totals and start the Handler animation.
 * Forward swipes stop at the day the activity was created.
 */
package com.braremex.touchfitapp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.braremex.base.BaseActivity;
import com.braremex.base.BaseView;
import com.braremex.base.IBaseView;
import com.braremex.bean.DataStatistical;
import com.braremex.bean.ResultEntity;
import com.braremex.bean.RspSportsDetailEntity;
import com.braremex.bean.SportItem;
import com.braremex.biz.session.BizSportsDataSession;
import com.braremex.bizcallback.mbm.BizSportsCallBack;
import com.braremex.context.ObandAppLog;
import com.braremex.event.DeviceEvent;
import com.braremex.utils.BasePhone;
import com.braremex.utils.BaseToast;
import com.braremex.utils.ObandTools;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;
import com.braremex.widget.SportBarChartView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SportDetailActivity extends BaseActivity implements IBaseView.InitUI,
		BaseView.CustomGestureLitsener, View.OnClickListener, BizSportsCallBack {
	public static final String TAG = "SportDetailActivity";
	/**
	 * These two values serve both as ViewSwitcher child indexes (matching the order pages are
	 * added in initUi) and as Handler message codes for each page's animation.
	 */
	public static final int FIRSTSPORTDETAIL = 0;
	public static final int SECONDSPORTDETAIL = 1;
	private ViewSwitcher mViewSwitcher;
	private View sportFirstView, sportSecondView;
	/**
	 * currentDate is the day shown; initNow, taken at construction, is both the default day and
	 * the forward limit checked in flingLeft; lastDate and nextDate are refreshed by
	 * getLastAndNextDate on every reload.
	 */
	private Date currentDate, initNow = new Date(), lastDate, nextDate;
	private TextView sportDetailDateTxt;
	/**
	 * The reference is replaced, not refilled, by getCurrentStepItems and the server callback, so
	 * the list a chart holds may differ from this one.
	 */
	private List<SportItem> stepItems = new ArrayList<SportItem>();
	private List<String> scaleYList = new ArrayList<String>();
	private List<String> scaleXList = new ArrayList<String>();
	private SportBarChartView sportFirstViewBar, sportSecondViewBar;
	private int totalStep = 0;
	private float totalDistance = 0;
	private TextView sportFirstTotalSportTxt, sportFirstTotalDistanceTxt,
			sportFirstRemarkTxt, sportSecondTotalSportTxt,
			sportSecondTotalDistanceTxt, sportSecondRemarkTxt,
			sportTvDistance, sportsecond_tv_distance;
	/**
	 * Taken from the first item of the list, not from a scan of all items, and used as the top of
	 * the Y scale.
	 */
	private int maxStepCount = 0;
	private Button sportBtn;
	private BluetoothAdapter mBluetoothAdapter;
	private BizSportsDataSession sportDataSession;
	/**
	 * Each counter is reset to 0 when its page's data is set, then raised by the Handler.
	 */
	private int firstProgressPercent = 0;
	private int secondProgressPercent = 0;
	/**
	 * Each message adds 10 to its page's counter and posts itself again after 50 ms until the
	 * chart reports 100 or more, so a full run from 0 takes ten messages, about half a second.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIRSTSPORTDETAIL:
				firstProgressPercent += 10;
				sportFirstViewBar.setProgressPercent(firstProgressPercent);
				if (sportFirstViewBar.getProgressPercent() < 100) {
					handler.sendEmptyMessageDelayed(FIRSTSPORTDETAIL, 50);
				}
				break;
			case SECONDSPORTDETAIL:
				secondProgressPercent += 10;
				sportSecondViewBar.setProgressPercent(secondProgressPercent);
				if (sportSecondViewBar.getProgressPercent() < 100) {
					handler.sendEmptyMessageDelayed(SECONDSPORTDETAIL, 50);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
		setTitleText(R.string.main_sporttxt);
		setTitleTypeFace();
		setTitleBgColor(getResources().getColor(R.color.mainsportbararccolor));
		// The caller may pass the day to show as the "currentdate" extra; without it the creation
		// time is used.
		currentDate = (Date) getIntent().getSerializableExtra("currentdate");
		if (currentDate == null) {
			currentDate = initNow;
		}
		// The activity is passed as the InitUI callback for this layout; the user record and X
		// labels are loaded after it.
		showContentView(R.layout.sportdetail_layout, this);
		enableSliding(true);
		setBaseViewCustomeGestureListener(this);
		getScaleXList();
		// The user record must be loaded before any totals are computed, since the distance needs
		// its step length; onResume runs after onCreate, so it is in place for the first load.
		mDbUser = mDBManager.getUserById(mUserId);
		// Registration pairs with the unregister in onDestroy and lets onEvent receive DeviceEvent
		// posts.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The day is reloaded on every resume, so returning from DeviceSyncActivity shows freshly
		// synced data.
		getCurrentStepItems();

	}

	public void setSportDetailDateTxt() {
		// The label may not exist yet when this is called, hence the null check.
		if (sportDetailDateTxt != null) {
			sportDetailDateTxt.setText(StringUtils.dateToString(currentDate,
					"dd/MM/yyyy"));
		}
	}

	@Override
	public void initUi() {
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.sportdetail_switcher);
		sportDetailDateTxt = (TextView) findViewById(R.id.sportdetail_datetxt);
		sportBtn = (Button) findViewById(R.id.sportdetail_btn);

		// Both pages are inflated with no parent and attached to the switcher below.
		sportFirstView = LayoutInflater.from(mContext).inflate(
				R.layout.sportfirst_view, null);
		sportSecondView = LayoutInflater.from(mContext).inflate(
				R.layout.sportsecond_view, null);

		sportFirstTotalSportTxt = (TextView) sportFirstView
				.findViewById(R.id.sportfirsttotalsteptxt);
		sportFirstTotalDistanceTxt = (TextView) sportFirstView
				.findViewById(R.id.sportfirsttotaldistancetxt);
		sportFirstRemarkTxt = (TextView) sportFirstView
				.findViewById(R.id.sportfirstremarktxt);
		sportFirstRemarkTxt.setVisibility(View.GONE);
		sportFirstViewBar = (SportBarChartView) sportFirstView
				.findViewById(R.id.sportfirstbar);
		sportTvDistance = (TextView) sportFirstView
				.findViewById(R.id.sportfirst_tv_distance);

		sportSecondTotalSportTxt = (TextView) sportSecondView
				.findViewById(R.id.sportsecondtotalsteptxt);
		sportSecondTotalDistanceTxt = (TextView) sportSecondView
				.findViewById(R.id.sportsecondtotaldistancetxt);
		sportsecond_tv_distance = (TextView) sportSecondView
				.findViewById(R.id.dportsecond_tv_distance);
		sportSecondRemarkTxt = (TextView) sportSecondView
				.findViewById(R.id.sportsecondremarktxt);
		sportSecondRemarkTxt.setVisibility(View.GONE);
		sportSecondViewBar = (SportBarChartView) sportSecondView
				.findViewById(R.id.sportsecondbar);

		// The add order fixes child index 0 as the first page and 1 as the second, matching the
		// two constants.
		mViewSwitcher.addView(sportFirstView);
		mViewSwitcher.addView(sportSecondView);
		mViewSwitcher.setDisplayedChild(FIRSTSPORTDETAIL);
		sportBtn.setOnClickListener(this);
		initFirstBar();
		initSecondBar();
	}

	/**
	 * Ensures the statistics row is at least the sum of the detail records, then reads totals from
	 * it. If the stored total is lower than the detail sum it is raised first, so totalStep ends
	 * up as the larger of the two once the update takes effect. With no statistics row, the loaded
	 * items are summed instead. Distance is steps times the user's step length over 100, and the
	 * display later divides by 1000 for kilometres. Example: 5000 steps and step length "70" give
	 * 3500, shown as "3.50". A non-numeric step length makes parseFloat throw.
	 */
	public void calculateTotalStepsAndTotalDistance() {
		totalStep = 0;
		totalDistance = 0;
		int detail_step_Total = mDBManager.getTotalSportsInCurrentDate(
				currentDate, mUserId);
		int total = mDBManager.getSportDatafromTableStatistical(currentDate,
				mUserId);
		if (total < detail_step_Total) {
			mDBManager.updateDataStatisticalFromNowDB(detail_step_Total,
					currentDate, mUserId);
		}

		DataStatistical today = mDBManager.getDataStatisticalByDateAndUserId(
				currentDate, mUserId);
		if (today != null) {
			totalStep = today.getSport();
			if (mDbUser != null && mDbUser.getStepDistance() != null) {
				totalDistance = (totalStep * Float.parseFloat(mDbUser
						.getStepDistance())) / 100f;
			}
		} else {
			if (stepItems != null && stepItems.size() > 0) {
				for (int i = 0; i < stepItems.size(); i++) {
					SportItem item = stepItems.get(i);
					totalStep += item.getStepCount();
				}
				if (mDbUser != null && mDbUser.getStepDistance() != null) {
					totalDistance = (totalStep * Float.parseFloat(mDbUser
							.getStepDistance())) / 100f;
				}
			}
		}
	}

	/**
	 * Neighbour days come from the formatted date string, so flingRight and flingLeft depend on
	 * this having run for the current day.
	 */
	public void getLastAndNextDate() {
		lastDate = StringUtils.getSpecifiedDayBefore(StringUtils.dateFormater2
				.format(currentDate));
		nextDate = StringUtils.getSpecifiedDayAfter(StringUtils.dateFormater2
				.format(currentDate));
	}

	/**
	 * Order matters: neighbours and the date label are refreshed first, then the old list object
	 * is emptied before the reference is replaced by the database result.
	 */
	public void getCurrentStepItems() {
		getLastAndNextDate();
		setSportDetailDateTxt();
		if (stepItems != null) {
			stepItems.clear();
		}
		stepItems = mDBManager.getStepItemsByDate(currentDate, mUserId);
		// Local data draws the visible page at once; an empty or null result falls through to a
		// server request for the same day.
		if (stepItems != null && stepItems.size() > 0) {
			maxStepCount = stepItems.get(0).getStepCount();
			getScaleYList();
			if (mViewSwitcher.getCurrentView() == sportFirstView) {
				setFirstBarData();
			} else {
				setSecondBarData();
			}

		} else {
			getSportsInfoForMobile();
		}
	}

	/**
	 * The loading dialog is dismissed either in callBizGetSportsCallBack or when a swipe starts.
	 * The request covers one day, with the same start and end date, for the account stored under
	 * "currentaccount". The session is created once and reused.
	 */
	public void getSportsInfoForMobile() {
		showLoadingDialog();
		if (sportDataSession == null) {
			sportDataSession = new BizSportsDataSession(mContext);
		}
		sportDataSession
				.getSportsInfoForMobile(
						SharedPreferenceUtils.getValueByKey(mContext,
								"currentaccount"), currentDate,
						currentDate, this);
	}

	/**
	 * Builds five labels: zero and each quarter of maxStepCount, truncated by the int cast.
	 * Example: max 1000 gives 0, 250, 500, 750, 1000; max 999 gives 0, 249, 499, 749, 999.
	 */
	public void getScaleYList() {
		if (scaleYList != null) {
			scaleYList.clear();
		}
		scaleYList.add("0");
		for (int i = 1; i <= 4; i++) {
			scaleYList.add((int) ((float) i / 4 * maxStepCount) + "");
		}
	}

	/**
	 * X labels come from a resource array and are built once in onCreate; both charts share this
	 * list.
	 */
	public void getScaleXList() {
		if (scaleXList != null) {
			scaleXList.clear();
		}
		String[] items = getResources().getStringArray(R.array.sport_scales);
		scaleXList.addAll(Arrays.asList(items));
	}

	/**
	 * Only styling is set here; data is attached later by setFirstBarData, and initSecondBar
	 * mirrors this for the second chart.
	 */
	public void initFirstBar() {
		sportFirstViewBar.setScaleYOffset(30);
		sportFirstViewBar.setScaleXOffset(10);
		sportFirstViewBar.setAxisColor(getResources().getColor(R.color.black));
		sportFirstViewBar.setScaleColor(getResources().getColor(
				R.color.sportdetailtxtcolor));
		sportFirstViewBar.setReachedColor(getResources().getColor(
				R.color.mainsportbararccolor));
		sportFirstViewBar.setNotReachedColor(getResources().getColor(
				R.color.mainsportbararccolor));
		sportFirstViewBar.setLeftOffset(getResources().getInteger(
				R.integer.sportbarleftoffset));
		sportFirstViewBar.setRightOffset(50);
		sportFirstViewBar.setScaleSize(8);
	}

	/**
	 * Computes totals, fills the first page and starts its animation from 0.
	 */
	public void setFirstBarData() {
		firstProgressPercent = 0;
		setSportDetailDateTxt();
		calculateTotalStepsAndTotalDistance();

		sportFirstTotalSportTxt.setText(totalStep + "");
		if (BasePhone.isEnglish()) {
			double miles = ObandTools.kilometerToMiles(totalDistance / 1000.0);
			sportFirstTotalDistanceTxt.setText(String.format("%.2f", miles));
			sportTvDistance.setText(R.string.miles);
		} else {
			sportFirstTotalDistanceTxt.setText(String.format("%.2f",
					totalDistance / 1000));
			sportTvDistance.setText(R.string.kmtxt);
		}

		// This block runs after the language block and sets the same two views again, so the shown
		// unit follows the "unit" preference: non-empty shows kilometres, empty shows miles.
		if (!TextUtils
				.isEmpty(SharedPreferenceUtils.getValueByKey(this, "unit"))) {
			sportFirstTotalDistanceTxt.setText(String.format("%.2f",
					totalDistance / 1000));
			sportTvDistance.setText(R.string.kmtxt);
		} else {
			double miles = ObandTools.kilometerToMiles(totalDistance / 1000.0);
			sportFirstTotalDistanceTxt.setText(String.format("%.2f", miles));
			sportTvDistance.setText(R.string.miles);
		}

		sportFirstViewBar.setYScaleList(scaleYList);
		sportFirstViewBar.setXScaleList(scaleXList);
		sportFirstViewBar.setBarList(stepItems);
		// The first animation tick comes 50 ms after the chart has its data.
		handler.sendEmptyMessageDelayed(FIRSTSPORTDETAIL, 50);
	}

	public void initSecondBar() {
		sportSecondViewBar.setScaleYOffset(30);
		sportSecondViewBar.setScaleXOffset(10);
		sportSecondViewBar
				.setAxisColor(getResources().getColor(R.color.black));
		sportSecondViewBar
				.setScaleColor(getResources().getColor(
						R.color.sportdetailtxtcolor));
		sportSecondViewBar.setReachedColor(getResources().getColor(
				R.color.mainsportbararccolor));
		sportSecondViewBar.setNotReachedColor(getResources().getColor(
				R.color.mainsportbararccolor));
		sportSecondViewBar.setLeftOffset(getResources().getInteger(
				(R.integer.sportbarleftoffset)));
		sportSecondViewBar.setRightOffset(50);
		sportSecondViewBar.setScaleSize(8);
	}

	/**
	 * Same flow as setFirstBarData, but for the second page's views, chart and counter.
	 */
	public void setSecondBarData() {
		secondProgressPercent = 0;
		setSportDetailDateTxt();
		calculateTotalStepsAndTotalDistance();

		sportSecondTotalSportTxt.setText(totalStep + "");

		if (BasePhone.isEnglish()) {
			double miles = ObandTools.kilometerToMiles(totalDistance / 1000.0);
			sportSecondTotalDistanceTxt.setText(String.format("%.2f", miles));
			sportsecond_tv_distance.setText(R.string.miles);
		} else {
			sportSecondTotalDistanceTxt.setText(String.format("%.2f",
					totalDistance / 1000));
			sportsecond_tv_distance.setText(R.string.kmtxt);
		}

		if (!TextUtils
				.isEmpty(SharedPreferenceUtils.getValueByKey(this, "unit"))) {
			sportSecondTotalDistanceTxt.setText(String.format("%.2f",
					totalDistance / 1000));
			sportsecond_tv_distance.setText(R.string.kmtxt);
		} else {
			double miles = ObandTools.kilometerToMiles(totalDistance / 1000.0);
			sportSecondTotalDistanceTxt.setText(String.format("%.2f", miles));
			sportsecond_tv_distance.setText(R.string.miles);
		}
		sportSecondViewBar.setYScaleList(scaleYList);
		sportSecondViewBar.setXScaleList(scaleXList);
		sportSecondViewBar.setBarList(stepItems);
		handler.sendEmptyMessageDelayed(SECONDSPORTDETAIL, 50);
	}

	@Override
	public void flingRight() {
		// Pending loading is dismissed and the queue's requests for this activity are cancelled
		// before the day changes.
		dismissLoadingDialog();
		ObandApplication.getmRequestQueue().cancelAll(this);// 取消请求
		mViewSwitcher.setInAnimation(this, R.anim.slide_in_left);
		mViewSwitcher.setOutAnimation(this, R.anim.slide_out_right);
		// lastDate comes from the previous getCurrentStepItems call, so each swipe moves exactly
		// one day from the day last loaded.
		currentDate = lastDate;
		// The page not showing becomes visible; its totals are zeroed and its chart is cleared so
		// it slides in empty until the reload at the end fills it.
		if (mViewSwitcher.getCurrentView() == sportFirstView) {
			mViewSwitcher.setDisplayedChild(SECONDSPORTDETAIL);
			setSportDetailDateTxt();
			sportSecondTotalSportTxt.setText("0");
			if (BasePhone.isEnglish()) {
				sportSecondTotalDistanceTxt.setText("0");
				sportsecond_tv_distance.setText(R.string.miles);
			} else {
				sportSecondTotalDistanceTxt.setText("0");
				sportsecond_tv_distance.setText(R.string.kmtxt);
			}

			if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this,
					"unit"))) {
				sportSecondTotalDistanceTxt.setText("0");
				sportsecond_tv_distance.setText(R.string.kmtxt);
			} else {
				sportSecondTotalDistanceTxt.setText("0");
				sportsecond_tv_distance.setText(R.string.miles);
			}
			sportSecondViewBar.clear();
		} else {
			mViewSwitcher.setDisplayedChild(FIRSTSPORTDETAIL);
			setSportDetailDateTxt();
			sportFirstTotalSportTxt.setText("0");

			if (BasePhone.isEnglish()) {
				sportFirstTotalDistanceTxt.setText("0");
				sportTvDistance.setText(R.string.miles);
			} else {
				sportFirstTotalDistanceTxt.setText("0");
				sportTvDistance.setText(R.string.kmtxt);
			}

			sportFirstViewBar.clear();
		}
		getCurrentStepItems();
	}

	@Override
	public void flingLeft() {
		// Days are compared as formatted strings, so times of day are ignored and forward swipes
		// stop on the creation day.
		if (StringUtils.dateFormater2.format(currentDate).equals(
				StringUtils.dateFormater2.format(initNow))) {
			ObandAppLog.v(TAG, "current is before====");
			return;
		}
		dismissLoadingDialog();
		ObandApplication.getmRequestQueue().cancelAll(this);
		mViewSwitcher.setInAnimation(this, R.anim.slide_in_right);
		mViewSwitcher.setOutAnimation(this, R.anim.slide_out_left);
		// nextDate was set by getLastAndNextDate during the last reload.
		currentDate = nextDate;
		if (mViewSwitcher.getCurrentView() == sportFirstView) {
			mViewSwitcher.setDisplayedChild(SECONDSPORTDETAIL);
			setSportDetailDateTxt();
			sportSecondTotalSportTxt.setText("0");

			if (BasePhone.isEnglish()) {
				sportSecondTotalDistanceTxt.setText("0");
				sportsecond_tv_distance.setText(R.string.miles);
			} else {
				sportSecondTotalDistanceTxt.setText("0");
				sportsecond_tv_distance.setText(R.string.kmtxt);
			}

			if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this,
					"unit"))) {
				sportSecondTotalDistanceTxt.setText("0");
				sportsecond_tv_distance.setText(R.string.kmtxt);
			} else {
				sportSecondTotalDistanceTxt.setText("0");
				sportsecond_tv_distance.setText(R.string.miles);
			}
			sportSecondViewBar.clear();
		} else {
			mViewSwitcher.setDisplayedChild(FIRSTSPORTDETAIL);
			setSportDetailDateTxt();
			sportFirstTotalSportTxt.setText("0");

			if (BasePhone.isEnglish()) {
				sportFirstTotalDistanceTxt.setText("0");
				sportTvDistance.setText(R.string.miles);
			} else {
				sportFirstTotalDistanceTxt.setText("0");
				sportTvDistance.setText(R.string.kmtxt);
			}
			sportFirstViewBar.clear();
		}
		getCurrentStepItems();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sportdetail_btn:
			// Opening the sync screen needs an adapter that exists and is enabled; otherwise only
			// a toast is shown.
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				BaseToast.showBottomLongToast(getResources().getString(
						R.string.startbluetoothtxt));
			} else {
				Intent toAsyData = new Intent(this, DeviceSyncActivity.class);
				startActivity(toAsyData);
			}
			break;
		}
	}

	@Override
	public void callBizUploadSportsCallBack(ResultEntity r) {
	}

	/**
	 * Both branches redraw whichever page is visible, so totals are always recomputed from the
	 * database and the current list.
	 */
	@Override
	public void callBizGetSportsCallBack(RspSportsDetailEntity r) {
		dismissLoadingDialog();
		// When responseFiter returns true, the response body is not used and the page is drawn
		// from what is already loaded.
		if (responseFiter(r)) {
			if (mViewSwitcher.getCurrentView() == sportFirstView) {
				setFirstBarData();
			} else {
				setSecondBarData();
			}
		} else {
			// A non-empty result replaces the list, resets the Y scale from its first item and
			// saves each item, so a later visit to this day can load it from the database.
			if (r.getResult() != null && r.getResult().size() > 0) {
				stepItems = r.getResult();
				maxStepCount = stepItems.get(0).getStepCount();
				getScaleYList();
				for (int i = 0; i < stepItems.size(); i++) {
					SportItem item = stepItems.get(i);
					mDBManager.addStepItemFromServer(item);
				}
			}
			if (mViewSwitcher.getCurrentView() == sportFirstView) {
				setFirstBarData();
			} else {
				setSecondBarData();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Unregistering and cancelling requests here keeps events and late responses from reaching
		// a destroyed activity.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		ObandApplication.getmRequestQueue().cancelAll(this);
	}

	/**
	 * Only a DeviceEvent with flag 2 closes this screen; other flags are ignored.
	 */
	public void onEvent(DeviceEvent event) {
		if (event.getFlag() == 2) {
			finish();
		}
	}
}
