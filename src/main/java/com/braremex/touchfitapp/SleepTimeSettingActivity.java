/*
 * Lets the user pick a sleep start time, end time and an on/off switch, then saves them on a
 * server, in the local database and on the band. initUi fills the pickers from today's stored
 * record. Tapping OK first builds or updates a SleepSetting in memory and then sends it through
 * BizSettingSession. The server reply arrives in callBizSleepSettingCallBack, which stores the
 * record locally and asks the device connection to write the sleep time. A DeviceEvent with flag
 * 22 then reports the band's result and closes the screen.
 */
package com.braremex.touchfitapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.RspStringEntity;
import com.braremex.bean.SleepSetting;
import com.braremex.biz.session.BizSettingSession;
import com.braremex.bizcallback.setting.BizSleepSettingCallBack;
import com.braremex.context.ObandAppLog;
import com.braremex.device.ObandO2DeviceConnect;
import com.braremex.event.DeviceEvent;
import com.braremex.utils.BaseToast;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;
import com.braremex.widget.SlidingButton;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.UUID;

public class SleepTimeSettingActivity extends BaseActivity implements IBaseView.InitUI,View.OnClickListener,BizSleepSettingCallBack,CompoundButton.OnCheckedChangeListener{
    public final static String TAG="SleepTimeSettingActivity";

