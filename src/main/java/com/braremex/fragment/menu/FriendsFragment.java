/*
 * Shows the signed-in user's friends list, refreshes it from the server, caches it in the local
 * database, and offers a search box that filters the cached friends. initUi wires the views and
 * issues the first friend request. callGetMyFriendByCallBack replaces the cached friends and the
 * adapter contents, while searches and a cleared search box read back from that cache. A
 * ViewSwitcher holds the list at child 0 and the empty view at child 1, and each result path picks
 * one of them. Pull-down refresh and becoming visible to the user both lead back to getMyFriendBy.
 */
package com.braremex.fragment.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.braremex.adapter.FriendsAdapter;
import com.braremex.base.BaseFragment;
import com.braremex.base.IBaseView;
import com.braremex.bean.FriendInfo;
import com.braremex.bean.FriendInfoData;
import com.braremex.bean.PageModel;
import com.braremex.biz.session.BizFriendSession;
import com.braremex.bizcallback.friend.BizGetMyFriendByCallBack;
import com.braremex.context.ObandAppLog;
import com.braremex.touchfitapp.FriendInfoDetailActivity;
import com.braremex.touchfitapp.FriendsRequestListActivity;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.SearchFriendResultActivity;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;
import com.braremex.widget.pulltoprefresh.library.PullToRefreshBase;
import com.braremex.widget.pulltoprefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友页面
 *
 */
public class FriendsFragment extends BaseFragment implements View.OnClickListener, IBaseView.InitUI,BizGetMyFriendByCallBack, AdapterView.OnItemClickListener{

