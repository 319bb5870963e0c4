/*
 * Lists the friend requests received by the current account and lets the user accept, ignore or
 * refuse each one. initUi fills a two-child switcher with the empty view and the list, binds an
 * adapter over frList and asks BizFriendSession for the received requests, whose reply fills the
 * adapter or shows the empty view. A row button stores its position in currentPosition and sends
 * the matching request, and the reply callback removes that row, switching to the empty message
 * once the last row goes. Every request reads the account from shared preferences under
 * "currentaccount".
 */
package com.braremex.touchfitapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.braremex.adapter.FriendsRequestAdapter;
import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.FriendRequest;
import com.braremex.bean.FriendRequestData;
import com.braremex.bean.PageModel;
import com.braremex.bean.RspStringEntity;
import com.braremex.biz.session.BizFriendSession;
import com.braremex.bizcallback.friend.BizAgreeApplyCallBack;
import com.braremex.bizcallback.friend.BizGetReceiveMessageCallBack;
import com.braremex.bizcallback.friend.BizNeglectApplyCallBack;
import com.braremex.bizcallback.friend.BizRejectApplyCallBack;
import com.braremex.utils.BaseToast;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.widget.pulltoprefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FriendsRequestListActivity extends BaseActivity implements
		IBaseView.InitUI,FriendsRequestAdapter.OnFriendRequestListener,BizAgreeApplyCallBack,BizNeglectApplyCallBack,
		BizRejectApplyCallBack,BizGetReceiveMessageCallBack {
    public static final String TAG = FriendsRequestListActivity.class.getSimpleName();
	
	private View friendsRequestEmptyLay;
	private View friendsRequestListLay;
	private TextView emptyOneTxt;
	private TextView emptyTwoTxt;
	private ViewSwitcher friendsRequestSwitcher;
	
	private PullToRefreshListView friendsRequestListView;
	private FriendsRequestAdapter mAdapter;
	private List<FriendRequest> frList = new ArrayList<FriendRequest>();
	
	/**
	 * Index of the row last acted on, written by each click handler and read by the reply callback
	 * to remove that row; a second click before the first reply arrives replaces it, so the row
	 * removed is the one clicked last.
	 */
	private int currentPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLeft(0);
		setTitleText(R.string.friendsrequesttxt);
		showContentView(R.layout.friendsrequeselist_layout,this);
	}

	@Override
	public void initUi() {
		friendsRequestSwitcher = (ViewSwitcher) findViewById(R.id.friendsrequestlistswitcher);
		friendsRequestEmptyLay = LayoutInflater.from(this).inflate(R.layout.friends_empty_view, null);
		friendsRequestListLay = LayoutInflater.from(this).inflate(R.layout.friendslist_view, null);
		
		friendsRequestListView = (PullToRefreshListView) friendsRequestListLay.findViewById(R.id.friends_list);
		emptyOneTxt = (TextView) friendsRequestEmptyLay.findViewById(R.id.friendemptylay_onetxt);
		emptyTwoTxt = (TextView) friendsRequestEmptyLay.findViewById(R.id.friendemptylay_twotxt);
		
		// Children are added in this order so index 0 is the empty view and index 1 the list, the
		// indices every setDisplayedChild call in this class relies on.
		friendsRequestSwitcher.addView(friendsRequestEmptyLay);
		friendsRequestSwitcher.addView(friendsRequestListLay);
		// Starts on the list child; the empty child is shown only after a reply reports no
		// requests or the last row is removed.
		friendsRequestSwitcher.setDisplayedChild(1);
		
		// The adapter must exist before getReceiveMessage runs, because the reply callback fills
		// it and skips the fill when it is null.
		mAdapter = new FriendsRequestAdapter(FriendsRequestListActivity.this, frList);
		mAdapter.setOnFriendRequestListener(this);
		friendsRequestListView.setAdapter(mAdapter);
		
		getReceiveMessage();
	}
	
	public void getReceiveMessage() {
		showLoadingDialog();
		String account = SharedPreferenceUtils.getValueByKey(FriendsRequestListActivity.this, "currentaccount");
		// The query uses a PageModel with its constructor defaults, and the reply replaces the
		// whole list rather than appending to it.
		PageModel pageModel = new PageModel();
		BizFriendSession session = new BizFriendSession(FriendsRequestListActivity.this);
		session.getReceiveMessage(account, pageModel, this);
	}
	
	public void agreeApply(String msgCode) {
		showLoadingDialog();
		String account = SharedPreferenceUtils.getValueByKey(FriendsRequestListActivity.this, "currentaccount");
		BizFriendSession session = new BizFriendSession(FriendsRequestListActivity.this);
		// The reply arrives in callAgreeApplyCallBack, which closes the loading dialog opened
		// above.
		session.agreeApply(account, msgCode, this);
	}
	
	public void neglectApply(String targetUserId) {
		showLoadingDialog();
		String account = SharedPreferenceUtils.getValueByKey(FriendsRequestListActivity.this, "currentaccount");
		BizFriendSession session = new BizFriendSession(FriendsRequestListActivity.this);
		session.neglectApply(account, targetUserId, this);
	}
	
	public void rejectApply(String targetUserId) {
		showLoadingDialog();
		String account = SharedPreferenceUtils.getValueByKey(FriendsRequestListActivity.this, "currentaccount");
		BizFriendSession session = new BizFriendSession(FriendsRequestListActivity.this);
		session.rejectApply(account, targetUserId, this);
	}

	@Override
	public void onAcceptClick(int postion) {
		currentPosition = postion;
		if(mAdapter != null) {
			FriendRequest item = mAdapter.getItem(postion);
			if(item != null) {
				agreeApply(item.getMsgCode());
			}
		}
	}

	@Override
	public void onIgnoreClick(int postion) {
		currentPosition = postion;
		if(mAdapter != null) {
			FriendRequest item = mAdapter.getItem(postion);
			if(item != null) {
				neglectApply(item.getMsgCode());
			}
		}
	}

	@Override
	public void onRefuseClick(int postion) {
		currentPosition = postion;
		if(mAdapter != null) {
			FriendRequest item = mAdapter.getItem(postion);
			if(item != null) {
				rejectApply(item.getMsgCode());
			}
		}
	}

	@Override
	public void callRejectApplyCallBack(RspStringEntity r) {
		dismissLoadingDialog();
		// The toast and row removal happen only when responseFiter returns false; otherwise only
		// the loading dialog is closed and the list stays as it was.
		if(!responseFiter(r)) {
			BaseToast.showBottomLongToast(R.string.yourefuserequesttxt);
			if(mAdapter != null) {
				mAdapter.remove(currentPosition);
				mAdapter.notifyDataSetChanged();
				// When the removal empties the list, index 0 is shown with the no-request text and
				// the second empty-view line is hidden.
				if(mAdapter.getCount() == 0) {
					friendsRequestSwitcher.setDisplayedChild(0);
					emptyOneTxt.setText(R.string.havenorequesttxt);
					emptyOneTxt.setVisibility(View.VISIBLE);
					emptyTwoTxt.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void CallNeglectApplyCallBack(RspStringEntity r) {
		dismissLoadingDialog();
		if(!responseFiter(r)) {
			BaseToast.showBottomLongToast(R.string.youignorethisrequesttxt);
			if(mAdapter != null) {
				mAdapter.remove(currentPosition);
				mAdapter.notifyDataSetChanged();
				if(mAdapter.getCount() == 0) {
					friendsRequestSwitcher.setDisplayedChild(0);
					emptyOneTxt.setText(R.string.havenorequesttxt);
					emptyOneTxt.setVisibility(View.VISIBLE);
					emptyTwoTxt.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void callAgreeApplyCallBack(RspStringEntity r) {
		dismissLoadingDialog();
		if(!responseFiter(r)) {
			BaseToast.showBottomLongToast(R.string.addfriendsuccesstxt);
			if(mAdapter != null) {
				mAdapter.remove(currentPosition);
				mAdapter.notifyDataSetChanged();
				if(mAdapter.getCount() == 0) {
					friendsRequestSwitcher.setDisplayedChild(0);
					emptyOneTxt.setText(R.string.havenorequesttxt);
					emptyOneTxt.setVisibility(View.VISIBLE);
					emptyTwoTxt.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void callGetReceiveMessageCallBack(FriendRequestData r) {
		dismissLoadingDialog();
		if(!responseFiter(r)) {
			// Example: a reply with three requests clears any old rows, adds the three and shows
			// the list; a null or empty query list shows the empty view instead, whatever rows the
			// adapter still holds.
			if(r.getResult().getQueryList() != null && r.getResult().getQueryList().size() > 0) {
				if(mAdapter != null) {
					mAdapter.clear();
					mAdapter.addAll(r.getResult().getQueryList());
					mAdapter.notifyDataSetChanged();
					friendsRequestSwitcher.setDisplayedChild(1);
				}
			} else {
				friendsRequestSwitcher.setDisplayedChild(0);
				emptyOneTxt.setText(R.string.havenorequesttxt);
				emptyOneTxt.setVisibility(View.VISIBLE);
				emptyTwoTxt.setVisibility(View.GONE);
			}
		}
	}
}
