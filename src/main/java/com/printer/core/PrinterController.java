/*
 * Singleton that sends one status request at a time to the service with request code 1 and parses
 * the reply through an ArrayResponse. registerCallback registers the callback and adds it as an
 * observer before sending; the reply handler unregisters it before parsing, and a send that fails
 * undoes registration. The enabled flag is sent in the request; mode is a bit set that addMode
 * grows but never clears.
 */
package com.printer.core;

import android.os.Parcel;

import com.zalratec.sdk.core.callback.ResultCallback;
import com.zalratec.sdk.core.exception.ServiceUnavailableException;
import com.zalratec.sdk.core.service.CallbackRegistry;
import com.zalratec.sdk.core.service.ServiceClient;

public class PrinterController {
    private static PrinterController instance = new PrinterController();

    private boolean enabled = true;
    private int mode = 0x06;
    private ServiceClient manager = ServiceClient.getInstance();
    private int listenerId = 0;

    private PrinterController() { }

    public static PrinterController getInstance() {
        return instance;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * ORs in only values 1 to 7; for example mode 0x06 with addMode(1) becomes 0x07, while
     * addMode(8) leaves it unchanged.
     */
    public void addMode(int mode) {
        if(isValidMode(mode))
            this.mode |= mode;
    }

    public synchronized void registerCallback(ArrayResponse callback) throws ServiceUnavailableException {
        if(callback != null) {
            // While a callback is still registered under listenerId, later calls return without
            // sending.
            if (CallbackRegistry.getCallback(listenerId) == null)
                listenerId = CallbackRegistry.register(callback);
            else
                return;
        } else
            return;

        Parcel data = Parcel.obtain();
        boolean sent = false;
        // Request layout: the enabled flag as 1 or 0, then a constant 1.
        data.writeInt(enabled ? 1 : 0);
        data.writeInt(1);

        try {
            manager.addObserver(callback);
            manager.notifyCode(-1);
            manager.send(1,data,callback);
            sent = true;
        } finally {
            // Without a completed send, for example when send throws, registration and the
            // observer are undone while the exception propagates.
            if (!sent)
                unregisterCallback();
            data.recycle();
        }
    }

    private synchronized boolean unregisterCallback() {
        ResultCallback result = CallbackRegistry.unregister(listenerId);
        if(result != null) {
            manager.removeObserver(result);
            return true;
        }
        return false;
    }

    private boolean isValidMode(int mode) {
        switch (mode) {
            case 1: case 2: case 3: case 4: case 5:
            case 6: case 7:
                return true;
            default:
                return false;
        }
    }

    public static abstract class ArrayResponse extends ResultCallback {
        @Override
        protected final void onResult(Parcel buffer) {
            // Unregisters first so registerCallback can accept a new callback even from within
            // onError or onData.
            PrinterController.getInstance().unregisterCallback();
            int errCode = buffer.readInt();
            // Three (type, byte array) pairs follow the error code and are read whether or not the
            // code reports an error.
            int[] types = new int[3];
            byte[][] dataVector = new byte[3][];
            for (int i = 0; i < 3; i++) {
                types[i] = buffer.readInt();
                dataVector[i] = buffer.createByteArray();
            }
            // 65281 is treated like success
            if (errCode != 65281 && errCode != 0)
                onError(errCode);
            else {
                onData(types, dataVector);
            }
        }
        @Override
        public final int getCode() {
            return 257;
        }
        public abstract void onError(int errorCode);
        public abstract void onData(int types[], byte[][] dataVector);
    }
}
