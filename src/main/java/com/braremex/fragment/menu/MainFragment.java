/*
 * Shows one selected day's step, sleep and diet figures as animated rings, a seven-day bar chart
 * for each, a month calendar grid and three month line charts, plus a friend-ranking ring and
 * image sharing. Daily records come from the local database, or, when the visible range has none,
 * from a server request whose callback stores them and redraws; EventBus events, calendar taps and
 * the month arrows trigger the same refresh chain. That chain has an order: getTargetAndActual
 * fills the targets and progress fields that the ring animation, the week charts and their scales
 * read, and printMonth sets startTime and endTime before any range query. Ring and bar animations
 * advance in steps through messages on handler, card flips run as two half rotations joined by
 * posted swap runnables, and a captured screen image is uploaded on a worker thread whose result
 * reaches upHandler, which passes it to the share target stored in mShareType.
 */
package com.braremex.fragment.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.octo.android.robodemo.LabeledPoint;
import com.octo.android.robodemo.RoboDemo;
import com.braremex.adapter.CalendarCellAdapter;
import com.braremex.animation.Rotate3dAnimation;
import com.braremex.base.BaseFragment;
import com.braremex.base.BaseViewGestureListener;
import com.braremex.base.IBaseView;
import com.braremex.bean.DataStatistical;
import com.braremex.bean.DietSetting;
import com.braremex.bean.PageModel;
import com.braremex.bean.RspDataStatistical;
import com.braremex.bean.RspStringEntity;
import com.braremex.bean.SleepSetting;
import com.braremex.bean.SportSetting;
import com.braremex.bean.WeekDietItem;
import com.braremex.bean.WeekSleepItem;
import com.braremex.bean.WeekSportItem;
import com.braremex.bean.share.ShareBean;
import com.braremex.bean.share.ShareHandlerMessage;
import com.braremex.bean.share.ShareQQZoneBean;
import com.braremex.bean.share.ShareRenrenBean;
import com.braremex.bean.share.ShareWechantBean;
import com.braremex.bean.share.ShareWeiBoBean;
import com.braremex.biz.session.BizDayStatisticalSession;
import com.braremex.biz.session.BizFriendSession;
import com.braremex.biz.session.ScreenShotSession;
import com.braremex.biz.session.ShareSession;
import com.braremex.bizcallback.friend.BizGetStepBeatFriendCallBack;
import com.braremex.bizcallback.mbm.BizGetDataStatisticalCallBack;
import com.braremex.context.AppContext;
import com.braremex.context.ObandAppLog;
import com.braremex.event.UpdateUiEvent;
import com.braremex.network.Connection;
import com.braremex.touchfitapp.DietDetailActivity;
import com.braremex.touchfitapp.MainActivity;
import com.braremex.touchfitapp.MainActivityDemoActivity;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.SleepDetailActivity;
import com.braremex.touchfitapp.SportDetailActivity;
import com.braremex.utils.BaseDialog;
import com.braremex.utils.BasePhone;
import com.braremex.utils.BaseToast;
import com.braremex.utils.DensityUtil;
import com.braremex.utils.ImageUtils;
import com.braremex.utils.ObandImageLoader;
import com.braremex.utils.ObandTools;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.UIHelper;
import com.braremex.widget.CircleProgressBarView;
import com.braremex.widget.DietWeekBarChartView;
import com.braremex.widget.ScrollMenuView;
import com.braremex.widget.SleepWeekBarChartView;
import com.braremex.widget.SportWeekBarChartView;
import com.braremex.widget.linechart.BlankChartView;
import com.braremex.widget.linechart.LineChartView;
import com.braremex.widget.xclcharts.chart.AreaData;
import com.braremex.widget.xclcharts.common.IFormatterDoubleCallBack;
import com.braremex.widget.xclcharts.common.IFormatterTextCallBack;
import com.braremex.widget.xclcharts.renderer.XEnum;

import de.greenrobot.event.EventBus;

