/*
 * Loads UI strings from an assets properties file, read as UTF-8, into one static table. getString
 * reads that table and works even before loading or if loading fails.
 */
package cn.uc.paysdk.lib.loaders;

import android.content.Context;

import cn.uc.paysdk.lib.logger.Logs;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * 界面文字，从assets中的属性文件(UTF-8)加载
 */
public class ResourceLoader {
	private static final String TAG = "ResourceLoader";
	private static final String STRINGS_FILE = "cn.uc.paysdk.strings.properties";
	private static final Properties strings = new Properties();
	private static ResourceLoader instance;
	private final Context context;

	private ResourceLoader(Context context) {
		this.context = context;
	}

	/**
	 * The first context passed in wins; later calls ignore their argument.
	 */
	public static synchronized ResourceLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceLoader(context);
		}
		return instance;
	}

	public void loadLanguage() {
		Reader reader = null;
		try {
			reader = new InputStreamReader(context.getAssets().open(STRINGS_FILE), "UTF-8");
			// Each call loads the file into the same table again, so repeated calls overwrite keys
			// rather than start from empty.
			strings.load(reader);
		} catch (IOException e) {
			// A missing or unreadable file only logs a warning, and lookups then return their keys
			// unchanged.
			Logs.w(TAG, "load " + STRINGS_FILE + " failed: " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 找不到时返回key本身 */
	public static String getString(String key) {
		return strings.getProperty(key, key);
	}
}
