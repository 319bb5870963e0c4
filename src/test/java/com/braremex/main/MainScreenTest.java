/*
 * Drives the app's main screen end to end against the test server that the AppTestCase base
 * provides. Each test first creates accounts and stores targets, days and friendships through the
 * app's own session classes. It then signs out, logs in from the start screen and waits until the
 * statistics for the wanted day reach the local database. Checks read text views, ring progress
 * values and pixels from charts drawn into bitmaps, so the layout sizes set by MainFragment decide
 * where a bar or line point must fall.
 */
package com.braremex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ViewSwitcher;

import com.braremex.AppTestCase;
import com.braremex.bean.DataStatistical;
import com.braremex.bean.DietItem;
import com.braremex.bean.PageModel;
import com.braremex.bean.RspStringEntity;
import com.braremex.bean.SleepItem;
import com.braremex.bean.SportItem;
import com.braremex.biz.session.BizDietDataSession;
import com.braremex.biz.session.BizFriendSession;
import com.braremex.biz.session.BizSettingSession;
import com.braremex.biz.session.BizSleepDataSession;
import com.braremex.biz.session.BizSportsDataSession;
import com.braremex.bizcallback.friend.BizAgreeApplyCallBack;
import com.braremex.bizcallback.friend.BizSendApplyMessageCallBack;
import com.braremex.bizcallback.setting.BizDietSettingCallBack;
import com.braremex.bizcallback.setting.BizSleepSettingCallBack;
import com.braremex.bizcallback.setting.BizSportsSettingCallBack;
import com.braremex.context.AppContext;
import com.braremex.db.ObandDBManager;
import com.braremex.test.TestLineChartActivity;
import com.braremex.touchfitapp.GuideActivity;
import com.braremex.touchfitapp.MainActivity;
import com.braremex.touchfitapp.MainActivityDemoActivity;
import com.braremex.touchfitapp.R;
import com.braremex.widget.CircleProgressBarView;
import com.braremex.widget.linechart.LineChartView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The main screen from the app's start, with data put on the server through the app's own sessions.
 * Charts are checked on the pixels they draw (native graphics).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTestCase {

	private static final String ALICE = "13800000001";
	private static final String BOB = "13800000002";
	private static final String CAROL = "13800000003";
	/**
	 * One password is shared by every account so each test can sign any of them in with signIn.
	 */
	private static final String PWD = "secret1";
	/**
	 * The date pattern putTargets uses for its setup dates and the calendar grid carries as its
	 * cell tags.
	 */
	private static final String DAY = "yyyy-MM-dd";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Fixed when the instance is built, and JUnit builds one instance per test, so every date a
	 * test uploads and later checks is taken from the same instant.
	 */
	private final Date today = new Date();

	@Test
	public void ringsShowTheDayAgainstTheTargetsAndFlipToTheWeek() throws Exception {
		createAccount(ALICE, PWD, "Alice");
		// Picked before anything is stored, so the second upload and the expected bar position
		// below both use the same day.
		Date other = otherDayThisMonth();
		signIn(ALICE, PWD);
		// Sleep target 1380 to 420 is 23:00 to 07:00 in minutes after midnight, a 480 minute span.
		putTargets(ALICE, 8000, 1380, 420, 2000);
		putDay(ALICE, today, 6500, 120, 300, 1500);
		putDay(ALICE, other, 9000, 200, 400, 1800);
		signOut();

		// Signing out first makes loginFromStart go through the real login and the first
		// statistics request for the day.
		Activity main = loginFromStart(ALICE, PWD);
		waitForDay(today);
		// 6500 of 8000 steps, 120 deep minutes of the 23:00-07:00 target (480), 1500 of 2000 kcal
		assertEquals("81.3%", text(main, R.id.main_sportpercenttxt));
		// 6500 of 8000 is 0.8125, which the screen rounds to one decimal as 81.3%.
		assertEquals("8000" + app.getString(R.string.steptxt), text(main, R.id.main_sport_target));
		assertEquals("25.0%", text(main, R.id.main_sleeppercenttxt));
		assertEquals("40.0%" + app.getString(R.string.overtxt), text(main, R.id.main_sleep_value));
		assertEquals("75.0%", text(main, R.id.main_dietpercenttxt));
		// The 500 expected is the 2000 kcal target minus the 1500 eaten.
		assertEquals("500" + app.getString(R.string.caloriestxt), text(main, R.id.main_diet_value));
		// The rings run to 360 for a full target. Steps give 0.8125 × 360 = 292.5, shown as 292;
		// deep sleep gives 0.25 × 360 = 90; kcal gives 0.75 × 360 = 270.
		assertEquals(292, ring(main, R.id.main_sportbar));
		assertEquals(90, ring(main, R.id.main_sleepbar));
		assertEquals(270, ring(main, R.id.main_dietbar));

		// The arrow flips the sport card from the day view to the week bars, and the 2 s idle lets
		// that switch finish.
		click(main, R.id.mainsporttoparraw);
		idleFor(2000);
		assertEquals(View.GONE, main.findViewById(R.id.maindatasportfirstviewlay).getVisibility());
		View week = main.findViewById(R.id.main_sportsecondbar);
		assertTrue(week.isShown());
		// the seven days up to today, one bar per day: today's 6500 not reaching 8000, the other day's 9000 reaching it
		Bitmap bars = draw(week);
		int reached = app.getResources().getColor(R.color.sportreachedcolor);
		int notReached = app.getResources().getColor(R.color.sportnotreachedcolor);
		// Day 7 is today. With the other day two days back, the rounded gap is 2 and it sits at
		// bar 5. If it is two days ahead, the value is 9, no bar 1..7 matches, and only today's
		// bar is expected to be coloured. Math.round absorbs an hour lost or gained to a daylight
		// saving change.
		int otherBar = 7 - (int) Math.round((today.getTime() - other.getTime()) / 86400000.0);
		for (int day = 1; day <= 7; day++) {
			// Days with no upload draw no bar, so the pixel under them stays transparent.
			int expected = day == 7 ? notReached : day == otherBar ? reached : Color.TRANSPARENT;
			assertEquals("bar " + day, expected, barColor(week, bars, day));
		}
		click(main, R.id.mainsleeptoparraw);
		click(main, R.id.maindiettoparraw);
		idleFor(2000);
		assertTrue(main.findViewById(R.id.main_sleepsecondbar).isShown());
		assertTrue(main.findViewById(R.id.main_dietsecondbar).isShown());
	}

	@Test
	public void calendarDayChangesTheDateAndMonthChartsDrawTheMonth() throws Exception {
		createAccount(ALICE, PWD, "Alice");
		Date other = otherDayThisMonth();
		signIn(ALICE, PWD);
		putTargets(ALICE, 8000, 1380, 420, 2000);
		putDay(ALICE, today, 6500, 120, 300, 1500);
		// 8800 instead of 9000, so the ratio comes out at exactly 110% after the day switch.
		putDay(ALICE, other, 8800, 200, 400, 1800);
		signOut();
		Activity main = loginFromStart(ALICE, PWD);
		waitForDay(today);

		// pull the menu down and tap the other day in the calendar
		fling(main, false);
		idleFor(1000);
		// Each cell carries its date as a yyyy-MM-dd tag, which day(other) matches.
		GridView grid = (GridView) main.findViewById(R.id.calendargridview);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i).findViewById(R.id.calendar_day_gridcell);
			if (day(other).equals(cell.getTag())) {
				cell.performClick();
			}
		}
		idleFor(2000);
		// The header shows the chosen day as dd/MM/yyyy, not in the tag format.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(other), text(main, R.id.main_tv_date));
		assertEquals("110%", text(main, R.id.main_sportpercenttxt));
		// 110% of 360 would be 396. The ring stops at 360.
		assertEquals(360, ring(main, R.id.main_sportbar));

		// pull it down again and flip the calendar to the month's line charts
		fling(main, false);
		idleFor(1000);
		// The top right image swaps the calendar for the three month line charts, hiding the
		// calendar layout.
		click(main, R.id.calendar_toprightimg);
		idleFor(2000);
		assertEquals(View.GONE, main.findViewById(R.id.maincalendarviewlay).getVisibility());
		Calendar c = Calendar.getInstance();
		// One slot per day of the current month, zero for days without data. The indices are day
		// of month minus one.
		int[] steps = new int[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
		int[] sleep = new int[steps.length];
		int[] kcal = new int[steps.length];
		c.setTime(today);
		int t = c.get(Calendar.DAY_OF_MONTH) - 1;
		c.setTime(other);
		int o = c.get(Calendar.DAY_OF_MONTH) - 1;
		steps[t] = 6500;
		steps[o] = 8800;
		sleep[t] = 300;
		sleep[o] = 400;
		kcal[t] = 1500;
		kcal[o] = 1800;
		// Each chart is scaled to its month's largest value, here 8800 steps, 400 sleep minutes
		// and 1800 kcal.
		assertLine(monthChart(main, R.id.main_sportlinechartlay), R.color.sportlinechartlinecolor, steps, 8800);
		assertLine(monthChart(main, R.id.main_sleeplinechartlay), R.color.sleeplinechartlinecolor, sleep, 400);
		assertLine(monthChart(main, R.id.main_dietlinechartlay), R.color.dietlinechartlinecolor, kcal, 1800);
	}

	@Test
	public void emptyDayKeepsTheDateAndPreviousMonthComesFromTheServer() throws Exception {
		createAccount(ALICE, PWD, "Alice");
		// Days on the 1st and the 15th of last month, which only the server holds until that month
		// is requested.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		Date first = c.getTime();
		c.set(Calendar.DAY_OF_MONTH, 15);
		Date fifteenth = c.getTime();
		signIn(ALICE, PWD);
		putDay(ALICE, first, 8000, 0, 0, 0);
		putDay(ALICE, fifteenth, 4000, 0, 0, 0);
		signOut();
		Activity main = loginFromStart(ALICE, PWD);
		waitForDay(today);
		String shown = text(main, R.id.main_tv_date);

		fling(main, false);
		idleFor(1000);
		// no day of this month has data
		GridView grid = (GridView) main.findViewById(R.id.calendargridview);
		// A cell near the middle of the grid lies in this month, which has no uploaded day, so
		// tapping it must leave the header date unchanged.
		grid.getChildAt(grid.getChildCount() / 2).findViewById(R.id.calendar_day_gridcell).performClick();
		idleFor(1000);
		assertEquals(shown, text(main, R.id.main_tv_date));

		// the month charts, then the previous month, whose days only the server has
		click(main, R.id.calendar_toprightimg);
		idleFor(2000);
		// Paging back asks the server for last month. waitForDay(first) returns once that month's
		// data has reached the database.
		click(main, R.id.prevmonthimg);
		waitForDay(first);
		assertEquals(new SimpleDateFormat("MM").format(first), text(main, R.id.currentmonthtxt));
		// c still points at last month, so the array length is that month's day count. Indices 0
		// and 14 are the 1st and the 15th.
		int[] steps = new int[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
		steps[0] = 8000;
		steps[14] = 4000;
		assertLine(monthChart(main, R.id.main_sportlinechartlay), R.color.sportlinechartlinecolor, steps, 8000);
	}

	@Test
	public void friendBeatRingShowsTheShareTheServerComputes() throws Exception {
		createAccount(ALICE, PWD, "Alice");
		createAccount(BOB, PWD, "Bob");
		createAccount(CAROL, PWD, "Carol");
		signIn(BOB, PWD);
		putDay(BOB, today, 3000, 0, 0, 0);
		signIn(CAROL, PWD);
		putDay(CAROL, today, 9000, 0, 0, 0);
		signIn(ALICE, PWD);
		putDay(ALICE, today, 6500, 120, 300, 1500);
		// ALICE sends both requests while signed in as herself. Each answer's result is the
		// request code the receiver later agrees to.
		String toBob = apply(ALICE, BOB);
		String toCarol = apply(ALICE, CAROL);
		// Each receiver must be signed in before agreeing to the request addressed to them.
		signIn(BOB, PWD);
		agree(BOB, toBob);
		signIn(CAROL, PWD);
		agree(CAROL, toCarol);
		signOut();

		Activity main = loginFromStart(ALICE, PWD);
		waitForDay(today);
		// The beat ring's text arrives with a later server answer than the day's statistics, so it
		// gets its own wait.
		waitForText(main, R.id.main_beatpercenttxt);
		// An upward fling switches the content ViewSwitcher to its second child, the page holding
		// the beat ring.
		fling(main, true);
		idleFor(1000);
		ViewSwitcher pages = (ViewSwitcher) main.findViewById(R.id.maindatacontentswitcher);
		assertEquals(pages.getChildAt(1), pages.getCurrentView());
		// Alice's 6500 steps beat Bob's 3000 but not Carol's 9000
		assertEquals("50.0%", text(main, R.id.main_beatpercenttxt));
		// Beating one of two friends is 50%, half of the 360 ring.
		assertEquals(180, ring(main, R.id.main_beatbar));
	}

	@Test
	public void demoShowsOnceAndNotAfterNeverAgainAndBackTwiceExits() throws Exception {
		createAccount(ALICE, PWD, "Alice");
		Activity first = loginFromStart(ALICE, PWD);
		idleFor(600);
		// The first login on a fresh install opens the demo screen shortly after the main screen
		// starts.
		MainActivityDemoActivity demo = (MainActivityDemoActivity) next(MainActivityDemoActivity.class);
		assertEquals(2, demo.getListPoints().size());
		assertEquals(app.getString(R.string.tips_show_sport_detail), demo.getListPoints().get(0).text);
		idleFor(2000);
		// Nothing else is started while the demo stays open.
		assertNull(shadowOf(app).getNextStartedActivity());
		((CheckBox) demo.findViewById(R.id.checkbox_demo_never_again)).setChecked(true);
		// Finishing with "never again" checked is what keeps the demo from opening on the next
		// start.
		click(demo, R.id.button_demo_finish);
		assertTrue(demo.isFinishing());
		// closing it shows the swipe-up hint
		assertEquals(View.VISIBLE, first.findViewById(R.id.viewstub_up).getVisibility());

		// the next start (through the guide pages) goes to the main screen without the demo
		launch();
		// A fresh launch passes through the guide pages before reaching the main screen.
		finishGuide(next(GuideActivity.class));
		Activity main = next(MainActivity.class);
		idleFor(2000);
		assertNull(shadowOf(app).getNextStartedActivity());

		// The first back press only warns with a toast. A second press finishes the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.toast_exit_txt), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void shareUploadsTheScreenshotAndHandsTheLinkToTheChosenApp() throws Exception {
		createAccount(ALICE, PWD, "Alice");
		Activity main = loginFromStart(ALICE, PWD);
		idleFor(2000);
		// Clears whatever was started during login, so nextIntent returns the share intent.
		shadowOf(app).clearNextStartedActivities();

		click(main, R.id.main_healthcheckbtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.shareWX).performClick();
		// The share intent targets a fixed package and carries the uploaded image's link at the
		// end of EXTRA_TEXT.
		Intent share = nextIntent();
		assertEquals("com.tencent.mm", share.getComponent().getPackageName());
		String uid = userId();
		// The upload lands under the user's folder as share/original/<uid>.jpg on the upload host.
		String link = AppContext.getInstance().getUploadImgUrl() + "userfiles/" + uid + "/share/original/" + uid + ".jpg";
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
		// the link gives the screenshot of the main screen
		InputStream in = new URL(link).openStream();
		Bitmap shot = BitmapFactory.decodeStream(in);
		in.close();
		// The uploaded image has the decor view's exact size, so it is a capture of the whole
		// window.
		assertEquals(main.getWindow().getDecorView().getWidth(), shot.getWidth());
		assertEquals(main.getWindow().getDecorView().getHeight(), shot.getHeight());
		click(main, R.id.main_healthcheckbtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.shareFacebook).performClick();
		assertEquals("com.facebook.katana", nextIntent().getPackage());

		// with the server gone the upload fails: a toast, and nothing goes to the share apps
		server.stop();
		// After server.stop() the upload fails. The share dialog then shows the busy toast and
		// starts no activity.
		click(main, R.id.main_healthcheckbtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.shareWeiBo).performClick();
		waitForToast(R.string.serverisbusytxt);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void testLineChartScreenDrawsItsTwoDataSets() throws Exception {
		Activity screen = start(new Intent(app, TestLineChartActivity.class));
		ViewGroup lay = (ViewGroup) screen.findViewById(R.id.testlinechartlay);
		// The chart is the layout's second child. Both data sets use a maximum of 100.
		assertLine((LineChartView) lay.getChildAt(1), R.color.sportlinechartlinecolor, new int[] { 55, 60, 71, 40, 35 }, 100);
		// The second button swaps in the other data set, redrawn after idle.
		click(screen, R.id.twobtn);
		idle();
		assertLine((LineChartView) lay.getChildAt(1), R.color.sportlinechartlinecolor, new int[] { 30, 20, 100, 80, 10 }, 100);
	}

	// ---------------------------------------------------------------- helpers

	/** A quick vertical swipe over the screen: down pulls the menu, up goes to the second page. */
	private void fling(Activity a, boolean up) {
		// All three events share one down time, as one gesture does. The 40 ms span and a 60%
		// height travel make it read as a fling.
		long t = SystemClock.uptimeMillis();
		int h = a.getWindow().getDecorView().getHeight();
		// Down runs from 20% to 80% of the height and pulls the menu. Up runs the other way.
		float from = up ? h * 0.8f : h * 0.2f, to = up ? h * 0.2f : h * 0.8f;
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, to, 0));
	}

	private Date otherDayThisMonth() {
		Calendar c = Calendar.getInstance();
		c.setTime(today);
		// Two days back unless the date is the 1st or 2nd, then two days ahead, so the result
		// stays in the same month either way.
		c.add(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) > 2 ? -2 : 2);
		return c.getTime();
	}

	/**
	 * The chart draws its line through each value, from 0 at the bottom to max at the top (the last
	 * value sits under the chart's right edge line). The line is told from the faint area under it
	 * (same colour) by its opacity.
	 */
	private void assertLine(LineChartView chart, int colorId, int[] values, int max) {
		assertTrue(chart.isShown());
		Bitmap b = draw(chart);
		int color = app.getResources().getColor(colorId);
		// The padding array is read as left, top, right, bottom, which gives the plotting box.
		int[] pad = chart.getBarLnDefaultSpadding();
		float left = pad[0], right = chart.getWidth() - pad[2], top = pad[1], bottom = chart.getHeight() - pad[3];
		// The last value is skipped because it sits under the right edge line, whose pixels would
		// match regardless of the data.
		for (int i = 0; i < values.length - 1; i++) {
			int x = (int) (left + i * (right - left) / (values.length - 1));
			// For example, 55 of 100 puts the point 55% of the box height above bottom.
			int y = (int) (bottom - values[i] * (bottom - top) / max);
			boolean line = false;
			// Five rows around the computed point, clamped to the bitmap, allow for rounding and
			// stroke width.
			for (int dy = -2; dy <= 2; dy++) {
				int p = b.getPixel(x, Math.min(b.getHeight() - 1, Math.max(0, y + dy)));
				// Opacity of at least 0x60 separates the line from the faint fill under it. Each
				// channel must lie within 8 of the chart colour.
				line |= Color.alpha(p) >= 0x60 && Math.abs(Color.red(p) - Color.red(color)) < 8
						&& Math.abs(Color.green(p) - Color.green(color)) < 8 && Math.abs(Color.blue(p) - Color.blue(color)) < 8;
			}
			assertTrue("day " + (i + 1) + " at " + values[i], line);
		}
	}

	/** The month chart MainFragment put into the layout (after its two fixed children). */
	private static LineChartView monthChart(Activity main, int layId) {
		// Index 2 skips the layout's two fixed children.
		return (LineChartView) ((ViewGroup) main.findViewById(layId)).getChildAt(2);
	}

	/** Colour at the middle of the week chart's bar of a day (1..7), just above its axis (50 px up, as MainFragment sets it). */
	private int barColor(View week, Bitmap bars, int day) {
		float leftOffset = app.getResources().getInteger(R.integer.sportbarleftoffset);
		// The width after the left offset is cut into 15 equal units.
		float unit = (week.getWidth() - leftOffset) / 15f;
		// Day d's bar is centred at unit 2d − 0.5, so day 1 is at 1.5 units and day 7 at 13.5.
		int x = (int) (leftOffset + (2 * day - 0.5f) * unit);
		// Three pixels above the axis, which sits 50 px above the bottom, so any bar, even a short
		// one, covers the sampled point.
		int y = week.getHeight() - 50 - 3;
		return bars.getPixel(x, y);
	}

	private static int ring(Activity a, int id) {
		return ((CircleProgressBarView) a.findViewById(id)).getProgress();
	}

	private static Bitmap draw(View v) {
		// ARGB_8888 keeps the alpha that assertLine and barColor compare.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/**
	 * Waits for the main screen's statistics request to bring the day into the database (the
	 * screen draws them in the same step), then lets the rings and bars grow.
	 */
	private void waitForDay(final Date day) throws Exception {
		// Polling the database that the screen fills tells when the statistics answer has been
		// handled.
		final ObandDBManager db = new ObandDBManager(app);
		waitFor(new Callable<DataStatistical>() {
			@Override
			public DataStatistical call() {
				return db.getDataStatisticalByDateAndUserId(day, userId());
			}
		});
		// The 2 s idle lets the ring and bar animations reach their final values before they are
		// read.
		idleFor(2000);
	}

	private static String day(Date d) {
		return new SimpleDateFormat(DAY).format(d);
	}

	/** Uploads a day of steps, sleep (deep first) and meals as the band sync does. */
	private void putDay(String account, Date day, int steps, int deep, int sleep, int kcal) throws Exception {
		SportItem s = new SportItem();
		s.setItemDate(day);
		s.setHour(9);
		s.setStepCount(steps);
		// Calories are stored as steps / 25, so 6500 steps give 260.
		s.setCalorie(String.valueOf(steps / 25));
		assertTrue(new BizSportsDataSession(app).uploadSports(Arrays.asList(s), account).contains("\"ok\""));
		// Deep sleep runs from minute 0 to deep with value 0. The light part runs from deep to
		// sleep with value 1.
		SleepItem d = new SleepItem();
		d.setItemDate(day);
		d.setEndMinutes(deep);
		d.setSleepValue(0);
		SleepItem l = new SleepItem();
		l.setItemDate(day);
		l.setStartMinutes(deep);
		l.setEndMinutes(sleep);
		l.setSleepValue(1);
		// Each upload's raw answer must contain the quoted ok token.
		assertTrue(new BizSleepDataSession(app).uploadSleep(Arrays.asList(d, l), account).contains("\"ok\""));
		DietItem f = new DietItem();
		f.setItemDate(day);
		f.setHour(12);
		f.setCaloriesCount(kcal);
		assertTrue(new BizDietDataSession(app).uploadDiet(Arrays.asList(f), account).contains("\"ok\""));
	}

	/** Sends a friend request through the app's own session; the answer is the request's code. */
	private String apply(String from, String to) throws Exception {
		// A one-slot array lets the anonymous callback hand its answer back to this method before
		// await reads it.
		final RspStringEntity[] answer = new RspStringEntity[1];
		new BizFriendSession(app).sendApplyMessage(from, to, new PageModel(), new BizSendApplyMessageCallBack() {
			@Override
			public void callSendApplyMessageCallBack(RspStringEntity response) {
				answer[0] = response;
			}
		});
		return await(answer).getResult();
	}

	private void agree(String account, String msgCode) throws Exception {
		final RspStringEntity[] answer = new RspStringEntity[1];
		new BizFriendSession(app).agreeApply(account, msgCode, new BizAgreeApplyCallBack() {
			@Override
			public void callAgreeApplyCallBack(RspStringEntity response) {
				answer[0] = response;
			}
		});
		// Agreeing is checked through the answer's code, not its result.
		assertEquals("ok", await(answer).getCode());
	}

	/** Saves the step, sleep and kcal targets from the first of the month, as the target screens do. */
	private void putTargets(String account, int steps, int sleepStart, int sleepEnd, int kcal) throws Exception {
		Calendar c = Calendar.getInstance();
		// Targets are set up from the 1st of the month, so they cover every day of this month, the
		// other day included.
		c.set(Calendar.DAY_OF_MONTH, 1);
		String setup = day(c.getTime());
		// Slots 0, 1 and 2 hold the sport, sleep and diet answers. The wait below ends only when
		// all three have arrived, in any order.
		final RspStringEntity[] answers = new RspStringEntity[3];
		new BizSettingSession(app).sportsSetting(account, null, String.valueOf(steps), setup, "70", "target", setup,
				setup, new BizSportsSettingCallBack() {
					@Override
					public void callSportsSettingCallBack(RspStringEntity response) {
						answers[0] = response;
					}
				});
		new BizSettingSession(app).sleepSetting(account, null, String.valueOf(sleepStart), String.valueOf(sleepEnd),
				"target", setup, setup, setup, new BizSleepSettingCallBack() {
					@Override
					public void callBizSleepSettingCallBack(RspStringEntity response) {
						answers[1] = response;
					}
				});
		new BizSettingSession(app).dietSetting(account, null, String.valueOf(kcal), "target", setup, setup, setup,
				new BizDietSettingCallBack() {
					@Override
					public void callDietSettingCallBack(RspStringEntity response) {
						answers[2] = response;
					}
				});
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answers[0] != null && answers[1] != null && answers[2] != null;
			}
		});
		// All three target saves must report ok before the test goes on.
		for (RspStringEntity answer : answers) {
			assertEquals("ok", answer.getCode());
		}
	}
}
