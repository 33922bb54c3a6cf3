/*
 * Shared base for printer drivers: print stores the items and callback, shows a loading dialog and
 * runs the subclass's doPrint on a new thread. Subclasses report the outcome through
 * notifySuccess, notifyError or notifyFailure, which post to a main-looper handler so the dialog
 * is dismissed and the callback invoked on the main thread. The constructor requires an Activity
 * context, which subclasses use through the activity field.
 */
package cn.com.pelribex.canyin7.print.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.print.PrintCallback;
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;
import cn.com.pelribex.canyin7.crm.view.LoadingDialog;

import java.util.Collection;

public abstract class BasePrinter {

    protected String tag = getClass().getSimpleName();

    protected PrintCallback callback;
    protected Context context;
    protected Activity activity;

    private Collection<PrintItemBean> items;
    private LoadingDialog dialog;
    private Handler handler;


    /**
     * A context that is not an Activity makes the cast throw, which is rethrown as
     * IllegalArgumentException, so no printer is built without an activity.
     */
    public BasePrinter(Context context) {
        this.context = context;
        try {
            activity = (Activity) context;
        } catch (Exception e) {
            throw new IllegalArgumentException("the context must be activity");
        }
        this.dialog = new LoadingDialog(context);
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void release() {

    }

    public boolean handleResult(int req, int resultCode, Intent data) {
        return false;
    }


    public void print(final Collection<PrintItemBean> printItems, final PrintCallback callback) {
        this.items = printItems;
        this.callback = callback;
        dialog.show();
        // doPrint runs off the caller's thread; the handler posts in the notify methods bring each
        // outcome back to the main thread.
        new Thread(new Runnable() {
            public void run() {
                doPrint(printItems);
            }
        }).start();
    }

    /**
     * Repeats the last print using the items and callback stored by that call.
     */
    public void retry() {
        print(items, callback);
    }

    protected abstract void doPrint(Collection<PrintItemBean> receipts);


    /**
     * Ends in the callback's onCancel rather than onError.
     */
    protected void notifyFailure() {
        handler.post(new Runnable() {
            public void run() {
                dialog.dismiss();
                callback.onCancel();
            }
        });
    }

    protected void notifyError(final String message) {
        handler.post(new Runnable() {
            public void run() {
                dialog.dismiss();
                callback.onError(BasePrinter.this, message);
            }
        });
    }

    protected void notifySuccess() {
        handler.post(new Runnable() {
            public void run() {
                dialog.dismiss();
                callback.onSuccess();
            }
        });
    }

    /**
     * Left-pads with half of the free space, width minus the measured width, to center the text;
     * when the text is at least as wide as width the loop does not run and the text comes back
     * unchanged.
     */
    protected String padToWidth(int width, String text) {
        int length = countWidth(text);
        int space = width - length;
        int half = space / 2;

        String paddingText = "";
        for (int i = 0; i < half; i++) {
            paddingText += " ";
        }

        return paddingText + text;
    }


    public static int countWidth(String str) {
        return str.replaceAll("", "**").length();
    }


    /**
     * 是否支持打印机型号
     */
    public static boolean isSupportedModel() {
        // Reads the same equipment index that PrinterFactory switches on; only 1 to 9 and 11
        // return true.
        int index = TCSLApplication.getInstance().getExistingConfig().getEquipment();
        if (index == 1 || index == 2 || index == 3 || index == 4 || index == 5 || index == 6 || index == 7
                || index == 8 || index == 9 || index == 11) {
            return true;
        } else {
            return false;
        }

    }
}
