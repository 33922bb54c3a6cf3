package cn.com.pelribex.canyin7.print.base;

import android.content.Context;

/**
 * 银商(UMS)打印机管理，单例
 */
public class PrintManager2 {
	private static PrintManager2 instance;
	private Context context;

	private PrintManager2(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized PrintManager2 getInstance(Context context) {
		if (instance == null) {
			instance = new PrintManager2(context);
		}
		return instance;
	}

	public synchronized void release() {
		instance = null;
	}
}
