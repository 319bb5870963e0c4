/*
 * Drives the sport, sleep and diet day screens and the add-meal screen through the app's own views
 * under Robolectric. Each test creates an account, and most put records on the server through the
 * business sessions or sync them from an O2Band, then log in through loginPastDemo so the
 * dashboard reads that data. The dashboard bars open the day screens, and swipes move between
 * days. The helpers at the bottom build records, write a 60x40 JPEG, send flings and read the
 * first grid entry. To wait on server callbacks, the helpers store the answer in a one-element
 * array that await reads.
 */
package com.braremex.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braremex.AppTestCase;
import com.braremex.bean.CaloriesDetail;
import com.braremex.bean.DataStatistical;
import com.braremex.bean.RspCalorieDetailEntity;
import com.braremex.bean.RspDietDetailEntity;
import com.braremex.bean.SleepItem;
import com.braremex.bean.SportItem;
import com.braremex.bean.User;
import com.braremex.biz.session.BizDietDataSession;
import com.braremex.biz.session.BizSleepDataSession;
import com.braremex.biz.session.BizSportsDataSession;
import com.braremex.bizcallback.mbm.BizGetCalorieDetailCallBack;
import com.braremex.bizcallback.mbm.BizUploadCalorieDetailCallBack;
import com.braremex.db.ObandDBManager;
import com.braremex.stub.band.O2Band;
import com.braremex.touchfitapp.AddDietActivity;
import com.braremex.touchfitapp.CategoryActivity;
import com.braremex.touchfitapp.CropImageActivity;
import com.braremex.touchfitapp.DietDetailActivity;
import com.braremex.touchfitapp.ImageDetailActivity;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.SleepDetailActivity;
import com.braremex.touchfitapp.SportDetailActivity;
import com.braremex.utils.ImageUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** The sport, sleep and diet day views, adding a meal and the food photo viewer, from the app's start. */
public class DetailsTest extends AppTestCase {
	/**
	 * Account phone number and password shared by every test here; each test creates the account
	 * itself with createAccount.
	 */
	private static final String MOBILE = "13800000009";
	private static final String PWD = "secret9";
	/**
	 * The Robolectric application, used for the sessions, resources, database and cache directory.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Taken once per test instance; yesterday is 86,400,000 ms before it.
	 */
	private final Date today = new Date();
	private final Date yesterday = new Date(today.getTime() - 24L * 3600 * 1000);

	@Test
	public void sportDayShowsStepsAndSwipesBack() throws Exception {
		createAccount(MOBILE, PWD, "Dora");
		signIn(MOBILE, PWD);
		// Two hourly records today (1200 + 800) and one yesterday (500) go to the server before
		// the login that reads them.
		new BizSportsDataSession(app).uploadSports(Arrays.asList(sport(today, 8, 1200), sport(today, 9, 800),
				sport(yesterday, 10, 500)), MOBILE);
		signOut();

		Activity day = open(loginPastDemo(MOBILE, PWD), R.id.main_sportbar, SportDetailActivity.class);
		assertEquals(dayText(today), text(day, R.id.sportdetail_datetxt));
		// 1200 + 800 = 2000 steps for today.
		assertEquals("2000", text(day, R.id.sportfirsttotalsteptxt));
		// A fling towards the left asks for the following day; from today the label must stay
		// unchanged.
		swipe(day, false); // not past today
		assertEquals(dayText(today), text(day, R.id.sportdetail_datetxt));
		swipe(day, true);
		assertEquals(dayText(yesterday), text(day, R.id.sportdetail_datetxt));
		// The day screen alternates two panels: today fills the "first" views, one day back fills
		// the "second" views, and a second swipe back returns to "first", as the sleep test shows.
		assertEquals("500", text(day, R.id.sportsecondtotalsteptxt));
	}

