/*
 * Keeps a text tag and three codes, packed into a three-element array in argument order.
 */
package com.printer.message;

/**
 * Holds the text tag and the three transaction codes a query request is sent with.
 */
public class RequestHelper {

    private String tag;
    private int[] codes;

    public RequestHelper(String tag, int first, int second, int third) {
        this.tag = tag;
        this.codes = new int[] {first, second, third};
    }
}
