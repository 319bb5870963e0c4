/*
 * Runs a three-step sign-up: step one proves ownership of a phone number (SMSSDK codes, checked
 * against per-country regex rules) or of an email address (a code sent by the server), step two
 * collects nickname, sex, age, height and weight, and step three collects and confirms a password.
 * whitchLay tracks the visible step; the Next/Back click handler and the asynchronous callbacks
 * move it, and each of them calls nextShow or backShow before changing the counter, because both
 * read its old value. Requests go out through SMSSDK, BizUserSession or BizVerifyCodeSession and
 * come back through the callback methods, which advance the step, start the Handler countdown or
 * show a toast. After registration succeeds it logs in with the same account and password, stores
 * the user and default sport, sleep and diet targets locally, and opens MainActivity as a fresh
 * task.
 */
package com.braremex.touchfitapp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.braremex.adapter.AgeAdapter;
import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.DietSetting;
import com.braremex.bean.ReqLoginUserEntity;
import com.braremex.bean.RspLoginUserEntity;
import com.braremex.bean.RspStringEntity;
import com.braremex.bean.SleepSetting;
import com.braremex.bean.SportSetting;
import com.braremex.bean.User;
import com.braremex.biz.session.BizUserSession;
import com.braremex.biz.session.BizVerifyCodeSession;
import com.braremex.bizcallback.user.BizIsExistsAccountCallBack;
import com.braremex.bizcallback.user.BizLoginCallBack;
import com.braremex.bizcallback.user.BizPhoneRegisterIsExistsAccountCallBack;
import com.braremex.bizcallback.user.BizRegisterCallBack;
import com.braremex.bizcallback.verifycode.BizSendVaildCodeForEmailCallBack;
import com.braremex.bizcallback.verifycode.BizSendVaildCodeForPhoneCallBack;
import com.braremex.context.ObandAppLog;
import com.braremex.receiver.SMSReceiver;
import com.braremex.utils.BasePhone;
import com.braremex.utils.BaseToast;
import com.braremex.utils.ObandTools;
import com.braremex.utils.PopupHelper;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;
import com.braremex.widget.CustomTextWatch;
import com.braremex.widget.TVSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册逻辑
 */
