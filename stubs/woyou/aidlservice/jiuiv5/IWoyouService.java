/*
 * Keeps each text in printed rather than printing it; alignment, typeface and size go unused.
 */
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Sunmi printer service (AIDL, package and action woyou.aidlservice.jiuiv5). Its Stub is the
 * service itself: a run binds a new Stub for that intent. Each text printed is kept in {@link #printed}; a call
 * given a callback reports success to it.
 */
public interface IWoyouService extends IInterface {

    /** everything printed, one entry per text */
    List<String> printed = Collections.synchronizedList(new ArrayList<String>());

    void setAlignment(int alignment, ICallback callback) throws RemoteException;

    void printTextWithFont(String text, String typeface, float fontSize, ICallback callback) throws RemoteException;

    class Stub extends Binder implements IWoyouService {

        public static IWoyouService asInterface(IBinder binder) {
            // A binder from another process gives null here, where generated AIDL code returns a
            // proxy.
            return binder instanceof IWoyouService ? (IWoyouService) binder : null;
        }

        @Override
        public void setAlignment(int alignment, ICallback callback) throws RemoteException {
            if (callback != null) {
                callback.onRunResult(true);
            }
        }

        @Override
        public void printTextWithFont(String text, String typeface, float fontSize, ICallback callback)
                throws RemoteException {
            printed.add(text);
            if (callback != null) {
                callback.onRunResult(true);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
