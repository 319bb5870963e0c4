package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braremex.adapter.DeviceListAdapter;
import com.braremex.bean.ReqLoginUserEntity;
import com.braremex.bean.RspLoginUserEntity;
import com.braremex.bean.RspStringEntity;
import com.braremex.bean.User;
import com.braremex.biz.session.BizUserSession;
import com.braremex.bizcallback.user.BizLoginCallBack;
import com.braremex.bizcallback.user.BizRegisterCallBack;
import com.braremex.db.ObandDBManager;
import com.braremex.device.AppQueueManager;
import com.braremex.device.ByteQueueThread;
import com.braremex.device.RequestQueueThread;
import com.braremex.stub.band.Bands;
import com.braremex.stub.band.StandInBand;
import com.braremex.stub.server.ObandServer;
import com.braremex.touchfitapp.DeviceSyncActivity;
import com.braremex.touchfitapp.HasObandActivity;
import com.braremex.touchfitapp.LoginActivity;
import com.braremex.touchfitapp.LoginOrRegisterActivity;
import com.braremex.touchfitapp.MainActivity;
import com.braremex.touchfitapp.MainActivityDemoActivity;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.WelcomeActivity;
import com.braremex.utils.SharedPreferenceUtils;
import com.braremex.widget.ViewFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the app as Android starts it (ObandApplication from the manifest, then the launcher) against the
 * stand-in server, which each test gets fresh on the port that the app's setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ObandServer server;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		forgetStatics();
		server = new ObandServer(18765);
		server.start();
	}

	/**
	 * The app keeps its database, current band and band queue threads in statics, which outlive a test's app:
	 * each test starts as a fresh install (old queue threads would go on serving the next main screen's queue).
	 */
	private static void forgetStatics() throws InterruptedException {
		new ObandDBManager(RuntimeEnvironment.getApplication()).close();
		ObandApplication.mObandDevice = null;
		AppQueueManager.getInstance().shutdownWork();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof ByteQueueThread || t instanceof RequestQueueThread) {
				t.interrupt();
				t.join(1000);
			}
		}
	}

	@After
	public void stopAll() throws InterruptedException {
		for (ActivityController<?> c : controllers) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished and destroyed by the app
			}
		}
		ObandApplication.getmRequestQueue().stop();
		server.stop();
		forgetStatics();
	}

	/** Starts the manifest's launcher activity. */
	protected Activity launch() {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) {
		try {
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
			controllers.add(controller);
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the screen that the app asked for last, as Android would. */
	protected Activity next(Class<? extends Activity> expected) throws Exception {
		Intent intent = nextIntent();
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
		}
		return start(intent);
	}

	/** Destroys a screen that finished, as Android does once it is gone. */
	protected void destroy(Activity activity) {
		for (ActivityController<?> c : controllers) {
			if (c.get() == activity) {
				c.pause().stop().destroy();
				controllers.remove(c);
				return;
			}
		}
	}

	/** Registers a phone account on the server through the app's own session, as the phone registration does. */
	protected void createAccount(String mobile, String password, String nick) throws Exception {
		final RspStringEntity[] answer = new RspStringEntity[1];
		new BizUserSession(RuntimeEnvironment.getApplication()).register(
				new User(nick, password, mobile, "", "20-25", "60", "170", "0", "86", "000000"),
				new BizRegisterCallBack() {
					@Override
					public void callBizRegisterCallBack(RspStringEntity response) {
						answer[0] = response;
					}
				});
		assertEquals("ok", await(answer).getCode());
	}

	/** From the launcher: "has band?" → login/register choice → login; the main screen once the data is pulled. */
	protected Activity loginFromStart(String account, String password) throws Exception {
		launch();
		click(next(HasObandActivity.class), R.id.hasobandlay);
		click(next(LoginOrRegisterActivity.class), R.id.tologinlay);
		Activity login = next(LoginActivity.class);
		type(login, R.id.loginaccountedit, account);
		type(login, R.id.loginpwdedit, password);
		click(login, R.id.loginokbtn);
		return next(MainActivity.class);
	}

	/** loginFromStart, then takes the demo overlay that the new main screen asks for once drawn, left unopened. */
	protected Activity loginPastDemo(String account, String password) throws Exception {
		Activity main = loginFromStart(account, password);
		assertEquals(MainActivityDemoActivity.class.getName(), nextIntent().getComponent().getClassName());
		return main;
	}

	/** The server's answer to a login through the app's own session. */
	protected RspLoginUserEntity loginOnServer(String account, String password) throws Exception {
		final RspLoginUserEntity[] answer = new RspLoginUserEntity[1];
		new BizUserSession(RuntimeEnvironment.getApplication()).login(new ReqLoginUserEntity(account, password, "mobile"),
				new BizLoginCallBack() {
					@Override
					public void callBizLoginCallBack(RspLoginUserEntity response) {
						answer[0] = response;
					}
				});
		return await(answer);
	}

	/** Logs in through the app's own session and keeps the token as LoginActivity does; gives the user. */
	protected User signIn(String account, String password) throws Exception {
		User user = loginOnServer(account, password).getResult();
		SharedPreferenceUtils.putValueAndKey(RuntimeEnvironment.getApplication(), "token", user.getToken());
		return user;
	}

	/** Forgets the login as the settings' log-off does: no current user, no token. */
	protected static void signOut() {
		SharedPreferenceUtils.putValueAndKey(RuntimeEnvironment.getApplication(), "currentuserid", null);
		SharedPreferenceUtils.putValueAndKey(RuntimeEnvironment.getApplication(), "token", null);
	}

	/** Lets the new main screen bring up its first-time demo, then leaves the account as the settings' log-off does. */
	protected void logOffAfterDemo() {
		idleFor(1000);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// started while the account was in use
		}
		signOut();
	}

	/** The id of the user the app has logged in. */
	protected static String userId() {
		return SharedPreferenceUtils.getValueByKey(RuntimeEnvironment.getApplication(), "currentuserid");
	}

	/** Goes to the guide's last page and presses its button. */
	protected static Activity finishGuide(Activity guide) {
		ViewFlow flow = (ViewFlow) guide.findViewById(R.id.guideviewflow);
		flow.setSelection(flow.getAdapter().getCount() - 1);
		flow.getSelectedView().findViewById(R.id.guideitembottombtn).performClick();
		return guide;
	}

	/** Puts the band in range, opens the sync screen from the main screen's settings tab and taps the band once listed. */
	protected DeviceSyncActivity openSyncAndTap(Activity main, StandInBand band) throws Exception {
		Bands.inRange(band);
		click(main, R.id.tb_setting_button);
		idle();
		click(main, R.id.settings_asydatalay);
		DeviceSyncActivity sync = (DeviceSyncActivity) next(DeviceSyncActivity.class);
		final ListView list = (ListView) sync.findViewById(R.id.list_devices);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !((DeviceListAdapter) list.getAdapter()).getmListValues().isEmpty();
			}
		});
		shadowOf(list).performItemClick(1);
		return sync;
	}

	/** The given time, days from today. */
	protected static Date at(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock ms ahead. */
	protected void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the next screen that the app asks for. */
	protected Intent nextIntent() throws Exception {
		return waitFor(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		});
	}

	/** Waits for a session's callback to put its answer in the box. */
	protected <T> T await(final T[] answer) throws Exception {
		return waitFor(new Callable<T>() {
			@Override
			public T call() {
				return answer[0];
			}
		});
	}

	/**
	 * Runs the main looper, its clock 20 ms ahead each round, until the condition gives a value that is not null
	 * or false (30 s at most).
	 */
	protected <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		fail("timed out");
		return null;
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Until the view shows some text. */
	protected void waitForText(Activity activity, int id) throws Exception {
		final TextView view = (TextView) activity.findViewById(id);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getText().length() > 0;
			}
		});
	}

	/** Until the view shows the text. */
	protected void waitForText(final Activity activity, final int id, final String expected) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(activity, id));
			}
		});
	}

	/** Until the latest toast shows the string. */
	protected void waitForToast(final int text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** For waitFor: until the screen finishes. */
	protected static Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}
}
