/*
 * Common base for the payment channels: it holds the host activity, the app package name and the
 * listener for the payment in progress. startPay stores the listener and a timestamp, then hands
 * off to the subclass's doPay. Subclasses that launch another activity override onActivityResult
 * to claim their own request code and report through callback. The default here returns false, so
 * a result no channel claims can be passed on.
 */
package cn.com.pelribex.canyin7.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.crm.util.CrmLogger;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class PaymentBase {

    protected String logTag = this.getClass().getSimpleName();
    protected String timestamp;

    /**
     * This is null until startPay runs, so doPay and the result handlers depend on startPay having
     * been called first.
     */
    protected PayListener callback;

    protected Context context;
    protected Activity activity;
    protected String packageName;

    public PaymentBase(Context context) {
        this.context = context;
        try {
            PackageManager manager = this.context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // A non-Activity context fails this cast and is rethrown as IllegalArgumentException,
            // so every instance holds a usable activity.
            activity = (Activity) context;
        } catch (Exception e) {
            throw new IllegalArgumentException("the context must be activity");
        }
    }

    /**
     * set callback & start pay
     */
    public void startPay(Float money, String posSn, String merchantNo, PayListener callback) {
        CrmLogger.logCrm(context, "PAY", money + posSn);
        // The callback is set before doPay because some channels call it synchronously inside
        // doPay.
        this.callback = callback;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        this.timestamp = format.format(new Date());
        doPay(money, posSn, merchantNo);
    }

    protected abstract void doPay(Float amount, String posSn, String merchantNo);

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        // do nothing
    }

    public static boolean isCurrentTypeSupported() {
        int type = TCSLApplication.getInstance().getExistingConfig().getEquipment();
        // This is the same set of equipment codes that PaymentFactory maps to dedicated classes,
        // so the two must change together.
        return type == 4
                || type == 1
                || type == 2
                || type == 6
                || type == 7
                || type == 8
                || type == 11
                || type == 10;
    }
}
