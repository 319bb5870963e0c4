package com.braremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braremex.bean.RspStringEntity;
import com.braremex.bean.User;
import com.braremex.biz.session.BizUserSession;
import com.braremex.bizcallback.user.BizRegisterCallBack;
import com.braremex.db.ObandDBManager;
import com.braremex.device.AppQueueManager;
import com.braremex.device.ByteQueueThread;
import com.braremex.device.RequestQueueThread;
import com.braremex.stub.server.ObandServer;
import com.braremex.touchfitapp.HasObandActivity;
import com.braremex.touchfitapp.LoginActivity;
import com.braremex.touchfitapp.LoginOrRegisterActivity;
import com.braremex.touchfitapp.MainActivity;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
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
		Intent intent = waitFor(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		});
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
		}
		return start(intent);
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
		assertEquals("ok", waitFor(new Callable<RspStringEntity>() {
			@Override
			public RspStringEntity call() {
				return answer[0];
			}
		}).getCode());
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

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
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
}
