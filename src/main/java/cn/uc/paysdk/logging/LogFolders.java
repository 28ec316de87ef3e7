/*
 * Holds the log folder under the app's files directory. init creates the folder if needed and
 * records it only once it exists, so a failed init leaves getFolder returning null.
 */
package cn.uc.paysdk.logging;

import cn.uc.paysdk.config.SdkConfig;

import java.io.File;

/**
 * 日志目录，位于应用的files目录下
 */
public class LogFolders {
	private static File folder;

	public static void init(String folderName) {
		File dir = new File(SdkConfig.appContext.getFilesDir(), folderName);
		if (dir.isDirectory() || dir.mkdirs()) {
			folder = dir;
		}
	}

	/**
	 * @return 日志目录，未初始化时为null
	 */
	public static File getFolder() {
		return folder;
	}
}
