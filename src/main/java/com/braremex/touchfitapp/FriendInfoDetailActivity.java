/*
 * Shows one friend's step history as a line chart with two distance summaries, for the current
 * month, a recent week or today by hour. The target account comes from the launching intent, and
 * the range comes from a month/week/today popup list. Each range change sets loadType and the date
 * range, then starts a request. The matching callback rebuilds the shared label and dataset lists,
 * builds a new chart and rewrites the two distance texts. The charting methods must run in a fixed
 * order: dataset first, then labels, then render, because render reads the lists and the axis
 * maximum the first two leave behind.
 */
package com.braremex.touchfitapp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braremex.adapter.AgeAdapter;
import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView.InitUI;
import com.braremex.bean.DataStatistical;
import com.braremex.bean.FriendInfo;
import com.braremex.bean.RspDataStatistical;
import com.braremex.bean.RspGetSportsByDateEntity;
import com.braremex.bean.SportsByDate;
import com.braremex.biz.session.BizDayStatisticalSession;
import com.braremex.bizcallback.mbm.BizGetDataStatisticalCallBack;
import com.braremex.bizcallback.mbm.BizGetSportsByDateCallBack;
import com.braremex.context.ObandAppLog;
import com.braremex.device.ObandDevice.LoadType;
import com.braremex.utils.BasePhone;
import com.braremex.utils.ImageUtils;
import com.braremex.utils.ObandImageLoader;
import com.braremex.utils.ObandTools;
import com.braremex.utils.PopupHelper;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.UIHelper;
import com.braremex.widget.linechart.BlankChartView;
import com.braremex.widget.linechart.LineChartView;
import com.braremex.widget.xclcharts.chart.AreaData;
import com.braremex.widget.xclcharts.common.IFormatterDoubleCallBack;
import com.braremex.widget.xclcharts.common.IFormatterTextCallBack;
import com.braremex.widget.xclcharts.renderer.XEnum.DotStyle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 朋友数据详情活动类
 */
