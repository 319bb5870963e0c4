/*
 * Signs a user in with an account and password, or with a QQ or WeChat identity turned into an
 * account, then on the usual path copies that user's server data into the local database before
 * opening MainActivity. Every login attempt ends in callBizLoginCallBack. Unless the intent asked
 * for a plain re-login, that callback starts a chain in which each server callback fires the next
 * request: sports, sleep and diet settings, then sports, sleep and diet day data. The chain shares
 * loginUser, the "currentaccount" preference and the session objects built on first use, and any
 * failed response stops it. A Facebook UiLifecycleHelper is tied into the activity's lifecycle
 * methods.
 */
package com.braremex.touchfitapp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.BaseResponse;
import com.braremex.bean.DietItem;
import com.braremex.bean.DietSetting;
import com.braremex.bean.ReqLoginUserEntity;
import com.braremex.bean.RspDietDetailSplitEntity;
import com.braremex.bean.RspDietSettingsEntity;
import com.braremex.bean.RspLoginUserEntity;
import com.braremex.bean.RspSleepDetailSplitEntity;
import com.braremex.bean.RspSleepSettingsEntity;
import com.braremex.bean.RspSportSettingsEntity;
import com.braremex.bean.RspSportsDetailSplitEntity;
import com.braremex.bean.RspStringEntity;
import com.braremex.bean.SleepItem;
import com.braremex.bean.SleepSetting;
import com.braremex.bean.SportItem;
import com.braremex.bean.SportSetting;
import com.braremex.bean.User;
import com.braremex.biz.session.BizDietDataSession;
import com.braremex.biz.session.BizSettingSession;
import com.braremex.biz.session.BizSleepDataSession;
import com.braremex.biz.session.BizSportsDataSession;
import com.braremex.biz.session.BizUserSession;
import com.braremex.bizcallback.mbm.BizGetDietInfoSplitCallBack;
import com.braremex.bizcallback.mbm.BizGetSleepInfoSplitCallBack;
import com.braremex.bizcallback.mbm.BizGetSportsInfoSplitCallBack;
import com.braremex.bizcallback.setting.BizGetAllDietSettingCallBack;
import com.braremex.bizcallback.setting.BizGetAllSleepSettingCallBack;
import com.braremex.bizcallback.setting.BizGetAllSportsSettingCallBack;
import com.braremex.bizcallback.user.BizLoginCallBack;
import com.braremex.bizcallback.user.BizUpdateUserInfoCallBack;
import com.braremex.cacheutils.CacheFileUtil;
import com.braremex.context.AppContext;
import com.braremex.context.ObandAppLog;
import com.braremex.event.UpdateUiEvent;
import com.braremex.network.NetAccessException;
import com.braremex.utils.BaseToast;
import com.braremex.utils.ImageUtils;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the callback object to every business request it starts, so each reply comes
 * back to one of the callBiz methods below.
 */