import java.io.File;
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
 * Implements every listener and callback it registers with its own views and sessions, so clicks,
 * flings, calendar taps, the statistics and friend-ranking replies and the screenshot reply all
 * run here and share the fields below.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener,
		IBaseView.InitUI, BaseViewGestureListener.UpAndDownFlingListener, BizGetDataStatisticalCallBack,
		CalendarCellAdapter.OnCalendarCellClickListener, BizGetStepBeatFriendCallBack,ScreenShotSession.BizGetSharedBitmapCallBack {
	public static final String TAG = "dev_log";
	
	// handler 消息类型
	private static final int DRAWSLEEP = 0;
	private static final int DRAWSPORT = 1;
	private static final int DRAWDIET = 2;
	private static final int WEEKSPORT = 3;
	private static final int WEEKSLEEP = 4;
	private static final int WEEKDIET = 5;

	/**
	 * Message codes for upHandler only. They reuse the numbers of DRAWDIET and WEEKSPORT, which
	 * does not clash because those are sent to the separate handler field.
	 */
	private static final int UPLOADIMGSUCCESS = 2;
	private static final int UPLOADIMGFAIL = 3;

	/**
	 * Extra key under which onClick passes currentDate, a Date, to the sport, sleep and diet
	 * detail screens.
	 */
	public static final String CUURENTDATE = "currentdate";

	/**
	 * Added when numbering the grey previous-month cells in printMonth, so the last of those cells
	 * lands on that month's final day.
	 */
	private static final int DAY_OFFSET = 1;
	/**
	 * DateFormat patterns used to print mCalendar's year and two-digit month in the calendar
	 * header.
	 */
	private static final String yearTemplate = "yyyy";
	private static final String monthTemplate = "MM";
	/**
	 * Diet ratio of actual to target, set to 1 when the target is 0; dietProgress below is the
	 * same ratio in degrees, capped at 360, and is what the DRAWDIET animation runs toward.
	 */
	private float dietPercent;
	private float dietProgress;
	/**
	 * Records for the startTime to endTime range of the calendar grid, filled from the database or
	 * the server reply and handed to each new CalendarCellAdapter. It is cleared on a month
	 * change, and setUserVisibleHint treats a null or empty list as a reason to request data.
	 */
	private List<DataStatistical> dataStatisticals;
	/**
	 * Both are rebuilt by printMonth from the first and last grid cells and bound every range
	 * query and server request made afterwards.
	 */
	private String startTime;
	private String endTime;
	private ShareSession mShareSession;
	/**
	 * Share target code set by the share dialog listeners and read by upHandler once the upload
	 * finishes; the numbers match the cases of the inner switch in initUpHandler.
	 */
	private int mShareType;
	/**
	 * The day whose figures the first screen shows. Calendar taps and the month arrows replace it;
	 * getTargetAndActual, the seven-day charts, the friend request and the detail intents all read
	 * it.
	 */
	private Date currentDate = new Date();
	private float sleepPercent;	//深睡时长占目标睡眠时长的比例
	private float sleepDephaPercent;	//深睡占总睡眠起来的百分比
	private float sleepProgress;	//睡眠进度进度条需要除以 360度
	private View mainContentView;
	private View mainTopMenuView;
	private ViewSwitcher mainDataContentSwitcher;
	private View mainDataFirstContentView;
	private View mainDataSecondContentView;
	private TextView mFirstViewTvDate;
	private CircleProgressBarView mainSportBar;
	private CircleProgressBarView mainSleepBar;
	private CircleProgressBarView mainDietBar;
	private CircleProgressBarView mainBeatBar;
	private RelativeLayout mainDataSportFirstViewLay,
			mainDataSportSecondViewLay;
	private ViewGroup mainDataSportViewLay;
	private RelativeLayout mainDataSleepFirstViewLay,
			mainDataSleepSecondViewLay;
	private ViewGroup mainDataSleepViewLay;
	private RelativeLayout mainDataDietFirstViewLay,
			mainDataDietSecondViewLay;
	private ViewGroup mainDataDietViewLay;
	private ViewGroup mainCalendarAndLineChartLay;
	/**
	 * Length in milliseconds of each half of a card flip, so a full flip takes about twice this.
	 */
	private int durationTime = 400;
	/**
	 * Each flag is false from the start of a flip's first half until its swap runnable runs, and
	 * onClick ignores taps on that card's arrow while it is false, so two flips of one card cannot
	 * overlap.
	 */
	private boolean isCalendarAnimFinish = true;
	private boolean isDietAnimFinish = true;
	private boolean isSleepAnimFinish = true;
	private boolean isSportAnimFinish = true;
	private ScrollMenuView mScrollMenuView;
	private BlankChartView sportBlankChartView;	//运动线性图背景图
	private BlankChartView sleepBlankChartView;	//睡眠线性图背景图
	private BlankChartView dietBlankChartView;	//饮食线性图背景图
	private GestureDetector mGestureDetector;
	/**
	 * Added to MainActivity.onTouchListeners in onCreateView and removed in onDestroyView; it
	 * feeds each touch to mGestureDetector, which reports vertical flings to flingUp and
	 * flingDown.
	 */
	MainActivity.MyOnTouchListener myOnTouchListener;
	private ImageView mainHealthImg;
	private TextView mainHealthTxt;
	private Button mainHealthCheckBtn;
	private ImageView mainPhotoEditImg;
	private ImageView mainSportTopArrawImg;	//运动视图的翻转按钮
	private ImageView mainSleepTopArrawImg;	//睡眠视图的翻转按钮
	private ImageView mainDietTopArrawImg;	//饮食视图的翻转按钮
	private TextView mainNickTxt;
	private TextView mainSportPercentTxt;
	private TextView mainDistanceTxt;	//第一屏里面的运动距离
	private TextView mainHeatTxt;
	private TextView mainSleepValue;
	private TextView mainSleepPercentTxt;
	private TextView mainDietValue;
	private TextView mainDietPercentTxt;
	private float stepPercent;	//运动百分比
	private TextView mainSportRemarkTxt;
	private TextView mainSportTargetTxt;
	private TextView mainSleepRemarkTxt;
	
	private TextView mainDietRemarkTxt;
	private TextView mainBeatPercentTxt;
	private RatingBar mainBeatMenRate;
	private RatingBar mainBeatWomenRate;
	private TextView topYearTxt;
	private ImageView topRightImg;
	private ImageView prevMonthTxt;
	private ImageView nextMonthTxt;
	private TextView currentMonthTxt;
	private GridView calendarGridView;
	private LinearLayout mainContentLay;
	private LinearLayout mainCalendarViewLay;
	private RelativeLayout mainLineChartViewLay;
	/**
	 * Targets are only overwritten when a setting exists for currentDate, so without a setting the
	 * value from the previous call stays in place.
	 */
	private int targetStepCount;		//运动目标
	private int actualStepCount;		//实际运动步数
	private float totalDistance;	//实际步数对应的距离
	private float actualConsumeCalories;	//实际卡路里消耗
	private int targetDietCount;
	private int actualDietCount;
	private int targetSleepMins;		//目标睡眠 单位:分钟
	private int actualSleepMins;	//实际睡眠分钟
	private int actualDelphaMins;	//实际深睡分钟 用于计算深睡比率
	private float stepProgress;	//运动进度进度条需要除以360度
	private RelativeLayout sportLineChartLay;
	private RelativeLayout sleepLineChartLay;
	private RelativeLayout dietLineChartLay;
	private LineChartView sportLineChartView;
	private LineChartView sleepLineChartView;
	private LineChartView dietLineChartView;
	private TextView mainTvDistance;	//第一屏显示里程单位

	/**
	 * One value per day of the shown month, filled in initLineChartViewData and wrapped in the
	 * AreaData series handed to the line charts.
	 */
	private List<Double> dataSeriesDiet = new LinkedList<Double>();
	private List<Double> dataSeriesSleep = new LinkedList<Double>();
	private List<Double> dataSeriesSport = new LinkedList<Double>();

	private ImageView mainPhotoImg;
	private TextView mainRemarkTxt;
	
	private BizFriendSession mBizFriendSession = null;
	private Drawable drawable;
	private LinkedList<AreaData> mDietDataset = new LinkedList<AreaData>();
	private LinkedList<String> mDietLabels = new LinkedList<String>();
	/**
	 * Both arrays are loaded from resources in initUi and indexed by zero-based month, so January
	 * is index 0.
	 */
	private String[] months = null;

	private int[] daysOfMonth = null;
	/**
	 * Days in the month that printMonth or initLineChartLable last handled, including the leap day
	 * for February; the month arrows use it to cap the selected day.
	 */
	private int daysInMonth;
	/**
	 * Today's day of month, refreshed from the system clock in printMonth and initLineChartLable;
	 * it is not the day of currentDate.
	 */
	private int currentDayOfMonth;
	private int currentWeekDay;
	private List<WeekDietItem> dietItemsTemp = new ArrayList<WeekDietItem>();
	/**
	 * The seven daily diet values, sorted in place so that the last element is the week's maximum.
	 */
	private List<Integer> dietWeekCountList = new ArrayList<Integer>();
	private List<String> dietWeekScaleYList = new ArrayList<String>();
	/**
	 * Raw daily values for the shown month, kept only to find each line chart's axis maximum after
	 * sorting.
	 */
	private List<Integer> intDietList = new ArrayList<Integer>();
	private List<Integer> intSleepList = new ArrayList<Integer>();
	private List<Integer> intSportList = new ArrayList<Integer>();		
	private CalendarCellAdapter calendarCellAdapter;
	
	/**
	 * Largest daily step count in the seven-day window, or targetStepCount when every day is 0; it
	 * tops the sport bar chart's Y scale.
	 */
	private int maxStepDayCount;
	private int maxDietDayCount=0;
	/**
	 * Axis maxima of the three line charts, reset to 0 at each rebuild; the diet one becomes 100
	 * when the month has no positive diet value.
	 */
	private int maxDietLineChart=0;
	private int maxSleepDayCount=0;
	private int maxSleepLineChart=0;
	private int maxSportLineChart=0;
	
	// LineChart Labels
	private LinkedList<String> mSleepLabels = new LinkedList<String>();
	/**
	 * Created on first use in getDataStatistical and reused for later requests.
	 */
	private BizDayStatisticalSession dayStatisticalSession;
	// LineChart DataSource
	private LinkedList<AreaData> mSleepDataset = new LinkedList<AreaData>();
	// LineChart Labels
	private LinkedList<String> mSportLabels = new LinkedList<String>();
	// LineChart DataSource

	private LinkedList<AreaData> mSportDataset = new LinkedList<AreaData>();

	/**
	 * Month shown by the calendar and line charts, one-based (1 to 12) unlike Calendar.MONTH;
	 * mYear is the matching year.
	 */
	private int mMonth;
	private int mYear;
	/**
	 * Header calendar; setGridCellAdapterToDate moves it to the shown month before its month and
	 * year are printed.
	 */
	private Calendar mCalendar;

	/**
	 * Seven bars each, with day 1 the oldest, rebuilt by the matching init...WeekData method.
	 */
	private List<WeekDietItem> weekDietItems = new ArrayList<WeekDietItem>();
	private List<WeekSleepItem> weekSleepItems = new ArrayList<WeekSleepItem>();
	private List<WeekSportItem> weekSportItems = new ArrayList<WeekSportItem>();
	private List<WeekSportItem> items = new ArrayList<WeekSportItem>();
	private List<Integer> sleepWeekCountList = new ArrayList<Integer>();
	private List<String> sleepWeekScaleYList = new ArrayList<String>();
	private List<Integer> sportWeekCountList = new ArrayList<Integer>();
	private List<String> sportWeekScaleXList = new ArrayList<String>();	//运动图表的X坐标轴的文字列表
	private List<String> sportWeekScaleYList = new ArrayList<String>();	//运动图表的Y坐标轴的文字列表
	private SportWeekBarChartView sportWeekBarChartView;
	private SleepWeekBarChartView sleepWeekBarChartView;
	private DietWeekBarChartView dietWeekBarChartView;
	private int weekDietProgressPercent = 0;	//内存中存的饮食的百分比值
	private int weekSleepProgressPercent = 0;	//内存中存的睡眠的百分比值
	private int weekSportProgressPercent = 0;	//内存中存的运动的百分比值
	/**
	 * Stops this fragment instance from launching the demo more than once, separately from the
	 * library's stored never-show flag.
	 */
	private boolean showDemo=true;
	
	/**
	 * Used to identify the demo activity in stored preferences so the warning isn't shown anymore when
	 * the user asked for it
	 * 用于识别该窗口的demo在存储的偏好设置
	 */
	private static final String DEMO_ACTIVITY_ID = "demo-main-activity";
	
	/**
	 * Factory that stores the position in the arguments Bundle, where it survives the framework
	 * recreating the fragment.
	 */
	public static MainFragment instantiation(int position) {
		final MainFragment f = new MainFragment();
		final Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	/**
	 * Starts the first half of a card flip on viewGroup from start to end degrees; position 0
	 * flips toward the back face and -1 toward the front, and the listener picked by the view id
	 * finishes the flip.
	 */
	private void applyRotation(int position, float start, float end,
			ViewGroup viewGroup) {
		// The pivot is the card's centre read at call time, so the card must already be laid out.
		final float centerX = viewGroup.getWidth() / 2.0f;
		final float centerY = viewGroup.getHeight() / 2.0f;

		// The last argument is true for this first half and false in the swap runnables that play
		// the second half; 100 is the depth passed to the rotation.
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX,
				centerY, 100.0f, true);
		rotation.setDuration(durationTime);
		rotation.setFillAfter(true);
		// The id picks which of the four flippable areas this is; an unknown id starts no
		// animation.
		switch (viewGroup.getId()) {
		case R.id.maincalendarandlinechartviewlay:
			rotation.setAnimationListener(new CalendarDisplayNextView(position));
			mainCalendarAndLineChartLay.startAnimation(rotation);
			break;
		case R.id.maindatadietviewlay:
			rotation.setAnimationListener(new DietDisplayNextView(position));
			mainDataDietViewLay.startAnimation(rotation);
			break;
		case R.id.maindatasleepviewlay:
			rotation.setAnimationListener(new SleepDisplayNextView(position));
			mainDataSleepViewLay.startAnimation(rotation);
			break;
		case R.id.maindatasportviewlay:
			rotation.setAnimationListener(new SportDisplayNextView(position));
			mainDataSportViewLay.startAnimation(rotation);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reply to getDataStatistical for the startTime to endTime range; it settles where
	 * dataStatisticals comes from and then runs the full refresh.
	 */
	@Override
	public void callBizGetDataStatisticalCallBack(
			RspDataStatistical response) {
		// Dismissed first so the loading dialog closes even when one of the early returns below is
		// taken.
		dismissLoadingDialog();
		// Without an activity the preference reads and views below cannot be used, so the reply is
		// dropped.
		if(getActivity()==null){
			return;
		}
		final String currentuserid = SharedPreferenceUtils.getValueByKey(getActivity(),"currentuserid");
		if (TextUtils.isEmpty(currentuserid)) {
			return;
		}
		// When responseFiter returns true, the records are read back from the local database for
		// the same range instead of taken from the reply.
		if(responseFiter(response)){
			dataStatisticals = mDBManager.getDataStatisticalByStartEndDateAndUserId(
					StringUtils.stringToDate(startTime, "yyyy-MM-dd"),
					StringUtils.stringToDate(endTime, "yyyy-MM-dd"),
					SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid"));

		} else {
			// Each server record is stamped with the current user id before being stored, so later
			// per-user database queries find it.
			dataStatisticals = response.getResult();
			if (dataStatisticals != null&&dataStatisticals.size()>0) {
				for (int i = 0; i < dataStatisticals.size(); i++) {
					DataStatistical item = dataStatisticals.get(i);
					item.setUserId(SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid"));
				}				
				mDBManager.addDataStatisticalsFromServer(dataStatisticals);
			}
		}
		
		if(dataStatisticals!=null&&dataStatisticals.size()>0){
			for(int i=0;i<dataStatisticals.size();i++){
				DataStatistical item=dataStatisticals.get(i);
				if(StringUtils.dateToString(item.getItemDate(), "yyyy-MM-dd").contains("2014-08")){
					ObandAppLog.v(TAG, "item_date===="+StringUtils.dateToString(item.getItemDate(), "yyyy-MM-dd"));
					ObandAppLog.v(TAG, "sport====="+item.getSport());
					ObandAppLog.v(TAG, "sleep====="+item.getSleep());
					ObandAppLog.v(TAG, "diet====="+item.getDiet());
					ObandAppLog.v(TAG, "===========================================================================");
				}
			}
		}
		
		// Order matters: getTargetAndActual sets the targets and progress fields that
		// setMainBarProgress animates toward and that the week data methods fall back on;
		// setGridCellAdapterToDate re-runs printMonth, which resets startTime and endTime; the
		// line chart labels and data must exist before the charts are rendered.
		getTargetAndActual();
		setMainBarProgress();
		initSportWeekData();
		setWeekSportBarData();
		initSleepWeekData();
		setWeekSleepBarData();
		initDietWeekData();
		setWeekDietBarData();
		setGridCellAdapterToDate(mMonth, mYear);

		initLineChartLable(mMonth,mYear);
		
		initLineChartViewData(mMonth,mYear);
		
		renderLineChartView();
		
		// The friend ranking is requested last, for currentDate, and its reply arrives in
		// callGetStepBeatFriend.
		getStepBeatFriend();
	}

	/**
	 * The screenshot session may call back off the main thread, so the dialog work is posted to
	 * the UI thread.
	 */
	@Override
	public void callGetSharedBitmapCallBack(final String filePath) {		
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dismissLoadingDialog();
				showShareDialog(filePath);
			}
		});
	}

	/**
	 * Shows the percentage from the reply as text and as a ring on the second data screen.
	 */
	@Override
	public void callGetStepBeatFriend(RspStringEntity response) {
		dismissLoadingDialog();
		// A null view means initUi has not built the second screen yet, so there is nothing to
		// update.
		if(mainBeatPercentTxt==null){
			return;
		}
		// An empty result counts as 0; a non-numeric one makes Float.parseFloat throw.
		if (!responseFiter(response,R.string.get_friend_beat_data_error)) {
			final float percent;
			if(TextUtils.isEmpty(response.getResult())){
				percent=0;
			} else {
				percent = Float.parseFloat(response.getResult());
			}					
			//最终评论计算是百分比*5
			float beatScore=percent*5/100;
			// A result of 62.5 gives the text 62.5% and a ring progress of 360 × 62.5 / 100 = 225
			// out of the 360 maximum set in initMainBeatBar.
			mainBeatPercentTxt.setText(new StringBuilder().append(String.format("%.1f", percent)).append("%").toString());
			int progress=(int) (360 * percent/100);
			mainBeatBar.setProgress(progress);
		}
	}

	/**
	 * On the second data screen a downward fling slides back to the first screen; otherwise, once
	 * the menu scroller has stopped, it posts an UpdateUiEvent with flag 7 and animates the top
	 * menu when its direction is 1.
	 */
	@Override
	public void flingDown() {
		if (mainDataContentSwitcher.getCurrentView() == mainDataSecondContentView) {
			mainDataContentSwitcher.setInAnimation(
					ObandApplication.getContext(),
					R.anim.slide_in_from_top);
			mainDataContentSwitcher.setOutAnimation(
					ObandApplication.getContext(),
					R.anim.slide_out_to_bottom);
			mainDataContentSwitcher.setDisplayedChild(0);
		} else {
			// computeScrollOffset returning false means the scroller has finished, so a fling
			// during a running menu scroll is ignored.
			if (!mScrollMenuView.getScroller().computeScrollOffset()) {
				UpdateUiEvent event = new UpdateUiEvent();
				event.setFlag(7);
				EventBus.getDefault().post(event);
				if (mScrollMenuView.getDirection() == 1) {
					mScrollMenuView.animationMenu(300);
				}
			}
		}
	}

	/**
	 * Mirror of flingDown: with the menu direction at 1 and the first screen showing, it slides to
	 * the second screen; otherwise it posts flag 7 and animates the menu when its direction is -1.
	 */
	@Override
	public void flingUp() {
		if (mScrollMenuView.getDirection() == 1&&mainDataContentSwitcher.getCurrentView() == mainDataFirstContentView) {
			mainDataContentSwitcher.setInAnimation(
					ObandApplication.getContext(),
					R.anim.slide_in_from_bottom);
			mainDataContentSwitcher.setOutAnimation(
					ObandApplication.getContext(),
					R.anim.slide_out_to_top);
			mainDataContentSwitcher.setDisplayedChild(1);
		} else {
			if (!mScrollMenuView.getScroller().computeScrollOffset()) {
				UpdateUiEvent event = new UpdateUiEvent();
				event.setFlag(7);
				EventBus.getDefault().post(event);

				if (mScrollMenuView.getDirection() == -1) {
					mScrollMenuView.animationMenu(300);
				}
			}
		}
	}

	/**
	 * @Title: getAverageProgress
	 * @Description: 得到每一次增加的进度个数，最多20
	 * @param totalProgress
	 * @param currentProgress
	 * @return int
	 */
	public int getAverageProgress(int totalProgress, int currentProgress) {
		// Step size for one ring animation tick, capped at 20: with total 250 and current 100 it
		// returns 20, with current 240 it returns 10. When current already exceeds total the
		// result is negative.
		return (totalProgress - currentProgress) < 20 ? (totalProgress - currentProgress)
				: 20;
	}

	public int getCurrentDayOfMonth() {
		return currentDayOfMonth;
	}

	public int getCurrentWeekDay() {
		return currentWeekDay;
	}

	/**
	 * Requests the records of the current startTime to endTime range for the current account; the
	 * reply comes back through callBizGetDataStatisticalCallBack.
	 */
	public void getDataStatistical() {
		if (dayStatisticalSession == null) {
			dayStatisticalSession = new BizDayStatisticalSession(getActivity());
		}
		dayStatisticalSession.getDataStatistical(SharedPreferenceUtils
				.getValueByKey(getActivity(), "currentaccount"), startTime,
				endTime, this);
	}

	/**
	 * Zero-based index into the months array loaded by initMonths; an index outside the array
	 * throws.
	 */
	public String getMonthAsString(int i) {
		return months[i];
	}

	public int getNumberOfDaysOfMonth(int i) {

		return daysOfMonth[i];
	}

	/**
	 * Formats a ratio as a percentage whose precision falls as the value grows: 0.005 gives 0.50%,
	 * 0.456 gives 45.6% and 1.234 gives 123%. String.format uses the default locale, so the
	 * decimal separator follows it.
	 */
	public String getPercentString(float f) {
		String str = "";
		if (f * 100 < 1) {
			str = new StringBuilder().append(
					String.format("%.2f", f * 100)).append("%")
					.toString();
		} else if (f * 100 < 100) {
			str = new StringBuilder().append(
					String.format("%.1f", f * 100)).append("%")
					.toString();
		} else {
			str = new StringBuilder().append(
					String.format("%.0f", (f * 100))).append("%").toString();
		}
		return str;
	}

	/**
	 * Starts a screenshot capture; the file path arrives in callGetSharedBitmapCallBack, which
	 * opens the share dialog.
	 */
	public void getSharedBitMap() {
		ScreenShotSession session = new ScreenShotSession(getActivity(), this);
		session.getSharedBitmap();
	}
	
	/**
	 * Asks for the friend ranking of the current account on currentDate, formatted yyyy-MM-dd,
	 * with a default PageModel; the session is created once and reused.
	 */
	public void getStepBeatFriend() {
		if (mBizFriendSession == null) {
			mBizFriendSession = new BizFriendSession(getActivity());
		}
		PageModel pageModel=new PageModel();
		mBizFriendSession.getStepBeatFriend(SharedPreferenceUtils
				.getValueByKey(getActivity(), "currentaccount"), StringUtils.dateToString(currentDate, "yyyy-MM-dd"),pageModel,this);
	}

	/**
	 * Launches the demo overlay activity pointing at the sport arrow and the sleep percentage
	 * text, unless the library's stored flag says never show again or this instance has already
	 * shown it.
	 */
	private void displayDemoIfNeeded() {
		boolean neverShowDemoAgain = RoboDemo.isNeverShowAgain(getActivity(), DEMO_ACTIVITY_ID);
		// Only first time
		if (!neverShowDemoAgain&&showDemo) {
			showDemo=false;
			ArrayList<LabeledPoint> arrayListPoints = new ArrayList<LabeledPoint>();

			// Each LabeledPoint ties a tip string to a view, so these views must be laid out,
			// which is why initUi posts this call with a delay.
			LabeledPoint sportPoint = new LabeledPoint(mainSportTopArrawImg, getResources().getString(R.string.tips_show_sport_detail));
			arrayListPoints.add(sportPoint);		
			
			LabeledPoint sleepPoint = new LabeledPoint(mainSleepPercentTxt, getResources().getString(R.string.tips_show_sleep_detail));
			arrayListPoints.add(sleepPoint);
			
			Intent intent = new Intent(getActivity(), MainActivityDemoActivity.class);
			RoboDemo.prepareDemoActivityIntent(intent, DEMO_ACTIVITY_ID, arrayListPoints);
			startActivity(intent);
		}
	}

	/**
	 * @Title: getTargetAndActual
	 * @Description: 初始化主屏三个CircleProgressBar
	 * @return void
	 */
	public void getTargetAndActual() {
		// Computes the three rings' ratios and texts for currentDate. Actual values are reset to 0
		// first so a day without a record shows zeros rather than the previous day's figures.
		actualStepCount = 0;
		actualTotalMinites = 0;
		actualDietCount = 0;
		actualSleepMins = 0;
		actualDelphaMins = 0;
		actualConsumeCalories = 0;
		
		// The user is reloaded on each call for the per-step distance used below.
		mDbUser=mDBManager.getUserById(mUserId);
		DataStatistical todayDataStatistical=mDBManager.getDataStatisticalByDateAndUserId(currentDate,SharedPreferenceUtils.getValueByKey(getActivity(),"currentuserid"));
		SportSetting sportSetting=mDBManager.getSportsSetting(currentDate,SharedPreferenceUtils.getValueByKey(getActivity(),"currentuserid"));	//取得某一天的设置
		if(sportSetting!=null){
			targetStepCount=TextUtils.isEmpty(sportSetting.getValue())?0:Integer.parseInt(sportSetting.getValue());
		}
		mainSportTargetTxt.setText(new StringBuilder().append(targetStepCount).append(getResources().getString(R.string.steptxt)).toString());
		if(todayDataStatistical!=null){
			actualStepCount=todayDataStatistical.getSport();
			ObandAppLog.d(TAG, "actualstep:" + actualStepCount);
			actualConsumeCalories=todayDataStatistical.getCalorie();
		}
		
		// A target of 0 counts as fully met, shown as 100% and a full ring.
		if(targetStepCount==0){
			stepPercent=1;
		} else {
			stepPercent=(float) actualStepCount/targetStepCount;
		}
		
		// Ring progress is the ratio in degrees, capped at 360: 12000 steps against a target of
		// 8000 give 1.5 × 360 = 540, drawn as 360 while the text still reads 150%.
		stepProgress=((float) (stepPercent * 360))>=360?360:((float) (stepPercent * 360));
		mainSportPercentTxt.setText(getPercentString(stepPercent));
		
		if(mDbUser!=null){
		    // Per-step distance is the stored value divided by 100, or 0.5 when empty, times the
		    // step count; a stored 70 with 10000 steps gives 7000, shown as 7.00 after the
		    // division by 1000 below.
		    totalDistance= (TextUtils.isEmpty(mDbUser.getStepDistance())?0.5f:Float.parseFloat(mDbUser.getStepDistance())/100)*actualStepCount;
		}
		
		if(BasePhone.isEnglish()){
			double miles=ObandTools.kilometerToMiles(((double)totalDistance)/1000);
			mainDistanceTxt.setText(String.format("%.2f", miles));
			mainTvDistance.setText(R.string.miles);
		}else{
			mainDistanceTxt.setText(String.format("%.2f", totalDistance/1000));			
			mainTvDistance.setText(R.string.kmtxt);
		}
		
		// A non-empty unit preference shows kilometres, otherwise miles converted from the
		// kilometre value; this runs after the language branch above, so the unit preference sets
		// the text that stays. onEvent repeats the same choice for flag 8.
		if(!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(getActivity(), "unit"))){
			mainDistanceTxt.setText(String.format("%.2f", totalDistance/1000));			
			mainTvDistance.setText(R.string.kmtxt);
		} else {
			double miles=ObandTools.kilometerToMiles(((double)totalDistance)/1000);
			mainDistanceTxt.setText(String.format("%.2f", miles));
			mainTvDistance.setText(R.string.miles);
		}
				
		// Calories come straight from the day's record, printed with two decimals.
		mainHeatTxt.setText(String.format("%.2f", actualConsumeCalories));
		
		DietSetting dietSetting=mDBManager.getDietSetting(currentDate,SharedPreferenceUtils.getValueByKey(getActivity(),"currentuserid"));
		if(dietSetting!=null){
			targetDietCount=TextUtils.isEmpty(dietSetting.getValue())?0:Integer.parseInt(dietSetting.getValue());
		}
		if(todayDataStatistical!=null){
			actualDietCount=todayDataStatistical.getDiet();
		}
		
		if(targetDietCount==0){
			dietPercent=1;
		} else {
			dietPercent=(float) actualDietCount/targetDietCount;
		}
		
		dietProgress=((float) (dietPercent * 360))>=360?360:((float) (dietPercent * 360));
		mainDietPercentTxt.setText(getPercentString(dietPercent));
		
		// Remaining allowance is target minus actual: 2000 and 1500 give 500, and eating past the
		// target shows a negative number.
		mainDietValue.setText(new StringBuilder().append(targetDietCount-actualDietCount).
							  append(getResources().getString(R.string.caloriestxt)).toString());
		
		SleepSetting sleepSetting=mDBManager.getSleepSetting(currentDate,SharedPreferenceUtils.getValueByKey(getActivity(),"currentuserid"));
		if(sleepSetting!=null){
			// Times are minutes of the day. A 22:00 start (1320) and a 07:00 end (420) cross
			// midnight: 1440 − |420 − 1320| = 540. Equal times give 1440.
			if(sleepSetting.getEndTime()<=sleepSetting.getStartTime()){
				// 用结束时间加上一天时长的分钟数，再减去开始时间
				targetSleepMins = 24 * 60 - Math.abs(sleepSetting.getEndTime() - sleepSetting.getStartTime());
			} else {
				// 用结束时间减去开始时间，即睡眠时间，单位：分钟
				targetSleepMins =sleepSetting.getEndTime()-sleepSetting.getStartTime();
			}
		}
		if(todayDataStatistical!=null){
			actualSleepMins=todayDataStatistical.getSleep();
			actualDelphaMins=todayDataStatistical.getDepth();
		}
		
		// The sleep ring measures deep sleep minutes against the target: 180 deep minutes and a
		// 540 target give 0.333, shown as 33.3% and 120 degrees.
		if(targetSleepMins==0){
			sleepPercent=1;
		} else {
			sleepPercent=(float) actualDelphaMins/targetSleepMins;
		}
		sleepProgress=((float) (sleepPercent * 360))>=360?360:((float) (sleepPercent * 360));
		mainSleepPercentTxt.setText(getPercentString(sleepPercent));
		
		// Deep sleep's share of total sleep, kept at 0 when there is no sleep so nothing is
		// divided by zero; 180 of 450 minutes shows 40.0%.
		if(actualSleepMins==0){
			sleepDephaPercent=0;
		} else {
			sleepDephaPercent = ((float)actualDelphaMins / (float)actualSleepMins);
		}
		mainSleepValue.setText(new StringBuilder().append(getPercentString(sleepDephaPercent))
	    					   .append(getResources().getString(R.string.overtxt)).toString());

	}	

	/**
	 * @Title: initBlankChartView
	 * @Description: 初始化背景图表
	 * @return void
	 */
	public void initBlankChartView() {
		// Draws the empty axes behind the three line charts; only the diet background gets
		// setDiff(30).
		sportBlankChartView.setAxisColor(getResources().getColor(
				R.color.lightgray));
		sportBlankChartView.start();

		sleepBlankChartView.setAxisColor(getResources().getColor(
				R.color.lightgray));
		sleepBlankChartView.start();

		dietBlankChartView.setAxisColor(getResources().getColor(
				R.color.lightgray));
		dietBlankChartView.setDiff(30);
		dietBlankChartView.start();
	}

	public void initDaysOfMonth() {
		// Days per month by zero-based index; printMonth and initLineChartLable add the leap day
		// for February themselves.
		daysOfMonth = getResources().getIntArray(R.array.daysOfMonth);
	}

	public void initDietWeekData() {
		// Builds seven diet bars for the window that starts from getSpecifiedDayBeforeValue with
		// offset 7 and finds the week's maximum for the Y scale.
		if (weekDietItems != null)
			weekDietItems.clear();

		if (dietWeekCountList != null)
			dietWeekCountList.clear();

				
		// The loop calls getSpecifiedDayAfter seven times, the first on earlyDate and each later
		// one on the previous result; initWeekScaleXList walks the same way, so each bar lines up
		// with its X label.
		Date earlyDate=StringUtils.getSpecifiedDayBeforeValue(StringUtils.dateToString(currentDate, "yyyy-MM-dd"), 7);	
		Date endDate=null;
		for (int i = 0; i < 7; i++) {
				if (i == 0) {
					endDate = StringUtils.getSpecifiedDayAfter(StringUtils
							.dateToString(earlyDate, "yyyy-MM-dd"));
				} else {
					endDate = StringUtils.getSpecifiedDayAfter(StringUtils
							.dateToString(endDate, "yyyy-MM-dd"));
				}

			DataStatistical ds = mDBManager.getDataStatisticalByDateAndUserId(
					endDate,SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid"));

			int totalcount = 0;
			WeekDietItem weekItem = new WeekDietItem();
			// A day without a record still gets a bar with value 0, so the chart always has seven
			// entries, numbered 1 to 7 in walk order.
			if (ds != null) {
				totalcount = ds.getDiet();
				weekItem.setDay(i + 1);
				weekItem.setWeekDietCount(totalcount);
			} else {
				weekItem.setDay(i + 1);
				weekItem.setWeekDietCount(totalcount);
			}

			dietWeekCountList.add(totalcount);
			weekDietItems.add(weekItem);
		}
		// Sorting puts the largest value last. If that is 0 the target becomes the maximum; with a
		// target of 0 as well, the maximum stays 0.
		Collections.sort(dietWeekCountList);
		if (dietWeekCountList.size() > 0
				&& dietWeekCountList.get(dietWeekCountList.size() - 1) > 0) {
			maxDietDayCount = dietWeekCountList.get(dietWeekCountList.size() - 1);
		} else {
			maxDietDayCount = targetDietCount;
		}

	}

	public void initDietWeekScaleYList() {
		if (dietWeekScaleYList != null)
			dietWeekScaleYList.clear();

		// Five labels, 0 then quarters of the maximum truncated to int: a maximum of 2500 gives 0,
		// 625, 1250, 1875, 2500.
		dietWeekScaleYList.add("0");
		for (int i = 1; i <= 4; i++) {
			dietWeekScaleYList.add(new StringBuilder().append(
					(int) ((i / 4.0f) * maxDietDayCount)).toString());
		}
	}

	/**
	 * @Title: initLineChartLable
	 * @Description:（初始化折线图标签）
	 * @return void 返回类型
	 */
	public void initLineChartLable(int mm,int yy) {
		// Rebuilds the X labels of the three line charts for month mm (one-based) of year yy, one
		// label per day.
		if (mSportLabels != null) {
			mSportLabels.clear();
		}

		if (mSleepLabels != null) {
			mSleepLabels.clear();
		}
		
		if(mDietLabels!=null){
			mDietLabels.clear();
		}
		
		// Refreshes today's day and weekday from the system clock, the same fields printMonth
		// sets.
		Calendar calendar = Calendar.getInstance();
		setCurrentDayOfMonth(calendar.get(Calendar.DATE));
		setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));

		// If the month is January, sum up the December of last year
		
		int prevMonth = 0;
		int prevYear = 0;
		int nextMonth = 0;
		int nextYear = 0;

		// mm - 1 turns the one-based month into the zero-based array index.
		daysInMonth = getNumberOfDaysOfMonth(mm-1);

		GregorianCalendar cal = new GregorianCalendar(yy, mm-1,
				1);

		if (mm-1 == 11) {
			prevMonth = mm -2;
			prevYear = yy;
			nextMonth = 0;
			nextYear = yy + 1;
		} else if (mm-1 == 0) {
			prevMonth = 11;
			prevYear = yy - 1;
			nextYear = yy;
			nextMonth = mm ;
		} else {
			prevMonth = mm-2;
			nextMonth = mm;
			nextYear = yy;
			prevYear = yy;
		}

		int daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);

		int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int trailingSpaces = currentWeekDay;

		// In a leap year February gains its 29th day; the else belongs to the inner if, so for
		// March the previous month is lengthened instead.
		if (cal.isLeapYear(cal.get(Calendar.YEAR)))
			if (mm == 2)
				++daysInMonth;
			else if (mm== 3)
				++daysInPrevMonth;

		for (int i = 1; i <= daysInMonth; i++) {
			String item="";		
			// Only day 1, multiples of 5 and the last day get a zero-padded number; other days get
			// a single quote as filler. A 30-day month is labelled 01, 05, 10, 15, 20, 25, 30.
			if ((i % 5 == 0) || i == 1 || i == daysInMonth) {
				if(i<10){
					item="0"+i;
				} else {
					item=String.valueOf(i);
				}				
			} else {
				item="'";
			}
			mSportLabels.add(item);
			mSleepLabels.add(item);
			mDietLabels.add(item);
		}

	}

	/**
	 * Rebuilds the three month series and their axis maxima for month mm (one-based) of year yy
	 * from the local database.
	 */
	public void initLineChartViewData(int mm,int yy) {
		if (mSportDataset != null)
			mSportDataset.clear();
		
		if(mSleepDataset!=null)
			mSleepDataset.clear();
		
		if(mDietDataset!=null)
			mDietDataset.clear();
		
		if(intSportList!=null)
			intSportList.clear();
		
		if(dataSeriesSport!=null)
			dataSeriesSport.clear();
		
		if(intSleepList!=null)
			intSleepList.clear();
		
		if(dataSeriesSleep!=null)
			dataSeriesSleep.clear();
		
		if(intDietList!=null)
			intDietList.clear();
	
		if(dataSeriesDiet!=null)
			dataSeriesDiet.clear();
		
		maxDietLineChart=0;
		maxSportLineChart=0;
		maxSleepLineChart=0;
		
		// Passes a zero-based month to getFirstDayOfMonth and getLastDayOfMonth; a value of 0 is
		// left as it is.
		if(mm>0)
			mm=mm-1;
		Date startDate=StringUtils.stringToDate(StringUtils.getFirstDayOfMonth(yy, mm), "yyyy-MM-dd");
		Date endDate=StringUtils.stringToDate(StringUtils.getLastDayOfMonth(yy, mm), "yyyy-MM-dd");
		String userId=SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid");
		List<DataStatistical> dsitems=mDBManager.getDataStatisticalByStartEndDateAndUserId(startDate,endDate, userId);
		// With no records the series stay empty and the maxima stay 0.
		if(dsitems!=null&&dsitems.size()>0){
			Calendar dayCal=Calendar.getInstance();
			dayCal.setTime(startDate);
			// Seeds one 0 per day of the month, 31 for a 31-day month, so each record can then be
			// placed by index.
			for(int d=dayCal.getActualMaximum(Calendar.DAY_OF_MONTH);d>0;d--){
				dataSeriesSport.add(0d);
				dataSeriesSleep.add(0d);
				dataSeriesDiet.add(0d);
			}
			for(int i=0;i<dsitems.size();i++){
				ObandAppLog.v(TAG, "dsitems.get===="+StringUtils.dateToString(dsitems.get(i).getItemDate(), "yyyy-MM-dd"));
				ObandAppLog.v(TAG, "dsitems.getsport===="+dsitems.get(i).getSport());
				ObandAppLog.v(TAG, "dsitems.getsleep===="+dsitems.get(i).getSleep());
				ObandAppLog.v(TAG, "dsitems.getDiet===="+dsitems.get(i).getDiet());
				ObandAppLog.v(TAG, "===============================================================================");
				// There is one point per calendar day, placed by the record's day of month; days
				// without a record stay 0. The plotted
				// series clamp negative values to 0, while the int lists keep the raw values and
				// serve only to find the axis maximum.
				dayCal.setTime(dsitems.get(i).getItemDate());
				int dayIndex=dayCal.get(Calendar.DAY_OF_MONTH)-1;
				intSportList.add(dsitems.get(i).getSport());
				dataSeriesSport.set(dayIndex, Double.valueOf(dsitems.get(i).getSport()<=0?0:dsitems.get(i).getSport()));
				intSleepList.add(dsitems.get(i).getSleep());
				dataSeriesSleep.set(dayIndex, Double.valueOf(dsitems.get(i).getSleep()<=0?0:dsitems.get(i).getSleep()));
				intDietList.add(dsitems.get(i).getDiet());
				dataSeriesDiet.set(dayIndex, Double.valueOf(dsitems.get(i).getDiet()<=0?0:dsitems.get(i).getDiet()));
			}
		}
		
		// After sorting, the last raw value is the month's maximum and becomes that chart's axis
		// maximum.
		if(intSportList!=null&&intSportList.size()>0){
			Collections.sort(intSportList);
			maxSportLineChart=intSportList.get(intSportList.size()-1);
		}
		
		if(intSleepList!=null&&intSleepList.size()>0){
			Collections.sort(intSleepList);
			maxSleepLineChart=intSleepList.get(intSleepList.size()-1);
		}
		
		if(intDietList!=null&&intDietList.size()>0){
			Collections.sort(intDietList);
			maxDietLineChart=intDietList.get(intDietList.size()-1);
		}

		AreaData lineSport=new AreaData("", dataSeriesSport, getResources()
				.getColor(R.color.sportlinechartlinecolor), getResources()
				.getColor(R.color.sportlinechartbgcolor));
		lineSport.setDotStyle(XEnum.DotStyle.HIDE); // 隐藏交叉点
		mSportDataset.add(lineSport);
		AreaData lineSleep=new AreaData("", dataSeriesSleep, getResources()
				.getColor(R.color.sleeplinechartlinecolor), getResources()
				.getColor(R.color.sleeplinechartbgcolor));
		lineSleep.setDotStyle(XEnum.DotStyle.HIDE); // 隐藏交叉点
		mSleepDataset.add(lineSleep);
		AreaData lineDiet;
		// With no positive diet value the axis gets a maximum of 100 and the series uses
		// R.color.alpha for both line and area.
		if(maxDietLineChart==0){
			maxDietLineChart=100;
			lineDiet=new AreaData("", dataSeriesDiet, getResources()
					.getColor(R.color.alpha), getResources()
					.getColor(R.color.alpha));
		} else {
			lineDiet=new AreaData("", dataSeriesDiet, getResources()
					.getColor(R.color.dietlinechartlinecolor), getResources()
					.getColor(R.color.dietlinechartbgcolor));
		}
		lineDiet.setDotStyle(XEnum.DotStyle.HIDE); // 隐藏交叉点
		mDietDataset.add(lineDiet);
	}

	public void initMainBeatBar() {
		// A maximum of 360 lets progress be given directly in degrees, matching the ratios
		// computed in getTargetAndActual and callGetStepBeatFriend.
		mainBeatBar.setMax(360);
		// 设置最外层圆环颜色 一层
		mainBeatBar.setOutSideCircleOneColor(getResources().getColor(
				R.color.mainbaroutsideonecolor));
		// 设置最外层圆环嵌套颜色 二层
		mainBeatBar.setOutSideCircleStrokeWidth(3);
		mainBeatBar.setOutSideCircleTwoColor(getResources().getColor(
				R.color.mainbaroutsidetwocolor));
		// 设置内层圆环颜色
		mainBeatBar.setInSideCircleColor(getResources().getColor(
				R.color.hasobandtxtcolor));
		// 内层进度圆环宽度
		mainBeatBar.setInSideCircleStrokeWidth(15);
		// 弧的颜色
		mainBeatBar.setArcColor(getResources()
				.getColor(R.color.hasobandtxtcolor));
		mainBeatBar.setType(1);
	}

	public void initMainDietBar() {
		mainDietBar.setMax(360);
		// 设置最外层圆环颜色 一层
		mainDietBar.setOutSideCircleOneColor(getResources().getColor(
				R.color.mainbaroutsideonecolor));
		// 设置最外层圆环嵌套颜色 二层
		mainDietBar.setOutSideCircleStrokeWidth(6);
		mainDietBar.setOutSideCircleTwoColor(getResources().getColor(
				R.color.maindietbararccolor));
		// 设置内层圆环颜色
		mainDietBar.setInSideCircleColor(getResources().getColor(
				R.color.maindietbararccolor));
		// 内层进度圆环宽度
		mainDietBar.setInSideCircleStrokeWidth(15);
		// 弧的颜色
		mainDietBar.setArcColor(getResources().getColor(
				R.color.maindietbaroutsidecolor));
		mainDietBar.setType(1);
	}

	public void initMainSleepBar() {
		mainSleepBar.setMax(360);
		// 设置最外层圆环颜色 一层
		mainSleepBar.setOutSideCircleOneColor(getResources().getColor(
				R.color.mainbaroutsideonecolor));
		// 设置最外层圆环嵌套颜色 二层
		mainSleepBar.setOutSideCircleStrokeWidth(3);
		mainSleepBar.setOutSideCircleTwoColor(getResources().getColor(
				R.color.mainbaroutsidetwocolor));
		// 设置内层圆环颜色
		mainSleepBar.setInSideCircleColor(getResources().getColor(
				R.color.mainsleepbararccolor));
		// 内层进度圆环宽度
		mainSleepBar.setInSideCircleStrokeWidth(15);
		// 弧的颜色
		mainSleepBar.setArcColor(getResources().getColor(
				R.color.mainsleepbaroutsidecolor));
		mainSleepBar.setType(1);
	}

	public void initMainSportBar() {

		// The sport ring gets setMThumbRadius(0) and type 0, while the other three rings use type
		// 1.
		mainSportBar.setMax(360);
		mainSportBar.setMThumbRadius(0);
		// 最外层圆环宽度
		mainSportBar.setOutSideCircleStrokeWidth(6);
		// 设置内层圆环颜色
		mainSportBar.setInSideCircleColor(getResources().getColor(
				R.color.mainsportbararccolor));
		// 内层进度圆环宽度
		mainSportBar.setInSideCircleStrokeWidth(15);
		// 弧的颜色
		mainSportBar.setArcColor(getResources().getColor(
				R.color.mainsportbaroutsidecolor));
		mainSportBar.setType(0);

	}

	public void initMonths() {
		months = getResources().getStringArray(R.array.months);
	}

	public void initSleepWeekData() {
		// Same seven-day walk as initDietWeekData, collecting total and deep sleep minutes per
		// day.
		if (weekSleepItems != null)
			weekSleepItems.clear();

		if (sleepWeekCountList != null)
			sleepWeekCountList.clear();

		Date earlyDate=StringUtils.getSpecifiedDayBeforeValue(StringUtils.dateToString(currentDate, "yyyy-MM-dd"), 7);	
		Date endDate=null;
		for (int i = 0; i < 7; i++) {
				if (i == 0) {
					endDate = StringUtils.getSpecifiedDayAfter(StringUtils
							.dateToString(earlyDate, "yyyy-MM-dd"));
				} else {
					endDate = StringUtils.getSpecifiedDayAfter(StringUtils
							.dateToString(endDate, "yyyy-MM-dd"));
				}

			DataStatistical ds = mDBManager.getDataStatisticalByDateAndUserId(
					endDate,SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid"));

			int totalcount = 0;
			int depth = 0;
			WeekSleepItem weekItem = new WeekSleepItem();
			if (ds != null) {
				totalcount = ds.getSleep();
				depth = ds.getDepth();

				weekItem.setDay(i + 1);
				weekItem.setWeekSleepMins(totalcount);
				weekItem.setDepth(depth);
			} else {
				weekItem.setDay(i + 1);
				weekItem.setWeekSleepMins(totalcount);
				weekItem.setDepth(depth);
			}

			sleepWeekCountList.add(totalcount);
			weekSleepItems.add(weekItem);
		}

		ObandAppLog.v(TAG, "sleepitems.size======="+weekSleepItems.size());
		// The check reads the last appended day before any sort; when that is 0, or the list is
		// empty, the maximum is 480, otherwise the list is sorted and its last value taken.
		if (sleepWeekCountList != null && sleepWeekCountList.size() > 0
				&& sleepWeekCountList.get(sleepWeekCountList.size() - 1) > 0) {
			Collections.sort(sleepWeekCountList);
			maxSleepDayCount = sleepWeekCountList.get(sleepWeekCountList.size() - 1);
		} else {
			maxSleepDayCount = 480;
		}

	}

	public void initSleepWeekScaleYList() {
		if (sleepWeekScaleYList != null)
			sleepWeekScaleYList.clear();

		// The sleep Y labels are fixed strings from resources, not derived from the data.
		String[] items = getResources().getStringArray(R.array.sleep_percent);
		sleepWeekScaleYList.addAll(Arrays.asList(items));
	}

	/**
	 * Same seven-day walk, collecting steps and calories; the maximum falls back to
	 * targetStepCount as in the diet version.
	 */
	public void initSportWeekData() {
		if (weekSportItems != null)
			weekSportItems.clear();

		if (sportWeekCountList != null)
			sportWeekCountList.clear();

		Date earlyDate=StringUtils.getSpecifiedDayBeforeValue(StringUtils.dateToString(currentDate, "yyyy-MM-dd"), 7);	
		Date endDate=null;	
		for (int i = 0; i < 7; i++) {

				if (i == 0) {
					endDate = StringUtils.getSpecifiedDayAfter(StringUtils
							.dateToString(earlyDate, "yyyy-MM-dd"));
				} else {
					endDate = StringUtils.getSpecifiedDayAfter(StringUtils
							.dateToString(endDate, "yyyy-MM-dd"));
				}

			DataStatistical ds = mDBManager.getDataStatisticalByDateAndUserId(
					endDate,SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid"));

			int totalcount = 0;
			int totalcalories = 0;
			WeekSportItem weekItem = new WeekSportItem();
			if (ds != null) {
				totalcalories = ds.getCalorie();

				totalcount = ds.getSport();
				weekItem.setDay(i + 1);
				weekItem.setWeekConsumeCalories(totalcalories);
				weekItem.setWeekSportCount(totalcount);
			} else {
				weekItem.setDay(i + 1);
				weekItem.setWeekConsumeCalories(totalcalories);
				weekItem.setWeekSportCount(totalcount);
			}

			sportWeekCountList.add(totalcount);
			weekSportItems.add(weekItem);
		}

		Collections.sort(sportWeekCountList);
		if (sportWeekCountList.size() > 0
				&& sportWeekCountList.get(sportWeekCountList.size() - 1) > 0) {
			maxStepDayCount = sportWeekCountList.get(sportWeekCountList.size() - 1);
		} else {
			maxStepDayCount = targetStepCount;
		}

	}

	public void initSportWeekScaleYList() {
		if (sportWeekScaleYList != null)
			sportWeekScaleYList.clear();

		// Quarter steps of maxStepDayCount: 8000 gives 0, 2000, 4000, 6000, 8000.
		sportWeekScaleYList.add("0");
		for (int i = 1; i <= 4; i++) {
			sportWeekScaleYList.add(new StringBuilder().append(
					(int) ((i / 4.0f) * maxStepDayCount)).toString());
		}
	}

	@Override
	public void initUi() {
		// Builds the whole view tree, wires the listeners, then draws from local data when the
		// grid range has any and otherwise requests it from the server.
		mCalendar = Calendar.getInstance(Locale.getDefault());
		// Calendar.MONTH is zero-based; adding 1 gives the one-based mMonth used throughout this
		// class.
		mMonth = mCalendar.get(Calendar.MONTH)+1;
		mYear = mCalendar.get(Calendar.YEAR);
	
		mainContentLay=(LinearLayout)findViewById(R.id.maincontentlay);		
		// The ScrollMenuView is created in code and holds the content view plus the top menu with
		// the calendar and line charts.
		mScrollMenuView=new ScrollMenuView(getActivity());
		LinearLayout.LayoutParams scrollViewLp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		mScrollMenuView.setLayoutParams(scrollViewLp);	
		mScrollMenuView.setBackgroundColor(getActivity().getResources().getColor(R.color.indexbgcolor));
		mainContentLay.addView(mScrollMenuView);
		mainContentView=LayoutInflater.from(getActivity()).inflate(
				R.layout.maincontentview, null);
		mainTopMenuView=LayoutInflater.from(getActivity()).inflate(R.layout.maintopmenuview, null);
		
		mainDataContentSwitcher=(ViewSwitcher)mainContentView.findViewById(R.id.maindatacontentswitcher);
		mainDataFirstContentView = LayoutInflater.from(getActivity())
				.inflate(R.layout.maindatacontentfirstview, null);
		mainDataSecondContentView = LayoutInflater.from(getActivity())
				.inflate(R.layout.maindatacontentsecondview, null);
		
		// Child 0 is the rings screen and child 1 the friend-ranking screen; flingUp and flingDown
		// switch between them by index.
		mainDataContentSwitcher.addView(mainDataFirstContentView);
		mainDataContentSwitcher.addView(mainDataSecondContentView);
		mainDataContentSwitcher.setDisplayedChild(0);
		TextView tvMainsPort = (TextView) mainDataFirstContentView.findViewById(R.id.main_tv_sport);
		setTypeFace(tvMainsPort);
		TextView tvMainSleep = (TextView) mainDataFirstContentView.findViewById(R.id.main_tv_sleep);
		setTypeFace(tvMainSleep);
		TextView tvMainDiet = (TextView) mainDataFirstContentView.findViewById(R.id.main_tv_diet);
		setTypeFace(tvMainDiet);
		
		mScrollMenuView.addView(mainContentView);
		
		mScrollMenuView.addMenuView(mainTopMenuView);
		mFirstViewTvDate = (TextView) mainDataFirstContentView.findViewById(R.id.main_tv_date);
		// The first screen shows the date as dd/MM/yyyy, while all queries use yyyy-MM-dd.
		String date = StringUtils.dateToString(currentDate, "dd/MM/yyyy");
		mFirstViewTvDate.setText(date);
		
		mainBeatBar = (CircleProgressBarView) mainDataSecondContentView.findViewById(R.id.main_beatbar);
		mainBeatPercentTxt = (TextView)mainDataSecondContentView.findViewById(R.id.main_beatpercenttxt);
		mainBeatMenRate = (RatingBar)mainDataSecondContentView.findViewById(R.id.main_beatmenrate);
		mainBeatWomenRate = (RatingBar)mainDataSecondContentView.findViewById(R.id.main_beatwomenrate);
		mainSportTopArrawImg = (ImageView)mainDataFirstContentView.findViewById(R.id.mainsporttoparraw);
		mainSleepTopArrawImg = (ImageView)mainDataFirstContentView.findViewById(R.id.mainsleeptoparraw);
		mainDietTopArrawImg = (ImageView)mainDataFirstContentView.findViewById(R.id.maindiettoparraw);

		sportBlankChartView = (BlankChartView) mainTopMenuView.findViewById(R.id.main_sportblankchartview);
		sleepBlankChartView = (BlankChartView) mainTopMenuView.findViewById(R.id.main_sleepblankchartview);
		dietBlankChartView = (BlankChartView) mainTopMenuView.findViewById(R.id.main_dietblankchartview);		
		
		sportLineChartLay =   (RelativeLayout) mainTopMenuView.findViewById(R.id.main_sportlinechartlay);
		sleepLineChartLay =   (RelativeLayout) mainTopMenuView.findViewById(R.id.main_sleeplinechartlay);
		dietLineChartLay = 	(RelativeLayout) mainTopMenuView.findViewById(R.id.main_dietlinechartlay);
		
		mainDataSportViewLay = (ViewGroup)mainDataFirstContentView.findViewById(R.id.maindatasportviewlay);
		// Keeps the drawing cache across animations, as PERSISTENT_ANIMATION_CACHE sets, for each
		// flippable card.
		mainDataSportViewLay.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		mainDataSportFirstViewLay = (RelativeLayout)mainDataFirstContentView.findViewById(R.id.maindatasportfirstviewlay);
		mainDataSportSecondViewLay = (RelativeLayout)mainDataFirstContentView.findViewById(R.id.maindatasportsecondviewlay);
		sportWeekBarChartView = (SportWeekBarChartView)mainDataFirstContentView.findViewById(R.id.main_sportsecondbar);
		mainDataSleepViewLay = (ViewGroup)mainDataFirstContentView.findViewById(R.id.maindatasleepviewlay);
		mainDataSleepViewLay.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		mainDataSleepFirstViewLay = (RelativeLayout)mainDataFirstContentView.findViewById(R.id.maindatasleepfirstviewlay);
		mainDataSleepSecondViewLay = (RelativeLayout)mainDataFirstContentView.findViewById(R.id.maindatasleepsecondviewlay);
		sleepWeekBarChartView = (SleepWeekBarChartView)mainDataFirstContentView.findViewById(R.id.main_sleepsecondbar);
		mainDataDietViewLay = (ViewGroup)mainDataFirstContentView
				.findViewById(R.id.maindatadietviewlay);
		mainDataDietViewLay.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		mainDataDietFirstViewLay = (RelativeLayout)mainDataFirstContentView.findViewById(R.id.maindatadietfirstviewlay);
		mainDataDietSecondViewLay = (RelativeLayout)mainDataFirstContentView.findViewById(R.id.maindatadietsecondviewlay);
		dietWeekBarChartView = (DietWeekBarChartView)mainDataFirstContentView.findViewById(R.id.main_dietsecondbar);
		mainSportBar = (CircleProgressBarView) mainDataFirstContentView
				.findViewById(R.id.main_sportbar);
		mainSleepBar = (CircleProgressBarView) mainDataFirstContentView
				.findViewById(R.id.main_sleepbar);
		mainDietBar = (CircleProgressBarView) mainDataFirstContentView
				.findViewById(R.id.main_dietbar);
		mainPhotoImg = (ImageView) mainContentView.findViewById(R.id.main_photoimg);
		mainPhotoEditImg = (ImageView)mainContentView.findViewById(R.id.main_editphotoimg);
		
		mainNickTxt=(TextView)mainContentView.findViewById(R.id.main_nicktxt);
		mainRemarkTxt = (TextView) mainContentView.findViewById(R.id.main_remarktxt);
		mainHealthImg = (ImageView)mainContentView.findViewById(R.id.main_ishealthimg);
		mainHealthTxt = (TextView) mainContentView.findViewById(R.id.main_ishealthtxt);
		mainHealthCheckBtn = (Button) mainContentView.findViewById(R.id.main_healthcheckbtn);

		mainSportRemarkTxt = (TextView) mainDataFirstContentView.findViewById(R.id.main_sportremarktxt);
		mainSportTargetTxt = (TextView) mainDataFirstContentView.findViewById(R.id.main_sport_target);
		mainSportPercentTxt = (TextView) mainDataFirstContentView.findViewById(R.id.main_sportpercenttxt);
		mainDistanceTxt = (TextView) mainDataFirstContentView.findViewById(R.id.main_distancetxt);
		mainTvDistance = (TextView) mainDataFirstContentView.findViewById(R.id.main_tv_distance);
		mainHeatTxt = (TextView) mainDataFirstContentView.findViewById(R.id.main_heattxt);
		mainSleepRemarkTxt = (TextView) mainDataFirstContentView.findViewById(R.id.main_sleepremarktxt);
		mainSleepValue = (TextView) mainDataFirstContentView.findViewById(R.id.main_sleep_value);
		mainSleepPercentTxt = (TextView) mainDataFirstContentView.findViewById(R.id.main_sleeppercenttxt);
		mainDietRemarkTxt = (TextView) mainDataFirstContentView.findViewById(R.id.main_dietremarktxt);
		mainDietValue = (TextView) mainDataFirstContentView.findViewById(R.id.main_diet_value);
		mainDietPercentTxt = (TextView) mainDataFirstContentView.findViewById(R.id.main_dietpercenttxt);
		
		topYearTxt = (TextView)mainTopMenuView.findViewById(R.id.calendar_toplayyeartxt);
		topYearTxt.setText(DateFormat.format(yearTemplate, mCalendar.getTime()));
		topRightImg = (ImageView)mainTopMenuView.findViewById(R.id.calendar_toprightimg);
		prevMonthTxt = (ImageView)mainTopMenuView.findViewById(R.id.prevmonthimg);
		
		currentMonthTxt=(TextView)mainTopMenuView.findViewById(R.id.currentmonthtxt);
		currentMonthTxt.setText(DateFormat.format(monthTemplate, mCalendar.getTime()));
		nextMonthTxt = (ImageView)mainTopMenuView.findViewById(R.id.nextmonthimg);
		calendarGridView = (GridView)mainTopMenuView.findViewById(R.id.calendargridview);
		mainCalendarAndLineChartLay = (ViewGroup) mainTopMenuView.findViewById(R.id.maincalendarandlinechartviewlay);
		mainCalendarViewLay = (LinearLayout) mainTopMenuView.findViewById(R.id.maincalendarviewlay);
		mainLineChartViewLay = (RelativeLayout) mainTopMenuView.findViewById(R.id.mainlinechartviewlay);

		// The sport card height is the screen height divided by 3.3: 1920 px gives 581 px, with 3
		// dp margins on each side.
		int pix=BasePhone.getScreenHeight(mContext);
		int height=(int) (pix/3.3);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		int left=DensityUtil.dip2px(mContext,3);
		params.setMargins(left, 0, left, 0);
		// 将LayoutParams应用在View上
		mainDataSportViewLay.setLayoutParams(params);
	
		// Months and day counts must be loaded before printMonth, which indexes both.
		initMonths();
		initDaysOfMonth();
		printMonth(mMonth, mYear);		
		// The adapter gets dataStatisticals before this method loads it further down;
		// setGridCellAdapterToDate later builds a new adapter with the loaded records.
		calendarCellAdapter=new CalendarCellAdapter(getActivity(),list,dataStatisticals);
		calendarCellAdapter.setOnCalendarCellClickListener(this);
		calendarCellAdapter.notifyDataSetChanged();
		calendarGridView.setAdapter(calendarCellAdapter);
		
		initBlankChartView();
		
		initLineChartLable(mMonth,mYear);
		
		initLineChartViewData(mMonth,mYear);
		
		renderLineChartView();
		
		mainHealthCheckBtn.setOnClickListener(this);
		topRightImg.setOnClickListener(this);
		prevMonthTxt.setOnClickListener(this);
		nextMonthTxt.setOnClickListener(this);
		mainSportBar.setOnClickListener(this);
		mainSleepBar.setOnClickListener(this);
		mainDietBar.setOnClickListener(this);
		
		mainSportTopArrawImg.setOnClickListener(this);
		mainSleepTopArrawImg.setOnClickListener(this);
		mainDietTopArrawImg.setOnClickListener(this);
		
		setUserInfo();
		initMainSportBar();
		initMainSleepBar();
		initMainDietBar();
		initMainBeatBar();
		initWeekSportBar();
		initWeekSleepBar();
		initWeekDietBar();
		
		// Local records for the grid range decide the path: with any, everything is drawn at once;
		// with none, a server request is sent and its callback does the drawing.
		dataStatisticals = mDBManager.getDataStatisticalByStartEndDateAndUserId(
				StringUtils.stringToDate(startTime, "yyyy-MM-dd"),
				StringUtils.stringToDate(endTime, "yyyy-MM-dd"),
				SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid"));
		if (dataStatisticals != null && !dataStatisticals.isEmpty()) {					
			getTargetAndActual();
			setMainBarProgress();
			initSportWeekData();
			setWeekSportBarData();
			initSleepWeekData();
			setWeekSleepBarData();
			initDietWeekData();
			setWeekDietBarData();
			setGridCellAdapterToDate(mMonth,mYear);

			initLineChartLable(mMonth,mYear);
			
			initLineChartViewData(mMonth,mYear);
			
			renderLineChartView();
			
			getStepBeatFriend();
		} else {
			getDataStatistical();
		}
		
		// Check if this is the first time this activity is used. If so, show the demo
		// Posted with a delay as the labels need the UI to be generated
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				displayDemoIfNeeded();		
			}
		}, 500);
	}
	/**
	 * Created from onCreate on the main thread, so upload results sent from the worker thread are
	 * handled there. Each message first closes the loading dialog.
	 */
	private void initUpHandler(){
		upHandler=new Handler(){
					@Override
					public void handleMessage(Message msg) {
						dismissLoadingDialog(); 
						try {
							switch (msg.what) {
							case UPLOADIMGSUCCESS:
								// obj carries the local file path and the server-side name
								// returned by the upload.
								ShareHandlerMessage msgBean=(ShareHandlerMessage)msg.obj;
								String filePath=msgBean.getFilePath();
								String fileName=msgBean.getFileName();
								String title=getResources().getString(R.string.healthynewlifetxt);
								// The link appends userfiles, the user id, share and original as
								// path segments to the upload base address, then the trimmed
								// returned name with .jpg.
								String webUrl=new StringBuilder(String.valueOf(AppContext.getInstance().getUploadImgUrl())).append("userfiles").append("/").append(mUserId).
										  append("/").append("share").append("/").append("original").append("/").append(fileName.trim()).append(".jpg").toString();
								String text=getResources().getString(R.string.healthynewlifetxt);
								String imageUrl=filePath;   
								ArrayList<String> imageUrls = new ArrayList<String>();
								imageUrls.add(filePath);
								ShareBean sb=new ShareBean(title,text,webUrl,imageUrl,imageUrls,0);								
								// mShareType is set by the dialog listener right after it starts
								// the upload; this message can only be handled after that listener
								// returns on the main thread, so the code is already in place.
								switch (mShareType) {
								case 1: // 微信朋友圈
									ShareWechantBean shareWechantBean=new ShareWechantBean(sb.title, sb.text, sb.webUrl, sb.imageUrl);									
									mShareSession.shareWechat(shareWechantBean, null, true);
									break;
								case 2: // 微信
									ShareWechantBean shareWechantBean2=new ShareWechantBean(sb.title, sb.text, sb.webUrl, sb.imageUrl);									
									mShareSession.shareWechat(shareWechantBean2, null, false);
									break;
								case 3: // 微博
									ShareWeiBoBean shareWeiBoBean=new ShareWeiBoBean(sb.title, sb.text, sb.webUrl, sb.imageUrl);
									mShareSession.shareWeiBo(shareWeiBoBean, null);
									break;
								case 4: // QQ
									ShareQQZoneBean shareQQZoneBean=new ShareQQZoneBean(sb.title, sb.text, sb.webUrl, sb.imageUrls, sb.shareType);
									mShareSession.shareToQQ(shareQQZoneBean, null);
									break;
								case 5: // QQ空间
									ShareQQZoneBean shareQQZoneBean2=new ShareQQZoneBean(sb.title, sb.text, sb.webUrl, sb.imageUrls, sb.shareType);
									mShareSession.shareToQQZone(shareQQZoneBean2, null);
									break;
								case 6: // 腾讯微博
									ShareQQZoneBean shareQQZoneBean3=new ShareQQZoneBean(sb.title, sb.text, sb.webUrl, sb.imageUrls, sb.shareType);
									mShareSession.shareToTencentWeibo(shareQQZoneBean3);
									break;
								case 7: // 人人网
									ShareRenrenBean shareRenrenBean=new ShareRenrenBean(sb.title, sb.text, sb.webUrl, sb.imageUrl);
									mShareSession.shareToRenren(shareRenrenBean);
									break;
								case 8: // Facebook
									mShareSession.shareToFacebook(sb);
									break;
								case 9: // Twitter
									mShareSession.shareToTwitter(sb);
									break;
								default:
									break;
								}							
								break;
							case UPLOADIMGFAIL:
								BaseToast.showBottomLongToast(R.string.serverisbusytxt);
								break;
							default:
								break;
							}
						} catch (Exception e) {
							// Any failure while building or sending the share shows the same busy
							// message as a failed upload.
							e.printStackTrace();
							BaseToast.showBottomLongToast(R.string.serverisbusytxt);
						}
					}
				};
	}
	
	public void initWeekDietBar() {
		// Axis, offsets and colours of the diet week chart; the sleep and sport charts below use
		// the same layout values with their own colours.
		dietWeekBarChartView.setScaleYOffset(30);
		dietWeekBarChartView.setScaleXOffset(10);
		dietWeekBarChartView.setAxisColor(getResources().getColor(R.color.black));
		dietWeekBarChartView.setScaleColor(getResources().getColor(R.color.sportdetailtxtcolor));
		dietWeekBarChartView.setReachedColor(getResources().getColor(R.color.dietreachedcolor));
		dietWeekBarChartView.setNotReachedColor(getResources().getColor(R.color.dietnotreachedcolor));
		dietWeekBarChartView.setLeftOffset(getResources().getInteger(
				R.integer.sportbarleftoffset));
		dietWeekBarChartView.setRightOffset(50);
		dietWeekBarChartView.setScaleSize(8);
	}
	
	/**
	 * X labels are the two-digit day of each of the seven dates, built with the same walk as the
	 * week data; all three week charts share this one list.
	 */
	public void initWeekScaleXList() {
		if (sportWeekScaleXList != null)
			sportWeekScaleXList.clear();

		Date earlyDate=StringUtils.getSpecifiedDayBeforeValue(StringUtils.dateToString(currentDate, "yyyy-MM-dd"), 7);	
		Date endDate=null;	
		for (int i = 0; i < 7; i++) {
			

				if (i == 0) {
					endDate = StringUtils.getSpecifiedDayAfter(StringUtils
							.dateToString(earlyDate, "yyyy-MM-dd"));
				} else {
					endDate = StringUtils.getSpecifiedDayAfter(StringUtils
							.dateToString(endDate, "yyyy-MM-dd"));
				}
			
			// Formatting with dd keeps the labels two digits wide, e.g. 05.
			sportWeekScaleXList.add(StringUtils.dateToString(endDate, "dd"));
		}
	}

	public void initWeekSleepBar() {

		sleepWeekBarChartView.setScaleYOffset(30);
		sleepWeekBarChartView.setScaleXOffset(10);
		sleepWeekBarChartView.setAxisColor(getResources()
				.getColor(R.color.black));
		sleepWeekBarChartView.setScaleColor(getResources().getColor(
				R.color.sportdetailtxtcolor));
		sleepWeekBarChartView.setReachedColor(getResources().getColor(
				R.color.shenshuimian));
		sleepWeekBarChartView.setNotReachedColor(getResources().getColor(
				R.color.qianshuimian));
		sleepWeekBarChartView.setLeftOffset(getResources().getInteger(
				R.integer.sportbarleftoffset));
		sleepWeekBarChartView.setRightOffset(50);
		sleepWeekBarChartView.setScaleSize(8);
		
	}

	public void initWeekSportBar() {

		sportWeekBarChartView.setScaleYOffset(30);
		sportWeekBarChartView.setScaleXOffset(10);
		sportWeekBarChartView.setAxisColor(getResources().getColor(
				R.color.black));
		sportWeekBarChartView.setScaleColor(getResources().getColor(
				R.color.sportdetailtxtcolor));
		sportWeekBarChartView.setReachedColor(getResources().getColor(
				R.color.sportreachedcolor));
		sportWeekBarChartView.setNotReachedColor(getResources().getColor(
				R.color.sportnotreachedcolor));
		sportWeekBarChartView.setLeftOffset(getResources().getInteger(
				R.integer.sportbarleftoffset));
		sportWeekBarChartView.setRightOffset(50);
		sportWeekBarChartView.setScaleSize(8);
	}
	
	/**
	 * The line chart added by each render method sits at child index 2 after the container's first
	 * two children; it is removed here when the month changes, before new charts exist.
	 */
	public void LineChartViewLayRemove(){
		
		if (dietLineChartLay.getChildCount() > 2) {
			dietLineChartLay.removeViewAt(2);
		}
	
		if (sportLineChartLay.getChildCount() > 2) {
			sportLineChartLay.removeViewAt(2);
		}
	
		if (sleepLineChartLay.getChildCount() > 2) {
			sleepLineChartLay.removeViewAt(2);
		}
		
	}

	/**
	 * Handles a tap on a calendar day. The cell's tag holds its date as yyyy-MM-dd.
	 */
	@Override
	public void onCalendarCellClick(View v, DataStatistical item) {
		String ymd=(String) v.getTag();
		ObandAppLog.v(TAG, "ymd======"+ymd);
		if(item!=null){		
			ObandAppLog.v(TAG, "hasData====="+item.getSport());
			// Only a day with a positive sport, sleep or diet value becomes the selected day and
			// redraws the rings and week charts; the month charts are left as they are.
			if(item.getSport()>0||item.getSleep()>0||item.getDiet()>0){
				currentDate=StringUtils.stringToDate(ymd, "yyyy-MM-dd");	
				String date = StringUtils.dateToString(currentDate, "dd/MM/yyyy");
				mFirstViewTvDate.setText(date);
				getTargetAndActual();
				setMainBarProgress();
				initSportWeekData();
				setWeekSportBarData();
				initSleepWeekData();
				setWeekSleepBarData();
				initDietWeekData();
				setWeekDietBarData();
		        // The menu closes only when its scroller is idle and its direction is -1; a
		        // running scroll returns early and also skips the friend request below.
		        if (mScrollMenuView.getScroller().computeScrollOffset()) {
		            return;
		        }
		        if (mScrollMenuView.getDirection() == -1) {
		            mScrollMenuView.animationMenu(300);
		        }
			} 
		}
		// Also reached for days without data, in which case currentDate is unchanged and the
		// ranking is requested for it again.
		getStepBeatFriend();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_healthcheckbtn:
			getSharedBitMap();
			break;
		case R.id.mainsporttoparraw:
			if(isSportAnimFinish){
				if (mainDataSportFirstViewLay.getVisibility() == View.VISIBLE) {
					// A visible front face means flip to the back with position 0, from 0 to 90
					// degrees; otherwise position -1 starts at 180 and turns back to the front.
					applyRotation(-0, 0, 90, mainDataSportViewLay);
				} else {
					applyRotation(-1, 180, 90, mainDataSportViewLay);
				}
			}			
			break;
		case R.id.mainsleeptoparraw:
			if(isSleepAnimFinish){
				if (mainDataSleepFirstViewLay.getVisibility() == View.VISIBLE) {
					applyRotation(-0, 0, 90, mainDataSleepViewLay);
				} else {
					applyRotation(-1, 180, 90, mainDataSleepViewLay);
				}
			}
			break;
		case R.id.maindiettoparraw:
			if(isDietAnimFinish){
				if (mainDataDietFirstViewLay.getVisibility() == View.VISIBLE) {
					applyRotation(-0, 0, 90, mainDataDietViewLay);
				} else {
					applyRotation(-1, 180, 90, mainDataDietViewLay);
				}
			}
			break;
		case R.id.main_dietbar:
			// Each ring opens its detail screen for the selected day under the CUURENTDATE key.
			Intent toDietDetail=new Intent(getActivity(), DietDetailActivity.class);
			toDietDetail.putExtra(CUURENTDATE, currentDate);
			startActivity(toDietDetail);
			break;
		case R.id.main_sleepbar:
			Intent toSleepDetail=new Intent(getActivity(), SleepDetailActivity.class);
			toSleepDetail.putExtra(CUURENTDATE, currentDate);
			startActivity(toSleepDetail);
			break;
		case R.id.main_sportbar:
			Intent toSportDetail=new Intent(getActivity(), SportDetailActivity.class);
			toSportDetail.putExtra(CUURENTDATE, currentDate);
			startActivity(toSportDetail);
			break;
		case R.id.calendar_toprightimg:
			if (isCalendarAnimFinish) {
				if (mainCalendarViewLay.getVisibility() == View.VISIBLE) {
					applyRotation(-0, 0, 90, mainCalendarAndLineChartLay);
				} else {
					applyRotation(-1, 180, 90, mainCalendarAndLineChartLay);
				}
			}
			
			break;
		case R.id.prevmonthimg:
			// January steps back to December of the previous year.
			if (mMonth <= 1) {
				mMonth = 12;
				mYear--;
			} else {
				mMonth--;
			}
			ObandAppLog.v(TAG, "myear===="+mYear+"=====mMonth="+mMonth);
			// printMonth runs first because it sets daysInMonth for the capping below and the new
			// startTime and endTime used by the request.
			printMonth(mMonth, mYear);
			// The new currentDate keeps today's day of month in the newly shown month, capped to
			// that month's length and zero-padded: month 3 and day 7 give "-03-07" after the year.
			int shownDay = Math.min(getCurrentDayOfMonth(), daysInMonth);
			String currentDateString = new StringBuilder().append(mYear)
					.append("-")
					.append((mMonth < 10) ? "0" + mMonth : mMonth).append("-")
					.append((shownDay < 10) ? "0" + shownDay
							: shownDay).toString();
			ObandAppLog.v(TAG,"getcurrentDayOfMonth======="+getCurrentDayOfMonth());
			currentDate=StringUtils.stringToDate(currentDateString, "yyyy-MM-dd");
			ObandAppLog.v(TAG,"currentDate==="+currentDate);
			// The request is asynchronous; clearing dataStatisticals afterwards gives the grid
			// built next no records until the reply redraws everything.
			getDataStatistical();
			if(dataStatisticals!=null){
				dataStatisticals.clear();
			}
			// Old line charts are dropped now; callBizGetDataStatisticalCallBack renders new ones
			// for the new month.
			LineChartViewLayRemove();
			setGridCellAdapterToDate(mMonth, mYear);
		
			break;
		case R.id.nextmonthimg:
			// December rolls over to January of the next year.
			if (mMonth > 11) {
				mMonth = 1;
				mYear++;
			} else {
				mMonth++;
			}
			ObandAppLog.v(TAG, "myear===="+mYear+"=====mMonth="+mMonth);
			printMonth(mMonth, mYear);
			// Same capping as for the previous month: today being the 31st while showing a 30-day
			// month selects day 30.
			int shownDay2 = Math.min(getCurrentDayOfMonth(), daysInMonth);
			String currentDateString2 = new StringBuilder().append(mYear)
					.append("-")
					.append((mMonth < 10) ? "0" + mMonth : mMonth).append("-")
					.append((shownDay2 < 10) ? "0" + shownDay2
							: shownDay2).toString();
			ObandAppLog.v(TAG,"getcurrentDayOfMonth======="+getCurrentDayOfMonth());
			currentDate=StringUtils.stringToDate(currentDateString2, "yyyy-MM-dd");
			ObandAppLog.v(TAG,"currentDate==="+currentDate);
			getDataStatistical();
			if(dataStatisticals!=null){
				dataStatisticals.clear();
			}
			LineChartViewLayRemove();
			setGridCellAdapterToDate(mMonth, mYear);

			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShareSession=new ShareSession(mContext,savedInstanceState);
		EventBus.getDefault().register(this);
		initUpHandler();
	}

	@Override
	public void onCreateView() {
		setTitleVisiable(View.GONE);	
		showContentView(R.layout.activity_main,this);
		BaseViewGestureListener gestureListener = new BaseViewGestureListener(
				getActivity());
		gestureListener.setUpAndDownFlingListener(this);
		mGestureDetector = new GestureDetector(getActivity(), gestureListener);
		myOnTouchListener = new MainActivity.MyOnTouchListener() {
			@Override
			public boolean onTouch(MotionEvent ev) {
				boolean result = mGestureDetector.onTouchEvent(ev);
				return result;
			}
		};
		updatePhoto();
		// Registered in a static list on MainActivity; onDestroyView removes it again so the list
		// stops holding this fragment's listener.
		MainActivity.onTouchListeners.add(myOnTouchListener);
	}
	
	@Override
	public void onDestroyView() {
		MainActivity.onTouchListeners.remove(myOnTouchListener);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		ObandAppLog.w(TAG, "mainfragment>>ondestory");
		ObandApplication.getmRequestQueue().cancelAll(this);
		if (mDbUser != null&&mDbUser.getLogo() != null) {
			String logoUrl = ImageUtils.getUserLogoImgUrl(getActivity(),mUserId, mDbUser.getLogo().trim(),0);
	        ObandImageLoader.removeImageCache(logoUrl);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {		
		super.onResume();
	}

	/**
	 * Receives UpdateUiEvent from EventBus. Flags 1 and 3 reload the range from the database and
	 * redraw, 5 reloads the user, and 8 re-renders the distance unit.
	 */
	public void onEvent(UpdateUiEvent event) {
		if (event.getFlag() == 1
				|| event.getFlag() == 3) {
			ObandAppLog.w(TAG, "mainactivity onEvent sync then update");
			dataStatisticals = mDBManager.getDataStatisticalByStartEndDateAndUserId(
					StringUtils.stringToDate(startTime, "yyyy-MM-dd"),
					StringUtils.stringToDate(endTime, "yyyy-MM-dd"),
					SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid"));
			// EventBus calls onEvent on the posting thread, so the view work is posted to the UI
			// thread.
			getActivity().runOnUiThread(new Runnable() {
					
				@Override
				public void run() {
					getTargetAndActual();
					setMainBarProgress();
					initSportWeekData();
					setWeekSportBarData();
					initSleepWeekData();
					setWeekSleepBarData();
					initDietWeekData();
					setWeekDietBarData();
					setGridCellAdapterToDate(mMonth,mYear);

					initLineChartLable(mMonth,mYear);
					
					initLineChartViewData(mMonth,mYear);
					
					renderLineChartView();
				}
			});					
		}
		if (event.getFlag() == 5) {
			mUserId=SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid");
			if (!TextUtils.isEmpty(mUserId)) {
				mDbUser = mDBManager.getUserById(mUserId);
			}
			// mDbUser keeps its old value when the preference holds no user id.
			mainNickTxt.setText(mDbUser.getUserName());
			updatePhoto();
		}
		if (event.getFlag() == 8) {
			
			if (!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(getActivity(), "unit"))) {
				mainDistanceTxt.setText(String.format("%.2f",
						totalDistance / 1000));
				mainTvDistance.setText(R.string.kmtxt);
			} else {
				double miles=ObandTools.kilometerToMiles(((double)totalDistance)/1000);
				mainDistanceTxt.setText(String.format("%.2f", miles));
				mainTvDistance.setText(R.string.miles);
			}
		}
	}
	
	/**
	 * Fills list with one day-COLOUR-month-year string per grid cell for month mm (one-based) of
	 * yy: grey cells from the previous month, this month's days, then grey cells from the next
	 * month up to a full week, and derives startTime and endTime from the first and last cell.
	 */
	private void printMonth(int mm, int yy) {
		ObandAppLog.v(TAG, "mm=========="+mm);
		ObandAppLog.v(TAG, "yy=========="+yy);
		Calendar calendar = Calendar.getInstance();
		setCurrentDayOfMonth(calendar.get(Calendar.DATE));
		setCurrentWeekDay(calendar.get(Calendar.DAY_OF_WEEK));

		// list is the same object handed to the calendar adapters, so it is cleared in place
		// rather than replaced.
		if (list != null)
			list.clear();

		
		int prevMonth = 0;
		int nextMonth = 0;
		int prevYear = 0;
		int nextYear = 0;

		daysInMonth = getNumberOfDaysOfMonth(mm-1);

		GregorianCalendar cal = new GregorianCalendar(yy, mm-1,
				1);

		// Wraps at the year edges: December's next month is index 0 of the following year, and
		// January's previous month is index 11 of the year before.
		if (mm-1 == 11) {
			prevMonth = mm -2;
			prevYear = yy;
			nextMonth = 0;
			nextYear = yy + 1;
		} else if (mm-1 == 0) {
			prevMonth = 11;
			prevYear = yy - 1;
			nextYear = yy;
			nextMonth = mm ;
		} else {
			prevMonth = mm-2;
			nextMonth = mm;
			nextYear = yy;
			prevYear = yy;
		}

		int daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the number of cells before
		// the 1st in a Sunday-first grid; a month starting on Wednesday has 3.
		int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int trailingSpaces = currentWeekDay;

		if (cal.isLeapYear(cal.get(Calendar.YEAR)))
			if (mm == 2)
				++daysInMonth;
			else if (mm== 3)
				++daysInPrevMonth;

		// Trailing Month days
		for (int i = 0; i < trailingSpaces; i++) {
			// Numbers end on the previous month's last day: 3 leading cells after a 30-day month
			// read 28, 29, 30.
			list.add(String.valueOf((daysInPrevMonth - trailingSpaces + DAY_OFFSET) + i)
					+ "-GREY"
					+ "-"
					+ getMonthAsString(prevMonth) + "-" + prevYear);
		}

		// Current Month Days
		for (int i = 1; i <= daysInMonth; i++) {
			// The cell whose number equals today's day of month is marked BLUE, whichever month is
			// shown.
			if (i == getCurrentDayOfMonth()) {
				list.add((i < 10 ? "0" + i : String.valueOf(i)) + "-BLUE" + "-"
						+ getMonthAsString(mm-1) + "-" + yy);
			} else {
				list.add((i < 10 ? "0" + i : String.valueOf(i)) + "-WHITE" + "-"
						+ getMonthAsString(mm-1) + "-" + yy);
			}
		}

		// Leading Month days
		for (int i = 0; i < list.size() % 7; i++) {
			// list grows inside this loop, and the test against list.size() % 7 stops once the
			// size is a multiple of 7: 33 cells get 01 and 02 appended, making 35; 35 cells get
			// none.
			list.add((i + 1 < 10 ? "0" + (i + 1) : String.valueOf(i + 1)) + "-GREY" + "-"
					+ getMonthAsString(nextMonth) + "-" + nextYear);
		}
		
		// startTime and endTime join fields 3, 2 and 0 of the first and last cell (year, month,
		// day) and are later parsed with yyyy-MM-dd.
		startTime=list.get(0).split("-")[3]+"-"+list.get(0).split("-")[2]+"-"+list.get(0).split("-")[0];
		endTime=list.get(list.size()-1).split("-")[3]+"-"+list.get(list.size()-1).split("-")[2]+"-"+list.get(list.size()-1).split("-")[0];
	}

	/**
	 * Creates a new diet line chart for mYear and mMonth, replaces the previous one at child index
	 * 2 and configures it; setup errors are logged and the added view stays.
	 */
	public void renderDietLineChart(){
		dietLineChartView=new LineChartView(getActivity(),mYear,mMonth);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				UIHelper.dip2px(getActivity(), getResources().getInteger(
						R.integer.main_linechartview_height)));
		dietLineChartView.setLayoutParams(lp);		
		if (dietLineChartLay.getChildCount() > 2) {
			dietLineChartLay.removeViewAt(2);
		}
		dietLineChartLay.addView(dietLineChartView);
		try {
			//Step 1. Initialize chart view
			int[] ltrb = dietLineChartView.getBarLnDefaultSpadding();
        	dietLineChartView.getChart().setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);  

			//Step 2. Setting data source
			//设置数据源
			dietLineChartView.getChart().setCategories(mDietLabels);
			dietLineChartView.getChart().setDataSource(mDietDataset);
			// The axis maximum is the month's largest raw diet value and the step is a tenth of it
			// by integer division, so a maximum below 10 gives a step of 0.
			dietLineChartView.getChart().getDataAxis().setAxisMax(maxDietLineChart);
			
			dietLineChartView.getChart().getDataAxis().setAxisSteps(maxDietLineChart/10);		
			
			
			
			dietLineChartView.getChart().getDataAxis().setVisible(false);	
			dietLineChartView.getChart().getCategoryAxis().setTickLabelMargin(getResources().getInteger(R.integer.main_linechartaxislablemagin));
			dietLineChartView.getChart().getCategoryAxis().getTickLabelPaint().setTextSize(getResources().getInteger(R.integer.ticklabeltextsize));
			dietLineChartView.getChart().getPlotGrid().hideHorizontalLines();
			dietLineChartView.getChart().getPlotGrid().hideVerticalLines();

			dietLineChartView.getChart().setTopAxisVisible(true); 
			dietLineChartView.getChart().setRightAxisVisible(true);

			dietLineChartView.getChart().getDataAxis().setAxisLineVisible(false); 
			dietLineChartView.getChart().getDataAxis().setTickMarksVisible(false); 

			//shape the Number axis line					
			dietLineChartView.getChart().getCategoryAxis().setAxisLineVisible(false);
			dietLineChartView.getChart().getCategoryAxis().setTickMarksVisible(false); 
			
			//设置区域透明度
			dietLineChartView.getChart().setAreaAlpha(30);
			//隐藏图例
			dietLineChartView.getChart().getPlotLegend().hideLegend();
			
			//格式化坐标轴文本，取整显示
			dietLineChartView.getChart().getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
				
				@Override
				public String textFormatter(String value) {
					// Rounds labels to whole numbers with DecimalFormat's default rounding: 12.6
					// becomes 13.
					Double tmp=Double.parseDouble(value);
					DecimalFormat df=new DecimalFormat("#0");
					String label=df.format(tmp).toString();
					return (label);
				}
			});
			
			dietLineChartView.getChart().setItemLabelFormatter(new IFormatterDoubleCallBack() {
				
				@Override
				public String doubleFormatter(Double value) {
					DecimalFormat df=new DecimalFormat("#0");
					String label=df.format(value).toString();	
					return label;
				}	
			});
				

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Must run after initLineChartLable and initLineChartViewData, whose lists and maxima the
	 * three charts read.
	 */
	public void renderLineChartView(){
		
		renderSportLineChart();
		
		renderSleepLineChart();

		renderDietLineChart();
	}
	
	/**
	 * Sleep version of renderDietLineChart; it hides the category axis and its tick labels, which
	 * the diet chart shows.
	 */
	public void renderSleepLineChart(){
		sleepLineChartView=new LineChartView(getActivity(),mYear,mMonth);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				UIHelper.dip2px(getActivity(), getResources().getInteger(
						R.integer.main_linechartview_height)));
		sleepLineChartView.setLayoutParams(lp);		
		if (sleepLineChartLay.getChildCount() > 2) {
			sleepLineChartLay.removeViewAt(2);
		}
		sleepLineChartLay.addView(sleepLineChartView);
		try {
			//Step 1. Initialize chart view
			int[] ltrb = sleepLineChartView.getBarLnDefaultSpadding();
			sleepLineChartView.getChart().setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);  

			//Step 2. Setting data source
			//设置数据源
			sleepLineChartView.getChart().setCategories(mSleepLabels);
			sleepLineChartView.getChart().setDataSource(mSleepDataset);
			sleepLineChartView.getChart().getDataAxis().setAxisMax(maxSleepLineChart);
			
			sleepLineChartView.getChart().getDataAxis().setAxisSteps(maxSleepLineChart/10);		
			
			sleepLineChartView.getChart().getDataAxis().setVisible(false);
			sleepLineChartView.getChart().getDataAxis().setVisible(false);	
			sleepLineChartView.getChart().getCategoryAxis().setVisible(false);		
			sleepLineChartView.getChart().getCategoryAxis().setTickLabelVisible(false);
			sleepLineChartView.getChart().getPlotGrid().hideHorizontalLines();
			sleepLineChartView.getChart().getPlotGrid().hideVerticalLines();

			sleepLineChartView.getChart().setTopAxisVisible(true); 
			sleepLineChartView.getChart().setRightAxisVisible(true);

			sleepLineChartView.getChart().getDataAxis().setAxisLineVisible(false); 
			sleepLineChartView.getChart().getDataAxis().setTickMarksVisible(false); 

			//shape the Number axis line					
			sleepLineChartView.getChart().getCategoryAxis().setAxisLineVisible(false);
			sleepLineChartView.getChart().getCategoryAxis().setTickMarksVisible(false); 
			
			//设置区域透明度
			sleepLineChartView.getChart().setAreaAlpha(30);
			//隐藏图例
			sleepLineChartView.getChart().getPlotLegend().hideLegend();
			
			//格式化坐标轴文本，取整显示
			sleepLineChartView.getChart().getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
				
				@Override
				public String textFormatter(String value) {
					Double tmp=Double.parseDouble(value);
					DecimalFormat df=new DecimalFormat("#0");
					String label=df.format(tmp).toString();
					return (label);
				}
			});
			
			sleepLineChartView.getChart().setItemLabelFormatter(new IFormatterDoubleCallBack() {
				
				@Override
				public String doubleFormatter(Double value) {
					DecimalFormat df=new DecimalFormat("#0");
					String label=df.format(value).toString();	
					return label;
				}	
			});
				
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Sport version; unlike the other two it shows the legend, and it sets its tick labels
	 * visible.
	 */
	public void renderSportLineChart(){
		sportLineChartView=new LineChartView(getActivity(),mYear,mMonth);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				UIHelper.dip2px(getActivity(), getResources().getInteger(
						R.integer.main_linechartview_height)));
		sportLineChartView.setLayoutParams(lp);		
		if (sportLineChartLay.getChildCount() > 2) {
			sportLineChartLay.removeViewAt(2);
		}
		sportLineChartLay.addView(sportLineChartView);
		try {
			//Step 1. Initialize chart view
			int[] ltrb = sportLineChartView.getBarLnDefaultSpadding();
			sportLineChartView.getChart().setPadding(ltrb[0], ltrb[1], ltrb[2], ltrb[3]);  

			//Step 2. Setting data source
			//设置数据源
			sportLineChartView.getChart().setCategories(mSportLabels);
			sportLineChartView.getChart().setDataSource(mSportDataset);
			sportLineChartView.getChart().getDataAxis().setAxisMax(maxSportLineChart);
			ObandAppLog.w(TAG, ">>>>>>>>>>"+maxSportLineChart);
			sportLineChartView.getChart().getDataAxis().setAxisSteps(maxSportLineChart/10);		
			
			sportLineChartView.getChart().getDataAxis().setVisible(false);	
			sportLineChartView.getChart().getCategoryAxis().setVisible(false);
			sportLineChartView.getChart().getCategoryAxis().setTickLabelVisible(true);
			sportLineChartView.getChart().getPlotGrid().hideHorizontalLines();
			sportLineChartView.getChart().getPlotGrid().hideVerticalLines();

			sportLineChartView.getChart().setTopAxisVisible(true); 
			sportLineChartView.getChart().setRightAxisVisible(true);

			sportLineChartView.getChart().getDataAxis().setAxisLineVisible(false); 
			sportLineChartView.getChart().getDataAxis().setTickMarksVisible(false); 

			//shape the Number axis line					
			sportLineChartView.getChart().getCategoryAxis().setAxisLineVisible(false);
			sportLineChartView.getChart().getCategoryAxis().setTickMarksVisible(false); 
			
			//设置区域透明度
			sportLineChartView.getChart().setAreaAlpha(30);
			//显示图例
			sportLineChartView.getChart().getPlotLegend().showLegend();
			
			//格式化坐标轴文本，取整显示
			sportLineChartView.getChart().getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
				
				@Override
				public String textFormatter(String value) {
					Double tmp=Double.parseDouble(value);
					DecimalFormat df=new DecimalFormat("#0");
					String label=df.format(tmp).toString();
					return (label);
				}
			});
			
			sportLineChartView.getChart().setItemLabelFormatter(new IFormatterDoubleCallBack() {
				
				@Override
				public String doubleFormatter(Double value) {
					DecimalFormat df=new DecimalFormat("#0");
					String label=df.format(value).toString();	
					return label;
				}	
			});
				
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	private void setCurrentDayOfMonth(int currentDayOfMonth) {
		this.currentDayOfMonth = currentDayOfMonth;
	}

	public void setCurrentWeekDay(int currentWeekDay) {
		this.currentWeekDay = currentWeekDay;
	}

	/**
	 * Rebuilds the grid for the month: printMonth refills list and the range, a new adapter gets
	 * list and dataStatisticals, and the header shows the month and year.
	 */
	private void setGridCellAdapterToDate(int aMonth, int aYear) {
		printMonth(aMonth, aYear);
		calendarCellAdapter=new CalendarCellAdapter(getActivity(),list,dataStatisticals);
		mCalendar.set(aYear, aMonth-1, 1);
		// The day is capped to the month's length because a larger day would roll the lenient
		// Calendar into the next month; today being the 31st while showing April sets the 30th.
		mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(getCurrentDayOfMonth(), mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		currentMonthTxt.setText(DateFormat.format(monthTemplate, mCalendar.getTime()));
		topYearTxt.setText(DateFormat.format(yearTemplate, mCalendar.getTime()));
		calendarCellAdapter.notifyDataSetChanged();
		calendarCellAdapter.setOnCalendarCellClickListener(this);
		calendarGridView.setAdapter(calendarCellAdapter);
	}

	/**
	 * @Title: setMainBarProgress
	 * @Description: 设置主屏三个进度条的进度
	 * @return void
	 */
	public void setMainBarProgress() {
		// Rings restart from 0 on each call, and the three DRAW messages then animate them side by
		// side on handler.
		mainSportBar.setProgress(0);
		mainSleepBar.setProgress(0);
		mainDietBar.setProgress(0);
		setMainSportProgress();
		setMainSleepProgress();
		setMainDietProgress();
	}

	public void setMainDietProgress() {
		handler.sendEmptyMessage(DRAWDIET);
	}

	public void setMainSleepProgress() {
		handler.sendEmptyMessage(DRAWSLEEP);
	}

	public void setMainSportProgress() {
		handler.sendEmptyMessage(DRAWSPORT);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setUserInfo(){
		// initDBManager runs first so mDBManager is ready for the lookup.
		initDBManager();
		mDbUser=mDBManager.getUserById(mUserId);
		if (mDbUser != null) {
			mainNickTxt.setText(mDbUser.getUserName());
			// A sex value of "0" picks the first icon; any other value, null included, picks the
			// second.
			if("0".equals(mDbUser.getSex())){
				drawable=getResources().getDrawable(R.drawable.maingirlicon);
			} else {
				drawable=getResources().getDrawable(R.drawable.mainboyicon);
			}
			// setCompoundDrawables needs bounds on the drawable, so they are set to its minimum
			// size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mainNickTxt.setCompoundDrawables(null, null, drawable, null);
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (mainPhotoImg != null&&(dataStatisticals == null || dataStatisticals.isEmpty())) {
				getDataStatistical();
			}
		}
	}
	
	/**
	 * Installs scales, bars, target and maximum on the diet week chart and restarts its grow
	 * animation from 0 after 50 ms.
	 */
	public void setWeekDietBarData() {
		initWeekScaleXList();
		initDietWeekScaleYList();
		weekDietProgressPercent = 0;
		dietWeekBarChartView.setYScaleList(dietWeekScaleYList);
		dietWeekBarChartView.setXScaleList(sportWeekScaleXList);
		dietWeekBarChartView.setBarList(weekDietItems);
		dietWeekBarChartView.setTarget(targetDietCount);
		dietWeekBarChartView.setMax(maxDietDayCount);
		handler.sendEmptyMessageDelayed(WEEKDIET, 50);
	}

	public void setWeekSleepBarData() {
		initWeekScaleXList();
		initSleepWeekScaleYList();
		weekSleepProgressPercent = 0;
		sleepWeekBarChartView.setYScaleList(sleepWeekScaleYList);
		sleepWeekBarChartView.setXScaleList(sportWeekScaleXList);
		sleepWeekBarChartView.setBarList(weekSleepItems);
		sleepWeekBarChartView.setTarget(targetSleepMins);
		// Both the target and the maximum of the sleep chart are the sleep target in minutes.
		sleepWeekBarChartView.setMax(targetSleepMins);
		handler.sendEmptyMessageDelayed(WEEKSLEEP, 50);
	}

	public void setWeekSportBarData() {
		initWeekScaleXList();
		initSportWeekScaleYList();
		weekSportProgressPercent = 0;
		sportWeekBarChartView.setYScaleList(sportWeekScaleYList);
		sportWeekBarChartView.setXScaleList(sportWeekScaleXList);
		sportWeekBarChartView.setBarList(weekSportItems);
		sportWeekBarChartView.setTarget(targetStepCount);
		sportWeekBarChartView.setMax(maxStepDayCount);
		handler.sendEmptyMessageDelayed(WEEKSPORT, 50);
	}
	
	/**
	 * Opens the share dialog; each target first starts the upload of the captured file and then
	 * records its code in mShareType for upHandler.
	 */
	public void showShareDialog(final String filePath){
		BaseDialog.showShareDialog(mContext, null, mShareSession, new ShareItemClickListener() {
			
			@Override
			public void shareWXitemClick() {
                uploadImgToServer(filePath);
                mShareType=2;
			}
			
			@Override
			public void shareWBitemClick() {
                uploadImgToServer(filePath);
                mShareType = 3;				
			}
			
			@Override
			public void shareTTClick() {
                uploadImgToServer(filePath);
                mShareType = 9;				
			}
			
			@Override
			public void shareRRClick() {
                uploadImgToServer(filePath);
                mShareType = 7;					
			}
			
			@Override
			public void sharePYQitemClick() {
                uploadImgToServer(filePath);
                mShareType = 1;						
			}
			
			@Override
			public void shareQQZoneClick() {
                uploadImgToServer(filePath);
                mShareType = 5;					
			}
			
			@Override
			public void shareQQWBClick() {
                uploadImgToServer(filePath);
                mShareType =6;				
			}
			
			@Override
			public void shareQQitemClick() {
                uploadImgToServer(filePath);				
                mShareType = 4;
			}

			@Override
			public void shareFBClick() {
                uploadImgToServer(filePath);
                mShareType =8;				
			}
		});
	}

	/**
	 * Queues one more sport week step after 50 ms without resetting weekSportProgressPercent.
	 */
	public void startWeekSportBar() {
		handler.sendEmptyMessageDelayed(WEEKSPORT, 50);
	}
	
	/**
	 * Loads the user's logo into mainPhotoImg; nothing happens without a user or a logo.
	 */
	public void updatePhoto(){		
		mDbUser=mDBManager.getUserById(mUserId);
		if(mDbUser!=null&&mDbUser.getLogo()!=null){
			ObandAppLog.v(TAG, "logo====="+mDbUser.getLogo());
			 String logoUrl =ImageUtils.getUserLogoImgUrl(getActivity(), mUserId, mDbUser.getLogo().trim(),0);
			 ObandImageLoader.displayImage(logoUrl, mainPhotoImg, ObandImageLoader.getUserLogoOptions());
		}
	}
	/**
	 * Uploads the file on a new thread when a network is available and reports the result to
	 * upHandler; without a network only a toast is shown and no loading dialog is opened.
	 */
	public void uploadImgToServer(final String filePath) {
	    if (Connection.isNetworkConnected(getActivity())) {
	    showLoadingDialog();
	    new Thread() {
	        @Override
	        public void run() {
	            File file = new File(filePath);
	            // The upload name is the user id plus .jpg; the name returned by the upload is
	            // what the share link uses.
	            String fileName=mUserId+".jpg";
	            ObandAppLog.v(TAG, "uid===="+mUserId);	            
	            try {
	                String logo = ImageUtils.uploadLogoFile(file,"share", mUserId, fileName,getActivity());
	                ObandAppLog.v(TAG, "logo======"+logo);
					Message msg=upHandler.obtainMessage();
					ShareHandlerMessage msgBean=new ShareHandlerMessage();
					msgBean.setFileName(logo);
					msgBean.setFilePath(filePath);
					msg.obj=msgBean;
					msg.what=UPLOADIMGSUCCESS;
					upHandler.sendMessage(msg);
	            } catch (Exception e) {
	                e.printStackTrace();
	                // Any upload exception becomes UPLOADIMGFAIL, shown as a busy-server toast.
	                upHandler.sendEmptyMessage(UPLOADIMGFAIL);
	            }
	        }
	    }.start();
		} else {
			BaseToast.showBottomLongToast(R.string.networkisrighttxt);
		}
	}
	
	/**
	 * First-half listener for the calendar and line chart flip: it clears isCalendarAnimFinish at
	 * start and, at the end, posts CalendarSwapViews to the view's queue rather than running it
	 * inside the animation callback.
	 */
	private final class CalendarDisplayNextView implements Animation.AnimationListener {
        private final int mPosition;

        private CalendarDisplayNextView(int position) {
            mPosition = position;
        }

        public void onAnimationStart(Animation animation) {        	
        	isCalendarAnimFinish=false;
        }

        public void onAnimationEnd(Animation animation) {
            mainCalendarAndLineChartLay.post(new CalendarSwapViews(mPosition));
        }

        public void onAnimationRepeat(Animation animation) {
            // Do nothing
        }
    }

    /**
     * Second half of the flip: swaps which face is visible, starts a rotation back to 0 degrees
     * and re-enables taps.
     */
    private final class CalendarSwapViews implements Runnable {
        private final int mPosition;

        public CalendarSwapViews(int position) {
            mPosition = position;
        }

        public void run() {
            final float centerX = mainCalendarAndLineChartLay.getWidth() / 2.0f;
            final float centerY = mainCalendarAndLineChartLay.getHeight() / 2.0f;
            Rotate3dAnimation rotation;

            // Position 0 shows the line charts and rotates in from -90; position -1 shows the
            // calendar and rotates in from 90.
            if (mPosition > -1) {
            	mainCalendarViewLay.setVisibility(View.GONE);
            	mainLineChartViewLay.setVisibility(View.VISIBLE);              

                rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 100.0f, false);
            } else {
            	mainCalendarViewLay.setVisibility(View.VISIBLE);
            	mainLineChartViewLay.setVisibility(View.GONE);                

                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 100.0f, false);
            }

            rotation.setDuration(durationTime);
            rotation.setFillAfter(true);
            // Taps are allowed again as soon as the second half starts, not when it ends.
            isCalendarAnimFinish=true;
            mainCalendarAndLineChartLay.startAnimation(rotation);
        }
	}
	
	/**
	 * Diet card counterpart of CalendarDisplayNextView, guarding with isDietAnimFinish.
	 */
	private final class DietDisplayNextView implements
	Animation.AnimationListener {
private final int mPosition;

private DietDisplayNextView(int position) {
mPosition = position;
}

public void onAnimationStart(Animation animation) {
isDietAnimFinish = false;
}

public void onAnimationEnd(Animation animation) {
mainDataDietViewLay.post(new DietSwapViews(mPosition));
}

public void onAnimationRepeat(Animation animation) {
// Do nothing
}
}

