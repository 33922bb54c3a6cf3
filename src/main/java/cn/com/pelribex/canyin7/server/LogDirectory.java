/*
 * Builds the log folder path once under the external storage root.
 */
package cn.com.pelribex.canyin7.server;

import android.os.Environment;

public class LogDirectory {
	public static final String logDirectory = Environment
			.getExternalStorageDirectory().getPath() + "/tcslwuxianglog/";
}