	@Test
	public void sleepDayShowsHoursAndSwipesBack() throws Exception {
		// two nights across midnight from an O2 band, the last ending yesterday at 06:00
		O2Band band = new O2Band("Aurora O2", "C0:11:22:33:44:09");
		// Arguments are start, end and a flag; the segments flagged true are the ones summed as
		// deep hours in the assertions below.
		band.addSleep(at(-3, 22, 30), at(-2, 0, 30), false);
		band.addSleep(at(-2, 0, 30), at(-2, 2, 0), true);
		band.addSleep(at(-2, 2, 0), at(-2, 6, 30), false);
		band.addSleep(at(-2, 23, 0), at(-1, 1, 0), true);
		band.addSleep(at(-1, 1, 0), at(-1, 5, 30), false);
		band.addSleep(at(-1, 5, 30), at(-1, 6, 0), true);
		createAccount(MOBILE, PWD, "Dora");
		Activity main = loginPastDemo(MOBILE, PWD);
		// The band's records reach the app through the sync screen opened by openSyncAndTap, and
		// the test waits until that screen has finished before returning to the home tab.
		waitFor(finished(openSyncAndTap(main, band)));
		click(main, R.id.tb_home_button);
		idle();

		Activity day = open(main, R.id.main_sleepbar, SleepDetailActivity.class);
		// One swipe back shows yesterday, read from the "second" panel.
		swipe(day, true);
		// deep 00:00-01:00 and 05:30-06:00 (the evening's 23:00-24:00 is left out), light 01:00-05:30
		assertEquals("1.5", text(day, R.id.sleepseconddelphhourstxt));
		assertEquals("4.5", text(day, R.id.sleepsecondlighthourstxt));
		swipe(day, true);
		// Day before yesterday: deep 00:30-02:00 (1.5) plus 23:00-24:00 (1.0) gives 2.5; light
		// 00:00-00:30 from the first segment (0.5) plus 02:00-06:30 (4.5) gives 5.0, while its
		// 22:30-24:00 part is not counted here.
		assertEquals("2.5", text(day, R.id.sleepfirstdelphhourstxt));
		assertEquals("5.0", text(day, R.id.sleepfirstlighthourstxt));
	}

	@Test
	public void dietDayShowsMealsAndSwipesBack() throws Exception {
		createAccount(MOBILE, PWD, "Dora");
		signIn(MOBILE, PWD);
		uploadMeal(meal("Rice", 300, today, null));
		uploadMeal(meal("Noodles", 200, yesterday, null));
		signOut();

		Activity day = open(loginPastDemo(MOBILE, PWD), R.id.main_dietbar, DietDetailActivity.class);
		assertEquals(dayText(today), text(day, R.id.dietdetail_datetxt));
		// A grid entry reads as the food name followed by the calories and the calorietxt unit in
		// parentheses.
		assertEquals("Rice(300" + app.getString(R.string.calorietxt) + ")", gridText(day, R.id.dietfirstgirdview));
		swipe(day, true);
		assertEquals(dayText(yesterday), text(day, R.id.dietdetail_datetxt));
		assertEquals("Noodles(200" + app.getString(R.string.calorietxt) + ")", gridText(day, R.id.dietsecondgirdview));
	}

