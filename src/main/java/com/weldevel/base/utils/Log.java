/*
 * Forwards messages to android.util.Log and also keeps the most recent 500 formatted lines in a
 * shared in-memory list that is guarded by synchronizing on the list itself. saveLog takes those
 * lines out and appends them to a per-day file. If the directory cannot be made or the write
 * fails, restore puts the lines back in front of anything logged in the meantime, which keeps
 * their order and reapplies the size limit.
 */
package com.weldevel.base.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日志工具，输出到android.util.Log，同时在内存中保留最近的日志，
 * 调用saveLog时追加写入LOG_DIR下的"Log-yyyy-MM-dd.log"文件。
 */
public class Log {

	/** 日志文件目录（与应用文件目录下的Log/相同） */
	public static String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fangyan/Log/";

	/** 内存中最多保留的日志条数 */
	private static final int MAX_CACHE_LINES = 500;

	/**
	 * The oldest line sits at index 0, so trimming always removes from the front.
	 */
	private static final List<String> sCache = new ArrayList<String>();

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
		cache("V", tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
		cache("D", tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
		cache("I", tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
		cache("W", tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
		cache("E", tag, msg);
	}

	private static void cache(String level, String tag, String msg) {
		// A new SimpleDateFormat is made on each call because the class is not thread safe, and
		// formatting is done before taking the lock.
		String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
		synchronized (sCache) {
			sCache.add(time + " " + level + "/" + tag + ": " + msg);
			if (sCache.size() > MAX_CACHE_LINES) {
				sCache.remove(0);
			}
		}
	}

	/**
	 * 将内存中的日志追加写入当天的日志文件，写入后清空内存日志。
	 */
	public static void saveLog() {
		List<String> lines;
		synchronized (sCache) {
			if (sCache.isEmpty()) {
				return;
			}
			// The lines are copied and cleared under the lock, then written without holding it, so
			// threads that are logging do not wait on file I/O.
			lines = new ArrayList<String>(sCache);
			sCache.clear();
		}

		File dir = new File(LOG_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			restore(lines);
			return;
		}
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(dir, "Log-" + day + ".log"), true);
			for (String line : lines) {
				writer.write(line);
				writer.write('\n');
			}
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
			restore(lines);
		} finally {
			IOUtil.closeAll(writer);
		}
	}

	/**
	 * Example: 400 restored lines plus 200 logged meanwhile make 600, so the oldest 100 restored
	 * lines are dropped to get back to 500.
	 */
	private static void restore(List<String> lines) {
		synchronized (sCache) {
			sCache.addAll(0, lines);
			while (sCache.size() > MAX_CACHE_LINES) {
				sCache.remove(0);
			}
		}
	}
}