public class LoginActivity extends BaseActivity implements IBaseView.InitUI, View.OnClickListener, BizLoginCallBack, BizGetAllSportsSettingCallBack,
		BizGetAllSleepSettingCallBack,BizGetAllDietSettingCallBack,
		BizGetSportsInfoSplitCallBack,BizGetSleepInfoSplitCallBack,BizGetDietInfoSplitCallBack,
		BizUpdateUserInfoCallBack{
	public static final String TAG = "LoginActivity";
	
	private EditText loginAccountEdit ;
	private EditText loginPwdEdit ;
	private TextView loginOkBtn ;
	private TextView loginFindPwdTxt ;
	private TextView loginErrorTxt ;
	
	private String loginAccountEditString ;
	private String loginPwdEditString ;
	private User loginUser ;
	
	/**
	 * Launch mode from the "from" extra: 1 saves the user and finishes back to the caller; any
	 * other value, including the default 0, runs the full data sync and opens MainActivity.
	 */
	private int from = 0 ;
	
	/**
	 * Each of these sessions is built the first time its request method runs and is reused after
	 * that.
	 */
	private BizSettingSession settingSession ;
	private BizSportsDataSession sportsDataSession ;
	private BizSleepDataSession sleepDataSession ;
	private BizDietDataSession dietDataSession ;
	
	//qq、wx 登陆
	private Tencent mTencent;
	protected String mOpenId;//QQ登陆获取的OPENID
	private UserInfo mInfo = null;
	private int request_step = 0;//执行到获取用户信息这一步
	protected String account;
	protected String registerPwd;
	private IWXAPI        wxApi;
	private boolean isWXLogin;
	
	private UiLifecycleHelper uiHelper;
	private GraphUser user;
	/**
	 * Filled from the QQ user info or from the WeChat event; it stays null for password login, so
	 * downloadAndUpdate skips the avatar upload.
	 */
	protected String headImgUrl;//头像的URL
	
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
    /**
     * onSessionStateChange shows its cancel dialog only while this is not NONE.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDbManager();
        initIntentParam();
        
        showLeft(View.GONE);
        setTitleText(R.string.logintxt);
        setTitleVisiable(View.GONE);
        
        // The helper takes callback, which routes Facebook session changes to
        // onSessionStateChange, and receives the lifecycle calls forwarded below (save state,
        // activity result, resume, pause, destroy).
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            // the pending action is never saved, so the key may be missing
            if (name != null) {
                // valueOf throws IllegalArgumentException if the stored name is not one of the
                // three constants.
                pendingAction = PendingAction.valueOf(name);
            }
        }
        
        showContentView(R.layout.login_layout, this);
        // Matched by unregister in onDestroy; while registered, onEvent receives UpdateUiEvent
        // posts such as the WeChat login result.
        EventBus.getDefault().register(this);
        
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Built during field initialisation, so it already exists when onCreate hands it to
     * UiLifecycleHelper.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // With a null exception, as onResume passes, this first branch never runs; the dialog
        // appears only when an action is pending and Facebook reported a cancel or an
        // authorization failure, and the pending action is then cleared.
        if (pendingAction != PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                exception instanceof FacebookAuthorizationException)) {
            new AlertDialog.Builder(LoginActivity.this)
                .setTitle(R.string.cancelled)
                .setMessage(R.string.permission_not_granted)
                .setPositiveButton(R.string.ok, null)
                .show();
        pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
        }
    }
    
    /**
     * Handed to uiHelper in onActivityResult; it only logs the outcome of a Facebook dialog.
     */
    private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            Log.d("jason_log", String.format("Error: %s", error.toString()));
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            Log.d("jason_log", "Success!");
        }
    };
	
	public void initIntentParam() {
		// A missing extra yields 0, the full-sync mode.
		from = getIntent().getIntExtra("from", 0);
	}

	@Override
	public void initUi() {
		loginAccountEdit = (EditText) findViewById(R.id.loginaccountedit);
		loginPwdEdit = (EditText) findViewById(R.id.loginpwdedit);
		loginOkBtn = (TextView) findViewById(R.id.loginokbtn);
		loginFindPwdTxt = (TextView) findViewById(R.id.loginfindbackpwdtxt);
		loginErrorTxt = (TextView) findViewById(R.id.login_errortxt);
		
		loginOkBtn.setOnClickListener(this);
		loginFindPwdTxt.setOnClickListener(this);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Lets the Facebook helper complete its pending flows from the returned result, reporting
	    // dialog results through dialogCallback.
	    uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}
	
	public void showError(int resId){
		BaseToast.showBottomLongToast(resId);
	}
	public void showError(String str){
		BaseToast.showBottomLongToast(str);
	}
	
	/**
	 * Trims both inputs and stores them in the fields that login and the login callback use later;
	 * input made only of spaces is rejected like empty input. The account is checked first, and
	 * each case shows its own toast.
	 */
	public boolean verifyInput(){
		loginAccountEditString = loginAccountEdit.getText().toString().trim();
		loginPwdEditString = loginPwdEdit.getText().toString().trim();
		if(TextUtils.isEmpty(loginAccountEditString)){
			showError(R.string.mustinputphoneoremailtxt);
			return false ;
		}
		if(TextUtils.isEmpty(loginPwdEditString)){
			showError(R.string.inputpwdtxt);
			return false ;
		}
		return true ;
	}
	
	/**
	 * Logs out any earlier QQ session, then runs a two-step flow through one listener: the login
	 * reply gives the openid, and the same listener then receives the user info, told apart by
	 * request_step.
	 */
	private void doLoginByQQ(){
		// 用于登陆或授权，私有方法private
		mTencent.logout(mContext);
		IUiListener listener = new BaseUiListener(){
			
			@Override
			protected void doComplete(JSONObject values) {
				// Step 0 is the login reply; setting request_step to 1 before getUserInfo sends
				// the next onComplete on this listener to case 1.
				switch(request_step){
				case 0:
					try {
						mOpenId = values.getString("openid");
						// A reply without access_token throws here, so the flow stops before
						// asking for user info.
						values.getString("access_token");
						mInfo = new UserInfo(LoginActivity.this, mTencent.getQQToken());
						request_step = 1;
						mInfo.getUserInfo(this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					ObandAppLog.i("jason_log", ""+values);
					try {
						account = mOpenId +"@"+AppContext.thirdRegisterType.QQ.getType() + ".com";
						registerPwd = "123456";
						headImgUrl = values.getString("figureurl");
						
						final String nickName = values.getString("nickname");
						String resStr = values.getString("gender");
						boolean isMale = false;
						// Gender "男" maps to 1; any other value maps to 0.
						if(resStr.equals("男")) {
							isMale = true;
						}
						final String type = AppContext.thirdRegisterType.QQ.getType();
						final int gender = isMale ? 1 : 0;
						// ==========================注册==========================
						new Thread(new Runnable() {
							public void run() {
								String rsp = "";
								try {
									// 注册的头像url为空
									rsp = new BizUserSession(LoginActivity.this).thirdPartRegister(account, registerPwd, gender, nickName, type, "");
									Message msg = handler.obtainMessage();
									msg.what = 1;
									msg.obj = rsp;
									handler.sendMessage(msg);
								} catch (NetAccessException e) {
									e.printStackTrace();
									Message msg = handler.obtainMessage();
									msg.what = -1;
									msg.obj = rsp;
									handler.sendMessage(msg);
								}
							};
						}).start();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				
			}
		};
		// Reset before login so that a repeated QQ login starts at step 0 even if an earlier run
		// left it at 1.
		request_step = 0;
		mTencent.login(this, "get_user_info,get_simple_userinfo", listener);
		
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may call login and show toasts.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					String content = (String) msg.obj;
					Gson gson = new Gson();
					BaseResponse rsp = gson.fromJson(content, BaseResponse.class);

					// Copies the QQ account and password into the input fields so that
					// callBizLoginCallBack stores this account as "currentaccount".
					loginAccountEditString = account;
					loginPwdEditString = registerPwd;
					
					// Codes "ok" and "F0009" both lead to the same login; an empty or any other
					// code shows the error toast.
					if(!TextUtils.isEmpty(rsp.getCode()) && rsp.getCode().equals("ok")) {
						login(account, registerPwd);
						
					} else if (!TextUtils.isEmpty(rsp.getCode()) && rsp.getCode().equals("F0009")) {
						// 直接登陆
						login(account, registerPwd);
					} else {
						BaseToast.showBottomToast(R.string.error);
					}
					
				}
				break;
			// Handled the same way as case 1.
			case 2 :
				if (msg.obj != null) {
					String content = (String) msg.obj;
					Gson gson = new Gson();
					BaseResponse rsp = gson.fromJson(content, BaseResponse.class);

					loginAccountEditString = account;
					loginPwdEditString = registerPwd;
					
					if(!TextUtils.isEmpty(rsp.getCode()) && rsp.getCode().equals("ok")) {
						login(account, registerPwd);
						
					} else if (!TextUtils.isEmpty(rsp.getCode()) && rsp.getCode().equals("F0009")) {
						// 直接登陆
						login(account, registerPwd);
					} else {
						BaseToast.showBottomToast(R.string.error);
					}
					
				}
				break;
			case -1 :
				BaseToast.showBottomToast(R.string.error);
				break;
			default :
				break ;
			}
		}
	};
	
	/**
	 * onComplete casts the QQ response to JSONObject and hands it to doComplete, which the
	 * anonymous subclass overrides; errors and cancels are ignored.
	 */
	private class BaseUiListener implements IUiListener {
		private LinearLayout  pbLoading ;
		
		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject)response);
		}
		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	}
	
	/**
	 * Shows the loading dialog and sends the login request with type "mobile"; the reply arrives
	 * in callBizLoginCallBack, which dismisses the dialog first.
	 */
	public void login(String name, String pwd) {
		showLoadingDialog();
		ReqLoginUserEntity r = new ReqLoginUserEntity(name, pwd, "mobile");
		BizUserSession session = new BizUserSession(mContext);
		session.login(r, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginokbtn:
			if(verifyInput())
				login(loginAccountEditString, loginPwdEditString);
			break;
		case R.id.loginfindbackpwdtxt:
			Intent toFindBack = new Intent(this, FindPwdBackActivity.class);
			startActivity(toFindBack);
			break ;
		default:
			break;
		}
	}

	//登陆 数据回调
	@Override
	public void callBizLoginCallBack(RspLoginUserEntity r) {
		dismissLoadingDialog();
		ObandAppLog.w("jason_log", "login callback");
		// When responseFiter returns true, the attempt ends here and the dialog is already closed.
		if (responseFiter(r)) {
			return;
		}
		loginUser = r.getResult();
		
		// Mode 1 stores the account, token and user locally and finishes without syncing. Other
		// modes store the account and token first, because every later request in the sync chain
		// reads "currentaccount" from preferences.
		if(from == 1){
			SharedPreferenceUtils.putValueAndKey(mContext, "currentaccount", loginAccountEditString);
			SharedPreferenceUtils.putValueAndKey(mContext, "token", loginUser.getToken());
			if(loginUser != null){
				//保存登录用户信息
				
				mDBManager.saveUser(loginUser);
				BaseToast.showBottomLongToast(R.string.loginsuccesstxt);
				
				SharedPreferenceUtils.putValueAndKey(mContext, "currentuserid", loginUser.getId());
				SharedPreferenceUtils.putValueAndKey(this, "firstopen", "1");
				
				// An empty step distance gets the default from setDefaultStepDistanceSettings,
				// which writes "50" into the stored copy of the user.
				if(TextUtils.isEmpty(loginUser.getStepDistance())){
					setDefaultStepDistanceSettings();
				}
			}
			
			finish();
		}else{
			SharedPreferenceUtils.putValueAndKey(mContext, "currentaccount", loginAccountEditString);
			SharedPreferenceUtils.putValueAndKey(mContext, "token", loginUser.getToken());
			getAllSportsSetting();
		}
	}
	//从服务器获取计步设置项
	public void getAllSportsSetting() {
		// The dialog opened here serves the whole chain; each failing callback along the chain
		// dismisses it.
		showLoadingDialog(getResources().getString(R.string.asyremotedatatxt));
		if (settingSession == null) {
			settingSession = new BizSettingSession(mContext);
		}
		settingSession.getAllSportsSetting(SharedPreferenceUtils.getValueByKey(
				mContext, "currentaccount"), this);
	}
	//从服务器获取睡眠设置项
	public void getAllSleepSetting() {
		if (settingSession == null) {
			settingSession = new BizSettingSession(mContext);
		}
		settingSession.getAllSleepSetting(SharedPreferenceUtils.getValueByKey(
				mContext, "currentaccount"), this);
	}
	//从服务器获取饮食设置项
	public void getAllDietSetting() {
		if (settingSession == null) {
			settingSession = new BizSettingSession(mContext);
		}
		settingSession.getAllDietSetting(SharedPreferenceUtils.getValueByKey(
				mContext, "currentaccount"), this);
	}
	//获取计步数据信息
	public void getSportsInfoSplit() {
		if (sportsDataSession == null) {
			sportsDataSession = new BizSportsDataSession(mContext);
		}
		// Asks for sports data from six days before today up to now;
		// callBizGetSportsInfoSplitCallBack maps result index 0 to that first day.
		sportsDataSession.getSportsInfoSplit(SharedPreferenceUtils
				.getValueByKey(mContext, "currentaccount"), StringUtils
				.getSpecifiedDayBeforeValue(StringUtils.dateFormater2
						.format(new Date()), 6), new Date(), this);
	}
	//获取饮食数据信息
	public void getDietInfoSplit() {
		if (dietDataSession == null) {
			dietDataSession = new BizDietDataSession(mContext);
		}
		dietDataSession.getDietInfoSplit(SharedPreferenceUtils
				.getValueByKey(mContext, "currentaccount"), StringUtils
				.getSpecifiedDayBeforeValue(StringUtils.dateFormater2
						.format(new Date()), 6), new Date(), this);
	}
	
	//设置默认的步幅设置
	public void setDefaultStepDistanceSettings(){
		// Reads the stored user by id rather than changing loginUser, so the change lands in the
		// database; if no user with that id is stored, nothing happens.
		User user = mDBManager.getUserById(loginUser.getId());
		if(user != null){
			user.setStepDistance("50");
			mDBManager.updateUserByID(user);
		}
	}
	//获取睡眠数据信息
	public void getSleepInfoSplit() {
		if (sleepDataSession == null) {
			sleepDataSession = new BizSleepDataSession(mContext);
		}
		// The sleep window starts seven days back, one day earlier than the sports and diet
		// windows.
		sleepDataSession.getSleepInfoSplit(SharedPreferenceUtils
				.getValueByKey(mContext, "currentaccount"), StringUtils
				.getSpecifiedDayBeforeValue(StringUtils.dateFormater2
						.format(new Date()), 7), new Date(), this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void callBizGetAllSportsSettingCallBack(RspSportSettingsEntity r) {
		ObandAppLog.w("jason_log", "get all sports settting callback");
		if (responseFiter(r)) {
			dismissLoadingDialog();
			return;
		}
		// A non-empty server list replaces all of this user's local sports settings. A null or
		// empty list adds one default "target" of 10000 and deletes nothing. The chain then goes
		// on to sleep settings.
		if (r.getResult() != null && r.getResult().size() > 0) {
			//clear local sports setting info data
			mDBManager.delSportsSettingByUserId(loginUser.getId());
			//insert new sports setting info to local
			for (int i = 0; i < r.getResult().size(); i++) {
				// insert item
				mDBManager.addSportsSetting((SportSetting) r.getResult().get(i));
			}
		}else{
			//add default target value of the sport
			SportSetting sportSetting = new SportSetting();
			sportSetting.setId(UUID.randomUUID().toString());
			sportSetting.setSetupTime(new Date());
			sportSetting.setCreateTime(new Date());
			sportSetting.setValue("10000");
			sportSetting.setType("target");
			sportSetting.setUserId(loginUser.getId());
			mDBManager.addSportsSetting(sportSetting);
		}
		getAllSleepSetting();
	}
	
	// 饮食
		@Override
		public void callBizGetAllDietSettingCallBack(RspDietSettingsEntity r) {
			ObandAppLog.w("jason_log", "get all diet setting callback");
			if (responseFiter(r)) {
				dismissLoadingDialog();
				return;
			}
			// Same replace-or-default rule as for sports. The default target is 1980 when the
			// user's sex is "1" and 1800 for any other value. The next step fetches sports data.
			if (r.getResult() != null && r.getResult().size() > 0) {
				//clear local diet setting info data
				mDBManager.delDietSettingByUserId(loginUser.getId());
				//insert new diet setting info to local
				for (int i = 0; i < r.getResult().size(); i++) {
					// insert item
					mDBManager.addDietSetting((DietSetting) r.getResult().get(i));
				}
			}else{
				DietSetting dietSetting = new DietSetting();
				dietSetting.setCreateTime(new Date());
				dietSetting.setId(UUID.randomUUID().toString());
				dietSetting.setSetupTime(new Date());
				dietSetting.setType("target");
				dietSetting.setUserId(loginUser.getId());
				
				if(loginUser!=null){
					if("1".equals(loginUser.getSex())){
						dietSetting.setValue("1980");
					}else{
						dietSetting.setValue("1800");
					}
				}else{
					dietSetting.setValue("1980");
				}
				
				mDBManager.addDietSetting(dietSetting);
			}
			getSportsInfoSplit();
		}
	 
	//睡眠
	@Override
	public void callBizGetAllSleepSettingCallBack(RspSleepSettingsEntity r) {
		ObandAppLog.w("jason_log", "get all sleep setting callback");
		if (responseFiter(r)) {
			dismissLoadingDialog();
			return;
		}
		// Same replace-or-default rule. The default target stores start 1290, end 420 and isOpen
		// 0. Diet settings come next, so settings go sports, sleep, diet, and day data follows in
		// the same order.
		if (r.getResult() != null && r.getResult().size() > 0) {
			//clear local sleep setting info data
			mDBManager.delSleepSettingByUserId(loginUser.getId());
			//insert new sleep setting info to local
			for (int i = 0; i < r.getResult().size(); i++) {
				// insert item
				mDBManager.addSleepSetting((SleepSetting) r.getResult().get(i));
			}
		}else{
			SleepSetting sleepSetting = new SleepSetting();
			sleepSetting.setCreateTime(new Date());
			sleepSetting.setEndTime(420);
			sleepSetting.setId(UUID.randomUUID().toString());
			sleepSetting.setSetupTime(new Date());
			sleepSetting.setStartTime(1290);
			sleepSetting.setType("target");
			sleepSetting.setIsOpen(0);
			sleepSetting.setUserId(loginUser.getId());
			
			mDBManager.addSleepSetting(sleepSetting);
		}
		getAllDietSetting();
	}

	/**
	 * EventBus delivers UpdateUiEvent here by method name. Only flag 2, a WeChat login result, is
	 * handled: content1 and content2 are the credentials, content3 the avatar url and content4 the
	 * openid. The work moves to the UI thread because login shows a dialog.
	 */
	public void onEvent(final UpdateUiEvent event) {
		int flag = event.getFlag();
		if(flag == 2) {
			runOnUiThread(new Runnable() {
				public void run() {
					loginAccountEditString = event.getContent1();
					loginPwdEditString = event.getContent2();
					headImgUrl = event.getContent3();
					isWXLogin = true;
					mOpenId = event.getContent4();
					login(event.getContent1(), event.getContent2());
					
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Requests in the shared queue tagged with this activity are cancelled when it is
		// destroyed.
		ObandApplication.getmRequestQueue().cancelAll(this);
		
		uiHelper.onDestroy();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    uiHelper.onResume();
	    
	    // Replays the state of an opened or closed Facebook session with a null exception; with no
	    // exception, only the empty token-updated branch can match.
	    Session session = Session.getActiveSession();
        if (session != null &&
               (session.isOpened() || session.isClosed()) ) {
            onSessionStateChange(session, session.getState(), null);
        }
        // Logs 'install' and 'activate' App Events.
    	AppEventsLogger.activateApp(this);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	    // Logs 'app deactivate' App Event.
	    AppEventsLogger.deactivateApp(this);
	}
	
	@Override
	public void callBizGetSportsInfoSplitCallBack(
			RspSportsDetailSplitEntity r) {
		ObandAppLog.w("jason_log", "get sport callback");
		if (responseFiter(r)) {
			dismissLoadingDialog();
			return;
		}
		Date endDate = null;
		// earlyDate is seven days back, and the first pass moves one day forward, so index 0 is
		// six days back, matching the start of getSportsInfoSplit. With today the 10th, indices 0
		// to 6 map to the 4th to the 10th.
		Date earlyDate = StringUtils.getSpecifiedDayBeforeValue(StringUtils.dateToString(new Date(),"yyyy-MM-dd"), 7); 
		System.out.println(StringUtils.dateToString(earlyDate,"yyyy-MM-dd"));
		List<List<SportItem>> sportItems = r.getResult();
		for (int i = 0; i < sportItems.size(); i++) {
			//get next date
 			if(i==0){
 				endDate = StringUtils.getSpecifiedDayAfter(StringUtils.dateToString(earlyDate,"yyyy-MM-dd"));
 			}else{
 				endDate = StringUtils.getSpecifiedDayAfter(StringUtils.dateToString(endDate,"yyyy-MM-dd"));
 			}
 			//get data of the date in the local db
			List<SportItem> localItems = mDBManager.getStepItemsByDate(endDate, loginUser.getId());
			// A day's server items are written only when the local database has none for that
			// date, so any local data for a day wins over the server's whole list.
			if (localItems == null || localItems.size()==0) {//if local is default value ,add server data
				if(sportItems.get(i) != null && sportItems.get(i).size() >0){
					for (int j = 0; j < sportItems.get(i).size(); j++) {
						mDBManager.addStepItemFromServer(sportItems.get(i)
								.get(j));
					}
				}
			
			}
		}
		getSleepInfoSplit();
		//TODO close loading dialog
	}

	@Override
	public void callBizGetSleepInfoSplitCallBack(RspSleepDetailSplitEntity r) {
		ObandAppLog.w("jason_log", "get sleep callback");
		if (responseFiter(r)) {
			dismissLoadingDialog();
			return;
		}
		Date endDate = null;
		// getSleepInfoSplit asks from seven days back, so the first list is that day's
		Date earlyDate = StringUtils.getSpecifiedDayBeforeValue(StringUtils.dateToString(new Date(),"yyyy-MM-dd"), 8); 
		List<List<SleepItem>> sleepItems = r.getResult();
		for (int i = 0; i < sleepItems.size(); i++) {
			//get next date
 			if(i==0){
 				endDate = StringUtils.getSpecifiedDayAfter(StringUtils.dateToString(earlyDate,"yyyy-MM-dd"));
 			}else{
 				endDate = StringUtils.getSpecifiedDayAfter(StringUtils.dateToString(endDate,"yyyy-MM-dd"));
 			}
			// Queries the whole range 0 to 1440 for the date, so any stored sleep item that day
			// keeps the server items out.
			List<SleepItem> localItems = mDBManager.getSleepItems(endDate, 0, 1440, loginUser.getId());
			if (localItems == null || localItems.size()==0) {//if local is default value ,add server data
				if(sleepItems.get(i) != null && sleepItems.get(i).size() >0){
					for (int j = 0; j < sleepItems.get(i).size(); j++) {
						mDBManager.addSleepItemFromServer(sleepItems.get(i)
								.get(j));
					}
				}
			
			}
		}
		getDietInfoSplit();
		//TODO close loading dialog
	}
	
	// 饮食数据获取成功的回调
	@Override
	public void callBizGetDietInfoSplitCallBack(RspDietDetailSplitEntity r) {
		ObandAppLog.w("jason_log", "get diet callback");
		if (responseFiter(r)) {
			dismissLoadingDialog();
			return;
		}
		Date endDate = null;
		Date earlyDate = StringUtils.getSpecifiedDayBeforeValue(StringUtils.dateToString(new Date(),"yyyy-MM-dd"), 7); 
		List<List<DietItem>> dietItems = r.getResult();
		// Runs exactly seven passes, from six days back through today, and reads dietItems at each
		// index.
		for (int i = 0; i < 7; i++) {
			//get next date
 			if(i==0){
 				endDate = StringUtils.getSpecifiedDayAfter(StringUtils.dateToString(earlyDate,"yyyy-MM-dd"));
 			}else{
 				endDate = StringUtils.getSpecifiedDayAfter(StringUtils.dateToString(endDate,"yyyy-MM-dd"));
 			}
 			//get data of the date in the local db
			List<DietItem> localItems = mDBManager.getDietItemsByDate(endDate, loginUser.getId());
			if (localItems == null || localItems.size()==0) {//if local is default value ,add server data
				if(dietItems.get(i) != null && dietItems.get(i).size() >0){
					for (int j = 0; j < dietItems.get(i).size(); j++) {
						mDBManager.addDietItemFromServer(dietItems.get(i)
								.get(j));
					}
				}
			
			}
		}
		
		// Last step of the chain: saves the user and sets "currentuserid" and "firstopen" before
		// the avatar upload starts. The upload thread's updateUserInfo reads "currentuserid", so
		// the preference must be written first.
		if(loginUser!=null){
			//保存登录用户信息
			
			mDBManager.saveUser(loginUser);
			BaseToast.showBottomLongToast(R.string.loginsuccesstxt);
			
			SharedPreferenceUtils.putValueAndKey(mContext, "currentuserid", loginUser.getId());
			SharedPreferenceUtils.putValueAndKey(this, "firstopen", "1");
			
			if(TextUtils.isEmpty(loginUser.getStepDistance())){
				setDefaultStepDistanceSettings();
			}
		}
		downloadAndUpdate(headImgUrl, mOpenId);
		
		Intent intent = new Intent(this, MainActivity.class);
		// NEW_TASK with CLEAR_TASK removes this activity and everything below it in the task, so
		// Back from MainActivity does not return to login.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		
		//TODO close loading dialog
		finish();
	}
	
	/**
	 * Runs on its own thread; an empty or null url does nothing. Otherwise it downloads the image
	 * to a file named after mOpenId, uploads it as "head" for the logged-in user, and passes the
	 * returned name to updateUserInfo on the same thread. A NetAccessException is only printed.
	 */
	private void downloadAndUpdate(final String url, final String openId) {
		new Thread(new Runnable() {
			public void run() {
				ObandAppLog.i("jason_log", "come in download thread" + url);
				if (!TextUtils.isEmpty(url)) {
					ObandAppLog.i("jason_log", "head:" + url + " openid:" + mOpenId + "userid:" + loginUser.getId());
					String path = CacheFileUtil.downFileToSD(url, mOpenId + ".jpg");
					File file = new File(path);
					ObandAppLog.v("LoginActivity", "uid====" + mUserId);
					try {
						String fileName = ImageUtils.uploadLogoFile(file, "head", loginUser.getId(), openId + ".jpg", LoginActivity.this);
						updateUserInfo(fileName);
					} catch (NetAccessException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	//更新用户服务器信息
	public void updateUserInfo(String logo){
		// Uses the user stored under "currentuserid": a step distance of "50" is sent as 50, an
		// empty one as 40, and a non-numeric one throws NumberFormatException. The reply goes to
		// callUpdateUserInfoCallBack, which ignores it.
		mDbUser = mDBManager.getUserById(
				SharedPreferenceUtils.getValueByKey(this, "currentuserid"));
		String stepDistance = mDbUser.getStepDistance();
		int stepDis = 40;
		if(!TextUtils.isEmpty(stepDistance)){
			stepDis = Integer.parseInt(stepDistance);
		}
		 new BizUserSession(mContext).updateUserInfo(SharedPreferenceUtils
				.getValueByKey(mContext,"currentaccount"), mDbUser.getWeight(), 
				mDbUser.getHeight(), mDbUser.getAgeRange(),logo, mDbUser.getUserName(), stepDis, this);
	}
	
	//更新用户服务器信息 回调
	@Override
	public void callUpdateUserInfoCallBack(RspStringEntity r) {
		
	}
}
