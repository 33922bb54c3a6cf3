package cn.com.pelribex.canyin7.crash;

import android.content.Context;
import android.os.Looper;
import android.os.Process;

import cn.com.pelribex.canyin7.utils.ActivityStackManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler INSTANCE = new CrashHandler();
    private Map<String, String> extraInfo = new HashMap<String, String>();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the previous handler so it still runs when handleException declines the exception.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this); // 设置自定义异常处理器为默认异常处理器
    }

    /*
     * 重写uncaughtException（）方法，所有的异常，都跳转到这里。
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so only then does the default
        // handler run. Otherwise all activities are finished and the process is killed, after the
        // crash dialog has been requested.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex); // 默认异常处理器处理异常
        } else {
            ActivityStackManager.getInstance().finishAllQuietly();
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * 自定义异常处理方法
     */
    private boolean handleException(Throwable ex) {
        if (ex == null)
            return false;

        ex.printStackTrace();
        // Looper.prepare gives the new thread its own message queue before the dialog is
        // requested, and Looper.loop then keeps that thread running. The process is killed only
        // once the dialog has been requested.
        final CountDownLatch requested = new CountDownLatch(1);
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    CrashService.getInstance().showCrashDialog("很抱歉，示例POS出现错误，请重新启动！");
                } finally {
                    requested.countDown();
                }
                Looper.loop();
            }
        }.start();
        try {
            requested.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }
}