public class FriendInfoDetailActivity extends BaseActivity implements InitUI,
		OnItemClickListener, OnClickListener, BizGetDataStatisticalCallBack, BizGetSportsByDateCallBack {
	/**
	 * Log tag used when building the chart fails.
	 */
	public static final String TAG = FriendInfoDetailActivity.class
			.getSimpleName();

	/**
	 * Friend passed in under the intent extra "friendinfo"; null when the extra is missing, in
	 * which case the header stays unfilled and targetUser stays null.
	 */
	private FriendInfo friendInfo;
	// 运动线图控件
	private LineChartView sportLineChartView;
	/**
	 * Holder of the chart; the chart built on each refresh is added as its child.
	 */
	private RelativeLayout sportLineChartLay;
	private BlankChartView sportBlankChartView;

	private ImageView infoLogoImg;
	private ImageView infoGenderImg;
	private TextView infoNickTxt;
	private LinearLayout infoArrawLay;
	private TextView infoArrawTxt;
	/** 运动线图x轴标签 */
	private LinkedList<String> mSportLabels = new LinkedList<String>();
	/** 运动线图数据集 */
	private LinkedList<AreaData> mSportDataset = new LinkedList<AreaData>();
	/** 运动线图数据轴最大值，初始值=0 */
	private int maxSportLineChart = 0;
	private TextView infoStepCountMaxTxt;
	private TextView infoStepCountSumTxt;
	/**
	 * Calendar taken once in initUi; the month range and mMonth/mYear come from it, so they stay
	 * fixed while the screen is open.
	 */
	private Calendar mCalendar;
	private int mYear;
	/**
	 * One-based month (January is 1), unlike Calendar.MONTH; initLineChartLable subtracts 1 before
	 * indexing daysOfMonth.
	 */
	private int mMonth;
	/**
	 * Length of the month last labelled, leap-year February included.
	 */
	private int daysInMonth;
	/** 月份 */
	private String[] months = null;
	/** 每个月的天数 */
	private int[] daysOfMonth = null;
	private int currentDayOfMonth;
	private int currentWeekDay;

	/**
	 * Scratch copy of the values used only to find the axis maximum; non-positive values count as
	 * 10 here.
	 */
	private List<Integer> intSportList = new ArrayList<Integer>();
	/**
	 * Values actually plotted; non-positive values become 0.0.
	 */
	private List<Double> dataSeriesSport = new LinkedList<Double>();

	// 日、周、月的切换popupwindow
	private ListView ageListView;
	private AgeAdapter ageAdapter;
	private PopupWindow ageMenu;
	/**
	 * Range shown now; it starts as the month, which matches list position 0 in currentPosition.
	 */
	private LoadType loadType = LoadType.LoadMonthData;
	/**
	 * Popup position last applied; picking it again does nothing.
	 */
	private int currentPosition = 0;

	/**
	 * Popup entries from R.array.loadtypestring, loaded once when the popup is first built.
	 */
	private List<String> ageList = new ArrayList<String>();
	/** 当前范围的开始日期 */
	private Date startDate = null;
	/** 当前范围的结束日期 */
	private Date endDate = null;
	/** 当前用户的账号 */
	private String account = null;
	/** 目的用户的帐号 */
	private String targetUser = null;
	
	/**
	 * Last parsed stepDistance from a statistics response. It starts at 0, and the hourly callback
	 * reuses it as it is, so hourly distances depend on the last statistics reply.
	 */
	private double step = 0;
	
	/**
	 * Reads the intent and the current account before showContentView receives this activity as
	 * its InitUI, so the request fields are ready for the layout setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initIntentParam();
		showLeft(0);
		setTitleText(R.string.friendinfodetail_txt);
		showContentView(R.layout.friendinfodetail_layout, this);
	}

	/**
	 * 初始化意图参数
	 */
	public void initIntentParam() {
		// The extra must be a serialized FriendInfo; any other type makes this cast throw.
		friendInfo = (FriendInfo) getIntent().getSerializableExtra("friendinfo");

		if (friendInfo != null) {
			// Email is preferred as the target account, and the mobile number is the fallback. If
			// both are empty, targetUser stays null and is sent that way.
			targetUser = (TextUtils.isEmpty(friendInfo.getFriendEmail())) ? null : friendInfo.getFriendEmail();
			if(TextUtils.isEmpty(targetUser)){
				targetUser = (!TextUtils.isEmpty(friendInfo.getFriendMobile())) ? friendInfo.getFriendMobile() : null;
			}
		}

		// Account of the signed-in user, read from shared preferences under "currentaccount".
		account = SharedPreferenceUtils.getValueByKey(this, "currentaccount");
	}

	/**
	 * 初始化ui
	 */
	@Override
	public void initUi() {
		// Month names and day counts must load before any label is built, because
		// getNumberOfDaysOfMonth indexes daysOfMonth.
		initMonths();
		initDaysOfMonth();

		mCalendar = Calendar.getInstance(Locale.getDefault());
		// Example: in March, Calendar.MONTH is 2, so mMonth becomes 3.
		mMonth = mCalendar.get(Calendar.MONTH) + 1;
		mYear = mCalendar.get(Calendar.YEAR);
		infoLogoImg = (ImageView) findViewById(R.id.friendinfodetail_photoimg);
		infoNickTxt = (TextView) findViewById(R.id.friendinfodetail_nicktxt);
		infoArrawLay = (LinearLayout) findViewById(R.id.friendinfodetail_arrawlay);
		infoArrawTxt = (TextView) findViewById(R.id.friendinfodetail_arrawtxt);
		infoStepCountMaxTxt = (TextView) findViewById(R.id.friendinfodetail_maxsportcounttxt);
		infoStepCountSumTxt = (TextView) findViewById(R.id.friendinfodetail_sumsportcounttxt);
		sportBlankChartView = (BlankChartView) findViewById(R.id.friendinfodetail_sportblankchartview);
		sportLineChartLay = (RelativeLayout) findViewById(R.id.friendinfodetail_sportlinechartlay);
		infoGenderImg = (ImageView) findViewById(R.id.friendinfodetail_genderimg);

		// Tapping the range row opens the month/week/today popup.
		infoArrawLay.setOnClickListener(this);
		initFriendInfoData();// 初始化用户基本信息数据
		initBlankChartView();// 初始化空白的运动线图
		// Sets the range for the default month view before the first request; the blank chart
		// stays until a reply with data draws a real one.
		initStartAndEndDate();
		getDataStatistical(account, targetUser, startDate, endDate);// 获取目标用户的历史统计数据
	}

	/**
	 * 初始化朋友数据
	 */
	public void initFriendInfoData() {
		// Avatar, nickname and gender are filled only when a friend was passed in.
		if (friendInfo != null) {
			if (!TextUtils.isEmpty(friendInfo.getFriendLogo())) {
				String logoUrl = ImageUtils.getUserLogoImgUrl(FriendInfoDetailActivity.this, friendInfo.getUserId(), friendInfo.getFriendLogo().trim(), 0);
				ObandImageLoader.displayImage(logoUrl, infoLogoImg,ObandImageLoader.getUserLogoOptions());
			}
			infoNickTxt.setText(friendInfo.getFriendName());

			// Only the sex code "1" shows the men icon; every other value, including null, shows
			// the women icon.
			if ("1".equals(friendInfo.getFriendSex())) {
				infoGenderImg.setImageResource(R.drawable.mensmallicon);
			} else {
				infoGenderImg.setImageResource(R.drawable.womensmallicon);
			}
		}
	}

	/**
	 * 初始化空白区折线图
	 */
	public void initBlankChartView() {
		// Placeholder grid shown before any reply with data arrives.
		sportBlankChartView.setAxisColor(getResources().getColor(R.color.lightgray));
		sportBlankChartView.setStokeWidth(2);
		sportBlankChartView.setDiff(30);
		sportBlankChartView.start();
	}

	/**
	 * 
	 * 获取目标用户的历史统计
	 * 
	 * @param account
	 *            账号
	 * @param targetUser
	 *            目标用户的帐号
	 * @param startTime
	 *            开始时间，按 yyyy-MM-dd 格式提交
	 * @param endTime
	 *            结束时间，按 yyyy-MM-dd 格式提交
	 */
	public void getDataStatistical(String account, String targetUser, Date startTime, Date endTime) {
		// The loading dialog shown here is dismissed at the start of
		// callBizGetDataStatisticalCallBack.
		showLoadingDialog();
		BizDayStatisticalSession session = new BizDayStatisticalSession(this);
		session.getDataStatistical(account, targetUser, StringUtils.dateToString(startTime, "yyyy-MM-dd"), StringUtils.dateToString(endTime, "yyyy-MM-dd"), this);
	}

	/**
	 * 这里是通过popwindow实现的选择列表
	 * 
	 * @Title: createAgeMenuAndShow
	 * @Description: 弹出选择日周月的弹框
	 * @param createPopView 弹框的锚点控件
	 * @return void 返回类型
	 */
	public void createAgeMenuAndShow(View createPopView) {
		// The popup is built only once and reused. Because of this, initAgeList runs once and
		// ageList never gets the same entries twice.
		if (ageMenu == null) {
			initAgeList();
			ageMenu = PopupHelper.newBasicPopupWindow(this, R.dimen.registertwo_agetxt_width, R.dimen.agepopumenuview_height);// 初始化控件的大小
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.agepopuview, null);
			ageListView = (ListView) view.findViewById(R.id.agepopulistview);
			ageAdapter = new AgeAdapter(this, ageList);
			ageListView.setAdapter(ageAdapter);
			ageListView.setOnItemClickListener(this);
			ageMenu.setContentView(view);
			ageMenu.showAsDropDown(createPopView);
		} else {
			ageMenu.showAsDropDown(createPopView);
		}
	}

	/**
	 * 初始化数据
	 * 
	 * @Title: initAgeList
	 * @return void 返回类型
	 */
	public void initAgeList() {
		// The order of these strings must match onItemClick: 0 is month, 1 is week, and any later
		// position is today.
		String[] arrays = getResources().getStringArray(R.array.loadtypestring);
		ageList.addAll(Arrays.asList(arrays));
	}

	/**
	 * 初始化步数折线图。
	 * 
	 * 已调整为动态可加载不同日期的图标
	 * 
	 * @param month
	 * @param year
	 */
	public void initLineChartLable(int month, int year) {
		// Rebuilds mSportLabels for the current loadType, one label per chart point: days of the
		// month, seven days, or 24 hours.
		int daysBeforeMonth = 0;
		if (mSportLabels != null) {
			mSportLabels.clear();
		}
		// Month labels use the month and year passed in, not the date range sent to the server.
		if (LoadType.LoadMonthData.equals(loadType)) {
			Calendar cal = Calendar.getInstance();
			setCurrentDayOfMonth(cal.get(Calendar.DAY_OF_MONTH));
			setCurrentWeekDay(cal.get(Calendar.DAY_OF_WEEK));
			// Converts to zero-based to index daysOfMonth; for example, month 1 becomes index 0.
			int currentMonth = month - 1;
			daysInMonth = getNumberOfDaysOfMonth(currentMonth);
			GregorianCalendar gCal = new GregorianCalendar(year, currentMonth, 1);
			int firstDay = gCal.get(Calendar.DAY_OF_WEEK) - 1;
			// compute number of days before
			if (currentMonth == 11) {
				daysBeforeMonth = getNumberOfDaysOfMonth(currentMonth - 1);
				year = year + 1;
			} else if (currentMonth == 0) {
				daysBeforeMonth = getNumberOfDaysOfMonth(11);
				year = year - 1;
			} else {
				daysBeforeMonth = getNumberOfDaysOfMonth(currentMonth - 1);
			}
			// The leap check uses the year of gCal, which is fixed before year is changed above.
			// In a leap year, February gets one more day than its entry in the resource.
			if (gCal.isLeapYear(gCal.get(Calendar.YEAR))) {
				if (month == 2) {
					++daysInMonth;
				} else if (month == 3) {
					++daysBeforeMonth;
				}
			}

			int mayilabe = 0;
			for (int i = 1; i <= daysInMonth; i++) {
				// Only day 1, multiples of 5 and the last day get a number, padded to two digits;
				// every other day shows "'". Example for a 30-day month: 01 ' ' ' 05 ' ... 25 ' '
				// ' ' 30.
				if (i % 5 == 0 || i == 1 || i == daysInMonth) {
					if (i < 10) {
						mayilabe = i;
						mSportLabels.add("0" + String.valueOf(mayilabe));
					} else {
						mayilabe = i;
						mSportLabels.add(String.valueOf(mayilabe));
					}
				} else {
					mSportLabels.add("'");
				}
			}
		} else if (LoadType.LoadWeekData.equals(loadType)) {
			Date curDate = new Date();
			Date firstDate = null;
			Date endDate = null;
			String day = null;

			String curDateString = StringUtils.dateToString(curDate, "yyyy-MM-dd");
			// Starts from the date StringUtils gives for today and 7. Each pass then moves one day
			// forward through getSpecifiedDayAfter and keeps only its two-digit day, giving seven
			// labels.
			firstDate = StringUtils.getSpecifiedDayBeforeValue(curDateString, 7);
			for (int i = 0; i < 7; i++) {
				if (i == 0) {
					String tmpFirstDate = StringUtils.dateToString(firstDate, "yyyy-MM-dd");
					endDate = StringUtils.getSpecifiedDayAfter(tmpFirstDate);
				} else {
					endDate = StringUtils.getSpecifiedDayAfter(StringUtils.dateToString(endDate, "yyyy-MM-dd"));
				}
				day = StringUtils.dateToString(endDate, "dd");// 获取日

				mSportLabels.add(day + "");
			}
		}else {
			// Today view: one label per hour, "0" through "23", matching the 24 hourly entries
			// built in getSportsByDateCallBack.
			for (int i = 0; i < 24; i++) {
				mSportLabels.add(i + "");
			}
		}
	}

	/**
	 * Initalsise the data structure with the names of the months of the year.
	 */
	public void initMonths() {
		// Names are indexed from 0 by getMonthAsString.
		months = getResources().getStringArray(R.array.months);
	}

	/**
	 * Initalise the data structure containing number of days in each month.
	 */
	public void initDaysOfMonth() {
		// Twelve day counts indexed by zero-based month; February is corrected for leap years in
		// initLineChartLable.
		daysOfMonth = getResources().getIntArray(R.array.daysOfMonth);
	}

	public void setCurrentWeekDay(int weekday) {
		currentWeekDay = weekday;
	}

	public int getCurrentWeekDay() {
		return currentWeekDay;
	}

	/**
	 * 根据月份得到月份名称
	 * 
	 * @param month
	 * @return
	 */
	public String getMonthAsString(int month) {
		// month is a zero-based index; a value outside the array throws
		// ArrayIndexOutOfBoundsException.
		return months[month];
	}

	/**
	 * 得到天数
	 * 
	 * @Title: getNumberOfDaysOfMonth
	 * @param month
	 * @return int 返回类型
	 */
	public int getNumberOfDaysOfMonth(int month) {
		// month is zero-based; initLineChartLable passes 11 for the month before January.
		return daysOfMonth[month];
	}

	public int getCurrentDayOfMonth() {
		return currentDayOfMonth;
	}

	private void setCurrentDayOfMonth(int currentDayOfMonth) {
		this.currentDayOfMonth = currentDayOfMonth;
	}

	/**
	 * 初始化线图的数据集。
	 * 
	 * 数据加工。
	 * 
	 * @param dsitems
	 *            统计数据集
	 */
	public void initLineChartViewData(List<DataStatistical> dsitems) {
		// Clears the outputs from the last refresh so that the points and the maximum come only
		// from this reply.
		if (mSportDataset != null) {
			mSportDataset.clear();
		}
		
		maxSportLineChart = 0;
		intSportList.clear();
		dataSeriesSport.clear();
		
		if (dsitems != null && dsitems.size() > 0) {
			for (int i = 0; i < dsitems.size(); i++) {
				// Values of 0 or less count as 10 for the maximum but are plotted as 0.0. Example:
				// sports 0, 300, -1 give max list 10, 300, 10 and series 0.0, 300.0, 0.0, so the
				// axis max is 300. A non-empty reply therefore always gives a maximum of at least
				// 10.
				intSportList.add((dsitems.get(i).getSport() <= 0) ? 10 : dsitems.get(i).getSport());
				dataSeriesSport.add((dsitems.get(i).getSport() <= 0) ? 0.0 : Double.valueOf(dsitems.get(i).getSport()));
			}
		}
		
		// After the ascending sort, the last element is the largest value.
		if (intSportList != null && intSportList.size() > 0) {
			Collections.sort(intSportList);
			maxSportLineChart = intSportList.get(intSportList.size() - 1);
		}
		
		AreaData lineSport = null;
		// The maximum stays 0 only when the list was empty. The axis then gets 5 and the series is
		// drawn in the alpha color, so nothing shows.
		if (maxSportLineChart == 0) {
			maxSportLineChart = 5;
			lineSport = new AreaData("", dataSeriesSport, getResources().getColor(R.color.alpha), getResources().getColor(R.color.alpha));// 空的图表
		} else {
			lineSport = new AreaData("", dataSeriesSport, getResources().getColor(R.color.sportlinechartlinecolor), getResources().getColor(R.color.sportlinechartbgcolor)); // 不为空的图表
			
		}
		// Hides the point markers, so only the line and area are drawn.
		lineSport.setDotStyle(DotStyle.HIDE);
		mSportDataset.add(lineSport);
	}
	
	/**
	 * 初始化线图的数据集。按日期查询步数
	 * 
	 * 数据加工。
	 * 
	 * @param dsitems
	 *            按日期查询的运动数据集
	 */
	public void initLineChartViewDataByDate(List<SportsByDate> dsitems) {
		// Same processing as initLineChartViewData, but for hourly entries, reading getData
		// instead of getSport.
		if (mSportDataset != null) {
			mSportDataset.clear();
		}
		
		intSportList.clear();
		dataSeriesSport.clear();
		
		maxSportLineChart = 0;
		
		if (dsitems != null && dsitems.size() > 0) {
			for (int i = 0; i < dsitems.size(); i++) {
				// Filler hours and hours with no steps plot as 0.0 but count as 10 for the
				// maximum, so the axis maximum is at least 10 whenever entries exist.
				intSportList.add((dsitems.get(i).getData() <= 0) ? 10 : dsitems.get(i).getData());
				dataSeriesSport.add((dsitems.get(i).getData() <= 0) ? 0.0 : Double.valueOf(dsitems.get(i).getData()));
			}
		}
		if (intSportList != null && intSportList.size() > 0) {
			Collections.sort(intSportList);
			maxSportLineChart = intSportList.get(intSportList.size() - 1);
		}
		
		AreaData lineSport = null;
		if (maxSportLineChart == 0) {
			maxSportLineChart = 5;
			lineSport = new AreaData("", dataSeriesSport, getResources().getColor(R.color.alpha), getResources().getColor(R.color.alpha));// 空的图表
		} else {
			lineSport = new AreaData("", dataSeriesSport, getResources().getColor(R.color.sportlinechartlinecolor), getResources().getColor(R.color.sportlinechartbgcolor)); // 不为空的图表
			
		}
		lineSport.setDotStyle(DotStyle.HIDE);
		mSportDataset.add(lineSport);
	}

	/**
	 * 运动折线图
	 */
	public void renderSportLineChart() {
		// Builds a new chart view on each refresh, with its height given in dp by
		// main_linechartview_height.
		sportLineChartView = new LineChartView(this);
		RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIHelper.dip2px(FriendInfoDetailActivity.this, getResources().getInteger(R.integer.main_linechartview_height)));

		sportLineChartView.setLayoutParams(vp);
		// Only the view at index 2 is removed, and only when there are more than two children; the
		// previous chart is expected to sit there, after two fixed children.
		if (sportLineChartLay.getChildCount() > 2) {
			sportLineChartLay.removeViewAt(2);
		}
		sportLineChartLay.addView(sportLineChartView);
		try {
			int[] ltrb = sportLineChartView.getBarLnDefaultSpadding();// 获取图表边距
			sportLineChartView.getChart().setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);
			sportLineChartView.getChart().setCategories(mSportLabels); // 设置横坐标轴上的标签数据。
			sportLineChartView.getChart().setDataSource(mSportDataset);// 设置数据源
			sportLineChartView.getChart().getDataAxis().setAxisMax(maxSportLineChart);
			// Integer division: a maximum of 8500 gives steps of 850, and the empty-chart maximum
			// of 5 gives 0.
			sportLineChartView.getChart().getDataAxis().setAxisSteps(maxSportLineChart / 10);// 步长，当前是最大值除10
			sportLineChartView.getChart().getDataAxis().setVisible(false);
			sportLineChartView.getChart().getCategoryAxis().setTickLabelMargin(getResources().getInteger(R.integer.main_linechartaxislablemagin));// 轴标签的边距
			sportLineChartView.getChart().getCategoryAxis().getTickLabelPaint().setTextSize(getResources().getInteger(R.integer.ticklabeltextsize));// 轴标签的字体大小
			sportLineChartView.getChart().getPlotGrid().hideHorizontalLines();
			sportLineChartView.getChart().getPlotGrid().hideVerticalLines();
			sportLineChartView.getChart().setTopAxisVisible(true);
			sportLineChartView.getChart().setRightAxisVisible(true);
			sportLineChartView.getChart().getDataAxis().setAxisLineVisible(false);
			sportLineChartView.getChart().getDataAxis().setTickMarksVisible(false);
			sportLineChartView.getChart().getCategoryAxis().setAxisLineVisible(false);
			sportLineChartView.getChart().getCategoryAxis().setTickMarksVisible(false);
			sportLineChartView.getChart().setAreaAlpha(30);
			sportLineChartView.getChart().getPlotLegend().hideLegend();// 隐藏图例
			// The string from the axis is parsed as a double and rounded to a whole number; for
			// example, "1234.6" becomes "1235". A string that is not numeric would throw inside
			// the formatter.
			sportLineChartView.getChart().getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {

				@Override
				public String textFormatter(String value) {
					Double tmp = Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#0");
					String label = df.format(tmp).toString();
					return label;
				}
			});

			// Point labels are also rounded to whole numbers, with no decimals.
			sportLineChartView.getChart().setItemLabelFormatter(new IFormatterDoubleCallBack() {
				@Override
				public String doubleFormatter(Double value) {
					DecimalFormat df = new DecimalFormat("#0");
					String label = df.format(value).toString();
					return label;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 如果是月的，初始化开始时间到结束时间，<br>
	 * 如果是周的，初始化开始时间到结束时间
	 */
	public void initStartAndEndDate() {
		// Month range: first to last day of the calendar month from mCalendar, parsed back into
		// dates. Today has no branch, so the dates stay as they were.
		if (LoadType.LoadMonthData.equals(loadType)) {
			startDate = StringUtils.stringToDate(StringUtils.getFirstDayOfMonth(mYear, mCalendar.get(Calendar.MONTH)), "yyyy-MM-dd");
			endDate = StringUtils.stringToDate(StringUtils.getLastDayOfMonth(mYear, mCalendar.get(Calendar.MONTH)), "yyyy-MM-dd");
		} else if (loadType.equals(LoadType.LoadWeekData)) {
			Date curDate = new Date();
			String curDateString = StringUtils.dateToString(curDate, "yyyy-MM-dd");
			// Week range: from the date that StringUtils gives for today and 7, up to now.
			startDate = StringUtils.getSpecifiedDayBeforeValue(curDateString, 7);
			endDate = new Date();
		}
	}
	
	/**
	 * Handles a tap in the popup. The popup is always closed, and a request is made only when the
	 * tapped position differs from currentPosition.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {

		case R.id.agepopulistview:
			if (ageMenu != null) {
				ageMenu.dismiss();
			}
			if (currentPosition != position) { // 选择项有变化
				infoArrawTxt.setText(ageList.get(position));
				// Month and week each set loadType first, because initStartAndEndDate and the
				// later labelling both read it.
				if (position == 0) {
					loadType = LoadType.LoadMonthData;
					currentPosition = position;
					initStartAndEndDate();
					getDataStatistical(account, targetUser, startDate, endDate); // 获取所选范围的数据
				} else if (position == 1) {
					loadType = LoadType.LoadWeekData;
					currentPosition = position;
					initStartAndEndDate();
					getDataStatistical(account, targetUser, startDate, endDate); // 获取所选范围的数据
				} else {
					// Today bypasses the date range and asks for hourly sports for the current
					// date; getSportsByDateCallBack handles the reply.
					loadType = LoadType.LoadTodayData;
					currentPosition = position;
					showLoadingDialog();
					BizDayStatisticalSession session = new BizDayStatisticalSession(this);
					session.getSportsByDate(account, targetUser, new Date(), this);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the range row opens the popup, anchored below the view that was tapped.
		switch (v.getId()) {
		case R.id.friendinfodetail_arrawlay:
			createAgeMenuAndShow(v);
			break;

		default:
			break;
		}
	}

	@Override
	public void callBizGetDataStatisticalCallBack(RspDataStatistical rsp) {

		dismissLoadingDialog();
		// Runs only when responseFiter returns false for the reply. The chart is rebuilt only when
		// the result has items; otherwise the earlier chart or the blank grid stays.
		if (!responseFiter(rsp)) {

			if (rsp.getResult() != null && rsp.getResult().size() > 0) {
				// 根据日期范围获取数据
				List<DataStatistical> dsitems = rsp.getResult();

				initLineChartViewData(dsitems);// 初始化步数折线图的数据集
				// Passes mMonth/mYear from initUi. Labels come from loadType, so the week view
				// gets seven day labels even though a month is passed.
				initLineChartLable(mMonth, mYear);// 初始化步数折线图的x轴标签
				renderSportLineChart();// 步数折线图
			}

			double max = 0;
			double total = 0;
			List<DataStatistical> list = rsp.getResult();
			// Finds the highest day and the total steps. The loop also leaves step holding the
			// stepDistance of the last item; parseDouble throws if that text is not numeric.
			for (int i = 0; list != null && i < list.size(); i++) {
				DataStatistical data = list.get(i);
				step = Double.parseDouble(data.getStepDistance());
				if(data.getSport() >= max){
					max = data.getSport();
				}
				total += data.getSport();
			}
			
			// Converts steps to distance and then to km below. Example: step 70 and 10000 steps
			// give 10000 × 0.7 = 7000, and 7000 / 1000 = 7.00 km.
			max = max * (step / 100);//最大一天
			total = total * (step / 100);//总数
			
			// Miles are converted from the km value through ObandTools.kilometerToMiles, and all
			// texts use two decimals.
			if(BasePhone.isEnglish()){//英制
				double maxMiles = ObandTools.kilometerToMiles(max / 1000);
				double totalMiles = ObandTools.kilometerToMiles(total / 1000);
				
				infoStepCountMaxTxt.setText((TextUtils.isEmpty(String.format("%.2f", maxMiles)) ? "0" : String.format("%.2f", maxMiles)) + getResources().getString(R.string.miles));
				infoStepCountSumTxt.setText((TextUtils.isEmpty(String.format("%.2f", totalMiles)) ? "0" : String.format("%.2f", totalMiles) + getResources().getString(R.string.miles)));
			}else{
				infoStepCountMaxTxt.setText((TextUtils.isEmpty(String.format("%.2f", max / 1000)) ? "0" : String.format("%.2f", max / 1000)) + getResources().getString(R.string.kmtxt));
				infoStepCountSumTxt.setText((TextUtils.isEmpty(String.format("%.2f", total / 1000)) ? "0" : String.format("%.2f", total / 1000) + getResources().getString(R.string.kmtxt)));
			}
			if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this, "unit"))){
				infoStepCountMaxTxt.setText((TextUtils.isEmpty(String.format("%.2f", max / 1000)) ? "0" : String.format("%.2f",  max / 1000)) + getResources().getString(R.string.kmtxt));
				infoStepCountSumTxt.setText((TextUtils.isEmpty(String.format("%.2f", total / 1000)) ? "0" : String.format("%.2f",  total / 1000) + getResources().getString(R.string.kmtxt)));
			}else{
				double maxMiles = ObandTools.kilometerToMiles(max / 1000);
				double totalMiles = ObandTools.kilometerToMiles(total / 1000);
				infoStepCountMaxTxt.setText((TextUtils.isEmpty(String.format("%.2f", maxMiles)) ? "0" : String.format("%.2f", maxMiles)) + getResources().getString(R.string.miles));
				infoStepCountSumTxt.setText((TextUtils.isEmpty(String.format("%.2f", totalMiles)) ? "0" : String.format("%.2f", totalMiles) + getResources().getString(R.string.miles)));
			}
			
			
		}
	}

	@Override
	public void getSportsByDateCallBack(
			RspGetSportsByDateEntity rsp) {
		dismissLoadingDialog();
		// Like the statistics callback, this runs only when responseFiter returns false and is
		// skipped for an empty result.
		if (!responseFiter(rsp)) {
			if (rsp.getResult() != null && rsp.getResult().size() > 0) {
				List<SportsByDate> dsitems = rsp.getResult();
				// Hours that already have an entry, taken from each item's end minute.
				List<Integer> exist = new ArrayList<>();
				for(int i = 0;i<dsitems.size();i++){
					// Hour bucket comes from the end minute, e.g. endMinute 90 gives hour 1 and 60
					// gives hour 0.
					int h = (dsitems.get(i).getEndMinute() - 1)/60;
					ObandAppLog.i("jason_log", "h:"+h);
					if(!exist.contains(h)){
						exist.add(h);
					}
				}
				// 补齐没有数据的小时
				for(int j = 0;j<24;j++){
					SportsByDate sp = new SportsByDate();
					if(!exist.contains(j)){
						// Fills each hour 0..23 that has no entry. The bucket key is (endMinute - 1)
						// / 60, so filler for hour j starts at minute j*60 and ends an hour later.
						// For example, j = 5 gives 300..360 and j = 0 gives 0..60. This matches
						// the key used above, so no hour gets a second entry.
						sp.setStartMinute(j*60);
						sp.setEndMinute(j*60+60);
						dsitems.add(sp);
					}
				}
				// Sorts the real and filler entries together using the ordering that SportsByDate
				// defines, before they are plotted.
				Collections.sort(dsitems);
				
				initLineChartViewDataByDate(dsitems);// 初始化折线图的数据集
				// loadType is today here, so the labels are the 24 hour numbers, one for each hour
				// entry.
				initLineChartLable(mMonth, mYear);// 初始化步折线图的x轴标签
				renderSportLineChart();// 运动折线图
			}

			double max = 0;
			double total = 0;
			List<SportsByDate> list = rsp.getResult();
			for (int i = 0; list != null && i < list.size(); i++) {
				SportsByDate data = list.get(i);
				if(data.getData() >= max){
					max = data.getData();
				}
				total += data.getData();
			}
			
			// Uses the step value left by the latest statistics reply; if none came, step is 0 and
			// both distances show 0.00.
			max = max * (step / 100);//最大一天
			total = total * (step / 100);//总数
			
			if(BasePhone.isEnglish()){//英制
				double maxMiles = ObandTools.kilometerToMiles(max / 1000);
				double totalMiles = ObandTools.kilometerToMiles(total / 1000);
				
				infoStepCountMaxTxt.setText((TextUtils.isEmpty(String.format("%.2f", maxMiles)) ? "0" : String.format("%.2f", maxMiles)) + getResources().getString(R.string.miles));
				infoStepCountSumTxt.setText((TextUtils.isEmpty(String.format("%.2f", totalMiles)) ? "0" : String.format("%.2f", totalMiles) + getResources().getString(R.string.miles)));
			}else{
				infoStepCountMaxTxt.setText((TextUtils.isEmpty(String.format("%.2f", max / 1000)) ? "0" : String.format("%.2f", max / 1000)) + getResources().getString(R.string.kmtxt));
				infoStepCountSumTxt.setText((TextUtils.isEmpty(String.format("%.2f", total / 1000)) ? "0" : String.format("%.2f", total / 1000) + getResources().getString(R.string.kmtxt)));
			}
			if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this, "unit"))){
				infoStepCountMaxTxt.setText((TextUtils.isEmpty(String.format("%.2f", max / 1000)) ? "0" : String.format("%.2f",  max / 1000)) + getResources().getString(R.string.kmtxt));
				infoStepCountSumTxt.setText((TextUtils.isEmpty(String.format("%.2f", total / 1000)) ? "0" : String.format("%.2f",  total / 1000) + getResources().getString(R.string.kmtxt)));
			}else{
				double maxMiles = ObandTools.kilometerToMiles(max / 1000);
				double totalMiles = ObandTools.kilometerToMiles(total / 1000);
				infoStepCountMaxTxt.setText((TextUtils.isEmpty(String.format("%.2f", maxMiles)) ? "0" : String.format("%.2f", maxMiles)) + getResources().getString(R.string.miles));
				infoStepCountSumTxt.setText((TextUtils.isEmpty(String.format("%.2f", totalMiles)) ? "0" : String.format("%.2f", totalMiles) + getResources().getString(R.string.miles)));
			}
		}
	}
}
