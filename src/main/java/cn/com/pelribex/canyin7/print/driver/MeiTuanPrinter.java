/*
 * Prints by handing the lines as JSON to an external cashier app's print activity, then reading
 * the outcome from the activity result. doPrint itself never notifies. The job finishes only when
 * the result is passed to handleResult, for example by PrintDispatcher.handleActivityResult.
 */
package cn.com.pelribex.canyin7.print.driver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.print.base.bean.MeiTuanPrintItemObj;
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 美团收银打印
 */
class MeiTuanPrinter extends BasePrinter {
    private final int lineWidth = 24;

    public MeiTuanPrinter(Context context) {
        super(context);
    }

    @Override
    protected void doPrint(Collection<PrintItemBean> content) {
        List<MeiTuanPrintItemObj> printLines = new ArrayList<>();
        for (PrintItemBean line : content) {
            if (line.isTitle()) {
                // Titles are padded to lineWidth 24 and built with the values 0, 1 and 5. Other
                // lines use the text-only constructor.
                printLines.add(new MeiTuanPrintItemObj(0, 1, 5, padToWidth(lineWidth, line.getText())));
            } else {
                printLines.add(new MeiTuanPrintItemObj(line.getText()));
            }
        }
        String json = new Gson().toJson(printLines);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.sankuai.poscashier", "com.sankuai.poscashier.activity.PrintActivity"));
        intent.putExtra("lines", json);
        // The request code 32767 must match the one checked in handleResult.
        activity.startActivityForResult(intent, 32767);
    }

    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // Returns true only for its own request code, so other results go back to the caller. -2
        // reports the reason extra and RESULT_OK reports success. -3 and any other code report the
        // print_again string.
        if (32767 == requestCode) {
            switch (resultCode) {
                case -3:
                    notifyError(activity.getResources().getString(R.string.print_again));
                    break;
                case -2: {
                    String msg = data.getStringExtra("reason");
                    Log.i("reason", msg);
                    notifyError(msg);
                    break;
                }
                case Activity.RESULT_OK:
                    notifySuccess();
                    break;
                default:
                    notifyError(activity.getResources().getString(R.string.print_again));
            }
            return true;
        }
        return false;
    }
}
