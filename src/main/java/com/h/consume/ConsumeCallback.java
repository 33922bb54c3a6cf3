/*
 * Defines a two-method Binder callback, onSuccess and onFailure, each carrying one string. It has
 * a local stub that receives calls and a proxy that sends them to another process. The proxy
 * writes the interface descriptor and the message into a Parcel and transacts with
 * FIRST_CALL_TRANSACTION for success or that code plus one for failure. The stub's onTransact
 * checks the descriptor, reads the string back and calls the matching abstract method. Both sides
 * must agree on the descriptor and on this code order, or calls are rejected or reach the wrong
 * method.
 */
package com.h.consume;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface ConsumeCallback extends android.os.IInterface {

    void onSuccess(String msg) throws RemoteException;

    void onFailure(String msg) throws RemoteException;

    abstract class ConsumeCallbackStub extends Binder implements ConsumeCallback {
        /**
         * Sent as the interface token by the proxy and checked by enforceInterface in onTransact;
         * attachInterface also registers it as the key that lets queryLocalInterface find the
         * local object.
         */
        private static final String DESCRIPTOR = "com.wangpos.by.cashier3.IConsumeCallBack";

        public ConsumeCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ConsumeCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // If the binder lives in this process, queryLocalInterface returns the stub itself and
            // calls go straight to it without a Parcel; otherwise a proxy wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ConsumeCallback))) {
                return ((ConsumeCallback) iin);
            }
            return new ConsumeCallbackProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the standard descriptor query so a caller can learn which interface
                    // this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case FIRST_CALL_TRANSACTION: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    onSuccess(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case FIRST_CALL_TRANSACTION + 1: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    onFailure(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class ConsumeCallbackProxy implements ConsumeCallback {
            private android.os.IBinder remote;

            ConsumeCallbackProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            public void onSuccess(String msg) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msg);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    // readException rethrows any exception the remote side recorded in the reply;
                    // after writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    // Both Parcels come from a pool and are returned here, even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onFailure(String msg) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msg);
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + 1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
