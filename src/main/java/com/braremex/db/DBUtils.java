/*
 * Copies a database bundled as a raw resource into the app's data directory when that file does
 * not exist yet. LoadDb builds the target path from DB_PATH and the file name, and openDateBase
 * does the copy.
 */
package com.braremex.db;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 数据库工具类
 */
public class DBUtils {
	private static final String TAG = "DBManager";

	/**
	 * Each read fills at most this many bytes; a 1,000,000-byte resource takes at least three
	 * reads (400000, 400000, 200000).
	 */
	private static final int BUFFER_SIZE = 400000;
	private static final String PACKAGE_NAME = "com.braremex.obandapp";
	/**
	 * With getDataDirectory at /data, this gives /data/data/com.braremex.obandapp.
	 */
	private static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME;

	private DBUtils(){}

	/**
	 * 数据库文件不存在时，从 raw 资源复制到应用数据目录
	 */
	public static void LoadDb(Context mContext, String dbName, int resId) {
		String mDatabaseFilename = DB_PATH + "/" + dbName;
		openDateBase(mContext, mDatabaseFilename, resId);
	}

	private static void openDateBase(Context mContext,
                                     String mDatabaseFilename, int resId) {
		// The copy happens only when the file is absent, so any existing file, whatever its
		// contents, is left as it is.
		if (!new File(mDatabaseFilename).exists()) {
			InputStream is = mContext.getResources().openRawResource(resId);
			FileOutputStream fos = null;
			boolean copied = false;
			try {
				fos = new FileOutputStream(mDatabaseFilename);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				copied = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException ignored) {
				}
				try {
					is.close();
				} catch (IOException ignored) {
				}
				// A failed copy deletes the partial file, so the next call starts over instead of
				// finding a truncated database. The second close in finally has no effect after
				// the close in the try.
				if (!copied) {
					new File(mDatabaseFilename).delete();
				}
			}
		}
	}
}
