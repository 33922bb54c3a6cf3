package com.iboxpay.print;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the iBoxPay print-job status callback (AIDL): 1 started, 0 printed, other codes failures.
 */
public interface IPrintJobStatusCallback extends IInterface {

    void onPrintJobStatusChange(int code, String msg) throws RemoteException;

    /**
     * Lacks generated AIDL onTransact; works only in-process.
     */
    abstract class Stub extends Binder implements IPrintJobStatusCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