	@Test
	public void addMealWithPickedFoodAndCroppedPhoto() throws Exception {
		createAccount(MOBILE, PWD, "Dora");
		Activity main = loginPastDemo(MOBILE, PWD);
		Activity add = addDiet(main);

		// food picked from the category lists: the first KFC item
		click(add, R.id.register_tv_select);
		// Robolectric records the start instead of running it; start builds CategoryActivity from
		// the intent, and receiveResult below hands its result back to the add screen.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		Activity category = start(pick);
		assertEquals(CategoryActivity.class, category.getClass());
		ListView foods = (ListView) category.findViewById(R.id.categorySubListView);
		// Clicking row 0 of the sub list picks the first food, whose name is entry 0 of the string
		// array checked below.
		foods.performItemClick(foods.getAdapter().getView(0, null, foods), 0, 0);
		shadowOf(add).receiveResult(pick, shadowOf(category).getResultCode(), shadowOf(category).getResultIntent());
		String food = app.getResources().getStringArray(R.array.kfc_child)[0];
		assertEquals(food, text(add, R.id.adddiet_food_name));
		// 396 is the calorie value the add screen fills in for that food.
		assertEquals("396", text(add, R.id.adddiet_caloriesedit));

		// a photo from the gallery, cropped
		click(add, R.id.adddiet_foodimg);
		// The photo dialog's album choice starts a pick intent for the gallery.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_album).performClick();
		Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = write(new File(app.getCacheDir(), "meal.jpg"));
		// The gallery answers with a file Uri to the 60x40 JPEG written just before.
		shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Receiving the picked photo makes the add screen start the crop screen at once.
		Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
		Activity cropper = start(crop);
		assertEquals(CropImageActivity.class, cropper.getClass());
		click(cropper, R.id.okBtn);
		shadowOf(add).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		click(add, R.id.adddiet_okbtn);
		waitForToast(R.string.addsuccesscangoontxt);
		// on the server, with the photo
		CaloriesDetail meal = mealsOnServer().get(0);
		assertEquals(food, meal.getFoodName());
		assertEquals(396, meal.getCalorie());
		assertTrue(meal.getFoodImg().length() > 0);
		// in the DB
		assertEquals(396, new ObandDBManager(app).getDietItemsByDate(today, userId()).get(0).getCaloriesCount());
		// in the diet day view's grid, opened again from the dashboard
		Activity day = open(main, R.id.main_dietbar, DietDetailActivity.class);
		assertEquals(food + "(396" + app.getString(R.string.calorietxt) + ")", gridText(day, R.id.dietfirstgirdview));
	}

	@Test
	public void emptyCaloriesAreRefused() throws Exception {
		createAccount(MOBILE, PWD, "Dora");
		Activity add = addDiet(loginPastDemo(MOBILE, PWD));
		// Only the food name is typed and calories stay empty, so the confirm button must raise
		// inputcaloriestxt and send nothing to the server.
		type(add, R.id.adddiet_food_name, "Apple");
		click(add, R.id.adddiet_okbtn);
		assertEquals(app.getString(R.string.inputcaloriestxt), ShadowToast.getTextOfLatestToast());
		assertEquals(0, mealsOnServer().size());
	}

	@Test
	public void photoInGridOpensViewer() throws Exception {
		createAccount(MOBILE, PWD, "Dora");
		User user = signIn(MOBILE, PWD);
		// The photo is uploaded first, and the value uploadLogoFile returns becomes the meal's
		// image field.
		String img = ImageUtils.uploadLogoFile(write(new File(app.getCacheDir(), "salad.jpg")), "food", user.getId(),
				"salad.jpg", app);
		uploadMeal(meal("Salad", 150, today, img));
		signOut();

		Activity day = open(loginPastDemo(MOBILE, PWD), R.id.main_dietbar, DietDetailActivity.class);
		// Called here only to wait until the grid has its first entry before clicking it.
		gridText(day, R.id.dietfirstgirdview);
		GridView grid = (GridView) day.findViewById(R.id.dietfirstgirdview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		final Activity viewer = next(ImageDetailActivity.class);
		assertEquals("Salad", text(viewer, R.id.detail_pager_tv_content));
		// "1/1": the day holds a single photo.
		assertEquals("1/1", text(viewer, R.id.detail_pager_tv_pagesize));
		// The image arrives after the screen opens, so this polls until the ImageView holds a
		// BitmapDrawable.
		Bitmap shown = waitFor(new Callable<Bitmap>() {
			@Override
			public Bitmap call() {
				Drawable d = ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable();
				return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
			}
		});
		// 60 is the width write gave the uploaded picture.
		assertEquals(60, shown.getWidth());
	}

	@Test
	public void dayMissingLocallyIsFetchedFromServerAndKept() throws Exception {
		createAccount(MOBILE, PWD, "Dora");
		Activity main = loginPastDemo(MOBILE, PWD);
		// put on the server by another phone after this login
		new BizSportsDataSession(app).uploadSports(Arrays.asList(sport(today, 8, 1200)), MOBILE);
		// Minutes 0 to 90 with value 0, shown below as 1.5 deep hours.
		new BizSleepDataSession(app).uploadSleep(Arrays.asList(sleep(today, 0, 90, 0)), MOBILE);
		uploadMeal(meal("Rice", 300, today, null));
		ObandDBManager db = new ObandDBManager(app);

		waitForText(open(main, R.id.main_sportbar, SportDetailActivity.class), R.id.sportfirsttotalsteptxt, "1200");
		assertEquals(1200, db.getStepItemsByDate(today, userId()).get(0).getStepCount());
		waitForText(open(main, R.id.main_sleepbar, SleepDetailActivity.class), R.id.sleepfirstdelphhourstxt, "1.5");
		// The minute range 0 to 1440 covers the whole day; exactly one sleep row is expected.
		assertEquals(1, db.getSleepItems(today, 0, 24 * 60, userId()).size());
		Activity diet = open(main, R.id.main_dietbar, DietDetailActivity.class);
		assertEquals("Rice(300" + app.getString(R.string.calorietxt) + ")", gridText(diet, R.id.dietfirstgirdview));
		assertEquals(300, db.getDietItemsByDate(today, userId()).get(0).getCaloriesCount());
	}

	@Test
	public void cameraPhotoGoesToCrop() throws Exception {
		createAccount(MOBILE, PWD, "Dora");
		Activity add = addDiet(loginPastDemo(MOBILE, PWD));
		click(add, R.id.adddiet_foodimg);
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_cam).performClick();
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture is written where the camera intent's EXTRA_OUTPUT points, and the result
		// carries no data, so the add screen must find the photo by that path.
		write(new File(output.getPath()));
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
		// The crop intent names the photo to crop in its "PATH" extra.
		assertEquals(output.getPath(), crop.getStringExtra("PATH"));
		Activity cropper = start(crop);
		click(cropper, R.id.rotateLeft);
		click(cropper, R.id.okBtn);
		// The crop screen's result names the cropped file in the same "PATH" extra.
		Bitmap cropped = BitmapFactory.decodeFile(shadowOf(cropper).getResultIntent().getStringExtra("PATH"));
		// After one left turn and OK, the 60x40 picture comes back as a 40x40 square.
		assertEquals(40, cropped.getWidth());
		assertEquals(40, cropped.getHeight());
	}

