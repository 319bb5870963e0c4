/*
 * Base fragment that uses a BaseView as its root view and forwards title-bar, content and
 * error-state calls to it. onCreate takes the host activity as context, opens the database manager
 * and loads the current user. onCreateView then builds the BaseView and calls the abstract
 * onCreateView() so the subclass can fill it before it is returned. Unlike BaseActivity, a tap on
 * the network-error view only calls the retry callback and keeps the existing BaseView. It also
 * keeps one loading dialog at a time and screens server responses, sending the user to login for
 * the login-expired code and AppExceptionMsg.F0030.
 */
package com.braremex.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.braremex.bean.BaseResponse;
import com.braremex.bean.User;
import com.braremex.db.ObandDBManager;
import com.braremex.exception.AppExceptionMsg;
import com.braremex.touchfitapp.LoginActivity;
import com.braremex.touchfitapp.R;
import com.braremex.utils.BaseDialog;
import com.braremex.utils.BaseToast;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;
import com.braremex.utils.UIHelper;

public abstract class BaseFragment extends Fragment implements IBaseView {
	/**
	 * Null until onCreateView runs, and every forwarding method, findViewById included, needs it
	 * to exist.
	 */
	private BaseView mBaseView;
	public InputMethodManager mInput;
	/**
	 * Set to the host activity in onCreate and null before that.
	 */
	public Context mContext;
	public ObandDBManager mDBManager;
	public User mDbUser;
	public String mUserId;
	private Dialog mLoading;
	
	
	private static final int DEFAULT_VISABLE = -1111;
	private int resid;
	private InitUI init;
	
	private int titleVisable = DEFAULT_VISABLE;
	private int leftVisable = DEFAULT_VISABLE;
	private int rightVisable = DEFAULT_VISABLE;
	private String titleText;
	private OnClickListener leftonClickListener;
	private int rightDietVisable = DEFAULT_VISABLE;
	private OnClickListener rightDietOnClickListener;
	private OnClickListener rightonClickListener;
	private String rightText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() returns the host here because onCreate runs after the fragment is
		// attached.
		mContext = getActivity();
		mInput = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		initDBManager();
		// An empty or missing id leaves mDbUser null.
		mUserId = SharedPreferenceUtils.getValueByKey(getActivity(), "currentuserid");
		if(!TextUtils.isEmpty(mUserId)){
			mDbUser = mDBManager.getUserById(mUserId);
		}
	}
	
	public void setTypeFace(TextView tv) {
		Typeface mTypeFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/italy.ttf");
		tv.setTypeface(mTypeFace);
	}
	
	public void initDBManager(){
		mDBManager = new ObandDBManager(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBaseView = new BaseView(mContext);
		// The subclass hook runs after mBaseView exists, so it can call addContentView,
		// showContentView and the title setters before the view is returned to the framework.
		onCreateView();
		return mBaseView;
	}
	
	/**
	 * Searches only inside this fragment's BaseView, not the whole activity.
	 */
	public View findViewById(int id){
		return mBaseView.findViewById(id);
	}
	
	public abstract void onCreateView();
	
	@Override
	public void showNetErrorView(onRetryListener onRetryListener) {
		mBaseView.showNetErrorView(onRetryListener);
		// Replaces the error view's click handler with one that only invokes the retry callback;
		// the current BaseView and its content stay in place.
		mBaseView.getmBaseViewSubNetError().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onRetryListener != null){
					onRetryListener.callRetry();
				}
			}
		});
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
	public TextView getRightView(){
		return mBaseView.getRightView();
	}
	
	@Override
	public void addVerticalView(View v){
		mBaseView.addVerticalView(v);
	}
	
	/**
	 * Delegates to the BaseView overload that takes a layout id for the empty state.
	 */
	public void showEmptyView(int layoutId) {
		mBaseView.showEmptyView(layoutId);
	}
	
	public void showLoadingDialog() {
		// Any current dialog is dismissed first so only the newest one shows; cancelling it
		// finishes the host activity.
		this.dismissLoadingDialog();
		this.mLoading = BaseDialog.createProgressDialog(mContext, null, mOnCancelListener);
		this.mLoading.show();
	}
	
	public void showLoadingDialog(String msg) {
		this.dismissLoadingDialog();
		this.mLoading = BaseDialog.createProgressDialog(mContext, msg, mOnCancelListener);
		this.mLoading.show();
	}
	
	public void showLoadingDialog(int msg) {
		this.dismissLoadingDialog();
		this.mLoading = BaseDialog.createProgressDialog(mContext, getResources().getString(msg), mOnCancelListener);
		this.mLoading.show();
	}
	
	/**
	 * Returns false only for the code ok; a null response, the login-expired code,
	 * AppExceptionMsg.F0030 and any other code all show a toast and return true. Unlike the
	 * activity version, a null response always shows the network-failure text, and F11111 counts
	 * as an error.
	 */
	public boolean responseFiter(BaseResponse response) {
		boolean flag = true;
		if (response == null) {
			BaseToast.showBottomLongToast(R.string.network_fail);
		} else if ("F0019".equals(response.getCode())) {// 登录过期
			BaseToast.showBottomLongToast(getResources().getString(R.string.loginaginpleasetxt));
			UIHelper.toLogin(getActivity(), LoginActivity.class);
		} else if ("ok".equals(response.getCode())) {
			flag = false;
		} else if (AppExceptionMsg.F0030.equals(response.getCode())) {// 账号不存在
			BaseToast.showBottomLongToast(getResources().getString(R.string.accountdoesnotexisttxt));
			UIHelper.toLogin(getActivity(), LoginActivity.class);
			flag = true;
		} else {
			BaseToast.showBottomLongToast(StringUtils.parseErrorMsg(getActivity(), response.getCode()));
		}
		return flag;
	}
	
	/**
	 * Same screening as the one-argument version, except that a null response shows the caller's
	 * failMsgId string.
	 */
	public boolean responseFiter(BaseResponse response, int failMsgId) {
		boolean flag = true;
		if (response == null) {
			BaseToast.showBottomLongToast(failMsgId);
		} else if ("F0019".equals(response.getCode())) {// 登录过期
			BaseToast.showBottomLongToast(getResources().getString(R.string.loginaginpleasetxt));
			UIHelper.toLogin(getActivity(), LoginActivity.class);
		} else if ("ok".equals(response.getCode())) {
			flag = false;
		} else if (AppExceptionMsg.F0030.equals(response.getCode())) {// 账号不存在
			BaseToast.showBottomLongToast(getResources().getString(R.string.accountdoesnotexisttxt));
			UIHelper.toLogin(getActivity(), LoginActivity.class);
			flag = true;
		} else {
			BaseToast.showBottomLongToast(StringUtils.parseErrorMsg(getActivity(), response.getCode()));
		}
		return flag;
	}
	
	private OnCancelListener mOnCancelListener = new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the loading dialog closes the whole host activity, not just this
			// fragment.
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	};
	
	public void dismissLoadingDialog() {
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}
	
	public boolean isShow() {
		return (mLoading == null) ? false : mLoading.isShowing();
	}
	
	/**
	 * 隐藏软键盘
	 * @param et 焦点
	 */
	public void hideSoftInput(EditText et) {
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly; the isActive
		// check skips the call when no view is active in the input method.
		if(mInput != null && mInput.isActive()){
			mInput.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it does not outlive the fragment.
		dismissLoadingDialog();
		super.onDestroy();
	}
}
