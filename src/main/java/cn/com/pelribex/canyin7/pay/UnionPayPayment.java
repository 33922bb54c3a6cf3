/*
 * Hands a sale to an external card-payment activity with request code 28413, sending the amount as
 * a 12-digit, zero-padded string of cents. The printer is disconnected before the launch and
 * reconnected in onActivityResult before the result is reported. A cancelled result fails with the
 * returned reason or a default text, and an OK result succeeds with traceNo. Other result codes
 * reach no callback but still count as handled.
 */
package cn.com.pelribex.canyin7.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.printer.PrinterFacade;

public class UnionPayPayment extends PaymentBase {

    public UnionPayPayment(Context context) {
        super(context);
    }

    @Override
    protected void doPay(Float amount, String posSn, String merchantNo) {
        // disconnect before handing over to the payment app
        PrinterFacade.disconnect();

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.landicorp.android.qy.unionpay",
                "com.landicorp.android.qy.unionpay.MainActivity"));
        intent.putExtra("transName", "消费");
        intent.putExtra("amount", formatAmount(amount));
        // The base constructor already rejects non-Activity contexts, so this check always passes.
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, 28413);
        }
    }

    /**
     * The value is rounded to the nearest cent and an int has at most 10 digits, so the padding length
     * never goes negative. For example 12.5 becomes "1250", then "000000001250".
     */
    private String formatAmount(Float amount) {
        // amount in cents, left-padded with zeros to 12 digits
        String price = String.valueOf(Math.round(amount * 100));
        String zero  = "000000000000";
        return zero.substring(0, zero.length() - price.length()) + price;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if(requestCode == 28413) { // UNIONPAY
            try {
                // A failed reconnect is only logged, so the payment result still reaches the
                // callback.
                PrinterFacade.connect(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    // Here the returned intent may be null, and a missing reason falls back to the
                    // default cancel text.
                    String reason = data == null ? null : data.getStringExtra("reason");
                    if (null == reason) {
                        callback.onFail("交易取消");
                    } else {
                        callback.onFail(reason);
                    }
                    break;
                case Activity.RESULT_OK:
                    String traceNo = data.getStringExtra("traceNo");
                    callback.onSuccess("交易成功", traceNo);

                    break;
            }
            handled = true;
        }
        return handled;
    }

}
