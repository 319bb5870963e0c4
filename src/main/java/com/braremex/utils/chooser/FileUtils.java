package com.braremex.utils.chooser;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the Uri that a picker returns into a file path.
 */
public class FileUtils {

	/**
	 * @return the file path behind a content:// or file:// Uri, or null when it has none
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * The _data column (file path) of the content Uri's row.
	 */
	private static String getDataColumn(Context context, Uri uri) {
		Cursor cursor = null;
		String column = MediaStore.MediaColumns.DATA;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
