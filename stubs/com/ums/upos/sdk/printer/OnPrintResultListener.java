package com.ums.upos.sdk.printer;

/**
 * Stand-in for the UMS printer's result listener: 0 printed, negative codes errors.
 */
public interface OnPrintResultListener {
    void onPrintResult(int retCode);
}
