/*
 * Lets the user change the nickname: the current nick arrives as the intent_nick extra, Save sends
 * it to the server together with the stored weight, height, age range, logo and step length, and
 * on success the callback writes the new nick into the local user record, closes the screen and
 * posts flag 5 so the settings page refreshes.
 */
package com.braremex.touchfitapp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.RspStringEntity;
import com.braremex.bean.User;
import com.braremex.biz.session.BizUserSession;
import com.braremex.bizcallback.user.BizUpdateUserInfoCallBack;
import com.braremex.event.UpdateUiEvent;
import com.braremex.utils.BaseToast;
import com.braremex.utils.SharedPreferenceUtils;

import de.greenrobot.event.EventBus;

/**
 * 修改用户昵称界面
 */
public class ModifyUserInfoActivity extends BaseActivity implements IBaseView.InitUI, View.OnClickListener,BizUpdateUserInfoCallBack {

	private Button btnSave;
	private EditText etNick;

	private BizUserSession userSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showContentView(R.layout.modify_personal_info_layout, this);
		setTitleText(R.string.update_nick);
	}

	@Override
	public void initUi() {
		etNick = (EditText) findViewById(R.id.modify_et_nick);
		String nick = getIntent().getStringExtra("intent_nick");
		etNick.setText(nick);
		// Places the cursor after the prefilled nickname.
		etNick.setSelection(nick.length());
		btnSave = (Button) findViewById(R.id.modify_btn_save);
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_btn_save:
			String nick = etNick.getText().toString();
			// An empty nickname only shows a prompt; nothing is sent.
			if (TextUtils.isEmpty(nick)) {
				BaseToast.showBottomToast(R.string.inputnametxt);
			}else{
				updateUserNick(nick);

			}

			break;
		default:
			break;
		}
	}

	/**
	 * update nick by http, the result is saved to sqlite in the callback
	 *
	 * @param nick
	 */
	public void updateUserNick(String nick) {
		showLoadingDialog();
		if(userSession==null)userSession = new BizUserSession(mContext);


		String data = mDbUser.getStepDistance();
		// The step length defaults to 40 when the stored value is empty, so "" gives 40 and "65"
		// gives 65; a non-numeric value makes parseInt throw NumberFormatException.
		int stepLength = 40;
		if (!(TextUtils.isEmpty(data))) {
			stepLength = Integer.parseInt(data);
		}

		// The user is reloaded by the current user id so that the server gets its latest weight,
		// height, age range and logo.
		mDbUser=mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(this,"currentuserid"));

		userSession.updateUserInfo(SharedPreferenceUtils.getValueByKey(mContext, "currentaccount"),
				mDbUser.getWeight(),mDbUser.getHeight(),mDbUser.getAgeRange(),mDbUser.getLogo(),
				nick,
				stepLength, this);
	}

	@Override
	public void callUpdateUserInfoCallBack(RspStringEntity r) {
		dismissLoadingDialog();
		// The success path runs only when responseFiter returns false for the response.
		if (!responseFiter(r)) {
			BaseToast.showBottomLongToast(this.getResources().getString(R.string.update_nick_success));

			User user = mDBManager.getUserById(SharedPreferenceUtils.getValueByKey(this,"currentuserid"));
			if (null != user) {
				// The stored name is read again from the field and trimmed, while the sent nick
				// was not trimmed, so surrounding spaces reach the server but not the local
				// record.
				user.setUserName(etNick.getText().toString().trim());
				mDBManager.updateUserByID(user);
			}
			finish();
			//用来自动刷新设置页面
			UpdateUiEvent event = new UpdateUiEvent();
			event.setFlag(5);
			EventBus.getDefault().post(event);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a finger-down, the keyboard is hidden when isShouldHideInput says the touch falls
		// outside the focused view. Other actions skip the activity's own dispatch and go to the
		// window first, then fall back to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput();
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}

		return onTouchEvent(ev);
	}

}
