/*
 * Lets the user edit three targets (daily steps, step length and daily calories) and save them
 * locally, on the server and on the device. initData fills the fields from today's stored settings
 * and the user record. On OK, onClick parses the fields with defaults and addOrUpdateDietSetting
 * and addOrUpdateStepSetting prepare the setting objects, noting whether each is new. The step
 * target goes to the device, then the sports request is sent. Its callback sends the diet request,
 * whose callback inserts or updates both settings, stores the step length on the user and closes
 * the screen. Step length is kept in centimetres and shown in inches unless the "unit" preference
 * is set.
 */
package com.braremex.touchfitapp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.DietSetting;
import com.braremex.bean.RspStringEntity;
import com.braremex.bean.SportSetting;
import com.braremex.bean.User;
import com.braremex.biz.session.BizSettingSession;
import com.braremex.biz.session.BizUserSession;
import com.braremex.bizcallback.setting.BizDietSettingCallBack;
import com.braremex.bizcallback.setting.BizSportsSettingCallBack;
import com.braremex.context.ObandAppLog;
import com.braremex.device.ObandO2DeviceConnect;
import com.braremex.utils.BasePhone;
import com.braremex.utils.BaseToast;
import com.braremex.utils.ObandTools;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class TargetSettingsActivity extends BaseActivity implements
		IBaseView.InitUI, View.OnClickListener,SeekBar.OnSeekBarChangeListener,BizSportsSettingCallBack,BizDietSettingCallBack,View.OnFocusChangeListener{
    
	public static final String TAG = "TargetSettingsActivity";
	private Button targetResetBtn;
    
	// 总步数
	private EditText mEtSportsTarget;
	// 步长
	private EditText mEtStepDistance;
	// 卡路里
	private EditText mEtCalories;

	/**
	 * Target steps, taken from the stored setting in initData and from the field on OK.
	 */
	private int stepCount;
	/**
	 * Step length in centimetres; the field shows inches when the "unit" preference is empty.
	 */
	private float stepDistance;
	

	// 卡路里目标值
	private int dietCount;

	private SportSetting sportSetting;
	private DietSetting dietSetting;
	private BizSettingSession settingSession;
	
	//控制，是否更新目标  
	//0， 就新增
	 private int updateSportSettingType=0;
     /**
      * Same rule as updateSportSettingType, for the calorie record: 0 inserts, 1 updates. Both
      * flags are read in callDietSettingCallBack.
      */
     private int updateDietSettingType=0;
     
	 private BizUserSession userSession;
	 private User user;
	 
	 
	 
     private LinearLayout mLinSports; 
     private LinearLayout mLinStep;
     private LinearLayout mLinCal;
     private ScrollView mLinParent;
     private TextView mTvStep;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDbManager();
        showLeft(View.VISIBLE);
		setTitleText(R.string.sportdiettxt);
		showContentView(R.layout.targetsettings_layout,this);
	
	}

	@Override
	public void initUi() {
		
		targetResetBtn = (Button) findViewById(R.id.targetset_okbtn);
		
		targetResetBtn.setOnClickListener(this);
		
		this.mEtSportsTarget = (EditText) findViewById(R.id.targetset_et_total);
		this.mEtStepDistance = (EditText) findViewById(R.id.targetset_et_step);
		this.mEtCalories = (EditText) findViewById(R.id.targetset_et_calories);
		// Only the step length field gets the decimal filter; steps and calories are parsed as
		// integers.
		mEtStepDistance.addTextChangedListener(new MyTextWatcher(mEtStepDistance,2));
		this.mTvStep = (TextView) findViewById(R.id.target_tv_step);
		
		this.mLinSports = (LinearLayout) findViewById(R.id.targetset_ll_total);
		this.mLinStep = (LinearLayout) findViewById(R.id.targetset_ll_step);
		this.mLinCal = (LinearLayout) findViewById(R.id.targetset_ll_calories);
		
		
		mEtSportsTarget.setOnFocusChangeListener(this);
		mEtStepDistance.setOnFocusChangeListener(this);
		mEtCalories.setOnFocusChangeListener(this);
		mLinParent = (ScrollView) findViewById(R.id.lin_targetsetting);
		
	
		// initData needs the views found above.
		initData();

	}

	
	
	public void initData() {
		SportSetting sportSetting = mDBManager.getSportsSetting(
				new Date(), mUserId);
		if (sportSetting != null) {
			mEtSportsTarget
					.setText(sportSetting.getValue() != null
							&& !"".equals(sportSetting.getValue()) ? sportSetting
							.getValue() : "0");
			// An empty stored value becomes 0; the field is then set to the parsed number and the
			// cursor moved to its end.
			stepCount=TextUtils.isEmpty(sportSetting.getValue())?0:Integer.parseInt(sportSetting.getValue());
			mEtSportsTarget.setText(new StringBuilder().append(stepCount).toString());
			//设置游标在最后位置
			mEtSportsTarget.setSelection(mEtSportsTarget.getText().toString().length());
		}
		
		User user = mDBManager.getUserById(mUserId);
		ObandAppLog.v(TAG, "initdata-------===user="+user);
		if (user != null) {
              ObandAppLog.v(TAG,"user.getstepdistan======="+user.getStepDistance());
			  // The user record keeps the length as a centimetre string; empty means 0.
			  stepDistance=TextUtils.isEmpty(user.getStepDistance())?0.00f:Float.parseFloat(user.getStepDistance());
			  if(BasePhone.isEnglish()){//英文手机
					 mEtStepDistance.setText(String.format("%.2f",ObandTools.centemetersToInch(stepDistance)));
					 mTvStep.setText(getResources().getString(R.string.stepdistanctxt)+"("+
								 getResources().getString(R.string.inch)+")");
			  }else{
				  mTvStep.setText(R.string.step_cm);
				  mEtStepDistance.setText(String.format("%.2f",stepDistance));
			  }
			 
			  // This block sets both views again, so what is finally shown follows the "unit"
			  // preference: set means centimetres, empty means inches. Locale.US keeps a dot as
			  // the decimal separator, which Float.parseFloat in onClick can read; 65 cm shows as
			  // "65.00".
			  if(!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(this,"unit"))){
				  mTvStep.setText(R.string.step_cm);
				  mEtStepDistance.setText(String.format(Locale.US,"%.2f",stepDistance));
			  }else{
				  mEtStepDistance.setText(String.format(Locale.US,"%.2f",ObandTools.centemetersToInch(stepDistance)));
				  mTvStep.setText(getResources().getString(R.string.stepdistanctxt)+"("+
							 getResources().getString(R.string.inch)+")");
			  }
			 
			  ObandAppLog.v(TAG,"stepdistance========"+stepDistance);
			  
		}

		DietSetting dietSetting = mDBManager.getDietSetting(new Date(),
				mUserId);
		if (dietSetting != null) {
			// An empty value becomes 0; non-numeric text makes parseInt throw.
			dietCount=!TextUtils.isEmpty(dietSetting.getValue())?Integer.parseInt(dietSetting.getValue()):0;
			mEtCalories.setText(new StringBuilder().append(dietCount).toString());
		}
	}
	
	/**
	 * describe:update user step distance in local db
	 * 
	 */
	
	public void updateStepDistanceSetting(){
		   // Reloads the user and saves stepDistance on it; called only after both server requests
		   // succeed.
		   user=mDBManager.getUserById (mUserId);
		   if(user!=null){
			   ObandAppLog.v(TAG,"user  is  not  null====update userstepdistance");
			   // Stored in whole centimetres, as sent to the server; for 65.8f that is "65".
			   user.setStepDistance(new StringBuilder().append((int)stepDistance).toString());
			   mDBManager.updateUserByID (user);
		   }
	}

	
	/**
	 * 更新步数信息
	 */
	public void addOrUpdateStepSetting() {
		// Only prepares sportSetting in memory; nothing is written to the database here. A record
		// set up today keeps its id and gets the new value (type 1). With no record, or one from
		// an earlier day, a new record with a random id and fresh timestamps is built (type 0),
		// leaving the older one as it is.
		sportSetting = mDBManager.getSportsSetting (new Date(), mUserId);
		if (sportSetting == null) { // not have record one
			sportSetting = new SportSetting ();
			sportSetting.setId (UUID.randomUUID ().toString ());
			sportSetting.setSetupTime (new Date ());
			sportSetting.setCreateTime (new Date ());
			sportSetting.setLastUpdateTime (new Date ());
			sportSetting.setType ("target");
			sportSetting.setUserId (mUserId);
			sportSetting.setValue (new StringBuilder ().append (stepCount)
					.toString ());
			updateSportSettingType = 0;
		} else {
			// if today, update the value
			// if other day, create a new record
			String currentTime = StringUtils
					.dateToString (new Date (), "yyyy-MM-dd");
			String setting = StringUtils.dateToString (
					sportSetting.getSetupTime (), "yyyy-MM-dd");
			// Comparing yyyy-MM-dd strings tests for the same calendar day and ignores the time,
			// so a record set up at 23:50 and a save at 08:00 the next day count as different
			// days.
			if (currentTime.equals (setting)) {
				sportSetting.setValue (new StringBuilder ().append (stepCount)
						.toString ());
				updateSportSettingType = 1;
			} else {
				sportSetting = new SportSetting ();
				sportSetting.setId (UUID.randomUUID ().toString ());
				sportSetting.setSetupTime (new Date ());
				sportSetting.setCreateTime (new Date ());
				sportSetting.setLastUpdateTime (new Date ());
				sportSetting.setType ("target");
				sportSetting.setUserId (mUserId);
				sportSetting.setValue (new StringBuilder ().append (stepCount)
						.toString ());
				updateSportSettingType = 0;
			}
		}
	}

	/**
	 * 更新卡路里目标值
	 */
	public void addOrUpdateDietSetting() {
		// Same day rule as addOrUpdateStepSetting, applied to the calorie record with type
		// "calories".
		dietSetting = mDBManager.getDietSetting(new Date(),
					mUserId);
			
		if (dietSetting == null) { // not have record one
				dietSetting = new DietSetting();
				dietSetting.setCreateTime(new Date());
				dietSetting.setId(UUID.randomUUID().toString());
				dietSetting.setLastUpdateTime(new Date());
				dietSetting.setSetupTime(new Date());
				dietSetting.setType("calories");
				dietSetting.setUserId(mUserId);
				dietSetting.setValue(new StringBuilder().append(dietCount)
						.toString());
				updateDietSettingType = 0;
			} else {
				// if today, update the value
				// if other day, create a new record
				String currentTime = StringUtils.dateToString(
						new Date(), "yyyy-MM-dd");
				String setting = StringUtils.dateToString(
						dietSetting.getSetupTime(), "yyyy-MM-dd");
				if (currentTime.equals(setting)) {
					dietSetting.setValue(new StringBuilder()
							.append(dietCount).toString());
					updateDietSettingType = 1;
				} else {
					
					dietSetting = new DietSetting();
					dietSetting.setCreateTime(new Date());
					dietSetting.setId(UUID.randomUUID().toString());
					dietSetting.setLastUpdateTime(new Date());
					dietSetting.setSetupTime(new Date());
					dietSetting.setType("calories");
					dietSetting.setUserId(mUserId);
					dietSetting.setValue(new StringBuilder()
							.append(dietCount).toString());
					updateDietSettingType = 0;
				}
			}
	}
    




   /**
    * describe:update target to localdb
    */
