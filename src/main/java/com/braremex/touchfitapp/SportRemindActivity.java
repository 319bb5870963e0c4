/*
 * Lets the current user create or edit one walk-reminder entry, made of a start and end time, an
 * interval and an on/off state, and save it. Entries for the user id stored under "currentuserid"
 * are read from the local database. currentItem is the first of them, or the entry built after the
 * first time pick. Every edit made through the time dialog, the adapter's slide switch, the
 * interval popup or a row tap changes that object and refreshes the adapter. The OK button writes
 * all entries back, asks the connected device to apply the reminder, and closes the screen.
 */
package com.braremex.touchfitapp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braremex.adapter.AgeAdapter;
import com.braremex.adapter.SportRemindItemAdapter;
import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.SportRemindItem;
import com.braremex.device.ObandO2DeviceConnect;
import com.braremex.utils.BaseDialog;
import com.braremex.utils.BaseSelectPictureUtil;
import com.braremex.utils.BaseToast;
import com.braremex.utils.PopupHelper;
import com.braremex.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运动提醒设置
 *
 */
public class SportRemindActivity extends BaseActivity implements
		IBaseView.InitUI, View.OnClickListener, BaseSelectPictureUtil.ITakeStartAndEndTime,
		SportRemindItemAdapter.OnSlidingButtonCheckedListener, AdapterView.OnItemClickListener,
		SportRemindItemAdapter.onSpacingButtonClickListener {
	public static final String TAG = SportRemindActivity.class.getSimpleName();
	private ListView mRemindListView;
	private Button mRemindOkBtn;
	private TextView rightBtn;

	private List<SportRemindItem> sportRemindItems;// 本地数据库的数据

	private SportRemindItemAdapter mAdapter;
	/**
	 * Only this object is ever edited; with several stored entries the later ones are saved
	 * unchanged.
	 */
	private SportRemindItem currentItem;//当前选中的item
	private boolean isModify=false;//标记是否修改过 提醒时间或间隔

	// 间隔 弹出界面
	private PopupWindow spacingMenu;
	private AgeAdapter ageAdapter;
	private List<String> ageList = new ArrayList <> ();
	private ListView ageListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
		setTitleText(R.string.sportremindtxt);
		showRightDiet(View.VISIBLE);
		setRightDietClickListener(this);
		showContentView(R.layout.sportremind_layout, this);
	}

	/**
	 * Called from initUi after the views are found, since it uses mRemindListView and rightBtn.
	 * With no stored entries the list stays empty and nothing is hidden. Otherwise the list is
	 * filled, listeners are attached and showRightDiet(View.GONE) hides the title-right control.
	 */
	public void initDataAndLayout() {
		/**
		 * 进入界面的时候，首先查询本地数据库是否有相关数据，在执行相应的操作
		 */
		sportRemindItems = mDBManager.getSportRemindByUser (SharedPreferenceUtils.getValueByKey (mContext,
				"currentuserid"));
		if (sportRemindItems != null && sportRemindItems.size() > 0) {
			currentItem=sportRemindItems.get (0);
			// 有提醒设置
			mAdapter = new SportRemindItemAdapter(mContext, sportRemindItems);
			mRemindListView.setAdapter(mAdapter);
			// 修改
			rightBtn.setText (getResources ().getString (R.string.modifytxt));
            // 滑动的监听
            mAdapter.setOnSlidingButtonCheckedListener(this);
            //间隔点击监听监听
			mAdapter.setOnSpacingButtonClickListener (this);
			showRightDiet (View.GONE);
		}
	}


	@Override
	public void initUi() {

		mRemindListView = (ListView) findViewById(R.id.sportremind_listview);
		mRemindOkBtn = (Button) findViewById(R.id.sportremind_okbtn);
		rightBtn = (TextView) findViewById (R.id.titleRightdiet);

		mRemindOkBtn.setOnClickListener(this);
		mRemindListView.setOnItemClickListener(this);
		initDataAndLayout();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
            case R.id.titleRightdiet:
                //设置提醒时间
                BaseDialog.showTimeAndTimeDialog (SportRemindActivity.this, this);
                break;
            case R.id.sportremind_okbtn:
                // 判断数据列表 ，如果为null 新建检测提醒 提交
                // 没有null 添加修改项、2提交
                if (sportRemindItems != null && sportRemindItems.size () > 0) {
                    //判断是否添加过提醒事件
                    for (int i = 0; i < sportRemindItems.size(); i++) {
                        //更新本地数据库
                        SportRemindItem item= sportRemindItems.get (i);
                        // Entries without an id are inserted and the rest updated; the entry built
                        // in callTakeStartAndEndTime is given no id in this class, so it goes
                        // through addSportRemindItem.
                        if (TextUtils.isEmpty (item.getId())) {
                            mDBManager.addSportRemindItem(item);
                        } else {
                            mDBManager.updateSportRemindItem (item);
                        }
                    }
                    //设置蓝牙提醒时间
					ObandO2DeviceConnect.getinstance(mContext).remindToWalk();
					//页面跳转
					BaseToast.showBottomLongToast(R.string.targetresetsuccesstxt);
					finish();
                }
                break;
            default:
                break;
        }
	}

	@Override
	public void callTakeStartAndEndTime(int startHour, int startMin, int endHour, int endMin) {
		// The first time pick creates the entry: spacing defaults to 15 and isOpen to 0, which the
		// slide handler treats as switched on. Adapter listeners are attached here too, because
		// initDataAndLayout skipped them when the list was empty, and the title-right control is
		// then hidden.
		if (sportRemindItems == null || sportRemindItems.size() == 0) {
			sportRemindItems = new ArrayList <> ();
			currentItem = new SportRemindItem();
			currentItem.setUserId(SharedPreferenceUtils.getValueByKey (mContext, "currentuserid"));
			currentItem.setStartMin(startMin);
			currentItem.setStartHour(startHour);
			currentItem.setSpacing(15);
			currentItem.setIsOpen(0);
			currentItem.setEndMin(endMin);
			currentItem.setEndHour(endHour);
			sportRemindItems.add(currentItem);
			mAdapter = new SportRemindItemAdapter(mContext, sportRemindItems);
			// 滑动的监听
			mAdapter.setOnSlidingButtonCheckedListener(this);
			//间隔点击监听监听
			mAdapter.setOnSpacingButtonClickListener (this);
			mRemindListView.setAdapter(mAdapter);
			showRightDiet (View.GONE);
		} else {
			// Later picks change only the four time fields of currentItem.
			isModify=true;
			currentItem.setStartMin(startMin);
			currentItem.setStartHour(startHour);
			currentItem.setEndMin(endMin);
			currentItem.setEndHour(endHour);
			if (mAdapter!=null) {
				mAdapter.notifyDataSetChanged ();
			}
		}

	}

    @Override
    public void onSlidingChecked(boolean isChecked) {
		if (currentItem!=null) {
			isModify=true;
			// isOpen is inverted from the switch: checked stores 0, unchecked stores 1. Only a 0
			// lets the row tap and the spacing button open their editors.
			if (isChecked) {
				currentItem.setIsOpen(0);
			} else {
				currentItem.setIsOpen(1);
			}
			if (mAdapter!=null) {
				mAdapter.notifyDataSetChanged ();
			}
		}
	}


	/**
	 * 创建或显示PopuWindow
	 */
	public void createSpacingMenuAndShow(View v) {
		// The popup, its list and adapter are built once on first use and reused afterwards; each
		// call anchors it below the clicked view.
		if (spacingMenu == null) {
			initAgeList();
			// width 和height 可以写dimen文件下，方便本地化
			spacingMenu = PopupHelper.newBasicPopupWindow (mContext,
					R.dimen.sportremindlist_itemspacingtxt_width, R.dimen.agepopumenuview_height);
			// 创建View
			LayoutInflater inflate = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			View pV = inflate.inflate (R.layout.spacingpopuview, null);
			ageListView = (ListView)pV. findViewById (R.id.agepopulistview);
			ageAdapter = new AgeAdapter(mContext, ageList);
			ageListView.setAdapter (ageAdapter);
			ageListView.setOnItemClickListener (this);
			spacingMenu.setContentView (pV);
			spacingMenu.showAsDropDown (v);
		} else {
			spacingMenu.showAsDropDown(v);
		}
	}

	/**
	 * 初始化间隔列表数据
	 */
	public void initAgeList() {
		// Clearing first keeps the options from doubling if this runs again.
		if (ageList != null) {
			ageList.clear ();
		}
		String[] ages = mContext.getResources ().getStringArray (R.array.sportremindspacing);
		ageList.addAll (Arrays.asList (ages));
	}

	@Override
	public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
		// This activity listens to both the reminder list and the popup's interval list, so the
		// parent's id picks the branch.
		switch (parent.getId()) {
		//间隔选择界面
		case R.id.agepopulistview:
			isModify=true;
			if (currentItem!=null) {
				// Each entry of the resource array must be a plain integer string, e.g. "30"
				// becomes spacing 30; any other text makes parseInt throw.
				currentItem.setSpacing (Integer.parseInt (ageList.get (position)));
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged ();
				}
				if (spacingMenu!=null) {
					spacingMenu.dismiss();
				}
			}
			break;
		case R.id.sportremind_listview:

			// Tapping a row reopens the time dialog only while the reminder is on (isOpen 0).
			if(currentItem!=null&&currentItem.getIsOpen()==0){
				//事件修改
				BaseDialog.showTimeAndTimeDialog (SportRemindActivity.this, this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onSpacingButtonClick(View v) {
		if (currentItem!=null) {
			isModify=true;
			//如果提醒没有开启，不能选择间隔
			if (currentItem.getIsOpen()==0) {
				//创建menu，并且显示
				createSpacingMenuAndShow (v);
			}
		}
	}


}
