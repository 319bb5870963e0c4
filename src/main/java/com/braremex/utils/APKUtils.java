package com.braremex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.braremex.touchfitapp.ObandApplication;

import java.io.File;

/**
 * App package helpers.
 */
public class APKUtils {

	/** versionName of the installed app, "" if it cannot be read. */
	public static String getVersionName() {
		Context context = ObandApplication.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Hands the downloaded apk to the system installer. */
	public static void install(Activity activity, File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
