/*
 * A test screen with two buttons whose clicks open dialogs from BaseDialog. The incoming-call
 * button shows the force-update dialog, and the SMS button shows a checkbox dialog built entirely
 * from string resources.
 */
package com.braremex.test;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.braremex.base.BaseActivity;
import com.braremex.base.IBaseView;
import com.braremex.touchfitapp.R;
import com.braremex.utils.BaseDialog;

public class TestCallAndSmsActivity extends BaseActivity implements IBaseView.InitUI,
        View.OnClickListener {
    public static final String TAG = TestCallAndSmsActivity.class
            .getSimpleName();

    /** 来电的显示 */
    private Button inCallBtn;

    /** 短信的显示 */
    private Button smsBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself is passed in as the IBaseView.InitUI, so the button lookups and
        // listeners are set up in initUi rather than here.
        showContentView(R.layout.testcallandsms_layout, this);
    }

    @Override
    public void initUi() {
        inCallBtn = (Button) findViewById(R.id.incallbtn);
        smsBtn = (Button) findViewById(R.id.smsbtn);

        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        inCallBtn.setOnClickListener(this);
        smsBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.incallbtn:
             BaseDialog.showForceUpdateDialog(this, "", null);
            break;
        case R.id.smsbtn:
            BaseDialog.createDialogHasCheckBox(this, 0,
                    null, null,null,R.string.dialog_title, R.string.dialog_subtitle,
                    R.string.dialog_checkbox, R.string.setting_txt,
                    R.string.ok);
            break;
        default:
            break;
        }
    }
}
