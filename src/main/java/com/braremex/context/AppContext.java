package com.braremex.context;

import android.content.Context;

import com.braremex.touchfitapp.ObandApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 应用全局配置
 * 
 * The server addresses come from assets/app.properties (keys SSO, uploadImgUrl, apkAddress),
 * read once, with the application context of ObandApplication, when the instance is first asked
 * for. ObandApplication.onCreate must therefore have run before the first call.
 */
public class AppContext {
	private static final String TAG = "AppContext";
	private static final String CONFIG_FILE = "app.properties";

	private static AppContext mInstance;

	private Properties mProperties;

	/**
	 * 第三方注册类型，type拼入第三方账号 openid@type.com
	 */
	public enum thirdRegisterType {
		QQ("qq");

		private String type;

		private thirdRegisterType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	private AppContext(Context context) {
		mProperties = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(CONFIG_FILE);
			mProperties.load(in);
		} catch (IOException e) {
			ObandAppLog.e(TAG, "can not read " + CONFIG_FILE, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static synchronized AppContext getInstance() {
		if (mInstance == null) {
			mInstance = new AppContext(ObandApplication.getContext());
		}
		return mInstance;
	}

	/**
	 * 服务器地址
	 * 
	 * @param key
	 *            配置项，如 "SSO"
	 * @return 地址，没有配置时为null
	 */
	public String getHttpServerAddr(String key) {
		return mProperties.getProperty(key);
	}

	/**
	 * 图片上传地址，以"/"结尾；上传的图片在其下 userfiles/ 中
	 */
	public String getUploadImgUrl() {
		return mProperties.getProperty("uploadImgUrl");
	}

	/**
	 * apk下载地址
	 * 
	 * @param type
	 *            apk类型
	 */
	public String getApkAddress(String type) {
		return mProperties.getProperty("apkAddress") + type;
	}
}
