/*
 * Runs a forgotten-password screen that obtains a verification code by SMS or by e-mail and then
 * passes the code and account to ResetPwdActivity. For phone input, the server first confirms the
 * account exists, then the SMS SDK's supported-country list is fetched, the number is checked
 * against its area code's rule, and SMSSDK requests and later submits the code. All SMS SDK
 * results arrive in one EventHandler, and the step field tells its failures apart; e-mail codes
 * come back through BizVerifyCodeSession callbacks. A shared Handler countdown hides the request
 * link until another code may be asked for, and an SMSReceiver registered in onCreate fills the
 * code field with any code its listener reports.
 */
package com.braremex.touchfitapp;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.RspStringEntity;
import com.braremex.biz.session.BizUserSession;
import com.braremex.biz.session.BizVerifyCodeSession;
import com.braremex.bizcallback.user.BizIsExistsAccountCallBack;
import com.braremex.bizcallback.user.BizPhoneRegisterIsExistsAccountCallBack;
import com.braremex.bizcallback.verifycode.BizSendResetVaildCodeCallBack;
import com.braremex.bizcallback.verifycode.BizSendVaildCodeForEmailCallBack;
import com.braremex.receiver.SMSReceiver;
import com.braremex.utils.BaseToast;
import com.braremex.utils.StringUtils;
import com.braremex.widget.CustomTextWatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPwdBackActivity extends BaseActivity implements IBaseView.InitUI,
		View.OnClickListener, View.OnFocusChangeListener,
		BizIsExistsAccountCallBack, BizSendResetVaildCodeCallBack,
		BizSendVaildCodeForEmailCallBack,
		BizPhoneRegisterIsExistsAccountCallBack {
	private LinearLayout registerPhoneLay;
	private EditText registerPhoneEdit;
	private LinearLayout registerPhoneClearLay;
	private LinearLayout registerVerifyCodeLay;
	private EditText registerVerifyCodeEdit;
	private LinearLayout registerVerifyCodeClearLay;
	private TextView registerGetVerifyTxt;
	private TextView registerVerifyTimeTxt;
	private Button registerBackBtn;
	private Button registerNextBtn;
	private TextView registerErrorTxt;
	private EditText registerEmailEdit;
	private SMSReceiver smsReceiver;
	private TextView tvCountry;
	private EditText etAreaCode;
	private EventHandler myEventHandler;
	/**
	 * Maps an area code without its leading "+" to the number rule the SMS SDK returned for it. It
	 * is created on the first usable country entry, and a later list overwrites rules for the same
	 * code.
	 */
	private HashMap<String, String> countryRules;

	private String registerPhoneString = null;
	private String registerEmailString = null;
	private String registerVerifyCodeString = null;
	private View registerPhoneArraw;
	private ImageView registerPhoneImg;
	/**
	 * The only message "what" the countdown Handler acts on.
	 */
	private static final int LASTTIME = 0X000;
	/**
	 * Seconds left in the countdown: set to 180 on the SMS path and to 60 in the e-mail callbacks
	 * before the first tick.
	 */
	private int lastTime = 60;
	private LinearLayout linGetCountry;
	/**
	 * A non-zero "from" extra makes the screen finish at once, both in onCreate and in
	 * onNewIntent.
	 */
	private int from = 0;
	private int step = 0; // 0: requesting a verification code, 1: submitting it

	@Override
	public void initUi() {
		registerPhoneLay = (LinearLayout) findViewById(R.id.findpwd_phonelay);
		registerPhoneEdit = (EditText) findViewById(R.id.findpwd_phoneedit);
		registerPhoneClearLay = (LinearLayout) findViewById(R.id.findpwd_phoneclearlay);
		registerVerifyCodeLay = (LinearLayout) findViewById(R.id.findpwd_verifycodelay);
		registerVerifyCodeEdit = (EditText) findViewById(R.id.findpwd_verifycodeedit);
		registerVerifyCodeClearLay = (LinearLayout) findViewById(R.id.findpwd_verifycodeclearlay);
		registerGetVerifyTxt = (TextView) findViewById(R.id.findpwd_verifytxt);
		registerGetVerifyTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		registerVerifyTimeTxt = (TextView) findViewById(R.id.findpwd_verifytimetxt);
		registerBackBtn = (Button) findViewById(R.id.findbackpwd_backbtn);
		registerNextBtn = (Button) findViewById(R.id.findbackpwd_nextbtn);
		linGetCountry = (LinearLayout)findViewById(R.id.findpwd_lin_select_country);
		linGetCountry.setOnClickListener(this);
		etAreaCode = (EditText)findViewById(R.id.findpwd_et_area_code);
		tvCountry = (TextView)findViewById(R.id.findpwd_txt_country);
		registerEmailEdit = (EditText) findViewById(R.id.findpwd_emailedit);

		registerBackBtn.setOnClickListener(this);
		registerNextBtn.setOnClickListener(this);
		registerPhoneEdit.setOnFocusChangeListener(this);
		// Each CustomTextWatch is given its field's clear button, and onClick empties a field only
		// while that button is shown.
		registerPhoneEdit.addTextChangedListener(new CustomTextWatch(this,
				registerPhoneClearLay));
		registerVerifyCodeEdit.setOnFocusChangeListener(this);
		registerVerifyCodeEdit.addTextChangedListener(new CustomTextWatch(this,
				registerVerifyCodeClearLay));
		registerPhoneClearLay.setOnClickListener(this);
		registerVerifyCodeClearLay.setOnClickListener(this);
		registerGetVerifyTxt.setOnClickListener(this);
	}

	/**
	 * The account passed on is registerPhoneString as refreshed by isEmailRegister in the Next
	 * click. It is therefore the trimmed field text with inner spaces kept, unlike the
	 * whitespace-stripped number submitted to the SDK.
	 */
	private void afterSubmit(final int result, final Object data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissLoadingDialog();
				if (result ==  SMSSDK.RESULT_COMPLETE) {
					Intent toResetPwd = new Intent(FindPwdBackActivity.this,
							ResetPwdActivity.class);
					toResetPwd.putExtra("vaildCode", registerVerifyCodeString);
					toResetPwd.putExtra("account", registerPhoneString);
					startActivity(toResetPwd);
				} else {
					BaseToast.showBottomToast(R.string.verifycodenotrighttxt);
				}
			}
		});
	}

	/**
	 * Builds the rule table from the SDK's country list, skipping entries whose "zone" or "rule"
	 * is empty. It then re-reads both fields, so the check uses what is on screen when the list
	 * arrives. Removing all whitespace turns "555 0100" into "5550100".
	 */
	private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
		// parse
		for (HashMap<String, Object> country : countries) {
			String code = (String) country.get("zone");
			String rule = (String) country.get("rule");
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule)) {
				continue;
			}

			if (countryRules == null) {
				countryRules = new HashMap<String, String>();
			}
			countryRules.put(code, rule);
		}

		String phone = registerPhoneEdit.getText().toString().trim()
				.replaceAll("\\s*", "");
		String code = etAreaCode.getText().toString().trim();
		
		checkPhoneNum(phone, code);
	}

	/**
	 * Stripping one leading "+" lets "+44" and "44" both look up key "44". An empty phone, an area
	 * code with no rule, or a number the rule does not match in full (matches, not find) each
	 * shows a toast and returns before any SMS is requested.
	 */
	private void checkPhoneNum(String phone, String code) {
		if (code.startsWith("+")) {
			code = code.substring(1);
		}

		if (TextUtils.isEmpty(phone)) {
			BaseToast.showBottomToast(R.string.inputphonenotxt);
			return;
		}

		String rule = countryRules.get(code);
		// an area code without a known rule cannot be checked
		if (rule == null) {
			BaseToast.showBottomToast(R.string.toast_area_phone_not_macth);
			return;
		}
		Pattern p = Pattern.compile(rule);
		Matcher m = p.matcher(phone);
		if (!m.matches()) {
			BaseToast.showBottomToast(R.string.toast_area_phone_not_macth);
			return;
		}
		
		// The countdown starts before the SDK call, so the request link stays hidden for 180
		// seconds whether or not the SDK later reports success.
		registerGetVerifyTxt.setVisibility(View.GONE);
		registerVerifyTimeTxt.setVisibility(View.VISIBLE);
		lastTime = 180;
		handler.sendEmptyMessage(LASTTIME);
		
		SMSSDK.getVerificationCode(code, phone.trim());
	}

	// counts down until a new verification code may be requested
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoadingDialog();
			switch (msg.what) {
			case LASTTIME:
				registerVerifyTimeTxt.setText(new StringBuilder(String
						.valueOf(lastTime)).append(
						getResources()
								.getString(R.string.time_get_verifycode))
						.toString());
				if (lastTime == 0) {
					if (handler.hasMessages(LASTTIME)) {
						handler.removeMessages(LASTTIME);
					}

					registerGetVerifyTxt.setVisibility(View.VISIBLE);
					registerGetVerifyTxt.setText(getResources().getString(
							R.string.getverifycodeagintxt));
					registerVerifyTimeTxt.setVisibility(View.GONE);
				} else {
					lastTime--;
					handler.sendEmptyMessageDelayed(LASTTIME, 1000);
				}
				break;
			}

		}

	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.findpwd_lin_select_country:
			Intent intent = new Intent(this,AZlistviewActivity.class);
			startActivityForResult(intent, REQ_INTENT);
			break;
		case R.id.findpwd_phoneclearlay:
			if (registerPhoneClearLay.isShown()) {
				registerPhoneEdit.setText("");
			}
			break;
		case R.id.findpwd_verifycodeclearlay:
			if (registerVerifyCodeClearLay.isShown()) {
				registerVerifyCodeEdit.setText("");
			}
			break;
		// The channel depends on which fields are filled. Phone only goes to the account-exists
		// check. E-mail only, with both phone and area code empty, sends an e-mail code directly.
		// Any other mix asks the user to pick one type. Both mode checks refresh
		// registerPhoneString and registerEmailString, which the validators then read.
		case R.id.findpwd_verifytxt:
			if (isPhoneRegister()) {
				if (checkPhoneRegisterIleegal()) {
					showLoadingDialog();
					BizUserSession session = new BizUserSession(mContext);
					// callBizPhoneRegisterIsExistsAccountCallBack
					session.isPhoneRegisterExistsAccount(StringUtils
							.setDefaultValue(registerPhoneString), this);
				}
			} else if (isEmailRegister()) {
				if (checkEmailRegisterIleegal()) {
					showLoadingDialog();
					BizVerifyCodeSession session = new BizVerifyCodeSession(
							mContext);
					session.sendResetVaildCode("email", registerEmailString,
							this);
				}
			} else {
				BaseToast.showBottomToast(R.string.select_one_type);
			}
			break;
		case R.id.findbackpwd_backbtn:
			finish();
			break;
		// The e-mail branch opens the reset screen with the typed code and isEmail set, without
		// checking the code here. The phone branch submits to the SDK and waits for
		// EVENT_SUBMIT_VERIFICATION_CODE; setting step to 1 makes a failure show the wrong-code
		// toast.
		case R.id.findbackpwd_nextbtn:
			showLoadingDialog();
			if (isEmailRegister()) {
				registerVerifyCodeString = registerVerifyCodeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(registerVerifyCodeString)) {
					dismissLoadingDialog();
					BaseToast.showBottomToast(R.string.inputverifycodetxt);
					return;
				}
				Intent toResetPwd = new Intent(this,
						ResetPwdActivity.class);
				toResetPwd.putExtra("vaildCode", registerVerifyCodeString);
				toResetPwd.putExtra("account", registerEmailString);
				toResetPwd.putExtra("isEmail", true);
				startActivity(toResetPwd);
			} else {
				String phone = registerPhoneEdit.getText().toString().trim()
						.replaceAll("\\s*", "");
				String code = etAreaCode.getText().toString().trim();
				if (code.startsWith("+")) {
					code = code.substring(1);
				}
				
				registerVerifyCodeString = registerVerifyCodeEdit.getText().toString().trim();
				step =1;
				SMSSDK.submitVerificationCode(code, phone, registerVerifyCodeString);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentParam();
		if (from != 0) {
			finish();
		}else{
		initDbManager();
		showLeft(View.GONE);
		setTitleText(R.string.forgetpwdtxt);
		showContentView(R.layout.findpwdback_layout, this);
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET");

		// Every SDK event is posted to the UI thread before it is handled. Only completed
		// supported-country and submit events are acted on. Any failed event shows a toast chosen
		// by step: 0 while requesting, 1 after submitting.
		myEventHandler = new EventHandler() {
			public void afterEvent(final int event, final int result,
					final Object data) {

				runOnUiThread(new Runnable() {
					public void run() {
						dismissLoadingDialog();
						if (result == SMSSDK.RESULT_COMPLETE) {
							// 根据event事件类型处理相应操作
							if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {// 返回支持发送验证码的国家列表
								onCountryListGot((ArrayList<HashMap<String, Object>>) data);
							} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
								afterSubmit(result, data);
							}
						} else {
							if (step == 0) {
								BaseToast.showBottomToast(R.string.error);
							}
							if (step == 1) {
								BaseToast.showBottomToast(R.string.verifycodenotrighttxt);
							}
						}
					}
				});
			}
		};
		SMSSDK.registerEventHandler(myEventHandler); // 注册短信回调
		smsReceiver = new SMSReceiver(
				new SMSSDK.VerifyCodeReadListener() {
					@Override
					public void onReadVerifyCode(final String verifyCode) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								registerVerifyCodeEdit.setText(verifyCode);
							}
						});
						
					}
				});
		// Registered for incoming SMS broadcasts; onDestroy removes it together with the event
		// handler.
		registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		}
	}
	@Override
	protected void onDestroy() {
		// A screen closed at once by a "from" extra registered neither.
		if (smsReceiver != null) {
			SMSSDK.unregisterEventHandler(myEventHandler);
			unregisterReceiver(smsReceiver);
		}
		super.onDestroy();
	}
	/**
	 * Expects a "city" extra shaped as name,code: "France,33" shows France and puts "+33" in the
	 * area-code field, whose "+" checkPhoneNum later strips. The switch tests the result code
	 * against REQ_INTENT, so the picker's result code must equal it.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		if (arg2 != null) {
			switch (arg1) {
			case REQ_INTENT:
				String useData = arg2.getStringExtra("city");
				String[] data = useData.split(",");
				tvCountry.setText(data[0]);
				etAreaCode.setText("+" + data[1]);
				break;

			default:
				break;
			}
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		from = intent.getIntExtra("from", 0);
		if (from != 0) {
			finish();
		}
	}
	/**
	 * Reads the "from" extra into the field that onCreate tests before building the screen.
	 */
	public void getIntentParam() {
		from = getIntent().getIntExtra("from", 0);
	}

	public static final String TAG = "FindPwdBackActivity";
	public static final int REQ_INTENT = 100;
	/**
	 * Picks the type by checking whether the stored e-mail text is an email address. It only
	 * chooses which confirmation toast to show.
	 */
	public String getType() {
		return StringUtils.isEmail(registerEmailString) ? "email" : "mobile";
	}

	public void showError(String errorMsg) {
		BaseToast.showBottomLongToast(errorMsg);
	}

	public void showError(int errorId) {
		BaseToast.showBottomLongToast(errorId);
	}

	/**
	 * Reads the phone and code fields into their stored strings and reports the first empty one,
	 * phone before code. Returns true only when both are filled.
	 */
	public boolean verifyRegisterOne() {
		boolean isRight;
		registerPhoneString = registerPhoneEdit.getText().toString().trim();
		registerVerifyCodeString = registerVerifyCodeEdit.getText().toString()
				.trim();
		if (TextUtils.isEmpty(registerPhoneString)) {
			showError(R.string.mustinputphoneoremailtxt);
		} else if (TextUtils.isEmpty(registerVerifyCodeString)) {
			showError(R.string.inputverifycodetxt);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Checks the phone field alone, refreshing registerPhoneString on the way.
	 */
	public boolean getVerifyCodeInputVerify() {
		registerPhoneString = registerPhoneEdit.getText().toString().trim();
		if (TextUtils.isEmpty(registerPhoneString)) {
			showError(R.string.mustinputphoneoremailtxt);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Swaps the wrapping layout's background to show which field has focus. The code-field case
	 * falls through to default, which only breaks.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		switch (view.getId()) {
		case R.id.findpwd_phoneedit:
			if (hasFocus) {
				registerPhoneLay.setBackgroundResource(R.drawable.editlaybg_checked);
			} else {
				registerPhoneLay.setBackgroundResource(R.drawable.editlaybg_normal);
			}
			break;
		case R.id.findpwd_verifycodeedit:
			if (hasFocus) {
				registerVerifyCodeLay.setBackgroundResource(R.drawable.editlaybg_checked);
			} else {
				registerVerifyCodeLay.setBackgroundResource(R.drawable.editlaybg_normal);
			}
		default:
			break;
		}
	}

	/**
	 * A null response is treated as a network failure, and a code other than "ok" shows the server
	 * message. Only "ok" opens the reset screen with the stored phone and code.
	 */
	@Override
	public void callBizIsExistsAccountCallBack(RspStringEntity r) {
		dismissLoadingDialog();
		if (r == null) {
			showError(R.string.networkisrighttxt);
		} else if (!"ok".equals(r.getCode())) {
			showError(r.getMsg());
		} else {
			Intent toResetPwd = new Intent(FindPwdBackActivity.this,
					ResetPwdActivity.class);
			toResetPwd.putExtra("vaildCode", registerVerifyCodeString);
			toResetPwd.putExtra("account", registerPhoneString);
			startActivity(toResetPwd);
		}
	}

	/**
	 * Follows the e-mail code request made in onClick. When responseFiter returns false, it hides
	 * the link and starts the 60-second countdown. On this path checkEmailRegisterIleegal has
	 * already accepted the address, so getType yields "email".
	 */
	@Override
	public void callSendResetVaildCodeCallBack(RspStringEntity r) {
		dismissLoadingDialog();
		if (!responseFiter(r)) {
			registerGetVerifyTxt.setVisibility(View.GONE);
			registerVerifyTimeTxt.setVisibility(View.VISIBLE);
			lastTime = 60;
			handler.sendEmptyMessage(LASTTIME);
			if ("email".equals(getType())) {
				BaseToast.showBottomLongToast(R.string.verifycodesendtoemailtxt);
			} else {
				BaseToast.showBottomLongToast(R.string.verifycodesendtophonetxt);
			}
		}

	}

	/**
	 * Restarts the 60-second countdown without changing the link's visibility.
	 */
	@Override
	public void callSendVaildCodeForEmailCallBack(RspStringEntity r) {
		dismissLoadingDialog();
		if (!responseFiter(r)) {
			lastTime = 60;
			handler.sendEmptyMessage(LASTTIME);
			BaseToast.showBottomToast(R.string.verifycodesendtoemailtxt);
		}
	}

	/**
	 * Continues the SMS path only when responseFiter returns false and the result is the string
	 * "true". The country request then reaches onCountryListGot through the event handler, and
	 * resetting step to 0 makes its failure show the generic error toast.
	 */
	@Override
	public void callBizPhoneRegisterIsExistsAccountCallBack(RspStringEntity r) {
		dismissLoadingDialog();
		// "true": an account exists for this phone number
		if (!responseFiter(r) && r.getResult().equals("true")) {
			showLoadingDialog();
			step = 0;
			SMSSDK.getSupportedCountries(); // 执行短信验证
		}
	}
	/**
	 * Phone mode means a non-empty phone field and an empty e-mail field; the area code is read
	 * but not tested here.
	 */
	private boolean isPhoneRegister() {
        String areCode = etAreaCode.getText().toString().trim();
        registerPhoneString = registerPhoneEdit.getText().toString().trim();
        registerEmailString = registerEmailEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(registerPhoneString)
                && TextUtils.isEmpty(registerEmailString)) {
            return true;
        }
        return false;
    }
	
	/**
	 * Relies on isPhoneRegister having just refreshed registerPhoneString, then also requires an
	 * area code.
	 */
	private boolean checkPhoneRegisterIleegal() {
        if (TextUtils.isEmpty(registerPhoneString)) {
            BaseToast.showBottomToast(R.string.select_one_type_to_register);
            return false;
        } else {
        	 String areCode = etAreaCode.getText().toString().trim();
             if (TextUtils.isEmpty(areCode)) {
                 BaseToast.showBottomToast(R.string.toast_select_your_country);
                 return false;
             }
        }
        return true;
    }
	
	/**
	 * Requires both the area code and the phone to be empty, so an area code left by the country
	 * picker blocks e-mail mode.
	 */
	private boolean isEmailRegister() {
        String areCode = etAreaCode.getText().toString().trim();
        registerPhoneString = registerPhoneEdit.getText().toString().trim();
        registerEmailString = registerEmailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(areCode) && TextUtils.isEmpty(registerPhoneString)
                && !TextUtils.isEmpty(registerEmailString)) {
            return true;

        }
        return false;
    }
	
	/**
	 * Rejects e-mail text that is empty or not an address, as stored by the preceding
	 * isEmailRegister call.
	 */
	private boolean checkEmailRegisterIleegal() {
	    if (TextUtils.isEmpty(registerEmailString)) {
	        BaseToast.showBottomToast(R.string.select_one_type_to_register);
	        return false;
	    } else if (!StringUtils.isEmail(registerEmailString)) {
	        BaseToast.showBottomToast(R.string.inputrightemailtxt);
	        return false;
	    }
	    return true;
	}
}
