/*
 * Sends print jobs to a system print service obtained by name. The outcome comes from that
 * service's status callback, not from doPrint. Titles and body lines become job items with
 * different CharacterParams, each ending in a newline.
 */
package cn.com.pelribex.canyin7.print.driver;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import cn.com.pelribex.canyin7.R;
import cn.com.pelribex.canyin7.TCSLApplication;
import cn.com.pelribex.canyin7.print.base.bean.PrintItemBean;

import com.iboxpay.print.IPrintJobStatusCallback;
import com.iboxpay.print.PrintManager;
import com.iboxpay.print.model.CharacterParams;
import com.iboxpay.print.model.PrintItemJobInfo;
import com.iboxpay.print.model.PrintJobInfo;

import java.util.Collection;

/**
 * 盒子支付打印
 */
class IboxPrinter extends BasePrinter {
    private PrintManager printManager = null;
    private final JobStatusCallback jobStatusCallback;

    public IboxPrinter(Context context) {
        super(context);
        // If this lookup returns null, the printLocaleJob call in doPrint throws, and the
        // Throwable catch turns that into notifyFailure.
        printManager = (PrintManager) TCSLApplication.getInstance().getSystemService("iboxpay_print");
        // One callback instance serves every job, so status changes from all jobs arrive through
        // the same notify methods.
        jobStatusCallback = new JobStatusCallback();
    }

    @Override
    public void release() {
    }

    @Override
    protected void doPrint(Collection<PrintItemBean> content) {
        try {
            PrintJobInfo printJobInfo = new PrintJobInfo();
            for (PrintItemBean item : content) {
                if (item.isTitle()) {
                    printJobInfo.addPrintItemJobTask(
                            new PrintItemJobInfo(item.getText() + "\n", new CharacterParams(2, 2, 1)));
                } else {
                    printJobInfo.addPrintItemJobTask(
                            new PrintItemJobInfo(item.getText() + "\n", new CharacterParams(2, 1)));
                }
            }
            printManager.printLocaleJob(printJobInfo, jobStatusCallback);
        }catch(Throwable throwable){
            notifyFailure();
        }
    }

    //打印机的回调处理
    private class JobStatusCallback extends IPrintJobStatusCallback.Stub {

        @Override
        public void onPrintJobStatusChange(int code, String msg) throws RemoteException {
            // Code 1 only logs that printing began. 0 reports success, 4 reports the print_again
            // string, and any other code reports notifyFailure.
            switch (code) {
                case 1:
                    Log.i("Log", "盒子支付开始打印");
                    break;
                case 0:
                    notifySuccess();
                    break;
                case 4:
                    notifyError(TCSLApplication.getInstance().getResources().getString(R.string.print_again));
                    break;
                default:
                    notifyFailure();
                    break;
            }
        }
    }
}
