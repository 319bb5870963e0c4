/*
 * Shows one day's diet calories as an animated bar chart plus a grid of food pictures, and pages
 * between days by swiping across the two pages of a ViewSwitcher. On each resume,
 * getCurrentStepItems reads the day from the local database. If rows exist, it draws the chart and
 * asks the server for calorie details. Otherwise it asks the server for the day's diet items,
 * which callBizGetDietCallBack stores locally before requesting the details. Both server callbacks
 * draw only into the page currently displayed. All steps share currentDate, lastDate/nextDate,
 * caloriesItems and the scale lists, and every reload assumes initUi has already bound the views.
 */
package com.braremex.touchfitapp;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.braremex.adapter.FoodImgAdapter;
import com.braremex.base.BaseActivity;
import com.braremex.base.BaseView;
import com.braremex.base.IBaseView;
import com.braremex.bean.CaloriesDetail;
import com.braremex.bean.DietItem;
import com.braremex.bean.ResultEntity;
import com.braremex.bean.RspCalorieDetailEntity;
import com.braremex.bean.RspDietDetailEntity;
import com.braremex.biz.session.BizDietDataSession;
import com.braremex.bizcallback.mbm.BizDietCallBack;
import com.braremex.bizcallback.mbm.BizGetCalorieDetailCallBack;
import com.braremex.context.ObandAppLog;
import com.braremex.utils.BaseToast;
import com.braremex.utils.ImageUtils;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;
import com.braremex.widget.CustomGridView;
import com.braremex.widget.DietBarChartView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Swipes arrive through flingLeft/flingRight, button taps through onClick and grid taps through
 * onItemClick. Server results return through the two callback interfaces.
 */
