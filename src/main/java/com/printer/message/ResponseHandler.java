/*
 * Defines two reply callbacks that remove themselves from the service client's observers and then
 * read a leading int error code. On 0, BytesResponse passes the following byte array to
 * onBytesResult and EmptyOrIntResponse calls onEmpty; any other code goes to onIntResult.
 */
package com.printer.message;

import android.os.Parcel;

import com.zalratec.sdk.core.callback.ResultCallback;
import com.zalratec.sdk.core.service.ServiceClient;

public interface ResponseHandler<T1 extends ResponseHandler.EmptyOrIntResponse, T2 extends ResponseHandler.BytesResponse> {
    public abstract static class BytesResponse extends ResultCallback {
        @Override
        protected final void onResult(Parcel buffer) {
            ServiceClient.getInstance().removeObserver(this);
            int error = buffer.readInt();
            if(error == 0)
                onBytesResult(buffer.createByteArray());
            else
                onIntResult(error);
        }

        protected abstract void onIntResult(int errorCode);
        protected abstract void onBytesResult(byte[] data);
    }

    public abstract static class EmptyOrIntResponse extends ResultCallback {
            @Override
            protected void onResult(Parcel buffer) {
                ServiceClient.getInstance().removeObserver(this);
                int error = buffer.readInt();
                if(error == 0)
                    onEmpty();
                else
                    onIntResult(error);
            }

            protected abstract void onIntResult(int errorCode);
            protected abstract void onEmpty();
        }
}
