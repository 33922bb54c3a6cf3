package cn.com.pelribex.canyin7.print.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;

import com.i.printer.c;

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
            Queue<c.a_2> printData = new LinkedList<c.a_2>();
            for (PrintItemBean pb : items) {
                if (pb.isTitle()) {
                    int i = c.a(2);
                    printData
                            .offer(c.d(
                                    c.e(pb.getText(), i), 2));
                } else {
                    printData.offer(c.a(c.b(pb.getText())));
                }
            }
            Intent intent = c.a(printData);
            activity.startActivityForResult(intent, 32767);
        } catch (Exception e) {
            notifyFailure();
        }
    }


    @Override
    public boolean handleResult(int req, int resultCode, Intent data) {
        boolean handled = false;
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
