/*
 * Wraps logcat. Error and stat entries are also appended to files in the LogFolders folder, one
 * timestamped, pipe-separated line each, whenever that folder is set.
 */
package cn.uc.paysdk.lib.logger;

import android.util.Log;

import cn.uc.paysdk.logging.LogFolders;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志：输出到logcat，错误和统计日志另外写入日志目录的文件
 */
public class Logs {
	private static final String ERROR_FILE = "error.log";
	private static final String STAT_FILE = "stat.log";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void w(String tag, int code, String msg) {
		Log.w(tag, code + ":" + msg);
	}

	public static void e(String tag, int code, String msg) {
		Log.e(tag, code + ":" + msg);
		append(ERROR_FILE, tag + "|" + code + "|" + msg);
	}

	public static void stat(String tag, String event) {
		stat(tag, event, "");
	}

	/**
	 * 统计日志，params为k=v&k=v形式
	 */
	public static void stat(String tag, String event, String params) {
		Log.i(tag, event + ":" + params);
		append(STAT_FILE, tag + "|" + event + "|" + params);
	}

	/**
	 * Synchronized so that lines written from different threads of this process don't mix; the
	 * file is opened in append mode and closed after each line.
	 */
	private static synchronized void append(String fileName, String line) {
		File folder = LogFolders.getFolder();
		// Until LogFolders.init succeeds there is no folder, so the entry goes only to logcat.
		if (folder == null) {
			return;
		}
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName), true), "UTF-8");
			try {
				// A line reads yyyyMMddHHmmss|tag|code|message or yyyyMMddHHmmss|tag|event|params,
				// with the time in the device's default time zone.
				writer.write(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "|" + line + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// A write failure only produces a logcat warning and never reaches the caller.
			Log.w("Logs", "write " + fileName + " failed: " + e.getMessage());
		}
	}
}
