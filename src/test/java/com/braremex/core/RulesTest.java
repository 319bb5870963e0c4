/*
 * Pins down the rules the app's jobs rest on. These are how BizDeviceSession builds a request into
 * the shared queue, how its response handler passes parsed answers or null to the callback, and
 * how BaseActivity.responseFiter reacts to codes. They also cover the change-password and register
 * input checks, and how ObandDBManager sums items and picks dated settings. The callback() helper
 * writes the answer and answered fields, which the answer test reads after each onResponseSuccess
 * call. The flag constant must equal the session's own flag, or the handler routes the answer
 * elsewhere.
 */
package com.braremex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.braremex.AppTestCase;
import com.braremex.base.BaseActivity;
import com.braremex.bean.BaseResponse;
import com.braremex.bean.DietItem;
import com.braremex.bean.RspBindedDevice;
import com.braremex.bean.SportItem;
import com.braremex.bean.SportSetting;
import com.braremex.biz.session.BizDeviceSession;
import com.braremex.bizcallback.mbm.BizGetUserDeviceByUserCallBack;
import com.braremex.db.ObandDBManager;
import com.braremex.touchfitapp.ChangePwdActivity;
import com.braremex.touchfitapp.HasObandActivity;
import com.braremex.touchfitapp.LoginActivity;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.RegisterActivity;
import com.braremex.utils.SharedPreferenceUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The rules that every job rests on: requests, answers, error codes, input checks and the local store. */
public class RulesTest extends AppTestCase {
	/** BizDeviceSession's flag for getUserDeviceByUser. */
	private static final int FLAG_GET_USER_DEVICE_BY_USER = 0x00010003;

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * answered tells a callback that delivered null apart from no callback at all.
	 */
	private RspBindedDevice answer;
	private boolean answered;

