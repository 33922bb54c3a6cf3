package com.tesla.tunguska.cpos.device.protocol;

/**
 * Stand-in for the Tesla CPOS print style of a section: alignment and font.
 */
public class PrintStyle {
    public int mAlign;
    public int mFont;
}