/**
 * Besides swapping faces, it replays the animation of the face now shown 160 ms later: the week
 * bars from 0 on the back, the ring from 0 on the front.
 */
private final class DietSwapViews implements Runnable {
private final int mPosition;

public DietSwapViews(int position) {
mPosition = position;
}

public void run() {
final float centerX = mainDataDietViewLay.getWidth() / 2.0f;
final float centerY = mainDataDietViewLay.getHeight() / 2.0f;
Rotate3dAnimation rotation;

if (mPosition > -1) {
	mainDataDietFirstViewLay.setVisibility(View.GONE);
	mainDataDietSecondViewLay.setVisibility(View.VISIBLE);

rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 100.0f, false);
weekDietProgressPercent = 0;
handler.sendEmptyMessageDelayed(WEEKDIET, 160);
} else {
	mainDataDietSecondViewLay.setVisibility(View.GONE);
	mainDataDietFirstViewLay.setVisibility(View.VISIBLE);

rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 100.0f, false);
mainDietBar.setProgress(0);
handler.sendEmptyMessageDelayed(DRAWDIET, 160);
}

rotation.setDuration(durationTime);
rotation.setFillAfter(true);
isDietAnimFinish = true;
mainDataDietViewLay.startAnimation(rotation);
}
}

	/**
	 * Callbacks of the share dialog, one per target; showShareDialog maps each one to the code
	 * upHandler switches on.
	 */
	public interface ShareItemClickListener {
		void shareFBClick();

		void sharePYQitemClick();

		void shareQQWBClick();

		void shareQQZoneClick();

		void shareQQitemClick();

		void shareRRClick();

		void shareTTClick();

		void shareWBitemClick();

		void shareWXitemClick();
	}

