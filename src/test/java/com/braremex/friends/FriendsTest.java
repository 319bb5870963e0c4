package com.braremex.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.braremex.AppTestCase;
import com.braremex.bean.RspStringEntity;
import com.braremex.bean.SportItem;
import com.braremex.biz.session.BizSettingSession;
import com.braremex.biz.session.BizSportsDataSession;
import com.braremex.bizcallback.setting.BizSportsSettingCallBack;
import com.braremex.touchfitapp.FriendInfoDetailActivity;
import com.braremex.touchfitapp.FriendsRequestListActivity;
import com.braremex.touchfitapp.LoginActivity;
import com.braremex.touchfitapp.LoginOrRegisterActivity;
import com.braremex.touchfitapp.MainActivity;
import com.braremex.touchfitapp.MainActivityDemoActivity;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.SearchFriendResultActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The friends tab from the app's start, with two accounts on the stand-in server. */
public class FriendsTest extends AppTestCase {
	private static final String A = "13800000011", B = "13800000012", PWD = "secret1";
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void acceptedRequestMakesFriendsBothWays() throws Exception {
		Activity main = requestAnsweredByB(R.id.friendsrequestlist_accepttxt, R.string.addfriendsuccesstxt);
		click(main, R.id.tb_home_button);
		assertEquals(Arrays.asList("Alice"), friends(main));
		main = switchUser(main, A);
		assertEquals(Arrays.asList("Bob"), friends(main));
		assertEquals(Arrays.asList("Bob"), pull(main));
	}

	@Test
	public void refusedRequestLeavesBothListsEmpty() throws Exception {
		Activity main = requestAnsweredByB(R.id.friendsrequestlist_refusetxt, R.string.yourefuserequesttxt);
		click(main, R.id.tb_home_button);
		assertEquals(Arrays.asList(), friends(main));
		assertEquals(Arrays.asList(), friends(switchUser(main, A)));
	}

	@Test
	public void localSearchByNameOrPhone() throws Exception {
		Activity main = requestAnsweredByB(R.id.friendsrequestlist_accepttxt, R.string.addfriendsuccesstxt);
		click(main, R.id.tb_home_button);
		assertEquals(Arrays.asList("Alice"), friends(main));
		assertEquals(Arrays.asList("Alice"), search(main, "lic"));
		assertEquals(Arrays.asList("Alice"), search(main, A));
		assertEquals(Arrays.asList(), search(main, "Carol"));
		assertEquals(Arrays.asList(), search(main, "13800000099"));
		type(main, R.id.friends_searchedit, "");
		assertEquals(Arrays.asList("Alice"), shown(main));
	}

	@Test
	public void friendPageShowsStepsOfMonthWeekAndToday() throws Exception {
		Activity main = requestAnsweredByB(R.id.friendsrequestlist_accepttxt, R.string.addfriendsuccesstxt);
		// B's step length (as the target settings save it) and B's steps (as the band sync uploads them)
		setStepLength(50);
		new BizSportsDataSession(app).uploadSports(Arrays.asList(sport(0, 8, 1000), sport(0, 9, 600),
				sport(3, 10, 4000), sport(7, 11, 2000), sport(8, 12, 3000)), B);

		main = switchUser(main, A);
		assertEquals(Arrays.asList("Bob"), friends(main));
		assertEquals("1600" + app.getString(R.string.steptxt), text(row(main, 0), R.id.friendslist_stepcounttxt));
		list(main).performItemClick(null, 1, 0);
		Activity page = nextPastDemo(FriendInfoDetailActivity.class);
		assertEquals("Bob", text(page, R.id.friendinfodetail_nicktxt));
		// this month: today and the days fewer days ago than today's date; the week: today and 7 days back
		int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		showsDistances(page, date > 3 ? 4000 : 1600,
				1600 + (date > 3 ? 4000 : 0) + (date > 7 ? 2000 : 0) + (date > 8 ? 3000 : 0));
		choose(page, 1);
		showsDistances(page, 4000, 7600);
		choose(page, 2);
		showsDistances(page, 1000, 1600);
	}

