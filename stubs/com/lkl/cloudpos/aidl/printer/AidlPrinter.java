package com.lkl.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Lakala cloud-POS printer (AIDL). Its Stub is the printer itself: printText keeps each line's
 * text in {@link #printed} and then reports the job finished to the listener.
 */
public interface AidlPrinter extends IInterface {

    /** everything printed, one entry per line */
    List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException;

    class Stub extends Binder implements AidlPrinter {

        public static AidlPrinter asInterface(IBinder binder) {
            // Null for any foreign binder; generated AIDL would wrap a remote one in a proxy.
            return binder instanceof AidlPrinter ? (AidlPrinter) binder : null;
        }

        @Override
        public void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException {
            for (PrintItemObj item : items) {
                printed.add(item.getText());
            }
            // onError is never called here.
            listener.onPrintFinish();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