/**
 * Sleep card counterpart of DietDisplayNextView, guarding with isSleepAnimFinish.
 */
private final class SleepDisplayNextView implements
	Animation.AnimationListener {
private final int mPosition;

private SleepDisplayNextView(int position) {
mPosition = position;
}

public void onAnimationStart(Animation animation) {
isSleepAnimFinish = false;
}

public void onAnimationEnd(Animation animation) {
mainDataSleepViewLay.post(new SleepSwapViews(mPosition));
}

public void onAnimationRepeat(Animation animation) {
// Do nothing
}
}

/**
 * Same as DietSwapViews for the sleep card, replaying WEEKSLEEP or DRAWSLEEP.
 */
private final class SleepSwapViews implements Runnable {
private final int mPosition;

public SleepSwapViews(int position) {
mPosition = position;
}

public void run() {
final float centerX = mainDataSleepViewLay.getWidth() / 2.0f;
final float centerY = mainDataSleepViewLay.getHeight() / 2.0f;
Rotate3dAnimation rotation;

if (mPosition > -1) {
mainDataSleepFirstViewLay.setVisibility(View.GONE);
mainDataSleepSecondViewLay.setVisibility(View.VISIBLE);

rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 100.0f, false);
weekSleepProgressPercent = 0;
handler.sendEmptyMessageDelayed(WEEKSLEEP, 160);
} else {
mainDataSleepSecondViewLay.setVisibility(View.GONE);
mainDataSleepFirstViewLay.setVisibility(View.VISIBLE);

rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 100.0f, false);
mainSleepBar.setProgress(0);
handler.sendEmptyMessageDelayed(DRAWSLEEP, 160);
}

