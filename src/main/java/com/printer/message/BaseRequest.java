/*
 * Stores the two codes and tag given to the constructor in protected fields for subclasses to
 * read.
 */
package com.printer.message;

/**
 * Base of the card requests: the two transaction codes the request is sent with and the text tag
 * that goes with each request.
 */
public class BaseRequest<T> {

    /** Transaction codes **/
    protected int code;
    protected int secondCode;

    /** Text tag **/
    protected String tag;

    public BaseRequest(int code, int secondCode, String tag) {
        this.code = code;
        this.secondCode = secondCode;
        this.tag = tag;
    }
}
