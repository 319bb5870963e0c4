package com.braremex.band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ListView;

import com.braremex.AppTestCase;
import com.braremex.bean.BindedDevice;
import com.braremex.bean.RspBindedDevice;
import com.braremex.bean.RspSleepDetailSplitEntity;
import com.braremex.bean.RspSportsDetailSplitEntity;
import com.braremex.bean.RspStringEntity;
import com.braremex.bean.SleepItem;
import com.braremex.bean.SportItem;
import com.braremex.bean.User;
import com.braremex.biz.session.BizDeviceSession;
import com.braremex.biz.session.BizSleepDataSession;
import com.braremex.biz.session.BizSportsDataSession;
import com.braremex.bizcallback.mbm.BizBindUserDeviceCallBack;
import com.braremex.bizcallback.mbm.BizGetSleepInfoSplitCallBack;
import com.braremex.bizcallback.mbm.BizGetSportsInfoSplitCallBack;
import com.braremex.bizcallback.mbm.BizGetUserDeviceByDeviceCallBack;
import com.braremex.db.ObandDBManager;
import com.braremex.stub.band.Bands;
import com.braremex.stub.band.FiiBand;
import com.braremex.stub.band.O2Band;
import com.braremex.stub.band.StandInBand;
import com.braremex.stub.band.T1Band;
import com.braremex.stub.band.T2Band;
import com.braremex.test.TestDeviceActivity;
import com.braremex.touchfitapp.AlarmClockActivity;
import com.braremex.touchfitapp.DeviceSyncActivity;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.RemindSetActivity;
import com.braremex.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Band jobs from the app's start: sync a new band of each type, a band of another account, unbind,
 * reconnect after a lost link.
 */
public class BandTest extends AppTestCase {
	private static final String MOBILE = "13800000012";
	private static final String OTHER = "13800000013";
	private static final String PWD = "secret1";
	private static final long MINUTE = 60 * 1000L;

	private final Context app = RuntimeEnvironment.getApplication();
	/** 21:00 yesterday: an hour of deep sleep, then an hour of light sleep. */
	private final long night = at(-1, 21, 0).getTime();
	/** 30 minutes of 100 steps from 90 minutes ago. */
	private final long walk = System.currentTimeMillis() / MINUTE * MINUTE - 90 * MINUTE;

	@Test
	public void syncNewT1Band() throws Exception {
		T1Band band = new T1Band("Oband", "C0:11:22:33:44:01");
		// the T1 keeps no sleep: the app takes an hour of 0-5 steps for deep sleep, 6-59 for light
		band.addSteps(new Date(night + 10 * MINUTE), 3);
		band.addSteps(new Date(night + 70 * MINUTE), 30);
		assertSynced(band, 0);
	}

	@Test
	public void syncNewT2Band() throws Exception {
		// 5-minute records: a run of sleep ends at its last record
		assertSynced(withSleep(new T2Band("T2", "C0:11:22:33:44:02")), 5);
	}

	@Test
	public void syncNewO2Band() throws Exception {
		assertSynced(withSleep(new O2Band("Aurora O2", "C0:11:22:33:44:03")), 0);
	}

	@Test
	public void syncNewFiiBand() throws Exception {
		assertSynced(withSleep(new FiiBand("Fii-7", "C0:11:22:33:44:04")), 0);
	}

	@Test
	public void t2KeepsItsLastRecord() throws Exception {
		T2Band band = withSleep(new T2Band("T2", "C0:11:22:33:44:0A"));
		// the upload's last record: the last whole 5 minutes
		band.addSteps(new Date(System.currentTimeMillis() / (5 * MINUTE) * (5 * MINUTE) - 2 * MINUTE), 40);
		syncFromStart(band);
		assertEquals(3040, stepsIn(new ObandDBManager(app)));
	}

	@Test
	public void o2SleepChangingAtMidnightEndsTheEvening() throws Exception {
		O2Band band = new O2Band("Aurora O2", "C0:11:22:33:44:0B");
		band.addSleep(at(-2, 23, 0), at(-1, 0, 0), true);
		band.addSleep(at(-1, 0, 0), at(-1, 6, 0), false);
		syncFromStart(band);
		assertEquals(59, new ObandDBManager(app).getDeepSleepsInCurrentDate(at(-2, 0, 0), userId(), 0));
	}

