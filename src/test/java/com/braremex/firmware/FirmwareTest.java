/*
 * Runs the band firmware upgrade from the settings tab under Robolectric against T2Band and O2Band
 * objects, checking the progress bar, the toasts and the firmware the band reports afterwards.
 * Each test logs in, puts a band with one step record in range and syncs it; after the sync the
 * hardware_version preference holds the expected version. The upgrade screen is started from the
 * firmware row's warning dialog. Screens the app asks for are built from its next intent by open,
 * which records their controllers so closeScreens can destroy any still alive after the test.
 */
package com.braremex.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braremex.AppTestCase;
import com.braremex.adapter.DeviceListAdapter;
import com.braremex.stub.band.Bands;
import com.braremex.stub.band.O2Band;
import com.braremex.stub.band.StandInBand;
import com.braremex.stub.band.T2Band;
import com.braremex.touchfitapp.DeviceSyncActivity;
import com.braremex.touchfitapp.O2UpgradeFirmwareActivity;
import com.braremex.touchfitapp.R;
import com.braremex.touchfitapp.UpgradeFirmwareActivity;
import com.braremex.utils.SharedPreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class FirmwareTest extends AppTestCase {
	/**
	 * Controllers of every screen built by open, in start order.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		for (ActivityController<?> c : screens) {
			// Screens that sync or upgrade already destroyed are skipped; only live ones are
			// paused, stopped and destroyed.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
	}

	@Test
	public void upgradeT2() throws Exception {
		T2Band band = new T2Band("T2", "C0:11:22:33:55:01");
		Activity main = syncFromStart(band, "1.1");
		Activity up = upgrade(main, UpgradeFirmwareActivity.class);
		// Full progress and the reboot tip toast mark a finished T2 upgrade.
		assertEquals(100, ((ProgressBar) up.findViewById(R.id.ota_upgradeprogress)).getProgress());
		assertEquals(text(R.string.rebootphonetxt), ShadowToast.getTextOfLatestToast());
		sync(main, "1.1");
		// A second run ends on the newest-version toast, and the preference then holds "1.12".
		upgrade(main, UpgradeFirmwareActivity.class);
		assertEquals(text(R.string.currentversionisnewesttxt), ShadowToast.getTextOfLatestToast());
		assertEquals("1.12", SharedPreferenceUtils.getValueByKey(main, "hardware_version"));
		// the app holds the bundled version now: the screen says so, with no new upgrade run
		sync(main, "1.12");
		ActivityController<UpgradeFirmwareActivity> screen = startUpgrade(main, UpgradeFirmwareActivity.class);
		newestTip().findViewById(R.id.ok_sure).performClick();
		// With "1.12" stored, the screen shows the newest-version tip, and its OK finishes the
		// screen.
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void upgradeO2() throws Exception {
		O2Band band = new O2Band("Aurora O2", "C0:11:22:33:55:02");
		Activity main = syncFromStart(band, "1.1.2");
		Activity up = upgrade(main, O2UpgradeFirmwareActivity.class);
		assertEquals(100, ((ProgressBar) up.findViewById(R.id.ota_upgradeprogress)).getProgress());
		assertEquals(text(R.string.tips_close_bluetooth), ShadowToast.getTextOfLatestToast());
		// The O2 upgrade ends asking to turn Bluetooth off; enabling the adapter again lets the
		// next sync reach the band, which then reports 1.1.3.
		BluetoothAdapter.getDefaultAdapter().enable();
		sync(main, "1.1.3");
	}

	@Test
	public void newestVersionGetsNoUpload() throws Exception {
		O2Band band = new O2Band("Aurora O2", "C0:11:22:33:55:03");
		band.setFirmware("1.1.3");
		// any image the app sent would be taken as 1.1.4
		band.setUpdate(null, "1.1.4");
		Activity main = syncFromStart(band, "1.1.3");
		ActivityController<O2UpgradeFirmwareActivity> screen = startUpgrade(main, O2UpgradeFirmwareActivity.class);
		newestTip().findViewById(R.id.ok_sure).performClick();
		assertTrue(screen.get().isFinishing());
		// The firmware is unchanged, which shows no image was sent.
		assertEquals("1.1.3", band.getFirmware());
	}

	@Test
	public void linkLostMidUpgrade() throws Exception {
		T2Band band = new T2Band("T2", "C0:11:22:33:55:04");
		Activity main = syncFromStart(band, "1.1");
		ActivityController<UpgradeFirmwareActivity> screen = startUpgrade(main, UpgradeFirmwareActivity.class);
		ProgressBar bar = (ProgressBar) screen.get().findViewById(R.id.ota_upgradeprogress);
		// Runs main-looper tasks one at a time until the progress leaves 0, at most 100000 tasks,
		// so the link drops while the transfer is under way.
		for (int i = 0; i < 100000 && bar.getProgress() == 0; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(bar.getProgress() < 100);
		band.dropLink();
		waitForToast(R.string.upgradefailtxt);
		// The T2 band still reports "1.10".
		assertEquals("1.10", band.getFirmware());
	}

	@Test
	public void lowBatteryRefused() throws Exception {
		O2Band band = new O2Band("Aurora O2", "C0:11:22:33:55:05");
		// A battery level of 10 must give the battery_too_low toast and leave the firmware at
		// 1.1.2.
		band.setBattery(10);
		Activity main = syncFromStart(band, "1.1.2");
		upgrade(main, O2UpgradeFirmwareActivity.class);
		assertEquals(text(R.string.battery_too_low), ShadowToast.getTextOfLatestToast());
		assertEquals("1.1.2", band.getFirmware());
	}

	@Test
	public void imageRejectedByBand() throws Exception {
		T2Band band = new T2Band("T2", "C0:11:22:33:55:06");
		// the band checks the upload against another image: validation fails
		band.setUpdate("another image".getBytes(), "1.12");
		Activity main = syncFromStart(band, "1.1");
		ActivityController<UpgradeFirmwareActivity> screen = startUpgrade(main, UpgradeFirmwareActivity.class);
		final ProgressBar bar = (ProgressBar) screen.get().findViewById(R.id.ota_upgradeprogress);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both full progress and the failure toast are needed.
				return bar.getProgress() == 100 && text(R.string.upgradefailtxt).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("1.10", band.getFirmware());
	}

	/** The tip that the band already has the newest version. */
	private Dialog newestTip() throws Exception {
		Dialog tip = waitFor(new Callable<Dialog>() {
			public Dialog call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Null until a dialog that is showing and has a msg view appears; other dialogs
				// keep the wait going.
				return d != null && d.isShowing() && d.findViewById(R.id.msg) != null ? d : null;
			}
		});
		assertEquals(text(R.string.currentversionisnewesttxt), ((TextView) tip.findViewById(R.id.msg)).getText().toString());
		return tip;
	}

	/** Logs in from the start, puts the band in range and binds and syncs it from the settings tab. */
	private Activity syncFromStart(StandInBand band, String version) throws Exception {
		// One 100-step record an hour ago gives the band data to sync.
		band.addSteps(new Date(System.currentTimeMillis() - 3600000L), 100);
		createAccount("13800000031", "secret1", "Dora");
		Activity main = loginFromStart("13800000031", "secret1");
		Bands.inRange(band);
		click(main, R.id.tb_setting_button);
		idle();
		sync(main, version);
		return main;
	}

	/** The sync screen from the settings tab: taps the band when listed; done when the app holds the version. */
	private void sync(Activity main, final String version) throws Exception {
		click(main, R.id.settings_asydatalay);
		ActivityController<DeviceSyncActivity> screen = open(DeviceSyncActivity.class);
		final DeviceSyncActivity sync = screen.get();
		final ListView list = (ListView) sync.findViewById(R.id.list_devices);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Stops waiting once the screen has finished by itself or has listed a device.
				return sync.isFinishing() || !((DeviceListAdapter) list.getAdapter()).getmListValues().isEmpty();
			}
		});
		if (!sync.isFinishing()) {
			shadowOf(list).performItemClick(1);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Only a dialog holding dialog_check is answered, with its ok_cancel button.
			if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_check) != null) {
				dialog.findViewById(R.id.ok_cancel).performClick();
			}
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done once the screen has finished and the preference equals the expected
				// version.
				return sync.isFinishing()
						&& version.equals(SharedPreferenceUtils.getValueByKey(sync, "hardware_version"));
			}
		});
		// Destroyed here, so closeScreens skips it later.
		screen.pause().stop().destroy();
	}

	/** The firmware row of the settings tab and the warning's upgrade button: the upgrade screen. */
	private <T extends Activity> ActivityController<T> startUpgrade(Activity main, Class<T> type) throws Exception {
		click(main, R.id.settings_aboutobandlay);
		// OK on the warning dialog makes the app start the upgrade screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_sure).performClick();
		return open(type);
	}

	/** The upgrade screen from the settings tab, run until it closed. */
	private Activity upgrade(Activity main, Class<? extends Activity> type) throws Exception {
		ActivityController<? extends Activity> screen = startUpgrade(main, type);
		Activity up = screen.get();
		// Waits for the screen to finish, then destroys it; the returned activity stays readable
		// for the checks.
		waitFor(finished(up));
		screen.pause().stop().destroy();
		return up;
	}

	/** Starts the screen the app asked for; it is destroyed once it finished (as Android does) or at the end. */
	private <T extends Activity> ActivityController<T> open(Class<T> type) throws Exception {
		Intent intent = nextIntent();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the screen through create, start and resume before the test touches it.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen;
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
