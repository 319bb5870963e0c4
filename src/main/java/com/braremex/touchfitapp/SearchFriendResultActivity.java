/*
 * Lets the user search for users and send friend requests from the results. A query starts from
 * the search icon, the Enter key or an IME Done/Go action. queryUserFriendBy passes it with the
 * signed-in account to BizFriendSession, and callQueryUserFriendByCallBack either refills the
 * adapter or switches to an empty-state view. Tapping a row's add area calls onAddLayClick, which
 * sends an apply message to the friend's email or mobile, and callSendApplyMessageCallBack reports
 * the result; each request shows the loading dialog and its callback dismisses it.
 */
package com.braremex.touchfitapp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.braremex.adapter.SearchFriendsAdapter;
import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.FriendInfo;
import com.braremex.bean.FriendInfoData;
import com.braremex.bean.PageModel;
import com.braremex.bean.RspStringEntity;
import com.braremex.biz.session.BizFriendSession;
import com.braremex.bizcallback.friend.BizQueryUserFriendByCallBack;
import com.braremex.bizcallback.friend.BizSendApplyMessageCallBack;
import com.braremex.context.ObandAppLog;
import com.braremex.utils.BaseToast;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.widget.pulltoprefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：好友查找结果集界面
 */
public class SearchFriendResultActivity extends BaseActivity implements IBaseView.InitUI, BizQueryUserFriendByCallBack,
        SearchFriendsAdapter.OnAddLayClickListener,View.OnClickListener,BizSendApplyMessageCallBack {
    public static final String TAG = SearchFriendResultActivity.class.getSimpleName();
    /**
     * 结果集搜索输入框
     **/
    private EditText resultSearchEdit;
    private ImageView resultSearchImg;

    /**
     * 结果集列表显示区
     **/
    private ViewSwitcher resultListSwitcher;

    /**
     * 结果集列表空布局
     **/
    private View resultEmptyLay;
    private TextView emptyOneTxt;
    private TextView emptyTwoTxt;

    /**
     * 结果集列表列表布局
     **/
    private View resultListLay;

    /**
     * 结果集列表
     **/
    private PullToRefreshListView resultListView;
    /**
     * Owns the rows shown in resultListView; it starts on the empty infos list and each query
     * callback replaces its contents.
     */
    private SearchFriendsAdapter mAdapter;
    private List<FriendInfo> infos = new ArrayList<>();

    /**
     * 回车键隐藏软键盘并查询
     **/
    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                queryUserFriendBy(resultSearchEdit.getText().toString().trim());
                return true;
            }
            return false;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLeft(0);
        setTitleText(R.string.searchfriendsresulttxt);
        initDbManager();
        showContentView(R.layout.searchfriendsresult_layout, this);
    }

    @Override
    public void initUi() {
        resultSearchEdit= (EditText) findViewById(R.id.friendsresult_searchedit);
        resultSearchImg= (ImageView) findViewById(R.id.friendsresult_searchimg);
        resultListSwitcher = (ViewSwitcher) findViewById(R.id.friendsresult_listswitcher);
        // Both children are inflated without a parent and added to the switcher below; their add
        // order fixes the indices, 0 for the empty layout and 1 for the list, that
        // callQueryUserFriendByCallBack relies on.
        resultEmptyLay = LayoutInflater.from(this).inflate(R.layout.friends_empty_view,null);
        emptyOneTxt = (TextView) resultEmptyLay.findViewById(R.id.friendemptylay_onetxt);
        emptyTwoTxt = (TextView) resultEmptyLay.findViewById(R.id.friendemptylay_twotxt);
        resultListLay = LayoutInflater.from(this).inflate(R.layout.friendslist_view, null);
        resultListView = (PullToRefreshListView) resultListLay.findViewById(R.id.friends_list);
        resultListSwitcher.addView(resultEmptyLay);
        resultListSwitcher.addView(resultListLay);
        // Starts on the list child, which stays empty until a query returns rows.
        resultListSwitcher.setDisplayedChild(1);
        mAdapter = new SearchFriendsAdapter(this, infos);
        mAdapter.setOnAddLayClickListener(this);
        resultListView.setAdapter(mAdapter);
        resultSearchImg.setOnClickListener(this);

        // Only ACTION_DOWN is handled, so one Enter press, which also delivers ACTION_UP, starts a
        // single query; returning true consumes the key.
        resultSearchEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    queryUserFriendBy(resultSearchEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        // Soft keyboards report Done or Go as an action id whose event may be null, so the event
        // is null-checked before its key code is read.
        resultSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    ObandAppLog.v(TAG,"ONKEY====");
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    queryUserFriendBy(resultSearchEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * 查询好友
     */
    public void queryUserFriendBy(String query) {
        // The dialog shown here is dismissed in callQueryUserFriendByCallBack.
        showLoadingDialog();
        // Every query sends the signed-in account saved under "currentaccount".
        String account = SharedPreferenceUtils.getValueByKey(this, "currentaccount");
        PageModel pageModel = new PageModel();
        // Paging is set only for an empty query, as page 1 with 10 per page; a non-empty query
        // sends the PageModel with its fields left as created.
        if (TextUtils.isEmpty(query)){
            pageModel.setCurPage(1);
            pageModel.setSizeOfPage(10);
        }
        BizFriendSession session = new BizFriendSession(this);
        session.queryUserFriendBy(account,query, pageModel, this);
    }
    @Override
    public void callQueryUserFriendByCallBack(FriendInfoData r) {
        dismissLoadingDialog();
        // The results or the empty state are shown only when responseFiter returns false.
        if (!responseFiter(r)) {
            // A null query list and an empty one both lead to the empty view.
            if (r.getResult().getQueryList() != null && r.getResult().getQueryList().size() > 0) {
                if (mAdapter != null) {
                    // Results replace rather than append, so each search shows only its own rows.
                    mAdapter.clear();
                    mAdapter.addAll(r.getResult().getQueryList());
                    mAdapter.notifyDataSetChanged();
                    mAdapter.setOnAddLayClickListener(this);
                    resultListSwitcher.setDisplayedChild(1);
                }
            } else {
                // Index 0 is the empty layout; only its first text line is shown, carrying the
                // no-result message.
                resultListSwitcher.setDisplayedChild(0);
                emptyOneTxt.setVisibility(View.VISIBLE);
                emptyTwoTxt.setVisibility(View.GONE);
                emptyOneTxt.setText(getResources().getString(R.string.noresulttofriendsearchtxt));
            }
        }
    }

    @Override
    public void onAddLayClick(FriendInfo info) {
        // A null row is ignored; email is preferred, and the mobile number is used only when the
        // email is empty.
        if(info!=null) {
            String receiveAccount=info.getFriendEmail();
            if(TextUtils.isEmpty(receiveAccount)){
                receiveAccount=info.getFriendMobile();
            }
            sendApplyMessage(receiveAccount);
        }
    }

    /**
     * 发送好友申请
     */
    public void sendApplyMessage(String receiveAccount) {
        showLoadingDialog();
        BizFriendSession session = new BizFriendSession(this);
        String account = SharedPreferenceUtils.getValueByKey(this, "currentaccount");
        // A freshly created PageModel is sent with no page fields set.
        PageModel pageModel = new PageModel();
        session.sendApplyMessage(account,receiveAccount, pageModel, this);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.friendsresult_searchimg://查询
                queryUserFriendBy(resultSearchEdit.getText().toString().trim());
                break;
        }
    }

    @Override
    public void callSendApplyMessageCallBack(RspStringEntity r) {
        dismissLoadingDialog();
        // The success toast appears only when responseFiter returns false; the dialog is dismissed
        // either way.
        if(!responseFiter(r)){
            BaseToast.showBottomLongToast(R.string.friendrequestsendsuccesstxt);
        }
    }
}