rotation.setDuration(durationTime);
rotation.setFillAfter(true);
isSleepAnimFinish = true;
mainDataSleepViewLay.startAnimation(rotation);
}
}

/**
 * Sport card counterpart of DietDisplayNextView, guarding with isSportAnimFinish.
 */
private final class SportDisplayNextView implements
	Animation.AnimationListener {
private final int mPosition;

private SportDisplayNextView(int position) {
mPosition = position;
}

public void onAnimationStart(Animation animation) {
isSportAnimFinish = false;
}

public void onAnimationEnd(Animation animation) {
mainDataSportViewLay.post(new SportSwapViews(mPosition));
}

public void onAnimationRepeat(Animation animation) {
// Do nothing
}
}

/**
 * Same as DietSwapViews for the sport card, replaying WEEKSPORT or DRAWSPORT.
 */
private final class SportSwapViews implements Runnable {
private final int mPosition;

public SportSwapViews(int position) {
mPosition = position;
}

public void run() {
final float centerX = mainDataSportViewLay.getWidth() / 2.0f;
final float centerY = mainDataSportViewLay.getHeight() / 2.0f;
Rotate3dAnimation rotation;

if (mPosition > -1) {
mainDataSportFirstViewLay.setVisibility(View.GONE);
mainDataSportSecondViewLay.setVisibility(View.VISIBLE);

rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 100.0f, false);
weekSportProgressPercent = 0;
handler.sendEmptyMessageDelayed(WEEKSPORT, 160);
} else {
mainDataSportSecondViewLay.setVisibility(View.GONE);
mainDataSportFirstViewLay.setVisibility(View.VISIBLE);

rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 100.0f, false);
mainSportBar.setProgress(0);
handler.sendEmptyMessageDelayed(DRAWSPORT, 160);
}

