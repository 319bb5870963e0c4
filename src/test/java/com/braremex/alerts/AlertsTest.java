/*
 * Checks that notifications the system posts to the app's notification listener reach a simulated
 * band as alerts after a sync, and that a band's find-phone press makes the phone play its alarm
 * sound. Each test first calls syncFromStart, which fills the main and listener fields that post
 * and alerts then use. post hands a built notification straight to the listener. alerts polls the
 * band's alert list until it holds the expected count, then waits a fixed extra time so that any
 * late additional alert also shows up in the compared string.
 */
package com.braremex.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.braremex.AppTestCase;
import com.braremex.services.FindPhoneService;
import com.braremex.services.ObandNotificationListenerService;
import com.braremex.stub.band.O2Band;
import com.braremex.stub.band.StandInBand;
import com.braremex.stub.band.T1Band;
import com.braremex.stub.band.T2Band;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.RemindSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

/**
 * Call, SMS and QQ notifications on a synced band, and the band's find-phone button.
 */
public class AlertsTest extends AppTestCase {
	/**
	 * Used as the posting package of each notification; syncFromStart also makes MESSAGING the
	 * default SMS package.
	 */
	private static final String MESSAGING = "com.android.messaging";
	private static final String DIALER = "com.android.dialer";
	private static final String QQ = "com.tencent.mobileqq";

	/**
	 * Both fields stay null until syncFromStart runs, so post and alerts may only be called after
	 * it.
	 */
	private Activity main;
	private ObandNotificationListenerService listener;

	@Test
	public void notificationsReachT2Band() throws Exception {
		T2Band band = new T2Band("T2", "C0:11:22:33:45:01");
		syncFromStart(band);
		post(MESSAGING, Notification.CATEGORY_MESSAGE, "13900000001", "See you at 8");
		post(DIALER, Notification.CATEGORY_CALL, "13900000002", "Incoming call");
		post(QQ, Notification.CATEGORY_MESSAGE, "Dave", "hello");
		// Alerts come out in posting order with a type prefix. The call's text is replaced by the
		// app's in_call string, and the third post's title "Dave" shows as "QQ".
		assertEquals("[sms:13900000001:See you at 8, call:13900000002:" + main.getString(R.string.in_call) + ", qq:QQ:hello]",
				alerts(band, 3));
	}

	/** Both switches off: nothing goes out; calls on again: the next call does. */
	@Test
	public void switchedOffAlertsAreNotSent() throws Exception {
		T2Band band = new T2Band("T2", "C0:11:22:33:45:02");
		syncFromStart(band);
		click(main, R.id.tb_setting_button);
		idle();
		click(main, R.id.settings_setremindlay);
		Activity remind = next(RemindSetActivity.class);
		click(remind, R.id.remindset_incomingslingbtn);
		click(remind, R.id.remindset_smslingbtn);
		post(MESSAGING, Notification.CATEGORY_MESSAGE, "13900000001", "See you at 8");
		post(DIALER, Notification.CATEGORY_CALL, "13900000002", "Incoming call");
		post(QQ, Notification.CATEGORY_MESSAGE, "Dave", "hello");
		// The second click turns call alerts back on, so of the four calls and messages posted
		// only the 13900000003 call may appear.
		click(remind, R.id.remindset_incomingslingbtn);
		post(DIALER, Notification.CATEGORY_CALL, "13900000003", "Incoming call");
		assertEquals("[call:13900000003:" + main.getString(R.string.in_call) + "]", alerts(band, 1));
	}

	@Test
	public void callsReachO2Band() throws Exception {
		O2Band band = new O2Band("Aurora O2", "C0:11:22:33:45:04");
		syncFromStart(band);
		post(DIALER, Notification.CATEGORY_CALL, "13900000002", "Incoming call");
		post(DIALER, Notification.CATEGORY_CALL, "13900000003", "Incoming call");
		// An O2 band's call alerts carry no number or text, so each renders as "call:null"; two
		// calls give two entries.
		assertEquals("[call:null, call:null]", alerts(band, 2));
	}

	@Test
	public void t1CallAlertAndFindPhone() throws Exception {
		final T1Band band = new T1Band("Oband", "C0:11:22:33:45:03");
		// A one-element array lets the anonymous create listener hand the shadow out, because an
		// anonymous class cannot assign an outer local.
		final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Gives any data source a length of 3000 ms and no preparation delay, so the player the
		// app creates can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
		// Keeps the shadow of the most recently created player; a later creation overwrites it.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
				player[0] = shadow;
			}
		});
		syncFromStart(band);
		post(DIALER, Notification.CATEGORY_CALL, "13900000002", "Incoming call");
		assertEquals("[call:null]", alerts(band, 1));

		// the service DeviceSyncActivity started after the sync, as Android runs it
		Application app = RuntimeEnvironment.getApplication();
		// Pops started services in start order until the find-phone one, and reuses its intent so
		// the service starts as the app asked.
		Intent started = shadowOf(app).getNextStartedService();
		while (!FindPhoneService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app).getNextStartedService();
		}
		// Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would.
		Robolectric.buildService(FindPhoneService.class, started).create().startCommand(0, 1);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return band.pressFindPhone();
			}
		}));
		// The outcome is not asserted here; the resource check below fails if no player was
		// created.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return player[0] != null && player[0].isReallyPlaying();
			}
		});
		assertEquals(R.raw.alarmsound, player[0].getSourceResId());
	}

	/** Logs in from the start, puts the band in range and syncs it from the settings tab, as BandTest does. */
	private void syncFromStart(StandInBand band) throws Exception {
		createAccount("13800000013", "secret1", "Erin");
		main = loginFromStart("13800000013", "secret1");
		// the user grants the app notification access, so the system binds its listener
		Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners",
				"com.braremex.obandapp/" + ObandNotificationListenerService.class.getName());
		// Set up only after the secure setting names the listener as enabled.
		listener = Robolectric.setupService(ObandNotificationListenerService.class);
		// Makes MESSAGING's message-category posts count as SMS ("sms:" in the first test), while
		// the QQ package's posts become "qq:".
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(MESSAGING);
		waitFor(finished(openSyncAndTap(main, band)));
	}

	/** A notification as the system hands it to the listener. */
	private void post(String pkg, String category, String title, String text) {
		Notification n = new Notification.Builder(main, "alerts").setSmallIcon(android.R.drawable.sym_def_app_icon)
				.setContentTitle(title).setContentText(text).setCategory(category).build();
		// Every post uses id 1 and no tag; each still counts separately because
		// onNotificationPosted is called directly.
		listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 10123, 0, n,
				Process.myUserHandle(), null, System.currentTimeMillis()));
	}

	/** The band's alerts once it has shown count of them and 4 s more have passed (the queue thread naps 2 s). */
	private String alerts(final StandInBand band, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return band.getAlerts().size() >= count;
			}
		});
		// Measured from when the count was reached, so an extra late alert would turn, say, one
		// expected entry into two and fail the comparison.
		final long until = System.currentTimeMillis() + 4000;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		});
		return band.getAlerts().toString();
	}
}
