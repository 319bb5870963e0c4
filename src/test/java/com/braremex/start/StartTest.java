/*
 * Checks what the app does from launch: routing after a fresh install or with no server, the first
 * and a repeated login, a wrong password, no band, app updates and an expired session. Tests go
 * through the launcher with launch and next, set up accounts and data on the local server, and
 * read the results from the app's database, preferences, toasts, dialogs and log. putDataOnServer
 * signs in through the app's own sessions, uploads sport, sleep and diet items for the given days
 * plus a step target, then signs out, so that a login from the launcher starts clean.
 */
package com.braremex.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.braremex.AppTestCase;
import com.braremex.bean.DietItem;
import com.braremex.bean.RspStringEntity;
import com.braremex.bean.SleepItem;
import com.braremex.bean.SportItem;
import com.braremex.biz.session.BizDietDataSession;
import com.braremex.biz.session.BizSettingSession;
import com.braremex.biz.session.BizSleepDataSession;
import com.braremex.biz.session.BizSportsDataSession;
import com.braremex.bizcallback.setting.BizSportsSettingCallBack;
import com.braremex.db.ObandDBManager;
import com.braremex.stub.server.ObandServer;
import com.braremex.test.TestCallAndSmsActivity;
import com.braremex.touchfitapp.GuideActivity;
import com.braremex.touchfitapp.HasNoObandActivity;
import com.braremex.touchfitapp.HasObandActivity;
import com.braremex.touchfitapp.LoginActivity;
import com.braremex.touchfitapp.LoginOrRegisterActivity;
import com.braremex.touchfitapp.MainActivity;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.WebsiteActivity;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.utils.StringUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class StartTest extends AppTestCase {
	private static final String MOBILE = "13800000001";
	private static final String PWD = "secret1";

	@Test
	public void freshInstallGoesToHasBand() throws Exception {
		launch();
		assertEquals(HasObandActivity.class, next(HasObandActivity.class).getClass());
	}

	@Test
	public void withoutServerTheStartStillRoutes() throws Exception {
		// With the server stopped, the start cannot reach it and must still route to the has-band
		// screen.
		server.stop();
		launch();
		next(HasObandActivity.class);
	}

	@Test
	public void loginPullsSettingsAndWeekIntoDbThenMain() throws Exception {
		createAccount(MOBILE, PWD, "Alice");
		Date first = at(-6, 0, 0);
		Date today = at(0, 0, 0);
		// Data on the week's first and last day, plus the day before the week.
		putDataOnServer(first, today, at(-7, 0, 0));

		Activity main = loginFromStart(MOBILE, PWD);
		String uid = userId();
		ObandDBManager db = new ObandDBManager(main);
		assertEquals("Alice", db.getUserById(uid).getUserName());
		// the week's first and last day; the day before it is not pulled
		assertEquals(1006, db.getStepItemsByDate(first, uid).get(0).getStepCount());
		assertEquals(1000, db.getStepItemsByDate(today, uid).get(0).getStepCount());
		// The day before the week has no rows.
		assertEquals(0, db.getStepItemsByDate(at(-7, 0, 0), uid).size());
		assertEquals(606, db.getSleepItemsByStartAndEndDate(first, first, uid).get(0).getEndMinutes());
		assertEquals(600, db.getSleepItemsByStartAndEndDate(today, today, uid).get(0).getEndMinutes());
		assertEquals(406, db.getDietItemsByDate(first, uid).get(0).getCaloriesCount());
		assertEquals(400, db.getDietItemsByDate(today, uid).get(0).getCaloriesCount());
		assertEquals("8000", db.getSportsSetting(new Date(), uid).getValue());
		// no sleep or diet setting on the server: the defaults (diet by sex 0)
		assertEquals(1290, db.getSleepSetting(new Date(), uid).getStartTime());
		assertEquals("1800", db.getDietSetting(new Date(), uid).getValue());
		// the password went in a form body, never in a request's URL
		for (ShadowLog.LogItem url : ShadowLog.getLogsForTag("URL")) {
			assertFalse(url.msg, url.msg.contains(PWD));
		}

		// a second login adds none of the days the phone already holds
		logOffAfterDemo();
		loginFromStart(MOBILE, PWD);
		// The first day still has exactly one sleep row after the second login.
		assertEquals(1, db.getSleepItemsByStartAndEndDate(first, first, uid).size());
	}

	@Test
	public void guideOnceAfterFirstLoginThenStraightToMain() throws Exception {
		createAccount(MOBILE, PWD, "Alice");
		loginFromStart(MOBILE, PWD);

		// The launch after the first login shows the guide once.
		launch();
		Activity guide = finishGuide(next(GuideActivity.class));
		next(MainActivity.class);
		assertTrue(guide.isFinishing());

		// A further launch goes straight to the main screen.
		launch();
		next(MainActivity.class);
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStaysOnLogin() throws Exception {
		createAccount(MOBILE, PWD, "Alice");
		launch();
		click(next(HasObandActivity.class), R.id.hasobandlay);
		click(next(LoginOrRegisterActivity.class), R.id.tologinlay);
		Activity login = next(LoginActivity.class);
		// OK with both fields empty gives the must-input toast.
		click(login, R.id.loginokbtn);
		assertEquals(login.getString(R.string.mustinputphoneoremailtxt), ShadowToast.getTextOfLatestToast());
		type(login, R.id.loginaccountedit, MOBILE);
		type(login, R.id.loginpwdedit, "wrong");
		click(login, R.id.loginokbtn);

		// The server's refusal shows as a toast.
		waitForToast(R.string.accountorpwdwrongtxt);
		// No screen is started after the refusal.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// No token is stored.
		assertTrue(TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(login, "token")));
	}

	@Test
	public void noBandYetOpensWebsite() throws Exception {
		launch();
		click(next(HasObandActivity.class), R.id.hasnoobandlay);
		click(next(HasNoObandActivity.class), R.id.hasnooband_websitelay);
		Activity website = next(WebsiteActivity.class);
		WebView web = (WebView) website.findViewById(R.id.websetwebview);
		// The web view loads the URL held in the website string resource.
		assertEquals(website.getString(R.string.website), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void newerVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
		// Bytes the server hands out as the apk; their content matters only for the comparison at
		// the end.
		byte[] apk = "PK-new-oband".getBytes("UTF-8");
		// Version, message and apk file name, as the server will report them.
		server.setAppVersion("1.1", "faster sync", "ObandApp.apk");
		server.putApk("ObandApp.apk", apk);
		launch();

		// The update dialog appears after the start's version check, so latestDialog polls for it.
		Dialog update = latestDialog();
		assertEquals("faster sync", ((TextView) update.findViewById(R.id.msg)).getText().toString());
		// OK starts the download.
		update.findViewById(R.id.ok_sure).performClick();

		Intent install = nextIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the install intent points to holds exactly the served bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void updateWithoutApkOnServerShowsFailureAndOkLeaves() throws Exception {
		// With an empty message, the dialog falls back to the update-please text checked below.
		server.setAppVersion("2.0", "", "missing.apk");
		Activity welcome = launch();
		Dialog update = latestDialog();
		assertEquals(welcome.getString(R.string.updateapppleasetxt), ((TextView) update.findViewById(R.id.msg)).getText().toString());
		update.findViewById(R.id.ok_sure).performClick();
		// The progress dialog reuses its msg field for the percentage while the download runs.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(welcome.getString(R.string.downloadfailtxt), waitFor(new Callable<String>() {
			@Override
			public String call() {
				String text = ((TextView) progress.findViewById(R.id.msg)).getText().toString();
				// Gives null while the text ends with %, such as 40%, so the wait lasts until the
				// final message.
				return text.endsWith("%") ? null : text;
			}
		}));
		// OK on the failure closes the welcome screen and starts no other screen.
		progress.findViewById(R.id.ok_sure).performClick();
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void expiredSessionSendsToLogin() throws Exception {
		createAccount(MOBILE, PWD, "Alice");
		loginFromStart(MOBILE, PWD);
		// a new server knows no token: the stored one is no longer valid
		server.stop();
		server = new ObandServer(18765);
		server.start();

		// The start still opens the main screen with the stored token, and main then hands over to
		// login once the server refuses that token.
		launch();
		finishGuide(next(GuideActivity.class));
		next(MainActivity.class);
		next(LoginActivity.class);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loginaginpleasetxt),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void testScreenOpensUpdateAndNotificationDialogs() throws Exception {
		// Started directly rather than through the launcher.
		Activity test = start(new Intent(RuntimeEnvironment.getApplication(), TestCallAndSmsActivity.class));
		click(test, R.id.incallbtn);
		// The incall button opens a dialog titled with updateversiontxt; the sms button opens one
		// titled with dialog_title.
		assertEquals(test.getString(R.string.updateversiontxt), titleOf(ShadowDialog.getLatestDialog()));
		click(test, R.id.smsbtn);
		assertEquals(test.getString(R.string.dialog_title), titleOf(ShadowDialog.getLatestDialog()));
	}

	private Dialog latestDialog() throws Exception {
		// Null until a dialog has been shown.
		return waitFor(new Callable<Dialog>() {
			@Override
			public Dialog call() {
				return ShadowDialog.getLatestDialog();
			}
		});
	}

	private static String titleOf(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
	}

	/** Logs in through the app's session and uploads each kind of data on the given days and a step target, as the sync and the target screen do. */
	private void putDataOnServer(Date... days) throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Signing in first lets the uploads below be accepted.
		signIn(MOBILE, PWD);

		List<SportItem> sports = new ArrayList<SportItem>();
		List<SleepItem> sleeps = new ArrayList<SleepItem>();
		List<DietItem> diets = new ArrayList<DietItem>();
		for (Date day : days) {
			// Whole days between the day and now: the day six back yields n = 6, which gives the
			// 1006 steps the login test expects, while today yields 0.
			int n = (int) ((System.currentTimeMillis() - day.getTime()) / 86400000L);
			SportItem sport = new SportItem();
			sport.setItemDate(day);
			sport.setHour(9);
			sport.setStepCount(1000 + n);
			sport.setCalorie("50");
			sports.add(sport);
			SleepItem sleep = new SleepItem();
			sleep.setItemDate(day);
			sleep.setStartMinutes(480);
			sleep.setEndMinutes(600 + n);
			sleeps.add(sleep);
			DietItem diet = new DietItem();
			diet.setItemDate(day);
			diet.setHour(12);
			diet.setCaloriesCount(400 + n);
			diets.add(diet);
		}
		// Each upload returns the raw response text, which is checked for a quoted ok.
		assertTrue(new BizSportsDataSession(ctx).uploadSports(sports, MOBILE).contains("\"ok\""));
		assertTrue(new BizSleepDataSession(ctx).uploadSleep(sleeps, MOBILE).contains("\"ok\""));
		assertTrue(new BizDietDataSession(ctx).uploadDiet(diets, MOBILE).contains("\"ok\""));

		// A one-slot array lets the anonymous callback hand its answer out.
		final RspStringEntity[] saved = new RspStringEntity[1];
		String today = StringUtils.dateToString(new Date(), "yyyy-MM-dd");
		// A step target of 8000 dated today, which the login test later finds in the database as
		// the sports setting.
		new BizSettingSession(ctx).sportsSetting(MOBILE, "", "8000", today, "60", "target", today, today,
				new BizSportsSettingCallBack() {
					@Override
					public void callSportsSettingCallBack(RspStringEntity r) {
						saved[0] = r;
					}
				});
		assertEquals("ok", waitFor(new Callable<RspStringEntity>() {
			@Override
			public RspStringEntity call() {
				return saved[0];
			}
		}).getCode());
		// Signing out leaves the app logged out for the test's own login from the launcher.
		signOut();
	}
}
