/*
 * Creates the log directory named by LogDirectory.logDirectory, along with any missing parents, if
 * it does not exist yet.
 */
package cn.com.pelribex.canyin7.utils;

import java.io.File;

import cn.com.pelribex.canyin7.server.LogDirectory;

/**
 * 程序启动时的准备工作：建立日志目录
 */
public class AppBootstrap {
	public static void start() {
		File logDir = new File(LogDirectory.logDirectory);
		if (!logDir.exists()) {
			logDir.mkdirs();
		}
	}
}