	public static final String TAG = FriendsFragment.class.getSimpleName();
	/**
	 * Message codes for handler; they must stay distinct from each other and from the 100 used for
	 * the startup message.
	 */
	private final int REFRESH=2;
	private final int LOAD_MORE=3;
	private TextView rightBtn;
	private EditText friendsSearchEdit;
	private ImageView friendsSearchImg;
	private RelativeLayout friendsRequestLay;
	private ViewSwitcher friendsListSwitcher;
	private View friendsEmptyLay;
	private View friendsListLay;
	private PullToRefreshListView friendsListView;
	/**
	 * Backing list handed to the adapter in initUi; the REFRESH message clears it together with
	 * the adapter.
	 */
	private List<FriendInfo> infoList=new ArrayList<FriendInfo>();
	private FriendsAdapter friendsAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Prepares mDBManager, which onCreateView and every local friend lookup read afterwards.
		initDBManager();
	}
	/**
	 * Factory that stores position in the arguments Bundle under the key "position".
	 */
	public static FriendsFragment instantiation (int position) {
		FriendsFragment fragment = new FriendsFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Before the view exists there is nothing to hide, so only the super call runs.
		if (getView() == null) {
			return;
		}
		this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// friendsSearchImg is set only in initUi, so a non-null value shows the views exist before
		// a request whose callback updates them.
		if (isVisibleToUser && friendsSearchImg!=null){
			getMyFriendBy();
		}
	}


	@Override
	public void onCreateView() {
		setTitleText(R.string.friends_txt);
		showLeft(View.GONE);
		showRightDiet(View.VISIBLE);
		setRightDietClickListener(this);
		showContentView(R.layout.friends_layout, this);
		
		// Relies on mDBManager having been prepared in onCreate.
		mDbUser=mDBManager.getUserById(mUserId);
	}

	@Override
	public void initUi() {
		rightBtn=(TextView) findViewById(R.id.titleRightdiet);
		// Reuses the title bar's right button as the add-friend entry; onClick handles its id.
		rightBtn.setText(getResources().getString(R.string.addmoretxt));
		//中间内容
		friendsSearchEdit=(EditText) findViewById(R.id.friends_searchedit);
		friendsSearchImg=(ImageView) findViewById(R.id.friends_searchimg);
		friendsRequestLay=(RelativeLayout) findViewById(R.id.friends_requestlay);
		friendsListSwitcher=(ViewSwitcher) findViewById(R.id.friends_listswitcher);
		friendsEmptyLay=LayoutInflater.from(getActivity()).inflate(R.layout.friends_empty_view, null);
		friendsListLay=LayoutInflater.from(getActivity()).inflate(R.layout.friendslist_view, null);
		friendsListView=(PullToRefreshListView) friendsListLay.findViewById(R.id.friends_list);
		friendsAdapter=new FriendsAdapter(getActivity(),infoList);
		friendsListView.setAdapter(friendsAdapter);
		friendsListView.setOnItemClickListener(this);
		// The order of addView fixes the indexes used everywhere: the list layout is child 0 and
		// the empty view child 1.
		friendsListSwitcher.addView(friendsListLay);
		friendsListSwitcher.addView(friendsEmptyLay);
		friendsListSwitcher.setDisplayedChild(0);
		
		friendsSearchImg.setOnClickListener(this);
		friendsRequestLay.setOnClickListener(this);
		
		// On an Enter key down it hides the soft keyboard, runs the local search and consumes the
		// event; other keys pass through.
		friendsSearchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					searchFriendFromDb();
					flag = true;
				}
				return flag;
			}
		});
		
		// Covers keyboards that report Done or Go as editor actions instead of key events; the
		// same hide-and-search steps run.
		friendsSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
					boolean flag = false;
					if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
							|| ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
						ObandAppLog.v(TAG, "ONKEY====");
						InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						}
						searchFriendFromDb();
						flag = true;
					}
					return flag;
				}});
		friendsSearchEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				//搜索框清空后显示全部本地好友
				if (TextUtils.isEmpty(friendsSearchEdit.getText()))
				{
					// An empty cache shows the empty view (child 1) and leaves the adapter's
					// previous rows in place.
					List<FriendInfo> infos=mDBManager.getFriends();
					if (infos!=null && infos.size()>0)
					{
						if (friendsAdapter!=null)
						{
							friendsAdapter.clear();
							friendsAdapter.addAll(infos);
							friendsAdapter.notifyDataSetChanged();
						}
						friendsListSwitcher.setDisplayedChild(0);
					}else
					{
						friendsListSwitcher.setDisplayedChild(1);
					}
				}
			}});
		//http请求
		getMyFriendBy();
		friendsListView.setOnRefreshListener(new PullToRefreshListener());
		// After 500 ms, message 100 switches the list to pull-from-start mode and shows it as
		// refreshing.
		handler.sendEmptyMessageDelayed(100, 500);
	}
	
	/**
	 * 搜索本地好友
	 */
	public void searchFriendFromDb(){
		// Matches cached friends against the trimmed search text: text that StringUtils.isPhoneNO
		// accepts is looked up with mode 1, anything else with mode 0. A match replaces the
		// adapter rows and shows the list; no match shows the empty view without clearing the
		// rows. For example "  abc " is trimmed to "abc" and queried with mode 0.
		List<FriendInfo> infos=null;
		String account=friendsSearchEdit.getText().toString().trim();
		if (StringUtils.isPhoneNO(account))
		{
			infos=mDBManager.getFriendsBy(account, 1);
		}else
		{
			infos=mDBManager.getFriendsBy(account, 0);
		}
		if (infos!=null && infos.size()>0)
		{
			if (friendsAdapter!=null)
			{
				friendsAdapter.clear();
				friendsAdapter.addAll(infos);
				friendsAdapter.notifyDataSetChanged();
			}
			friendsListSwitcher.setDisplayedChild(0);
		}else
		{
			friendsListSwitcher.setDisplayedChild(1);
		}
	}
	

	/**
	 * 获取我的好友
	 */
	public void getMyFriendBy() {
		// Requests the friends of the account saved under "currentaccount" with an empty query and
		// a fresh PageModel. The result comes back through callGetMyFriendByCallBack because this
		// fragment is passed as the callback.
		String account=SharedPreferenceUtils.getValueByKey(getActivity(), "currentaccount");
		String query="";
		PageModel pageModel = new PageModel();
		BizFriendSession bizFriendSession = new BizFriendSession(getActivity());
		bizFriendSession.getMyFriendBy(account, query, pageModel, this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// The title button opens SearchFriendResultActivity, the search icon runs the local
		// search, and the request row opens FriendsRequestListActivity.
		switch(v.getId()){
		case R.id.titleRightdiet:
			//添加好友
			Intent toAddFriend = new Intent(getActivity(),SearchFriendResultActivity.class);
			startActivity(toAddFriend);
		 	break;
		case R.id.friends_searchimg:
			
			searchFriendFromDb();
			
		 	break;
		case R.id.friends_requestlay:
			
			 Intent toFriendRequest = new Intent(getActivity(),FriendsRequestListActivity.class);
			 startActivity(toFriendRequest);
		 	break;
		}
	  }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void callGetMyFriendByCallBack(FriendInfoData data) {
		// Ends the loading dialog and the pull-refresh state first, so they stop whatever the
		// response holds.
		dismissLoadingDialog();
		friendsListView.onRefreshComplete();
		// A detached fragment has no activity, so the response is dropped.
		if (getActivity() != null) {
			// Continues only when responseFiter returns false for the data.
			if (!responseFiter(data))
			{
				if (data.getResult().getQueryList() !=null)
				{
					if (data.getResult().getQueryList().size()>0)
					{
						// The cached friends are deleted and rewritten only when the server sends
						// at least one friend. An empty list shows the empty view but keeps the
						// old cache, and a null list changes nothing.
						mDBManager.delFriends();
						for (int i = 0; i < data.getResult().getQueryList().size(); i++) {
							FriendInfo info =data.getResult().getQueryList().get(i);
							mDBManager.addFriendInfo(info);
						}
						if (friendsAdapter!=null)
						{
							friendsAdapter.clear();
							friendsAdapter.addAll(data.getResult().getQueryList());
							friendsAdapter.notifyDataSetChanged();
						}
						friendsListSwitcher.setDisplayedChild(0);
					}else
					{
						friendsListSwitcher.setDisplayedChild(1);
					}
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent toInfoDetail = new Intent(getActivity(),FriendInfoDetailActivity.class);
		// The adapter item is read at position minus one, so list row 1 opens adapter item 0; the
		// chosen FriendInfo is sent under the extra "friendinfo".
		toInfoDetail.putExtra("friendinfo", friendsAdapter.getItem(position-1));
		startActivity(toInfoDetail);
	}
	
	/**
	 * Turns pull gestures into handler messages, so the work runs in handleMessage.
	 */
	class PullToRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			handler.sendEmptyMessage(REFRESH);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			handler.sendEmptyMessage(LOAD_MORE);
		}
	}
	
	@Override
	public void showBackgroundDark() {

	}

	@Override
	public void HideBackground() {

	}
	

		/**
		 * Bound to the looper of the thread that creates the fragment. Message 100 comes only from
		 * initUi; REFRESH and LOAD_MORE come from PullToRefreshListener.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					friendsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					friendsListView.setRefreshing(true);
					break;
				case REFRESH:
					// REFRESH empties the adapter and infoList before asking the server again, so
					// the list shows nothing until the callback fills it.
					friendsAdapter.clear();
					infoList.clear();
					getMyFriendBy();
					break;
				case LOAD_MORE:
					break;
				}
			};
		};
	
}