	@Test
	public void sessionUrlCarriesServiceMethodParametersAndToken() {
		// The space checks that the token survives URL encoding; getQueryParameter decodes it
		// back.
		SharedPreferenceUtils.putValueAndKey(app, "token", "tok 1");
		new BizDeviceSession(app).getUserDeviceByUser("ann@example.com", callback());
		final List<String> urls = new ArrayList<String>();
		// A filter that always returns false only visits the queued requests: each URL is
		// collected and none is cancelled.
		ObandApplication.getmRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				urls.add(request.getUrl());
				return false;
			}
		});
		Uri url = Uri.parse(urls.get(0));
		// Compares only the part before '?', the endpoint the app is configured with.
		assertEquals("http://127.0.0.1:18765/oband/service", urls.get(0).substring(0, urls.get(0).indexOf('?')));
		assertEquals("userDeviceService", url.getQueryParameter("serviceName"));
		assertEquals("getUserDeviceByUser", url.getQueryParameter("method"));
		assertEquals("tok 1", url.getQueryParameter("token"));
		// The parameters travel as a JSON object inside one query parameter, and the token appears
		// both there and at the top level.
		JsonObject parameters = JsonParser.parseString(url.getQueryParameter("parameters")).getAsJsonObject();
		assertEquals("ann@example.com", parameters.get("account").getAsString());
		assertEquals("mobile", parameters.get("source").getAsString());
		assertEquals("tok 1", parameters.get("token").getAsString());
	}

	@Test
	public void answersReachTheCallbackParsedOrAsNull() {
		BizDeviceSession session = new BizDeviceSession(app);
		session.getUserDeviceByUser("ann@example.com", callback());
		// Feeds the handler directly, with no network; the flag selects the answer type and the
		// callback.
		session.onResponseSuccess(FLAG_GET_USER_DEVICE_BY_USER,
				"{\"code\":\"ok\",\"result\":[{\"deviceCode\":\"C0:01\",\"userId\":\"u1\"}]}");
		assertEquals("C0:01", answer.getResult().get(0).getDeviceCode());
		assertEquals("u1", answer.getResult().get(0).getUserId());

		// an error code reaches the caller with the envelope alone
		session.onResponseSuccess(FLAG_GET_USER_DEVICE_BY_USER, "{\"code\":\"F0016\",\"msg\":\"none\",\"result\":[{}]}");
		// The result is dropped to null even though the JSON held one element.
		assertEquals("F0016", answer.getCode());
		assertNull(answer.getResult());

		// bad JSON is an error: the caller gets null
		answered = false;
		session.onResponseSuccess(FLAG_GET_USER_DEVICE_BY_USER, "{not json");
		assertTrue(answered);
		assertNull(answer);
	}

	@Test
	public void errorCodesShowTheirMessageAndExpiryGoesToLogin() throws Exception {
		BaseActivity screen = (BaseActivity) launch();
		// false means "ok" is passed on; true means the code was handled, with a toast.
		assertFalse(screen.responseFiter(response("ok")));
		assertTrue(screen.responseFiter(response("F0014")));
		assertEquals(app.getString(R.string.hasbeyourfriendstxt), ShadowToast.getTextOfLatestToast());
		// An unknown code falls back to the server-busy message.
		assertTrue(screen.responseFiter(response("F9999")));
		assertEquals(app.getString(R.string.serverisbusytxt), ShadowToast.getTextOfLatestToast());
		// the launcher's own routing first
		assertEquals(HasObandActivity.class.getName(), nextIntent().getComponent().getClassName());
		assertTrue(screen.responseFiter(response("F0019")));
		assertEquals(app.getString(R.string.loginaginpleasetxt), ShadowToast.getTextOfLatestToast());
		// F0019 also starts LoginActivity, which next requires.
		next(LoginActivity.class);
	}

	@Test
	public void passwordAndEmailChecks() {
		ChangePwdActivity change = start(new Intent(app, ChangePwdActivity.class));
		type(change, R.id.changepwd_oldpwdedit, "secret1");
		// Five characters, a space, and seventeen characters are each refused with the same toast,
		// while six letters and digits pass.
		for (String bad : new String[] { "12345", "abc 123", "12345678901234567" }) {
			type(change, R.id.changepwd_newpwdedit, bad);
			type(change, R.id.changepwd_newpwdaginedit, bad);
			assertFalse(bad, change.verifyInput());
			assertEquals(app.getString(R.string.pwdverifytxt), ShadowToast.getTextOfLatestToast());
		}
		type(change, R.id.changepwd_newpwdedit, "abc123");
		type(change, R.id.changepwd_newpwdaginedit, "abc123");
		assertTrue(change.verifyInput());

		Activity register = start(new Intent(app, RegisterActivity.class));
		// An address whose domain has no dot is refused when the verify text is clicked.
		type(register, R.id.registerone_emailedit, "ann@example");
		click(register, R.id.registerone_verifytxt);
		assertEquals(app.getString(R.string.inputrightemailtxt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeSumsItemsPerUserDayAndHourAndKeepsSettingsByDay() {
		ObandDBManager db = new ObandDBManager(app);
		Date day = new Date();
		// Two u1 items share hour 8 and one is in hour 9, so u1 gets two items with 120 + 30 + 10
		// = 160 steps; u2's 7 stays apart.
		db.addStepItem(step("u1", day, 8, 120, "3.5"));
		db.addStepItem(step("u1", day, 8, 30, "1.5"));
		db.addStepItem(step("u1", day, 9, 10, "0.5"));
		db.addStepItem(step("u2", day, 8, 7, "0.1"));
		List<SportItem> steps = db.getStepItemsByDate(day, "u1");
		assertEquals(2, steps.size());
		int total = 0;
		for (SportItem s : steps) {
			total += s.getStepCount();
		}
		assertEquals(160, total);
		assertEquals(7, db.getStepItemsByDate(day, "u2").get(0).getStepCount());

		// Posting the same user, day and hour twice adds up: 300 + 150 = 450.
		db.addOrUpdateDietItem(diet("u1", day, 12, 300));
		db.addOrUpdateDietItem(diet("u1", day, 12, 150));
		assertEquals(450, db.getDietItemByDateAndHour(day, "u1", 12).getCaloriesCount());

		// A lookup gets the latest setting made on or before the date: 5 days ago gives the 9-day
		// one, today the 1-day one, and 10 days ago, before both, gives null.
		db.addSportsSetting(setting("u1", daysAgo(9), "8000"));
		db.addSportsSetting(setting("u1", daysAgo(1), "12000"));
		assertEquals("8000", db.getSportsSetting(daysAgo(5), "u1").getValue());
		assertEquals("12000", db.getSportsSetting(day, "u1").getValue());
		assertNull(db.getSportsSetting(daysAgo(10), "u1"));
	}

	private BizGetUserDeviceByUserCallBack callback() {
		return new BizGetUserDeviceByUserCallBack() {
			@Override
			public void callGetUserDeviceByUserCallBack(RspBindedDevice response) {
				answer = response;
				answered = true;
			}
		};
	}

	private static BaseResponse response(String code) {
		return new com.google.gson.Gson().fromJson("{\"code\":\"" + code + "\"}", BaseResponse.class);
	}

	private static SportItem step(String user, Date day, int hour, int count, String calorie) {
		SportItem item = new SportItem();
		item.setUserId(user);
		item.setItemDate(day);
		item.setHour(hour);
		item.setStepCount(count);
		item.setCalorie(calorie);
		return item;
	}

	private static DietItem diet(String user, Date day, int hour, int calories) {
		DietItem item = new DietItem();
		item.setUserId(user);
		item.setItemDate(day);
		item.setHour(hour);
		item.setCaloriesCount(calories);
		return item;
	}

	private static SportSetting setting(String user, Date day, String value) {
		SportSetting setting = new SportSetting();
		// The date string gives each setting a distinct id.
		setting.setId(day.toString());
		setting.setUserId(user);
		setting.setSetupTime(day);
		setting.setType("step");
		setting.setValue(value);
		return setting;
	}

	private static Date daysAgo(int days) {
		// The long literal makes the whole product long.
		return new Date(System.currentTimeMillis() - days * 86400000L);
	}
}
