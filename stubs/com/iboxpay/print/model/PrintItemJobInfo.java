package com.iboxpay.print.model;

/**
 * Stand-in for the iBoxPay print item: a text and its character parameters.
 */
public class PrintItemJobInfo {

    private String text;
    private CharacterParams params;

    public PrintItemJobInfo(String text, CharacterParams params) {
        this.text = text;
        this.params = params;
    }

    public String getText() {
        return text;
    }
}
