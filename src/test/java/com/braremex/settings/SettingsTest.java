/*
 * Exercises the settings tab after a login: profile edits, avatar upload, targets, sleep time,
 * reminders and units, alarms, the about screen, password change and log-off. settingsTab creates
 * the account and opens the tab; each test then drives screens from the main activity. Results are
 * checked in the local database through db(), in shared preferences through pref(), and on the
 * server, either by a fresh login or through the app's BizSettingSession, whose callbacks fill an
 * Answer that await polls. changeNick and pickOnWheel are shared by the profile tests, and
 * storedAlarms flattens alarms into one comparable string.
 */
package com.braremex.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.braremex.AppTestCase;
import com.braremex.bean.AlarmClockItem;
import com.braremex.bean.BaseResponse;
import com.braremex.bean.RspDietSettingsEntity;
import com.braremex.bean.RspSleepSettingsEntity;
import com.braremex.bean.RspSportSettingsEntity;
import com.braremex.bean.SleepSetting;
import com.braremex.bean.SportRemindItem;
import com.braremex.bean.User;
import com.braremex.biz.session.BizSettingSession;
import com.braremex.bizcallback.setting.BizGetAllDietSettingCallBack;
import com.braremex.bizcallback.setting.BizGetAllSleepSettingCallBack;
import com.braremex.bizcallback.setting.BizGetAllSportsSettingCallBack;
import com.braremex.db.ObandDBManager;
import com.braremex.stub.band.O2Band;
import com.braremex.touchfitapp.AboutUsActivity;
import com.braremex.touchfitapp.AlarmClockActivity;
import com.braremex.touchfitapp.ChangePwdActivity;
import com.braremex.touchfitapp.HasObandActivity;
import com.braremex.touchfitapp.LoginActivity;
import com.braremex.touchfitapp.LoginOrRegisterActivity;
import com.braremex.touchfitapp.MainActivity;
import com.braremex.touchfitapp.ModifyUserInfoActivity;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.RemindSetActivity;
import com.braremex.touchfitapp.SleepTimeSettingActivity;
import com.braremex.touchfitapp.SportRemindActivity;
import com.braremex.touchfitapp.TargetSettingsActivity;
import com.braremex.touchfitapp.UpdatePersonalInfoActivity;
import com.braremex.utils.ImageUtils;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.widget.wheelview.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The settings tab of the main screen and the screens it opens, run from the launcher. */
public class SettingsTest extends AppTestCase {
	private static final String MOBILE = "13800000002";

	/** Logs in from the launcher and opens the settings tab of the main screen. */
	private Activity settingsTab() throws Exception {
		createAccount(MOBILE, "secret1", "Bob");
		// the dashboard's first visit asks for its demo overlay, which is left unopened
		Activity main = loginPastDemo(MOBILE, "secret1");
		click(main, R.id.tb_setting_button);
		// idle lets the work queued by the tab switch run before the tab is used.
		idle();
		return main;
	}

	/** From the login/register choice the app shows: login; the main screen once the data is pulled. */
	private Activity loginAgain(String password) throws Exception {
		// After log-off the app lands on the login-or-register choice, so this helper starts from
		// there.
		click(next(LoginOrRegisterActivity.class), R.id.tologinlay);
		return loginWith(password);
	}

	private Activity loginWith(String password) throws Exception {
		// Expects the login screen to be the next one opened, for example after a password change
		// or after the choice screen.
		Activity login = next(LoginActivity.class);
		type(login, R.id.loginaccountedit, MOBILE);
		type(login, R.id.loginpwdedit, password);
		click(login, R.id.loginokbtn);
		return next(MainActivity.class);
	}

