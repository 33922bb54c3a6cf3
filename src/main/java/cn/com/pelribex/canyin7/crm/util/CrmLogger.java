/*
 * Writes CRM and app log lines by sending them to WriteLogIntentService in a msg extra, formatted
 * as [tag]--[tail]data. For example, logCrm(ctx, "response", "{}") sends "[Crm]--[response]{}".
 */
package cn.com.pelribex.canyin7.crm.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.service.WriteLogIntentService;

import org.greenrobot.eventbus.EventBus;

public class CrmLogger {

    public static void logCrm(Context context, String url, String data) {
        // A null context, which is possible when no activity is on top, drops the line silently.
        if (context != null) {
            Intent it = new Intent(context, WriteLogIntentService.class);
            it.putExtra("msg", "[Crm]" + "--[" + url + "]" + data);
            context.startService(it);
        }
    }

    /**
     * The context must not be null here. The data is also echoed to logcat under EventBus.TAG.
     */
    public static void logCanyin(Context context, String tail, String data) {
        Intent it = new Intent(context, WriteLogIntentService.class);
        it.putExtra("msg", "[canyin]" + "--[" + tail + "]" + data);
        Log.e(EventBus.TAG, data);
        context.startService(it);
    }



    /**
     * For callers without a context: the application instance is used to build the intent and
     * start the service.
     */
    public static void logCanyinApp(String tail, String data) {
        Context context = TCSLApplication.getInstance();

        Intent it = new Intent(context, WriteLogIntentService.class);
        it.putExtra("msg", "[canyin]" + "--[" + tail + "]" + data);
        Log.e(EventBus.TAG, data);
        TCSLApplication.getInstance().getApplicationContext().startService(it);
    }
}
