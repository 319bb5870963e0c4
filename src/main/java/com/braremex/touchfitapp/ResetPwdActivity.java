/*
 * Collects a new password twice, checks it, and sends a reset request for the account passed in by
 * the previous screen. The isEmail extra picks one of two request paths: BizUserSession's callback
 * form, which ends in callBizResetPwdCallBack, or a blocking call on a new thread whose JSON
 * result reaches the main-thread handler as a Message. Both paths dismiss the loading dialog shown
 * once the request starts. When responseFiter returns false they toast success, return to
 * LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and finish.
 */
package com.braremex.touchfitapp;

import android.content.Intent;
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

import com.google.gson.Gson;
import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.bean.RspStringEntity;
import com.braremex.biz.session.BizUserSession;
import com.braremex.bizcallback.user.BizResetPwdCallBack;
import com.braremex.network.NetAccessException;
import com.braremex.utils.BaseToast;
import com.braremex.utils.StringUtils;
import com.braremex.widget.CustomTextWatch;

public class ResetPwdActivity extends BaseActivity implements IBaseView.InitUI, View.OnClickListener, View.OnFocusChangeListener, BizResetPwdCallBack {
    public static final String TAG = "ResetPwdActivity";

    /**
     * 密码输入框布局
     **/
    private LinearLayout registerPwdLay;

    /**
     * 密码输入框左边提示图片
     **/
    private ImageView registerPwdImg;

    /**
     * 密码输入框底部线
     **/
    private View registerPwdArraw;

    /**
     * 密码输入框
     **/
    private EditText registerPwdEdit;

    /**
     * 密码输入框清除按钮布局
     **/
    private LinearLayout registerPwdClearLay;

    /**
     * 再次输入密码输入框所在布局
     **/
    private LinearLayout registerPwdAginLay;

    /**
     * 再次输入密码输入框前边提示图片
     **/
    private ImageView registerPwdAginImg;

    /**
     * 再次输入密码输入框底部线
     **/
    private View registerPwdAginArraw;

    /**
     * 再次输入密码输入框
     **/
    private EditText registerPwdAginEdit;

    /**
     * 再次输入密码输入框清除按钮所在布局
     **/
    private LinearLayout registerPwdAginClearLay;

    /**
     * 确定按钮
     **/
    private Button registerStartBtn;

    /**
     * 错误提示
     **/
    private TextView registerErrorTxt;

    /**
     * 输入的密码
     **/
    private String registerPwdString;

    /**
     * 再次输入的密码
     **/
    private String registerPwdAginString;