rotation.setDuration(durationTime);
rotation.setFillAfter(true);
isSportAnimFinish = true;
mainDataSportViewLay.startAnimation(rotation);
}
}
	/**
	 * Drives the stepped animations. Created at field initialisation, so it is bound to the looper
	 * of the thread that constructs the fragment, and its messages update views.
	 */
	Handler handler=new Handler(){		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DRAWSLEEP:				
				// Each tick adds up to 20 degrees and re-queues itself 50 ms later until the
				// target is reached: a sleepProgress of 225 takes eleven steps of 20 and one of 5.
				mainSleepBar.setProgress(mainSleepBar.getProgress()+ getAverageProgress((int) sleepProgress,mainSleepBar.getProgress()));
				if ((int)mainSleepBar.getProgress() < (int)sleepProgress) {
					handler.sendEmptyMessageDelayed(DRAWSLEEP, 50);
				}
				break;

			case DRAWSPORT:				
				mainSportBar.setProgress(mainSportBar.getProgress()+ getAverageProgress((int) stepProgress,mainSportBar.getProgress()));
				if ((int)mainSportBar.getProgress() < (int)stepProgress) {
					handler.sendEmptyMessageDelayed(DRAWSPORT, 50);
				}
				break;
			case DRAWDIET:
				mainDietBar.setProgress(mainDietBar.getProgress()
						+ getAverageProgress((int) dietProgress,
								mainDietBar.getProgress()));
				if ((int)mainDietBar.getProgress() < (int)dietProgress) {
					handler.sendEmptyMessageDelayed(DRAWDIET, 50);
				}
				break;
			case WEEKSPORT:
				// Each tick grows the bars by 10 percent every 50 ms, so a run started from 0
				// reaches 100 after ten ticks, about half a second.
				weekSportProgressPercent += 10;
				sportWeekBarChartView.setProgressPercent(weekSportProgressPercent);
				if (sportWeekBarChartView.getProgressPercent() < 100) {
					handler.sendEmptyMessageDelayed(WEEKSPORT, 50);
				}
				break;

			case WEEKSLEEP:
				weekSleepProgressPercent += 10;
				sleepWeekBarChartView
						.setProgressPercent(weekSleepProgressPercent);
				if (sleepWeekBarChartView.getProgressPercent() < 100) {
					handler.sendEmptyMessageDelayed(WEEKSLEEP, 50);
				}
				break;

			case WEEKDIET:
				weekDietProgressPercent += 10;
				dietWeekBarChartView
						.setProgressPercent(weekDietProgressPercent);
				if (dietWeekBarChartView.getProgressPercent() < 100) {
					handler.sendEmptyMessageDelayed(WEEKDIET, 50);
				}
				break;
			default:
				break;
			}
		};
	};

	private int actualTotalMinites;

	/**
	 * Assigned in initUpHandler during onCreate; uploadImgToServer sends to it from its worker
	 * thread.
	 */
	private Handler upHandler;

	/**
	 * Calendar cell strings written by printMonth and passed to each new CalendarCellAdapter.
	 */
	private List<String> list = new ArrayList<String>();
	
	@Override
	public void showBackgroundDark() {
	
	}

	@Override
	public void HideBackground() {
		
	}
}
