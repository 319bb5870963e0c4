package com.braremex.utils;

import android.os.Environment;

import com.braremex.touchfitapp.ObandApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends time-stamped lines to the app's log file (FileUtil.LOG_NAME): on the SD card when it is
 * mounted, otherwise in the app's own files folder.
 */
public class FileLogs {

	public static synchronized void logToFile(String msg) {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), FileUtil.APP_NAME + File.separator + "Logs");
		} else {
			dir = new File(ObandApplication.getContext().getFilesDir(), "Logs");
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		FileUtil.WriteFile2SD(time + " " + msg, dir.getPath(), FileUtil.LOG_NAME);
	}
}
