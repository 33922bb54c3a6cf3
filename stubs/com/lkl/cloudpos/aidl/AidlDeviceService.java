package com.lkl.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.lkl.cloudpos.aidl.printer.AidlPrinter;

/**
 * Stand-in for the Lakala cloud-POS device service (AIDL, bound with action lkl_cloudpos_mid_service). Its Stub is
 * the service itself: a run binds a new Stub for that intent, and getPrinter hands out the recording printer.
 */
public interface AidlDeviceService extends IInterface {

    IBinder getPrinter() throws RemoteException;

    class Stub extends Binder implements AidlDeviceService {

        public static AidlDeviceService asInterface(IBinder binder) {
            // Null for any foreign binder; generated AIDL would wrap a remote one in a proxy.
            return binder instanceof AidlDeviceService ? (AidlDeviceService) binder : null;
        }

        @Override
        public IBinder getPrinter() {
            return new AidlPrinter.Stub();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
