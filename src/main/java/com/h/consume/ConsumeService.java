/*
 * Defines a Binder interface with three requests, consume, consumeBatch and consumeRetry, each
 * taking a Map of parameters and a ConsumeCallback. The remote side uses that callback to report
 * the result. The proxy flattens the map with writeMap, writes the callback's binder and transacts
 * with one of three consecutive codes. The stub's onTransact reads the map with readHashMap, turns
 * the binder back into a ConsumeCallback through ConsumeCallbackStub.asInterface, and calls the
 * matching method. The calls only hand the request over: success or failure comes back later
 * through the callback, not as a return value. The descriptor, the codes and the field order in
 * the Parcel must match on both sides.
 */
package com.h.consume;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface ConsumeService extends android.os.IInterface {

    void consume(java.util.Map params, ConsumeCallback callback) throws RemoteException;


    void consumeBatch(java.util.Map params, ConsumeCallback callback) throws RemoteException;


    void consumeRetry(java.util.Map params, ConsumeCallback callback) throws RemoteException;


    abstract class ConsumeServiceStub extends Binder implements ConsumeService {
        private static final String DESCRIPTOR = "com.wangpos.by.cashier3.IConsume";


        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION: consume, then consumeBatch at +1,
         * then consumeRetry at +2. ConsumeServiceClient reuses them as its action ids in dispatch.
         */
        static final int __MASK_CONSUME = IBinder.FIRST_CALL_TRANSACTION;

        static final int __MASK_CONSUME_BATCH = __MASK_CONSUME + 1;

        static final int __MASK_CONSUME_RETRY = __MASK_CONSUME_BATCH + 1;


        /**
         * Returns null for a null binder, the stub itself when the service runs in this process,
         * and otherwise a proxy that transacts on the binder.
         */
        public static ConsumeService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ConsumeService))) {
                return ((ConsumeService) iin);
            }
            return new ConsumeServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case __MASK_CONSUME: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.Map params;
                    // The map is read with this class's loader so values written by writeMap can
                    // be rebuilt. It must be read before the binder because the proxy writes them
                    // in that order.
                    params = data.readHashMap(getClass().getClassLoader());
                    android.os.IBinder _arg1;
                    // A null binder here becomes a null callback, since asInterface returns null
                    // for null.
                    _arg1 = data.readStrongBinder();
                    consume(params, ConsumeCallback.ConsumeCallbackStub.asInterface(_arg1));
                    // The reply reports success as soon as the method returns; the request's own
                    // result reaches the caller later through the callback.
                    reply.writeNoException();
                    return true;
                }
                case __MASK_CONSUME_BATCH: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.Map params;
                    params = data.readHashMap(getClass().getClassLoader());
                    android.os.IBinder _arg1;
                    _arg1 = data.readStrongBinder();
                    consumeBatch(params, ConsumeCallback.ConsumeCallbackStub.asInterface(_arg1));
                    reply.writeNoException();
                    return true;
                }
                case __MASK_CONSUME_RETRY: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.Map params;
                    params = data.readHashMap(getClass().getClassLoader());
                    android.os.IBinder binder = data.readStrongBinder();
                    consumeRetry(params, ConsumeCallback.ConsumeCallbackStub.asInterface(binder));
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class ConsumeServiceProxy implements ConsumeService {
            private android.os.IBinder remote;

            ConsumeServiceProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            public android.os.IBinder asBinder() {
                return remote;
            }


            public void consume(java.util.Map params, ConsumeCallback callback) throws RemoteException {

                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    // A null callback is sent as a null binder; otherwise the callback's binder
                    // goes along so the service can call back into this process.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flag 0 makes this a blocking call that waits for the reply before
                    // readException runs.
                    remote.transact(__MASK_CONSUME, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void consumeBatch(java.util.Map params, ConsumeCallback callback) throws RemoteException {

                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(__MASK_CONSUME_BATCH, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void consumeRetry(java.util.Map params, ConsumeCallback callback) throws RemoteException {

                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeMap(params);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    remote.transact(__MASK_CONSUME_RETRY, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
