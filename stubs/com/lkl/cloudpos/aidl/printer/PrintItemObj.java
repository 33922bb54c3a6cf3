package com.lkl.cloudpos.aidl.printer;

/**
 * Stand-in for the Lakala cloud-POS print line: text, font size, bold and alignment.
 */
public class PrintItemObj {

    public enum ALIGN {
        LEFT, CENTER
    }

    private String text;
    private int fontSize;
    private boolean bold;
    private ALIGN align;

    public PrintItemObj(String text, int fontSize, boolean bold, ALIGN align) {
        this.text = text;
        this.fontSize = fontSize;
        this.bold = bold;
        this.align = align;
    }

    public String getText() {
        return text;
    }
}
