/*
 * Base activity that makes a BaseView its whole content and forwards every title-bar, content and
 * error-state call to it. Most setters also cache their argument in a field so the screen can be
 * rebuilt later. onCreate sets the content view, opens the database manager and loads the current
 * user from shared preferences; subclasses then fill the title and content through the IBaseView
 * methods. When the network-error view is tapped, a fresh BaseView replaces the old one, the
 * cached title, visibility, listener and content values are replayed, and then the retry callback
 * runs. It also keeps one loading dialog at a time, screens server responses, and offers helpers
 * for the soft keyboard, fonts and swipe gestures.
 */
package com.braremex.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.braremex.bean.BaseResponse;
import com.braremex.bean.User;
import com.braremex.network.Connection;
import com.braremex.touchfitapp.LoginActivity;
import com.braremex.touchfitapp.R;
import com.braremex.utils.BaseDialog;
import com.braremex.utils.BaseToast;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.UIHelper;

/**
 * 
 * <p>
 * 类名称 ：Activity基类
 * </p>
 */
public class BaseActivity extends BaseVarActivity implements
		IBaseView {
	private BaseView mBaseView;
	private InputMethodManager mInput;
	public String mUserId;
	public User mDbUser;
	// 加载框
	private Dialog mLoading;
	
	/**
	 * Marker for a visibility that was never set: Android visibility constants (VISIBLE 0,
	 * INVISIBLE 4, GONE 8) can never equal -1111, so the retry handler replays only visibilities a
	 * subclass actually chose.
	 */
	private static final int DEFAULT_VISABLE = -1111;
	/**
	 * Default left-button action installed in onCreate, which closes the screen with the
	 * slide-back animation; it is also cached as leftonClickListener, so it survives a retry
	 * rebuild.
	 */
	private OnClickListener mBackOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	};
	/**
	 * Layout id and initializer of the last content shown, which the retry handler passes back to
	 * showContentView; resid stays 0 and init null if no content was set.
	 */
	private int resid;
	private InitUI init;
	
	private int titleVisable = DEFAULT_VISABLE;
	private int leftVisable = DEFAULT_VISABLE;
	private int rightVisable = DEFAULT_VISABLE;
	private int rightDietVisable = DEFAULT_VISABLE;
	private String titleText;
	private String rightText;
	private int titleColor;
	/**
	 * Needed because any int, 0 included, is a valid color, so titleColor alone cannot tell
	 * whether a color was ever set.
	 */
	private boolean titleColorSet = false;
	private OnClickListener leftonClickListener;
	private OnClickListener rightonClickListener;
	/**
	 * When true, dispatchTouchEvent returns the gesture detector's result instead of the normal
	 * dispatch result; it is off until enableSliding(true) is called.
	 */
	private boolean mEnableSliding = false;
	private OnClickListener rightDietOnClickListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Slide-in enter animation, matching the slide-out used on each finish path in this class.
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);  
		super.onCreate(savedInstanceState);
		// mContext and mDBManager are inherited; the BaseView must exist before setContentView and
		// before setLeftClickListener, which forwards to it.
		mBaseView = new BaseView(mContext);
		mInput = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(mBaseView);
		// The database manager has to be ready before the user lookup below reads mDBManager.
		initDbManager();
		setLeftClickListener(mBackOnClickListener);
		// When no user id is stored the value is empty or null, mDbUser stays null, and subclasses
		// must allow for that.
		mUserId = SharedPreferenceUtils.getValueByKey(this, "currentuserid");
		if(!TextUtils.isEmpty(mUserId)){
			mDbUser = mDBManager.getUserById(mUserId);
		}
	}
	
	public void setBaseViewCustomeGestureListener(BaseView.CustomGestureLitsener mCustomGestureLitsener){
		mBaseView.setCustomGestureLitsener(mCustomGestureLitsener);
	}
	
	@Override
	public void showNetErrorView(onRetryListener onRetryListener) {
		mBaseView.showNetErrorView(onRetryListener);
		// The click handler swaps the error-state BaseView for a new one, so only values the
		// setters cached can be restored; a new setter needs its own field and a replay step here
		// to survive a retry.
		mBaseView.getmBaseViewSubNetError().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaseView = null;
				mBaseView = new BaseView(mContext);
				setContentView(mBaseView);
				// Each value is replayed only if it was set; the empty-string, flag, sentinel and
				// null checks leave the fresh BaseView's defaults for the rest.
				if(!TextUtils.isEmpty(titleText)){
					setTitleText(titleText);
				}
				if(!TextUtils.isEmpty(rightText)){
					setRightText(rightText);
				}
				if(titleColorSet){
					setTitleBgColor(titleColor);
				}
				if(titleVisable != DEFAULT_VISABLE){
					setTitleVisiable(titleVisable);
				}
				if(rightVisable != DEFAULT_VISABLE){
					showRight(rightVisable);
				}
				if(rightDietVisable != DEFAULT_VISABLE){
					showRightDiet(rightDietVisable);
				}
				if(leftVisable != DEFAULT_VISABLE){
					showLeft(leftVisable);
				}
				if(leftonClickListener != null){
					setLeftClickListener(leftonClickListener);
				}
				if(rightonClickListener != null){
					setRightClickListener(rightonClickListener);
				}
				if(rightDietOnClickListener != null){
					setRightDietClickListener(rightDietOnClickListener);
				}
				// Content is rebuilt from the last resid and init before the callback runs, so the
				// retry works against the new views.
				showContentView(resid, init);
				if(onRetryListener != null){
					onRetryListener.callRetry();
				}
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = false;
		if (mEnableSliding) {
			// With sliding on, the event still reaches the view hierarchy, but its handled flag is
			// dropped and the detector's result is returned instead.
			super.dispatchTouchEvent(ev);
			flag = mBaseView.getmDetector().onTouchEvent(ev);
		} else {
			flag = super.dispatchTouchEvent(ev);
		}
		return flag;
	}

	public void enableSliding(boolean b) {
		mEnableSliding = b;
	}

	public void setTypeFace(TextView tv) {
		// The font asset is loaded again on every call.
		Typeface mTypeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/italy.ttf");
		tv.setTypeface(mTypeFace);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first back press (repeat count 0) reports RESULT_OK and closes the screen
			// with the slide-back animation; repeats from a held key skip this, and the event goes
			// on to super in both cases.
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void showSubTechErrorView() {
		mBaseView.showSubTechErrorView();
	}
	
	@Override
	public void showEmptyView() {
		mBaseView.showEmptyView();
	}

	@Override
	public void addContentView(int resid) {
		this.resid = resid;
		mBaseView.addContentView(resid);
	}
	
	@Override
	public void showContentView(InitUI init) {
		this.init = init;
		mBaseView.showContentView(init);
	}
	
	@Override
	public void showContentView(int resId,InitUI init) {
		this.resid = resId;
		this.init = init;
		mBaseView.showContentView(resId,init);
	}

	@Override
	public void setTitleVisiable(int visiable) {
		this.titleVisable = visiable;
		mBaseView.setTitleVisiable(visiable);
	}

	@Override
	public void setTitleText(int resId) {
		// The resolved string is cached rather than the id, so the retry path replays it through
		// setTitleText(String).
		titleText = mContext.getResources().getString(resId);
		mBaseView.setTitleText(resId);
	}

	@Override
	public void setTitleText(String title) {
		titleText = title;
		mBaseView.setTitleText(title);
	}

	@Override
	public void setTitleBgColor(int color) {
		titleColor = color;
		titleColorSet = true;
		mBaseView.setTitleBgColor(color);
	}
	@Override
	public void showLeft(int visiable) {
		this.leftVisable = visiable;
		mBaseView.showLeft(visiable);
	}

	@Override
	public void showRight(int visiable) {
		this.rightVisable = visiable;
		mBaseView.showRight(visiable);
	}

	@Override
	public void setRightText(String text) {
		this.rightText = text;
		mBaseView.setRightText(text);
	}

	@Override
	public void setLeftClickListener(OnClickListener onClickListener) {
		this.leftonClickListener = onClickListener;
		mBaseView.setLeftClickListener(onClickListener);
	}

	@Override
	public void setRightClickListener(OnClickListener onClickListener) {
		this.rightonClickListener = onClickListener;
		mBaseView.setRightClickListener(onClickListener);
	}
	
	@Override
	public void showRightDiet(int visible) {
		this.rightDietVisable = visible;
		mBaseView.showRightDiet(visible);
	}

	@Override
	public void setRightDietClickListener(OnClickListener onClickListener) {
		this.rightDietOnClickListener = onClickListener;
		mBaseView.setRightDietClickListener(onClickListener);
	}
	
	@Override
	public TextView getRightView(){
		return mBaseView.getRightView();
	}
	
	@Override
	public void addVerticalView(View v){
		mBaseView.addVerticalView(v);
	}
	
	public void showLoadingDialog() {
		// mLoading is overwritten, so the current dialog is dismissed first and at most one stays
		// on screen; cancelling any of them closes the activity through mOnCancelListener.
		this.dismissLoadingDialog();
		this.mLoading = BaseDialog.createProgressDialog(mContext, null, mOnCancelListener);
		this.mLoading.show();
	}
	
	public void showLoadingDialog(String msg) {
		this.dismissLoadingDialog();
		this.mLoading = BaseDialog.createProgressDialog(mContext, msg, mOnCancelListener);
		this.mLoading.show();
	}
	
	public void showNoDismissLoadingDialog(boolean b, String msg) {
		this.dismissLoadingDialog();
		this.mLoading = BaseDialog.createProgressDialog(mContext, msg, mOnCancelListener,b);
		this.mLoading.show();
	}
	
	public void showNoDismissLoadingDialog(boolean b, int msg) {
		this.dismissLoadingDialog();
		this.mLoading = BaseDialog.createProgressDialog(mContext, getResources().getString(msg), mOnCancelListener,b);
		this.mLoading.show();
	}
	
	public void showLoadingDialog(int msg) {
		this.dismissLoadingDialog();
		this.mLoading = BaseDialog.createProgressDialog(mContext, getResources().getString(msg), mOnCancelListener);
		this.mLoading.show();
	}
	
	/**
	 * Returns true when the caller should stop: a null response, the login-expired code or any
	 * unlisted code, each after a toast. Returns false with no toast for the codes ok and F11111.
	 */
	public boolean responseFiter(BaseResponse response) {
		boolean flag = true;
		if (response == null) {
			// A null response is reported as a busy server when the device has connectivity, and
			// as a network failure otherwise.
			if(Connection.isNetworkConnected(this)){
				BaseToast.showBottomLongToast(R.string.serverisbusytxt);
			}else{
				BaseToast.showBottomLongToast(R.string.network_fail);
			}
		} else if ("F0019".equals(response.getCode())) {// 登录过期
			BaseToast.showBottomLongToast(getResources().getString(R.string.loginaginpleasetxt));
			// Toast plus redirect to LoginActivity; the method still returns true.
			UIHelper.toLogin(this, LoginActivity.class);
		} else if ("ok".equals(response.getCode())) {
			flag = false;
		} else if("F11111".equals(response.getCode())) {
			flag = false;
		} else {
			// Any other code is turned into a readable message by StringUtils.parseErrorMsg.
			BaseToast.showBottomLongToast(StringUtils.parseErrorMsg(this, response.getCode()));
		}
		return flag;
	}
	
	/**
	 * Shared by all loading dialogs: cancelling one finishes the activity with the slide-back
	 * animation.
	 */
	private OnCancelListener mOnCancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	};
	
	public void dismissLoadingDialog() {
		// Does nothing when no dialog was created or it is already hidden; mLoading keeps its
		// reference either way.
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}
	
	public boolean isShow() {
		return (mLoading == null) ? false : mLoading.isShowing();
	}
	
	public boolean isSoftInputShow() {
		// isActive() with no argument reports whether any view is active in the input method, not
		// whether the keyboard is visible.
		return mInput != null && mInput.isActive();
	}
	
	/**
	 * Returns true only for an EditText touched outside its bounds; null and other views give
	 * false. Example: an EditText at window position (100, 200) sized 300 by 80 gives left 100,
	 * top 200, right 400, bottom 280, so a touch at (250, 240) returns false and one at (100, 240)
	 * returns true, because the comparisons are strict and the edges count as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	public void hideSoftInput() {
		// Uses the BaseView's window token, so onCreate must have run first.
		mInput.hideSoftInputFromWindow(mBaseView.getWindowToken(), 0);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it does not outlive the activity's
		// window.
		dismissLoadingDialog();
		super.onDestroy();
	}

	@Override
	public void showBackgroundDark() {
		mBaseView.showBackgroundDark();
		
	}

	@Override
	public void HideBackground() {
		mBaseView.HideBackground();
		
	}
	
	public void setTitleTypeFace(){
		mBaseView.setTitleTypeFace();
	}
}