    private TimePicker startPicker,endPicker;
    private Button timeOkBtn;
    private BizSettingSession settingSession;
    /**
     * updateSleepSettingType stays -1 until OK is pressed, then is 0 for a new record and 1 for an
     * existing one. startTime and endTime are minutes since midnight.
     */
    private int updateSleepSettingType =-1,startTime,endTime;
    private SleepSetting sleepSetting;
    private SlidingButton slidingBtn;
    /**
     * The mapping is inverted: 0 while the sliding button is checked, 1 while it is unchecked, in
     * both initTimePickerData and onCheckedChanged.
     */
    private int isOpen=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDbManager();
        showLeft(0);
        setTitleText(R.string.sleeptimesettingtxt);
        showContentView(R.layout.sleeptimesetting_layout, this);
        // Registration lets onEvent receive DeviceEvent posts; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initUi() {
        startPicker=(TimePicker)findViewById(R.id.sleeptime_startpicker);
        endPicker=(TimePicker)findViewById(R.id.sleeptime_endpicker);
        timeOkBtn=(Button)findViewById(R.id.sleeptime_okbtn);
        slidingBtn=(SlidingButton)findViewById(R.id.sleeptimeslidingbtn);
        slidingBtn.setImageResource(R.drawable.btn_bottom,R.drawable.btn_frame,R.drawable.btn_mask,R.drawable.btn_unpressed,R.drawable.btn_pressed);
        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);
        slidingBtn.setOnCheckedChangeListener(this);
        timeOkBtn.setOnClickListener(this);
        initTimePickerData();
    }
    /**
     * Stored times are minutes since midnight, split into hour and minute; for example 1350 gives
     * 1350/60 = 22 and 1350%60 = 30, so 22:30. With no record, the pickers keep their defaults and
     * isOpen stays 0.
     */
    public void initTimePickerData(){
        SleepSetting setting= mDBManager.getSleepSetting(new Date(), mUserId);
        if (setting!=null){
            startPicker.setCurrentHour(setting.getStartTime()/60);
            startPicker.setCurrentMinute(setting.getStartTime()%60);
            endPicker.setCurrentHour(setting.getEndTime()/60);
            endPicker.setCurrentMinute(setting.getEndTime()%60);
            isOpen=setting.getIsOpen();
            ObandAppLog.v(TAG, "initTimePickerData====isopen==="+isOpen);
            // Stored 0 turns the button on, matching the inverted isOpen mapping.
            if (isOpen==0){
                slidingBtn.setChecked(true);
            }else{
                slidingBtn.setChecked(false);
            }
        }
    }
    public void sleepSetting(){
        if(settingSession==null){
            settingSession=new BizSettingSession(mContext);
        }
        // sleepSetting is null until addOrUpdateSleepTimeSetting has run, so onClick must call
        // that first or nothing is sent.
        if (sleepSetting!=null){
            showLoadingDialog();
            // Start and end go out as decimal strings. The three dates are cut to yyyy-MM-dd,
            // which drops their time of day. The reply comes back through this activity's
            // callBizSleepSettingCallBack.
            settingSession.sleepSetting(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"),
                    sleepSetting.getId(),new StringBuilder().append(sleepSetting.getStartTime()).toString(),
                    new StringBuilder().append(sleepSetting.getEndTime()).toString(),
                    sleepSetting.getType(), StringUtils.dateToString(sleepSetting.getSetupTime(),
                            "yyyy-MM-dd"),StringUtils.dateToString(sleepSetting.getCreateTime(),
                            "yyyy-MM-dd"),StringUtils.dateToString(sleepSetting.getLastUpdateTime(),
                            "yyyy-MM-dd"),this);
        }
    }
    public void getStartTimeAndEndTime(){

        // 7:15 becomes 7*60+15 = 435, the same minute count that initTimePickerData splits back
        // apart.
        startTime=startPicker.getCurrentHour()*60+startPicker.getCurrentMinute();
        endTime=endPicker.getCurrentHour()*60+endPicker.getCurrentMinute();
    }

    public void addOrUpdateSleepTimeSetting(){
        getStartTimeAndEndTime();
        // Re-reading today's record means an existing id is reused. Only a missing record gets a
        // random UUID, type "target" and fresh dates.
        sleepSetting=mDBManager.getSleepSetting(new Date(), mUserId);
        if (sleepSetting==null){
            sleepSetting=new SleepSetting();
            sleepSetting.setId(UUID.randomUUID().toString());
            sleepSetting.setSetupTime(new Date());
            sleepSetting.setCreateTime(new Date());
            sleepSetting.setLastUpdateTime(new Date());
            sleepSetting.setType("target");
            sleepSetting.setUserId(mUserId);
            sleepSetting.setStartTime(startTime);
            sleepSetting.setEndTime(endTime);
            sleepSetting.setIsOpen(isOpen);
            updateSleepSettingType=0;
        }else{
            sleepSetting.setStartTime(startTime);
            sleepSetting.setEndTime(endTime);
            sleepSetting.setIsOpen(isOpen);
            sleepSetting.setLastUpdateTime(new Date());
            // The type flag chosen here decides, once the server replies, whether the record is
            // inserted or updated locally.
            updateSleepSettingType=1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sleeptime_okbtn:
                addOrUpdateSleepTimeSetting();
                sleepSetting();
                break;
        }
    }

    @Override
    public void callBizSleepSettingCallBack(RspStringEntity r) {
        dismissLoadingDialog();
        // The local save and device write run only when responseFiter returns false. Otherwise
        // only the loading dialog is dismissed.
        if (!responseFiter(r)) {
            ObandAppLog.v(TAG, "callbizsleep====="+isOpen);
            if (updateSleepSettingType ==0){
                mDBManager.addSleepSetting(sleepSetting);
            }else{
                mDBManager.updateSleepSetting(sleepSetting);
            }
            // The device write is requested only after the local save, so the band receives what
            // is now stored.
            ObandO2DeviceConnect.getinstance(mContext).writeSleepTime();
            // With no Bluetooth GATT connection, the screen closes here without waiting for
            // onEvent.
            if (ObandO2DeviceConnect.getinstance(mContext).mBluetoothGatt==null){
                finish();
            }
            BaseToast.showBottomLongToast(R.string.targetresetsuccesstxt);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending network requests tagged with this activity are cancelled so no callback reaches
        // a destroyed screen.
        ObandApplication.getmRequestQueue().cancelAll(this);
        EventBus.getDefault().unregister(this);
    }
    public void onEvent(DeviceEvent event) {
        // flag 22: result of writing the sleep time to the device
        if (event.getFlag()== 22) {
            // Either outcome shows a toast and then closes the screen.
            boolean write_success=event.isBoolValue();
            if (write_success) {
                BaseToast.showBottomToast(R.string.write_sleep_success);
            }else{
                BaseToast.showBottomToast(R.string.write_sleep_failure);
            }
            finish();
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case R.id.sleeptimeslidingbtn:
                // Checked maps to 0 and unchecked to 1. The value is only kept in memory until OK
                // saves it.
                if (isChecked) {
                    isOpen = 0;
                }else{
                    isOpen = 1;
                }
                ObandAppLog.v(TAG, "onChecked===="+isOpen);
                break;
        }
    }
}