	@Test
	public void o2BandDropsDeletedAlarms() throws Exception {
		final O2Band band = new O2Band("Aurora O2", "C0:11:22:33:44:0C");
		Activity main = syncFromStart(band);
		click(main, R.id.tb_setting_button);
		idle();
		click(main, R.id.settings_setremindlay);
		Activity remind = next(RemindSetActivity.class);
		click(remind, R.id.remindset_alarmclocklay);
		Activity alarms = next(AlarmClockActivity.class);
		click(alarms, R.id.titleRightdiet);
		ShadowDialog.getLatestDialog().findViewById(R.id.timeview_okbtn).performClick();
		click(alarms, R.id.titleRightdiet);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_monday).performClick();
		d.findViewById(R.id.timeview_okbtn).performClick();
		click(alarms, R.id.alarmclock_okbtn);
		// each in its own slot: slot 0 (no day picked) rings every day, slot 1 on Mondays
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return band.getAlarms().size() == 2;
			}
		});
		assertEquals(0x7F, band.getAlarms().get(0).days);
		assertEquals(0x01, band.getAlarms().get(1).days);

		click(remind, R.id.remindset_alarmclocklay);
		alarms = next(AlarmClockActivity.class);
		ListView list = (ListView) alarms.findViewById(R.id.alarmclock_listview);
		for (int i = 0; i < 2; i++) {
			idle();
			list.getChildAt(0).performLongClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.ok_sure).performClick();
		}
		click(alarms, R.id.alarmclock_okbtn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return band.getAlarms().isEmpty();
			}
		});
	}

	@Test
	public void bandOfAnotherAccountIsRefused() throws Exception {
		T1Band band = new T1Band("Oband", "C0:11:22:33:44:05");
		createAccount(OTHER, PWD, "Dan");
		String other = bindAs(OTHER, band.mac);
		createAccount(MOBILE, PWD, "Carol");
		DeviceSyncActivity sync = openSyncAndTap(loginFromStart(MOBILE, PWD), band);
		waitForToast(R.string.binded);
		assertTrue(sync.isFinishing());
		assertEquals(other, ownerOf(band.mac).getUserId());
		assertEquals(0, stepsIn(new ObandDBManager(app)));
	}

	@Test
	public void unbindReleasesBandAndClearsIt() throws Exception {
		FiiBand band = withSleep(new FiiBand("Fii-8", "C0:11:22:33:44:06"));
		Activity main = syncFromStart(band);
		click(main, R.id.tb_setting_button);
		idle();
		click(main, R.id.settings_alarmclocklay);
		Dialog warning = waitFor(new Callable<Dialog>() {
			public Dialog call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.ok_sure) != null ? d : null;
			}
		});
		warning.findViewById(R.id.ok_sure).performClick();
		waitForToast(R.string.unbinddevicesuccesstxt);
		assertNull(ownerOf(band.mac));
		assertTrue(TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(app, "current_device_ID")));
		assertTrue(TextUtils.isEmpty(SharedPreferenceUtils.getValueByKey(app, "current_divice_type")));
		assertNull(ObandApplication.mObandDevice);
		click(main, R.id.settings_alarmclocklay);
		waitForToast(R.string.havenotbinddevicetxt);
	}

	@Test
	public void lostLinkReconnectsAndSyncsAgain() throws Exception {
		T2Band band = withSleep(new T2Band("T2", "C0:11:22:33:44:07"));
		syncFromStart(band);
		// each sync sets the band's clock; put it wrong before the link drops
		band.setClock(new Date(0));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		band.dropLink();
		// MainActivity switches Bluetooth on again and reopens the sync screen, which finds the band it knows
		waitFor(finished(next(DeviceSyncActivity.class)));
		assertTrue(band.getClock().toString(), Math.abs(band.getClock().getTime() - System.currentTimeMillis()) < MINUTE);
		assertEquals(3000, stepsIn(new ObandDBManager(app)));
	}

	@Test
	public void testScreenSyncsTappedFiiBand() throws Exception {
		syncOnTestScreen(new FiiBand("Fii-9", "C0:11:22:33:44:08"));
	}

	@Test
	public void testScreenSyncsTappedT2Band() throws Exception {
		syncOnTestScreen(new T2Band("T2", "C0:11:22:33:44:09"));
	}

	/** Scans on the test screen and taps the listed band: its walk is stored, each hour with its calories. */
	private void syncOnTestScreen(StandInBand band) throws Exception {
		walked(band);
		createAccount(MOBILE, PWD, "Carol");
		loginFromStart(MOBILE, PWD); // the screen stores what the band reports under the signed-in user
		Bands.inRange(band);
		Activity test = start(new Intent(app, TestDeviceActivity.class));
		click(test, R.id.btn_sync);
		final ListView list = (ListView) test.findViewById(R.id.listViewDevices);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertEquals(band.name + "(" + band.mac + ")", list.getAdapter().getItem(0));
		shadowOf(list).performItemClick(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
				return done != null && "同步成功！".equals(shadowOf(done).getMessage().toString());
			}
		});
		ObandDBManager db = new ObandDBManager(app);
		assertEquals(3000, stepsIn(db));
		for (SportItem item : db.getStepItemsByStartDateAndEndDate(new Date(night), new Date(), userId())) {
			assertNotNull(item.getCalorie());
		}
	}

	private void walked(StandInBand band) {
		for (int i = 0; i < 30; i++) {
			band.addSteps(new Date(walk + i * MINUTE), 100);
		}
	}

	private <T extends StandInBand> T withSleep(T band) {
		band.addSleep(new Date(night), new Date(night + 60 * MINUTE), true);
		band.addSleep(new Date(night + 60 * MINUTE), new Date(night + 120 * MINUTE), false);
		return band;
	}

	/**
	 * Syncs the band from the start and checks it: bound to the account on the server, its walk and
	 * night in the DB (sleep to within slack minutes a run), its steps on the dashboard, and both on the
	 * server after the upload.
	 */
	private void assertSynced(StandInBand band, int slack) throws Exception {
		Activity main = syncFromStart(band);
		String uid = userId();
		assertEquals(uid, ownerOf(band.mac).getUserId());

		ObandDBManager db = new ObandDBManager(app);
		assertEquals(3000, stepsIn(db));
		Date yesterday = new Date(night);
		int deep = db.getDeepSleepsInCurrentDate(yesterday, uid, 0);
		int light = db.getDeepSleepsInCurrentDate(yesterday, uid, 1);
		assertTrue(deep + " min deep", Math.abs(deep - 60) <= slack);
		assertTrue(light + " min light", Math.abs(light - 60) <= slack);

		// the home tab: today's steps (the walk's minutes after midnight) against the target
		int today = 100 * (int) Math.min(30, Math.max(0, (walk + 30 * MINUTE - at(0, 0, 0).getTime()) / MINUTE));
		int target = Integer.parseInt(db.getSportsSetting(new Date(), uid).getValue());
		assertEquals(String.format("%.1f%%", 100f * today / target), text(main, R.id.main_sportpercenttxt));

		waitForToast(R.string.sydatatoserverfinishtxt);
		assertEquals(3000, stepsOnServer());
		assertEquals(deep + light, sleepOnServer());
	}

	/** Logs in from the start, puts the band in range and syncs it from the settings tab; gives the main screen. */
	private Activity syncFromStart(StandInBand band) throws Exception {
		walked(band);
		createAccount(MOBILE, PWD, "Carol");
		Activity main = loginFromStart(MOBILE, PWD);
		DeviceSyncActivity sync = openSyncAndTap(main, band);
		if (band instanceof T2Band) {
			// a T2 first asks for notification access: "don't ask again", then OK (the other button opens the settings)
			Dialog ask = ShadowDialog.getLatestDialog();
			((CheckBox) ask.findViewById(R.id.dialog_check)).setChecked(true);
			ask.findViewById(R.id.ok_cancel).performClick();
		}
		waitFor(finished(sync));
		return main;
	}

	/** Binds the band to another account through the app's session, as that account's phone would. */
	private String bindAs(String mobile, String mac) throws Exception {
		User user = signIn(mobile, PWD);
		final RspStringEntity[] answer = new RspStringEntity[1];
		new BizDeviceSession(app).bindUserDevice(mobile, mac, new BizBindUserDeviceCallBack() {
			public void callBizBindUserDeviceCallBack(RspStringEntity r) {
				answer[0] = r;
			}
		});
		assertEquals("ok", await(answer).getCode());
		signOut();
		return user.getId();
	}

	/** The band's owner on the server, or null, through the app's own session. */
	private BindedDevice ownerOf(String mac) throws Exception {
		final RspBindedDevice[] answer = new RspBindedDevice[1];
		new BizDeviceSession(app).getUserDeviceByDevice(MOBILE, mac, new BizGetUserDeviceByDeviceCallBack() {
			public void getUserDeviceByDeviceCallBack(RspBindedDevice r) {
				answer[0] = r;
			}
		});
		List<BindedDevice> owners = await(answer).getResult();
		return owners.isEmpty() ? null : owners.get(0);
	}

	private int stepsOnServer() throws Exception {
		final RspSportsDetailSplitEntity[] answer = new RspSportsDetailSplitEntity[1];
		new BizSportsDataSession(app).getSportsInfoSplit(MOBILE, new Date(night), new Date(), new BizGetSportsInfoSplitCallBack() {
			public void callBizGetSportsInfoSplitCallBack(RspSportsDetailSplitEntity r) {
				answer[0] = r;
			}
		});
		int steps = 0;
		for (List<SportItem> day : await(answer).getResult()) {
			for (SportItem item : day) {
				steps += item.getStepCount();
			}
		}
		return steps;
	}

	private int sleepOnServer() throws Exception {
		final RspSleepDetailSplitEntity[] answer = new RspSleepDetailSplitEntity[1];
		new BizSleepDataSession(app).getSleepInfoSplit(MOBILE, new Date(night), new Date(), new BizGetSleepInfoSplitCallBack() {
			public void callBizGetSleepInfoSplitCallBack(RspSleepDetailSplitEntity r) {
				answer[0] = r;
			}
		});
		int minutes = 0;
		for (List<SleepItem> day : await(answer).getResult()) {
			for (SleepItem item : day) {
				minutes += item.getEndMinutes() - item.getStartMinutes();
			}
		}
		return minutes;
	}

	/** Steps the DB holds for the account since yesterday. */
	private int stepsIn(ObandDBManager db) {
		int steps = 0;
		for (SportItem item : db.getStepItemsByStartDateAndEndDate(new Date(night), new Date(), userId())) {
			steps += item.getStepCount();
		}
		return steps;
	}
}