    /**
     * Verification code, account and email flag are read from the starting intent in
     * getIntentParam; only the OK button reads them.
     */
    private String vaildCode;
    private String account;
    private boolean isEmale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDbManager();
        showLeft(8);
        setTitleText(R.string.resetpwdtxt);
        showContentView(R.layout.resetpwd_layout, this);
        // Extras are read after the layout is shown; nothing uses these fields until the OK button
        // is pressed, so the order does not matter for them.
        getIntentParam();
    }

    /**
     * @description 获取界面传过来的参数
     */
    public void getIntentParam(){
        Intent intent=this.getIntent();
        vaildCode=intent.getStringExtra("vaildCode");
        account=intent.getStringExtra("account");
        // A missing extra defaults to false, which selects the background-thread path in onClick.
        isEmale=intent.getBooleanExtra("isEmail",false);
    }
    @Override
    public void initUi() {
        registerPwdLay = (LinearLayout) findViewById(R.id.resetpwd_pwdlay);
        registerPwdImg = (ImageView) findViewById(R.id.resetpwd_pwdimg);
        registerPwdArraw = findViewById(R.id.resetpwd_pwdarraw);
        registerPwdEdit = (EditText) findViewById(R.id.resetpwd_pwdedit);
        registerPwdClearLay = (LinearLayout) findViewById(R.id.resetpwd_pwdclearlay);
        registerPwdAginLay = (LinearLayout) findViewById(R.id.resetpwd_pwdaginlay);
        registerPwdAginImg = (ImageView) findViewById(R.id.resetpwd_pwdaginimg);
        registerPwdAginArraw = findViewById(R.id.resetpwd_pwdaginarraw);
        registerPwdAginEdit = (EditText) findViewById(R.id.resetpwd_pwdaginedit);
        registerPwdAginClearLay = (LinearLayout) findViewById(R.id.resetpwd_pwdaginclearlay);
        registerStartBtn = (Button) findViewById(R.id.resetpwd_okbtn);
        registerErrorTxt = (TextView) findViewById(R.id.resetpwd_errortxt);
        // Each edit text gets a CustomTextWatch tied to its own clear-button layout, and this
        // activity handles focus changes and clicks for both rows.
        registerStartBtn.setOnClickListener(this);
        registerPwdEdit.setOnFocusChangeListener(this);
        registerPwdEdit.addTextChangedListener(new CustomTextWatch(this,registerPwdClearLay));
        registerPwdAginEdit.setOnFocusChangeListener(this);
        registerPwdAginEdit.addTextChangedListener(new CustomTextWatch(this,registerPwdAginClearLay));
        registerPwdClearLay.setOnClickListener(this);
        registerPwdAginClearLay.setOnClickListener(this);
    }
    /**
     * Checks run in a fixed order and only the first failure is toasted: empty first password, a
     * password StringUtils.isVerifyPwd rejects, empty second password, then a mismatch. Both
     * values are trimmed and kept in fields because onClick sends registerPwdAginString after this
     * returns true. For example "abc123" and " abc123 " both trim to "abc123" and pass the
     * equality check, provided isVerifyPwd accepts that string.
     */
    public boolean verifyRegisterThree() {
        registerPwdString = registerPwdEdit.getText().toString().trim();//验证第一个密码
        registerPwdAginString = registerPwdAginEdit.getText().toString().trim();//再次输入的密码
        if (TextUtils.isEmpty(registerPwdString)) {
            showError(R.string.inputpwdtxt);
        } else if (!StringUtils.isVerifyPwd(registerPwdString)) {
            showError(R.string.pwdverifytxt);
        } else if (TextUtils.isEmpty(registerPwdAginString)) {
            showError(R.string.inputpwdaginetxt);
        } else if (!registerPwdString.equals(registerPwdAginString)) {
            showError(R.string.twopwdisnotsametxt);
        } else {
            return true;
        }
        return false;
    }
    /**
     * @param resId 错误提示内容
     * @description 显示错误提示内容
     */
    public void showError(int resId) {
        BaseToast.showBottomLongToast(resId);
    }

    /**
     * @param str 错误提示内容
     * @description 显示错误提示内容
     */
    public void showError(String str) {
        BaseToast.showBottomLongToast(str);
    }
    /**
     * Created as a field during construction, so the handler is bound to the main thread's looper
     * and handleMessage can touch views and start activities for the background request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 1 carries the JSON response string, parsed into the same RspStringEntity
                // type the callback path receives.
                case 1:
                    if (msg.obj != null) {
                        String content = (String) msg.obj;
                        RspStringEntity r = new Gson().fromJson(content, RspStringEntity.class);
                        dismissLoadingDialog();
                        // responseFiter returning false is the success case, here and in
                        // callBizResetPwdCallBack.
                        if (!responseFiter(r)) {
                            BaseToast.showBottomLongToast(R.string.resetpwdsuccesstxt);
                            Intent toFindPwdBack = new Intent(ResetPwdActivity.this, LoginActivity.class);
                            // CLEAR_TOP brings back an existing LoginActivity in the task and
                            // closes the activities above it, so this screen does not stay on the
                            // back stack.
                            toFindPwdBack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(toFindPwdBack);
                            finish();

                        }
                    }
                    break;
                // what -1 is sent when the thread's resetPwd threw NetAccessException; only a
                // generic toast follows.
                case -1:
                    dismissLoadingDialog();
                    BaseToast.showBottomLongToast("Error");
                    break;
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resetpwd_pwdclearlay:
                // The tap is ignored unless the clear layout is currently shown.
                if(registerPwdClearLay.isShown()){
                    registerPwdEdit.setText("");
                }
                break;
            case R.id.resetpwd_pwdaginclearlay:
                if(registerPwdAginClearLay.isShown()){
                    registerPwdAginEdit.setText("");
                }
                break;
            case R.id.resetpwd_okbtn:
                if (verifyRegisterThree()) {
                    // With isEmail set, the request includes the verification code and returns
                    // through callBizResetPwdCallBack; both branches pass the string "mobile" as
                    // the type argument.
                    if(isEmale){
                        new BizUserSession(mContext).resetPwd(vaildCode,account, StringUtils.setDefaultValue(registerPwdAginString),"mobile",this);
                    }else{
                        // The code-less resetPwd returns its response synchronously and may throw
                        // NetAccessException, so it runs off the main thread and reports back
                        // through handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Starts as an empty string so the failure message also carries a
                                // non-null obj.
                                String rsp = "";
                                try {
                                    rsp = new BizUserSession(ResetPwdActivity.this).resetPwd(account,StringUtils.setDefaultValue(registerPwdAginString),"mobile");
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
                            }
                        }).start();
                    }

                    // The dialog is shown after the request is launched in either branch; the
                    // handler or the callback dismisses it.
                    showLoadingDialog();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focused row gets the checked background, icon and underline colour, and losing focus
        // restores the normal ones; both ids are handled the same way on their own views.
        switch (v.getId()) {
            case R.id.resetpwd_pwdedit:
                if (hasFocus) {
                    registerPwdLay.setBackgroundResource(R.drawable.editlaybg_checked);
                    registerPwdImg.setImageResource(R.drawable.register_two_nameicon_checked);
                    registerPwdArraw.setBackgroundResource(R.color.agelist_checkedcolor);
                } else {
                    registerPwdLay.setBackgroundResource(R.drawable.editlaybg_normal);
                    registerPwdImg.setImageResource(R.drawable.register_two_nameicon_normal);
                    registerPwdArraw.setBackgroundResource(R.color.editlayviewbgcolor);
                }
                break;
            case R.id.resetpwd_pwdaginedit:
                if (hasFocus) {
                    registerPwdAginLay.setBackgroundResource(R.drawable.editlaybg_checked);
                    registerPwdAginImg.setImageResource(R.drawable.register_two_nameicon_checked);
                    registerPwdAginArraw.setBackgroundResource(R.color.agelist_checkedcolor);
                } else {
                    registerPwdAginLay.setBackgroundResource(R.drawable.editlaybg_normal);
                    registerPwdAginImg.setImageResource(R.drawable.register_two_nameicon_normal);
                    registerPwdAginArraw.setBackgroundResource(R.color.editlayviewbgcolor);
                }
                break;
        }
    }

    /**
     * Reached on the isEmail path with the same outcome as handler case 1.
     */
    @Override
    public void callBizResetPwdCallBack(RspStringEntity r) {
        dismissLoadingDialog();
        if (!responseFiter(r)) {
            BaseToast.showBottomLongToast(R.string.resetpwdsuccesstxt);
            Intent toFindPwdBack = new Intent(ResetPwdActivity.this, LoginActivity.class);
            toFindPwdBack.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toFindPwdBack);
            finish();
        }
    }
}
