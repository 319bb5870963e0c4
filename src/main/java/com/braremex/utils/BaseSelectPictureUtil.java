package com.braremex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the gallery or the camera for a picture, and the callbacks of the picker dialogs in
 * BaseDialog.
 */
public class BaseSelectPictureUtil {

	/** Request code of a picture picked from the gallery. */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	/** Request code of a photo taken with the camera. */
	public static final int CAMERA_WITH_DATA = 3023;

	/** Folder (on the SD card) of the camera's photos. */
	private static final String PHOTO_DIR = "oband/photo";

	/** Gets the path of the file the camera will write. */
	public interface ITakePhoto {
		void callPothoPath(String path);
	}

	/** Gets a date and time, "yyyy-MM-dd HH:mm:ss". */
	public interface ITakeTime {
		void callTakeTime(String time);
	}

	/** Gets a start and an end time. */
	public interface ITakeStartAndEndTime {
		void callTakeStartAndEndTime(int startHour, int startMin, int endHour, int endMin);
	}

	/** Gets an alarm time. */
	public interface ITakeAlarm {
		void callITakeAlarm(int hour, int min);
	}

	/**
	 * Opens the gallery; the picked image's Uri comes back to onActivityResult with
	 * PHOTO_PICKED_WITH_DATA.
	 */
	public static void doPicture(Context context) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) context).startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * Opens the camera, which writes its photo to a new file; onActivityResult gets
	 * CAMERA_WITH_DATA.
	 * 
	 * @return the path of that file
	 */
	public static String doPickPhotoAction(Activity activity) {
		File photo = FileUtils.createFile(PHOTO_DIR, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		activity.startActivityForResult(intent, CAMERA_WITH_DATA);
		return photo.getAbsolutePath();
	}
}
