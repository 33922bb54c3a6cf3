package cn.weipass.a.a.b;

import android.content.Context;

import cn.weipass.a.a.a_2;
import cn.weipass.a.a.g;
import cn.weipass.a.a.j;

/**
 * Stand-in for the WangPOS (weipass) device-service entry point, under the obfuscated name the callers use.
 * There is no WangPOS device here: connecting reports success at once, so the app's own code runs on.
 */
public class e {
    private static final e INSTANCE = new e();
    private static final a_2 INVOKER = new a_2();
    private static final cn.weipass.a.a.e MAG_READER = new cn.weipass.a.a.e();

    public static e e() {
        return INSTANCE;
    }

    /** connects to the device service */
    public void a(Context context, j.a_2 callback) {
        callback.a();
    }

    /** the business-service invoker */
    public a_2 c() {
        return INVOKER;
    }

    /** the printer */
    public g b() {
        return new g();
    }

    /** the magnetic stripe card reader */
    public cn.weipass.a.a.e d() {
        return MAG_READER;
    }

    /** disconnects */
    public void a() {
    }
}
