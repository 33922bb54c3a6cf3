/*
 * A single instance that gives the local clock, parses server time strings, and passes the gap
 * between server and local time to the app config.
 */
package cn.com.pelribex.canyin7.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

import cn.com.pelribex.canyin7.TCSLApplication;

/**
 * 服务器时间与本机时间
 */
public class TimeUtils {

	private static TimeUtils instance = new TimeUtils();

	private TimeUtils() {
	}

	public static TimeUtils getInstance() {
		return instance;
	}

	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	// "yyyy-MM-dd HH:mm:ss" 转毫秒，无法解析时返回 0
	public long parseTimeMillis(String time) {
		if (time == null) {
			return 0;
		}
		try {
			// The fixed pattern is parsed with the CHINA locale after trimming; any parse failure
			// gives 0.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time.trim()).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	// 记录并保存服务器时间与本机时间之差
	public void logElapsed(Context context, long serverMillis, long localMillis) {
		// Zero or negative server times, such as a failed parse, are ignored.
		if (serverMillis <= 0) {
			return;
		}
		// Server 1000 and local 400 give 600, so a positive diff means the server is ahead.
		long diff = serverMillis - localMillis;
		LogUtil.log("TimeUtils", "server time diff " + diff + " ms");
		TCSLApplication.getInstance().getAppConfig().setTimeDiff(diff);
	}
}