	/** Takes the answer of any of the app's server calls used here. */
	private static class Answer implements BizGetAllSportsSettingCallBack, BizGetAllSleepSettingCallBack,
			BizGetAllDietSettingCallBack {
		/**
		 * Null until one of the three callbacks has stored its answer; each Answer is meant for a
		 * single call.
		 */
		BaseResponse response;

		public void callBizGetAllSportsSettingCallBack(RspSportSettingsEntity r) {
			response = r;
		}

		public void callBizGetAllSleepSettingCallBack(RspSleepSettingsEntity r) {
			response = r;
		}

		public void callBizGetAllDietSettingCallBack(RspDietSettingsEntity r) {
			response = r;
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends BaseResponse> T await(final Answer answer) throws Exception {
		return (T) waitFor(new Callable<BaseResponse>() {
			@Override
			public BaseResponse call() {
				return answer.response;
			}
		});
	}

	private static ObandDBManager db() {
		// A new manager for each call, over the app's database.
		return new ObandDBManager(RuntimeEnvironment.getApplication());
	}

	private static User dbUser() {
		// The stored row for the currently logged-in user id.
		return db().getUserById(userId());
	}

	/** Opens a wheel popup of the profile screen, turns the wheel to the item and closes it with a touch. */
	private void pickOnWheel(Activity info, int row, int item) {
		// Each of these popups holds its wheel under the id year, whatever the row picks.
		click(info, row);
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) content.findViewById(R.id.year)).setCurrentItem(item);
		// Event times come from uptimeMillis, the clock MotionEvent uses; the touch-down lands at
		// (0,0) of the popup content.
		long now = SystemClock.uptimeMillis();
		content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	/** Profile screen → nick screen → save; returns the profile screen once it shows the nick. */
	private Activity changeNick(Activity main, String nick) throws Exception {
		click(main, R.id.settings_toeditinfobtn);
		Activity info = next(UpdatePersonalInfoActivity.class);
		click(info, R.id.update_rel_nick);
		Activity modify = next(ModifyUserInfoActivity.class);
		type(modify, R.id.modify_et_nick, nick);
		click(modify, R.id.modify_btn_save);
		// Waiting for the nick on the profile screen is what tells the caller the save has come
		// back.
		waitForText(info, R.id.update_tv_nick, nick);
		return info;
	}

	/** The user's alarms in the DB: "HH:mm repeat on|off|" each. */
	private static String storedAlarms() {
		StringBuilder sb = new StringBuilder();
		for (AlarmClockItem a : db().getAlarmClockItemByUser(userId())) {
			// Hour and minute are padded to two digits, so 6:15 gives 06:15; an isOpen of 0 prints
			// as on, any other value as off.
			sb.append(String.format("%02d:%02d %s %s|", a.getHour(), a.getMin(), a.getRepeat(), a.getIsOpen() == 0 ? "on" : "off"));
		}
		return sb.toString();
	}

	/**
	 * The views passed in must be TimePickers, since both fields are set through that cast.
	 */
	private static void setTime(View picker, int hour, int minute) {
		((TimePicker) picker).setCurrentHour(hour);
		((TimePicker) picker).setCurrentMinute(minute);
	}

	private static String pref(String key) {
		// A missing key concatenates as null in the asserts that use this.
		return SharedPreferenceUtils.getValueByKey(RuntimeEnvironment.getApplication(), key);
	}

	@Test
	public void editProfile() throws Exception {
		Activity main = settingsTab();
		Activity info = changeNick(main, "Robert");

		// no unit set: feet and pounds. 170 cm show as 5.58 ft and the wheel starts at 5; 6 is saved.
		pickOnWheel(info, R.id.update_rel_age, 6);
		// In the age popup, wheel item 6 shows 31-35.
		waitForText(info, R.id.update_tv_age, "31-35");
		// Wheel item 5 gives 6 ft here.
		pickOnWheel(info, R.id.update_rel_height, 5);
		waitForText(info, R.id.update_tv_height, "6 ft");
		// Wheel item 140 gives 150 lb, so the weight wheel's items sit 10 lb above their index.
		pickOnWheel(info, R.id.update_rel_weight, 140);
		waitForText(info, R.id.update_tv_weight, "150 lb");

		User db = dbUser();
		// Stored in metric: 6 ft × 30.48 = 182.88 cm and 150 lb × 0.45359 ≈ 68.04 kg; both are
		// formatted to two decimals before comparing.
		assertEquals("Robert 31-35 182.88 68.04", db.getUserName() + " " + db.getAgeRange() + " "
				+ String.format("%.2f %.2f", Double.parseDouble(db.getHeight()), Double.parseDouble(db.getWeight())));
		User server = loginOnServer(MOBILE, "secret1").getResult();
		// The server returns the same four values the database holds, compared as raw strings.
		assertEquals(db.getUserName() + db.getAgeRange() + db.getHeight() + db.getWeight(),
				server.getUserName() + server.getAgeRange() + server.getHeight() + server.getWeight());
		// The settings tab on the main screen shows the new nick as well.
		assertEquals("Robert", text(main, R.id.settings_nicktxt));
	}

	/** Whether the image view shows a picture that is red in the middle (JPEG leaves it near red). */
	private static boolean isRed(ImageView view) {
		// Returns false while the view holds no bitmap yet, so the caller's polling can try again.
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// OR-ing 0x0f0f0f sets the low four bits of red, green and blue, so small JPEG errors
		// there are ignored: 0xFFFA0305 becomes 0xFFFF0F0F, the same as red OR-ed with the mask.
		return (shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) | 0x0f0f0f) == (Color.RED | 0x0f0f0f);
	}