	@Test
	public void mealCountsInTheStatisticsOfTheDayPickedInTheDialog() throws Exception {
		createAccount(MOBILE, PWD, "Dora");
		signIn(MOBILE, PWD);
		uploadMeal(meal("Rice", 500, today, null));
		uploadMeal(meal("Noodles", 200, yesterday, null));
		signOut();
		Activity main = loginPastDemo(MOBILE, PWD);
		final ObandDBManager db = new ObandDBManager(app);
		// Waits until the login's loading has put yesterday's statistics row in the database,
		// before the new meal is added to it.
		waitFor(new Callable<DataStatistical>() {
			@Override
			public DataStatistical call() {
				return db.getDataStatisticalByDateAndUserId(yesterday, userId());
			}
		});

		Activity add = addDiet(main);
		// 100 calories, dated through the dialog to yesterday at 20:00; the label must then start
		// with that date and " 20:".
		type(add, R.id.adddiet_caloriesedit, "100");
		click(add, R.id.adddiet_timetxt);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar day = Calendar.getInstance();
		day.setTime(yesterday);
		((DatePicker) dialog.findViewById(R.id.dateandtimeview_datepicker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		((TimePicker) dialog.findViewById(R.id.dateandtimeview_timepicker)).setCurrentHour(20);
		dialog.findViewById(R.id.dateandtimeview_okbtn).performClick();
		assertTrue(text(add, R.id.adddiet_timetxt).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(yesterday) + " 20:"));
		click(add, R.id.adddiet_okbtn);
		waitForToast(R.string.addsuccesscangoontxt);

		// 200 + 100 = 300 for yesterday, while today's 500 stays unchanged.
		assertEquals(300, db.getDataStatisticalByDateAndUserId(yesterday, userId()).getDiet());
		assertEquals(500, db.getDataStatisticalByDateAndUserId(today, userId()).getDiet());
	}

	// ---------------------------------------------------------------- helpers

	private Activity open(Activity main, int bar, Class<? extends Activity> view) throws Exception {
		// Clicks a dashboard bar, then next checks that the expected screen was started and
		// returns it.
		click(main, bar);
		return next(view);
	}

	/** The diet day view's title button. */
	private Activity addDiet(Activity main) throws Exception {
		// The diet day screen's titleRightdiet button starts AddDietActivity.
		click(open(main, R.id.main_dietbar, DietDetailActivity.class), R.id.titleRightdiet);
		return next(AddDietActivity.class);
	}

	private void uploadMeal(CaloriesDetail meal) throws Exception {
		// The anonymous callback can only write to a final holder, so the response goes into slot
		// 0 and await(answer) returns it.
		final RspDietDetailEntity[] answer = new RspDietDetailEntity[1];
		new BizDietDataSession(app).uploadCalorieDetail(MOBILE, Arrays.asList(meal),
				new BizUploadCalorieDetailCallBack() {
					@Override
					public void callBizUploadCalorieDetailCallBack(RspDietDetailEntity response) {
						answer[0] = response;
					}
				});
		// Fails the test unless the server answered with code "ok".
		assertEquals("ok", await(answer).getCode());
	}

	/** Today's meals as the server gives them to the app's own session. */
	private List<CaloriesDetail> mealsOnServer() throws Exception {
		final RspCalorieDetailEntity[] answer = new RspCalorieDetailEntity[1];
		// Both ends of the date range are today.
		new BizDietDataSession(app).getCalorieDetail(MOBILE, today, today, new BizGetCalorieDetailCallBack() {
			@Override
			public void callGetCalorieDetailCallBack(RspCalorieDetailEntity response) {
				answer[0] = response;
			}
		});
		return await(answer).getResult();
	}

	/**
	 * A step record for one hour of the given day.
	 */
	private static SportItem sport(Date day, int hour, int steps) {
		SportItem item = new SportItem();
		item.setItemDate(day);
		item.setHour(hour);
		item.setStepCount(steps);
		return item;
	}

	/**
	 * A sleep record with start and end in minutes after midnight and the sleep value.
	 */
	private static SleepItem sleep(Date day, int start, int end, int value) {
		SleepItem item = new SleepItem();
		item.setItemDate(day);
		item.setStartMinutes(start);
		item.setEndMinutes(end);
		item.setSleepValue(value);
		return item;
	}

	private static CaloriesDetail meal(String name, int calorie, Date day, String img) {
		CaloriesDetail meal = new CaloriesDetail();
		meal.setFoodName(name);
		meal.setCalorie(calorie);
		meal.setFoodImg(img);
		// Every meal is dated at noon of its day, in yyyy-MM-dd HH:mm:ss form.
		meal.setCreateTime(new SimpleDateFormat("yyyy-MM-dd").format(day) + " 12:00:00");
		return meal;
	}

	/** Writes a 60x40 picture, as the camera or the gallery would. */
	private static File write(File file) throws Exception {
		// 60x40, one opaque color, saved as JPEG at quality 90; the photo tests assert these
		// sizes.
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffcc8844);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** A fling across the screen: towards the right shows the day before. */
	private void swipe(Activity activity, boolean toRight) {
		// Horizontal travel of 280 px at y = 200: 20 to 300 for towards the right, 300 to 20
		// otherwise, with one move halfway.
		float from = toRight ? 20 : 300, to = toRight ? 300 : 20;
		// All three events share the down time t and are 10 ms apart.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 200, 0));
		// Lets the main looper run what the fling posted before the labels are read.
		idle();
	}

	private static String dayText(Date day) {
		// Same dd/MM/yyyy form as the day screens' date labels.
		return new SimpleDateFormat("dd/MM/yyyy").format(day);
	}

	/** The text of the grid's first meal, once the grid has one. */
	private String gridText(final Activity activity, final int id) throws Exception {
		GridView grid = waitFor(new Callable<GridView>() {
			@Override
			public GridView call() {
				GridView grid = (GridView) activity.findViewById(id);
				// Returns null while the adapter is missing or empty, so the wait keeps going.
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0 ? grid : null;
			}
		});
		// Builds a fresh view for position 0 and reads its calorieitem_txt text.
		View item = grid.getAdapter().getView(0, null, grid);
		return ((TextView) item.findViewById(R.id.calorieitem_txt)).getText().toString();
	}
}
