/*
 * Lets the current user view, add, edit, switch and delete alarm entries, with at most four in the
 * list, then saves them to the local database and sends them to the band. Entries are loaded from
 * mDBManager for the "currentuserid" preference into an AlarmClockItemAdapter. One time dialog
 * serves both adding and editing and reports back through callITakeAlarm, where isAdd and
 * currentPosition choose which path runs. Weekday buttons inside that dialog toggle keys in map,
 * which callITakeAlarm joins into a comma-separated repeat string. Changes stay in memory until
 * the OK button writes each entry and calls writeAlarmToDevice; the one exception is deleting a
 * stored entry, which reaches the database at once.
 */
package com.braremex.touchfitapp;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braremex.adapter.AlarmClockItemAdapter;
import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.AlarmClockItem;
import com.braremex.device.ObandO2DeviceConnect;
import com.braremex.utils.BaseDialog;
import com.braremex.utils.BaseSelectPictureUtil;
import com.braremex.utils.BaseToast;
import com.braremex.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AlarmClockActivity extends BaseActivity implements IBaseView.InitUI,
        View.OnClickListener, AdapterView.OnItemClickListener, BaseSelectPictureUtil.ITakeAlarm,
        AlarmClockItemAdapter.OnAlarmSlidingButtonCheckedListener, AdapterView.OnItemLongClickListener,
        BaseDialog.IDoubleDialogClick {

    public static final String TAG = AlarmClockActivity.class.getSimpleName();

    /**
     * List given to the adapter when loading; later reads and writes go through mAdapter rather
     * than this field.
     */
    private List<AlarmClockItem> alarmClockItems;
    private Button mOkBtn, btnSunday, btnMonday, btnTuesday, btnWednesday,
            btnThursday, btnFriday, btnSaturday;
    private ListView mListView;
    private AlarmClockItemAdapter mAdapter;
    /**
     * Chooses the branch of callITakeAlarm: true after the add button is pressed, false after a
     * list row is tapped.
     */
    private boolean isAdd = false;
    /**
     * Row that the time dialog edits when isAdd is false; onItemClick sets it.
     */
    private int currentPosition = 0;
    /**
     * Row picked by a long press, kept until the delete confirmation calls onOk.
     */
    private int currentLongClickPosition = 0;
    private TextView rightBtn;
    /**
     * Weekdays ticked in the open dialog. The key is the day number as text and the value is the
     * same number: 1 is Monday through 6 Saturday, and 7 is Sunday. It is cleared each time a
     * dialog opens.
     */
    private HashMap<String, Integer> map = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database manager must exist before initDataAndLayout queries it, so it is created
        // ahead of showContentView, which is handed this activity as its InitUI.
        initDbManager();
        setTitleText(R.string.setalarmclocktxt);
        // The title's right-hand item acts as the add button; onClick handles it under
        // R.id.titleRightdiet.
        showRightDiet(View.VISIBLE);
        setRightDietClickListener(this);
        showContentView(R.layout.alarmclock_layout, this);
    }

    public void initDataAndLayout() {

        // Loads the entries stored for the user id kept in shared preferences. A null or empty
        // result takes the branch below, which starts from an empty list so that mAdapter is set
        // either way.
        alarmClockItems = mDBManager
                .getAlarmClockItemByUser(SharedPreferenceUtils
                        .getValueByKey(mContext, "currentuserid"));
        // 有数据
        if (alarmClockItems != null && alarmClockItems.size() > 0) {
            mAdapter = new AlarmClockItemAdapter(this, alarmClockItems);
            mListView.setAdapter(mAdapter);
            mAdapter.setOnSlidingButtonCheckedListener(this);
        } else {// 没有数据
            alarmClockItems = new ArrayList<AlarmClockItem>();
            mAdapter = new AlarmClockItemAdapter(this, alarmClockItems);
            mListView.setAdapter(mAdapter);
            mAdapter.setOnSlidingButtonCheckedListener(this);
        }

        // Four entries is the limit: at four or more the add button is hidden, and onOk shows it
        // again when a delete drops the count below four.
        if (mAdapter.getCount() >= 4) {
            showRightDiet(View.GONE);
        }

    }

    @Override
    public void initUi() {
        mListView = (ListView) findViewById(R.id.alarmclock_listview);
        mOkBtn = (Button) findViewById(R.id.alarmclock_okbtn);
        rightBtn = (TextView) findViewById(R.id.titleRightdiet);
        rightBtn.setText(getResources().getString(R.string.addmoretxt));
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // Needs mListView from above, because it sets the adapter on that view.
        initDataAndLayout();
        mOkBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves the OK button, the add button and the seven weekday buttons of
        // whichever time dialog is open.
        switch (v.getId()) {
            case R.id.alarmclock_okbtn:

                // With an empty list nothing is saved, but the device is still rewritten.
                if (mAdapter != null) {
                    // An entry without an id has never been stored, so it is inserted; the rest
                    // are updated, which also saves time, repeat and on/off changes that were made
                    // only in memory.
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        AlarmClockItem mItem = mAdapter.getItem(i);
                        if (TextUtils.isEmpty(mItem.getId())) {
                            mDBManager.addAlarmClockItem(mItem);
                        } else {
                            mDBManager.updateAlarmClockItem(mItem);
                        }
                    }
                    // Sends the alarms to the band only after the database is written, then closes
                    // the screen.
                    ObandO2DeviceConnect.getinstance(mContext)
                            .writeAlarmToDevice();
                    BaseToast.showBottomLongToast(R.string.targetresetsuccesstxt);
                    finish();
                }
                break;
            case R.id.titleRightdiet:
                // Add mode: the dialog opens at 09:00 with no weekday ticked, and callITakeAlarm
                // will build a new entry.
                isAdd = true;
                map.clear();
                Dialog d = BaseDialog.showTimeDialog(this, this, 9, 0);
                // The weekday buttons are looked up again for each dialog, so these fields point
                // at the buttons of the latest dialog.
                btnSunday = (Button) d.findViewById(R.id.btn_sunday);
                btnMonday = (Button) d.findViewById(R.id.btn_monday);
                btnTuesday = (Button) d.findViewById(R.id.btn_tuesday);
                btnWednesday = (Button) d.findViewById(R.id.btn_wednesday);
                btnThursday = (Button) d.findViewById(R.id.btn_thursday);
                btnFriday = (Button) d.findViewById(R.id.btn_friday);
                btnSaturday = (Button) d.findViewById(R.id.btn_saturday);

                btnSunday.setOnClickListener(this);
                btnMonday.setOnClickListener(this);
                btnTuesday.setOnClickListener(this);
                btnWednesday.setOnClickListener(this);
                btnThursday.setOnClickListener(this);
                btnFriday.setOnClickListener(this);
                btnSaturday.setOnClickListener(this);

                break;
            case R.id.btn_sunday:// 周日
                // Every weekday toggles the same way: a ticked day is removed and its text turns
                // white, and an unticked day is added and turns red. Sunday uses key 7.
                if (map.containsKey("7")) {
                    map.remove("7");
                    btnSunday.setTextColor(getResources().getColor(
                            R.color.white));
                } else {
                    map.put("7", 7);
                    btnSunday.setTextColor(getResources()
                            .getColor(R.color.red));
                }

                break;
            case R.id.btn_monday:// 周一
                if (map.containsKey("1")) {
                    map.remove("1");
                    btnMonday.setTextColor(getResources().getColor(
                            R.color.white));
                } else {
                    map.put("1", 1);
                    btnMonday.setTextColor(getResources()
                            .getColor(R.color.red));
                }

                break;
            case R.id.btn_tuesday:// 周二
                if (map.containsKey("2")) {
                    map.remove("2");
                    btnTuesday.setTextColor(getResources().getColor(
                            R.color.white));
                } else {
                    map.put("2", 2);
                    btnTuesday.setTextColor(getResources().getColor(
                            R.color.red));
                }

                break;
            case R.id.btn_wednesday:// 周三
                if (map.containsKey("3")) {
                    map.remove("3");
                    btnWednesday.setTextColor(getResources().getColor(
                            R.color.white));
                } else {
                    map.put("3", 3);
                    btnWednesday.setTextColor(getResources().getColor(
                            R.color.red));
                }

                break;
            case R.id.btn_thursday:// 周四
                if (map.containsKey("4")) {
                    map.remove("4");
                    btnThursday.setTextColor(getResources().getColor(
                            R.color.white));
                } else {
                    map.put("4", 4);
                    btnThursday.setTextColor(getResources().getColor(
                            R.color.red));
                }

                break;
            case R.id.btn_friday:// 周五
                if (map.containsKey("5")) {
                    map.remove("5");
                    btnFriday.setTextColor(getResources().getColor(R.color.white));
                } else {
                    map.put("5", 5);
                    btnFriday.setTextColor(getResources().getColor(R.color.red));
                }

                break;
            case R.id.btn_saturday:// 周六
                if (map.containsKey("6")) {
                    map.remove("6");
                    btnSaturday.setTextColor(getResources().getColor(
                            R.color.white));
                } else {
                    map.put("6", 6);
                    btnSaturday.setTextColor(getResources().getColor(
                            R.color.red));
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        switch (parent.getId()) {
            case R.id.alarmclock_listview:
                // Edit mode: remembers the tapped row so that callITakeAlarm writes back into it.
                isAdd = false;
                currentPosition = position;
                if (mAdapter != null) {
                    AlarmClockItem mItem = mAdapter.getItem(position);
                    // Only entries whose isOpen is 0 open the editor. onSlidingChecked stores 0
                    // when the switch is turned on, so tapping a switched-off row does nothing.
                    if (mItem.getIsOpen() == 0) {
                        int hour = mItem.getHour();
                        int min = mItem.getMin();
                        // A negative hour or minute falls back to the 09:00 default used for
                        // adding. For example, hour -1 with min 30 opens at 09:30.
                        hour = hour < 0 ? 9 : hour;
                        min = min < 0 ? 0 : min;
                        Dialog d = BaseDialog.showTimeDialog(this, this, hour,
                                min);
                        btnSunday = (Button) d.findViewById(R.id.btn_sunday);
                        btnMonday = (Button) d.findViewById(R.id.btn_monday);
                        btnTuesday = (Button) d.findViewById(R.id.btn_tuesday);
                        btnWednesday = (Button) d
                                .findViewById(R.id.btn_wednesday);
                        btnThursday = (Button) d.findViewById(R.id.btn_thursday);
                        btnFriday = (Button) d.findViewById(R.id.btn_friday);
                        btnSaturday = (Button) d.findViewById(R.id.btn_saturday);
                        mOkBtn.setOnClickListener(this);
                        btnSunday.setOnClickListener(this);
                        btnMonday.setOnClickListener(this);
                        btnTuesday.setOnClickListener(this);
                        btnWednesday.setOnClickListener(this);
                        btnThursday.setOnClickListener(this);
                        btnFriday.setOnClickListener(this);
                        btnSaturday.setOnClickListener(this);
                        String repeat = mItem.getRepeat();
                        // Rebuilds map from the stored repeat string so the dialog starts with the
                        // saved days ticked and red. For "1,5", Monday and Friday light up and map
                        // holds keys "1" and "5".
                        map.clear();
                        if (!TextUtils.isEmpty(repeat)) {
                            String[] items = repeat.split(",");

                            for (int i = 0; items != null && i < items.length; i++) {
                                String value = items[i];
                                if (!TextUtils.isEmpty(value)) {
                                    // Each piece must be a plain integer, because Integer.parseInt
                                    // throws on anything else. A number outside 1 to 7 is still
                                    // kept in map but colours no button.
                                    int week = Integer.parseInt(value);
                                    map.put(week + "", week);
                                    switch (week) {
                                        case 1:// 周一
                                            btnMonday.setTextColor(getResources()
                                                    .getColor(R.color.red));
                                            break;
                                        case 2:// 周二
                                            btnTuesday
                                                    .setTextColor(getResources()
                                                            .getColor(R.color.red));
                                            break;
                                        case 3:// 周三
                                            btnWednesday
                                                    .setTextColor(getResources()
                                                            .getColor(R.color.red));
                                            break;
                                        case 4:// 周四
                                            btnThursday
                                                    .setTextColor(getResources()
                                                            .getColor(R.color.red));
                                            break;
                                        case 5:// 周五
                                            btnFriday.setTextColor(getResources()
                                                    .getColor(R.color.red));
                                            break;
                                        case 6:// 周六
                                            btnSaturday
                                                    .setTextColor(getResources()
                                                            .getColor(R.color.red));
                                            break;
                                        case 7:// 周日
                                            btnSunday.setTextColor(getResources()
                                                    .getColor(R.color.red));
                                            break;

                                        default:
                                            break;
                                    }
                                }

                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by the time dialog with the chosen time; isAdd decides whether a new entry is
     * appended or the row at currentPosition is changed.
     */
    @Override
    public void callITakeAlarm(int hour, int min) {
        if (isAdd) {
            // A new entry starts switched on (isOpen 0), belongs to the current user and has no
            // id, so the OK button will insert it rather than update it.
            AlarmClockItem item = new AlarmClockItem();
            item.setHour(hour);
            item.setCreateTime(new Date());
            item.setIsOpen(0);
            item.setLastUpdateTime(new Date());
            item.setMin(min);
            item.setUserId(SharedPreferenceUtils.getValueByKey(mContext,
                    "currentuserid"));
            // Joins map into a comma list in map iteration order, not click order. Ticking Monday
            // and Friday appends "1," and "5,", and cutting at the last comma leaves "1,5" or
            // "5,1". An empty map gives index -1 and an empty repeat string. A single entry such
            // as "7," has its comma at index 1, so index > 0 holds whenever any day was ticked.
            StringBuilder sb = new StringBuilder();
            for (String key : map.keySet()) {
                sb.append(map.get(key) + ",");
            }
            int index = sb.lastIndexOf(",");
            String result = "";
            if (index > 0) {
                result = sb.substring(0, index);
            }
            item.setRepeat(result);
            if (mAdapter != null) {
                // The new entry shows at once, but it is saved only when OK is pressed.
                mAdapter.add(item);
                map.clear();
            } else {
                alarmClockItems = new ArrayList<AlarmClockItem>();
                mAdapter = new AlarmClockItemAdapter(this, alarmClockItems);
                mListView.setAdapter(mAdapter);
                mAdapter.setOnSlidingButtonCheckedListener(this);
            }
            // Hides the add button once this addition reaches the limit of four.
            if (mAdapter.getCount() >= 4) {
                showRightDiet(View.GONE);
            }
        } else {
            if (mAdapter != null) {
                // Changes the adapter's item in place; the change reaches the database only
                // through the OK button's update.
                mAdapter.getItem(currentPosition).setHour(hour);
                mAdapter.getItem(currentPosition).setMin(min);
                // Builds the repeat string the same way as the add branch above.
                StringBuilder sb = new StringBuilder();
                for (String key : map.keySet()) {
                    sb.append(map.get(key) + ",");
                }
                int index = sb.lastIndexOf(",");
                String result = "";
                if (index > 0) {
                    result = sb.substring(0, index);
                }
                mAdapter.getItem(currentPosition).setRepeat(result);

                // Redraws the rows so the new time and days show.
                mAdapter.notifyDataSetChanged();
                if (mAdapter.getCount() >= 4) {
                    showRightDiet(View.GONE);
                }
            }
        }
    }

    /**
     * The tag is the row position as an Integer. Turning the switch on stores 0 and turning it off
     * stores 1; the value is saved only when OK is pressed.
     */
    @Override
    public void onSlidingChecked(Object tag, boolean isOpen) {
        if (mAdapter != null && mAdapter.getCount() > 0) {
            if (isOpen) {
                mAdapter.getItem((Integer) tag).setIsOpen(0);
            } else {
                mAdapter.getItem((Integer) tag).setIsOpen(1);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
            long id) {
        switch (parent.getId()) {
            case R.id.alarmclock_listview:
                // Kept for onOk, which the confirmation dialog calls back because this activity is
                // passed to it as the IDoubleDialogClick.
                currentLongClickPosition = position;
                BaseDialog.showTipsDialog(
                        this,
                        0,
                        getResources().getString(
                                R.string.suretodeletethisonetxt), null, null,
                        this);
                break;
            default:
                break;
        }
        // Returning true consumes the long press, so the row's ordinary click does not also fire.
        return true;
    }

    /**
     * Cancelling the delete prompt changes nothing.
     */
    @Override
    public void onCancle() {

    }

    @Override
    public void onOk() {
        // Removes the long-pressed row. An entry without an id exists only in memory, so it is
        // just dropped; a stored entry is deleted from the database at once, without waiting for
        // the OK button.
        if (mAdapter != null) {
            AlarmClockItem mItem = mAdapter
                    .getItem(currentLongClickPosition);
            if (TextUtils.isEmpty(mItem.getId())) {
                mAdapter.remove(mItem);
            } else {
                mDBManager.delAlarmClockById(mItem);
                mAdapter.remove(mItem);
            }
            // Shows the add button again once the list is back under four.
            if (mAdapter.getCount() < 4) {
                showRightDiet(View.VISIBLE);
            }

        }
    }
}