	@Test
	public void changeAvatar() throws Exception {
		Activity main = settingsTab();
		// The gallery's answer: a 60×40 red JPEG in the app's external files folder.
		File picked = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picked.jpg");
		Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(picked);
		red.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();

		click(main, R.id.settings_photoimg);
		// Chooses the album option in the dialog that the photo opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick result is delivered by hand, carrying the file's URI.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The app then starts a crop screen for a result; the test runs it, confirms, and passes
		// its result back.
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		Activity cropScreen = start(crop.intent);
		click(cropScreen, R.id.okBtn);
		Intent cropped = shadowOf(cropScreen).getResultIntent();
		shadowOf(main).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), cropped);

		// the logo name the upload returned is stored, and the photo is loaded again from the server
		final ImageView photo = (ImageView) main.findViewById(R.id.settings_photoimg);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for both the stored logo name and the red picture reloaded into the view.
				return dbUser().getLogo() != null && dbUser().getLogo().length() > 0 && isRed(photo);
			}
		});
		String logo = dbUser().getLogo();
		assertEquals(logo, loginOnServer(MOBILE, "secret1").getResult().getLogo());
		// The picture served under the user's logo URL must match, byte for byte, the file the
		// crop screen wrote at its PATH extra.
		byte[] served = ImageUtils.getBytes(new URL(ImageUtils.getUserLogoImgUrl(main, userId(), logo, 0)).openStream());
		assertArrayEquals(ImageUtils.getBytes(new FileInputStream(cropped.getStringExtra("PATH"))), served);
	}

	@Test
	public void setTargets() throws Exception {
		Activity main = settingsTab();
		click(main, R.id.settings_setsportdietlay);
		Activity targets = next(TargetSettingsActivity.class);
		type(targets, R.id.targetset_et_total, "12000");
		type(targets, R.id.targetset_et_step, "26"); // inches while no unit is set: 66.04 cm
		type(targets, R.id.targetset_et_calories, "2200");
		click(targets, R.id.targetset_okbtn);
		// The database is read only once the target screen has finished.
		waitFor(finished(targets));

		// The 66.04 cm step length reads back as 66.
		assertEquals("12000 2200 66", db().getSportsSetting(new Date(), userId()).getValue() + " "
				+ db().getDietSetting(new Date(), userId()).getValue() + " " + dbUser().getStepDistance());
		Answer sport = new Answer();
		// The targets are read back from the server through the app's own session calls.
		new BizSettingSession(main).getAllSportsSetting(MOBILE, sport);
		Answer diet = new Answer();
		new BizSettingSession(main).getAllDietSetting(MOBILE, diet);
		// The first entry of each result list holds the new target.
		assertEquals("12000 2200", this.<RspSportSettingsEntity> await(sport).getResult().get(0).getValue() + " "
				+ this.<RspDietSettingsEntity> await(diet).getResult().get(0).getValue());

		// a later profile change sends the stored step length back as it is
		changeNick(main, "Robert");
		assertEquals("66", loginOnServer(MOBILE, "secret1").getResult().getStepDistance());

		// logged in again, the dashboard counts toward the new step target
		click(main, R.id.settings_logoffbtn);
		// Log-off leads to the choice screen, and the helper logs in again from there.
		Activity again = loginAgain("secret1");
		assertEquals("12000" + again.getString(R.string.steptxt), text(again, R.id.main_sport_target));
	}

	@Test
	public void targetsUnderACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma; the test passes only if the screen still
		// finishes when saving the step length it shows.
		Locale.setDefault(Locale.GERMANY);
		try {
			Activity main = settingsTab();
			click(main, R.id.settings_setsportdietlay);
			Activity targets = next(TargetSettingsActivity.class);
			click(targets, R.id.targetset_okbtn); // the step length as shown
			waitFor(finished(targets));
		} finally {
			// Restoring the default keeps the changed locale from leaking into later tests in the
			// same JVM.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void sleepTimeRemindersAndUnit() throws Exception {
		Activity main = settingsTab();
		click(main, R.id.settings_setsleeptimelay);
		Activity sleep = next(SleepTimeSettingActivity.class);
		// Sleep from 22:30 to 06:45.
		setTime(sleep.findViewById(R.id.sleeptime_startpicker), 22, 30);
		setTime(sleep.findViewById(R.id.sleeptime_endpicker), 6, 45);
		click(sleep, R.id.sleeptimeslidingbtn); // on → off
		click(sleep, R.id.sleeptime_okbtn);
		waitFor(finished(sleep));
		SleepSetting stored = db().getSleepSetting(new Date(), userId());
		// Times are kept as minutes after midnight: 22 × 60 + 30 = 1350 and 6 × 60 + 45 = 405; an
		// isOpen of 0 means on.
		assertEquals("1350-405 off", stored.getStartTime() + "-" + stored.getEndTime() + (stored.getIsOpen() == 0 ? " on" : " off"));
		Answer server = new Answer();
		new BizSettingSession(main).getAllSleepSetting(MOBILE, server);
		SleepSetting onServer = this.<RspSleepSettingsEntity> await(server).getResult().get(0);
		// The server holds the same start and end minutes.
		assertEquals("1350-405", onServer.getStartTime() + "-" + onServer.getEndTime());

		// call and SMS forwarding off, metric units: the dashboard's distance turns from miles to km
		assertEquals(main.getString(R.string.miles), text(main, R.id.main_tv_distance));
		click(main, R.id.settings_setremindlay);
		Activity remind = next(RemindSetActivity.class);
		// Three switches are toggled: incoming calls, SMS and the unit.
		click(remind, R.id.remindset_incomingslingbtn);
		click(remind, R.id.remindset_smslingbtn);
		click(remind, R.id.unit_smslingbtn);
		remind.onBackPressed();
		// Each toggled switch is stored in preferences as 1.
		assertEquals("1 1 1", pref("incomingset") + " " + pref("smsset") + " " + pref("unit"));
		assertEquals(main.getString(R.string.kmtxt), text(main, R.id.main_tv_distance));
		click(main, R.id.settings_toeditinfobtn);
		Activity info = next(UpdatePersonalInfoActivity.class);
		// After the switch to metric, the profile shows centimetres and weight in kilograms with
		// two decimals.
		assertEquals("170 cm 60.00 kg", text(info, R.id.update_tv_height) + " " + text(info, R.id.update_tv_weight));
	}

	@Test
	public void alarmsAndSedentaryReminder() throws Exception {
		Activity main = settingsTab();
		click(main, R.id.settings_setremindlay);
		Activity remind = next(RemindSetActivity.class);
		click(remind, R.id.remindset_alarmclocklay);
		Activity alarms = next(AlarmClockActivity.class);
		// Four alarms, 06:15 through 09:15, each repeating on Monday and Friday.
		for (int hour = 6; hour < 10; hour++) {
			click(alarms, R.id.titleRightdiet);
			Dialog d = ShadowDialog.getLatestDialog();
			setTime(d.findViewById(R.id.timeview_timepicker), hour, 15);
			d.findViewById(R.id.btn_monday).performClick();
			d.findViewById(R.id.btn_friday).performClick();
			d.findViewById(R.id.timeview_okbtn).performClick();
		}
		assertEquals(View.GONE, alarms.findViewById(R.id.titleRightdiet).getVisibility()); // four at most
		click(alarms, R.id.alarmclock_okbtn);
		// Repeat days are stored as numbers: Monday as 1, Friday as 5.
		assertEquals("06:15 1,5 on|07:15 1,5 on|08:15 1,5 on|09:15 1,5 on|", storedAlarms());

		// again: the first one to 05:30 on Sundays, the second switched off, the last deleted
		click(remind, R.id.remindset_alarmclocklay);
		alarms = next(AlarmClockActivity.class);
		ListView list = (ListView) alarms.findViewById(R.id.alarmclock_listview);
		// idle lets the list build its rows before item 0 is clicked.
		idle();
		shadowOf(list).performItemClick(0);
		Dialog d = ShadowDialog.getLatestDialog();
		setTime(d.findViewById(R.id.timeview_timepicker), 5, 30);
		// Clicking Monday and Friday again clears them and Sunday adds 7, so the repeat becomes 7.
		d.findViewById(R.id.btn_monday).performClick();
		d.findViewById(R.id.btn_friday).performClick();
		d.findViewById(R.id.btn_sunday).performClick();
		d.findViewById(R.id.timeview_okbtn).performClick();
		idle();
		// Row 1's switch turns the 07:15 alarm off.
		list.getChildAt(1).findViewById(R.id.alarmclocklist_itemslidingbtn).performClick();
		// A long click on row 3 asks for confirmation, which ok_sure gives, deleting the 09:15
		// alarm.
		list.getChildAt(3).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_sure).performClick();
		// With three alarms left, the add button shows again.
		assertEquals(View.VISIBLE, alarms.findViewById(R.id.titleRightdiet).getVisibility());
		click(alarms, R.id.alarmclock_okbtn);
		assertEquals("05:30 7 on|07:15 1,5 off|08:15 1,5 on|", storedAlarms());

		// the sedentary reminder: 09:00 to 18:00, every 60 minutes
		click(remind, R.id.remindset_setremindlay);
		Activity sport = next(SportRemindActivity.class);
		click(sport, R.id.titleRightdiet);
		d = ShadowDialog.getLatestDialog();
		// Active from 09:00 to 18:00.
		setTime(d.findViewById(R.id.timeandtimeview_starttimepicker), 9, 0);
		setTime(d.findViewById(R.id.timeandtimeview_endtimepicker), 18, 0);
		d.findViewById(R.id.timeandtimeview_okbtn).performClick();
		idle();
		list = (ListView) sport.findViewById(R.id.sportremind_listview);
		// The spacing field opens a popup list; item 1 is the 60-minute choice, as the check below
		// shows.
		list.getChildAt(0).findViewById(R.id.sportremindlist_itemspacingtxt).performClick();
		ListView spacing = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.agepopulistview);
		shadowOf(spacing).performItemClick(1);
		click(sport, R.id.sportremind_okbtn);
		List<SportRemindItem> reminders = db().getSportRemindByUser(userId());
		SportRemindItem r = reminders.get(0);
		// Minutes print without padding, so 09:00 appears as 9:0.
		assertEquals("1 9:0-18:0 60 on", reminders.size() + " " + r.getStartHour() + ":" + r.getStartMin() + "-"
				+ r.getEndHour() + ":" + r.getEndMin() + " " + r.getSpacing() + (r.getIsOpen() == 0 ? " on" : " off"));
	}

	@Test
	public void aboutShowsAppAndBandVersions() throws Exception {
		Activity main = settingsTab();
		// A sync with a stub band runs to completion before the about screen is opened.
		waitFor(finished(openSyncAndTap(main, new O2Band("Aurora O2", "C0:11:22:33:66:01"))));

		click(main, R.id.settings_aboutoband);
		Activity about = next(AboutUsActivity.class);
		assertEquals("V1.0 V1.1.2", text(about, R.id.soft_version) + " " + text(about, R.id.hardware_version));
	}

	@Test
	public void changePassword() throws Exception {
		Activity main = settingsTab();
		click(main, R.id.settings_setpwdlay);
		Activity change = next(ChangePwdActivity.class);
		type(change, R.id.changepwd_oldpwdedit, "wrong1");
		type(change, R.id.changepwd_newpwdedit, "secret2");
		type(change, R.id.changepwd_newpwdaginedit, "secret2");
		click(change, R.id.changepwd_okbtn);
		// A wrong old password gets the wrong-account-or-password toast.
		waitForToast(R.string.accountorpwdwrongtxt);
		// After the refusal, the change screen stays open and the token is kept.
		assertFalse(change.isFinishing() || TextUtils.isEmpty(pref("token")));

		type(change, R.id.changepwd_oldpwdedit, "secret1");
		click(change, R.id.changepwd_okbtn);
		waitFor(finished(change));
		// The right old password closes both the change screen and the main screen and clears the
		// user id and token.
		assertTrue(main.isFinishing());
		assertEquals("null null", pref("currentuserid") + " " + pref("token"));
		assertEquals(null, loginOnServer(MOBILE, "secret1").getResult()); // the old one is refused now
		// The app then opens login, where the new password reaches the main screen.
		loginWith("secret2");
		assertFalse(TextUtils.isEmpty(pref("token")));
	}

	@Test
	public void logOff() throws Exception {
		Activity main = settingsTab();
		click(main, R.id.settings_logoffbtn);
		// Log-off finishes the main screen, opens the choice screen and clears the user id and
		// token.
		assertTrue(main.isFinishing());
		next(LoginOrRegisterActivity.class);
		assertEquals("null null", pref("currentuserid") + " " + pref("token"));
		launch();
		next(HasObandActivity.class); // the launcher takes the app as logged out
	}
}