public class RegisterActivity extends BaseActivity implements IBaseView.InitUI,
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener,
		BizSendVaildCodeForPhoneCallBack, BizSendVaildCodeForEmailCallBack,
		BizRegisterCallBack, BizLoginCallBack, BizIsExistsAccountCallBack,
		BizPhoneRegisterIsExistsAccountCallBack {

	public static final String TAG = "RegisterActivity";
	private LinearLayout registerTopLay;
	private LinearLayout registerOneLay;
	private LinearLayout registerTwoLay;
	private LinearLayout registerThreeLay;
	private LinearLayout registerBtnView;

	private Button registerBackBtn;
	private Button registerNextBtn;
	private Button registerStartBtn;

	private EditText registerPhoneEdit;
	private LinearLayout registerPhoneClearLay;
	private LinearLayout registerVerifyCodeLay;
	private EditText registerVerifyCodeEdit;
	private LinearLayout registerVerifyCodeClearLay;
	private TextView registerVerifyTimeTxt;
	private TextView registerGetVerifyTxt;
	private LinearLayout registerEmailClearLay;
	private EditText registerEmailEdit;
	private View registerEmailArraw;
	private LinearLayout registerEmailLay;
	private ImageView registerEmailImg;
	private LinearLayout registerPhoneLay;

	private EditText registerNameEdit;
	private LinearLayout registerNameClearLay;
	private ImageView registerBoyImg;
	private ImageView registerGirlImg;
	private TextView registerAgeTxt;
	private View registerNameArraw;
	private LinearLayout registerNameLay;
	private ImageView registerNameImg;

	private EditText registerPwdEdit;
	private LinearLayout registerPwdClearLay;
	private EditText registerPwdAginEdit;
	private LinearLayout registerPwdAginClearLay;
	private View registerPwdAginArraw;
	private LinearLayout registerPwdAginLay;
	private ImageView registerPwdAginImg;
	private View registerPwdArraw;
	private LinearLayout registerPwdLay;
	private ImageView registerPwdImg;
	private TextView txtSelect;
	private LinearLayout linSelectCountry;
	private TextView txtCountry;
	private EditText etAreaCode;

	private TextView registerErrorTxt;
	/**
	 * Current step, 1 to 3; onClick clamps it into that range before acting, and it selects which
	 * layout Next and Back act on.
	 */
	private int whitchLay = 1;
	private EventHandler eventHandler;

	/**
	 * Maps an SMSSDK zone code (without '+') to the regex a phone number in that zone must fully
	 * match; it stays null until a country list with at least one usable entry arrives.
	 */
	private HashMap<String, String> countryRules;
	private String registerAgeString;
	private String registerEmailString;
	private String registerPhoneString;
	private String registerNameString;
	private String registerPwdString;
	private String registerPwdAginString;
	private String registerVerifyCodeString;
	private String registerWeightString;
	private String registerHeightString;

	private PopupWindow ageMenu;
	private ListView ageListView;

	private AgeAdapter ageAdapter;

	private List<String> ageList = new ArrayList<String>();

	/**
	 * True once either sex image has been tapped; verifyRegisterTwo refuses to advance without it.
	 */
	private boolean isSex = false;

	/**
	 * Sent to the server as text: 1 when the boy image was tapped, 0 for the girl image.
	 */
	private int sex = 0;

	private SMSReceiver smsReceiver;

	/**
	 * Seconds left on the resend countdown shown in registerVerifyTimeTxt; each sender sets it
	 * before posting the first LASTTIME message.
	 */
	private int lastTime = 60;

	private static final int LASTTIME = 0;

	/**
	 * Age range sent on registration; it keeps this value unless an item is picked from the age
	 * popup.
	 */
	private String ageString = "0-5";

	/**
	 * Tells the SMSSDK error branch which request failed, so it can show a general error (country
	 * list) or a wrong-code message (code submit).
	 */
	private int step = 0; // 0 获取国家和区域代码，1 提交验证码

	/**
	 * Request code used when opening the country picker.
	 */
	public static final int REQ_INTENT = 100;

	private boolean isPhoneRegister = true;

	private EditText etWeight;
	private EditText etHeight;

	/**
	 * Created on the thread that builds the activity, so countdown updates run on the UI thread
	 * and may touch views directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what != LASTTIME) {

				dismissLoadingDialog();

			}

			switch (msg.what) {

			// One tick per second: show the remaining seconds, then either stop at zero or
			// decrement and repost. Starting at 60 shows 60, 59, ... 0, which is 61 ticks about 60
			// seconds apart.
			case LASTTIME:

				registerVerifyTimeTxt.setText(lastTime
						+ getResources().getString(R.string.time_get_verifycode));

				if (0 == lastTime) {

					// Clears any stray queued tick so the countdown cannot run on after it has
					// reset the resend link.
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

	/**
	 * Builds the screen, hooks up the SMSSDK event handler and the SMS receiver; onDestroy
	 * releases both, so the two methods must stay paired.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTitleVisiable(View.GONE);

		showContentView(R.layout.register_layout, this);

		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");

		// SMSSDK reports both the country list and code checks here; the work is posted with
		// runOnUiThread so view updates happen on the main thread whatever thread the SDK calls
		// from.
		eventHandler = new EventHandler() {

			public void afterEvent(final int event, final int result,
					final Object data) {

				runOnUiThread(new Runnable() {
					public void run() {

						dismissLoadingDialog();

						if (result == SMSSDK.RESULT_COMPLETE) {

							if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {

								// A country list arriving is the middle of the phone path: after
								// the account-exists check it leads to validating the number and
								// requesting a code.
								onCountryListGot((ArrayList<HashMap<String, Object>>) data);

							}

							if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {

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

		SMSSDK.registerEventHandler(eventHandler);

		// Fills the code field automatically when the receiver reads a verification code from an
		// incoming SMS, again through the UI thread.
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

		// Listens for the platform SMS-received broadcast; unregistered in onDestroy.
		registerReceiver(smsReceiver, new IntentFilter(

				"android.provider.Telephony.SMS_RECEIVED"));
	}

	/**
	 * Looks up every view, wires clicks, focus styling and clear buttons (CustomTextWatch drives
	 * each field's clear button), then shows step one.
	 */
	@Override
	public void initUi() {

		registerTopLay = (LinearLayout) findViewById(R.id.register_toplay);

		registerOneLay = (LinearLayout) findViewById(R.id.registeronelay);

		registerTwoLay = (LinearLayout) findViewById(R.id.registertwolay);

		registerThreeLay = (LinearLayout) findViewById(R.id.registerthreelay);

		registerBtnView = (LinearLayout) findViewById(R.id.registerbtnview);

		registerPhoneLay = (LinearLayout) findViewById(R.id.registerone_phonelay);

		registerPhoneEdit = (EditText) findViewById(R.id.registerone_phoneedit);

		registerPhoneClearLay = (LinearLayout) findViewById(R.id.registerone_phoneclearlay);

		registerEmailLay = (LinearLayout) findViewById(R.id.registerone_emaillay);

		registerEmailImg = (ImageView) findViewById(R.id.registerone_emailimg);

		registerEmailArraw = findViewById(R.id.registerone_emailarraw);

		registerEmailEdit = (EditText) findViewById(R.id.registerone_emailedit);

		registerEmailClearLay = (LinearLayout) findViewById(R.id.registerone_emailclearlay);

		registerVerifyCodeLay = (LinearLayout) findViewById(R.id.registerone_verifycodelay);

		registerVerifyCodeEdit = (EditText) findViewById(R.id.registerone_verifycodeedit);

		registerVerifyCodeClearLay = (LinearLayout) findViewById(R.id.registerone_verifycodeclearlay);

		registerGetVerifyTxt = (TextView) findViewById(R.id.registerone_verifytxt);

		registerGetVerifyTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

		registerVerifyTimeTxt = (TextView) findViewById(R.id.registerone_verifytimetxt);

		registerNameLay = (LinearLayout) findViewById(R.id.registertwo_namelay);

		registerNameImg = (ImageView) findViewById(R.id.registertwo_nameimg);

		registerNameArraw = findViewById(R.id.registertwo_namearraw);

		registerNameEdit = (EditText) findViewById(R.id.registertwo_nameedit);

		registerNameClearLay = (LinearLayout) findViewById(R.id.registertwo_nameclearlay);

		registerBoyImg = (ImageView) findViewById(R.id.registertwo_boyimg);

		registerGirlImg = (ImageView) findViewById(R.id.registertwo_girlimg);

		registerAgeTxt = (TextView) findViewById(R.id.registertwo_agetxt);

		etWeight = (EditText) findViewById(R.id.register_two_et_weight);

		etHeight = (EditText) findViewById(R.id.register_two_et_height);

		registerPwdLay = (LinearLayout) findViewById(R.id.registerthree_pwdlay);

		registerPwdImg = (ImageView) findViewById(R.id.registerthree_pwdimg);

		registerPwdArraw = findViewById(R.id.registerthree_pwdarraw);

		registerPwdEdit = (EditText) findViewById(R.id.registerthree_pwdedit);

		registerPwdClearLay = (LinearLayout) findViewById(R.id.registerthree_pwdclearlay);

		registerPwdAginLay = (LinearLayout) findViewById(R.id.registerthree_pwdaginlay);

		registerPwdAginImg = (ImageView) findViewById(R.id.registerthree_pwdaginimg);

		registerPwdAginArraw = findViewById(R.id.registerthree_pwdaginarraw);

		registerPwdAginEdit = (EditText) findViewById(R.id.registerthree_pwdaginedit);

		registerPwdAginClearLay = (LinearLayout) findViewById(R.id.registerthree_pwdaginclearlay);

		registerBackBtn = (Button) findViewById(R.id.registerbtnview_backbtn);

		registerNextBtn = (Button) findViewById(R.id.registerbtnview_nextbtn);

		registerStartBtn = (Button) findViewById(R.id.registerbtnview_okbtn);

		registerErrorTxt = (TextView) findViewById(R.id.register_errortxt);

		linSelectCountry = (LinearLayout) findViewById(R.id.register_lin_select_country);

		txtCountry = (TextView) findViewById(R.id.register_txt_country);

		txtSelect = (TextView) findViewById(R.id.register_tv_select);

		etAreaCode = (EditText) findViewById(R.id.registerone_et_area_code);

		txtSelect.setOnClickListener(this);

		linSelectCountry.setOnClickListener(this);

		registerBackBtn.setOnClickListener(this);
		registerNextBtn.setOnClickListener(this);
		registerStartBtn.setOnClickListener(this);

		registerAgeTxt.setOnClickListener(this);
		registerPhoneEdit.setOnFocusChangeListener(this);
		registerPhoneEdit.addTextChangedListener(new CustomTextWatch(this,
				registerPhoneClearLay));

		registerEmailEdit.setOnFocusChangeListener(this);
		registerEmailEdit.addTextChangedListener(new CustomTextWatch(this,
				registerEmailClearLay));

		registerVerifyCodeEdit.setOnFocusChangeListener(this);
		registerVerifyCodeEdit.addTextChangedListener(new CustomTextWatch(this,
				registerVerifyCodeClearLay));

		registerNameEdit.setOnFocusChangeListener(this);
		registerNameEdit.addTextChangedListener(new CustomTextWatch(this,
				registerNameClearLay));

		registerPwdEdit.setOnFocusChangeListener(this);
		registerPwdEdit.addTextChangedListener(new CustomTextWatch(this,
				registerPwdClearLay));

		registerPwdAginEdit.setOnFocusChangeListener(this);
		registerPwdAginEdit.addTextChangedListener(new CustomTextWatch(this,
				registerPwdAginClearLay));

		registerBoyImg.setOnClickListener(this);
		registerGirlImg.setOnClickListener(this);
		registerPhoneClearLay.setOnClickListener(this);
		registerEmailClearLay.setOnClickListener(this);
		registerVerifyCodeClearLay.setOnClickListener(this);
		registerNameClearLay.setOnClickListener(this);
		registerPwdClearLay.setOnClickListener(this);
		registerPwdAginClearLay.setOnClickListener(this);
		registerGetVerifyTxt.setOnClickListener(this);

		initRegisterLay();

	}

	/**
	 * Builds countryRules from the SDK's supported-country list, skipping entries without a zone
	 * or rule, then validates the entered number against it.
	 */
	private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {

		for (HashMap<String, Object> country : countries) {

			String code = (String) country.get("zone");
			String rule = (String) country.get("rule");
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule)) {
				continue;
			}

			// Created lazily, so an empty or unusable list leaves the map null and checkPhoneNum
			// then rejects every area code.
			if (countryRules == null) {
				countryRules = new HashMap<String, String>();
			}
			countryRules.put(code, rule);

		}

		// Removes all whitespace so a number typed with spaces still matches the regex rule.
		String phone = registerPhoneEdit.getText().toString().trim().replaceAll("\\s*", "");

		String code = etAreaCode.getText().toString().trim();

		checkPhoneNum(phone, code);

	}

	/**
	 * Validates the number for the given area code and, only if it passes, starts the countdown
	 * and asks SMSSDK to send a code; every failure shows a toast and returns without sending.
	 */
	private void checkPhoneNum(String phone, String code) {

		// 去除+号：+86

		if (code.startsWith("+")) {
			// SMSSDK zones are stored without a plus, so "+86" is looked up as "86".
			code = code.substring(1);
		}

		if (TextUtils.isEmpty(phone)) {

			BaseToast.showBottomToast(R.string.inputphonenotxt);
			return;

		} else {

			String rule = countryRules == null ? null : countryRules.get(code);

			// 区号没有对应的号码规则
			if (rule == null) {

				BaseToast.showBottomToast(R.string.toast_area_phone_not_macth);

				return;
			}

			// matches() needs the whole number to fit the rule, not just a prefix.
			Pattern p = Pattern.compile(rule);
			Matcher m = p.matcher(phone);

			if (!m.matches()) {

				BaseToast.showBottomToast(R.string.toast_area_phone_not_macth);

				return;
			}

		}

		registerGetVerifyTxt.setVisibility(View.GONE);

		registerVerifyTimeTxt.setVisibility(View.VISIBLE);

		// The phone countdown starts at 180 seconds; the server-sent code callbacks start at 60.
		lastTime = 180;

		handler.sendEmptyMessage(LASTTIME);

		SMSSDK.getVerificationCode(code, phone.trim());

	}

	/**
	 * Inserts a space every four digits counting from the right by working on the reversed text.
	 * For "12345678901": reversed "10987654321", spaces at index 4 and 9 give "1098 7654 321",
	 * reversed back "123 4567 8901". The loop limit is the length before insertion.
	 */
	private String splitPhoneNum(String phone) {
		StringBuilder builder = new StringBuilder(phone);
		builder.reverse();
		int len = builder.length();
		for (int i = 4; i < len; i += 5) {
			builder.insert(i, ' ');
		}
		builder.reverse();
		return builder.toString();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {

		// The picker returns "city" as "name,code", e.g. "X,86" shows X and fills the area code
		// with "+86"; a value without a comma would fail at s[1].
		if (arg2 != null) {

			switch (arg1) {

			case REQ_INTENT:

				String[] s = arg2.getStringExtra("city").split(",");
				txtCountry.setText(s[0]);
				etAreaCode.setText("+" + s[1]);

				break;

			}
		}
	}

	/**
	 * 显示第一个视图
	 */
	public void initRegisterLay() {

		registerTopLay.setBackgroundResource(R.drawable.register_steponeimg);

		registerOneLay.setVisibility(View.VISIBLE);

		registerTwoLay.setVisibility(View.GONE);

		registerThreeLay.setVisibility(View.GONE);

		registerBtnView.setVisibility(View.VISIBLE);

		registerStartBtn.setVisibility(View.GONE);

	}

	/**
	 * 验证第二层视图的输入是否合理
	 */

	public boolean verifyRegisterTwo() {

		boolean verify = false;

		registerNameString = registerNameEdit.getText().toString().trim();

		registerAgeString = registerAgeTxt.getText().toString().trim();

		registerWeightString = etWeight.getText().toString().trim();

		registerHeightString = etHeight.getText().toString().trim();

		if (TextUtils.isEmpty(registerNameString)) {

			showError(R.string.inputnametxt);

		} else if (!StringUtils.isVerifyNick(registerNameString)) {

			showError(R.string.nickverifytxt);

		} else if (TextUtils.isEmpty(registerHeightString + "")) {

			showError(R.string.toast_height_null);

		} else if (TextUtils.isEmpty(registerWeightString + "")) {

			showError(R.string.toast_weight_null);

		} else if (!isSex) {

			showError(R.string.getsextxt);

		} else {

			// English-locale users enter pounds and feet, which are converted to kilograms and
			// centimetres before storing.
			if (BasePhone.isEnglish()) {

				double valueWeight = ObandTools.poundToKilogramme(Double
						.parseDouble(registerWeightString));

				double valueHeight = ObandTools.footToCentemeters(Double
						.parseDouble(registerHeightString));

				// Locale.US keeps a '.' decimal separator regardless of the device locale, e.g.
				// 70.306 becomes "70.31".
				registerWeightString = String.format(Locale.US, "%.2f", valueWeight);
				registerHeightString = String.format(Locale.US, "%.2f", valueHeight);

			}

			verify = true;

		}

		return verify;
	}

	/**
	 * 验证第三层视图的输入是否合理
	 */

	public boolean verifyRegisterThree() {

		boolean verify = false;

		registerPwdString = registerPwdEdit.getText().toString().trim();

		registerPwdAginString = registerPwdAginEdit.getText().toString().trim();

		if (TextUtils.isEmpty(registerPwdString)) {

			showError(R.string.inputpwdtxt);

		} else if (!StringUtils.isVerifyPwd(registerPwdString)) {

			showError(R.string.pwdverifytxt);

		} else if (TextUtils.isEmpty(registerPwdAginString)) {

			showError(R.string.inputpwdaginetxt);

		} else if (!registerPwdString.equals(registerPwdAginString)) {

			showError(R.string.twopwdisnotsametxt);

		} else {

			verify = true;
		}

		return verify;
	}

	/** 提交验证码，并验证验证码，如果不匹配，返回“验证码不匹配” */
	private void afterSubmit(final int result, final Object data) {

		runOnUiThread(new Runnable() {
			public void run() {

				dismissLoadingDialog();

				if (result == SMSSDK.RESULT_COMPLETE) {

					// 验证码校验成功

					SharedPreferenceUtils.putValueAndKey(mContext, "vaildToken", "000000");

					// nextShow reads whitchLay, so it must run before the increment.
					nextShow();

					whitchLay++;

				} else {

					// 验证码校验失败

					BaseToast.showBottomToast(R.string.verifycodenotrighttxt);

				}

			}

		});

	}

	/**
	 * 提示错误
	 * 
	 * @param id 错误内容
	 */
	public void showError(int id) {

		BaseToast.showBottomToast(id);

	}

	public void showError(String msg) {

		BaseToast.showBottomToast(msg);

	}

	/**
	 * 初始化年龄
	 */
	public void initAgeList() {

		String[] items = getResources().getStringArray(R.array.age_items);

		ageList.addAll(Arrays.asList(items));

	}

	/**
	 * 创建年龄列表并显示
	 * 
	 * @param view
	 */
	public void createAgeMenuAndShow(View view) {

		if (ageMenu == null) {

			initAgeList();

			ageMenu = PopupHelper.newBasicPopupWindow(this,
					R.dimen.registertwo_agetxt_width,
					R.dimen.agepopumenuview_height);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View popuView = inflater.inflate(R.layout.agepopuview, null);

			ageListView = (ListView) popuView
					.findViewById(R.id.agepopulistview);

			ageAdapter = new AgeAdapter(this, ageList);

			ageListView.setAdapter(ageAdapter);

			ageListView.setOnItemClickListener(this);

			ageMenu.setContentView(popuView);

			ageMenu.showAsDropDown(view);

		} else {

			ageMenu.showAsDropDown(view);

		}

	}

	/**
	 * 显示第一步
	 */
	public void showRegisterOne() {

		registerTopLay.setBackgroundResource(R.drawable.register_steponeimg);

		registerOneLay.setVisibility(View.VISIBLE);

		registerTwoLay.setVisibility(View.GONE);

		registerThreeLay.setVisibility(View.GONE);

		registerBtnView.setVisibility(View.VISIBLE);

		registerStartBtn.setVisibility(View.GONE);

	}

	/**
	 * 显示第二步
	 */

	public void showRegisterTwo() {

		registerTopLay.setBackgroundResource(R.drawable.register_steptwoimg);

		registerOneLay.setVisibility(View.GONE);

		registerTwoLay.setVisibility(View.VISIBLE);

		registerThreeLay.setVisibility(View.GONE);

		registerBtnView.setVisibility(View.VISIBLE);

		registerStartBtn.setVisibility(View.GONE);

	}

	/**
	 * 显示第三步
	 */

	public void showRegisterThree() {

		registerTopLay.setBackgroundResource(R.drawable.register_stepthreeimg);

		registerOneLay.setVisibility(View.GONE);

		registerTwoLay.setVisibility(View.GONE);

		registerThreeLay.setVisibility(View.VISIBLE);

		registerBtnView.setVisibility(View.GONE);

		registerStartBtn.setVisibility(View.VISIBLE);

	}

	/**
	 * 顶部返回键切换
	 */

	public void backShow() {

		if (whitchLay == 1) {

			finish();

		} else if (whitchLay == 2) {

			showRegisterOne();

		} else if (whitchLay == 3) {

			showRegisterTwo();

		}

	}

	/**
	 * 顶部布局下一步切换
	 */

	public void nextShow() {

		if (whitchLay == 1) {

			showRegisterTwo();

		} else if (whitchLay == 2) {

			showRegisterThree();

		}

	}

	/**
	 * Picks phone registration only when a phone number is typed and the email field is empty;
	 * also refreshes the stored phone and email strings that later checks read.
	 */
	private boolean isPhoneRegister() {
		registerPhoneString = registerPhoneEdit.getText().toString().trim(); // 手机号
		registerEmailString = registerEmailEdit.getText().toString().trim(); // 电子邮箱号

		// 页面输入了手机号，且电子邮件为空
		if (!TextUtils.isEmpty(registerPhoneString)
				&& TextUtils.isEmpty(registerEmailString)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when the phone string is present and an area code is filled in; relies on
	 * registerPhoneString having been set by isPhoneRegister just before.
	 */
	private boolean checkPhoneRegisterIleegal() {
		boolean vail = false;

		if (TextUtils.isEmpty(registerPhoneString)) {

			BaseToast.showBottomToast(R.string.select_one_type_to_register);

		} else {

			String areaCode = etAreaCode.getText().toString().trim();

			if (TextUtils.isEmpty(areaCode)) {

				BaseToast
						.showBottomToast(R.string.toast_select_your_country);

			} else {

				vail = true;

			}
		}

		return vail;
	}

	/**
	 * Returns true only when the email string is present and passes StringUtils.isEmail; relies on
	 * isEmailRegister having refreshed it.
	 */
	private boolean checkEmailRegisterIleegal() {

		boolean vail = false;

		if (TextUtils.isEmpty(registerEmailString)) {

			BaseToast.showBottomToast(R.string.select_one_type_to_register);

		} else {

			if (!StringUtils.isEmail(registerEmailString)) {

				BaseToast.showBottomToast(R.string.inputrightemailtxt);

			} else {

				vail = true;

			}
		}
		return vail;
	}

	/**
	 * Returns true (and toasts) when the code field is blank; it also stores the trimmed code used
	 * by the email path.
	 */
	private boolean authCodeIsEmpty() {

		boolean result = false;

		registerVerifyCodeString = registerVerifyCodeEdit.getText()
				.toString().trim();

		if (TextUtils.isEmpty(registerVerifyCodeString)) {

			BaseToast.showBottomToast(R.string.inputverifycodetxt);

			result = true;

		}

		return result;
	}

	/**
	 * Email registration needs both the area code and phone fields empty, so a leftover area code
	 * makes neither mode apply.
	 */
	private boolean isEmailRegister() {
		String areaCode = etAreaCode.getText().toString().trim(); // 区号
		registerPhoneString = registerPhoneEdit.getText().toString().trim(); // 手机号
		registerEmailString = registerEmailEdit.getText().toString().trim(); // 电子邮箱号

		// 页面输入了电子邮箱号，且电话号码区号为空
		if (TextUtils.isEmpty(areaCode)
				&& TextUtils.isEmpty(registerPhoneString)
				&& !TextUtils.isEmpty(registerEmailString)) {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {

		// Keeps the step inside 1 to 3 even after repeated Back or Next taps.
		if (whitchLay <= 1) {

			whitchLay = 1;
		}

		if (whitchLay >= 3) {

			whitchLay = 3;
		}

		switch (v.getId()) {

		case R.id.register_tv_select:
		case R.id.register_lin_select_country:
			// The chosen country comes back through onActivityResult.
			Intent region = new Intent(this, AZlistviewActivity.class);
			startActivityForResult(region, REQ_INTENT);
			break;
		case R.id.registerbtnview_backbtn:

			backShow();

			// Decrements after backShow has used the old value.
			whitchLay--;

			break;

		// Step one only sends a check; it advances later in afterSubmit (phone) or
		// callBizIsExistsAccountCallBack (email). So the step-two block below does not run on the
		// same tap, since whitchLay is still 1.
		case R.id.registerbtnview_nextbtn:

			if (whitchLay == 1) {

				if (isPhoneRegister()) { // 手机号码注册

					if (!this.authCodeIsEmpty()) {

						if (this.checkPhoneRegisterIleegal()) {

							String phone = registerPhoneEdit.getText().toString()
									.trim().replaceAll("\\s*", "");

							String code = etAreaCode.getText().toString()
									.trim();
							// 去除+号：+86
							if (code.startsWith("+")) {
								code = code.substring(1);
							}

							String verifyCode = registerVerifyCodeEdit
									.getText().toString().trim();

							// Marks the pending SMSSDK request as a code submission for the error
							// branch.
							step = 1;
							SMSSDK.submitVerificationCode(code, phone,
									verifyCode);

							showLoadingDialog();

						}

					}

				} else if (isEmailRegister()) { // 电子邮箱注册

					if (!authCodeIsEmpty()) {

						if (checkEmailRegisterIleegal()) {

							BizUserSession userSession = new BizUserSession(
									mContext);

							// Sends the typed code and email to the server; a successful reply
							// carries the token and advances the step.
							userSession
									.isExistsAccount(
											StringUtils
													.setDefaultValue(registerVerifyCodeString),
											"", StringUtils
													.setDefaultValue(registerEmailString),
											this);
						}
					}

				} else {

					BaseToast.showBottomToast(R.string.select_one_type_to_register); // 错误形式的注册
				}
			}

			// A separate if rather than else: it runs on its own only when the user is already on
			// step two.
			if (whitchLay == 2) {

				if (this.verifyRegisterTwo()) {
					nextShow();
					whitchLay++;
				}
			}

			break;

		case R.id.registerbtnview_okbtn:

			if (this.verifyRegisterThree()) {

				register();

			}

			break;

		case R.id.registerthree_pwdclearlay:

			if (registerPwdClearLay.isShown()) {

				registerPwdEdit.setText("");

			}

			break;
		case R.id.registerthree_pwdaginclearlay:

			if (registerPwdAginClearLay.isShown()) {

				registerPwdAginEdit.setText("");

			}

			break;
		case R.id.registertwo_nameclearlay:

			if (registerNameClearLay.isShown()) {

				registerNameEdit.setText("");

			}

			break;
		case R.id.registertwo_boyimg:

			registerBoyImg.setImageResource(R.drawable.register_two_man_checked);
			registerGirlImg
					.setImageResource(R.drawable.register_two_women_normal);
			sex = 1;
			isSex = true;
			break;

		case R.id.registertwo_girlimg:

			registerGirlImg
					.setImageResource(R.drawable.register_two_women_checked);
			registerBoyImg.setImageResource(R.drawable.register_two_man_normal);
			sex = 0;
			isSex = true;
			break;

		case R.id.registertwo_agetxt:

			createAgeMenuAndShow(v);

			break;

		case R.id.registerone_phoneclearlay:

			if (registerPhoneClearLay.isShown()) {

				registerPhoneEdit.setText("");

			}

			break;

		case R.id.registerone_emailclearlay:

			if (registerEmailClearLay.isShown()) {

				registerEmailEdit.setText("");

			}

			break;

		case R.id.registerone_verifycodeclearlay:

			if (registerVerifyCodeClearLay.isShown()) {

				registerVerifyCodeEdit.setText("");

			}

			break;

		// Requests a code: the phone path first asks whether the number is already registered,
		// while the email path sends the code straight away.
		case R.id.registerone_verifytxt:
			if (this.isPhoneRegister()) {

				if (this.checkPhoneRegisterIleegal()) {

					BizUserSession userSession = new BizUserSession(mContext);
					userSession
							.isPhoneRegisterExistsAccount(
									StringUtils
											.setDefaultValue(registerPhoneString),
									this);
				}
			} else if (this.isEmailRegister()) {

				if (this.checkEmailRegisterIleegal()) {

					showLoadingDialog();
					BizVerifyCodeSession session = new BizVerifyCodeSession(
							mContext);
					session.sendVaildCodeForEmail("email",
							registerEmailString, this);

				}
			} else {
				BaseToast.showBottomToast(R.string.select_one_type_to_register); // 错误形式的注册
			}
			break;
		default:

			break;

		}

	}

	/**
	 * Sends the collected fields plus the stored verification token; the area code loses its '+'
	 * as in the SMS calls. The reply arrives in callBizRegisterCallBack.
	 */
	public void register() {

		showLoadingDialog();

		String code = etAreaCode.getText().toString().trim();
		// 去除+号：+86
		if (code.startsWith("+")) {
			code = code.substring(1);
		}

		User user = new User(StringUtils.setDefaultValue(registerNameString),
				registerPwdAginString, 
				StringUtils.setDefaultValue(registerPhoneString),
				StringUtils.setDefaultValue(registerEmailString), 
				StringUtils.setDefaultValue(ageString),
				StringUtils.setDefaultValue(registerWeightString),
				StringUtils.setDefaultValue(registerHeightString), sex + "",
				StringUtils.setDefaultValue(code),
				SharedPreferenceUtils.getValueByKey(this, "vaildToken"));

		BizUserSession userSession = new BizUserSession(mContext);

		userSession.register(user, this);
	}

	protected void onDestroy() {

		// Drops pending countdown ticks so the handler does not update views after the activity is
		// gone.
		if (handler.hasMessages(LASTTIME)) {

			handler.removeMessages(LASTTIME);
		}

		SMSSDK.unregisterEventHandler(eventHandler);

		unregisterReceiver(smsReceiver);

		super.onDestroy();
	}

	/** 0 未输入账号，1 手机号，2 电子邮箱 */
	public int sendVerifyCodeToWhitch() {

		int type = 0;

		registerPhoneString = registerPhoneEdit.getText().toString().trim();

		registerEmailString = registerEmailEdit.getText().toString().trim();

		if (TextUtils.isEmpty(registerPhoneString)
				&& TextUtils.isEmpty(registerEmailString)) {

			type = 0;

		} else {

			if (!TextUtils.isEmpty(registerPhoneString)) {

				type = 1;

			} else {

				type = 2;

			}

		}

		return type;

	}

	/**
	 * Picking an age stores it for registration, shows it, and closes the popup.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		switch (parent.getId()) {

		case R.id.agepopulistview:

			if (ageAdapter != null) {

				ageString = ageAdapter.getItem(position);

				registerAgeTxt.setText(ageString);

				ageMenu.dismiss();

			}

			break;
		}

	}

	/**
	 * Switches each field's frame, icon and divider between checked and normal drawables as focus
	 * enters or leaves it.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		switch (v.getId()) {

		case R.id.registerthree_pwdedit:

			if (hasFocus) {

				registerPwdLay.setBackgroundResource(R.drawable.editlaybg_checked);

				registerPwdImg.setImageResource(R.drawable.icon_key_sel);

				registerPwdArraw
						.setBackgroundResource(R.color.agelist_checkedcolor);

			} else {

				registerPwdLay.setBackgroundResource(R.drawable.editlaybg_normal);

				registerPwdImg.setImageResource(R.drawable.icon_key_def);

				registerPwdArraw
						.setBackgroundResource(R.color.editlayviewbgcolor);

			}

			break;

		case R.id.registerthree_pwdaginedit:

			if (hasFocus) {

				registerPwdAginLay.setBackgroundResource(R.drawable.editlaybg_checked);

				registerPwdAginImg.setImageResource(R.drawable.icon_key_sel);

				registerPwdAginArraw
						.setBackgroundResource(R.color.agelist_checkedcolor);

			} else {

				registerPwdAginLay
						.setBackgroundResource(R.drawable.editlaybg_normal);

				registerPwdAginImg.setImageResource(R.drawable.icon_key_def);

				registerPwdAginArraw
						.setBackgroundResource(R.color.editlayviewbgcolor);

			}

			break;

		case R.id.registertwo_nameedit:

			if (hasFocus) {

				registerNameLay
						.setBackgroundResource(R.drawable.editlaybg_checked);

				registerNameImg
						.setImageResource(R.drawable.register_two_nameicon_checked);

				registerNameArraw
						.setBackgroundResource(R.color.agelist_checkedcolor);

			} else {

				registerNameLay
						.setBackgroundResource(R.drawable.editlaybg_normal);

				registerNameImg
						.setImageResource(R.drawable.register_two_nameicon_normal);

				registerNameArraw
						.setBackgroundResource(R.color.editlayviewbgcolor);

			}

			break;
		case R.id.registerone_phoneedit:

			if (hasFocus) {

				registerPhoneLay
						.setBackgroundResource(R.drawable.editlaybg_checked);

			} else {

				registerPhoneLay
						.setBackgroundResource(R.drawable.editlaybg_normal);

			}

			break;

		case R.id.registerone_emailedit:

			if (hasFocus) {

				registerEmailLay
						.setBackgroundResource(R.drawable.editlaybg_checked);

				registerEmailImg
						.setImageResource(R.drawable.emailicon_checked);

				registerEmailArraw
						.setBackgroundResource(R.color.agelist_checkedcolor);

			} else {

				registerEmailLay
						.setBackgroundResource(R.drawable.editlaybg_normal);

				registerEmailImg.setImageResource(R.drawable.emailicon_normal);

				registerEmailArraw
						.setBackgroundResource(R.color.editlayviewbgcolor);

			}

			break;

		case R.id.registerone_verifycodeedit:

			if (hasFocus) {

				registerVerifyCodeLay
						.setBackgroundResource(R.drawable.editlaybg_checked);

			} else {

				registerVerifyCodeLay
						.setBackgroundResource(R.drawable.editlaybg_normal);

			}
			break;

		default:

			break;

		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		boolean dispatched = false;

		// On a fresh touch, hides the soft keyboard when isShouldHideInput approves for the
		// focused view, then dispatches normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			View v = getCurrentFocus();

			if (isShouldHideInput(v, ev)) {

				hideSoftInput();

			}

			dispatched = super.dispatchTouchEvent(ev);

		} else {

			// Other actions go to the window first and fall back to onTouchEvent when no view
			// consumed them.
			dispatched = getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);

		}

		return dispatched;
	}

	/**
	 * Centres the label over the seek bar thumb and shows the progress value. With the thumb
	 * centre at 100 px and a 40 px label the left margin is 80; a centre of 10 would give -10,
	 * clamped to 0.
	 */
	private void setSeekThumb(final TVSeekBar seekBar, final TextView tv) {

		RelativeLayout.LayoutParams paramsStrength = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		int leftmargin = seekBar.getSeekBarThumb().getBounds().centerX() - tv.getWidth() / 2;

		if (leftmargin < 0) {
			leftmargin = 0;
		}

		paramsStrength.leftMargin = leftmargin;

		tv.setLayoutParams(paramsStrength);

		tv.setText(seekBar.getProgress() + "");

	}

	@Override
	public void callSendVaildCodeForPhoneCallBack(RspStringEntity r) {

		dismissLoadingDialog();

		// responseFiter returning false means the reply passed its checks; only then does the
		// 60-second countdown start.
		if (!responseFiter(r)) {

			registerGetVerifyTxt.setVisibility(View.GONE);

			registerVerifyTimeTxt.setVisibility(View.VISIBLE);

			lastTime = 60;

			handler.sendEmptyMessage(LASTTIME);

			BaseToast.showBottomToast(R.string.verifycodesendtophonetxt);

		}

	}

	@Override
	public void callSendVaildCodeForEmailCallBack(RspStringEntity r) {

		dismissLoadingDialog();

		if (!responseFiter(r)) {

			registerGetVerifyTxt.setVisibility(View.GONE);

			registerVerifyTimeTxt.setVisibility(View.VISIBLE);

			lastTime = 60;

			handler.sendEmptyMessage(LASTTIME);

			BaseToast.showBottomToast(R.string.verifycodesendtoemailtxt);

		}

	}

	@Override
	public void callBizRegisterCallBack(RspStringEntity r) {

		dismissLoadingDialog();

		// A successful registration immediately logs in with the same credentials.
		if (!responseFiter(r)) {

			login();

		}
	}

	public void login() {

		showLoadingDialog();

		// Logs in with the phone number if one was typed, otherwise the email, using the confirmed
		// password.
		String s = sendVerifyCodeToWhitch() == 1 ? registerPhoneString
				: registerEmailString;

		ReqLoginUserEntity r = new ReqLoginUserEntity(s, registerPwdAginString,"mobile");

		BizUserSession userSession = new BizUserSession(mContext);

		userSession.login(r, this);

	}

	@Override
	public void callBizLoginCallBack(RspLoginUserEntity r) {

		dismissLoadingDialog();

		if (!responseFiter(r)) {

			// Saves the returned user before the getResult null checks below.
			mDBManager.saveUser(r.getResult());

			if (r.getResult() != null) {
				ObandAppLog.v(TAG, "nickname========" + r.getResult().getUserName());
			}

			BaseToast.showBottomToast(R.string.registersuccesstxt);

			if (r.getResult() != null) {

				SharedPreferenceUtils.putValueAndKey(mContext, "currentuserid", r
						.getResult().getId());

			}

			SharedPreferenceUtils.putValueAndKey(this, "firstopen", "1");

			if (r.getResult() != null) {

				SharedPreferenceUtils.putValueAndKey(mContext, "token",r.getResult().getToken());

			}

			if (sendVerifyCodeToWhitch() == 1) { // 发送的验证码类型

				SharedPreferenceUtils.putValueAndKey(mContext, "currentaccount",registerPhoneString);

			} else {

				SharedPreferenceUtils.putValueAndKey(mContext, "currentaccount",registerEmailString);

			}

			// Must come after currentuserid is stored above, because it loads the user and tags
			// the settings with that id.
			setDefaultSettings(r.getResult());

			Intent intent = new Intent(this, MainActivity.class);

			// Clears the task so Back from the main screen does not return to registration.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(intent);

			finish();

		}

	}

	/**
	 * Writes default targets for the new user: a step length of 50, 10000 steps, sleep from minute
	 * 1290 (21*60+30, 21:30) to minute 420 (07:00), and diet 1980 for sex "1" or an unknown user,
	 * otherwise 1800.
	 */
	public void setDefaultSettings(User u) {

		User user = mDBManager
				.getUserById(SharedPreferenceUtils.getValueByKey(
						RegisterActivity.this, "currentuserid"));

		if (user != null) {

			user.setStepDistance("50");

			mDBManager.updateUserByID(user);
		}

		SportSetting sportSetting = new SportSetting();
		sportSetting.setId(UUID.randomUUID().toString());
		sportSetting.setSetupTime(new Date());
		sportSetting.setCreateTime(new Date());
		sportSetting.setValue("10000");
		sportSetting.setType("target");
		sportSetting.setUserId(SharedPreferenceUtils.getValueByKey(
				RegisterActivity.this, "currentuserid"));

		mDBManager.addSportsSetting(sportSetting);

		SleepSetting sleepSetting = new SleepSetting();
		sleepSetting.setCreateTime(new Date());
		sleepSetting.setEndTime(420); // 07:00
		sleepSetting.setId(UUID.randomUUID().toString());
		sleepSetting.setSetupTime(new Date());
		sleepSetting.setStartTime(1290); // 21:30
		sleepSetting.setType("target");
		sleepSetting.setUserId(SharedPreferenceUtils.getValueByKey(
				RegisterActivity.this, "currentuserid"));

		mDBManager.addSleepSetting(sleepSetting);

		DietSetting dietSetting = new DietSetting();
		dietSetting.setCreateTime(new Date());
		dietSetting.setId(UUID.randomUUID().toString());
		dietSetting.setSetupTime(new Date());
		dietSetting.setType("target");
		dietSetting.setUserId(SharedPreferenceUtils.getValueByKey(
				RegisterActivity.this, "currentuserid"));

		if (u != null) {

			if ("1".equals(u.getSex())) {

				dietSetting.setValue("1980");

			} else {

				dietSetting.setValue("1800");

			}

		} else {

			dietSetting.setValue("1980");

		}

		mDBManager.addDietSetting(dietSetting);

	}

	@Override
	public void callBizIsExistsAccountCallBack(RspStringEntity r) {

		dismissLoadingDialog();

		if (!responseFiter(r)) {

			// The server's result becomes the token that register() sends later.
			SharedPreferenceUtils.putValueAndKey(mContext, "vaildToken",
					r.getResult());

			nextShow();

			whitchLay++;

		}

	}

	@Override
	public void callBizPhoneRegisterIsExistsAccountCallBack(RspStringEntity r) {

		dismissLoadingDialog();

		if (!responseFiter(r)) {

			// "true" means the phone is already registered; anything else fetches the country
			// list, which leads to checkPhoneNum and the SMS request.
			if (r.getResult().equals("true")) {

				BaseToast
						.showBottomToast(R.string.accounthasbeenregisteredtxt);

			} else {
				
				showLoadingDialog();
				// Marks the pending SMSSDK request as the country-list fetch for the error branch.
				step = 0;
				SMSSDK.getSupportedCountries();

			}
		}
	}

}