	/** A finds B and sends a request; B logs in and answers it; B's main screen, on the friends tab. */
	private Activity requestAnsweredByB(int button, int toast) throws Exception {
		createAccount(A, PWD, "Alice");
		createAccount(B, PWD, "Bob");
		Activity main = loginFromStart(A, PWD);
		click(friendsTab(main), R.id.titleRightdiet);
		final Activity search = nextPastDemo(SearchFriendResultActivity.class);
		final ViewSwitcher results = (ViewSwitcher) search.findViewById(R.id.friendsresult_listswitcher);
		type(search, R.id.friendsresult_searchedit, "Zed");
		click(search, R.id.friendsresult_searchimg);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results.getDisplayedChild() == 0;
			}
		});
		assertEquals(app.getString(R.string.noresulttofriendsearchtxt), text(search, R.id.friendemptylay_onetxt));
		type(search, R.id.friendsresult_searchedit, "Bob");
		click(search, R.id.friendsresult_searchimg);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results.getDisplayedChild() == 1;
			}
		});
		assertEquals("Bob", text(row(search, 0), R.id.searchfriendslist_itemnicktxt));
		click(row(search, 0), R.id.searchfriendslist_addlay);
		waitForToast(R.string.friendrequestsendsuccesstxt);
		search.finish();

		main = switchUser(main, B);
		click(friendsTab(main), R.id.friends_requestlay);
		final Activity requests = nextPastDemo(FriendsRequestListActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(requests).getAdapter().getCount() > list(requests).getHeaderViewsCount();
			}
		});
		assertEquals("Alice", text(row(requests, 0), R.id.friendsrequestlist_itemnicktxt));
		click(row(requests, 0), button);
		waitForToast(toast);
		assertEquals(0, ((ViewSwitcher) requests.findViewById(R.id.friendsrequestlistswitcher)).getDisplayedChild());
		assertEquals(app.getString(R.string.havenorequesttxt), text(requests, R.id.friendemptylay_onetxt));
		requests.finish();
		return main;
	}

	/**
	 * Log off through the settings tab and log in again as the other account. The user stays half a
	 * second first, as the friends tab's own refresh (500 ms after it opens) is asked for while logged in.
	 */
	private Activity switchUser(Activity main, String account) throws Exception {
		idleFor(500);
		click(main, R.id.tb_setting_button);
		idle();
		skipDemo();
		click(main, R.id.settings_logoffbtn);
		click(nextPastDemo(LoginOrRegisterActivity.class), R.id.tologinlay);
		Activity login = nextPastDemo(LoginActivity.class);
		type(login, R.id.loginaccountedit, account);
		type(login, R.id.loginpwdedit, PWD);
		click(login, R.id.loginokbtn);
		return nextPastDemo(MainActivity.class);
	}

	private View friendsTab(Activity main) {
		skipDemo();
		click(main, R.id.tb_friends_button);
		idle();
		return ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.base_frame + ":" + R.id.tb_friends_button).getView();
	}

	/**
	 * Opens the friends tab for half a second, in which a newly made tab refreshes itself once: the
	 * names listed once the server answered and the refresh spinner stopped (none on the empty view).
	 */
	private List<String> friends(final Activity main) throws Exception {
		return listedAfter(main, new Runnable() {
			public void run() {
				friendsTab(main);
				idleFor(500);
			}
		});
	}

	/** Pulls the friend list down from its top and lets go: the spinner shows, and the list comes again. */
	private List<String> pull(final Activity main) throws Exception {
		return listedAfter(main, new Runnable() {
			public void run() {
				View view = main.findViewById(R.id.friends_list);
				long t = SystemClock.uptimeMillis();
				int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
				int[] ys = {10, 60, 400, 400};
				for (int i = 0; i < actions.length; i++) {
					view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
				}
				assertTrue(refreshing(main));
			}
		});
	}

	private List<String> listedAfter(final Activity main, Runnable action) throws Exception {
		final boolean[] answered = new boolean[1];
		RequestQueue.RequestFinishedListener<Object> listener = new RequestQueue.RequestFinishedListener<Object>() {
			public void onRequestFinished(Request<Object> request) {
				answered[0] |= request.getUrl().contains("getMyFriendBy");
			}
		};
		ObandApplication.getmRequestQueue().addRequestFinishedListener(listener);
		action.run();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return answered[0] && !listRequested() && !refreshing(main);
			}
		});
		ObandApplication.getmRequestQueue().removeRequestFinishedListener(listener);
		return shown(main);
	}

	/** Whether a friend list request is still on its way (the queue's filter sees each, cancelling none). */
	private static boolean listRequested() {
		final boolean[] found = new boolean[1];
		ObandApplication.getmRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			public boolean apply(Request<?> request) {
				found[0] |= request.getUrl().contains("getMyFriendBy");
				return false;
			}
		});
		return found[0];
	}

	/** The spinner in the list's pull header. */
	private static boolean refreshing(Activity main) {
		ListView list = list(main);
		return ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	private List<String> search(Activity main, String text) {
		type(main, R.id.friends_searchedit, text);
		click(main, R.id.friends_searchimg);
		return shown(main);
	}

	/** The names in the friend list, or none when the switcher shows the empty view. */
	private static List<String> shown(Activity main) {
		List<String> names = new ArrayList<String>();
		if (((ViewSwitcher) main.findViewById(R.id.friends_listswitcher)).getDisplayedChild() == 0) {
			ListView list = list(main);
			for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
				names.add(text(row(main, i), R.id.friendslist_itemnicktxt));
			}
		}
		return names;
	}

	private void setStepLength(int cm) throws Exception {
		final RspStringEntity[] answer = new RspStringEntity[1];
		String day = String.format(Locale.US, "%tF", new Date());
		new BizSettingSession(app).sportsSetting(B, "", "10000", day, String.valueOf(cm), "target", day, day,
				new BizSportsSettingCallBack() {
					public void callSportsSettingCallBack(RspStringEntity r) {
						answer[0] = r;
					}
				});
		assertEquals("ok", await(answer).getCode());
	}

	private static SportItem sport(int daysAgo, int hour, int steps) {
		SportItem item = new SportItem();
		item.setItemDate(new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000));
		item.setHour(hour);
		item.setStepCount(steps);
		return item;
	}

	/** The best and the total distance that the page shows for these steps at 50 cm a step, in miles. */
	private void showsDistances(final Activity page, int maxSteps, int totalSteps) throws Exception {
		final String max = String.format("%.2f", maxSteps / 2000.0 * 0.621371) + app.getString(R.string.miles);
		final String total = String.format("%.2f", totalSteps / 2000.0 * 0.621371) + app.getString(R.string.miles);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return max.equals(text(page, R.id.friendinfodetail_maxsportcounttxt))
						&& total.equals(text(page, R.id.friendinfodetail_sumsportcounttxt));
			}
		});
	}

	/** Month, week or today from the range menu. */
	private void choose(Activity page, int position) {
		click(page, R.id.friendinfodetail_arrawlay);
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.agepopulistview);
		menu.performItemClick(null, position, position);
	}

	/** The main screen's demo overlay, asked for once it is drawn, is left unopened. */
	private void skipDemo() {
		while (isDemo(shadowOf(app).peekNextStartedActivity())) {
			shadowOf(app).getNextStartedActivity();
		}
	}

	private static boolean isDemo(Intent intent) {
		return intent != null && intent.getComponent().getClassName().equals(MainActivityDemoActivity.class.getName());
	}

	/** Like next(), past the demo overlays that the main screens ask for meanwhile. */
	private Activity nextPastDemo(Class<? extends Activity> expected) throws Exception {
		Intent intent = waitFor(new Callable<Intent>() {
			public Intent call() {
				Intent i = shadowOf(app).getNextStartedActivity();
				return isDemo(i) ? null : i;
			}
		});
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(intent);
	}

	private static ListView list(Activity activity) {
		return (ListView) ((ViewGroup) activity.findViewById(R.id.friends_list)).getChildAt(0);
	}

	private static View row(Activity activity, int i) {
		ListView list = list(activity);
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void click(View view, int id) {
		view.findViewById(id).performClick();
	}
}
