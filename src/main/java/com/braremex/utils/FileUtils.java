package com.braremex.utils;

import android.os.Environment;

import java.io.File;

/**
 * Files on the SD card.
 */
public class FileUtils {

	/**
	 * The file fileName in the folder dirName of the SD card; the folder is created when missing.
	 */
	public static File createFile(String dirName, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName);
	}
}
