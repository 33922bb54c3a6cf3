package com.printer.message;

import android.os.Parcel;

import com.zalratec.sdk.core.exception.ServiceUnavailableException;
import com.zalratec.sdk.core.service.ServiceClient;
import com.printer.util.StringBytes;

/**
 * Sends commands and byte queries to the service. Every request carries this object's tag after
 * its other fields.
 */
public class ProtocolCommand implements ResponseHandler<ProtocolCommand.IntResultCallback,ProtocolCommand.BytesResultCallback>, RequestMarker {

    /** Service client */
    private ServiceClient manager = ServiceClient.getInstance();

    /** Text tag sent with each request **/
    private String tag;

    /**
     * Constructs the protocol executor with tag
     * @param tag - text tag
     */
    public ProtocolCommand(String tag) {
        this.tag = tag;
    }

    /**
     * Executes a command protocol with given subcommand specifier
     * @param subcommandSpecifier - subcommand of protocol command
     * @param queueType - queue type, 1 or 2
     * @param data - protocol command data.
     * @param callback - the callback with any result.
     * @throws ServiceUnavailableException
     */
    public void sendCommand(int subcommandSpecifier, int queueType, byte[] data, IntResultCallback callback) throws ServiceUnavailableException {
        // sendCommand always uses command specifier 2. Only the subcommand varies.
        final int commandSpecifier = 2;
        sendPacket(commandSpecifier, subcommandSpecifier, queueType, data, callback);
    }

    public void queryBytes(int code, BytesResultCallback callback) throws ServiceUnavailableException {
        // Without a callback nothing is sent, because the answer only arrives through the
        // callback.
        if(callback == null) return;
        Parcel request = Parcel.obtain();
        Parcel answer = Parcel.obtain();
        // The callback is added as an observer before the transaction. The response handler
        // removes it when the result comes in, and a failed transaction at once.
        manager.addObserver(callback);
        try {
            request.writeInt(code);
            request.writeByteArray(StringBytes.encode(tag));
            manager.transact2(520,request,answer,callback);
        } catch (ServiceUnavailableException e) {
            manager.removeObserver(callback);
            throw e;
        } finally {
            request.recycle();
            answer.recycle();
        }
    }

    /**
     * Sends packet to the service; does nothing without a callback or for an unknown queue type
     * @param commandSpecifier
     * @param subcommandSpecifier
     * @param queueType - queue type, 1 or 2
     * @param data - protocol command data
     */
    private void sendPacket(int commandSpecifier, int subcommandSpecifier, int queueType, byte[] data, IntResultCallback callback) throws ServiceUnavailableException {
        // A missing callback or a queue type other than 1 or 2 drops the packet with no error
        // reported.
        if(callback == null) return;
        if(queueType != 1 && queueType != 2) return;
        Parcel request = Parcel.obtain();
        Parcel answer = Parcel.obtain();
        // Parcel fields read back in write order, so this sequence is the request layout: command,
        // subcommand, queue, data, tag.
        request.writeInt(commandSpecifier);
        request.writeInt(subcommandSpecifier);
        request.writeInt(queueType);
        request.writeByteArray(data);
        request.writeByteArray(StringBytes.encode(tag));
        manager.addObserver(callback);
        try {
            manager.transact2(519,request,answer,callback);
        } catch (ServiceUnavailableException e) {
            manager.removeObserver(callback);
            throw e;
        } finally {
            request.recycle();
            answer.recycle();
        }
    }

    /**
     * getCode is fixed at 0 and final, so subclasses only implement the result methods.
     */
    public abstract static class BytesResultCallback extends ResponseHandler.BytesResponse {
        @Override
        public final int getCode() {
            return 0;
        }

        @Override
        public abstract void onIntResult(int errorCode);

        @Override
        public abstract void onBytesResult(byte[] data);
    }

    public abstract static class IntResultCallback extends ResponseHandler.EmptyOrIntResponse {
        @Override
        public final int getCode() {
            return 0;
        }

        @Override
        public abstract void onIntResult(int errorCode);

        @Override
        public abstract void onEmpty();
    }
}
