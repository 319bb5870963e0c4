/*
 * Runs the change-password screen: four input rows (phone, old password, new password, new
 * password again), each with focus highlighting and a clear button, plus a confirm button.
 * onCreate sets the title and layout and hands this activity over as the InitUI, and initUi binds
 * the views and attaches the listeners. Tapping confirm runs verifyInput, which fills the four
 * string fields that onClick then sends through BizUserSession. The result comes back in
 * callBizChangePwdCallBack, which on success clears the stored session and device keys,
 * disconnects the band devices and returns to the login screen.
 */
package com.braremex.touchfitapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.RspStringEntity;
import com.braremex.biz.session.BizUserSession;
import com.braremex.bizcallback.user.BizChangePwdCallBack;
import com.braremex.device.AppQueueManager;
import com.braremex.device.FiiBandDeviceConnect;
import com.braremex.device.ObandO2DeviceConnect;
import com.braremex.device.ObandT1DeviceConnect;
import com.braremex.device.ObandT2DeviceConnect;
import com.braremex.event.UpdateUiEvent;
import com.braremex.utils.BaseToast;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;
import com.braremex.widget.CustomTextWatch;

import de.greenrobot.event.EventBus;

public class ChangePwdActivity extends BaseActivity implements IBaseView.InitUI,
		View.OnClickListener, View.OnFocusChangeListener, BizChangePwdCallBack {

	public final static String TAG = "ChangePwdActivity";

	/**
	 * Each input row has five views: the row layout, its icon and divider, which onFocusChange
	 * restyles, the EditText, and the clear area that onClick uses to empty that EditText.
	 */
	private LinearLayout changePwdPhoneLay;
	private ImageView changePwdPhoneImg;
	private View changePwdPhoneArraw;
	private EditText changePwdPhoneEdit;
	private LinearLayout changePwdPhoneClearLay;
	private LinearLayout changePwdOldPwdLay;
	private ImageView changePwdOldPwdImg;
	private View changePwdOldPwdArraw;
	private EditText changePwdOldPwdEdit;
	private LinearLayout changePwdOldPwdClearLay;
	private LinearLayout changePwdNewPwdLay;
	private ImageView changePwdNewPwdImg;
	private View changePwdNewPwdArraw;
	private EditText changePwdNewPwdEdit;
	private LinearLayout changePwdNewPwdClearLay;
	private LinearLayout changePwdNewPwdAginLay;
	private ImageView changePwdNewPwdAginImg;
	private View changePwdNewPwdAginArraw;
	private EditText changePwdNewPwdAginEdit;
	private LinearLayout changePwdNewPwdAginClearLay;
	private Button changePwdOkBtn;
	/**
	 * Trimmed copies of the four inputs, written only by verifyInput and read by onClick when the
	 * request is built, so they hold the values from the most recent confirm tap.
	 */
	private String changePwdPhoneString;
	private String changePwdOldPwdString;
	private String changePwdNewPwdString;
	private String changePwdNewPwdAginString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initDbManager runs before anything else, which keeps mDBManager ready for the success
		// callback, where it deletes the user's sleep records.
		initDbManager();
		showLeft(0);
		setTitleText(R.string.changepwdtxt);
		showContentView(R.layout.changepwd_layout, this);
	}

	@Override
	public void initUi() {
		changePwdPhoneLay = (LinearLayout) findViewById(R.id.changepwd_phonelay);
		changePwdPhoneImg = (ImageView) findViewById(R.id.changepwd_phoneimg);
		changePwdPhoneArraw = findViewById(R.id.changepwd_phonearraw);
		changePwdPhoneEdit = (EditText) findViewById(R.id.changepwd_phoneedit);
		changePwdPhoneClearLay = (LinearLayout) findViewById(R.id.changepwd_phoneclearlay);
		changePwdOldPwdLay = (LinearLayout) findViewById(R.id.changepwd_oldpwdlay);
		changePwdOldPwdImg = (ImageView) findViewById(R.id.changepwd_oldpwdimg);
		changePwdOldPwdArraw = findViewById(R.id.changepwd_oldpwdarraw);
		changePwdOldPwdEdit = (EditText) findViewById(R.id.changepwd_oldpwdedit);
		changePwdOldPwdClearLay = (LinearLayout) findViewById(R.id.changepwd_oldpwdclearlay);
		changePwdNewPwdLay = (LinearLayout) findViewById(R.id.changepwd_newpwdlay);
		changePwdNewPwdImg = (ImageView) findViewById(R.id.changepwd_newpwdimg);
		changePwdNewPwdArraw = findViewById(R.id.changepwd_newpwdarraw);
		changePwdNewPwdEdit = (EditText) findViewById(R.id.changepwd_newpwdedit);
		changePwdNewPwdClearLay = (LinearLayout) findViewById(R.id.changepwd_newpwdclearlay);
		changePwdNewPwdAginLay = (LinearLayout) findViewById(R.id.changepwd_newpwdaginlay);
		changePwdNewPwdAginImg = (ImageView) findViewById(R.id.changepwd_newpwdaginimg);
		changePwdNewPwdAginArraw = findViewById(R.id.changepwd_newpwdaginarraw);
		changePwdNewPwdAginEdit = (EditText) findViewById(R.id.changepwd_newpwdaginedit);
		changePwdNewPwdAginClearLay = (LinearLayout) findViewById(R.id.changepwd_newpwdaginclearlay);
		changePwdOkBtn = (Button) findViewById(R.id.changepwd_okbtn);
		changePwdPhoneEdit.setOnFocusChangeListener(this);
		// Each CustomTextWatch receives its row's clear area, pairing that area with the EditText
		// it watches.
		changePwdPhoneEdit.addTextChangedListener(new CustomTextWatch(this,
				changePwdPhoneClearLay));
		changePwdOldPwdEdit.setOnFocusChangeListener(this);
		changePwdOldPwdEdit.addTextChangedListener(new CustomTextWatch(this,
				changePwdOldPwdClearLay));
		changePwdNewPwdEdit.setOnFocusChangeListener(this);
		changePwdNewPwdEdit.addTextChangedListener(new CustomTextWatch(this,
				changePwdNewPwdClearLay));
		changePwdNewPwdAginEdit.setOnFocusChangeListener(this);
		changePwdNewPwdAginEdit.addTextChangedListener(new CustomTextWatch(
				this, changePwdNewPwdAginClearLay));
		changePwdOkBtn.setOnClickListener(this);
		changePwdPhoneClearLay.setOnClickListener(this);
		changePwdOldPwdClearLay.setOnClickListener(this);
		changePwdNewPwdClearLay.setOnClickListener(this);
		changePwdNewPwdAginClearLay.setOnClickListener(this);
	}

	public void showError(int stringId) {
		BaseToast.showBottomLongToast(stringId);

	}

	public void showError(String string) {
		BaseToast.showBottomLongToast(string);
	}

	/**
	 * Runs the checks in a fixed order and shows a toast only for the first one that fails, then
	 * returns false; it returns true only when every check passes. For example, old "abc", new
	 * "Abc123" and repeat "Abc124" get past the first four checks, fail the equality check and
	 * show newpwdtwicenotsametxt. The phone field is read and trimmed but never checked.
	 */
	public boolean verifyInput() {
		boolean flaged = false;
		changePwdPhoneString = changePwdPhoneEdit.getText().toString().trim();
		changePwdOldPwdString = changePwdOldPwdEdit.getText().toString().trim();
		// Trimming means " Abc123 " and "Abc123" count as equal in the final comparison.
		changePwdNewPwdString = changePwdNewPwdEdit.getText().toString().trim();
		changePwdNewPwdAginString = changePwdNewPwdAginEdit.getText()
				.toString().trim();
		if (TextUtils.isEmpty(changePwdOldPwdString)) {
			showError(R.string.inputoldpwdtxt);
		} else if (TextUtils.isEmpty(changePwdNewPwdString)) {
			showError(R.string.inputnewpwdtxt);
		} else if (!StringUtils.isVerifyPwd(changePwdNewPwdString)) {
			showError(R.string.pwdverifytxt);
		} else if (TextUtils.isEmpty(changePwdNewPwdAginString)) {
			showError(R.string.inputnewpwdagintxt);
		} else if (!changePwdNewPwdString.equals(changePwdNewPwdAginString)) {
			showError(R.string.newpwdtwicenotsametxt);
		} else {
			flaged = true;
		}
		return flaged;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepwd_phoneclearlay:
			// isShown is true only when the clear area and all of its ancestors are visible, so
			// the field is emptied only when its clear button can be seen.
			if (changePwdPhoneClearLay.isShown()) {
				changePwdPhoneEdit.setText("");
			}
			break;
		case R.id.changepwd_oldpwdclearlay:
			if (changePwdOldPwdClearLay.isShown()) {
				changePwdOldPwdEdit.setText("");
			}
			break;
		case R.id.changepwd_newpwdclearlay:
			if (changePwdNewPwdClearLay.isShown()) {
				changePwdNewPwdEdit.setText("");
			}
			break;
		case R.id.changepwd_newpwdaginclearlay:
			if (changePwdNewPwdAginClearLay.isShown()) {
				changePwdNewPwdAginEdit.setText("");
			}
			break;
		case R.id.changepwd_okbtn:
			boolean verifyCode = verifyInput();
			if (verifyCode) {
				// The loading dialog stays up until callBizChangePwdCallBack dismisses it.
				showLoadingDialog();
				BizUserSession bizUserSession = new BizUserSession(mContext);
				// The account is read from the "currentaccount" preference, not from the phone
				// field. The repeat field is sent as the new password, which is safe to use
				// because verifyInput has already confirmed it equals the new password. The
				// literal "mobile " string is passed through unchanged.
				bizUserSession.changePwd(SharedPreferenceUtils.getValueByKey(
						mContext, "currentaccount"),
						StringUtils.setDefaultValue(changePwdOldPwdString),
						StringUtils
								.setDefaultValue(changePwdNewPwdAginString),
						"mobile ", this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On a finger-down the soft keyboard is hidden when isShouldHideInput says the touch falls
		// outside the focused view, and the event then goes through the normal activity dispatch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, event)) {
				hideSoftInput();
			}
			return super.dispatchTouchEvent(event);
		}
		// Every other action goes straight to the window's view tree and falls back to
		// onTouchEvent only when no view consumes it.
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The four cases have the same shape: gaining focus switches the row background, icon and
		// divider to the checked drawables and colour, and losing focus switches them back to the
		// normal ones. All four rows share the same icon drawables.
		switch (v.getId()) {
		case R.id.changepwd_phoneedit:
			if (hasFocus) {
				changePwdPhoneLay
						.setBackgroundResource(R.drawable.editlaybg_checked);
				changePwdPhoneImg
						.setImageResource(R.drawable.register_two_nameicon_checked);
				changePwdPhoneArraw
						.setBackgroundResource(R.color.agelist_checkedcolor);
			} else {
				changePwdPhoneLay
						.setBackgroundResource(R.drawable.editlaybg_normal);
				changePwdPhoneImg
						.setImageResource(R.drawable.register_two_nameicon_normal);
				changePwdPhoneArraw
						.setBackgroundResource(R.color.editlayviewbgcolor);
			}
			break;
		case R.id.changepwd_oldpwdedit:
			if (hasFocus) {
				changePwdOldPwdLay
						.setBackgroundResource(R.drawable.editlaybg_checked);
				changePwdOldPwdImg
						.setImageResource(R.drawable.register_two_nameicon_checked);
				changePwdOldPwdArraw
						.setBackgroundResource(R.color.agelist_checkedcolor);
			} else {
				changePwdOldPwdLay
						.setBackgroundResource(R.drawable.editlaybg_normal);
				changePwdOldPwdImg
						.setImageResource(R.drawable.register_two_nameicon_normal);
				changePwdOldPwdArraw
						.setBackgroundResource(R.color.editlayviewbgcolor);
			}
			break;
		case R.id.changepwd_newpwdedit:
			if (hasFocus) {
				changePwdNewPwdLay
						.setBackgroundResource(R.drawable.editlaybg_checked);
				changePwdNewPwdImg
						.setImageResource(R.drawable.register_two_nameicon_checked);
				changePwdNewPwdArraw
						.setBackgroundResource(R.color.agelist_checkedcolor);
			} else {
				changePwdNewPwdLay
						.setBackgroundResource(R.drawable.editlaybg_normal);
				changePwdNewPwdImg
						.setImageResource(R.drawable.register_two_nameicon_normal);
				changePwdNewPwdArraw
						.setBackgroundResource(R.color.editlayviewbgcolor);
			}
			break;
		case R.id.changepwd_newpwdaginedit:
			if (hasFocus) {
				changePwdNewPwdAginLay
						.setBackgroundResource(R.drawable.editlaybg_checked);
				changePwdNewPwdAginImg
						.setImageResource(R.drawable.register_two_nameicon_checked);
				changePwdNewPwdAginArraw
						.setBackgroundResource(R.color.agelist_checkedcolor);
			} else {
				changePwdNewPwdAginLay
						.setBackgroundResource(R.drawable.editlaybg_normal);
				changePwdNewPwdAginImg
						.setImageResource(R.drawable.register_two_nameicon_normal);
				changePwdNewPwdAginArraw
						.setBackgroundResource(R.color.editlayviewbgcolor);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void callBizChangePwdCallBack(RspStringEntity response) {
		dismissLoadingDialog();
		// responseFiter returns true for an error response, so everything below runs only after a
		// successful change.
		boolean isError = responseFiter(response);
		if (!isError) {
			// Posts an UpdateUiEvent with flag 12 on the default EventBus, so any subscribed
			// screen is told before the session data is cleared.
			UpdateUiEvent updateUiEvent = new UpdateUiEvent();
			updateUiEvent.setFlag(12);
			EventBus.getDefault().post(updateUiEvent);
			// Clears the stored user id and token, so the old login cannot be reused after the
			// password change.
			SharedPreferenceUtils.putValueAndKey(this,
					"currentuserid", null);
			SharedPreferenceUtils.putValueAndKey(this, "token", null);
			// The device work queue is shut down before the current device id and type are
			// cleared, and before the devices are disconnected.
			AppQueueManager.getInstance().shutdownWork();
			SharedPreferenceUtils.putValueAndKey(this,
					"current_device_ID", null);
			SharedPreferenceUtils.putValueAndKey(this,
					"current_divice_type", null);
			SharedPreferenceUtils.removeKey(mContext,
					"wether_show_setting_dialog");
			SharedPreferenceUtils.removeKey(mContext,
					"hardware_version");
			// mUserId still holds the old user's id here, because only the stored preference was
			// cleared above, not the field.
			mDBManager.delSleepItemByUserIdAndDate(mUserId);
			// Disconnects each of the four device connection singletons whatever device type was
			// in use, so no band stays connected to the signed-out account.
			ObandT2DeviceConnect.getinstance(mContext).disconnect();
			ObandT1DeviceConnect.getinstance(mContext).disconnect();
			FiiBandDeviceConnect.getinstance(mContext).disconnect();
			ObandO2DeviceConnect.getinstance(mContext).disconnect();
			// Resetting the version-read flag makes the T2 connection read the hardware version
			// again on its next connection, in line with the removed "hardware_version" key.
			ObandT2DeviceConnect.getinstance(mContext).setHasReadVersion(false);
			BaseToast.showBottomLongToast(R.string.changepwdsuccesstxt);
			// finish removes this screen, so the back button from LoginActivity does not return to
			// the change-password form.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
