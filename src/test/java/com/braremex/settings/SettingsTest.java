package com.braremex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braremex.AppTestCase;
import com.braremex.bean.User;
import com.braremex.db.ObandDBManager;
import com.braremex.touchfitapp.ModifyUserInfoActivity;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.UpdatePersonalInfoActivity;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.widget.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class SettingsTest extends AppTestCase {

	private Activity settingsTab() throws Exception {
		createAccount("13800000002", "secret1", "Bob");
		Activity main = loginFromStart("13800000002", "secret1");
		click(main, R.id.tb_setting_button);
		idle();
		return main;
	}

	@Test
	public void editProfile() throws Exception {
		Activity main = settingsTab();
		click(main, R.id.settings_toeditinfobtn);
		final Activity info = next(UpdatePersonalInfoActivity.class);
		click(info, R.id.update_rel_nick);
		Activity modify = next(ModifyUserInfoActivity.class);
		type(modify, R.id.modify_et_nick, "Robert");
		click(modify, R.id.modify_btn_save);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Robert".equals(((TextView) info.findViewById(R.id.update_tv_nick)).getText().toString());
			}
		});
	}
}
