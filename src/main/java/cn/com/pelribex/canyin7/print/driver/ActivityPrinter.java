/*
 * Hands receipt items to a separate activity for printing and reports the returned result through
 * the shared callback. doPrint builds one print-data entry per item, centering titles and ending
 * other lines with a newline, then launches the intent with request code 32767; handleResult later
 * matches that code and reports success or an error.
 */
package cn.com.pelribex.canyin7.print.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;

import com.i.printer.PrintUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

public class ActivityPrinter extends BasePrinter {
    private final int lineWidth = 24;

    public ActivityPrinter(Context context) {
        super(context);
    }

    @Override
    protected void doPrint(Collection<PrintItemBean> items) {
        try {
            Queue<PrintUtils.PrintData> printData = new LinkedList<PrintUtils.PrintData>();
            for (PrintItemBean pb : items) {
                if (pb.isTitle()) {
                    // Titles are centered against the large size's own line width, so the padding
                    // fits the font they print in.
                    int titleWidth = PrintUtils.getLineWidth(PrintUtils.PRINTER_SIZE_LARGE);
                    printData
                            .offer(PrintUtils.buildPrintDataForType(
                                    PrintUtils.center(pb.getText(), titleWidth), PrintUtils.PRINTER_SIZE_LARGE));
                } else {
                    printData.offer(PrintUtils.buildPrintData(PrintUtils.appendNewline(pb.getText())));
                }
            }
            Intent intent = PrintUtils.buildPrintIntent(printData);
            activity.startActivityForResult(intent, 32767);
        } catch (Exception e) {
            notifyFailure();
        }
    }


    @Override
    public boolean handleResult(int req, int resultCode, Intent data) {
        boolean handled = false;
        // Returns true only for request code 32767; RESULT_OK reports success and any other result
        // code, cancellation included, reports the print-again error.
        if (32767 == req) {
            handled = true;
            switch (resultCode) {
                case Activity.RESULT_OK:
                    notifySuccess();
                    break;
                default:
                    notifyError(activity.getResources().getString(R.string.print_again));
                    break;
            }
        }

        return handled;
    }
}
