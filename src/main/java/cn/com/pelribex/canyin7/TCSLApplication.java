/*
 * Application entry point that keeps a static instance, creates the tcslSystem directory on
 * external storage, installs the crash handler and sets up CrashReport. The last step reads the
 * lazily built AppSession to tag reports with the device id and a channel string made of session
 * fields.
 */
package cn.com.pelribex.canyin7;

import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.view.WindowManager;

import cn.com.pelribex.canyin7.crash.CrashHandler;
import cn.com.pelribex.canyin7.utils.WifiInfoHolder;

import com.tencent.bugly.crashreport.CrashReport;

public class TCSLApplication extends MultiDexApplication {
	/**
	 * Set in onCreate; getInstance returns null before then.
	 */
	private static TCSLApplication instance;
	private AppSession appConfig;
	private WifiInfoHolder wifiInfoHolder;

    private WindowManager.LayoutParams layoutParams;

	//SD根目录
	private final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
	//程序SD目录
	private java.io.File tcslDir;
	//程序SD目录名
	private final String systemDirName = "/tcslSystem";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
        layoutParams = new WindowManager.LayoutParams();
        //create systemDirs
        tcslDir = new java.io.File(externalRoot + systemDirName);
        if (!tcslDir.exists()) {
            tcslDir.mkdirs();
        }
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Reports are delayed by 10000 ms after startup.
        CrashReport.UserStrategy strategy=new CrashReport.UserStrategy(this);
        strategy.setAppChannel("DemoChannel");
        strategy.setAppReportDelay(10000);
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false,strategy);
        // This is the first call that builds the AppSession, so the calls below read a freshly
        // loaded session.
        AppSession appSession=TCSLApplication.getInstance().getAppConfig();
        CrashReport.setUserId(appSession.getDevId());
        // The channel is the corp name, device id, device code, program version, start time and
        // corp address, joined by dashes.
        CrashReport.setAppChannel(this,appSession.getCorpName()+"-"+appSession.getDevId()+"-"+appSession.getDevCode()+"-"+appSession.getProgramVersion()+"-"+appSession.getAppStartTime()+"-"+appSession.getCorpAddress());
	}

	public static TCSLApplication getInstance() {
		return instance;
	}

	/**
	 * Built on first use together with the WifiInfoHolder; later calls return the same object.
	 */
	public AppSession getAppConfig() {
		if (appConfig == null) {
			wifiInfoHolder = new WifiInfoHolder(getApplicationContext());
			appConfig = new AppSession(getApplicationContext());
		}
		return appConfig;
	}

	/**
	 * Unlike getAppConfig, this never builds the session and returns null until getAppConfig has
	 * been called.
	 */
	public AppSession getExistingConfig() {
		return appConfig;
	}
}
