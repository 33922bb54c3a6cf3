/*
 * Stands in for the consume service of the WangPOS device's cashier app (device type 10: bank-card payment through
 * com/h/consume/ConsumeServiceClient, bound by the action com.wangpos.cashier.service.OUTER_INVOKE), which only
 * those devices have. A plain device stand-in: there is no cashier here, so each payment is answered as cancelled
 * unless a test's own call has set its result (setResult), in the JSON the caller reads (errCode "0" and trace_no
 * on success, else errCode and errMsg).
 */
package com.wangpos.cashier.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.h.consume.ConsumeCallback;
import com.h.consume.ConsumeService;

import java.util.Map;

public class OuterInvokeService extends Service {
    private static String result;

    /** Sets the JSON the next payment is answered with; a payment without one is answered cancelled. */
    public static synchronized void setResult(String json) {
        result = json;
    }

    private static synchronized String takeResult() {
        String answer = result != null ? result : "{\"errCode\":\"-1\",\"errMsg\":\"cancelled\"}";
        result = null;
        return answer;
    }

    private final ConsumeService.ConsumeServiceStub binder = new ConsumeService.ConsumeServiceStub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void consume(Map params, ConsumeCallback callback) throws RemoteException {
            callback.onSuccess(takeResult());
        }

        @Override
        public void consumeBatch(Map params, ConsumeCallback callback) throws RemoteException {
            callback.onSuccess(takeResult());
        }

        @Override
        public void consumeRetry(Map params, ConsumeCallback callback) throws RemoteException {
            callback.onSuccess(takeResult());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
