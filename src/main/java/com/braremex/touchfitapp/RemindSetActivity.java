/*
 * Shows the reminder settings screen. Two rows open the sedentary-reminder and alarm-clock
 * screens, and three sliding switches keep their states in shared preferences. initUi restores
 * each switch from its preference key before attaching listeners, onCheckedChanged writes the key
 * back whenever a switch flips, and finish posts an update event for other screens. The
 * incoming-call and SMS keys are inverted: an empty value means the switch is on and "1" means
 * off, while the unit key stores "1" when its switch is on.
 */
package com.braremex.touchfitapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.event.UpdateUiEvent;
import com.braremex.utils.BasePhone;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.widget.SlidingButton;

import de.greenrobot.event.EventBus;

/**
 * 描述：提醒设置界面
 */
public class RemindSetActivity extends BaseActivity implements IBaseView.InitUI,View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    public static final String TAG= RemindSetActivity.class.getSimpleName();
    /** 设置久坐提醒**/
    private RelativeLayout sedentaryLay;
    /** 闹钟设置**/
    private RelativeLayout alarmClockLay;
    /**
     * Switch backed by the "incomingset" preference; the SMS switch below uses "smsset" the same
     * way.
     */
    private SlidingButton incomingSlidingBtn;
    private SlidingButton smsSlidingBtn;
    /**
     * Switch backed by the "unit" preference, the only key here where "1" means checked.
     */
    private SlidingButton unitSlidingBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDbManager();
        setTitleText(R.string.remindsettxt);
        // initUi looks up views in remindset_layout, so it depends on this call having set the
        // content view.
        showContentView(R.layout.remindset_layout, this);
    }

    @Override
    public void initUi() {
        sedentaryLay = (RelativeLayout) findViewById(R.id.remindset_setremindlay);
        alarmClockLay = (RelativeLayout) findViewById(R.id.remindset_alarmclocklay);
        incomingSlidingBtn = (SlidingButton) findViewById(R.id.remindset_incomingslingbtn);
        smsSlidingBtn = (SlidingButton) findViewById(R.id.remindset_smslingbtn);
        unitSlidingBtn = (SlidingButton) findViewById(R.id.unit_smslingbtn);

        // Each SlidingButton is given the same five drawables; a switch without them has nothing
        // to draw.
        incomingSlidingBtn.setImageResource(R.drawable.btn_bottom, R.drawable.btn_frame, R.drawable.btn_mask, R.drawable.btn_unpressed, R.drawable.btn_pressed);
        smsSlidingBtn.setImageResource(R.drawable.btn_bottom, R.drawable.btn_frame, R.drawable.btn_mask, R.drawable.btn_unpressed, R.drawable.btn_pressed);
        // An empty "incomingset" value means incoming-call reminders are on, so the switch starts
        // checked while nothing has been stored.
        if(TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this,"incomingset"))){
            incomingSlidingBtn.setChecked(true);
        }else{
            incomingSlidingBtn.setChecked(false);
        }
        if(TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this,"smsset"))){
            smsSlidingBtn.setChecked(true);
        }else{
            smsSlidingBtn.setChecked(false);
        }
        unitSlidingBtn.setImageResource(R.drawable.btn_bottom, R.drawable.btn_frame, R.drawable.btn_mask, R.drawable.btn_unpressed, R.drawable.btn_pressed);
        if(BasePhone.isEnglish()){
            unitSlidingBtn.setChecked(false);
        }else{
            unitSlidingBtn.setChecked(true);
        }
        // The unit switch's final state comes from the "unit" preference: a non-empty value, as
        // written when the switch is checked, leaves it checked.
        if(!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this,"unit"))){
            unitSlidingBtn.setChecked(true);
        }else{
            unitSlidingBtn.setChecked(false);
        }
        // Listeners are attached only after every initial setChecked call, so restoring the saved
        // states does not run onCheckedChanged and write the preferences back.
        unitSlidingBtn.setOnCheckedChangeListener(this);
        sedentaryLay.setOnClickListener(this);
        alarmClockLay.setOnClickListener(this);
        smsSlidingBtn.setOnCheckedChangeListener(this);
        incomingSlidingBtn.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.remindset_setremindlay:
                Intent toSportRemindSet=new Intent(this,SportRemindActivity.class);
                startActivity(toSportRemindSet);
                break;
            case R.id.remindset_alarmclocklay:
                Intent toAlarmClockSet=new Intent(this,AlarmClockActivity.class);
                startActivity(toAlarmClockSet);
                break;
            default:break;
        }
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches on the view id; each case writes the key that initUi reads for that switch.
        switch(buttonView.getId()){
            case R.id.remindset_incomingslingbtn:
                if(isChecked){
                    // Checking stores null and unchecking stores "1", the inverse of what the unit
                    // switch writes below.
                    SharedPreferenceUtils.putValueAndKey(this,"incomingset",null);
                }else{
                    SharedPreferenceUtils.putValueAndKey(this,"incomingset","1");
                }
                break;
            case R.id.remindset_smslingbtn:
                if(isChecked){
                    SharedPreferenceUtils.putValueAndKey(this, "smsset", null);
                }else{
                    SharedPreferenceUtils.putValueAndKey(this,"smsset","1");
                }
                break;
            // Unlike the two reminder keys, this one is direct: "1" when checked, null otherwise.
            case R.id.unit_smslingbtn://单位
                if(isChecked){
                    SharedPreferenceUtils.putValueAndKey(this,"unit","1");
                }else{
                    SharedPreferenceUtils.putValueAndKey(this,"unit",null);
                }
                break;
            default:break;
        }
    }

    /**
     * Every way this screen closes runs through finish, so the UpdateUiEvent with flag 8 is posted
     * on each exit after super.finish, and EventBus subscribers match on that flag.
     */
    @Override
    public void finish() {
        super.finish();
        UpdateUiEvent event=new UpdateUiEvent();
        event.setFlag(8);
        EventBus.getDefault().post(event);
    }
}
