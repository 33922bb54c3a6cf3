/*
 * Sends CMD PrintOrderParams through PlainCommandRequest, with no payload beyond the device
 * attributes.
 */
package cn.com.pelribex.canyin7.request;

/**
 * Fetches the shift audit for printing on this device (servers below version 1).
 */
public class PrintOrderParams extends PlainCommandRequest {

    public PrintOrderParams() {
        super("PrintOrderParams");
    }
}