public class DietDetailActivity extends BaseActivity implements IBaseView.InitUI, BaseView.CustomGestureLitsener,
		View.OnClickListener, BizDietCallBack, BizGetCalorieDetailCallBack, AdapterView.OnItemClickListener {
	
	public final static String TAG = "DietDetailActivity";
	
	/**
	 * This value and SECONDDIETDETAIL are both the handler's message codes and the indexes of the
	 * two switcher pages.
	 */
	public final static int FIRSTDIETDETAIL = 0;
	
	public final static int SECONDDIETDETAIL = 1;
	
	private ViewSwitcher mViewSwitcher;
	
	private TextView dietDetailDateTxt;
	
	private Button dietBtn;
	
	private View dietFirstView;
	
	private View dietSecondView;
	
	private DietBarChartView dietFirstViewBar;
	
	private CustomGridView dietFirstGridView;
	
	private DietBarChartView dietSecondViewBar;
	
	private CustomGridView dietSecondGridView;
	
	/**
	 * currentDate is the day shown, and initNow is fixed when the activity is created. lastDate
	 * and nextDate are recomputed from currentDate on every reload, and the fling handlers move to
	 * them.
	 */
	private Date currentDate, initNow = new Date(), lastDate, nextDate;
	
	private BizDietDataSession dietDataSession;
	
	private List<DietItem> caloriesItems = new ArrayList<DietItem>();
	
	/**
	 * Taken from the first item of the day's list and used as the top label of the Y scale.
	 */
	private int maxCaloriesCount;
	
	private List<String> scaleYList = new ArrayList<String>();
	
	private List<String> scaleXList = new ArrayList<String>();
	
	private int type = FIRSTDIETDETAIL;
	
	private BluetoothAdapter mBluetoothAdapter;
	
	private FoodImgAdapter oneAdapter, twoAdapter;
	
	/**
	 * Animation progress for each chart, reset to 0 whenever that chart gets new data.
	 */
	private int firstPercent = 0, secondPercent = 0;
	
	// Animates the bar chart of the shown page in steps of 10 percent
	Handler handler = new Handler() {
		// Each message adds 10 and re-posts itself after 50 ms until the chart reports at least
		// 100. Starting from 0, that is ten steps over about half a second.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FIRSTDIETDETAIL:
				firstPercent += 10;
				dietFirstViewBar.setProgressPercent(firstPercent);
				if (dietFirstViewBar.getProgressPercent() < 100) {
					handler.sendEmptyMessageDelayed(FIRSTDIETDETAIL, 50);
				}
				break;
			case SECONDDIETDETAIL:
				secondPercent += 10;
				dietSecondViewBar.setProgressPercent(secondPercent);
				if (dietSecondViewBar.getProgressPercent() < 100) {
					handler.sendEmptyMessageDelayed(SECONDDIETDETAIL, 50);
				}
				break;
			default:
				break;
			}
		}

		

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
		this.setTitleText(R.string.main_diettxt);
		setTitleTypeFace();
		setTitleBgColor(getResources().getColor(R.color.maindietbararccolor));
		// The date extra is optional. Without it the screen opens on the creation time, which is
		// also the limit that flingLeft checks.
		currentDate = (Date) getIntent().getSerializableExtra("currentdate");
		if(currentDate==null){
			currentDate = initNow;
		}
		// Allocated before any grid is filled, since fillImageLists clears both lists without a
		// null check.
		mList = new ArrayList<CaloriesDetail>();
		mStringList = new ArrayList<String>();
		this.showContentView(R.layout.dietdetail_layout, this);
		enableSliding(true);
		showRightDiet(0);
		setRightDietClickListener(this);
		this.setBaseViewCustomeGestureListener(this);
	}
	
	@Override
    protected void onResume() {
	    super.onResume();
	    // Reloads on every resume rather than once in onCreate, so the day is read again from the
	    // database after returning from another screen.
	    this.getCurrentStepItems();
    }

	/**
	 * Requests the single day currentDate..currentDate for the account stored under
	 * "currentaccount". The answer arrives in callBizGetDietCallBack. The session is created once
	 * and then reused.
	 */
	public void getDietInfoForMobile() {
		this.showLoadingDialog();
		if(dietDataSession == null){
			dietDataSession = new BizDietDataSession(mContext);
		}
		dietDataSession.getDietInfoForMobile(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"),
				currentDate, currentDate, this);
	}

	public void setDietDetailDateTxt() {
		if (dietDetailDateTxt != null) {
			// Shows the day as two-digit day, two-digit month and four-digit year, separated by
			// slashes.
			dietDetailDateTxt.setText(StringUtils.dateToString(currentDate, "dd/MM/yyyy"));
		}
	}

	@Override
	public void initUi() {
		
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.dietdetail_switcher);
		dietDetailDateTxt = (TextView) findViewById(R.id.dietdetail_datetxt);
		dietBtn = (Button) findViewById(R.id.dietdetail_btn);
		// Both pages are inflated without a parent and then added to the switcher, so the fling
		// handlers can tell them apart by comparing getCurrentView with these references.
		dietFirstView = LayoutInflater.from(mContext).inflate(R.layout.dietfirst_view, null);
		dietSecondView = LayoutInflater.from(mContext).inflate(R.layout.dietsecond_view, null);
		dietFirstViewBar = (DietBarChartView) dietFirstView.findViewById(R.id.dietfirstbar);
		dietFirstGridView = (CustomGridView) dietFirstView.findViewById(R.id.dietfirstgirdview);
		dietFirstGridView.setOnItemClickListener(this);
		dietSecondViewBar = (DietBarChartView) dietSecondView.findViewById(R.id.dietsecondbar);
		dietSecondGridView = (CustomGridView) dietSecondView.findViewById(R.id.dietsecondgirdview);
		dietSecondGridView.setOnItemClickListener(this);

		mViewSwitcher.addView(dietFirstView);
		mViewSwitcher.addView(dietSecondView);
		mViewSwitcher.setDisplayedChild(0);
		dietBtn.setOnClickListener(this);
		initFirstBar();
		initSecondBar();
		// The X labels come from resources once and are shared by both charts for every day.
		getScaleXList();
	}

	public void getLastAndNextDate() {
		// The date is turned into a string with dateFormater2 and passed to the helpers, which
		// give the day before and after.
		lastDate = StringUtils.getSpecifiedDayBefore(StringUtils.dateFormater2.format(currentDate));
		nextDate = StringUtils.getSpecifiedDayAfter(StringUtils.dateFormater2.format(currentDate));
	}

	public void getCurrentStepItems() {
		getLastAndNextDate();
		setDietDetailDateTxt();
		if(caloriesItems!=null){
			// The old list is emptied and then replaced by the database result, which may be null
			// or empty.
			caloriesItems.clear();
		}
		caloriesItems = mDBManager.getDietItemsByDate(currentDate,mUserId);
		if (caloriesItems != null && caloriesItems.size() > 0) {
			// The first item sets the chart's maximum, so the Y scale is only as high as that
			// item's count.
			maxCaloriesCount = caloriesItems.get(0).getCaloriesCount();
			getScaleYList();
			// Only the page now on screen gets data. The other page was cleared by the fling that
			// brought this one in.
			if(mViewSwitcher.getCurrentView() == dietFirstView){
				setFirstBarData();
			}else{
				setSecondBarData();
			}
			getCalorieDetail();
		}else{
			getDietInfoForMobile();
		}
	}
	
	/**
	 * A new session is made for each request. Its answer goes to callGetCalorieDetailCallBack.
	 */
	public void getCalorieDetail(){
		this.showLoadingDialog();
		BizDietDataSession session = new BizDietDataSession(mContext);
		session.getCalorieDetail(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"),
				currentDate, currentDate, this);
	}

	
	/**
	 * Builds five labels: 0 and then quarters of maxCaloriesCount, truncated to int. A maximum of
	 * 1000 gives 0, 250, 500, 750, 1000. A maximum of 10 gives 0, 2, 5, 7, 10.
	 */
	public void getScaleYList() {
		if (scaleYList != null) {
			scaleYList.clear();
		}
		scaleYList.add("0");
		for (int i = 1; i <= 4; i++) {
			scaleYList.add(new StringBuilder(String.valueOf((int) (i / 4.0f * maxCaloriesCount))).toString());
		}
	}

	public void getScaleXList() {
		if (scaleXList != null) {
			scaleXList.clear();
		}
		String[] items = getResources().getStringArray(R.array.sport_scales);
		scaleXList.addAll(Arrays.asList(items));
	}

	/**
	 * Reached and not-reached bars get the same colour, so a bar's fill shows no progress split.
	 */
	public void initFirstBar() {
		dietFirstViewBar.setScaleYOffset(30);
		dietFirstViewBar.setScaleXOffset(10);
		dietFirstViewBar.setAxisColor(getResources().getColor(R.color.black));
		dietFirstViewBar.setScaleColor(getResources().getColor(R.color.sportdetailtxtcolor));
		dietFirstViewBar.setReachedColor(getResources().getColor(R.color.maindietbararccolor));
		dietFirstViewBar.setNotReachedColor(getResources().getColor(R.color.maindietbararccolor));
		dietFirstViewBar.setLeftOffset(getResources().getInteger(R.integer.sportbarleftoffset));
		dietFirstViewBar.setRightOffset(50);
		dietFirstViewBar.setScaleSize(8);
	}

	public void setFirstBarData() {
		this.setDietDetailDateTxt();
		dietFirstViewBar.setYScaleList(scaleYList);
		dietFirstViewBar.setXScaleList(scaleXList);
		dietFirstViewBar.setBarList(caloriesItems);
		firstPercent = 0;
		// Starts the handler's animation loop for the first chart from 0 percent.
		handler.sendEmptyMessageDelayed(FIRSTDIETDETAIL, 50);
	}

	public void initSecondBar() {
		dietSecondViewBar.setScaleYOffset(30);
		dietSecondViewBar.setScaleXOffset(10);
		dietSecondViewBar.setAxisColor(getResources().getColor(R.color.black));
		dietSecondViewBar.setScaleColor(getResources().getColor(R.color.sportdetailtxtcolor));
		dietSecondViewBar.setReachedColor(getResources().getColor(R.color.maindietbararccolor));
		dietSecondViewBar.setNotReachedColor(getResources().getColor(R.color.maindietbararccolor));
		dietSecondViewBar.setLeftOffset(getResources().getInteger(R.integer.sportbarleftoffset));
		dietSecondViewBar.setRightOffset(50);
		dietSecondViewBar.setScaleSize(8);
	}

	public void setSecondBarData() {
		this.setDietDetailDateTxt();
		dietSecondViewBar.setYScaleList(scaleYList);
		dietSecondViewBar.setXScaleList(scaleXList);
		dietSecondViewBar.setBarList(caloriesItems);
		secondPercent = 0;
		handler.sendEmptyMessageDelayed(SECONDDIETDETAIL, 50);
	}

	@Override
	public void flingRight() {
		this.dismissLoadingDialog();
		// Drops the loading dialog and cancels requests queued under this activity, so an answer
		// for the day being left cannot draw onto the new page.
		ObandApplication.getmRequestQueue().cancelAll(this);
		mViewSwitcher.setInAnimation(this, R.anim.slide_in_left);
		mViewSwitcher.setOutAnimation(this, R.anim.slide_out_right);
		// Steps one day back using lastDate, which getCurrentStepItems computed for the day being
		// left.
		currentDate = lastDate;
		if (mViewSwitcher.getCurrentView() == dietFirstView) {
			// The incoming page still holds data from an earlier visit, so its chart and grid are
			// cleared before the slide and the reload.
			mViewSwitcher.setDisplayedChild(1);
			dietSecondViewBar.clear();
			if(twoAdapter!=null){
				twoAdapter.clear();
			}
			setDietDetailDateTxt();
		} else {
			mViewSwitcher.setDisplayedChild(0);
			dietFirstViewBar.clear();
			setDietDetailDateTxt();
			if(oneAdapter!=null){
				oneAdapter.clear();
			}
		}
		this.getCurrentStepItems();
	}

	@Override
	public void flingLeft() {
		// No paging past today
		if (StringUtils.dateFormater2.format(currentDate).equals(
				StringUtils.dateFormater2.format(initNow))) {
			// currentDate and initNow format to the same string only when they fall on the same
			// day, whatever the time, so paging stops there.
			ObandAppLog.v(TAG, "current is before====");
			return;
		}
		this.dismissLoadingDialog();
		ObandApplication.getmRequestQueue().cancelAll(this);
		// Steps one day forward using nextDate, after pending requests for the old day are
		// cancelled.
		currentDate = nextDate;
		mViewSwitcher.setInAnimation(this, R.anim.slide_in_right);
		mViewSwitcher.setOutAnimation(this, R.anim.slide_out_left);
		if (mViewSwitcher.getCurrentView() == dietFirstView) {
			mViewSwitcher.setDisplayedChild(1);
			dietSecondViewBar.clear();
			if(twoAdapter!=null){
				twoAdapter.clear();
			}
			setDietDetailDateTxt();
		} else {
			mViewSwitcher.setDisplayedChild(0);
			dietFirstViewBar.clear();
			setDietDetailDateTxt();
			if(oneAdapter!=null){
				oneAdapter.clear();
			}
		}
		this.getCurrentStepItems();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's diet button opens the screen for adding a diet entry.
		case R.id.titleRightdiet:
			Intent toAddDiet = new Intent(this, AddDietActivity.class);
			startActivity(toAddDiet);
			break;
		case R.id.dietdetail_btn:
			BluetoothManager bluetoothManager = ((BluetoothManager) this
					.getSystemService(Context.BLUETOOTH_SERVICE));
			mBluetoothAdapter = bluetoothManager.getAdapter();
			// Sync starts only if the device has a Bluetooth adapter and it is switched on.
			// Otherwise a toast asks the user to turn Bluetooth on.
			if (mBluetoothAdapter == null||!mBluetoothAdapter.isEnabled()) {
				BaseToast.showBottomLongToast(getResources().getString(R.string.startbluetoothtxt));
			}else{
				Intent toAsyData = new Intent(this, DeviceSyncActivity.class);
				startActivity(toAsyData);	
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void callBizGetDietCallBack(RspDietDetailEntity response) {
		this.dismissLoadingDialog();
		// When responseFiter returns true, the displayed chart is redrawn with whatever
		// caloriesItems already holds, and no calorie details are requested.
		if(this.responseFiter(response)){
			if(mViewSwitcher.getCurrentView() == dietFirstView){
				setFirstBarData();
			}else{
				setSecondBarData();
			}
		}else{
			// A non-empty server result replaces the list, resets the maximum and Y scale, and
			// writes each item to the database, so the next visit to this day reads it locally.
			if(response.getResult() != null && response.getResult().size()>0){
				caloriesItems = response.getResult();
				maxCaloriesCount = caloriesItems.get(0).getCaloriesCount();
				getScaleYList();
				for (int i = 0; i < caloriesItems.size(); i++) {
					DietItem item = caloriesItems.get(i);
					mDBManager.addDietItemFromServer(item);
				}
			}
			if(mViewSwitcher.getCurrentView() == dietFirstView){
				setFirstBarData();
			}else{
				setSecondBarData();
			}
			// Calorie details are requested even when the server returned no diet items.
			this.getCalorieDetail();
		}
	}

	@Override
	public void callBizUploadDietCallBack(ResultEntity response) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests so no callback reaches the destroyed activity.
		ObandApplication.getmRequestQueue().cancelAll(this);
	}
	
	/**
	 * Hold the last filled grid's details and image URLs. They are replaced only when a non-empty
	 * list arrives.
	 */
	private ArrayList<CaloriesDetail> mList;
	private ArrayList<String> mStringList;
	
	@Override
	public void callGetCalorieDetailCallBack(RspCalorieDetailEntity response) {
		this.dismissLoadingDialog();
		// Details are shown only when responseFiter returns false, and only in the grid of the
		// page now displayed.
		if(!responseFiter(response)){
			List<CaloriesDetail> list = response.getResult();
			if(mViewSwitcher.getCurrentView() == dietFirstView){
				setFirstGrid(list);
			}else{
				setSecondGrid(list);
			}
		}
	}
	

	public void setFirstGrid(List<CaloriesDetail> list){
		// An empty or missing list hides the grid. mList and mStringList then keep their previous
		// contents.
		if(list == null || list.size()==0){
			dietFirstGridView.setVisibility(View.GONE);
			return;
		}
		fillImageLists(list);
		oneAdapter = new FoodImgAdapter(this, list);
		dietFirstGridView.setAdapter(oneAdapter);
		dietFirstGridView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The shown day's details and image URLs, which onItemClick hands to the image viewer.
	 */
	private void fillImageLists(List<CaloriesDetail> list){
		// Both lists are cleared on every fill, so they always describe the most recently filled
		// grid.
		mList.clear();
		mStringList.clear();
		for (int i = 0; i < list.size(); i++) {
	        CaloriesDetail item = list.get(i);
	        // Only items with a non-blank image name get a URL, so mStringList can be shorter than
	        // mList. Three details with an image only on the second give mList three entries and
	        // mStringList one.
	        if(!TextUtils.isEmpty(item.getFoodImg())){
	        	// mContext is cast to Activity here. The URL is built from the id stored under
	        	// "currentuserid" and the trimmed image name.
	        	String foodUrl = ImageUtils.getFoodImgUrl((Activity)mContext, SharedPreferenceUtils.getValueByKey(mContext, "currentuserid"),
	        			item.getFoodImg().trim(), -1);
	        	mStringList.add(foodUrl);
	        }
        }
		// Every item is added, with or without an image, so mList indexes match the grid
		// positions.
		mList.addAll(list);
	}
	
	/**
	 * The second grid shares the item click listener and fills mList and mStringList like the first.
	 */
	public void setSecondGrid(List<CaloriesDetail> list){
		// As with the first grid, an empty or missing list only hides this grid.
		if(list == null || list.size()==0){
			dietSecondGridView.setVisibility(View.GONE);
			return;
		}
		fillImageLists(list);
		twoAdapter = new FoodImgAdapter(this, list);
		dietSecondGridView.setAdapter(twoAdapter);
		dietSecondGridView.setVisibility(View.VISIBLE);
	}
	
	 @Override  
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		 // Passes the full detail list and the image URL list built in fillImageLists, with the
		 // tapped position.
		 Intent intent = new Intent(this, ImageDetailActivity.class);
		 // position is the tapped grid cell, and it lines up with mList entries.
		 intent.putExtra("position", position);
		 // mList goes as a Serializable ArrayList extra, so every CaloriesDetail in it must itself
		 // be serializable.
		 intent.putExtra("images", mList);
		 intent.putStringArrayListExtra("extra_image", mStringList);
		 startActivity(intent);
	 }

}
