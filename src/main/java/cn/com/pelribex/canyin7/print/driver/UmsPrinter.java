/*
 * Prints receipt items through the shared PrintManager2 instance and turns its numeric result
 * codes into callback events. doPrint converts each item into a UmsPrintItem, titles padded by
 * alignText at the big size and other lines at normal size, then hands the list to the manager
 * with this object as result listener. onPrintResult maps code 0 to success and every other code
 * to an error; exceptions while converting or submitting are reported as failures.
 */
package cn.com.pelribex.canyin7.print.driver;

import android.content.Context;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.print.base.PrintManager2;
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;
import cn.com.pelribex.canyin7.print.base.bean.UmsPrintItem;

import com.ums.upos.sdk.printer.OnPrintResultListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;

public class UmsPrinter extends BasePrinter implements OnPrintResultListener {

    private final PrintManager2 printManager;

    public UmsPrinter(Context context) {
        super(context);
        // The manager is obtained with the application object rather than the activity context.
        printManager = PrintManager2.getInstance(TCSLApplication.getInstance());
    }

    @Override
    protected void doPrint(Collection<PrintItemBean> receipts) {
        try {
            ArrayList<UmsPrintItem> printItems = new ArrayList<UmsPrintItem>();
            for (PrintItemBean pb : receipts) {
                if (pb.isTitle()) {
                    UmsPrintItem item = new UmsPrintItem(alignText(pb.getText(),
                            PrintItemBean.fontSize.big), PrintItemBean.fontSize.big);
                    printItems.add(item);
                } else {
                    UmsPrintItem item =new UmsPrintItem(pb.getText(), PrintItemBean.fontSize.normal);
                    printItems.add(item);
                }
            }

            // Passing this makes onPrintResult the place where the outcome of this print arrives.
            printManager.print(printItems, this);
        } catch (Exception e) {
            notifyFailure();
        }
    }

    /**
     * 标题居中显示
     */
    protected String alignText(String content, PrintItemBean.fontSize size) {
        int textWidth = 0;
        try {
            textWidth = content.getBytes("").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int padding = 0;
        // Big text centers within 24 columns and normal within 32; for example a width of 10 at
        // big gives (24 - 10) / 2 = 7 leading spaces. A width beyond the limit gives zero or
        // negative padding, so no spaces are added.
        switch (size) {
            case big:
                padding = (24 - textWidth) / 2;
                break;
            case normal:
                padding = (32 - textWidth) / 2;
                break;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < padding; i++) {
            buffer.append(" ");
        }
        buffer.append(content);
        return buffer.toString();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onPrintResult(int retCode) {
        switch (retCode) {
            case 0: {
                notifySuccess();
                break;
            }
            case -1004:
                notifyError("");
                break;
            case -1005:
                // Only -1005 carries the print-again message; the other listed codes and the
                // default send an empty message.
                notifyError(TCSLApplication.getInstance().getResources().getString(R.string.print_again));
                break;
            case -1007:
                notifyError("");
                break;
            case -1009:
                notifyError("");
                break;
            case -1008:
                notifyError("");
                break;
            default:
                notifyError("");
                break;
        }
    }

}