public void updateTargetToLocaldb(){

	// Both calls must run before sportsSetting and dietSetting, which send the objects built here,
	// and before callDietSettingCallBack reads the type flags.
	addOrUpdateDietSetting();
	addOrUpdateStepSetting();
}
   
   /**
    * The step length goes to the server as whole centimetres, e.g. 65.8 becomes "65", matching
    * what updateStepDistanceSetting stores. Dates are sent as yyyy-MM-dd strings, and the reply
    * arrives in callSportsSettingCallBack.
    */
   public void sportsSetting(){
	   showLoadingDialog();
	   if(settingSession==null){
		   settingSession=new BizSettingSession(mContext);
	   }
	   if(sportSetting!=null){
		   settingSession.sportsSetting(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), 
				   sportSetting.getId(), 
				   sportSetting.getValue(), 
				   StringUtils.dateToString(sportSetting.getSetupTime(), "yyyy-MM-dd"),
				   new StringBuilder().append((int)stepDistance).toString(),
				   sportSetting.getType(),
				   StringUtils.dateToString(sportSetting.getCreateTime(), "yyyy-MM-dd"),
				   StringUtils.dateToString(sportSetting.getLastUpdateTime(), "yyyy-MM-dd"),this);
	   }
   }


   /**
    * Called only after the sports request passes responseFiter; the reply arrives in
    * callDietSettingCallBack.
    */
   public void dietSetting(){
	   showLoadingDialog();
	   if(settingSession==null){
		   settingSession=new BizSettingSession(mContext);
	   }
	   if(dietSetting!=null){
		   settingSession.dietSetting(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"), 
				   dietSetting.getId() , 
				   dietSetting.getValue(), 
				   dietSetting.getType(), 
				   StringUtils.dateToString(dietSetting.getSetupTime(), "yyyy-MM-dd"), 
				   StringUtils.dateToString(dietSetting.getCreateTime(), "yyyy-MM-dd"), 
				   StringUtils.dateToString(dietSetting.getLastUpdateTime(), "yyyy-MM-dd"), this);
	   }
   }
   
   

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each target field swaps to the checked background while it has focus and back to normal
		// when it loses it.
		switch(v.getId()){
		case R.id.targetset_et_total:
			if(hasFocus){
				mEtSportsTarget.setBackgroundResource(R.drawable.editlaybg_checked);
			}else{
				mEtSportsTarget.setBackgroundResource(R.drawable.editlaybg_normal);
			}
			break;
		case R.id.targetset_et_step:
			if(hasFocus){
				mEtStepDistance.setBackgroundResource(R.drawable.editlaybg_checked);
			}else{
				mEtStepDistance.setBackgroundResource(R.drawable.editlaybg_normal);
			}
			break;
		case R.id.targetset_et_calories:
			if(hasFocus){
				mEtCalories.setBackgroundResource(R.drawable.editlaybg_checked);
			}else{
				mEtCalories.setBackgroundResource(R.drawable.editlaybg_normal);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
   
       case R.id.targetset_okbtn:
    	   // Empty fields fall back to 10000 steps and 1800 calories; non-numeric text makes the
    	   // parse throw.
    	   stepCount=TextUtils.isEmpty(mEtSportsTarget.getText().toString())?10000:Integer.parseInt(mEtSportsTarget.getText().toString().trim());
    	   
    	   // With the "unit" preference set, the input is taken as centimetres, and an empty field
    	   // gives 0.4. Otherwise the input is inches converted to centimetres, and an empty field
    	   // means 0.4 inch converted.
    	   if(!TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey (TargetSettingsActivity.this, "unit"))){  
    		   stepDistance=TextUtils.isEmpty(mEtStepDistance.getText().toString())?0.4f:Float.parseFloat(mEtStepDistance.getText().toString().trim());
    	   }else{
	       stepDistance=TextUtils.isEmpty(mEtStepDistance.getText().toString())?ObandTools.InchTocentemeters(0.4f)  :  
	    		                                     ObandTools.InchTocentemeters(Float.parseFloat(mEtStepDistance.getText().toString().trim()));
    	   }
      
    	   dietCount=TextUtils.isEmpty(mEtCalories.getText().toString())?1800:Integer.parseInt(mEtCalories.getText().toString().trim());
    	   //update to localdb
    	   this.updateTargetToLocaldb();
    	   //sync all to server 
		  this.sportsSetting();
		   // The device gets the step target right away, without waiting for the server replies.
		   ObandO2DeviceConnect.getinstance(mContext).writeStepTarget(stepCount);
   		break;
       default:
    	   break;
		}
		
	}
	

 

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		seekBar.getId();

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	
	@Override
	public void callSportsSettingCallBack(RspStringEntity rspStringEntity) {

		dismissLoadingDialog();
		// Only when responseFiter returns false does the chain go on to the diet request;
		// otherwise it stops and nothing is stored locally.
		if(!responseFiter(rspStringEntity)){

			this.dietSetting();
		}
	}

	@Override
	public void callDietSettingCallBack(RspStringEntity rspStringEntity) {

		dismissLoadingDialog();
		if(!responseFiter(rspStringEntity)){

			//update  localdb
			
			 if(updateSportSettingType==0){
		    	   mDBManager.addSportsSetting(sportSetting);
		       }else {
		    	   mDBManager.updateSportsSetting(sportSetting);
		       }
			 
			 if(updateDietSettingType==0){
		    	   mDBManager.addDietSetting(dietSetting);
		       }else {
		    	   mDBManager.updateDietSetting(dietSetting);
		       }
			 
            updateStepDistanceSetting();
			BaseToast.showBottomLongToast(R.string.targetresetsuccesstxt);
			finish();
		}
	}

 
	 /**
	  * On a touch-down, hides the soft keyboard when isShouldHideInput accepts the focused view,
	  * then dispatches as usual. Other actions go to the window first and fall back to
	  * onTouchEvent.
	  */
	 @Override
	 public boolean dispatchTouchEvent(MotionEvent evt){
		 //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
	        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
	            View v = getCurrentFocus();

	            if (isShouldHideInput(v, evt)) {

	                //收起键盘
	                hideSoftInput();
	            }
	            return super.dispatchTouchEvent(evt);
	        }
	        // 必不可少，否则所有的组件都不会有TouchEvent了  
	        if (getWindow().superDispatchTouchEvent(evt)) {
	            return true;
	        }

	        return onTouchEvent(evt);
		 
		 
	 }
	
	/**
	 *取消本页面发起的所有Volley请求
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ObandApplication.getmRequestQueue().cancelAll(this);
	}
	

	/**
	 * Keeps the step length input in the form: digits, an optional dot, and at most two decimals.
	 */
	class MyTextWatcher implements TextWatcher{

		private int position;
		private EditText et;
		
		public MyTextWatcher(EditText et,int position) {
			super();
			this.et=et;
			this.position=position;
		}

		@Override
		public void afterTextChanged(Editable s) {
          // Each delete on s triggers afterTextChanged again, so one fix is made per call and the
          // re-entry checks the rest. For example, "007" becomes "07", then "7".
          String str=s.toString().trim();
          // 去掉开头的小数点和多余的0，最多保留两位小数
          if(str.startsWith(".")){
        	  s.delete(0,1);
        	  return;
          }
        	  
          // A leading zero is kept only before a dot, so "0.5" stays while "05" becomes "5".
          if(str.startsWith("0")&&str.length()>1){
        	  if(!str.contains("0.")){
        		  s.delete(0,1);
        		  return;
        	  }
     			    
          }
          if(str.contains(".")){
        	  // Removes the third decimal digit, and re-entry repeats this until two remain, so
        	  // pasting "1.23456" goes through "1.2356" and "1.236" to "1.23".
        	  if((str.indexOf(".")>0)&&(str.length()-str.indexOf(".")-1>2)){
        		  s.delete(str.indexOf(".")+3, str.indexOf(".")+4);
        	  }
          }
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
			
		}
		
	}
}
