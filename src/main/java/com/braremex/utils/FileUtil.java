/*
 * Appends text to a file in a given directory and resolves a log directory, creating missing
 * directories in both cases. GetLogPath returns a path that ends in a separator, so it can be
 * passed straight to WriteFile2SD as the directory.
 */
package com.braremex.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil{

	/** APP 安装/下载的根目录 **/
	public static final String APP_NAME  = "TouchFit";
	/** APP 包名 **/
	public static final String PACKAGE_NAME  = "com.braremex.touchfitapp";
	/** 日志文件名称 **/
	public static final String LOG_NAME  = "TouchFit.log";

	/**
	 * 将字符串写入到文本文件中
	 * 
	 * @param strcontent
	 */
	public static void WriteFile2SD(String strcontent, String where2write, String file_name) {
		try {
			// 每次写入时，都换行写
			String strContent = strcontent + "\n";
			File file = new File(where2write);
			// The result of mkdirs is not checked; if the directory can't be made, opening the
			// stream below throws an IOException, which is caught and printed.
			if (!file.exists()) {
				file.mkdirs();
			}
			// The second argument true opens the file in append mode, so earlier lines are kept.
			FileOutputStream fo = new FileOutputStream(file.toString()
					+ File.separator + file_name,true);
			try {
				byte[] bytes = strContent.getBytes("UTF-8");
				for(int i = 0; i < bytes.length; i++)
				{
					fo.write(bytes[i]);
				}
				fo.flush();
			} finally {
				fo.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取日志路径
	 */
	public static String GetLogPath()
	{
		boolean sdCardExist=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
		File sdDir;
		if(sdCardExist)   
		{                               
			// When storage is not mounted, the fallback is a Logs folder under this package's path
			// inside the data directory.
			sdDir = Environment.getExternalStoragePublicDirectory(APP_NAME + File.separator+"Logs");  //获取APP数据目录(SD卡目录、app包名、文件目录名)
		}else{   
			sdDir = new File(Environment.getDataDirectory().getPath() 
					+ "/data/" + PACKAGE_NAME  + "/" + APP_NAME + File.separator +"Logs");
		} 
		if (!sdDir.exists()) {
			sdDir.mkdirs();
		}
		// The trailing separator lets callers append a file name directly, e.g. path + LOG_NAME.
		return sdDir.getPath() + File.separator;
	}
}
