package com.iboxpay.print;

import android.os.RemoteException;

import com.iboxpay.print.model.PrintItemJobInfo;
import com.iboxpay.print.model.PrintJobInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the iBoxPay print manager (system service "iboxpay_print"). printLocaleJob keeps each item's text in
 * {@link #printed} and reports the job started (1) and then printed (0) to the callback.
 */
public class PrintManager {

    /** everything printed, one entry per item */
    public static final List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    public void printLocaleJob(PrintJobInfo job, IPrintJobStatusCallback callback) throws RemoteException {
        callback.onPrintJobStatusChange(1, "");
        for (PrintItemJobInfo item : job.getItems()) {
            printed.add(item.getText());
        }
        callback.onPrintJobStatusChange(0, "");
    }
}
