package com.lkl.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Lakala cloud-POS print listener (AIDL): the printer calls onPrintFinish when the job is printed
 * and onError with a code when it is not.
 */
public interface AidlPrinterListener extends IInterface {

    void onPrintFinish() throws RemoteException;

    void onError(int code) throws RemoteException;

    /**
     * Lacks generated AIDL onTransact; callable only in-process.
     */
    abstract class Stub extends Binder implements AidlPrinterListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
