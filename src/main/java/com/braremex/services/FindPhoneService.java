package com.braremex.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.braremex.context.ObandAppLog;
import com.braremex.device.ObandT1DeviceConnect;
import com.braremex.touchfitapp.R;

/**
 * Keeps the bound band in find-phone mode and rings the phone when the band asks for it.
 * DeviceSyncActivity starts it after every sync (a sync rewrites the band's BLE mode without the
 * find-phone bit); each start puts the open T1 link back in Action.FindPhone mode. Only the T1
 * band ("Oband") has the find-phone channel (fffd); without a T1 link a start does nothing.
 */
public class FindPhoneService extends Service {

	private static String TAG = "band_log";
	private MediaPlayer mediaPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ObandT1DeviceConnect.getinstance(this).setFindPhoneService(this);
		ObandT1DeviceConnect.getinstance(this).writeFindPhoneMode();
		return START_STICKY;
	}

	/**
	 * Plays R.raw.alarmsound once; a new press restarts it.
	 */
	public void ringPhone() {
		ObandAppLog.w(TAG, "find phone");
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(this, R.raw.alarmsound);
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	@Override
	public void onDestroy() {
		ObandT1DeviceConnect.getinstance(this).setFindPhoneService(null);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
